/*
 * Detects phone shakes from accelerometer readings and adapts the trigger level to how hard this
 * user shakes. start registers for sensor events, loads the saved threshold from Config and arms a
 * 500 ms delay before readings count; stop unregisters and disarms that delay. onSensorChanged
 * samples at most every 150 ms and turns the change in the summed axes into a speed. A speed above
 * the threshold fires the OnShakeListener callback and may become the new saved threshold, while a
 * near miss starts thresholdReduce, a Handler loop that keeps lowering the live threshold.
 * setOnShakeListener must be called before readings arrive, because the callback is invoked with
 * no null check.
 */
package com.qihoo.shenbian.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.shenbian.properties.Config;

/**
 * 震动检测类
 * 1.加速度阀值 = 1500（经验最大值）
 * 2.从保存的阀值开始往下递减，每次递减40，每100ms递减一次，低于700时停止。
 *
 */
public class ShakeListener implements SensorEventListener {
    private static final int MAX_THRESHOLD = 1500;
    /**
     * Lower bound for a saved threshold; a shake speed is only saved when it exceeds this.
     */
    private static final int MIN_THRESHOLD = 1000;

    /**
     * Floor for the lowering loop, and the minimum speed that counts as a near miss worth starting
     * it.
     */
    private static final int START_THRESHOLD = 700;

    private static final int UPDATE_INTERVAL_TIME = 150;  // sensor获取加速度信息的时间间隔

    private Context context;
    private OnShakeListener onShakeListener;
    private SensorManager sensorManager;
    private Sensor sensor;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private boolean isRegister = false;
    private int currentThreshold;

    private Handler mHandler;
    private int saveThreshold = 0;
    /**
     * True while a thresholdReduce chain is pending; a detected shake clears it, which ends the
     * chain at its next tick.
     */
    private boolean cycleFlag = false;
    /**
     * Stays false until 500 ms after start, so readings in that first half second are ignored.
     */
    private boolean isStable = false;

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.i("isStable begin");
            isStable = true;
        }
    };

    public ShakeListener(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        if (sensorManager == null) {
            sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        }
        if (sensorManager != null && !isRegister) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            saveThreshold = Config.getShakeThreshold();
            LogUtils.i("start.saveThreshold :" + saveThreshold);
            // Any stored value outside 1000..1500 falls back to 1500.
            if ((saveThreshold < MIN_THRESHOLD) || (saveThreshold > MAX_THRESHOLD)) {
                saveThreshold = MAX_THRESHOLD;
            }
            currentThreshold = saveThreshold;
            isRegister = true;
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(runnable, 500);
    }

    public void stop() {
        if (sensorManager != null && isRegister) {
            sensorManager.unregisterListener(this);
            isRegister = false;
        }
        isStable = false;
        LogUtils.i("isStable cancel");
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (isStable) {
            if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                long currentUpdateTime = System.currentTimeMillis();
                // lastUpdateTime starts at 0, so the first reading sees a huge interval and a
                // speed near zero.
                long timeInterval = currentUpdateTime - lastUpdateTime;
                if (timeInterval >= UPDATE_INTERVAL_TIME) {
                    lastUpdateTime = currentUpdateTime;
                    float x = event.values[SensorManager.DATA_X];
                    float y = event.values[SensorManager.DATA_Y];
                    float z = event.values[SensorManager.DATA_Z];
                    // Speed is the absolute change in x+y+z divided by the elapsed milliseconds,
                    // scaled by 10000: a change of 15 over 150 ms gives 15 / 150 * 10000 = 1000.
                    float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / timeInterval * 10000;
                    LogUtils.i("current speed:" + speed + ",x=" + x + ",y=" + y + ",z=" + z + ",lastX=" + lastX + ",lastY="
                                    + lastY + ",lastZ=" + lastZ);
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                    if (speed > currentThreshold) {
                        LogUtils.i("shake success. sensor speed =" + speed + ",currentThreshold:=" + currentThreshold
                                        + ",saveThreshold:" + saveThreshold);
                        if (speed > MIN_THRESHOLD) {
                            // The rounded speed becomes the saved threshold for the next start, so
                            // a shake measured at 1300 makes the next start trigger only above
                            // 1300; speeds of 1000 or less are not saved.
                            Config.setShakeThreshold(Math.round(speed));
                        }
                        cycleFlag = false;
                        onShakeListener.onNormalShake();
                    } else {
                        // A near miss above 700 starts lowering the threshold unless a lowering
                        // chain is already running.
                        if (speed > START_THRESHOLD && !cycleFlag) {
                            LogUtils.i("thresholdReduce begin ! speed :" + speed + ",currentThreshold:"
                                            + currentThreshold);
                            thresholdReduce();
                        }
                    }

                }
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener {
        public void onNormalShake();
    }

    private void thresholdReduce() {
        // Each call lowers the threshold by 40 and reposts itself 100 ms later while cycleFlag
        // stays set; from 1500 it takes 20 steps, about two seconds, to reach 700, where the chain
        // stops and the threshold stays at 700.
        cycleFlag = true;
        this.currentThreshold -= 40;
        if (this.currentThreshold <= START_THRESHOLD) {
            LogUtils.i(String.format("currentThreshold less than %s. Stop!", START_THRESHOLD));
            return;
        }
        LogUtils.i("currentThreshold:" + currentThreshold);
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (cycleFlag) {
                    LogUtils.i("thresholdReduce. currentThreshold :" + currentThreshold);
                    thresholdReduce();
                }
            }

        }, 100);

    }
}
