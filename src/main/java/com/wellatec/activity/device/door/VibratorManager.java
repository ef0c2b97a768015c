package com.wellatec.activity.device.door;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * 摇一摇: watches the accelerometer and reports a shake (a jolt well beyond gravity) to the
 * listener, with a short vibration. Shakes closer than a second apart count once.
 */
public class VibratorManager implements SensorEventListener {

    /** Acceleration, in m/s², that counts as a shake (about twice gravity). */
    private static final double SHAKE_THRESHOLD = 19;
    private static final long SHAKE_INTERVAL = 1000;

    private static VibratorManager instance;

    private SensorManager sensorManager;
    private Vibrator vibrator;
    private SensorChangedListener listener;
    private long lastShake;

    public interface SensorChangedListener {
        void change(double t);
    }

    public static VibratorManager getInstance() {
        if (instance == null) {
            instance = new VibratorManager();
        }
        return instance;
    }

    public void initConfigure(Context context, SensorChangedListener listener) {
        this.listener = listener;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Stops watching the accelerometer; shakes no longer reach the listener. */
    public void release() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        listener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        if (force > SHAKE_THRESHOLD && now - lastShake > SHAKE_INTERVAL) {
            lastShake = now;
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
            if (listener != null) {
                listener.change(force);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
