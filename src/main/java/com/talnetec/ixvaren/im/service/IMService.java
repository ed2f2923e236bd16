package com.talnetec.ixvaren.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The signed-in user's instant messages. Started after sign-in and by the main screen, stopped at
 * logout and forced close.
 */
public class IMService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
