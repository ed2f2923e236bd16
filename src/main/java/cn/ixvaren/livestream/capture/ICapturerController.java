/*
 * Starts and stops capture; the audio and video controllers extend it.
 */
package cn.ixvaren.livestream.capture;

public interface ICapturerController {

	void startCapture();

	void stopCapture();
}
