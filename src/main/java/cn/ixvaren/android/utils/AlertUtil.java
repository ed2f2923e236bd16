package cn.ixvaren.android.utils;

import android.content.Context;
import android.widget.Toast;

public class AlertUtil
{
    /**
     * Shows the string resource in a short toast.
     */
    public static void t(final Context context, final int resId)
    {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
