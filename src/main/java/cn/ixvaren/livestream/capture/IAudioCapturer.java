package cn.ixvaren.livestream.capture;

/**
 * Captures audio frames for the listener and publishes encoded frames to the net stream the
 * microphone is attached to.
 */
public interface IAudioCapturer extends IAudioController {

	void setFrameCaptureListener(IAudioFrameCaptureListener listener);

	void publishFrame(byte[] data, boolean keyFrame);
}
