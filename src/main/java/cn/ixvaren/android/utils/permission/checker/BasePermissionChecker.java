package cn.ixvaren.android.utils.permission.checker;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.ixvaren.android.utils.permission.prompt.PermissionPromptDialog;
import cn.ixvaren.android.utils.permission.prompt.PermissionPromptUtil;
import cn.ixvaren.android.utils.permission.prompt.model.BasePermissionPrompter;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions of one prompter. A denial is explained in the permission prompt dialog
 * before the callback hears of it.
 */
public abstract class BasePermissionChecker
{
    protected final Activity act;

    private PermissionCallback callback;

    public BasePermissionChecker(final Activity act)
    {
        this.act = act;
    }

    public void setCallback(final PermissionCallback callback)
    {
        this.callback = callback;
    }

    protected abstract BasePermissionPrompter getPrompter();

    protected abstract int getRequestCode();

    /**
     * True when every permission is already granted. Otherwise the missing ones are requested and
     * the answer comes later through onRequestPermissionsResult and the callback.
     */
    public boolean check()
    {
        List<String> missing = new ArrayList<>();
        for (String permission : getPrompter().getPermissionList())
        {
            if (ContextCompat.checkSelfPermission(act, permission) != PackageManager.PERMISSION_GRANTED)
            {
                missing.add(permission);
            }
        }
        if (missing.isEmpty())
        {
            return true;
        }
        ActivityCompat.requestPermissions(act, missing.toArray(new String[0]), getRequestCode());
        return false;
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        if (requestCode != getRequestCode())
        {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
        {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted)
        {
            if (callback != null)
            {
                callback.onPermissionGranted();
            }
            return;
        }
        // Either button of the dialog ends the request as denied.
        PermissionPromptUtil.prompt(act, "权限申请", getPrompter(), new PermissionPromptDialog.PermissionPromptDialogCallBack()
        {
            @Override
            public void onCancel()
            {
                if (callback != null)
                {
                    callback.onPermissionDenied();
                }
            }

            @Override
            public void onPreGotoAppInfo()
            {
                onCancel();
            }
        });
    }

    public interface PermissionCallback
    {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
