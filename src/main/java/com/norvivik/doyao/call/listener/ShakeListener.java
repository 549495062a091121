package com.norvivik.doyao.call.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction until stop(): a sharp change of acceleration is
 * a shake, a gentle one asks the camera to focus again.
 */
public class ShakeListener implements SensorEventListener {
    /** Change between two readings, in m/s², above which the phone is being shaken. */
    private static final float SHAKE_THRESHOLD = 15f;
    /** Change above which the phone has moved enough for the picture to need refocusing. */
    private static final float MOVE_THRESHOLD = 1.5f;

    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private OnAutoFocusListener onAutoFocusListener;
    private float[] last;

    public interface OnShakeListener {
        void onShake();
    }

    public interface OnAutoFocusListener {
        void onAutoFocus();
    }

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void setOnAutoFocusListener(OnAutoFocusListener listener) {
        onAutoFocusListener = listener;
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values.clone();
        if (last != null) {
            float dx = values[0] - last[0], dy = values[1] - last[1], dz = values[2] - last[2];
            double change = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (change > SHAKE_THRESHOLD) {
                if (onShakeListener != null) {
                    onShakeListener.onShake();
                }
            } else if (change > MOVE_THRESHOLD && onAutoFocusListener != null) {
                onAutoFocusListener.onAutoFocus();
            }
        }
        last = values;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
