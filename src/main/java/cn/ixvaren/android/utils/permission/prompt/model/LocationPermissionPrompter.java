/*
 * Describes the location permission group: it defaults to a Chinese name and reason, uses the
 * address icon and asks for fine and coarse location. When the flag is set, the background
 * location permission is added as well.
 */
package cn.ixvaren.android.utils.permission.prompt.model;

import android.Manifest;

import cn.ixvaren.R;

import java.util.ArrayList;
import java.util.List;

public class LocationPermissionPrompter extends BasePermissionPrompter
{
    public LocationPermissionPrompter(boolean isBackgroundLocation)
    {
        this(isBackgroundLocation, "定位", "通过网络或卫星对您的设备定位");
    }

    public LocationPermissionPrompter(boolean isBackgroundLocation,
            final String permissionName,
            final String requestPermissionReason)
    {
        // The flag goes to the static list builder, because it has to be used before super runs.
        super(permissionName, requestPermissionReason, R.drawable.permission_icon_address,
                genPermissionList(isBackgroundLocation));
    }

    //
    // ========== ========== PermissionList ========== ==========
    //

    private static List<String> genPermissionList(boolean isBackgroundLocation)
    {
        // With isBackgroundLocation true the list has three entries (fine, coarse, background);
        // with false it has two.
        List<String> pl = new ArrayList<>();
        pl.add(Manifest.permission.ACCESS_FINE_LOCATION);
        pl.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isBackgroundLocation)
        {
            // Added only when background location is requested.
            pl.add("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
        return pl;
    }
}
