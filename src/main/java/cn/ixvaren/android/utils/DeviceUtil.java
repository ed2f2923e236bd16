package cn.ixvaren.android.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;

public class DeviceUtil
{
    /**
     * Writes the screen's width and height in pixels into wh[0] and wh[1].
     */
    public static void getScreenSize(final Context context, final int[] wh)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        wh[0] = dm.widthPixels;
        wh[1] = dm.heightPixels;
    }

    /**
     * True when an su binary sits in one of the places root tools install it.
     */
    public static boolean isRootDevice()
    {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
                "/vendor/bin/su", "/su/bin/su"};
        for (String path : paths)
        {
            if (new File(path).exists())
            {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceBrand()
    {
        return Build.BRAND;
    }

    public static String getDeviceManufacturer()
    {
        return Build.MANUFACTURER;
    }
}
