/*
 * Ties BasePermissionChecker to the storage prompter and its own request code; the base class does
 * the checking, the requesting and the denial dialog.
 */
package cn.ixvaren.android.utils.permission.checker;

import android.app.Activity;

import cn.ixvaren.android.utils.permission.prompt.model.BasePermissionPrompter;
import cn.ixvaren.android.utils.permission.prompt.model.FileSystemPermissionPrompter;

/**
 * Reading and writing the device's storage.
 */
public class FileSystemPermissionChecker extends BasePermissionChecker
{
    /**
     * This checker's onRequestPermissionsResult ignores results that carry any other request code.
     */
    private static final int REQUEST_CODE = 0x1f5;

    private final BasePermissionPrompter prompter = new FileSystemPermissionPrompter();

    public FileSystemPermissionChecker(final Activity act)
    {
        super(act);
    }

    @Override
    protected BasePermissionPrompter getPrompter()
    {
        return prompter;
    }

    @Override
    protected int getRequestCode()
    {
        return REQUEST_CODE;
    }
}
