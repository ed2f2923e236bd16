package cn.ixvaren.livestream.capture;

public interface IVideoFrameCaptureListener {

	/**
	 * @param data     an NV21 preview frame
	 * @param rotation degrees the frame must be turned clockwise before encoding
	 */
	void onFrameCaptured(byte[] data, int rotation);
}
