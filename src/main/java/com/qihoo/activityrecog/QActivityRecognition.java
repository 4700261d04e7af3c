/*
 * Turns accelerometer readings into periodic activity recognitions and hands them to a registered
 * listener. getInstance runs init, which sets up sensors, network status and beacon scanning, and
 * copies the recognizer files into app storage before passing that path to ActivityRecogLib.init.
 * setListener then starts the accelerometer, the network receivers and the beacon scan, and
 * release stops them. The sensor callback buffers samples about 200 ms apart into windows that
 * close 5 seconds after their recorded start, sends each window as CSV text to
 * ActivityRecogLib.recognize, and smooths the result with an ActivityStabilizer. The same callback
 * starts and stops Bluetooth discovery through QNetworkStatus, and with debug on, events are
 * appended to a daily log file.
 */
package com.qihoo.activityrecog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

import com.qihoo.activityrecog.beacon.QBeaconManager;

public class QActivityRecognition {
	/**
	 * Callback target; after each closed window onRecognitionUpdate gets a two-element list, the
	 * stabilized activity first and then one built from the raw recognizer result.
	 */
	public interface QActivityResultListener {
		public void onBeaconInfoUpdate(JSONArray beaconInfo);
		public void onRecognitionUpdate(List<QMotionActivity> activities);
	}
	
	/**
	 * Holds one static slot: cacheLocatedActivity fills it with a located activity and
	 * applyCachedLocation hands that location to a later activity, then empties the slot.
	 */
	static final class LocationMatcher {
		static QMotionActivity lastActivity = null;
		
		// Caches an activity whose location is fresh; a cached one expires after 25 seconds.
		static boolean cacheLocatedActivity(QMotionActivity activity) {
			long currentTime = System.currentTimeMillis();
			// Example: an entry cached with time 10000 is dropped at 36000, since 26000 > 25000.
			if (lastActivity != null && currentTime - lastActivity.getTime() > 25000) {
				lastActivity = null;
			}
			Location location = activity.getLocation();
			// The slot is filled only when empty, so within 25 seconds the first located activity
			// wins over newer ones, and its fix must be at most 5 seconds old.
			if (location != null && lastActivity == null && currentTime - location.getTime() <= 5000) {
				lastActivity = activity;
				return true;
			}
			return false;
		}
		
		// Gives an activity of type 3 the cached location if it was cached at most 20 seconds before.
		static boolean applyCachedLocation(QMotionActivity activity) {
			if (activity.getType() == QMotionActivity.kActivityWalking && lastActivity != null && activity.getTime() - lastActivity.getTime() <= 20000) {
				activity.setLocation(lastActivity.getLocation());
				// Emptying the slot means each cached location is given out at most once.
				lastActivity = null;
				return true;
			}
			return false;
		}
	}
	
	QActivityResultListener resultListener;
	
	private static QActivityRecognition instance = new QActivityRecognition();
	
	/**
	 * getInstance reruns init on every call until a storage path has been found and
	 * ActivityRecogLib initialised.
	 */
	private static boolean storageReady = false;
	
	Context appContext;
	
	QNetworkStatus networkStatus;
	private QBeaconManager beaconScanner;
	SensorTracker motionHelper;
	
	boolean debug = false;
	boolean accelerometerRegistered = false;
	
	private SensorManager sensorManager;
	
    private Sensor accelerometer;
    
    /**
     * Latest raw readings kept for getOrientation; both must be set before it computes anything.
     */
    private float[] accelerometerValues = null;
    private float[] magneticValues = null;
    
    /**
     * Timestamp of the last sample written, used to thin events to about one per 200 ms.
     */
    private long lastSampleTime = 0;
    /**
     * Zero means no window is open; the next accelerometer event opens one.
     */
    private long windowStartTime = 0;
    private long lastDiscoveryTime = 0;		//上次信号源扫描时间
    
    /**
     * currentWindowData is the CSV text given to the recognizer; nextWindowData collects the
     * samples from 3 seconds into the window onward to seed the following window.
     */
    private StringBuilder currentWindowData;
	private StringBuilder nextWindowData;
	
	boolean atFrequencyPlace = false;
	private ActivityRecognizer.ActivityStabilizer activityHistory;
	
	public static QActivityRecognition getInstance(Context context) {
	// Singleton
		if (!storageReady) {	
			instance.init(context);
		}
		return instance;
	}
	
	private void init(Context context) {
		this.appContext = context;
		this.networkStatus = new QNetworkStatus(context);
		this.beaconScanner = QBeaconManager.getInstance(context);
		this.motionHelper = new SensorTracker(context);
		// ActivityStabilizer is an inner class, so it is created from the ActivityRecognizer
		// instance.
		this.activityHistory = ActivityRecognizer.getInstance(context).new ActivityStabilizer();
		
		// The recognizer files are copied first, into the same storage path that
		// ActivityRecogLib.init receives below.
		checkRecognizerResources();
		initSensorManager();
		
		String storagePath = getStoragePath(this.appContext);
		if (storagePath != null && !storagePath.isEmpty()) {
			ActivityRecogLib.init(storagePath);
			storageReady = true;
		} 
		
		this.writeLog("QActivityRecognition init.");
	}
	
	public void release() {
		this.networkStatus.unregister();
		this.beaconScanner.stopScan();
		this.sensorManager.unregisterListener(sensorListener);
	}
	
	public void setListener(QActivityResultListener listener) {
		this.resultListener = listener;
		registerAccelerometer();
		this.networkStatus.register();
		this.networkStatus.setCarBluetoothListener(this.carBluetoothListener);
		this.beaconScanner.startScan();
	}
	
	public void setFrequencyPlaceState(boolean isAtFrequencyPlace) {
		this.atFrequencyPlace = isAtFrequencyPlace;
		if (this.debug) {
			this.writeLog("Frequency place: " + isAtFrequencyPlace);
		}
	}
	
	private void registerAccelerometer() {
		if (this.accelerometer != null) {
			// SENSOR_DELAY_UI sets the delivery rate; the listener thins samples further to one
			// per roughly 200 ms.
			int samplePeriod = SensorManager.SENSOR_DELAY_UI;
			this.sensorManager.registerListener(sensorListener, accelerometer, samplePeriod);
		}
	}
	
	@SuppressWarnings("unused")
	private void registerMagneticField() {
	}
	
	@SuppressWarnings("unused")
	private void unregisterMagneticField() {
	}

	
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	public boolean isDebug() {
		return this.debug;
	}
	
	public boolean hasPairedCarBluetooth() {
		return networkStatus.hasPairedCarBluetooth();
	}
	
	private QNetworkStatus.QNetworkStatusListener carBluetoothListener = new QNetworkStatus.QNetworkStatusListener() {

		@Override
		public void onCarBluetoothDisconnected() {
			if (debug) {
				writeLog("Car bluetooth disconnected.");
			}
		}

		@Override
		public void onCarBluetoothConnected() {
			if (debug) {
				writeLog("Car bluetooth connected.");
			}			
		}
	};	
	
	private void initSensorManager() {
		sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        
        if (debug) {
        	List<Sensor> allSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        	for (int i = 0; i < allSensors.size(); i++) {
        	}
        }
        
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
	}
	
	/**
	 * Fills values with orientation angles only when it has three slots, both readings exist and
	 * getRotationMatrix succeeds; otherwise values is left unchanged.
	 */
	public void getOrientation(float[] values) {
		if (values != null && values.length == 3 && accelerometerValues != null && magneticValues != null) {
			float[] R = new float[9];
			float[] I = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, accelerometerValues, magneticValues);
			if (success) {
				SensorManager.getOrientation(R, values);
			}
		}
	}
	
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            long currentTime = System.currentTimeMillis();
        	
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            	accelerometerValues = event.values;
            	
            	if (windowStartTime == 0) {
            		if (nextWindowData == null || nextWindowData.length() == 0) {
            			windowStartTime = currentTime;
            			currentWindowData = new StringBuilder("timestamp, type, x, y, z\n");
            		} else {
            			// Use the last seconds of data in the last window as current window's data.
            			// For recognition speed, the data is less than the ideal window size.
            			long ideaWindowStartTime = currentTime - 5000;
            			// Example: an event at 20000 gives a start of 18000, so the window closes
            			// at 23000, three seconds on, already holding the last two seconds of the
            			// previous window.
            			windowStartTime = ideaWindowStartTime + 3000;
            			currentWindowData = nextWindowData;
            		}
            		
            		// A fresh buffer per window, so carried samples never pass on more than once.
            		nextWindowData = new StringBuilder("timestamp, type, x, y, z\n");
            		
            		if (debug) {
            			writeLog("New time window.");
            		}
            	} 
            	
            	// Sample the data if it's time to do so.
            	// Subtract 10 milliseconds in case that the interval between two samples is a little less than the sample period.
            	if (currentTime >= lastSampleTime + 200 - 10) {
	            	String sample = currentTime + "," + event.sensor.getType() + ","
							+ event.values[0] + "," + event.values[1] + "," + event.values[2] + "\n"; 
	            	
	            	currentWindowData.append(sample);
	            	lastSampleTime = currentTime;
	            	if (currentTime >= windowStartTime + 3000) {
	            		// Keep the samples after the first 3 seconds for the next window.
	            		nextWindowData.append(sample);
	            	}
           		}
            	
            	if (currentTime >= windowStartTime + 5000) {
        			// Read before update so the debug log can show the previous raw result next to
        			// the new one.
        			int lastActivity = activityHistory.getLastRawType();
        			
        			int fileID = ActivityRecogLib.recognize(currentWindowData.toString());
        			
        			// The stabilizer is updated before getCurrentActivity so the reported activity
        			// includes this window.
        			activityHistory.update(fileID, windowStartTime);
        			
        			QMotionActivity motionActivity = activityHistory.getCurrentActivity();
        			
	            	if (resultListener != null) {
	            		List<QMotionActivity> activities = new ArrayList<QMotionActivity>();
	            		activities.add(motionActivity);
	            		activities.add(new QMotionActivity(fileID, 30, windowStartTime));
	            		resultListener.onRecognitionUpdate(activities);
	            	}
	            	
	            	if (debug) {
	            		int activityType = motionActivity.getType();
	            		writeLog(windowStartTime, activityType, lastActivity, fileID, currentWindowData.toString());
	            	}
	            	
	            	// Discovery is stopped at the first window close at least 12 seconds after it
	            	// was started.
	            	if (networkStatus.isDiscovering() && currentTime >= lastDiscoveryTime + 12000) {
	    				networkStatus.stopDiscovery();
	    				if (debug) {
	    					Log.d("ActivityRecognition", "Blue-tooth discovery is stopped.");
	    					writeLog("Blue-tooth discovery is stopped.");
	    				}
	    			}
	            	
	            	// Closing the window here makes the next accelerometer event open a new one
	            	// from nextWindowData.
	            	windowStartTime = 0;
            	}
            	
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            	magneticValues = event.values;
            }

        	// Runs on every sensor event: discovery starts when the latest raw result is driving
        	// but the smoothed activity is not, the app is in the foreground, and 60 seconds have
        	// passed since the last start.
        	int activityType = activityHistory.getLastRawType();    		
	    	
	    	if (currentTime >= lastDiscoveryTime + 60000 
	    			&& activityType == QMotionActivity.kActivityDriving 
	    			&& activityHistory.getCurrentActivity().getType() != QMotionActivity.kActivityDriving
	    			&& ActivityRecognizer.isAppForeground(appContext)) {
	    		// To avoid too frequent discovery
	    		networkStatus.startDiscovery();
	    		lastDiscoveryTime = currentTime;
	    		if (debug) {
    				Log.d("ActivityRecognition", "Blue-tooth discovery is started.");
    				writeLog("Blue-tooth discovery is started.");
        		}
	    	}
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
     };
	
	private void checkRecognizerResources() {
		if (needCopyRecognizerResources()) {
			copyRecognizerResources();
		}
	}
    
    /**
     * Returns false only when both files exist in storage and the first line of the stored version
     * file equals the first line of the bundled one; a missing file or a read error means copy.
     */
    private boolean needCopyRecognizerResources()
    {
    	String path = getStoragePath(appContext);
		
		File fDat = new File(path, "recognizer.dat");
		File fVer = new File(path, "recognizer.ver");
		
		if (fDat.exists() && fVer.exists()) {
			// Check if .dat and .ver file correspond, otherwise copy resources
			try {
				BufferedReader bf = new BufferedReader(new FileReader(fVer));
				String storageVer = bf.readLine();
				bf.close();
				
				InputStream is = QActivityRecognition.class.getResourceAsStream("recognizer.ver");
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String apkVer = br.readLine();
				br.close();
				
				// A stored version file with no lines gives null here, and the resources are
				// copied again.
				if (storageVer != null && storageVer.equals(apkVer)) {
					return false;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
    }
     
    private void copyRecognizerResources()
    {
    	String storagePath = getStoragePath(appContext);
    	copyRecognizerResource("recognizer.dat", storagePath);
    	copyRecognizerResource("recognizer.ver", storagePath);
    }
    
    /**
     * Streams a bundled resource to copyTo/copyFrom in 1024-byte chunks; any exception is
     * swallowed and init goes on.
     */
    private void copyRecognizerResource(String copyFrom, String copyTo)
    {
	    try
	    { 
	        InputStream is = QActivityRecognition.class.getResourceAsStream(copyFrom);
	        File outputFile = new File(copyTo, copyFrom);
	        outputFile.getParentFile().mkdirs();
	        
	        OutputStream os = new FileOutputStream(outputFile);
	        
	        byte[] bytes = new byte[1024];
	        int length = 0;
	        while ((length = is.read(bytes)) != -1) {
	        	os.write(bytes, 0, length);
	        }
	        
	        is.close();
	        os.flush();
	        os.close();
	    }
	    catch(Exception e){}
    }
     
	/**
	 * Uses the external files directory when external storage is mounted, otherwise the internal
	 * one; gives null when the directory is null or the lookup throws.
	 */
	private static String getStoragePath(Context context) {
		String ret = null;
		
		try
		{
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				//外部存储可用
			    File dir = context.getExternalFilesDir(null);
			    if (dir != null) {
			    	ret = dir.getPath();
			    }
			} else {
				//外部存储不可用
			    File dir = context.getFilesDir();
			    if (dir != null) {
			    	ret = dir.getPath();
			    }
			}
		}
		catch (Exception e) {}
		return ret;
	}
	
	/**
	 * Turns the three type codes into names; the raw result fileID is logged as the new raw name
	 * after the previous one.
	 */
	private void writeLog(long timestamp, int activityType, int lastActivity, int fileID, String data) {
		String oldActivityName = QMotionActivity.getActivityName(fileID);
		String lastActivityName = QMotionActivity.getActivityName(lastActivity);
		writeLog(timestamp, QMotionActivity.getActivityName(activityType), lastActivityName, oldActivityName, data);
	}
	
	/**
	 * Appends a bordered block with the date, activity names and the window's CSV data to the
	 * day's log file; errors are ignored.
	 */
	private void writeLog(long timestamp, String activityName, String lastActivityName, String oldActivityName, String data) {
		try
		{
			String recordPath = QActivityRecognition.getStoragePath(appContext) + "/log/";
			File file = new File(recordPath, getLogFileName());
			file.getParentFile().mkdirs();
			
			String dateStr = new Date(timestamp).toString();
			String headerLine = "[" + dateStr + "]Activity: " + activityName;
			headerLine += "[" + lastActivityName + "->" + oldActivityName + "]\n";
			
			FileWriter fw = new FileWriter(file, true);
			fw.append("---------------------------------------------------\n");
			fw.append(headerLine);
			fw.append("---------------------------------------------------\n");
			fw.append(data);
			fw.append("===================================================\n");
			fw.flush();
			fw.close();
		} 
		catch (IOException e) {
		}
		catch (Exception e) {
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getLogFileName() {
    	Date date = new Date();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	String dateStr = sdf.format(date);
    	return "sensor-" + dateStr + ".csv";
	}
	
	/**
	 * Appends one timestamped line to the day's log file; errors are ignored.
	 */
	public void writeLog(String message) {
		try
		{
			String recordPath = QActivityRecognition.getStoragePath(appContext) + "/log/";
			File file = new File(recordPath, getLogFileName());
			file.getParentFile().mkdirs();
			
			String dateStr = new Date().toString();
			String headerLine = "[" + dateStr + "]" + message + "\n";
			
			FileWriter fw = new FileWriter(file, true);
			fw.append(headerLine);
			fw.flush();
			fw.close();
		} 
		catch (IOException e) {
		}
		catch (Exception e) {
		}
	}
}
