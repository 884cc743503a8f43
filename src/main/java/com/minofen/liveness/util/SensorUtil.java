/*
 * Keeps the latest accelerometer y reading from construction on, and on each isVertical call
 * compares it with the upright threshold. The listener stays registered until release is called,
 * so the owner must call release when it is done with the object.
 */
package com.minofen.liveness.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells from the accelerometer whether the phone is held upright: gravity then lies mostly along the
 * screen's y axis. Without an accelerometer reading the phone counts as upright.
 */
public class SensorUtil implements SensorEventListener {

    /**
     * In m/s²: the y axis reads about 9.8 when the phone stands straight, so a threshold of 7
     * still accepts a lean of roughly 44 degrees.
     */
    private static final float UPRIGHT_GRAVITY = 7f;
    private final SensorManager sensorManager;
    private Float gravityY;

    public SensorUtil(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // With no accelerometer no event ever arrives, so gravityY stays null and isVertical
        // answers true on every call.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public boolean isVertical() {
        return gravityY == null || gravityY >= UPRIGHT_GRAVITY;
    }

    public void release() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[1] is the acceleration along the screen's y axis with gravity included. Each
        // event simply overwrites the last one, with no smoothing.
        gravityY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
