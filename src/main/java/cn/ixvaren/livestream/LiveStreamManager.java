/*
 * Ties camera and microphone capture, frame encoding and an RTMP connection into one live stream.
 * Captured frames enter through the capture listener callbacks and go into the encode process.
 * Each encoded frame comes back through onFrameEncoded and is published by the capturer of its
 * type. RTMP status events are mapped onto the LiveStreamListener methods, which start encoding
 * when the connection is up, stop it when it goes down, and pass each event to an optional outside
 * listener. The camera and microphone objects must also implement the capturer and controller
 * interfaces they are cast to.
 */
package cn.ixvaren.livestream;

import android.os.Handler;
import android.util.Log;

import cn.ixvaren.livestream.capture.IAudioCapturer;
import cn.ixvaren.livestream.capture.IAudioController;
import cn.ixvaren.livestream.capture.IAudioFrameCaptureListener;
import cn.ixvaren.livestream.capture.ICapturerController;
import cn.ixvaren.livestream.capture.IVideoCapturer;
import cn.ixvaren.livestream.capture.IVideoController;
import cn.ixvaren.livestream.capture.IVideoFrameCaptureListener;
import cn.ixvaren.livestream.encode.FrameEncodeCallback;
import cn.ixvaren.livestream.encode.FrameEncodeProcess;
import cn.ixvaren.livestream.encode.FrameType;
import cn.ixvaren.livestream.encode.IAudioFrameEncoder;
import cn.ixvaren.livestream.encode.IVideoFrameEncoder;
import cn.ixvaren.livestream.remote.RtmpConfig;
import cn.ixvaren.livestream.remote.RtmpHandler;
import cn.ixvaren.livestream.remote.RtmpListener;
import cn.ixvaren.livestream.remote.RtmpStatus;

import com.quanoria.uv.client.ICamera;
import com.quanoria.uv.client.IMicrophone;

public class LiveStreamManager implements IVideoFrameCaptureListener, IAudioFrameCaptureListener, FrameEncodeCallback, LiveStreamListener {

	protected String tag = getClass().getSimpleName();
	protected Handler handler = new Handler();

	private ICamera mCamera;
	private IMicrophone mMicrophone;
	private RtmpHandler mRtmpHandler = new RtmpHandler();
	private FrameEncodeProcess mEncodeProcess = new FrameEncodeProcess();

	private LiveStreamListener mLiveStreamListener;

	/**
	 * Registers this manager to receive every encoded frame, so onFrameEncoded is the single path
	 * from encoder to publisher.
	 */
	public LiveStreamManager() {
		mEncodeProcess.setEncodeCallback(this);
	}

	/**
	 * Config and listener are applied only while the handler is still in Init status; after it
	 * leaves Init, a config passed here is ignored. The listener forwards RTMP events to this
	 * manager's own LiveStreamListener methods and drops the stop reason and details.
	 */
	private void configRtmp(RtmpConfig config) {
		if(mRtmpHandler.getStatus() == RtmpStatus.Init) {
			mRtmpHandler.setConfig(config);
			mRtmpHandler.setListener(new RtmpListener() {
				@Override
				public void onStarting(RtmpStatus status, int attempt) {
					onLiveStreamConnecting(status, attempt);
				}

				@Override
				public void onStarted() {
					onLiveStreamStart();
				}

				@Override
				public void onStopped(RtmpStatus status, String reason, String details) {
					onLiveStreamStop(status);
				}
			});
		}
	}

	/**
	 * Receiving is resumed before connecting, but the encode process itself starts only once the
	 * RTMP listener reports onStarted.
	 */
	public void start(RtmpConfig config) {
		// resume receiving frames for encoding
		mEncodeProcess.resumeReceive();
		// start rtmp handler
		configRtmp(config);
		mRtmpHandler.connect();
	}

	/**
	 * Connects with whatever config the handler already holds.
	 */
	public void start() {
		// resume receiving frames for encoding
		mEncodeProcess.resumeReceive();
		// start rtmp handler
		mRtmpHandler.connect();
	}

	public void setConfig(RtmpConfig config) {
		// setup rtmp handler
		configRtmp(config);
	}

	/**
	 * Only disconnects; encoding stops later, when the handler reports onStopped.
	 */
	public void stop() {
		if(mRtmpHandler != null) {
			mRtmpHandler.disconnect();
		}
	}

	/**
	 * Capture is stopped before disconnecting so no new frames are submitted while the connection
	 * closes.
	 */
	public void shutdown() {
		// stop capture first
		getCapturerController().stopCapture();
		// stop rtmp handler
		stop();
	}

	/**
	 * Stops the encode process from taking frames while the connection stays open; resume undoes
	 * it.
	 */
	public void pause() {
		mEncodeProcess.pauseReceive();
	}

	public void resume() {
		mEncodeProcess.resumeReceive();
	}

	@Override
	public void onLiveStreamConnecting(RtmpStatus status, int attempt) {
		if(mLiveStreamListener!=null) {
			mLiveStreamListener.onLiveStreamConnecting(status, attempt);
		}
	}

	/**
	 * Attaches whichever of camera and microphone is set to the net stream, then starts encoding,
	 * then tells the outside listener.
	 */
	@Override
	public void onLiveStreamStart() {
		Log.i(tag, "Starting streaming");
		if(mCamera!=null) {
			mRtmpHandler.getNetStream().attachCamera(mCamera, -1);
		}
		if(mMicrophone!=null) {
			mRtmpHandler.getNetStream().attachAudio(mMicrophone);
		}
		mEncodeProcess.startProcess();
		if(mLiveStreamListener!=null) {
			mLiveStreamListener.onLiveStreamStart();
		}
	}

	/**
	 * Encoding is stopped on every stop status before the outside listener is notified.
	 */
	@Override
	public void onLiveStreamStop(RtmpStatus status) {
		Log.i(tag, "Stopping streaming, status = "+status.name());
		mEncodeProcess.stopProcess();
		if(mLiveStreamListener!=null) {
			mLiveStreamListener.onLiveStreamStop(status);
		}
	}

	@Override
	public void onFrameCaptured(byte[] data, int rotation) {
		if(LiveStreamConfig.LIVE_STREAM_DEBUG_ON)
			Log.v("LiveStreamManager", "onFrameCaptured: type = Video, length = "+data.length+", rotation = "+rotation);
		// Video frames carry their capture rotation to the encoder, while audio frames below
		// always pass 0.
		mEncodeProcess.submit(data, FrameType.Video, rotation);
	}

	@Override
	public void onFrameCaptured(byte[] data) {
		if(LiveStreamConfig.LIVE_STREAM_DEBUG_ON)
			Log.v("LiveStreamManager", "onFrameCaptured: type = Audio, length = "+data.length);
		mEncodeProcess.submit(data, FrameType.Audio, 0);
	}

	@Override
	public void onFrameEncoded(byte[] data, boolean frameMetadata, FrameType type) {
		// With a virtual connection, encoded frames are discarded here rather than published.
		if(mRtmpHandler.getConfig().isUseVirtualConnection()) {
			if(LiveStreamConfig.LIVE_STREAM_DEBUG_ON)
				Log.w(tag, "publishFrame ignored because of virtual connection");
			return;
		}
		// Each frame goes back to the capturer of its type, with the frameMetadata flag passed
		// through unchanged; if that capturer is absent, the frame is dropped.
		if(type == FrameType.Video) {
			if(getVideoCapturer()!=null) {
				if(LiveStreamConfig.LIVE_STREAM_DEBUG_ON)
					Log.v("LiveStreamManager", "Video publishFrame: length = "+data.length+", config = "+frameMetadata);
				getVideoCapturer().publishFrame(data, frameMetadata);
			}
		}else if(type == FrameType.Audio) {
			if(getAudioCapturer()!=null) {
				if(LiveStreamConfig.LIVE_STREAM_DEBUG_ON)
					Log.v("LiveStreamManager", "Audio publishFrame: length = "+data.length+", config = "+frameMetadata);
				getAudioCapturer().publishFrame(data, frameMetadata);
			}
		}
	}

	/**
	 * The manager is registered as frame listener only when a camera is given, but the video
	 * encoder is set even when camera is null.
	 */
	public void setCamera(ICamera camera, IVideoFrameEncoder videoEncoder) {
		this.mCamera = camera;
		if(getVideoCapturer()!=null) {
			getVideoCapturer().setFrameCaptureListener(this);
		}
		mEncodeProcess.setVideoEncoder(videoEncoder);
	}

	/**
	 * Same pattern as setCamera: the audio encoder is set even when microphone is null.
	 */
	public void setMicrophone(IMicrophone microphone, IAudioFrameEncoder audioEncoder) {
		this.mMicrophone = microphone;
		if(getAudioCapturer()!=null) {
			getAudioCapturer().setFrameCaptureListener(this);
		}
		mEncodeProcess.setAudioEncoder(audioEncoder);
	}

	public void setLiveStreamListener(LiveStreamListener listener) {
		this.mLiveStreamListener = listener;
	}

	/**
	 * Builds a new proxy on each call, so it reflects the camera and microphone set at that
	 * moment.
	 */
	public ICapturerController getCapturerController() {
		return new LiveStreamManagerInnerProxy.CapturerControllerProxy(getVideoController(), getAudioController());
	}

	protected IVideoCapturer getVideoCapturer() {
		return (IVideoCapturer) mCamera;
	}

	protected IAudioCapturer getAudioCapturer() {
		return (IAudioCapturer) mMicrophone;
	}

	/**
	 * The same camera object serves as both capturer and controller of the returned proxy.
	 */
	public IVideoController getVideoController() {
		return new LiveStreamManagerInnerProxy.VideoControllerProxy(this, getVideoCapturer(), (IVideoController) mCamera);
	}

	public IAudioController getAudioController() {
		return (IAudioController) mMicrophone;
	}

	/**
	 * Each call wraps the encoders held at that moment, so a proxy made earlier does not see a
	 * later setCamera or setMicrophone.
	 */
	public ILiveStreamController getSteamController() {
		return new LiveStreamManagerInnerProxy.LiveStreamControllerProxy(getVideoEncoder(), getAudioEncoder());
	}

	public IVideoFrameEncoder getVideoEncoder() {
		return mEncodeProcess.getVideoEncoder();
	}

	public IAudioFrameEncoder getAudioEncoder() {
		return mEncodeProcess.getAudioEncoder();
	}

	/**
	 * The camera switch and rotation paths call this after changing the camera; here it does
	 * nothing, and a subclass can override it to rebuild the encoder.
	 */
	protected void resetVideoEncoder() {
		// do nothing
	}

	public RtmpStatus getStatus() {
		return mRtmpHandler.getStatus();
	}
}
