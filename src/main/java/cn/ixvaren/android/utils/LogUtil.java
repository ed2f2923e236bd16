package cn.ixvaren.android.utils;

import android.util.Log;

public class LogUtil
{
    public static void e(final String tag, final String msg)
    {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(final String tag, final String msg, final Throwable tr)
    {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
