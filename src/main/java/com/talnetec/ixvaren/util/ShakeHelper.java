/*
 * Turns accelerometer readings into shake events for one listener. register() starts the readings
 * and unregister() stops them. Between the two calls, every reading goes through onSensorChanged.
 * It measures the total acceleration and reports a shake when that passes the threshold and enough
 * time has passed since the last reported shake.
 */
package com.talnetec.ixvaren.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer while registered and reports a shake: an acceleration above
 * SHAKE_THRESHOLD, at most once per SHAKE_INTERVAL.
 */
public class ShakeHelper implements SensorEventListener {
    /**
     * m/s², about 2.5 g.
     */
    private static final float SHAKE_THRESHOLD = 25f;
    /**
     * In milliseconds. A strong reading closer than this to the last reported shake is dropped.
     */
    private static final long SHAKE_INTERVAL = 1500;

    private SensorManager sensorManager;
    private OnShakeLinstener onShakeListener;
    /**
     * The time of the last reported shake, in ms since the epoch. Starting at 0 lets the first
     * strong reading count at once.
     */
    private long lastShakeTime = 0;

    public ShakeHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeLinstener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    public void register() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer never shakes.
        if (sensor != null) {
            // SENSOR_DELAY_GAME gives frequent readings, so a short jolt is not missed.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // This is the length of the acceleration vector, gravity included, so a phone at rest
        // reads about 9.8. For example, x=15, y=15, z=10 gives sqrt(550) ≈ 23.5, which is not a
        // shake.
        double acceleration = Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        // The interval counts from the last reported shake, not from the last strong reading. A
        // steady jolt reports at its start and again at the first reading more than 1500 ms later.
        // lastShakeTime moves on even when no listener is set.
        if (acceleration > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now;
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeLinstener {
        void onShake();
    }
}
