/*
 * Listens to the light sensor and the accelerometer and caches the last reading of each in fields
 * that the getters return. Each start method registers this listener for one sensor type.
 * stopSensor unregisters it from all of them at once. onSensorChanged tells the two apart by
 * sensor type.
 */
package com.sensorsdata.risk_control.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Locale;

/**
 * Keeps the latest ambient light (lux) and the device's slope: the angle in degrees between the
 * screen and the horizontal, and the gravity on the x, y and z axes ("x,y,z", m/s²) it comes from.
 * Before a sensor reports, the values are 0 and "".
 */
public class SensorsDataSensorDetector implements SensorEventListener {

    private final SensorManager sensorManager;
    private float lightLux;
    private float slopeAngle;
    private String slopeDimension = "";

    public SensorsDataSensorDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void startLightSensor() {
        register(Sensor.TYPE_LIGHT);
    }

    public void startOrientationSensor() {
        register(Sensor.TYPE_ACCELEROMETER);
    }

    private void register(int type) {
        // A missing service or sensor leaves the listener unregistered, and the fields keep their
        // initial values.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stopSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public float getLightLux() {
        return lightLux;
    }

    public float getSlopeAngle() {
        return slopeAngle;
    }

    public String getSlopeDimension() {
        return slopeDimension;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            lightLux = event.values[0];
            return;
        }
        // Every event that is not from the light sensor is read as the accelerometer's three axes.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double g = Math.sqrt(x * x + y * y + z * z);
        // A zero vector would divide by zero, so in that case the angle keeps its last value; the
        // axis string is still updated.
        if (g > 0) {
            // Lying flat, z is about 9.81 and so is g, and acos(1) gives 0°. Standing upright, z
            // is 0 and the angle is 90°. Math.min caps rounding above 1, where acos would give
            // NaN.
            slopeAngle = (float) Math.toDegrees(Math.acos(Math.min(1, Math.abs(z) / g)));
        }
        // Locale.US forces a dot as the decimal mark, so commas only separate the axes, e.g.
        // 0.12,9.79,0.40.
        slopeDimension = String.format(Locale.US, "%.2f,%.2f,%.2f", x, y, z);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
