package cn.ixvaren.livestream.capture;

/**
 * Captures camera frames for the listener and publishes encoded frames to the net stream the
 * camera is attached to.
 */
public interface IVideoCapturer extends IVideoController {

	void setFrameCaptureListener(IVideoFrameCaptureListener listener);

	void publishFrame(byte[] data, boolean keyFrame);

	/**
	 * Selects the other camera; it takes effect on the next capture start.
	 */
	void switchCameraId();

	int getCameraId();

	/**
	 * @return {width, height} of the preview size chosen for the current camera
	 */
	int[] determinePreviewSize();
}
