// Stand-in for the Honor push SDK's HonorMessageService: the service the SDK starts with a new
// token or a data message, each handed to its callback.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.hihonor.push.action.MESSAGING_EVENT";
    public static final String KEY_TOKEN = "push_token";
    public static final String KEY_DATA = "push_data";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(KEY_TOKEN)) {
            onNewToken(intent.getStringExtra(KEY_TOKEN));
        } else if (intent != null && intent.hasExtra(KEY_DATA)) {
            onMessageReceived(new HonorPushDataMsg(intent.getStringExtra(KEY_DATA)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }
}
