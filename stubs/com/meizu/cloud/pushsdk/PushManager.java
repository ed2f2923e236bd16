// Stand-in for the Meizu push SDK's PushManager. Each call answers the way the SDK does, with a
// status broadcast to the app's MzPushMessageReceiver; the push id is made from the app id, the
// package and the device, and kept with the switch states in the app's preferences.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;

import java.util.UUID;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        String pushId = UUID.nameUUIDFromBytes((appId + context.getPackageName() + Build.FINGERPRINT
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString();
        prefs(context).edit().putString("push_id", pushId).commit();
        send(context, new RegisterStatus(pushId));
    }

    public static String getPushId(Context context) {
        return prefs(context).getString("push_id", null);
    }

    /**
     * pushType 0 is the notification switch, 1 the pass-through switch.
     */
    public static void switchPush(Context context, String appId, String appKey, String pushId, int pushType, boolean switcher) {
        prefs(context).edit().putBoolean("switch_" + pushType, switcher).commit();
        checkPush(context, appId, appKey, pushId);
    }

    public static void checkPush(Context context, String appId, String appKey, String pushId) {
        send(context, new PushSwitchStatus(prefs(context).getBoolean("switch_0", true), prefs(context).getBoolean("switch_1", true)));
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        send(context, new SubAliasStatus(pushId, alias));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mz_push", Context.MODE_PRIVATE);
    }

    private static void send(Context context, BasicPushStatus status) {
        context.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION_MESSAGE).addCategory(context.getPackageName())
                .setPackage(context.getPackageName()).putExtra(MzPushMessageReceiver.KEY_STATUS, status));
    }
}
