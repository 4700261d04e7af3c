/*
 * Turns a stream of raw activity types into a stable current activity for one shared recognizer,
 * combining accelerometer and magnetometer readings, Bluetooth state from DeviceScanner, and speed
 * and fix state from GpsTracker. getInstance wires up these parts, refreshes the bundled
 * recognizer files in app storage when their version differs, and calls ActivityRecogLib.init with
 * that storage path. start registers the accelerometer, starts the Bluetooth and sensor trackers
 * and schedules a TimeoutTask every minute; stop undoes these steps. Raw types passed to
 * ActivityStabilizer.update are filtered, checked against a 30-entry history, and adopted only
 * after enough matching samples; along the way GPS and the magnetometer are switched on and off.
 * Debug output goes to a dated file under the storage path.
 */
package com.qihoo.activityrecog;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class ActivityRecognizer {
  Context context;
  ActivityCallback listener;
  boolean debug = false;
  DeviceScanner bluetoothMonitor;
  private SensorManager sensorManager;
  private Sensor accelerometer;
  private Sensor magnetometer;
  private boolean sensorRegistered = false;
  private SensorTracker sensorTracker;
  private GpsTracker locationMonitor;
  /**
   * Latest gravity and magnetic vectors for computeOrientation; while either is null, the
   * orientation array is left untouched.
   */
  float[] gravity = null;
  float[] geomagnetic = null;
  StringBuilder dataBuffer;
  StringBuilder logBuffer;
  /**
   * Created eagerly; getInstance fills its collaborators on every call until initialization has
   * completed once.
   */
  private static ActivityRecognizer instance = new ActivityRecognizer();
  /**
   * Time-only format used for the block headers in writeActivityLog.
   */
  static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
  /**
   * Set to true only after ActivityRecogLib.init has returned; initTime holds the wall-clock
   * millis of that moment and stays 0 before it.
   */
  private static boolean initialized = false;
  private static long initTime = 0L;
  /**
   * TimeoutTask reads lastActivityTime, and a value of 0 turns its timeout off.
   */
  long lastSampleTime = 0;
  long lastActivityTime = 0;
  int sampleCount = 0;
  long lastUpdateTime = 0;
  /**
   * When true, computeActivity does not start GPS for a run of raw driving samples.
   */
  private boolean frequentPlace = false;
  private Timer timeoutTimer;

  /**
   * Owns the raw-type history and the current stable activity; created with the instance, so it
   * lives as long as the singleton.
   */
  ActivityStabilizer stabilizer = new ActivityStabilizer();

  /**
   * If no storage path is found, initialized stays false and the instance comes back only partly
   * set up; the next call repeats the whole setup with the new context.
   */
  public static ActivityRecognizer getInstance(Context context)
  {
    if (initialized) {
      return instance;
    }

    instance.context = context;
    instance.bluetoothMonitor = new DeviceScanner(context);
    instance.sensorTracker = new SensorTracker(context);
    instance.locationMonitor = new GpsTracker(context);

    // Both files are copied together whenever either is missing or the versions differ, so the
    // data file and its version file stay paired.
    if (instance.needsRecognizerUpdate()) {
      String path = getStoragePath(instance.context);
      copyResource("recognizer.dat", path);
      copyResource("recognizer.ver", path);
    }

    instance.sensorManager = (SensorManager) instance.context.getSystemService(Context.SENSOR_SERVICE);
    if (instance.debug) {
      List<Sensor> sensors = instance.sensorManager.getSensorList(Sensor.TYPE_ALL);
      for (int i = 0; i < sensors.size(); ++i) {
      }
    }

    // Either lookup can return null on a device without that sensor; start and computeActivity
    // check for this before registering.
    instance.accelerometer = instance.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    instance.magnetometer = instance.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

    // With no directory, ActivityRecogLib is not initialised and the next getInstance call tries
    // again.
    String externalStoragePath = getStoragePath(instance.context);
    if (externalStoragePath == null || externalStoragePath.isEmpty()) {
      return instance;
    }

    ActivityRecogLib.init(externalStoragePath);
    initialized = true;
    initTime = System.currentTimeMillis();
    return instance;

  }

  // Appends an activity transition block with its sensor details to the daily log file.
  static void writeActivityLog(ActivityRecognizer recognizer, long time, int activityType, int fromType, int toType, String details) {
    // Names for the resulting activity and for the from and to types, used in the block title.
    String toName = QMotionActivity.getActivityName(toType);
    String fromName = QMotionActivity.getActivityName(fromType);
    String activityName = QMotionActivity.getActivityName(activityType);
    try {
      String logDir = getStoragePath(recognizer.context) + "/log/";
      File logFile = new File(logDir, getLogFileName());
      // Creates the log directory the first time; if that fails, opening the FileWriter throws and
      // the block is dropped by the catch clauses.
      logFile.getParentFile().mkdirs();
      String header = "[" + TIME_FORMAT.format(new Date()) + "] Activity:" + activityName;
      String title = header + "[" + fromName + "->" + toName + "]\n";
      // Opens in append mode with the same dated name as log(), so transition blocks and plain log
      // lines go into one file per day.
      FileWriter writer = new FileWriter(logFile, true);
      writer.append("---------------------------------------------------\n");
      writer.append(title);
      writer.append("---------------------------------------------------\n");
      writer.append(details);
      writer.append("===================================================\n");
      writer.flush();
      writer.close();
    } catch (IOException exception) {
    } catch (Exception exception) {
    }
  }

  /**
   * Copies a classpath resource, looked up relative to this class's package, into targetDir in 1
   * KB chunks, replacing any file already there; any exception is swallowed.
   */
  private static void copyResource(String resourceName, String targetDir) {
    try {
      InputStream in = ActivityRecognizer.class.getResourceAsStream(resourceName);

      File file = new File(targetDir, resourceName);
      file.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(file);
      byte[] buf = new byte[1024];
      while (true) {
        int len;
        // read returns -1 at end of stream, which ends the loop; a short read writes only len
        // bytes.
        if ((len = in.read(buf)) == -1) {
          break;
        }
        out.write(buf, 0, len);
      }
      in.close();
      out.flush();
      out.close();
    } catch (Exception exception) {

    }
  }

  /**
   * Uses the app-specific external files directory when external storage reports mounted, else the
   * internal files directory; returns null if the chosen directory is null or a call throws.
   */
  private static String getStoragePath(Context context) {
    try {
      String path = null;
      if ("mounted".equals(Environment.getExternalStorageState())) {
        File file = context.getExternalFilesDir(null);
        if (file != null) {
          path = file.getPath();
        }
      } else {
        File file = context.getFilesDir();
        if (file != null) {
          path = file.getPath();
        }
      }
      return path;
    } catch (Exception exception) {
    }
    return null;
  }

  // True when the pitch lies between -125 and -55 degrees or the roll is near +-90 degrees.
  private boolean isOrientationOk() {
    float[] orientation = new float[3];
    computeOrientation(orientation);
    // Radians to whole degrees, cut toward zero. If computeOrientation could not run, the array
    // stays all zeros, so pitch 0 and roll 0 make the method return false.
    int pitch = (int) ((orientation[1]) * 180.0F / Math.PI);
    int roll = (int) ((orientation[2]) * 180.0F / Math.PI);
    if (debug) {
      log("pitch:" + pitch + ", roll:" + roll);
    }
    // Examples: pitch -90 gives true for any roll; pitch -30 with roll 100 gives true; pitch -30
    // with roll 40 gives false.
    return !((pitch > -55 || pitch < -125) && (Math.abs(roll) <= 65 || Math.abs(roll) >= 115));
  }

  /**
   * Returns false only when both files exist in storage and the first line of the stored version
   * file equals the first line of the bundled one. A missing file, a null stored line or a caught
   * read error returns true, so for example stored "3" against bundled "4" triggers a recopy.
   */
  private boolean needsRecognizerUpdate() {
    String path = getStoragePath(context);
    File file = new File(path, "recognizer.dat");
    File file_ver = new File(path, "recognizer.ver");
    if (file.exists() && file_ver.exists()) {
      try {
        BufferedReader storedReader = new BufferedReader(new FileReader(file_ver));
        String storedVersion = storedReader.readLine();
        storedReader.close();

        InputStream bundledStream = ActivityRecognizer.class.getResourceAsStream("recognizer.ver");
        BufferedReader bundledReader = new BufferedReader(new InputStreamReader(bundledStream));
        String bundledVersion = bundledReader.readLine();
        bundledReader.close();

        return storedVersion == null || !storedVersion.equals(bundledVersion);
      } catch (FileNotFoundException exception) {
        exception.printStackTrace();
      } catch (IOException exception) {
        exception.printStackTrace();
      }
    }
    return true;
  }

  /**
   * One name per local calendar day in yyyy-MM-dd form, shared by log and writeActivityLog.
   */
  static String getLogFileName() {
    return "sensor-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".csv";
  }

  /**
   * Replaces the stable activity; setCurrentActivity ignores an activity of the same type, so its
   * confidence and time are not refreshed in that case.
   */
  public final void setActivity(QMotionActivity activity) {
    stabilizer.setCurrentActivity(activity);
  }

  /**
   * Replaces any earlier callback; TimeoutTask reports through this listener field.
   */
  public final void start(ActivityCallback callback) {
    listener = callback;
    if (accelerometer != null) {
      sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }
    bluetoothMonitor.start();
    bluetoothMonitor.setListener(bluetoothListener);
    sensorTracker.start();
    // Cancels the previous timer so repeated start calls keep only one timeout schedule.
    if (timeoutTimer != null) {
      timeoutTimer.cancel();
    }
    timeoutTimer = new Timer();
    // First check one minute after start, then every minute; a run reports only after 10 idle
    // minutes.
    timeoutTimer.schedule(new TimeoutTask(this), 60000L, 60000L);
  }

  /**
   * Appends one line in the form "[HH:mm:ss] message" to the daily file; any exception is
   * swallowed and the line is lost.
   */
  public final void log(String message) {
    FileWriter writer;
    try
    {
      String pathString = getStoragePath(context);
      StringBuilder pathBuilder = new StringBuilder();
      pathString = pathBuilder.append(pathString).append("/").append("log").append("/").toString();
      File logFile = new File(pathString, getLogFileName());
      logFile.getParentFile().mkdirs();
      writer = new FileWriter(logFile, true);
      String timeString = (new SimpleDateFormat("HH:mm:ss")).format(new Date());
      StringBuilder lineBuilder = new StringBuilder();
      timeString = lineBuilder.append("[").append(timeString).append("] ").append(message).append("\n").toString();
      writer.append(timeString);
      writer.flush();
      writer.close();
      return;
    }
    catch (IOException ioException)
    {
      return;
    }
    catch (Exception exception)
    {
      return;
    }
  }

  /**
   * Read on each computeActivity call, so a change takes effect from the next raw sample.
   */
  public final void setFrequentPlace(boolean bFreqPlace) {
    frequentPlace = bFreqPlace;
    if (debug) {
      log("Frequency place: " + bFreqPlace);
    }

  }

  /**
   * Fills azimuth, pitch and roll in radians. The array is left unchanged when it is not length 3,
   * when either vector is missing, or when getRotationMatrix returns false.
   */
  public final void computeOrientation(float[] orientation) {
    if (orientation != null && orientation.length == 3 && gravity != null && geomagnetic != null) {
      float[] rotation = new float[9];
      float[] inclination = new float[9];
      if (SensorManager.getRotationMatrix(rotation, inclination, gravity, geomagnetic)) {
        SensorManager.getOrientation(rotation, orientation);
      }
    }
  }

  /**
   * Reverses start. unregisterListener without a sensor removes every sensor registered with
   * sensorListener, including the magnetometer.
   */
  public final void stop() {
    bluetoothMonitor.stop();
    sensorTracker.stop();
    sensorManager.unregisterListener(sensorListener);
    if (timeoutTimer != null) {
      timeoutTimer.cancel();
      timeoutTimer = null;
    }
  }

  public final void setDebug(boolean enabled) {
    debug = enabled;
  }

  public final void setLocationEnabled(boolean enabled) {
    if (locationMonitor != null) {
      locationMonitor.setEnabled(enabled);
    }
  }

  public final boolean isDebug() {
    return debug;
  }

  public final boolean isBluetoothConnected() {
    return bluetoothMonitor.hasCarDevices();
  }

  public final String getBluetoothDeviceName() {
    return bluetoothMonitor.getCarDeviceNames();
  }

  public final JSONObject getBluetoothInfo() {
    return bluetoothMonitor.toJson();
  }

  public static long getInitTime() {
    return initTime;
  }

  /**
   * The list is raw; TimeoutTask passes QMotionActivity elements, the current activity first and
   * then an Unknown entry.
   */
  public interface ActivityCallback
  {
    void onActivityChanged(List activities);
  }

  /**
   * Keeps one candidate walking start in a static field, so a walking activity confirmed later can
   * take the location of the first walking sample.
   */
  static final class WalkingEstimator
  {
    /**
     * Null when there is no candidate; cleared when it is older than 25 s or once it has been
     * used.
     */
    private static QMotionActivity lastWalkingActivity = null;

    // Remembers a walking activity whose location fix is at most five seconds old.
    static boolean recordWalkingStart(QMotionActivity activity) {
      long now = System.currentTimeMillis();
      // Drops a stale candidate so a new one can be recorded; for example, a candidate at t=0 is
      // discarded by a call at t=26 s.
      if (lastWalkingActivity != null && now - lastWalkingActivity.getTime() > 25000L) {
        lastWalkingActivity = null;
      }
      Location location = activity.getLocation();
      boolean recorded;
      // Only the first fresh sample becomes the candidate; later samples are ignored while a
      // candidate exists.
      if (location != null && lastWalkingActivity == null && now - location.getTime() <= 5000L) {
        lastWalkingActivity = activity;
        recorded = true;
      } else {
        recorded = false;
      }
      return recorded;
    }

    // Moves the remembered walking start location onto a confirmed walking activity.
    static boolean estimateWalkingStart(QMotionActivity activity) {
      boolean estimated;
      // Example: a candidate at t=0 s and confirmed walking at t=15 s gives the confirmed activity
      // the candidate's location; at t=22 s nothing changes and the candidate stays until the 25 s
      // purge.
      if (activity.getType() == QMotionActivity.kActivityWalking && lastWalkingActivity != null
          && activity.getTime() - lastWalkingActivity.getTime() <= 20000L) {
        activity.setLocation(lastWalkingActivity.getLocation());
        lastWalkingActivity = null;
        estimated = true;
      } else {
        estimated = false;
      }
      return estimated;
    }
  }

  /**
   * True when a running process has this app's package name as its process name and foreground
   * importance; a null context, a null process list or any exception gives false.
   */
  public static boolean isAppForeground(Context context) {
    ActivityManager activityManager;
    if (context == null) {
      return false;
    }
    try {
      activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List runningAppProcInfoList = activityManager.getRunningAppProcesses();
      if (runningAppProcInfoList == null) {
        return false;
      }
      String pckName = context.getPackageName();

      for (Object runningAppProcInfo : runningAppProcInfoList) {
        ActivityManager.RunningAppProcessInfo appProcInfo = (ActivityManager.RunningAppProcessInfo) runningAppProcInfo;
        if (appProcInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            && appProcInfo.processName.equals(pckName)) {
          return true;
        }
      }
      return false;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Holds the last 30 filtered raw types, oldest at index 0 and newest at 29, plus the current
   * stable activity. update filters a raw type, gets a candidate from computeActivity, adopts it
   * if its type differs, then appends the raw type.
   */
  class ActivityStabilizer {
    private int[] history;
    private ActivityRecognizer outer;
    private QMotionActivity currentActivity;
    /**
     * 1 after the last adopted change was to driving, 2 after walking, 0 before either; changes to
     * other types leave it as it is.
     */
    private int transitionState = 0;

    ActivityStabilizer() {
      outer = ActivityRecognizer.this;
      // Every entry starts at 0, so the first samples are compared against that value.
      history = new int[30];
      QMotionActivity motion = new QMotionActivity();
      currentActivity = new QMotionActivity();
      for (int i = 0; i < 30; i++) {
        history[i] = 0;
      }
    }


    /**
     * Picks the candidate activity for a raw type and, as side effects, starts or stops GPS and
     * adds or removes the magnetometer listener. confidence counts how many of the newest history
     * entries, up to checkCount, equal the raw type; flag stays true only when all of them match.
     * The history does not yet hold this raw type, because update appends it afterwards.
     */
    private QMotionActivity computeActivity(int rawActivityType, long time) {
      int activityType = QMotionActivity.kActivityUnknown;
      boolean flag = true;
      int idx = 0;
      int confidence = 0;
      int newConfidence = 0;

      int currentActivityType = currentActivity.getType();
      // Stability window: 3 coming from Unknown unless the raw type is driving, 4 around walking,
      // 10 to go from driving to still, 5 otherwise. Example: with the current type Driving and
      // raw type Still, the last 10 entries must all be Still.
      int checkCount = 5;
      if (currentActivityType == QMotionActivity.kActivityUnknown && rawActivityType != QMotionActivity.kActivityDriving) {
        checkCount = 3;
      } else if (rawActivityType == QMotionActivity.kActivityWalking && currentActivityType != QMotionActivity.kActivityDriving) {
        checkCount = 4;
      } else if (currentActivityType == QMotionActivity.kActivityWalking && rawActivityType != QMotionActivity.kActivityDriving) {
        checkCount = 4;
      } else if (rawActivityType == QMotionActivity.kActivityStill && currentActivityType == QMotionActivity.kActivityDriving) {
        checkCount = 10;
      }

      // Stops at the first mismatch, so confidence is the length of the matching run at the end of
      // the history.
      for (idx = 0; idx < checkCount; ++idx) {
        if (rawActivityType == ActivityStabilizer.this.history[ActivityStabilizer.this.history.length - 1 - idx]) {
          confidence++;
        } else {
          flag = false;
          break;
        }
      }

      // Unstable: keeps the current type if it appears in the 11 newest entries, otherwise
      // Unknown; Other is also kept while the speed state is not 1. Confidence is 30.
      if (!flag) {
        for (int i = 0; i <= 10; ++i) {
          if (ActivityStabilizer.this.history[ActivityStabilizer.this.history.length - 1 - i] == ActivityStabilizer.this.currentActivity.getType()) {
            activityType = ActivityStabilizer.this.currentActivity.getType();
            break;
          }
        }

        if (ActivityStabilizer.this.currentActivity.getType() == QMotionActivity.kActivityOther && locationMonitor.getSpeedState() != 1) {
          activityType = ActivityStabilizer.this.currentActivity.getType();
        }
        newConfidence = 30;
      } else if (rawActivityType == QMotionActivity.kActivityDriving && rawActivityType != ActivityStabilizer.this.currentActivity.getType()) {
        int roadcondition = locationMonitor.getSpeedState();
        if (roadcondition == 1) {
          activityType = locationMonitor.isEnabled() && isOrientationOk() ? QMotionActivity.kActivityDriving : QMotionActivity.kActivityOther;
          newConfidence = 75;
        } else if (roadcondition == 5) {
          activityType = QMotionActivity.kActivityOther;
          newConfidence = 70;
        } else if (roadcondition == 2) {
          activityType = QMotionActivity.kActivityOther;
          newConfidence = 60;
          flag = false;
        } else {
          activityType = QMotionActivity.kActivityOther;
          newConfidence = 50;
          flag = false;
        }
      } else if (rawActivityType == QMotionActivity.kActivityWalking && ActivityStabilizer.this.currentActivity.getType() == QMotionActivity.kActivityDriving) {
        if (locationMonitor.getSpeedState() == 1) {
          activityType = QMotionActivity.kActivityDriving;
          newConfidence = 70;
        } else {
          activityType = QMotionActivity.kActivityWalking;
          newConfidence = 75;
        }
      } else {
        activityType = rawActivityType;
        newConfidence = 80;
      }

      // A sample time more than 10 minutes old forces Unknown; TimeoutTask relies on this by
      // passing lastActivityTime after 10 idle minutes.
      if (System.currentTimeMillis() > time + 10L * 60L * 1000L) {
        activityType = QMotionActivity.kActivityUnknown;
      }

      boolean bNeedLocationUpdate = false;
      // While a change to driving, or to walking after driving, is still forming, GPS is requested
      // at three points of the run: at the first match if the car Bluetooth dropped recently, and
      // at the middle match (1 + checkCount/2) and at the full run if isGpsExpired(90000) holds;
      // with checkCount 5 these are confidence 1, 3 and 5.
      if (!flag && rawActivityType != ActivityStabilizer.this.currentActivity.getType()) {
        if (rawActivityType == QMotionActivity.kActivityDriving || rawActivityType == QMotionActivity.kActivityWalking && transitionState == 1) {
          if (confidence == 1 && bluetoothMonitor != null && bluetoothMonitor.isCarDisconnectedRecently()) {
            bNeedLocationUpdate = true;
          } else if (confidence == 1 + checkCount / 2 && locationMonitor.isGpsExpired(90000)) {
            bNeedLocationUpdate = true;
          } else if (confidence == checkCount && locationMonitor.isGpsExpired(90000)) {
            bNeedLocationUpdate = true;
          }

          // At a frequent place, a forming driving run does not start GPS.
          if (rawActivityType == QMotionActivity.kActivityDriving && frequentPlace) {
            bNeedLocationUpdate = false;
          }

          if (bNeedLocationUpdate) {
            locationMonitor.startGps();
            if (debug) {
              log("requestLocation(), stableCount = " + confidence);
            }
          }
        }

        // Middle of the run using integer division, for example confidence 2 when checkCount is 5.
        if (confidence == checkCount / 2) {
          boolean needBeaconScan = false;
          if (rawActivityType == QMotionActivity.kActivityWalking && transitionState == 1 ||
            isAppForeground(context) ) {
            needBeaconScan = true;
          }

          if (needBeaconScan && debug) {
            log("Start beacon scanning.");
          }
        }

        // The magnetometer supplies orientation while a driving run forms; sensorRegistered stops
        // a second registration and lets the stable path remove it later.
        if (!sensorRegistered && rawActivityType == QMotionActivity.kActivityDriving) {
          if (magnetometer != null) {
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorRegistered = true;
          }
        }
      }

      // Active Bluetooth audio during at least half a driving run overrides the result to Driving
      // at 90.
      if (bluetoothMonitor != null && rawActivityType == QMotionActivity.kActivityDriving && confidence >= checkCount / 2 &&
        bluetoothMonitor.isBluetoothOn() && bluetoothMonitor.isBtAudioActive()) {
        activityType = QMotionActivity.kActivityDriving;
        newConfidence = 90;
        flag = true;
        if (debug) {
          log("Near paired car bluetooth");
        }
      }

      // A connected car overrides everything above, even for a raw type that is not driving, once
      // more than one entry matches.
      if (bluetoothMonitor != null && confidence > 1 && bluetoothMonitor.isBluetoothOn() && bluetoothMonitor.isCarConnected()) {
        activityType = QMotionActivity.kActivityDriving;
        newConfidence = 95;
        flag = true;
      }

      // Unstable driving past the middle of its run while the speed state is 1, for example
      // confidence 3 or 4 of 5: Driving when the orientation agrees, otherwise Driving only if the
      // last adopted change was to driving.
      if (!flag && rawActivityType == QMotionActivity.kActivityDriving && locationMonitor.getSpeedState() == 1 && confidence > checkCount / 2) {
        if (locationMonitor.isEnabled() && isOrientationOk()) {
          activityType = QMotionActivity.kActivityDriving;
        } else {
          activityType = transitionState == 1 ? QMotionActivity.kActivityDriving : QMotionActivity.kActivityOther;
        }
        newConfidence = 80;
        flag = true;
      }

      // Walking with speed state 2: a recent car disconnect confirms Walking at 90; otherwise more
      // than 1 + checkCount/2 matches, for example 4 of 5, gives 75, or 85 after a recent
      // Bluetooth connection.
      if (!flag && rawActivityType == QMotionActivity.kActivityWalking && locationMonitor.getSpeedState() == 2) {
        if (bluetoothMonitor != null && bluetoothMonitor.isCarDisconnectedRecently()) {
          activityType = QMotionActivity.kActivityWalking;
          newConfidence = 90;
          flag = true;
        } else if (confidence > 1 + checkCount / 2) {
          activityType = QMotionActivity.kActivityWalking;
          newConfidence = 75;
          if (bluetoothMonitor != null && bluetoothMonitor.isBtConnectedRecently()) {
            newConfidence = 85;
          }
          flag = true;
        }
      }

      // GPS is released once the result is stable or the location is stale, which can cancel a
      // request made earlier in this same call.
      if (flag || locationMonitor.isLocationStale()) {
        locationMonitor.stopGps();
        if (debug) {
          log("removeUpdates()isStable=" + flag);
        }
      }

      // Once the result is stable, orientation is no longer needed and the magnetometer listener
      // is removed.
      if (flag && sensorRegistered) {
        if (magnetometer != null) {
          sensorManager.unregisterListener(sensorListener, magnetometer);
          sensorRegistered = false;
        }
      }

      if (debug) {
        log("Activity: " + activityType + " rawType: " + rawActivityType + " confidence: " + newConfidence);
      }

      // The result carries the caller's time, not the current clock, which is what the 10-minute
      // check above compares.
      QMotionActivity motionActivity = new QMotionActivity(activityType, newConfidence, time);
      // A location is attached only for speed states other than 0 and 5.
      if (locationMonitor.getSpeedState() != 0 && locationMonitor.getSpeedState() != 5) {
        motionActivity.setLocation(locationMonitor.getLastKnownGpsLocation());
        if (motionActivity.getLocation() != null) {
          //Walking estimator
          if (!flag && rawActivityType == QMotionActivity.kActivityWalking) {
            boolean walkingRecorded = WalkingEstimator.recordWalkingStart(motionActivity);
            if (debug && walkingRecorded) {
              log("Record walking start.");
            }
          }

          // A newly confirmed change to walking takes the candidate's location when that candidate
          // is at most 20 s older.
          if (flag && activityType == QMotionActivity.kActivityWalking && activityType != currentActivity.getType()) {
            boolean walkingEstimated = WalkingEstimator.estimateWalkingStart(motionActivity);
            if (debug && walkingEstimated) {
              log("Estimate walking start.");
            }
          }

          if (debug) {
            Location location = motionActivity.getLocation();
            log("Set Location, longitude: " + location.getLongitude() + ", latitude: "
                + location.getLatitude() + ", speed: " + location.getSpeed()
                + ", bearing: " + location.getBearing() + ", accuracy: " + location.getAccuracy());
          }
        }
      }

      return motionActivity;
    }
    /**
     * Returns a new object built from the current type, confidence, time and location.
     */
    public final QMotionActivity getCurrentActivity() {
      return new QMotionActivity(currentActivity.getType(), currentActivity.getConfidence(),
          currentActivity.getTime(), currentActivity.getLocation());
    }

    /**
     * Filters the raw type before stabilising, in this order with later rules winning: more than
     * 12 Bluetooth events turns Driving into Other, a connected car forces Driving, speed state 5
     * while the current type is Other turns Driving back into Other, and speed state 1 turns any
     * type other than driving into Other. The filtered type, not the original one, goes into the
     * history.
     */
    public final void update(int rawType, long updateTime) {
      QMotionActivity newActivity;
      if (bluetoothMonitor != null && bluetoothMonitor.isBluetoothOn() && bluetoothMonitor.getBtEventCount() > 12) {
        if (debug) {
          Log.d("ActivityRecognition", "Phone Bluetooth count = " + bluetoothMonitor.getBtEventCount());
        }

        if (rawType == QMotionActivity.kActivityDriving) {
          if (debug) {
            log("Phone Bluetooth count = " + bluetoothMonitor.getBtEventCount());
          }
          rawType = QMotionActivity.kActivityOther;
        }
      }

      if (bluetoothMonitor != null && bluetoothMonitor.isBluetoothOn() && bluetoothMonitor.isCarConnected()) {
        rawType = QMotionActivity.kActivityDriving;
      }

      if (currentActivity.getType() == QMotionActivity.kActivityOther && rawType == QMotionActivity.kActivityDriving && locationMonitor.getSpeedState() == 5) {
        if (debug) {
          log("adjust raw activity type by location status");
        }
        rawType = QMotionActivity.kActivityOther;
      }

      if (locationMonitor.getSpeedState() == 1 && rawType != QMotionActivity.kActivityDriving) {
        rawType = QMotionActivity.kActivityOther;
      }

      newActivity = computeActivity(rawType, updateTime);
      if (newActivity.getType() != getCurrentActivity().getType()) {
        setCurrentActivity(newActivity);
      }

      // Shifts everything left by one and drops the oldest entry; the newest goes into slot 29,
      // where the next computeActivity call compares against it first.
      for (int i = 0; i < -1 + history.length; ++i) {
        history[i] = history[i + 1];
      }

      history[29] = rawType;
    }

    /**
     * Only a change of type replaces the current activity and updates transitionState; an activity
     * of the same type is ignored even if its time or confidence is newer.
     */
    public final void setCurrentActivity(QMotionActivity activity) {
      if (activity.getType() != currentActivity.getType()) {
        if (activity.getType() == QMotionActivity.kActivityDriving) {
          transitionState = 1;
        } else if (activity.getType() == QMotionActivity.kActivityWalking) {
          transitionState = 2;
        }
        currentActivity = activity;
      }
    }

    /**
     * Newest filtered raw type, or 0 before the first update.
     */
    public final int getLastRawType() {
      return history[29];
    }

  }

  /**
   * Registered for the accelerometer in start, and for the magnetometer while a driving run is
   * forming.
   */
  private SensorEventListener sensorListener = new ActivitySensorListener(this);

  /**
   * Handed to bluetoothMonitor in start.
   */
  private DeviceScanner.CarBluetoothListener bluetoothListener = new DeviceScanner.CarBluetoothListener(this);

}
