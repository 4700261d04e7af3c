package com.qihoo.activityrecog;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the magnetic field while recognition runs, so that ActivityRecognizer.computeOrientation
 * has a geomagnetic reading next to the accelerometer's gravity.
 */
final class SensorTracker implements SensorEventListener {
    private final Context context;
    private final SensorManager sensorManager;
    private boolean registered = false;

    SensorTracker(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    final void start() {
        Sensor magnetometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (magnetometer != null && !registered) {
            registered = sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    final void stop() {
        if (registered) {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        ActivityRecognizer.getInstance(context).geomagnetic = event.values.clone();
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
