/*
 * Holds what the permission dialog shows for one permission group (a display name, a reason text
 * and a drawable resource id), plus the Android permission strings in that group. Subclasses
 * choose the icon and build the permission list through the public constructors.
 */
package cn.ixvaren.android.utils.permission.prompt.model;

import java.util.ArrayList;
import java.util.List;

public class BasePermissionPrompter
{
    /**
     * Leaves every field unset (null strings, null list, icon id 0) for subclasses that fill them
     * in through the setters.
     */
    protected BasePermissionPrompter()
    {
    }

    /**
     * The given list is stored as it is, so the caller and this object hold the same list.
     */
    public BasePermissionPrompter(final String permissionName,
            final String requestPermissionReason,
            final int iconId,
            final List<String> permissionList)
    {
        this.permissionName = permissionName;
        this.requestPermissionReason = requestPermissionReason;
        this.permissionIconId = iconId;
        this.permissionList = permissionList;
    }

    public BasePermissionPrompter(final String permissionName,
            final String requestPermissionReason,
            final int iconId,
            final String permission)
    {
        this.permissionName = permissionName;
        this.requestPermissionReason = requestPermissionReason;
        this.permissionIconId = iconId;
        // The field has no initializer, so it is still null here and a new one-element list is
        // always created.
        if (permissionList == null)
        {
            permissionList = new ArrayList<>();
        }
        // The permission is added even when it is null.
        permissionList.add(permission);
    }

    public String getPermissionName()
    {
        return permissionName;
    }

    public void setPermissionName(final String permissionName)
    {
        this.permissionName = permissionName;
    }

    public String getRequestPermissionReason()
    {
        return requestPermissionReason;
    }

    public void setRequestPermissionReason(final String requestPermissionReason)
    {
        this.requestPermissionReason = requestPermissionReason;
    }

    public int getPermissionIconId()
    {
        return permissionIconId;
    }

    public void setPermissionIconId(final int permissionIconId)
    {
        this.permissionIconId = permissionIconId;
    }

    public List<String> getPermissionList()
    {
        // Returns the stored list itself, so changes made through it affect this prompter.
        return permissionList;
    }

    public void setPermissionList(final List<String> permissionList)
    {
        this.permissionList = permissionList;
    }

    //
    // Properties
    //

    private String permissionName;

    private String requestPermissionReason;

    /**
     * A drawable resource id, which the dialog passes to ImageView.setImageResource.
     */
    private int permissionIconId;

    private List<String> permissionList;

}
