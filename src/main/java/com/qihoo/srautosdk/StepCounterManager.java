/*
 * Turns the system step counter into a per-day step count. start2 must run first: it fills the
 * shared preferences, sensor and record-store fields, and registers the listener on a new thread
 * through StepCounterRegisterTask. Each sensor event goes through updateSteps, which derives the
 * day's count from the values stored under lastStepsTime, lastSystemSteps and CurrentSteps. It
 * then stores the count, broadcasts it to this package, logs it to a dated file and saves a record
 * at most once per five minutes. stop saves once more and unregisters.
 */
package com.qihoo.srautosdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class StepCounterManager implements SensorEventListener {

    private long currentSteps = 0; //当前步程
    private long lastSystemSteps = 0; //最后一次的系统步数
    private long systemSteps = 0;//系统当前步数
    private long lastStepsTime = 0;//最后一次有效步程的时间
    private long currentTime = 0; //当前时间
    Context context;
    /**
     * Static, so all instances share the helper set by the latest start2; it is null until then.
     */
    private static PreferenceHelper prefs;
    private boolean debugMode = true;
    SensorManager sensorManager;
    Sensor stepSensor;
    private StepsStoreHelper recordStore;
    private QSRAutoService.ServiceStopper listener;

    /**
     * updateSteps finds day boundaries by comparing these local-time day strings.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yy_MM_dd ");//这个是你要转成后的时间的格式
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");


    public StepCounterManager(Context context, QSRAutoService.ServiceStopper listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Before 08:00 the estimate is 0. Otherwise, if the device has been up longer than today has
     * lasted, the boot-cumulative count is scaled by seconds since midnight over seconds since
     * boot. For example, 8000 steps at 12:00 (43200 s) after 172800 s of uptime gives 8000 * 43200
     * / 172800 = 2000. Multiplying before dividing keeps the long division from truncating to 0.
     * If the boot came after midnight, the count is returned unchanged.
     */
    private static long estimateSteps(long steps) {
        Calendar c = Calendar.getInstance();
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        int seconds = c.get(Calendar.SECOND);
        if (c.get(Calendar.HOUR_OF_DAY) >= 8) {
            // 距离开机的秒数
            long allSeconds = SystemClock.elapsedRealtime() / 1000;
            long passedSeconds = hours * 3600 + minutes * 60 + seconds;
            if (allSeconds > passedSeconds) {
                // 按今天已过时间占开机时长的比例估算今天的步数
                steps = (passedSeconds * steps) / allSeconds;
            }
        } else {
            steps = 0;
        }
        return steps;
    }

    /**
     * Inserts into the record store only when the service_debug_model preference is true.
     * lastInsetDatabase is stored either way, so the five-minute throttle in updateSteps still
     * advances.
     */
    private void saveStepRecord(long currentTime, long steps) {
        debugMode = prefs.getBoolean("service_debug_model", false);
        TodayStepData todayStepData = new TodayStepData();
        todayStepData.setDate(recordStore.formatDate(currentTime));
        todayStepData.setSteps(steps);
        if (debugMode) {
            recordStore.insertStepData(todayStepData);
        }
        prefs.putLong("lastInsetDatabase", currentTime);

    }

    // 仅在 API 19 以上且设备支持计步传感器时注册
    void registerStepCounter() {
        // sensorManager and stepSensor come from start2, so this must run after it; events then
        // arrive at the fastest sensor rate.
        if (Build.VERSION.SDK_INT > 19) {
            PackageManager pm = context.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
                sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_FASTEST);
                writeLog("----------------------------");
                writeLog("计步器注册");
            }
        }
    }

    /**
     * Appends one line to a file in the stepCounter folder under external storage. Every exception
     * is swallowed, so logging cannot stop step handling.
     */
    private synchronized void writeLog(String str) {
        try {
            File file = Environment.getExternalStorageDirectory();
            String dir = file.toString();
            //按日期分文件存日志
            Date now = new Date();
            String ssdf = new SimpleDateFormat("yyyy-MM-dd").format(now);
            String fileName = "stepscounter-" + ssdf + ".txt";
            File logFile = new File(dir + "/stepCounter/", fileName);
            logFile.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(logFile, true);
            writer.append(str + "\n");
            writer.flush();
            writer.close();
        } catch (IOException e) {

        } catch (Exception e) {

        }
    }


    /**
     * Same-day example: stored CurrentSteps 1200 and lastSystemSteps 5000 with a new reading of
     * 5300 give 1500. A reading of 40 after the counter restarted gives 1240. On a new day, or
     * with no stored lastStepsTime, the whole reading goes through estimateSteps instead.
     */
    private synchronized void updateSteps(long event) {
        lastStepsTime = prefs.getLong("lastStepsTime", 0);
        currentTime = System.currentTimeMillis();
        systemSteps = event;
        currentSteps = prefs.getLong("CurrentSteps", 0);
        if (lastStepsTime != 0) {

            String oldDay = dayFormat.format(new Date(lastStepsTime));
            String curDay = dayFormat.format(new Date(currentTime));
            if (!oldDay.equals(curDay)) {
                //不是同一天，直接按当天的比例计算
                currentSteps = estimateSteps(event);
            } else {
                //同一天，只判断实际步数是否会减少下来，如果减少就直接加到计步器
                currentSteps = prefs.getLong("CurrentSteps", 0);
                lastSystemSteps = prefs.getLong("lastSystemSteps", 0);
                if (lastSystemSteps <= systemSteps) {
                    currentSteps = currentSteps + systemSteps - lastSystemSteps;
                } else {
                    currentSteps = currentSteps + systemSteps;
                }
            }
            lastSystemSteps = systemSteps;
        } else {
            //第一次进入该逻辑，按当前时间计算走了多少步
            currentSteps = estimateSteps(event);
            lastSystemSteps = event;
        }
        lastStepsTime = currentTime;
        String curTimeStr = timeFormat.format(new Date(currentTime));
        String str = curTimeStr + "    currentSteps: " + currentSteps;
        str += "    systemSteps: " + systemSteps;
        writeLog(str);
        // Persisting all three values lets counting resume from the stored state after the process
        // restarts.
        prefs.putLong("lastSystemSteps", lastSystemSteps);
        prefs.putLong("lastStepsTime", lastStepsTime);
        prefs.putLong("CurrentSteps", currentSteps);

        //广播
        long stepNum = currentSteps;
        Log.d("sendStepsnumBroadcast", "sendStepsnumBroadcast");
        Intent intent = new Intent("com.qihoo.srautosdk.broadcast.sendStepsnum");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("com.qihoo.srautosdk.intent.getStepsnum", stepNum);
        context.sendBroadcast(intent);
        //保存记录到数据库
        long curTime = currentTime;
        long steps = currentSteps;
        long lastInsetDatabase = prefs.getLong("lastInsetDatabase", 0);
        // 300000 ms is five minutes. A stored 0 means no save yet, so the first reading saves at
        // once.
        if (lastInsetDatabase == 0 ||
                (curTime - lastInsetDatabase) > 1000 * 60 * 5) {
            saveStepRecord(curTime, steps);
        }
    }

    public final void start2() {
        prefs = PreferenceHelper.getInstance(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        recordStore = StepsStoreHelper.getInstance(context);
        new Thread(new StepCounterRegisterTask(this)).start();
    }

    public final void stop() {
        // 结束前进行最后一次缓存计步数据的落盘
        saveStepRecord(currentTime, currentSteps);
        writeLog("计步器解注册");
        writeLog("----------------------------");
        writeLog("");
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // values[0] holds the counter's running total since the last reboot as a float, truncated
        // here to a long.
        updateSteps((long)event.values[0]);
        if (listener != null) {
            listener.stop();
        }
    }




}
