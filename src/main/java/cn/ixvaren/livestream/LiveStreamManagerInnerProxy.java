/*
 * Wrappers that LiveStreamManager hands out in place of its raw parts. CapturerControllerProxy
 * fans start and stop out to video, then audio. VideoControllerProxy orders camera switches and
 * rotations around stopping capture or preview, pausing video encoding and calling the manager's
 * encoder reset hook. LiveStreamControllerProxy maps stream pause and resume onto the encoders.
 */
package cn.ixvaren.livestream;

import cn.ixvaren.livestream.capture.ICapturerController;
import cn.ixvaren.livestream.capture.IVideoCapturer;
import cn.ixvaren.livestream.capture.IVideoController;
import cn.ixvaren.livestream.encode.IAudioFrameEncoder;
import cn.ixvaren.livestream.encode.IVideoFrameEncoder;

public class LiveStreamManagerInnerProxy {

	static class CapturerControllerProxy implements ICapturerController {

		ICapturerController vidioController;
		ICapturerController audioController;

		/**
		 * Either controller may be null and is then skipped; video is always handled before audio.
		 */
		CapturerControllerProxy(ICapturerController vidioController, ICapturerController audioController) {
			this.vidioController = vidioController;
			this.audioController = audioController;
		}

		@Override
		public void stopCapture() {
			if(vidioController!=null) vidioController.stopCapture();
			if(audioController!=null) audioController.stopCapture();
		}

		@Override
		public void startCapture() {
			if(vidioController!=null) vidioController.startCapture();
			if(audioController!=null) audioController.startCapture();
		}
	}

	static class VideoControllerProxy implements IVideoController {

		LiveStreamManager manager;
		IVideoCapturer capturer;
		IVideoController controller;

		VideoControllerProxy(LiveStreamManager manager, IVideoCapturer capturer, IVideoController controller) {
			this.manager = manager;
			this.capturer = capturer;
			this.controller = controller;
		}

		@Override
		public boolean hasMoreCamera() {
			return controller.hasMoreCamera();
		}

		/**
		 * Returns false only when there is no other camera, and true both when the requested
		 * camera is already in use and after a switch.
		 */
		@Override
		public boolean switchCamera(int position) {
			if(!hasMoreCamera()) {
				return false;
			}
			// The camera in use stays; any other id, or a negative one, switches to the other camera.
			if(position == capturer.getCameraId()) {
				return true;
			}
			// Capture is stopped before the id changes and the preview size is recomputed for the
			// new camera; the encoder reset hook runs before capture restarts.
			controller.stopCapture();
			capturer.switchCameraId();
			capturer.determinePreviewSize();
			manager.resetVideoEncoder();
			controller.startCapture();
			return true;
		}

		/**
		 * After the rotation is applied, preview is stopped and video encoding paused around the
		 * encoder reset hook, then both are resumed in reverse order. Each getSteamController call
		 * builds a fresh proxy over the manager's current encoders.
		 */
		@Override
		public void rotateCamera(int rotation) {
			controller.rotateCamera(rotation);
			stopPreview();
			manager.getSteamController().pauseVideoStreaming();
			manager.resetVideoEncoder();
			manager.getSteamController().resumeVideoStreaming();
			startPreview();
		}

		@Override
		public void stopCapture() {
			if(controller!=null) controller.stopCapture();
		}

		@Override
		public void startCapture() {
			controller.startCapture();
		}

		@Override
		public void stopPreview() {
			controller.stopPreview();
		}

		@Override
		public void startPreview() {
			controller.startPreview();
		}
	}

	static class LiveStreamControllerProxy implements ILiveStreamController {

		private IVideoFrameEncoder mVideoFrameEncoder;
		private IAudioFrameEncoder mAudioFrameEncoder;


		public LiveStreamControllerProxy(IVideoFrameEncoder encoder, IAudioFrameEncoder audioEncoder) {
			this.mVideoFrameEncoder = encoder;
			this.mAudioFrameEncoder = audioEncoder;
		}

		/**
		 * Video is paused before audio, and resumeStreaming keeps the same order.
		 */
		@Override
		public void pauseStreaming() {
			pauseVideoStreaming();
			pauseAudioStreaming();
		}

		@Override
		public void resumeStreaming() {
			resumeVideoStreaming();
			resumeAudioStreaming();
		}

		@Override
		public void pauseVideoStreaming() {
			if(mVideoFrameEncoder!=null) {
				mVideoFrameEncoder.pause();
			}
		}

		@Override
		public void resumeVideoStreaming() {
			if(mVideoFrameEncoder!=null) {
				mVideoFrameEncoder.resume();
			}
		}

		@Override
		public void pauseAudioStreaming() {
			if(mAudioFrameEncoder!=null) {
				mAudioFrameEncoder.pause();
			}
		}

		@Override
		public void resumeAudioStreaming() {
			if(mAudioFrameEncoder!=null) {
				mAudioFrameEncoder.resume();
			}
		}

		/**
		 * With no encoder the stream counts as paused, so this and the audio check return true
		 * when nothing is set.
		 */
		@Override
		public boolean isVideoStreamingPause() {
			if(mVideoFrameEncoder!=null) {
				return mVideoFrameEncoder.isPause();
			}
			return true;
		}

		@Override
		public boolean isAudioStreamingPause() {
			if(mAudioFrameEncoder!=null) {
				return mAudioFrameEncoder.isPause();
			}
			return true;
		}
	}
}
