package cn.ixvaren.android.utils;

import android.content.Context;

public class DensityUtil
{
    /**
     * Converts dp to pixels, rounded.
     */
    public static int dip2px(final Context context, final float dp)
    {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
