/*
 * Tells a frame-encode callback whether its frame is video or audio.
 */
package cn.ixvaren.livestream.encode;

public enum FrameType {
    Video,
    Audio
}
