// Stand-in for the Xiaomi push SDK's MiPushClient. registerPush answers the way the SDK does: a
// "register" command message broadcast to the app's receiver, with a RegId made from the app id,
// the package and the device.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.xiaomi.channel.commonutils.android.Region;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static Region region;

    public static void setRegion(Region r) {
        region = r;
    }

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = UUID.nameUUIDFromBytes((region + appId + context.getPackageName() + Build.FINGERPRINT
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString();
        MiPushCommandMessage message = new MiPushCommandMessage(COMMAND_REGISTER, 0, null, Collections.singletonList(regId));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName()).putExtra(PushMessageReceiver.KEY_MESSAGE, message));
    }
}
