package com.qihoo.srautosdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 场景识别的核心：接收运动识别器（com.qihoo.activityrecog.ActivityRecognizer）的运动状态，
 * 去抖后交给 PlaceDetector 上报并补全位置与地址，据此判断停车位置与进出的地点（家、公司……），
 * 再通知 QSRAutoService（Listener）；同时管理计步、常去地点与前台应用记录。
 */
public class ActivityRecognizer {

    /** 把识别结果转给 QSRAutoService 的广播与历史记录 */
    public static class Listener {
        private final QSRAutoService service;

        public Listener(QSRAutoService service) {
            this.service = service;
        }

        void onActivityChanged(QMotionActivity activity, int pitch, int roll) {
            if (service.history != null) {
                service.history.addRecord(activity);
            }
            QSRAutoService.checkAwake(service, activity);
            QSRAutoService.broadcastActivityAngles(service, activity, pitch, roll);
            QSRAutoService.startForegroundNotification(service, 20480, "Activity: " + activity.getActivityName());
            service.estimatedDestination = QSRAutoService.estimateDestination(service, activity.getLocation());
        }

        void onActivitiesUpdated(List activities) {
            if (service.isDebug()) {
                QSRAutoService.broadcastDebugActivities(service, activities);
            }
        }

        void onUserPlaceChanged(QUserPlace place, boolean isScene) {
            if (service.history != null) {
                service.history.addRecord(place);
            }
            QSRAutoService.notifyUserPlace(service, place, isScene);
        }

        void onStepsChanged(long steps) {
            QSRAutoService.broadcastSteps(service, steps);
        }
    }

    /** StepCounterManager 的计步广播 */
    static final String STEPS_BROADCAST = "com.qihoo.srautosdk.broadcast.sendStepsnum";
    static final String STEPS_EXTRA = "com.qihoo.srautosdk.intent.getStepsnum";

    private static ActivityRecognizer instance;

    final Context context;
    /** 当前所在（或刚离开）的地点 */
    QUserPlace currentPlace;
    /** 状态变化的历史，最新的在前 */
    final List pendingActivities = new ArrayList();
    long lastUpdateTime = 0;

    private final com.qihoo.activityrecog.ActivityRecognizer detector;
    private final PlaceDetector placeDetector;
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> foregroundApps = new HashMap<String, Long>();
    private List favoritePlaces = new ArrayList();
    private boolean started = false;
    private boolean uploaderStarted = false;
    private boolean debug = false;
    private boolean placeEnabled = true;
    private boolean busEnabled = true;
    private boolean gpsEnabled = true;
    private boolean coarseLocation = false;
    private boolean carDetected = false;
    private int minConfidence = 60;
    private long stepsDelayTime = 2000;
    private int pitch = 0;
    private int roll = 0;
    private StepCounterManager stepCounter;
    private BroadcastReceiver stepsReceiver;

    private ActivityRecognizer(Context context) {
        this.context = context.getApplicationContext();
        this.detector = com.qihoo.activityrecog.ActivityRecognizer.getInstance(this.context);
        this.placeDetector = new PlaceDetector(this.context);
    }

    public static synchronized ActivityRecognizer getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityRecognizer(context);
        }
        return instance;
    }

    /** 第一个监听者加入时开始识别 */
    public synchronized void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!started) {
            started = true;
            if (!uploaderStarted) {
                uploaderStarted = true;
                placeDetector.uploader.start();
            }
            placeDetector.locationProvider.start();
            detector.start(new ActivityListener(this));
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** 停止运动识别与计步 */
    public synchronized void stop() {
        if (started) {
            started = false;
            detector.stop();
            placeDetector.locationProvider.stop();
        }
        stopSteps();
    }

    public void log(String message) {
        detector.log(message);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        detector.setDebug(debug);
    }

    public void setPlaceEnabled(boolean enabled) {
        placeEnabled = enabled;
    }

    /** 关闭公交识别时，非自驾的乘车状态按乘车（6）上报 */
    public void setBusEnabled(boolean enabled) {
        busEnabled = enabled;
    }

    public void setGpsEnabled(boolean enabled) {
        gpsEnabled = enabled;
        detector.setLocationEnabled(gpsEnabled && !coarseLocation);
    }

    /** 只用粗略（网络）位置时不开 GPS */
    public void setCoarseLocation(boolean coarse) {
        coarseLocation = coarse;
        detector.setLocationEnabled(gpsEnabled && !coarseLocation);
    }

    public void setMinConfidence(int confidence) {
        minConfidence = confidence;
    }

    public void setStepsDelayTime(long delayTime) {
        stepsDelayTime = delayTime;
    }

    /**
     * 开始计步；stopper 不为空时，收到一次计步结果后即由它停止识别与服务。
     */
    public synchronized void setServiceStopper(QSRAutoService.ServiceStopper stopper) {
        stopSteps();
        final StepCounterManager counter = new StepCounterManager(context, stopper);
        stepCounter = counter;
        if (stepsReceiver == null) {
            stepsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    long steps = intent.getLongExtra(STEPS_EXTRA, 0);
                    for (Listener listener : listeners) {
                        listener.onStepsChanged(steps);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(STEPS_BROADCAST);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(stepsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(stepsReceiver, filter);
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stepCounter == counter) {
                    counter.start2();
                }
            }
        }, stepsDelayTime);
    }

    private void stopSteps() {
        if (stepCounter != null) {
            try {
                stepCounter.stop();
            } catch (Exception e) {
                // not started yet
            }
            stepCounter = null;
        }
    }

    /**
     * 某一天（time 所在日）的步数：当天取计步器的累计，之前的日子取步数记录。
     */
    public long getStepsNum(long time) {
        StepsStoreHelper store = StepsStoreHelper.getInstance(context);
        String day = store.formatDate(time);
        PreferenceHelper prefs = PreferenceHelper.getInstance(context);
        long lastStepsTime = prefs.getLong("lastStepsTime", 0);
        if (lastStepsTime != 0 && day.equals(store.formatDate(lastStepsTime))) {
            return prefs.getLong("CurrentSteps", 0);
        }
        List records = store.querySteps(day);
        return records.isEmpty() ? 0 : ((TodayStepData) records.get(0)).getSteps();
    }

    /**
     * 在 [fromMillis, toMillis] 内上报过的前台应用包名与最近一次出现的时间。
     */
    public Map getStackTopPackageNames(long fromMillis, long toMillis, Context context) {
        Map<String, Long> result = new HashMap<String, Long>();
        synchronized (foregroundApps) {
            for (Map.Entry<String, Long> entry : foregroundApps.entrySet()) {
                if (entry.getValue() >= fromMillis && entry.getValue() <= toMillis) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    public List getFavoritePlaces() {
        return favoritePlaces;
    }

    public void setFavoritePlaces(List places) {
        favoritePlaces = places == null ? new ArrayList() : places;
    }

    /** 当前所在地点的类型，不在任何地点时为 QUserPlace.kPlaceUnknown */
    public int getCurrentPlaceType() {
        if (currentPlace != null && currentPlace.getStatus() == QUserPlace.kStatusEnter) {
            return currentPlace.getType();
        }
        return QUserPlace.kPlaceUnknown;
    }

    public boolean hasCar() {
        return carDetected || detector.isBluetoothConnected();
    }

    /** 上报一次状态（如睡眠、起床），不改变识别状态 */
    public void reportActivity(QMotionActivity activity) {
        placeDetector.report(activity, "", null, "", null, null, null);
    }

    // ----- steps of ActivityListener -----

    static boolean isValidPlace(ActivityRecognizer owner, QUserPlace place) {
        return place != null && place.getType() != QUserPlace.kPlaceUnknown;
    }

    /** 更新手机姿态与车载蓝牙状态 */
    static void updateStatus(ActivityRecognizer owner) {
        float[] values = new float[3];
        owner.detector.computeOrientation(values);
        owner.pitch = (int) (values[1] * 180 / Math.PI);
        owner.roll = (int) (values[2] * 180 / Math.PI);
        if (owner.detector.isBluetoothConnected()) {
            owner.carDetected = true;
        }
    }

    /** 补全步数，按设置改写乘车状态，步行开始时检测停车位置 */
    static void handleActivity(ActivityRecognizer owner, QMotionActivity activity) {
        if (!owner.busEnabled && activity.getType() == QMotionActivity.kActivityOther) {
            activity.setType(QMotionActivity.kActivityDriving);
        }
        if (owner.stepCounter != null) {
            activity.setStepsNum(owner.getStepsNum(activity.getTime()));
        }
        if (owner.placeEnabled) {
            owner.detectParkedCar(activity);
        }
    }

    /** 类型与最近一次不同、且可信度足够时记入历史（最新在前）；未知类型不记 */
    static void recordActivity(ActivityRecognizer owner, QMotionActivity activity) {
        if (activity.getType() == QMotionActivity.kActivityUnknown || activity.getConfidence() < owner.minConfidence) {
            return;
        }
        List history = owner.pendingActivities;
        if (history.isEmpty() || ((QMotionActivity) history.get(0)).getType() != activity.getType()) {
            history.add(0, activity);
            if (history.size() > 50) {
                history.remove(history.size() - 1);
            }
        }
    }

    static boolean isActivityChanged(ActivityRecognizer owner, QMotionActivity activity) {
        return !owner.pendingActivities.isEmpty() && owner.pendingActivities.get(0) == activity;
    }

    /** 状态变化：上报并在应答后通知监听者、判断地点 */
    static void reportActivity(ActivityRecognizer owner, QMotionActivity activity) {
        owner.placeDetector.report(activity, "", null, "", null, null, owner.changeCallback);
    }

    static void updateTime(ActivityRecognizer owner, long time) {
        owner.lastUpdateTime = time;
    }

    /** 在移动中（非静止） */
    static boolean shouldReportPending(ActivityRecognizer owner, QMotionActivity activity) {
        return activity.getType() != QMotionActivity.kActivityUnknown && activity.getType() != QMotionActivity.kActivityStill;
    }

    /**
     * 移动中每 5 分钟（且距上次上报至少 1 分钟）重新定位一次，用于判断是否离开地点；
     * 只在步行、跑步、乘车或仍在某地点内时进行。
     */
    static void reportPendingActivity(ActivityRecognizer owner, QMotionActivity activity) {
        if (!owner.placeEnabled) {
            return;
        }
        boolean inPlace = owner.currentPlace != null && owner.currentPlace.getStatus() != QUserPlace.kStatusExit;
        if (activity.getType() != QMotionActivity.kActivityWalking && !inPlace) {
            return;
        }
        long now = System.currentTimeMillis();
        int type = activity.getType();
        if (now - owner.lastUpdateTime >= 300000L && (type == QMotionActivity.kActivityWalking
                || type == QMotionActivity.kActivityRunning || type == QMotionActivity.kActivityOther)) {
            owner.placeDetector.report(activity, "", null, "", null, null, owner.movingCallback);
            owner.lastUpdateTime = now;
        }
    }

    static void dispatchActivities(ActivityRecognizer owner, List activities) {
        for (Listener listener : owner.listeners) {
            listener.onActivitiesUpdated(activities);
        }
    }

    // ----- places -----

    /** 开车后转为步行：在步行开始处记下停车位置 */
    private void detectParkedCar(QMotionActivity walking) {
        if (walking.getType() != QMotionActivity.kActivityWalking) {
            return;
        }
        int passedVehicle = 0;
        int passedUnknown = 0;
        for (int i = 0; i < pendingActivities.size(); i++) {
            QMotionActivity activity = (QMotionActivity) pendingActivities.get(i);
            int type = activity.getType();
            if (type == QMotionActivity.kActivityDriving) {
                int confidence = (activity.getConfidence() < 80 || walking.getConfidence() < 80) ? 75
                        : (activity.getConfidence() + walking.getConfidence()) / 2;
                if (walking.getConfidence() < 90) {
                    confidence -= passedVehicle * 10 + (passedUnknown > 0 ? 5 : 0);
                }
                if (i > 0 && walking.getTime() - ((QMotionActivity) pendingActivities.get(i - 1)).getTime() > 3600000L) {
                    confidence = 50;
                }
                if (walking.getLocation() == null) {
                    confidence = 50;
                }
                QUserPlace parkedCar = new QUserPlace(QUserPlace.kPlaceParkedCar, confidence, walking.getTime(),
                        walking.getLocation());
                placeDetector.report(parkedCar, "", null, "", null, null, changeCallback);
                lastUpdateTime = System.currentTimeMillis();
                return;
            } else if (type == QMotionActivity.kActivityOther) {
                passedVehicle++;
            } else if (type == QMotionActivity.kActivityUnknown) {
                passedUnknown++;
            } else if (type != QMotionActivity.kActivityStill && activity != walking) {
                return;
            }
        }
    }

    private static Location toLocation(QHLocation location) {
        Location loc = new Location("");
        loc.setLongitude(location.getLongitude());
        loc.setLatitude(location.getLatitude());
        loc.setAccuracy(location.getAccuracy());
        return loc;
    }

    private static Location toLocation(String indoorLoc) {
        try {
            JSONObject json = new JSONObject(indoorLoc);
            if (json.has("latitude") && json.has("longitude")) {
                Location location = new Location("");
                location.setLatitude(json.getDouble("latitude"));
                location.setLongitude(json.getDouble("longitude"));
                location.setAccuracy(10);
                return location;
            }
        } catch (Exception e) {
            // not an indoor position
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** 状态变化或停车位置的上报应答：补全位置与地址后通知监听者 */
    private final SrAutoClient.ResultCallback changeCallback = new SrAutoClient.ResultCallback() {
        @Override
        public void onResult(QDetectedResult result, QHLocation loc, int aoiType, String indoorLoc, String indoorPoi,
                String indoorScene, String apCategory) {
            if (result instanceof QUserPlace) {
                QUserPlace place = (QUserPlace) result;
                if (place.getLocation() == null && !isEmpty(indoorLoc)) {
                    place.setLocation(toLocation(indoorLoc));
                    place.setConfidence(76);
                }
                if (place.getLocation() == null && loc != null) {
                    Location location = toLocation(loc);
                    place.setLocation(location);
                    int confidence = place.getType() == QUserPlace.kPlaceParkedCar ? 50 : 70;
                    if (location.getAccuracy() > 0 && location.getAccuracy() < 60) {
                        confidence += 10;
                    }
                    place.setConfidence(confidence);
                }
                if (place.getConfidence() >= minConfidence) {
                    fillPlace(place, loc, indoorLoc, indoorPoi);
                    for (Listener listener : listeners) {
                        listener.onUserPlaceChanged(place, false);
                    }
                }
            } else if (result instanceof QMotionActivity) {
                QMotionActivity activity = (QMotionActivity) result;
                if (activity.getLocation() == null && !isEmpty(indoorLoc)) {
                    activity.setLocation(toLocation(indoorLoc));
                }
                if (activity.getLocation() == null && loc != null) {
                    Location location = toLocation(loc);
                    activity.setLocation(location);
                    int confidence = activity.getConfidence();
                    if (location.getAccuracy() > 300) {
                        confidence -= 30;
                    } else if (location.getAccuracy() > 100) {
                        confidence -= 10;
                    }
                    activity.setConfidence(Math.max(confidence, 50));
                }
                fillActivity(activity, loc, indoorLoc, indoorPoi);
                for (Listener listener : listeners) {
                    listener.onActivityChanged(activity, pitch, roll);
                }
                if (placeEnabled) {
                    detectUserPlace(activity, aoiType);
                }
            }
        }
    };

    /** 移动中的重新定位应答：更新位置后判断是否进出地点 */
    private final SrAutoClient.ResultCallback movingCallback = new SrAutoClient.ResultCallback() {
        @Override
        public void onResult(QDetectedResult result, QHLocation loc, int aoiType, String indoorLoc, String indoorPoi,
                String indoorScene, String apCategory) {
            if (result instanceof QMotionActivity) {
                QMotionActivity activity = (QMotionActivity) result;
                if (!isEmpty(indoorLoc)) {
                    activity.setLocation(toLocation(indoorLoc));
                } else if (loc != null) {
                    activity.setLocation(toLocation(loc));
                }
                fillActivity(activity, loc, indoorLoc, indoorPoi);
                detectUserPlace(activity, aoiType);
            }
        }
    };

    private static void fillPlace(QUserPlace place, QHLocation loc, String indoorLoc, String indoorPoi) {
        if (loc != null && loc.getAddress() != null) {
            place.setAddress(loc.getAddress().toJson().toString());
        }
        if (!isEmpty(indoorLoc)) {
            place.setIndoorLocation(indoorLoc);
        }
        if (!isEmpty(indoorPoi)) {
            place.setIndoorPOI(indoorPoi);
        }
    }

    private static void fillActivity(QMotionActivity activity, QHLocation loc, String indoorLoc, String indoorPoi) {
        if (loc != null && loc.getAddress() != null) {
            activity.setAddress(loc.getAddress().toJson().toString());
        }
        if (!isEmpty(indoorLoc)) {
            activity.setIndoorLocation(indoorLoc);
        }
        if (!isEmpty(indoorPoi)) {
            activity.setIndoorPOI(indoorPoi);
        }
    }

    /**
     * 进出地点的判断：离开当前地点 90 米（同类 POI 180 米）以外即离开；有地址的新位置按 POI 类型
     * 与常去地点确定进入的地点（家 85、公司 80、其他 60 的可信度）。
     */
    private void detectUserPlace(QMotionActivity activity, int aoiType) {
        Location location = activity.getLocation();
        if (location == null) {
            return;
        }
        if (activity.getType() != QMotionActivity.kActivityDriving && location.getAccuracy() > 100) {
            return;
        }
        QSRAutoHistory history = QSRAutoHistory.getInstance(context);
        if (currentPlace == null) {
            QUserPlace last = history.getLastPlace();
            if (last != null && PlaceDetector.isWithinDistance(last.getLocation(), 90, location)) {
                currentPlace = last;
            }
        }
        boolean needEnter = false;
        boolean needExit = false;
        boolean driving = activity.getType() == QMotionActivity.kActivityDriving;
        if (currentPlace == null) {
            needEnter = !driving;
        } else if (driving || PlaceDetector.isSamePlace(currentPlace, activity)) {
            needExit = driving && currentPlace.getStatus() == QUserPlace.kStatusEnter;
        } else {
            if (currentPlace.getStatus() == QUserPlace.kStatusEnter) {
                int type = PlaceDetector.placeCategoryOf(aoiType);
                if (PlaceDetector.isWithinDistance(currentPlace.getLocation(), 90, location)
                        || (type == currentPlace.getType()
                        && PlaceDetector.isWithinDistance(currentPlace.getLocation(), 180, location))) {
                    return;
                }
                needExit = true;
            }
            needEnter = activity.getAddress() != null;
        }
        long now = System.currentTimeMillis();
        if (needExit) {
            boolean farAway = PlaceDetector.distanceMeters(currentPlace.getLocation(), location) > 5000;
            currentPlace = new QUserPlace(currentPlace.getType(), currentPlace.getConfidence(), now, location,
                    activity.getAddrJSONString(), activity.getIndoorLocation(), activity.getIndoorPOI());
            currentPlace.setStatus(QUserPlace.kStatusExit);
            if (currentPlace.getType() != QUserPlace.kPlaceUnknown && !farAway) {
                for (Listener listener : listeners) {
                    listener.onUserPlaceChanged(currentPlace, true);
                }
            }
            detector.setFrequentPlace(false);
        }
        if (needEnter) {
            int type = PlaceDetector.placeCategoryOf(aoiType);
            for (Object item : history.queryFavoritePlaces()) {
                QUserPlace favorite = ((QFavoritePlace) item).getPlace();
                if (PlaceDetector.isSamePlace(activity, favorite)
                        && PlaceDetector.isWithinDistance(favorite.getLocation(), 90, location)) {
                    if (type == QUserPlace.kPlaceUnknown || favorite.getType() == QUserPlace.kPlaceHome) {
                        type = favorite.getType();
                    }
                    break;
                }
            }
            int confidence = type == QUserPlace.kPlaceHome ? 85 : type == QUserPlace.kPlaceOffice ? 80 : 60;
            if (!isEmpty(activity.getIndoorLocation())) {
                confidence = 80;
            }
            if (type != QUserPlace.kPlaceUnknown) {
                currentPlace = new QUserPlace(type, confidence, now, location, activity.getAddrJSONString(),
                        activity.getIndoorLocation(), activity.getIndoorPOI());
                currentPlace.setStatus(QUserPlace.kStatusEnter);
                for (Listener listener : listeners) {
                    listener.onUserPlaceChanged(currentPlace, true);
                }
            }
            detector.setFrequentPlace(type == QUserPlace.kPlaceHome || type == QUserPlace.kPlaceOffice);
        }
    }
}
