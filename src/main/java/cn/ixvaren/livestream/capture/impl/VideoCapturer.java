/*
 * Drives the Camera API to show a preview on a SurfaceView and hands NV21 preview frames to the
 * frame listener, thinned to a minimum interval, together with the rotation the encoder should
 * apply. Capture needs two events that can come in either order: startCapture sets one flag and
 * surfaceCreated sets another, and whichever comes second opens the camera, sets its orientation
 * and starts the preview. The camera, preview size, rotation and interval are fields that the
 * preview path reads, so they take effect on the next preview start. Encoded frames return through
 * publishFrame and leave as timed video data.
 */
package cn.ixvaren.livestream.capture.impl;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

import cn.ixvaren.livestream.LiveStreamConfig;
import cn.ixvaren.livestream.capture.FramePackager;
import cn.ixvaren.livestream.capture.IVideoCapturer;
import cn.ixvaren.livestream.capture.IVideoFrameCaptureListener;
import cn.ixvaren.livestream.util.DumpUtil;

import com.quanoria.uv.client.camera.AbstractCamera;

/**
 * 视频采集
 * 基于 Camera 类
 * 
 */
public class VideoCapturer extends AbstractCamera implements Callback, PreviewCallback, IVideoCapturer {

	protected String tag = getClass().getSimpleName();

	
	//默认采用前置摄像头
	private int mCameraId = CameraInfo.CAMERA_FACING_FRONT;
	/** 屏幕的方向*/
	private int mScreenRotation;
	/** 设置camera需要的旋转角度*/
	private int mCameraRotation;
	
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	
	private Camera mCamera;
	/**
	 * Passed to Camera.Parameters in doStartPreview; if the camera rejects the size,
	 * doStartPreview releases the camera.
	 */
	private int mPreviewWidth;
	private int mPreviewHeight;
	/**
	 * Capture starts only once both flags are true, whichever is set last.
	 */
	private boolean mCaptureCalled;
	private boolean mSurfaceCreated;
	
	//捕获帧间隔时间，单位为毫秒
	private int mCaptureInterval;
	//上次帧捕获时间
	private long mLastPreviewTime;
	
	private IVideoFrameCaptureListener mFrameCaptureListener;

	private FramePackager mPackager = new FramePackager();

	public VideoCapturer(SurfaceView surfaceView) {
		mSurfaceView = surfaceView;
		mSurfaceView.setVisibility(View.VISIBLE);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		//PUSH_BUFFERS：surface 不使用自己的缓冲区，由相机推送数据
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	
	}
	
	public VideoCapturer setPreviewSize(int previewWidth, int previewHeight){
		mPreviewWidth = previewWidth;
		mPreviewHeight = previewHeight;
		return this;
	}
	
	public int[] getPreviewSize(){
		return new int[]{mPreviewWidth,mPreviewHeight};
	}
	
	public VideoCapturer setCaptureInterval(int intervalInMillis){
		mCaptureInterval = intervalInMillis;
		return this;
	}
	
	public void setFrameCaptureListener(IVideoFrameCaptureListener listener){
		mFrameCaptureListener = listener;
	}
	
	public void startCapture(){
		mCaptureCalled = true;
		if(!mSurfaceCreated) {
			//startCapture 方法等待surfaceCreated 事件
			return;
		}
		
		doStartCapture();
	}
	
	public void stopCapture(){
		// Clearing the flag keeps a later surfaceCreated from reopening the camera.
		mCaptureCalled = false;
		doStopCapture();
	}
	
	public void startPreview(){
		doStartPreview();
	}
	
	public void stopPreview(){
		doStopPreview();
	}
	
	/**
	 * Set the camera id. Call stopPreview() first and then startPreview() after calling this method.
	 * 
	 * @param cameraId
	 *            camera id of the camera to use
	 * @return returns itself for further customizations.
	 */
	public VideoCapturer setCameraId(int cameraId){
		mCameraId = cameraId;
		return this;
	}
	
	/**
	 * Toggles between available cameras (currently only front and back are supported)
	 */
	public void switchCameraId() {
		// Flips between ids 0 and 1 (0 becomes 1, 1 becomes 0) and only stores the id; it does not
		// reopen the camera.
		int nextCameraId = 1 - mCameraId;
		setCameraId(nextCameraId);
	}
	
	public VideoCapturer setScreenRotation(int rotation){
		mScreenRotation = rotation;
		return this;
	}
	
	@Override
	public boolean hasMoreCamera() {
		return getCameraCount() > 1;
	}
	
	@Override
	public boolean switchCamera(int cameraId) {
		
		// Returns false without changing anything when the device has one camera or none.
		if(!hasMoreCamera()) {
			return false;
		}
		
		if(cameraId != mCameraId) {
			// A negative id means the other camera: with mCameraId 1, -1 becomes 0.
			if(cameraId < 0 ) {
				cameraId = 1 - mCameraId;
			}
			
			mCameraId = cameraId;
			
			//关闭并重新开始捕捉
			stopCapture();
			// Reopens on the new id only if the surface exists; otherwise capture resumes at the
			// next surfaceCreated.
			startCapture();
		}
		
		return true;
	}
	
	/**
	 * Should be called when device orientation is changed.
	 * @param screenRotation
	 */
	public void rotateCamera(int screenRotation){
		if(LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) Log.i(tag, "rotateCamera " + screenRotation);
		
		// Without an open camera only the rotation is stored, and doStartCapture applies it on the
		// next open.
		if(mCamera != null){
			doStopPreview();
			// The returned encode rotation replaces mCameraRotation, so frames after this carry
			// the new value.
			mCameraRotation = setCameraDisplayOrientation(mCameraId, mCamera, screenRotation);
			doStartPreview();
		}
		
		//修改后再赋值
		mScreenRotation = screenRotation;
	}
	
	/**
	 * With no open camera this opens mCameraId briefly, stores the chosen size as the preview size
	 * and releases the camera; with an open camera it only returns the size.
	 */
	public int[] determinePreviewSize(){
		int[] previewSize = null;
		if(mCamera==null) {
			Camera camera = Camera.open(mCameraId);
			try {
				previewSize = determinePreviewSize(camera);
				if(previewSize!=null) {
					setPreviewSize(previewSize[0], previewSize[1]);
				}
			} finally {
				camera.release();
			}
		} else {
			previewSize = determinePreviewSize(mCamera);
		}
		
		return previewSize;
	}
	
	
	public int getCameraId() {
		return mCameraId;
	}

	public int getScreenRotation() {
		return mScreenRotation;
	}
	
	public void publishFrame(byte[] data, boolean keyFrame) {
		fireOnVideoData(mPackager.packageRtmpFrame(data, keyFrame));
	}
	
	/********************
	 * 内部方法****************************************************
	 ********************/

	//相机回调 -- 帧捕获回调
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		if(data == null || data.length == 0) {
			return;
		}
		
		//根据限制的FPS 丢弃部分数据
		if(mLastPreviewTime > 0) {
			// Drops frames that arrive sooner than mCaptureInterval after the last kept one; with
			// 66 ms, frames at t, t+33 and t+66 keep t and t+66, and an interval of 0 keeps every
			// frame.
			if(System.currentTimeMillis()-mLastPreviewTime < mCaptureInterval) {
				return;
			}
		}
		mLastPreviewTime = System.currentTimeMillis();
		if(LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) DumpUtil.echoHex(tag, "onPreviewFrame.data", data);
		// mCameraRotation is the encode rotation from setCameraDisplayOrientation, not the display
		// rotation.
		mFrameCaptureListener.onFrameCaptured(data, mCameraRotation);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) Log.d(tag, "surfaceCreated()");
		mSurfaceCreated = true;
		if(!mCaptureCalled) {
			return;
		}
		doStartCapture();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only stops the preview; the camera stays open and mCaptureCalled is kept, so the next
		// surfaceCreated reuses the camera and restarts the preview.
		doStopPreview();
	}

	//开始捕捉
	private void doStartCapture() {
		doOpenCamera();
		// Recomputed on each start because mCameraId or mScreenRotation may have changed since the
		// last one.
		mCameraRotation = setCameraDisplayOrientation(mCameraId, mCamera, mScreenRotation);
		doStartPreview();
	}

	private void doStopCapture() {
		doStopPreview();
		doCloseCamera();
	}
	
	
	//1、初始化Camera
	private void doOpenCamera() {
		if (mCamera != null) {
			return;
		}

		// Camera.open throws a RuntimeException if the camera is busy or missing, and nothing here
		// catches it.
		mCamera = Camera.open(mCameraId);
	}
	
	//2、关闭释放Camera
	private void doCloseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
	
	//3、依次设置SurfaceHolder，PreviewCallback，并开启startPreview
	private void doStartPreview() {
		if (mCamera == null) {
			return;
		}

		try {
			//步骤：
			
			//1、保存preview 到surface view
			mCamera.setPreviewDisplay(mSurfaceHolder);
			
			//2、接收 preview 回调
			mCamera.setPreviewCallback(this);
			
			
			//3、设置preview 参数
			Parameters params = mCamera.getParameters();
			params.setPreviewSize(mPreviewWidth, mPreviewHeight);
			params.setPreviewFormat(ImageFormat.NV21);
			
			mCamera.setParameters(params);
			
			//4、开始camera preview
			mCamera.startPreview();
		} catch (Exception e) {
			// Any failure, such as a rejected preview size or a surface error, releases the
			// camera, so later preview calls return early until capture is started again.
			mCamera.release();
			mCamera = null;
		}
	}
	
	//4、停止Camera.startPreview
	private void doStopPreview() {
		if (mCamera == null) {
			return;
		}

		// Detaching the callback first stops onPreviewFrame from firing while the preview stops.
		mCamera.setPreviewCallback(null);

		try {
			mCamera.stopPreview();
		} catch (RuntimeException e) {
			// preview not started, just skip exception
		}
	}
	
	/********************
	 * 超级方法*********************************************************
	 ********************/

	public int setCameraDisplayOrientation(int cameraId, Camera camera, int screenRotation) {
		// Returns the rotation for encoded frames, which differs from the display rotation for the
		// front camera.
		if(LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) Log.i(tag, "setCameraDisplayOrientation displayRotation = " + screenRotation);
		
		CameraInfo info = new CameraInfo();
	    Camera.getCameraInfo(cameraId, info);
	    int degrees = 0;
	    // An unknown screenRotation value leaves degrees at 0.
	    switch (screenRotation) {
	        case Surface.ROTATION_0: degrees = 0; break;
	        case Surface.ROTATION_90: degrees = 90; break;
	        case Surface.ROTATION_180: degrees = 180; break;
	        case Surface.ROTATION_270: degrees = 270; break;
	    }
	    
	    if(LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) {
			Log.v(tag, "setCameraDisplayOrientation degrees = "+ degrees);
			Log.v("CameraHelper", "setCameraDisplayOrientation info.orientation = "+ info.orientation);
	    }

	    int camRotationDegree=0;
	    if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
	        // Example: front camera with orientation 270 at ROTATION_90 gives (270+90)%360 = 0,
	        // then (360-0)%360 = 0.
	        camRotationDegree = (info.orientation + degrees) % 360;
	        camRotationDegree = (360 - camRotationDegree) % 360;  // compensate the mirror
	    } else {  // back-facing
	        // Example: back camera with orientation 90 gives 90 at ROTATION_0 and (90-90+360)%360
	        // = 0 at ROTATION_90.
	        camRotationDegree = (info.orientation - degrees + 360) % 360;
	    }
	    if(LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) Log.v(tag, "setCameraDisplayOrientation camRotationDegree = "+ camRotationDegree);
	    
	    // camera may be null, so the rotation can be computed without applying it.
	    if(camera!=null) {
	    	camera.setDisplayOrientation(camRotationDegree);
	    }
	    
	    int encodeRotation = camRotationDegree;
	    if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
	    	//前置摄像头在屏幕旋转 0 或 180 度时，编码方向再旋转 180 度
	    	if(screenRotation % 2 == 0) {
	    		// ROTATION_0 and ROTATION_180 have the values 0 and 2; for example a front camera
	    		// with orientation 270 at ROTATION_0 displays at 90 and encodes at 270.
	    		encodeRotation = (camRotationDegree+180)%360;	
	    	} 
	    }
	    
	    if(LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) Log.v(tag, "setCameraDisplayOrientation encodeRotation = "+ encodeRotation);
	    
	    return encodeRotation; 
	}
	
	/**
	 * @return The number of cameras or 0 if none found.
	 */
	public static int getCameraCount() {
		return Camera.getNumberOfCameras();
	}
	
	public static int[] determinePreviewSize(Camera camera) {

    	if(camera==null) {
    		return null;
    	}

        Camera.Size previewSize = null;

        List<Size> supportedSizes = camera.getParameters().getSupportedPreviewSizes();
        //确定摄像头支持的分辨率
        for (Size size : supportedSizes) {
        	if(LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON) Log.d(VideoCapturer.class.getSimpleName(), "Size " + size.width + " x " + size.height);
            if (size.height < 480) { //跳过高度小于 480 的尺寸
                continue;
            }

            // Keeps the first size at least 480 high and replaces it only with a wider size of
            // that same height, so the result depends on list order: 640x480, 1280x720, 720x480
            // gives 720x480.
            if (previewSize == null
                    || (size.height == previewSize.height && size.width > previewSize.width)) {
            	//记录同高度下最宽的尺寸
                previewSize = size;
            }
        }

        if(LiveStreamConfig.VIDEO_CAPTURE_DEBUG_ON && previewSize != null) Log.i(VideoCapturer.class.getSimpleName(), "Selected size " + previewSize.width + " x " + previewSize.height);
        
        // Returns null when no supported size is at least 480 high.
        return (previewSize!=null)?(new int[] { previewSize.width, previewSize.height }):null;
	}
}
