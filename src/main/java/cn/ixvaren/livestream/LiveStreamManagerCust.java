package cn.ixvaren.livestream;

import android.view.SurfaceView;

import cn.ixvaren.livestream.capture.impl.AudioCapturer;
import cn.ixvaren.livestream.capture.impl.VideoCapturer;
import cn.ixvaren.livestream.encode.impl.AudioFrameSpeexEncoder;
import cn.ixvaren.livestream.encode.impl.VideoFrameAvcRtmpEncoder;

/**
 * A LiveStreamManager with this library's capturers and encoders: camera preview frames go to the
 * H.264 encoder for RTMP, microphone samples to the Speex encoder.
 */
public class LiveStreamManagerCust extends LiveStreamManager {

	public static final int FRAME_RATE = 15;
	public static final int VIDEO_BIT_RATE = 600 * 1000;
	/** Speex in RTMP is always 16 kHz. */
	public static final int AUDIO_SAMPLE_RATE = 16000;

	private VideoCapturer mVideoCapturer;
	private VideoFrameAvcRtmpEncoder mVideoEncoder;

	/**
	 * Opens the camera briefly to choose its preview size.
	 *
	 * @param rotation the screen rotation, one of the Surface.ROTATION_* values
	 */
	public void init(SurfaceView surfaceView, int cameraId, int rotation) {
		mVideoCapturer = new VideoCapturer(surfaceView).setCameraId(cameraId).setScreenRotation(rotation).setCaptureInterval(1000 / FRAME_RATE);
		mVideoCapturer.determinePreviewSize();
		mVideoEncoder = new VideoFrameAvcRtmpEncoder();
		mVideoEncoder.setFrameRate(FRAME_RATE).setBitRate(VIDEO_BIT_RATE);
		resetVideoEncoder();
		setCamera(mVideoCapturer, mVideoEncoder);
		setMicrophone(new AudioCapturer().setSampleRate(AUDIO_SAMPLE_RATE), new AudioFrameSpeexEncoder(AudioFrameSpeexEncoder.AudioCompression.NORMAL_8Kbps));
	}

	/**
	 * Sizes the encoder for the current camera's preview, with width and height swapped when
	 * frames are turned by 90 or 270 degrees, and reopens it if it is open. It holds the encoder's
	 * lock, as encode does, so it waits for the frame the encode thread has in hand.
	 */
	@Override
	protected void resetVideoEncoder() {
		int[] size = mVideoCapturer.getPreviewSize();
		int rotation = mVideoCapturer.setCameraDisplayOrientation(mVideoCapturer.getCameraId(), null, mVideoCapturer.getScreenRotation());
		synchronized (mVideoEncoder) {
			mVideoEncoder.setVideoSize(size[0], size[1]).setRotateEncoder(rotation % 180 != 0);
			if (mVideoEncoder.isOpen()) {
				mVideoEncoder.close();
				mVideoEncoder.open();
			}
		}
	}
}
