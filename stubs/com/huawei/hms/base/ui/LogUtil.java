// Stand-in for Huawei HMS's com.huawei.hms.base.ui.LogUtil (not served by any registry): writes to
// android.util.Log.
package com.huawei.hms.base.ui;

import android.util.Log;

public class LogUtil
{
    public static void e(final String tag, final String msg)
    {
        Log.e(tag, msg);
    }
}
