package cn.ixvaren.livestream;

/**
 * Debug switches of the library: each one turns on the verbose logs of one stage.
 */
public class LiveStreamConfig {

	public static boolean LIVE_STREAM_DEBUG_ON = false;
	public static boolean VIDEO_CAPTURE_DEBUG_ON = false;
	public static boolean VIDEO_ENCODE_DEBUG_ON = false;
	public static boolean AUDIO_ENCODE_DEBUG_ON = false;
	public static boolean RTMP_REMOTE_DEBUG_ON = false;
}
