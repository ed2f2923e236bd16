package cn.ixvaren.livestream.capture;

public interface IAudioFrameCaptureListener {

	/**
	 * @param data raw PCM samples
	 */
	void onFrameCaptured(byte[] data);
}
