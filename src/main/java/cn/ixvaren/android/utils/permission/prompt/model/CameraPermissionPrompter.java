/*
 * Describes the camera permission group: it defaults to a Chinese name and reason and pairs the
 * camera icon with the single CAMERA permission.
 */
package cn.ixvaren.android.utils.permission.prompt.model;

import android.Manifest;

import cn.ixvaren.R;

public class CameraPermissionPrompter extends BasePermissionPrompter
{
    public CameraPermissionPrompter()
    {
        this("相机", "拍摄照片和录制视频");
    }

    public CameraPermissionPrompter(final String permissionName,
            final String requestPermissionReason)
    {
        // Uses the single-permission base constructor, which wraps CAMERA in a new list.
        super(permissionName, requestPermissionReason, R.drawable.permission_icon_camera, Manifest.permission.CAMERA);
    }
}
