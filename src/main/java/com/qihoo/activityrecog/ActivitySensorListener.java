/*
 * Turns accelerometer events into activity results in five-second windows, keeping all window
 * state on the shared ActivityRecognizer. Each accelerometer event updates gravity, opens a window
 * if none is open, and adds a CSV row to logBuffer at most about every 190 ms. Once the window has
 * run five seconds, logBuffer goes to ActivityRecogLib.recognize, the result feeds the stabilizer
 * and the listener, and the window closes. Magnetic-field events only update geomagnetic. After
 * either kind of event, Bluetooth discovery may be started.
 */
package com.qihoo.activityrecog;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

final class ActivitySensorListener implements SensorEventListener {
    private ActivityRecognizer recognizer;

    ActivitySensorListener(ActivityRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        float[] acceleration;
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            this.recognizer.gravity = event.values;
            Calendar calendar;
            // A lastActivityTime of zero means no window is open; closing a window resets it to
            // zero, so the next accelerometer event opens one.
            if(this.recognizer.lastActivityTime == 0L) {
                // A new dataBuffer always starts with the header row, so once one exists its
                // length is never zero and it becomes the new logBuffer, keeping rows sampled at
                // the previous window's end; the arithmetic leaves lastActivityTime equal to now.
                if(this.recognizer.dataBuffer != null && this.recognizer.dataBuffer.length() != 0) {
                    this.recognizer.lastActivityTime = now - 5000L + 5000L;
                    this.recognizer.logBuffer = this.recognizer.dataBuffer;
                } else {
                    this.recognizer.lastActivityTime = now;
                    this.recognizer.logBuffer = new StringBuilder("timestamp, type, x, y, z\n");
                }

                this.recognizer.dataBuffer = new StringBuilder("timestamp, type, x, y, z\n");
                if(this.recognizer.debug) {
                    this.recognizer.log("New time window.");
                }
            }

            // Sample: 200
            if(now >= this.recognizer.lastSampleTime + 200L - 10L) {
                // At least 190 ms must pass since the last row, a 10 ms margin under 200 ms
                // spacing, which gives roughly 25 rows per window.
                acceleration = event.values;
                String sample = now + "," + event.sensor.getType() + "," + acceleration[0] + "," + acceleration[1] + "," + acceleration[2] + "\n";
                this.recognizer.logBuffer.append(sample);
                ++this.recognizer.sampleCount;
                this.recognizer.lastSampleTime = now;
                // A row landing at or after the window end also goes to dataBuffer, so it opens
                // the next window's log.
                if(now >= this.recognizer.lastActivityTime + 5000L) {
                    this.recognizer.dataBuffer.append(sample);
                }
            }

            if(now >= this.recognizer.lastActivityTime + 5000L) {
                // Read before update() so the debug log records the previous window's raw type
                // beside the new one.
                int lastRawType = this.recognizer.stabilizer.getLastRawType();
                int recognized = ActivityRecogLib.recognize(this.recognizer.logBuffer.toString());
                // Between 22:00 and 08:00 the result is forced to 1 when the window lasted an hour
                // or more or held fewer than 8 rows; e.g. 5 rows at 23:10 gives 1 whatever
                // recognize returned.
                if(now >= this.recognizer.lastActivityTime + 3600000L || this.recognizer.sampleCount < 8) {
                    calendar = Calendar.getInstance();
                    if(calendar.get(Calendar.HOUR_OF_DAY) < 8 || calendar.get(Calendar.HOUR_OF_DAY) >= 22) {
                        recognized = 1;
                    }
                }
                // Judge type
                this.recognizer.stabilizer.update(recognized, this.recognizer.lastActivityTime);
                // Get final type
                QMotionActivity result = this.recognizer.stabilizer.getCurrentActivity();
                if(this.recognizer.listener != null) {
                    ArrayList activities = new ArrayList();
                    activities.add(result);
                    // The second entry carries this window's unstabilized result, stamped with the
                    // window start.
                    activities.add(new QMotionActivity(recognized, 30, this.recognizer.lastActivityTime));
                    this.recognizer.listener.onActivityChanged(activities);
                }

                if(this.recognizer.debug) {
                    int finalType = result.getType();
                    ActivityRecognizer.writeActivityLog(this.recognizer, this.recognizer.lastActivityTime, finalType, lastRawType, recognized, this.recognizer.logBuffer.toString());
                }

                // lastUpdateTime is set when discovery starts, so discovery runs at least 12 s
                // before a window end stops it.
                if(this.recognizer.bluetoothMonitor.isDiscovering() && now >= this.recognizer.lastUpdateTime + 12000L) {
                    this.recognizer.bluetoothMonitor.stopBtDiscovery();
                    if(this.recognizer.debug) {
                        Log.d("ActivityRecognition", "Blue-tooth discovery is stopped.");
                        this.recognizer.log("Blue-tooth discovery is stopped.");
                    }
                }

                this.recognizer.lastActivityTime = 0L;
                this.recognizer.sampleCount = 0;
            }
        } else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            this.recognizer.geomagnetic = event.values;
        }

        int rawType = this.recognizer.stabilizer.getLastRawType();
        // Starts discovery at most once a minute, only while the raw type is driving, the
        // stabilized type is not, and the app is in the foreground.
        if(now >= this.recognizer.lastUpdateTime + 60000L && rawType == QMotionActivity.kActivityDriving && this.recognizer.stabilizer.getCurrentActivity().getType() != QMotionActivity.kActivityDriving && ActivityRecognizer.isAppForeground(this.recognizer.context)) {
            this.recognizer.bluetoothMonitor.startBtDiscovery();
            this.recognizer.lastUpdateTime = now;
            if(this.recognizer.debug) {
                Log.d("ActivityRecognition", "Blue-tooth discovery is started.");
                this.recognizer.log("Blue-tooth discovery is started.");
            }
        }

    }
}
