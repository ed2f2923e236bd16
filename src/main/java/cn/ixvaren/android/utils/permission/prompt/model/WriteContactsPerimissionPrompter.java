/*
 * Describes the permission group for changing contacts: it defaults to a Chinese name and reason
 * and pairs the contacts icon with a one-entry list holding WRITE_CONTACTS.
 */
package cn.ixvaren.android.utils.permission.prompt.model;

import android.Manifest;

import cn.ixvaren.R;

import java.util.ArrayList;
import java.util.List;

public class WriteContactsPerimissionPrompter extends BasePermissionPrompter
{
    public WriteContactsPerimissionPrompter()
    {
        this("修改联系人", "修改/删除联系人");
    }

    public WriteContactsPerimissionPrompter(final String permissionName, final String requestPermissionReason)
    {
        // Uses the same contacts icon as the read-contacts prompter, so the two rows differ only
        // in their text.
        super(permissionName, requestPermissionReason, R.drawable.permission_icon_contacts, genPermissionList());
    }

    //
    // ========== ========== PermissionList ========== ==========
    //

    private static List<String> genPermissionList()
    {
        // Each call builds a new one-element list.
        List<String> pl = new ArrayList<>();
        pl.add(Manifest.permission.WRITE_CONTACTS);
        return pl;
    }
}
