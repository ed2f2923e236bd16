/*
 * Checks the device for live streaming by probing the network, every camera and the microphone,
 * and records the results in a LiveStreamEnv. checkEnvironment does all of the probing in one
 * call: it reads the active network type, opens and releases each camera to get its preview size,
 * and starts a short recording to test the mic. A camera or mic that fails is logged, and the
 * failure only leaves the default value in place. The is...Available methods turn the stored
 * values into yes or no answers.
 */
package cn.ixvaren.livestream;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.ixvaren.livestream.capture.impl.AudioCapturer;
import cn.ixvaren.livestream.capture.impl.VideoCapturer;

public class LiveStreamEnv {
    private static final String tag = "LiveStreamEnv";

    // Network
    private NetworkType mNetworkType = NetworkType.None;

    // ----- Camera ----- //
    private int mFrontCameraId = -1;
    /**
     * A value of -1 means no camera facing that way was found; isFrontCameraAvailable and
     * isBackCameraAvailable test for values above -1.
     */
    private int mBackCameraId = -1;
    /**
     * This holds whatever VideoCapturer.determinePreviewSize returned for the camera last found
     * facing that way.
     */
    private int mFrontPreviewSize[];
    private int mBackPreviewSize[];

    // ----- Mic ----- //
    private boolean mMicAvailable;

    public static enum NetworkType {
        Wifi,
        Phone,
        None;
    }

    public static interface CheckEnvironmentCallback {
        /**
         * @param env Never Be null
         */
        void onCheckEnvironment(LiveStreamEnv env);
    }

    /**
     * Runs on the calling thread, and every camera and the recorder are released before it
     * returns.
     */
    public static LiveStreamEnv checkEnvironment(Context context) {
        LiveStreamEnv env = new LiveStreamEnv();
        // Network
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the type stays None.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            // Active networks other than Wi-Fi or mobile also leave the type at None.
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                env.setNetworkType(NetworkType.Wifi);
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                env.setNetworkType(NetworkType.Phone);
            }
        }
        // Camera
        int nCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // A camera that fails to open is logged and skipped. If several cameras face the same way,
        // the one with the highest index decides the stored id and preview size.
        for (int i = 0; i < nCameras; i++) {
            try {
                Camera camera = Camera.open(i);
                int[] pSize = null;
                try {
                    pSize = VideoCapturer.determinePreviewSize(camera);
                } finally {
                    // The camera is released in finally, so a failure in determinePreviewSize does
                    // not leave it open.
                    camera.release();
                }
                // The facing is read after the release, and getCameraInfo does not need an open
                // camera.
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    env.setBackCameraId(i);
                    env.setBackPreviewSize(pSize);
                } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    env.setFrontCameraId(i);
                    env.setFrontPreviewSize(pSize);
                }
            } catch (Throwable t) {
                Log.e(tag, "Test camera failed, cameraId = " + i, t);
            }
        }
        // Mic
        int nBuffSize = AudioRecord.getMinBufferSize(44100, AudioCapturer.CHANNEL_CONFIG, AudioCapturer.AUDIO_FORMAT);
        AudioRecord audioRecord = new AudioRecord(AudioCapturer.AUDIO_SOURCE, 44100, AudioCapturer.CHANNEL_CONFIG, AudioCapturer.AUDIO_FORMAT, nBuffSize);
        try {
            audioRecord.startRecording();
            // The mic only counts as available if the recorder really enters the recording state;
            // startRecording can return without recording.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                env.setMicAvailable(true);
            }
        } catch (Throwable t) {
            Log.e(tag, "Test mic failed", t);
        } finally {
            // stop() throws on an uninitialized recorder (e.g. no mic permission)
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            // The recorder is released on every path, whether the test passed or failed.
            audioRecord.release();
        }
        return env;
    }

    public NetworkType getNetworkType() {
        return mNetworkType;
    }

    public boolean isNetworkAvailable() {
        // The null check matters because setNetworkType accepts null.
        return mNetworkType != null && mNetworkType != NetworkType.None;
    }

    public int getFrontCameraId() {
        return mFrontCameraId;
    }

    public int getBackCameraId() {
        return mBackCameraId;
    }

    public int[] getFrontPreviewSize() {
        return mFrontPreviewSize;
    }

    public int[] getBackPreviewSize() {
        return mBackPreviewSize;
    }

    /**
     * True when at least one camera facing front or back was opened successfully.
     */
    public boolean isCameraAvailable() {
        return isFrontCameraAvailable() || isBackCameraAvailable();
    }

    public boolean isFrontCameraAvailable() {
        return mFrontCameraId > -1;
    }

    public boolean isBackCameraAvailable() {
        return mBackCameraId > -1;
    }

    public boolean isMicAvailable() {
        return mMicAvailable;
    }

    public void setNetworkType(NetworkType networkType) {
        this.mNetworkType = networkType;
    }

    public void setFrontCameraId(int frontCameraId) {
        this.mFrontCameraId = frontCameraId;
    }

    public void setBackCameraId(int backCameraId) {
        this.mBackCameraId = backCameraId;
    }

    public void setFrontPreviewSize(int[] frontPreviewSize) {
        this.mFrontPreviewSize = frontPreviewSize;
    }

    public void setBackPreviewSize(int[] backPreviewSize) {
        this.mBackPreviewSize = backPreviewSize;
    }

    public void setMicAvailable(boolean micAvailable) {
        this.mMicAvailable = micAvailable;
    }
}
