// Stand-in for the Oppo/Heytap push SDK's HeytapPushManager. Push is supported on the brands of
// its maker; register answers through the callback, as the SDK does, with a register id made from
// the app key, the package and the device, or with onError before init.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {

    private static boolean initialized;

    public static boolean isSupportPush(Context context) {
        String brand = (Build.BRAND + " " + Build.MANUFACTURER).toLowerCase();
        return brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus");
    }

    /**
     * The SDK's own notification permission prompt; the stand-in has none to show.
     */
    public static void requestNotificationPermission() {
    }

    public static void init(Context context, boolean needLog) {
        initialized = true;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (!initialized) {
            callback.onError(-1, "未初始化", context.getPackageName(), null);
            return;
        }
        String registerId = UUID.nameUUIDFromBytes((appKey + context.getPackageName() + Build.FINGERPRINT
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString();
        callback.onRegister(0, registerId, context.getPackageName(), null);
    }
}
