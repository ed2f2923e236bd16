/*
 * Describes the permission group for reading contacts: it defaults to a Chinese name and reason
 * and pairs the contacts icon with a one-entry list holding READ_CONTACTS.
 */
package cn.ixvaren.android.utils.permission.prompt.model;

import android.Manifest;

import cn.ixvaren.R;

import java.util.ArrayList;
import java.util.List;

public class ReadContactsPperimissionPrompter extends BasePermissionPrompter
{
    public ReadContactsPperimissionPrompter()
    {
        this("读取联系人", "读取联系人信息");
    }

    public ReadContactsPperimissionPrompter(final String permissionName, final String requestPermissionReason)
    {
        // The list builder is static, so it can run before super.
        super(permissionName, requestPermissionReason, R.drawable.permission_icon_contacts, genPermissionList());
    }

    //
    // ========== ========== PermissionList ========== ==========
    //

    private static List<String> genPermissionList()
    {
        // Each call builds a new one-element list.
        List<String> pl = new ArrayList<>();
        pl.add(Manifest.permission.READ_CONTACTS);
        return pl;
    }
}
