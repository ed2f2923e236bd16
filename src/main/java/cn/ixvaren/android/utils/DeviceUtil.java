package cn.ixvaren.android.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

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

    public static String getDeviceBrand()
    {
        return Build.BRAND;
    }

    public static String getDeviceManufacturer()
    {
        return Build.MANUFACTURER;
    }
}
