/*
 * Runs one background thread per start command to fetch the ad config and save it, logging any
 * failure, then stops itself for that start.
 */
package com.talnetec.ixvaren.service.config;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talnetec.ixvaren.App;
import com.talnetec.ixvaren.api.biz.TerminalBiz;
import com.talnetec.ixvaren.local.AppLocalCache;

/**
 * Fetches the advertisement config from the server into AppLocalCache, then stops.
 */
public class ADConfigService extends Service {
    private static final String TAG = "ADConfigService";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // onStartCommand runs on the main thread, so the network fetch moves to its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLocalCache.saveADConfig(TerminalBiz.getADConfig());
                } catch (Exception e) {
                    App.Logger.e(TAG, "getADConfig failed: " + e.getMessage());
                }
                // Stopping with this startId ends the service only if no newer start has arrived
                // since.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
