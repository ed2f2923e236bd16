/*
 * Describes the storage permission group: it defaults to a Chinese name and reason and pairs the
 * file-system icon with a two-entry list of the external-storage read and write permissions.
 */
package cn.ixvaren.android.utils.permission.prompt.model;

import android.Manifest;

import cn.ixvaren.R;

import java.util.ArrayList;
import java.util.List;

public class FileSystemPermissionPrompter extends BasePermissionPrompter
{
    /**
     * @see #genPermissionList()
     */
    public FileSystemPermissionPrompter()
    {
        this("手机存储", "读写设备上的照片及文件");
    }

    /**
     * @see #genPermissionList()
     */
    public FileSystemPermissionPrompter(final String permissionName,
            final String requestPermissionReason)
    {
        // genPermissionList is static because Java allows no instance method calls in arguments
        // evaluated before super runs.
        super(permissionName, requestPermissionReason, R.drawable.permission_icon_file_system,
                genPermissionList());
    }

    //
    // ========== ========== PermissionList ========== ==========
    //

    private static List<String> genPermissionList()
    {
        // Each call builds a new list, so no two prompters share one permission list.
        List<String> pl = new ArrayList<>();
        pl.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        pl.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return pl;
    }
}
