// Stand-in for com.githang.statusbar.StatusBarCompat (status-bar-compat, not served by any registry):
// sets the activity window's status bar colour and whether the status bar draws dark (light-bar) icons.
package com.githang.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarCompat
{
    private StatusBarCompat()
    {
    }

    public static void setStatusBarColor(final Activity activity, final int statusColor, final boolean lightStatusBar)
    {
        final Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            final View decor = window.getDecorView();
            final int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
