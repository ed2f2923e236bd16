package cn.ixvaren.livestream;

/**
 * Pauses and resumes the encoding, and so the streaming, of video and audio.
 */
public interface ILiveStreamController {

	void pauseStreaming();

	void resumeStreaming();

	void pauseVideoStreaming();

	void resumeVideoStreaming();

	void pauseAudioStreaming();

	void resumeAudioStreaming();

	boolean isVideoStreamingPause();

	boolean isAudioStreamingPause();
}
