// Stand-in for the Honor push SDK's HonorPushClient. init with autoInitToken hands a token, made
// from the package and the device, to the app's HonorMessageService, as the SDK does.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class HonorPushClient {

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void init(Context context, boolean autoInitToken) {
        if (autoInitToken) {
            String token = UUID.nameUUIDFromBytes(("honor" + context.getPackageName() + Build.FINGERPRINT
                    + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString();
            context.startService(new Intent(HonorMessageService.ACTION_MESSAGING_EVENT)
                    .setPackage(context.getPackageName()).putExtra(HonorMessageService.KEY_TOKEN, token));
        }
    }
}
