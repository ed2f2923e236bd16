package cn.ixvaren.livestream.encode;

public interface FrameEncodeCallback {

    /**
     * @param data       an encoded frame, ready to publish
     * @param isKeyFrame true for key frames and codec configuration
     */
    void onFrameEncoded(byte[] data, boolean isKeyFrame, FrameType type);
}
