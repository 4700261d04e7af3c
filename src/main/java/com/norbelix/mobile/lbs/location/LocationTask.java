/*
 * Runs one network positioning pass per run(). Each pass collects Wi-Fi and cell scans through the
 * manager's hotspotManager, then takes a recent cached result, an offline lookup, a network
 * request or the serving cell's own coordinates. The outcome goes to handleLocation, which filters
 * by distance, tracks stillness and hands results to notifyLocation. onSystemLocation turns
 * platform GPS readings into locations on the same handleLocation path; a GpsMonitor built in
 * start() is handed this task. In once mode the task closes after its first pass; otherwise
 * scheduleNext reposts it on the manager's handler with a delay shaped by GPS activity and
 * stillness. onceMode must be cleared before start() for periodic runs and GPS monitoring, and
 * close() sets canceled, which stops delivery and rescheduling.
 */
package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norbelix.mobile.lbs.location.cell.CellRecord;
import com.norbelix.mobile.lbs.location.cell.HotspotLocator;
import com.norbelix.mobile.lbs.location.cell.LocationParams;
import com.norbelix.mobile.lbs.location.cell.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 按指定间隔进行网络定位的任务，结束后根据模式关闭或重新调度自身
 */
final class LocationTask implements Runnable {
    /**
     * When no looper is passed, the manager's handlerThread looper is used. If that is also null,
     * handler stays null and notifyLocation calls the listener directly on the calling thread
     * instead of posting.
     */
    LocationTask(IQHLocationListener locationlistener, QHLocationClientOption clientOption, QHLocationManager locationManager,
            Looper looper) {
        staticCount = 0;
        stopScanDelay = 8000;
        listener = locationlistener;
        option = clientOption;
        manager = locationManager;
        if (looper == null) {
        	looper = manager.handlerThread.getLooper();
        }
        if (looper != null){
            handler = new Handler(looper);
        }
        this.looper = looper;
        if (Logger.isDebugEnabled()) {
            Logger.debug((new StringBuilder()).append("").append(clientOption).toString());
        }
    }

    IQHLocationListener listener;
    QHLocationClientOption option;
    private QHLocationManager manager;
    private Handler handler;
    private boolean canceled = false;
    /**
     * 0x2bf20 is 180000; getOfflineLocation passes it to isGpsFixFresh, so offline lookups are
     * skipped while a GPS result within that window exists.
     */
    private int cacheTimeout = 0x2bf20;
    /**
     * Last location actually handed to notifyLocation; minDistance is measured against it, so
     * held-back locations never move this reference point.
     */
    private QHLocation lastLocation;
    /**
     * elapsedRealtime of the last GPS reading that onSystemLocation accepted; isGpsActive compares
     * its age with getGpsTimeOut.
     */
    private long lastGpsTime;
    /**
     * Sliding window of at most five handled locations, oldest first; the oldest entry is the
     * reference for stillness detection.
     */
    private LinkedList recentLocations = new LinkedList();
    /**
     * Defaults to true, so a task runs a single pass and closes unless this is set to false before
     * start().
     */
    boolean onceMode = true;
    /**
     * Counts consecutive handled locations within 30 m of the oldest entry in recentLocations;
     * reset to 0 on any larger move.
     */
    private int staticCount;
    /**
     * Carries over between runs: only the offline and cell-coordinate fallbacks set it back to 0,
     * and LocationNotifyTask reads it when it runs.
     */
    int errorCode;
    /**
     * Last scan that went down the lookup path; handleLocation uses its age to limit offline
     * saves, and run() compares new scans with it after error 30008.
     */
    private LocationParams lastResult;
    private int stopScanDelay;
    private Looper looper;
    private GpsMonitor gpsTask;

    /**
     * Builds a last-resort location from the serving cell's own coordinates. The result is type 7,
     * which handleLocation never saves for offline lookup and run() caches for only 60000 ms.
     */
    private static QHLocation buildNetworkLocation(LocationParams params) {
        QHLocation location = null;
        if (params.currentCell != null) {
        	try {
                double coordinates[] = params.currentCell.getCoordinates();
                if (coordinates != null && coordinates.length > 1) {
                	double latitude = coordinates[0];
                	double longitude = coordinates[1];
                    // A zero latitude or longitude counts as no coordinates, so a cell reporting
                    // (0.0, 31.2) yields null.
                    if (latitude != 0.0D && longitude != 0.0D) {
                    	location = new QHLocation("network");
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);
                        location.setType(7);
                        location.stampTime();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return location;
    }

    /**
     * Looks up the scanned Wi-Fi and cell IDs, keyed with the coordinate type, in the manager's
     * locationProvider. The candidate is kept only if the lookup succeeds and its accuracy is
     * within the custom limit. Example: with a custom accuracy of 100, a candidate of accuracy 150
     * is rejected and null is returned, while a custom accuracy of 0 accepts any accuracy.
     */
    private QHLocation buildLocation(LocationParams params, String coorType) {
    	QHLocation location = null;
    	List<String> wifiKeys = appendCoorType(params.wifiList, coorType);
    	List<String> cellKeys = appendCoorType(params.cellList, coorType);
    	QHLocation candidate = new QHLocation("network");
        if (manager.locationProvider.locate(wifiKeys, cellKeys, candidate, option.getNeedAddress()) && (option
                .getCustomAccuracy() <= 0 || !(candidate.getAccuracy() > option.getCustomAccuracy()))) {
            candidate.stampTime();
            // A provider result without a coordinate type is labelled with the type used for the
            // key lookup, so offline saves in handleLocation later build keys with the same
            // suffix.
            if (candidate.getCoorType() == null || candidate.getCoorType().length() <= 0) {
                candidate.setCoorType(coorType);
            }
            location = candidate;
        }
    	return location;
    }

    /**
     * Builds keys as id@coorType in list order; for example, a record with id 1234 and GCJ02 gives
     * "1234@GCJ02". A null list throws.
     */
    private static List<String> appendCoorType(List<CellRecord> list, String coorType) {
    	List<String> keys = new ArrayList<String>();
        Iterator<CellRecord> iterator = list.iterator();
        while (iterator.hasNext()) {
        	CellRecord record = iterator.next();
        	keys.add((new StringBuilder()).append(record.getId()).append("@").append(coorType).toString());
        }
        return keys;
    }

    /**
     * Returns null without lookup while a GPS fix younger than cacheTimeout exists.
     */
    private QHLocation getOfflineLocation(LocationParams params) {
        if(Logger.isDebugEnabled()){
            Logger.debug((new StringBuilder()).append("getOfflineLocation:").append(
                    params).toString());
        }
        QHLocation location = null;
        boolean gpsFixFresh = manager.hotspotManager.isGpsFixFresh(cacheTimeout);
        if(gpsFixFresh){
        	if(Logger.isDebugEnabled()){
        		Logger.debug((new StringBuilder()).append("getOfflineLocation loc :").append(gpsFixFresh).toString());
        	}
        } else {
            // With no coordinate type in the option, GCJ02 keys are tried first and WGS84 keys
            // only if that lookup finds nothing.
            String coorType = option.getCoorType();
            if(coorType != null){
            	location = buildLocation(params, coorType);
            } else {
                location = buildLocation(params, "GCJ02");
                if(location != null){
                	if(Logger.isDebugEnabled()){
                    Logger.debug((new StringBuilder()).append("getOfflineLocation coorTypeGcj02 l = ").append(
                            location).toString());
                	}
                }else{
                    location = buildLocation(params, "WGS84");
                    if(Logger.isDebugEnabled()){
                        Logger.debug((new StringBuilder()).append("getOfflineLocation coorTypeWgs84 l = ").append(
                                location).toString());
                    }               	
                }
            }
        }
        return location;
    }

    /**
     * Central delivery path for both network and GPS results. A null location is reported as an
     * error with the current errorCode, and NaN coordinates are reported as error 100. A valid
     * location is stored with setLastKnownLocation even when minDistance then holds it back. It
     * may also be saved for offline lookup, and it always updates the stillness window that
     * scheduleNext reads.
     */
    private void handleLocation(QHLocation location) {
        try {
            if (location == null) {
                notifyLocation(null);
            } else if (Double.isNaN(location.getLatitude())
                    || Double.isNaN(location.getLongitude())) {
                errorCode = 100;
                notifyLocation(null);
            } else {
				double distance = 0;
                // When an address is wanted and missing, the address of the shared address-bearing
                // location is borrowed if the new location is within 500 m of it.
                if (option.getNeedAddress() && !location.hasAddress()
                        && QHLocationManager.sharedLocation != null
                        && QHLocationManager.sharedLocation
                                .distanceTo(location) < 500F) {
                    location.setAddress(QHLocationManager.sharedLocation
                            .getAddress());
                }
                QHLocationManager.setLastKnownLocation(location);
                if (lastLocation != null) {
                    if (location == lastLocation) {
                        distance = 0;
                    } else {
                        distance = location.distanceTo(lastLocation);
                    }
                    if (Logger.isDebugEnabled()) {
                        Logger.debug((new StringBuilder())
                                .append("distance to last location:")
                                .append(distance).toString());
                    }
                } else {
                    // With nothing delivered yet, distance is Integer.MAX_VALUE, so the first
                    // location always passes minDistance and counts as a move of more than 30 m.
                    distance = Integer.MAX_VALUE;
                }
                // GPS locations are delivered regardless of distance; others must be at least
                // minDistance from the last delivered one. Example: with minDistance 50, a network
                // location 20 m away is dropped and lastLocation stays put, so the next one is
                // measured from the same point.
                if (!location.isGps() && !(distance >= option
                        .getMinDistance())) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug((new StringBuilder())
                                .append("discard notify location: distance=")
                                .append(distance).append(", minDistance=")
                                .append(option.getMinDistance()).toString());
                    }
                } else {
                    lastLocation = location;
                    notifyLocation(location);
                }
                // An offline save needs three things: a move of more than 30 m, a type other than
                // 6 or 7 (type 7 is what buildNetworkLocation produces), and a lastResult scan at
                // most 7000 ms old. That scan's IDs become the keys stored with this location.
                if (distance > 30D && location.getType() != 6
                        && location.getType() != 7) {
                    if (option.isOfflineLocationEnable()
                            && lastResult != null
                            && SystemClock.elapsedRealtime()
                                    - lastResult.scanTime <= 7000L) {
                        String coorType = location.getCoorType();
                        List<String> wfList = appendCoorType(lastResult.wifiList, coorType);
                        List<String> clList = appendCoorType(lastResult.cellList, coorType);
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("update offlineLocaiton");
                        }
                        manager.locationProvider.save(
                                wfList, clList, location);
                    }
                }
                boolean isStatic;
				// Stillness is judged against the oldest of up to five earlier locations, not the
				// latest, so slow drift that stays within 30 m across the whole window still
				// counts as static.
				if (!recentLocations.isEmpty()) {
					QHLocation 
                            oldest = (QHLocation)
                                    recentLocations.getFirst();
                    distance = location != oldest ? location
                            .distanceTo(oldest) : 0.0D;
                    isStatic = (distance > 30D) ? false : true;
                } else {
                    isStatic = false;
                }
                // Trimming before adding keeps the window at five entries at most.
                if (recentLocations.size() >= 5) {
                    recentLocations.removeFirst();
                }
                recentLocations.addLast(location);
                if (isStatic) {
                    staticCount++;
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(
                                (new StringBuilder()).append("staticCount=")
                                        .append(staticCount).toString());
                    }
                } else {
                    staticCount = 0;
                }
                return;
            }
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

	/**
	 * Does nothing once canceled. With a handler, delivery is posted to its looper through
	 * LocationNotifyTask; without one, the listener is called here on the caller's thread, with
	 * the same attachSrInfo step first.
	 */
	private void notifyLocation(QHLocation location) {
		try {
			if (!canceled) {
				if (Logger.isDebugEnabled() && location != null) {
					Logger.debug((new StringBuilder())
							.append("-->notifyReceivedLocation: ")
							.append(location.getProvider()).append(",")
							.append(location.toString()).append(",errorCode:")
							.append(errorCode).toString());
				}
				if (handler != null) {
					handler.post(new LocationNotifyTask(this, location));
				} else if (location != null) {
					attachSrInfo(location);
					listener.onReceiveLocation(location);
				} else {
					listener.onLocationError(errorCode);
				}
			}
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

    /**
     * Returns true for every mode except Hight_Accuracy; isStaticState, scheduleNext and run() all
     * branch on this value.
     */
    private boolean isHighAccuracyMode(){
        return option.getLocationMode() != QHLocationClientOption.LocationMode.Hight_Accuracy;
    }

    /**
     * The task counts as static after more than 10 consecutive still locations when
     * isHighAccuracyMode() is true, and after more than 35 otherwise.
     */
    private boolean isStaticState(){
        if(isHighAccuracyMode()){
            return staticCount > 10;
        } else {
            return staticCount > 35;
        }
    }

    /**
     * Reposts this task on the manager's handler unless it is in once mode or canceled. With GPS
     * active or the device static, the delay is the interval less 3000 ms (floored at 0) plus
     * 10000 or 20000 ms. Otherwise it is the interval raised to at least 3000 ms, or, after error
     * 30008, the reduced interval plus 20000 ms.
     */
    private void scheduleNext() {
        if(!onceMode){
            if(canceled){
                Logger.debug("locaiton task canceled");
            } else {
                long delay = 0L;
                long interval = option.getInterval() - 3000L;
                if (interval >= 0L)
                    delay = interval;
                // Example: with GPS active, an interval of 10000, not static and
                // isHighAccuracyMode() true, the delay is 7000 + 20000 = 27000 ms.
                if(isGpsActive()){
                    if(isStaticState()){
                        delay += 20000L;
                    } else if(isHighAccuracyMode()){
                        delay += 20000L;
                    } else {
                        delay += 10000L;
                    }
                } else if(isStaticState()){
                    delay += 20000L;
                } else {
                    // Example: with an interval of 2000, no GPS, moving and no error 30008, delay
                    // starts at 0 and the interval is raised to 3000, so the next run comes in
                    // 3000 ms. With error 30008 and an interval of 10000, the delay becomes 7000 +
                    // 20000 = 27000.
                    interval = option.getInterval();
                    if(interval < 3000L){
                        interval = 3000L;
                    }
                    if(errorCode == 30008){
                        interval = delay + 20000L;
                    }
                    delay = interval;
                }
                // Whatever branch ran, the delay never ends up shorter than the configured
                // interval.
                if (delay < option.getInterval())
                    delay = option.getInterval();
                if (Logger.isDebugEnabled()) {
                    Logger.debug((new StringBuilder()).append("schedule interval:").append(delay).toString());
                }
                try {
                    manager.getHandler().postDelayed(this, delay);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when a GpsMonitor exists, GPS is enabled in the option and the last GPS reading
     * accepted by onSystemLocation is younger than getGpsTimeOut.
     */
    private boolean isGpsActive() {
        boolean active = false;
        if (gpsTask != null) {
        	long now = SystemClock.elapsedRealtime();
        	if (option.isOpenGps()) {
        		if ((now - lastGpsTime) < option.getGpsTimeOut())  {
        			active = true;
        		}
        	}
        }
        return active;
    }

    /**
     * This is the only place a GpsMonitor is created, so onceMode and isOpenGps must be set
     * beforehand. The first pass is posted to the manager's handler, not run inline.
     */
    public final void start() {
        if (!onceMode && option.isOpenGps())
            gpsTask = new GpsMonitor(this, looper, manager);
        try {
            manager.getHandler().post(this);
        } catch(Throwable throwable) {
            throwable.printStackTrace();
        }
        if (Logger.isDebugEnabled())
            Logger.debug((new StringBuilder()).append("LocationTask start, onceLocationMode=").append(onceMode).toString());
    }

	/**
	 * Wraps a platform reading as WGS84, converts it to GCJ02 when required, and hands it to
	 * handleLocation as type 1. A failed conversion drops the reading entirely without updating
	 * lastGpsTime, so isGpsActive can lapse and network results are delivered again.
	 */
	final void onSystemLocation(Location location, int satellites) {
		QHLocation qhLocation = new QHLocation(location.getProvider());
		qhLocation.set(location);
		qhLocation.setCoorType("WGS84");
		String coorType = option.getCoorType();
		boolean convert;
		if ("GCJ02".equals(coorType)) {
			convert = true;
		} else if (coorType != null) {
			convert = false;
		} else {
			// 未指定坐标系时，仅在中国境内转换为GCJ02
			int mcc = manager.hotspotManager.getMcc();
			// A known MCC decides on its own, and only 460 converts. Only with MCC 0 is the raw
			// position tested against a fixed box of longitude 72.004 to 137.8347 and latitude
			// 0.8293 to 55.8271. Example: with MCC 0, longitude 116.4 and latitude 39.9 converts,
			// while longitude 2.35 and latitude 48.85 does not.
			if (mcc != 0) {
				convert = mcc == 460;
			} else {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				convert = !(longitude < 72.004) && !(longitude > 137.8347) && !(latitude < 0.8293)
						&& !(latitude > 55.8271);
			}
		}
		if (convert && !WgsToGcjConverter.convertWgsToGcj(qhLocation))
			qhLocation = null;
		if (null != qhLocation) {
			lastGpsTime = SystemClock.elapsedRealtime();
			qhLocation.setSatellites(satellites);
			qhLocation.setType(1);
			handleLocation(qhLocation);
		}
	}

    /**
     * Copies activity, place type and step count from the manager onto the location, blanking each
     * one whose flag in the SR client option is off; with no such option, all three are kept. The
     * values are read before refreshSRCurrentState is called, so this refresh does not affect
     * them.
     */
    final void attachSrInfo(QHLocation location) {
        String activity = "";
        String placeType = "";
        long steps = 0L;
        if (location != null && manager != null) {
            activity = manager.getCurrentActivity();
            placeType = manager.getCurrentPlaceType();
            steps = manager.getLatestSteps();
            manager.refreshSRCurrentState();
            QHSRClientOption serClientOption = manager.getSRClientOption();
            if (serClientOption != null) {
                if (!serClientOption.isSRActivity())
                    activity = "";
                if (!serClientOption.isSRPlaces())
                    placeType = "";
                if (!serClientOption.isSRSteps())
                    steps = 0L;
            }
            location.setSRActivity(activity);
            location.setSRUserPlace(placeType);
            location.setSRStepsnum(steps);
        }
    }

    /**
     * Only the indoor flag is copied from the new option; every other field of newOption is
     * ignored.
     */
    public final void updateIndoorLocation(QHLocationClientOption newOption) {
        option.setIndoorLoc(newOption.isIndoorLoc());
    }

    /**
     * Setting canceled silences notifyLocation, stops scheduleNext and makes any already-posted
     * run() return without work; the GpsMonitor is then stopped and dropped.
     */
    public final void close() {
        canceled = true;
        if (gpsTask != null) {
            gpsTask.stopGps();
            gpsTask = null;
        }
        Logger.debug("LocationTask close");
    }

    /**
     * Takes effect only while a GpsMonitor exists; it then copies the GPS interval and restarts
     * GPS with it.
     */
    public final void updateGpsInterval(QHLocationClientOption newOption) {
        if (gpsTask != null) {
            option.setGpsInterval(newOption.getGpsInterval());
            gpsTask.startGps(true);
        }
    }

    /**
     * One pass: start the sources, collect a scan, pick a result from cache, offline data, the
     * network or cell coordinates, and deliver it unless GPS is active; then close or reschedule.
     * Any throwable escaping the inner handling closes the task.
     */
    @Override
    public final void run() {
        try {
            Logger.debug("########################");
            Logger.debug("run locaiton task");
            if (canceled) {
                Logger.debug("locaiton task canceled");
            } else {
                try {
                    manager.startSourcesOnce();
                    if (!onceMode && option.isOpenGps()) {
                        // GPS is restarted when no reading is newer than 60000 ms plus the GPS
                        // interval; with a 5000 ms interval, that is after 65000 ms without one.
                        long gpsFixTimeout = 60000L + option.getGpsInterval();
                        if (gpsTask != null && !gpsTask.isFixFresh(gpsFixTimeout)) {
                            Logger.debug("gps reset");
                            gpsTask.startGps(true);
                        }
                    }
                } catch(Throwable throwable) {
                    throwable.printStackTrace();
                    Logger.debug((new StringBuilder()).append("locaiton start fail, ***exception: ").append(throwable.getMessage()).toString());
                }
                try {
                    if (Logger.isDebugEnabled()) {
                        long elapsed = SystemClock.elapsedRealtime();
                        Logger.debug((new StringBuilder()).append("netlocation ---- sdk startTime_test ==== ").append(System.currentTimeMillis()).append(" (").append(elapsed).append(")").toString());
                    }
                    LocationParams params = new LocationParams();
                    // beginFlag is true only until a first scan has gone down the lookup path.
                    boolean beginFlag = lastResult == null;
                    long interval = option.getInterval();
                    option.isIndoorLoc();
                    manager.hotspotManager.collectHotspots(params, beginFlag, interval);
                    // Later checks overwrite earlier ones. A scan with 2 Wi-Fi entries and 5 cells
                    // ends with 30007, one with 2 entries and 1 cell ends with 30006, and an empty
                    // scan ends with 30005.
                    if (params.wifiList == null || params.wifiList.size() <= 3)
                        errorCode = 30007;
                    if (params.cellList == null || params.cellList.size() <= 2)
                        errorCode = 30006;
                    if (params.isEmpty())
                        errorCode = 30005;
                    QHLocation location;
                    if (!params.hasLocationData()) {
                        errorCode = 30005;
                        location = null;
                    } else if (errorCode == 30008
                            && lastResult != null
                            && params.isSimilarTo(lastResult, 0.99F, 0.99F)) {
                        location = null;
                    } else {
                        lastResult = params;
                        Logger.isDebugEnabled();
                        boolean useWgs84 = ("WGS84")
                                .equals(option.getCoorType());
                        if (useWgs84) {
                            // carrierFlag is set only when WGS84 is the requested coordinate type.
                            params.carrierFlag = true;
                        } else {
                            params.carrierFlag = false;
                        }
                        params.language = option.getLanguage();
                        if (canceled) {
                            Logger.debug("locaiton task canceled");
                            location = null;
                        } else {
                            if (option.isIndoorLoc()) {
                                // Continuous indoor runs with an interval use 5000 ms here; all
                                // other indoor runs use 8000 ms.
                                stopScanDelay = 8000;
                                if (!onceMode && option.hasInterval()) {
                                    stopScanDelay = 5000;
                                }
                                if (Logger.isDebugEnabled()) {
                                    Logger.debug((new StringBuilder("ibeacon ---- stop_scan_delay ===== "))
                                            .append(stopScanDelay).toString());
                                }
                            }
                            option.isIndoorLoc();
                            LocationParams tracker = manager.getLocationTracker();
                            QHLocation cacheLocation = manager.getLocation();
                            if (tracker != null && cacheLocation != null) {
                                float threshold;
                                // Picks the threshold threshold for reusing the cached result:
                                // getSavingFactor once a fix has been delivered and
                                // isHighAccuracyMode() is true, otherwise getSavingFactorHigh.
                                if (lastLocation != null && isHighAccuracyMode()) {
                                    threshold = option.getSavingFactor();
                                } else {
                                    threshold = option.getSavingFactorHigh();
                                }
                                if (params.isSimilarTo(tracker, threshold, threshold)) {
                                    // 0x5265c00 is 86400000. Cached locations of type 6 or 7 keep
                                    // only 60000 ms, so a cell-coordinate result is looked up
                                    // again much sooner.
                                    long cacheLifetime = 0x5265c00L;
                                    if (cacheLocation.getType() == 6 || cacheLocation.getType() == 7) {
                                        cacheLifetime = 60000L;
                                    }
                                    if (HotspotLocator.getLocationAgeMs(cacheLocation) < cacheLifetime) {
                                        if (Logger.isDebugEnabled()) {
                                            Logger.debug("wifi no changed");
                                        }
                                        cacheLocation.stampTime();
                                    } else {
                                        if (Logger.isDebugEnabled()) {
                                            Logger.debug((new StringBuilder()).append("cache outdate:").append(cacheLifetime).toString());
                                        }
                                        cacheLocation = null;
                                    }
                                } else {
                                    if (Logger.isDebugEnabled()) {
                                        Logger.debug((new StringBuilder()).append("nochangedFactor:").append(threshold).toString());
                                    }
                                    cacheLocation = null;
                                }
                            } else {
                                cacheLocation = null;
                            }
                            if (Logger.isDebugEnabled() && cacheLocation != null && cacheLocation.getIndoorLocInfo() != null) {
                                Logger.debug("ibeacon ----  beaconsLike is true  Cache Beacon Location ---- "
                                        + cacheLocation.getIndoorLocInfo().toString());
                            }
                            // A cached result is reused only when it carries indoor location info;
                            // any other cache hit is discarded and a fresh lookup follows.
                            if (cacheLocation != null && cacheLocation.getIndoorLocInfo() == null) {
                                cacheLocation = null;
                            }
                            if (cacheLocation != null) {
                                if (Logger.isDebugEnabled()) {
                                    Logger.debug((new StringBuilder()).append("netlocation ---- sdk endTime_test 1 ==== ").append(
                                            System.currentTimeMillis()).toString());
                                }
                            } else if (canceled) {
                                Logger.debug("locaiton task canceled");
                                cacheLocation = null;
                            } else {
                                // fillLocationParams is called only on this lookup path, after the
                                // cache check has failed.
                                manager.hotspotManager.fillLocationParams(
                                        params, true);
                                // Cell-only scans try offline first. Other scans try offline only
                                // after the network request fails, and never after error 30008.
                                if (option.isOfflineLocationEnable() && params.hasCellsOnly()
                                        && (cacheLocation = getOfflineLocation(params)) != null) {
                                    Logger.debug("offlineLocation cell");
                                } else {
                                    boolean gotLocation = false;
                                    // Without a network, errorCode becomes 20001. A failed request
                                    // takes LocationRequester's static lastErrorCode instead, and
                                    // that value decides whether an offline lookup may follow.
                                    if (manager.hotspotManager.isNetworkAvailable()) {
                                        LocationRequester locationRequester = new LocationRequester(option.getTimeout());
                                        cacheLocation = locationRequester
                                                .request( params, option.getNeedAddress(), option.getUseIpLoc(),
                                                manager.hotspotManager.isWifiEnabled(), option.isIndoorLoc() );
                                        if (Logger.isDebugEnabled()) {
                                            Logger.debug((new StringBuilder()).append("netlocation ---- sdk endTime_test 2 ==== ")
                                                    .append(System.currentTimeMillis()).toString());
                                        }
                                        if (cacheLocation != null) {
                                            gotLocation = true;
                                        } else {
                                            errorCode = LocationRequester.lastErrorCode;
                                        }
                                    } else {
                                        errorCode = 20001;
                                    }
                                    if (!gotLocation) {
                                        if (option.isOfflineLocationEnable()
                                                && !params.hasCellsOnly()
                                                && errorCode != 30008
                                                && (cacheLocation = getOfflineLocation(params)) != null) {
                                            Logger.debug("offlineLocation wifi");
                                            errorCode = 0;
                                        } else if (params.currentCell != null && params.currentCell
                                                .isValid()
                                                && (cacheLocation = buildNetworkLocation(params)) != null) {
                                            Logger.debug("cdma location");
                                            errorCode = 0;
                                        } else {
                                            cacheLocation = null;
                                        }
                                    }
                                }
                                // Only a found location updates the manager's cache and tracker,
                                // and the scan stored as tracker is what the next run compares
                                // against for reuse. A location with an address also becomes
                                // QHLocationManager.sharedLocation, which handleLocation borrows
                                // addresses from.
                                if (cacheLocation != null){
                                    manager.setLocationAndTracker(cacheLocation,
                                            params);
                                    if (cacheLocation.hasAddress())
                                        QHLocationManager.sharedLocation = cacheLocation;
                                }
                            }
                            location = cacheLocation;
                        }
                    }
                    // While GPS is active, neither the network result nor a failure is delivered;
                    // readings arriving through onSystemLocation do the reporting.
                    if (!isGpsActive()) {
                        handleLocation(location);
                    }
                } catch(Exception exception) {
                    exception.printStackTrace();
                    // An exception in the pass is reported as an error with whatever errorCode was
                    // last set.
                    handleLocation(null);
                } finally {
                    // This finally block also runs after an exception, so continuous tasks keep
                    // rescheduling after a failed pass.
                    if (onceMode)
                        close();
                    else
                        scheduleNext();
                }
                if (Logger.isDebugEnabled()) {
                    try {
                        LocationManager systemLocationManager = manager.systemLocationManager;
                        Logger.debug((new StringBuilder()).append("LocationManager status gps=").append(
                                systemLocationManager.isProviderEnabled("gps")).append(",network=").append(
                                systemLocationManager.isProviderEnabled("network")).toString());
                        Logger.debug((new StringBuilder()).append("LocationManager status isNetAvailable=").append(
                                manager.hotspotManager.isNetworkAvailable())
                                .append(",isWifiEnable=").append(
                                        manager.hotspotManager.isWifiEnabled()).toString());
                    } catch(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        } catch(Throwable throwable) {
            // A throwable reaching here closes the task. scheduleNext may already have posted the
            // next run, which then finds canceled set and stops.
            throwable.printStackTrace();
            Logger.debug((new StringBuilder()).append("locaiton task will closed, ***exception: ").append(throwable.getMessage()).toString());
            close();
        } finally {
            Logger.debug("@@@@@@@@@@@@@@@@@@@@@@@@");
            Logger.debug((new StringBuilder()).append("").toString());
        }
        return;
    }

}
