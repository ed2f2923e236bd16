// Stand-in for the Vivo push SDK's PushClient. initialize needs the privacy statement agreed;
// turnOnPush answers state 0 once initialized and, like the SDK, hands the reg id to the app's
// OpenClientPushMessageReceiver; getRegId answers the id made from the package and the device.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {

    private static final int STATE_NOT_INITIALIZED = 1;

    private static PushClient instance;

    private final Context context;
    private boolean initialized;
    private boolean turnedOn;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (!config.isAgreePrivacyStatement()) {
            throw new VivoPushException("未同意隐私声明", STATE_NOT_INITIALIZED);
        }
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        turnedOn = initialized;
        if (turnedOn) {
            context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE)
                    .setPackage(context.getPackageName()).putExtra(OpenClientPushMessageReceiver.KEY_REG_ID, regId()));
        }
        listener.onStateChanged(turnedOn ? 0 : STATE_NOT_INITIALIZED);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (turnedOn) {
            listener.onSuccess(regId());
        } else {
            listener.onFail(STATE_NOT_INITIALIZED);
        }
    }

    private String regId() {
        return UUID.nameUUIDFromBytes(("vivo" + context.getPackageName() + Build.FINGERPRINT
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString();
    }
}
