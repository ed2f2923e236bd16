// Stand-in for the Vivo push SDK's OpenClientPushMessageReceiver: the app's receiver gets the SDK's
// broadcasts here; the reg id goes to onReceiveRegId, which logs it.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String KEY_REG_ID = "reg_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra(KEY_REG_ID);
        if (regId != null) {
            onReceiveRegId(context, regId);
        }
    }

    public void onReceiveRegId(Context context, String regId) {
        Log.i("VivoPush", "onReceiveRegId regId = " + regId);
    }
}
