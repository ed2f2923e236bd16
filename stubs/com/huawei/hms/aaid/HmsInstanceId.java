// Stand-in for the Huawei HMS HmsInstanceId. getToken answers at once, as the SDK does on current
// systems, with a token made from the app id, the scope, the package and the device.
package com.huawei.hms.aaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        return UUID.nameUUIDFromBytes((appId + scope + context.getPackageName() + Build.FINGERPRINT
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString();
    }
}
