package cn.ixvaren.livestream.util;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

public class CameraHelper {

    /**
     * @return the front camera's id when there is one, otherwise 0, or -1 without any camera
     */
    public static int getDefaultCameraID() {
        int count = Camera.getNumberOfCameras();
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return count > 0 ? 0 : -1;
    }
}
