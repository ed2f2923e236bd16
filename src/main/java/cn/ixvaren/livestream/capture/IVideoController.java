package cn.ixvaren.livestream.capture;

public interface IVideoController extends ICapturerController {

	boolean hasMoreCamera();

	/**
	 * @return false when there is no other camera to switch to
	 */
	boolean switchCamera(int cameraId);

	/**
	 * @param rotation the screen rotation, one of the Surface.ROTATION_* values
	 */
	void rotateCamera(int rotation);

	void startPreview();

	void stopPreview();
}
