/*
 * Static entry point of an Android analytics SDK that records activity sessions, page views,
 * custom, status, push, download, social, account and payment events, errors and crashes. Most
 * public calls first resolve an application context, then wrap the real work in a BaseTask and
 * hand it to EventReporter's executor, so the caller returns at once and the stored data reaches
 * DataUploader in queue order. init runs its setup once and registers network and screen listeners
 * that start uploads. recordResume and recordPause share static timing fields: the session start
 * wall-clock time, the resume elapsed-realtime and the current activity name. Those two methods
 * are driven either by registered activity lifecycle callbacks or by the manual onResume and
 * onPause calls. Push events are sent directly through NetworkSender, with the local cache as
 * fallback.
 */
package com.qihoo.sdk.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.sdk.report.abtest.ABTestClient;
import com.qihoo.sdk.report.abtest.ABTestConfig;
import com.qihoo.sdk.report.abtest.ABTestListener;
import com.qihoo.sdk.report.abtest.ABTestSnapshot;
import com.qihoo.sdk.report.abtest.AbTestLog;
import com.qihoo.sdk.report.cache.DataUploader;
import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.common.CrashHandler2;
import com.qihoo.sdk.report.common.DailyRecord;
import com.qihoo.sdk.report.common.ExtraTagStore;
import com.qihoo.sdk.report.common.FileLocker;
import com.qihoo.sdk.report.common.FileUtil2;
import com.qihoo.sdk.report.common.GlobalConfig;
import com.qihoo.sdk.report.common.HeaderBuilder;
import com.qihoo.sdk.report.common.MultiprocessSharedPreferences;
import com.qihoo.sdk.report.common.NetworkScreenMonitor;
import com.qihoo.sdk.report.common.PrefStore;
import com.qihoo.sdk.report.common.ReportJsonBuilder;
import com.qihoo.sdk.report.common.SessionManager;
import com.qihoo.sdk.report.common.SharedPreferencesUtil;
import com.qihoo.sdk.report.config.ConfigLoader;
import com.qihoo.sdk.report.event.AnalyticsInitializer;
import com.qihoo.sdk.report.event.EventReporter;
import com.qihoo.sdk.report.event.EventUploader;
import com.qihoo.sdk.report.network.NetworkSender;
import com.qihoo.sdk.report.network.SurvivalService;
import com.qihoo.sdk.report.social.PlatformData;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static and the constructor is private, so the one instance returned by
 * getQHStatAgent carries no data of its own; every entry point is a static method.
 */
public class QHStatAgent {

    public static final String TAG = "QHStatAgent";
    public static final String sdkVersion = "2.15.0_022abe2b";

    /**
     * Only Page is used: its name builds the ExtraTagStore key "DataUploadLevelPage" that
     * postPageInfo reads to choose the upload level for page records.
     */
    public enum DataType {
        Page;
    }

    /**
     * A is the default plan for every onEvent and onStatusEvent overload that takes none; NONE is
     * used for the account login, logout, register, pay and order events.
     */
    public enum SamplingPlan {
        A, B, NONE
    }

    /**
     * L5 is the default level throughout; L9 is passed for the account, register, pay and order
     * events, and resolveUploadLevel can switch an event to either one through its stored "l"
     * value.
     */
    public enum DataUploadLevel {
        L1, L5, L9
    }

    /**
     * Passed along with a value to setExtraTag, which stores it in ExtraTagStore and also writes
     * it into the report header.
     */
    public enum ExtraTagIndex {
        i1, i2, i3, i4, i5, i6, i7, i8, i9, i10
    }

    public static ABTestApi qhABTestAPI = null;
    private static boolean reportEnabled = true;
    /**
     * SystemClock.elapsedRealtime() at the last recorded resume; onPause and the lifecycle pause
     * callback subtract it from the current realtime to get the activity duration in milliseconds.
     */
    private static long resumeRealtime = 0;
    /**
     * Elapsed-realtime mark set by onPageStart; onPageEnd subtracts it to get the page duration,
     * so the result stays correct even if the wall clock changes.
     */
    private static long pageStartRealtime = 0;
    /**
     * Wall-clock time of the last recordResume, package-visible and handed to SessionManager
     * checks; recordPause does nothing while it is still 0, that is before any resume in this
     * process.
     */
    static long sessionStartTime = 0;
    /**
     * Activity name from the last recordResume, used by the manual onPause because that call
     * receives no name.
     */
    private static String currentActivityName = null;
    /**
     * Wall-clock start of the current page, sent as the page start time by onPageEnd; it is not
     * cleared afterwards.
     */
    private static long pageStartTime = 0;
    /**
     * Page id from the last onPageStart; onPageEnd compares it case-insensitively with the id it
     * is given.
     */
    private static String currentPageId = null;
    private static QHStatAgent instance = new QHStatAgent();
    /**
     * Set at the end of init whatever happened inside it, so later init calls return at once and
     * the lazy init checks scattered through the class are skipped.
     */
    private static boolean initialized = false;
    /**
     * Toggled by openActivityDurationTrack; when false, recordPause still stores the pause time
     * and informs SessionManager but posts no page record.
     */
    private static boolean durationTrackEnabled = true;

    /**
     * Holds only what setChannel stored and is returned by getChannel; init and the appkey checks
     * read the channel through CommonUtil.getChannel instead.
     */
    private static String channel;

    private QHStatAgent() {
    }

    /**
     * Read by isLoggingEnabled; init uses it to turn on AbTestLog debugging, and recordPause uses
     * it to gate its warning.
     */
    private static boolean loggingEnabled = false;

    /**
     * Becomes true on the first lifecycle resume and is never reset, so the pause callback's
     * make-up resume can only run before any resume has been seen.
     */
    private static boolean resumed = false;
    /**
     * Once set by registerActivity, the manual onResume and onPause calls return without
     * recording, so one activity switch is not counted twice.
     */
    private static boolean activityCallbacksRegistered = false;
    /**
     * Keeps survivalFeedback from adding a second network and screen listener when init or a
     * direct call invokes it again.
     */
    private static boolean survivalFeedbackRegistered = false;

    private static HandlerThread workerThread = null;

    private static long sessionTimeoutMs = 5000;

    /**
     * The flag is read by the connectivity listener built in init: when today's send date is not
     * recorded and this is true, it starts a forced upload. recordResume sets it when a new
     * session finds no network.
     */
    public static void setUploadFailed(final boolean isUploadFailed) {

        CommonUtil.log(TAG, "setUploadFailed" + " isUploadFailed: " + isUploadFailed);
        QHStatAgent.uploadFailed = isUploadFailed;
    }

    /**
     * Synchronized so that two threads calling it first cannot both run setup; the quick return on
     * initialized makes repeat calls cheap. The work that touches storage, network and config runs
     * later on the executor.
     */
    public static synchronized void init(final Context context) {
        CommonUtil.log(TAG, "init");
        if (initialized) {
            return;
        }
        // Falls back to the context it was given if getApplicationContext throws, so setup still
        // gets some context.
        Context tempContext = context;
        try {
            tempContext = context.getApplicationContext();
        } catch (Throwable e) {
        }
        final Context appContext = tempContext;

        try {
            // The context is published here, before GlobalConfig and the A/B client are set up
            // below.
            MultiprocessSharedPreferences.contextHolder.set(appContext);
            GlobalConfig.init(appContext);

            // The A/B client is configured only in auto mode: the channel becomes its name, a uid
            // already saved through setUserId becomes its id, and the listener from QHConfig is
            // attached when one exists. A uid stored after init has run is not picked up here.
            if (QHConfig.isAutoInitABTest()) {
                ABTestConfig abTestConfig = new ABTestConfig();
                if (!TextUtils.isEmpty(CommonUtil.getChannel(context))) {
                    abTestConfig.name = CommonUtil.getChannel(context);
                }
                if (isLoggingEnabled()) {
                    AbTestLog.debug = true;
                }
                if (QHConfig.isDebugMode(context)) {
                    abTestConfig.debugMode = true;
                }
                abTestConfig.enabled = true;

                String uid = ExtraTagStore.getString(context, "uid", "");
                if (!TextUtils.isEmpty(uid)) {
                    abTestConfig.id = uid;
                }

                if (QHConfig.getABTestListener() != null) {
                    abTestConfig.listener = QHConfig.getABTestListener();
                }
                ABTestClient.init(context, CommonUtil.loadAppKey(context), abTestConfig);
            }

            AnalyticsInitializer.init(appContext);

            // Registers the once-only listener that decides when to start SurvivalService; it runs
            // here, on the calling thread, not inside the task below.
            survivalFeedback(appContext);

            // Everything else in setup runs on the executor, so init returns before PrefStore,
            // NetworkSender and the config loaders have finished; any failure in here is swallowed
            // without a log.
            BaseTask initTask = new BaseTask(false) {
                @Override
                public void doTask() {
                    try {
                        PrefStore.init(appContext);
                        NetworkSender.init(appContext);

                        try {
                            CommonUtil.log(TAG, "startListener");
                            // A second network and screen listener, separate from the one
                            // survivalFeedback adds; this one only starts uploads and refreshes
                            // AnalyticsInitializer when the network is available.
                            NetworkScreenMonitor.addListener(
                                    appContext,
                                    new NetworkScreenMonitor.StateListener() {

                                        @Override
                                        public void onConnectivityChanged(
                                                boolean networkIsAvailable,
                                                int networkType) {
                                            CommonUtil.log(TAG, "onConnectivityChanged"
                                                    + ":networkIsAvailable=" + networkIsAvailable
                                                    + ",networkClass=" + networkType);
                                            if (networkIsAvailable) {
                                                triggerUpload();
                                                AnalyticsInitializer.refresh(appContext, false);
                                            }
                                        }

                                        @Override
                                        public void onScreenOn(boolean networkIsAvailable,
                                                int networkType) {
                                            CommonUtil.log(TAG, "onScreenOn"
                                                    + ":networkIsAvailable=" + networkIsAvailable
                                                    + ",networkClass=" + networkType);
                                            if (networkIsAvailable) {
                                                triggerUpload();
                                                AnalyticsInitializer.refresh(appContext, false);
                                            }
                                        }

                                        @Override
                                        public void onScreenOff() {

                                        }

                                        // Uploads only if a session start was recorded today. If a
                                        // send was also recorded today, it waits one second and
                                        // uploads unforced when the queue holds data; otherwise it
                                        // uploads forced, but only after setUploadFailed(true),
                                        // and not while another forced upload from here is
                                        // running.
                                        private void triggerUpload() {
                                            boolean bStart = DailyRecord
                                                    .isRecordedToday(appContext,
                                                            DailyRecord.PrefKey.StartDate
                                                                    .name());
                                            if (bStart) {
                                                SessionManager.checkSession(appContext, sessionStartTime);
                                                boolean bSend = DailyRecord
                                                        .isRecordedToday(
                                                                appContext,
                                                                DailyRecord.PrefKey.LastSendDate
                                                                        .name());
                                                if (bSend) {
                                                    try {
                                                        // Blocks this listener callback for one second
                                                        // before looking at the queue; a throw from the
                                                        // sleep or the upload ends the attempt silently.
                                                        Thread.sleep(1000);
                                                        if (!DataUploader
                                                                .isEmpty(appContext)) {
                                                            CommonUtil.log(TAG,
                                                                    "has data, starting...");
                                                            DataUploader.upload(appContext,
                                                                    false);
                                                        }
                                                    } catch (Throwable e) {
                                                    }
                                                } else {
                                                    if (uploadFailed) {
                                                        CommonUtil.log(TAG, "立即上报");
                                                        // The uploading flag stops a second forced upload
                                                        // from this listener while one started here is
                                                        // running; it is cleared once upload returns.
                                                        if (!uploading) {
                                                            uploading = true;
                                                            DataUploader.upload(appContext, true);
                                                            uploading = false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                            );
                        } catch (Throwable e) {
                            CommonUtil.log(TAG, "startListener", e);
                        }

                        // Global config is reloaded from storage first; remote config is then
                        // loaded only outside manual mode.
                        GlobalConfig.load(appContext);
                        if (!QHConfig.isManualMode(context)) {
                            ConfigLoader.load(appContext);
                        }

                        // A missing appkey or channel is only logged; setup goes on without them.
                        if (TextUtils.isEmpty(CommonUtil.loadAppKey(appContext)))
                            CommonUtil.logErrorMessage(TAG, "Qdas SDK error appkey=null  please set appkey");

                        if (TextUtils.isEmpty(CommonUtil.getChannel(appContext)))
                            CommonUtil.logWarn(TAG, "Qdas SDK error channel=null  please set channel");


                    } catch (Throwable t) {
                    }
                }
            };
            // Queued on the same executor as every reporting task, so events submitted after init
            // run behind this setup.
            EventReporter.getExecutor(appContext).execute(initTask);

        } catch (Throwable t) {
            // Setup errors are reported as "dcsdk" errors only when feedback flag 2 is set;
            // onError caps how many of those are kept.
            if (CommonUtil.isFlagSet(GlobalConfig.getFeedback(), 2)) {
                String stackTrace = CommonUtil.getStackTraceText(t);
                onError(context, stackTrace, "dcsdk");
            }
            CommonUtil.log(TAG, "", t);
        }
        // Reached even after a caught failure, so a failed setup is not tried again.
        initialized = true;

    }

    /**
     * Guard for the forced upload in init's connectivity listener; it is written and read only
     * there.
     */
    static boolean uploading = false;
    /**
     * Set through setUploadFailed, for example by recordResume when no network was available at
     * session start.
     */
    static boolean uploadFailed = false;

    /**
     * Hooks activity resume and pause through the platform lifecycle callbacks so that apps need
     * not call onResume and onPause themselves. Only the first call with a non-null application
     * does anything. The flag is set before the API 14 check, so on older platforms the manual
     * calls also return early from then on.
     */
    public static void registerActivity(Application application) {
        CommonUtil.log(TAG, "registerActivity: application " + application);

        try {
            CommonUtil.log("registerActivity", "init");
            if (application == null)
                return;

            if (activityCallbacksRegistered)
                return;
            activityCallbacksRegistered = true;

            if (Build.VERSION.SDK_INT < 14)
                return;

            application
                    .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                        final long startRealtime = SystemClock.elapsedRealtime();

                        @Override
                        public void onActivityStarted(Activity activity) {
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity,
                                Bundle outState) {
                        }

                        // Marks that a real resume was seen, then records the resume with the
                        // current elapsed realtime and the activity's local class name.
                        @Override
                        public void onActivityResumed(Activity activity) {
                            try {
                                resumed = true;
                                final String name = activity.getLocalClassName();
                                CommonUtil.log("registerActivity",
                                        "onActivityResumed:" + name);
                                recordResume(
                                        GlobalConfig.resolveContext(activity),
                                        name,
                                        SystemClock.elapsedRealtime());
                            } catch (Throwable e) {
                                CommonUtil.log(TAG, "onActivityResumed", e);
                            }

                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            try {
                                final Context appContext = GlobalConfig
                                        .resolveContext(activity);
                                final String name = activity.getLocalClassName();
                                long duration = SystemClock.elapsedRealtime();
                                CommonUtil.log("registerActivity", "onActivityPaused:"
                                        + name);
                                if (!resumed) {
                                    // Registered after the activity was resumed: record the missed resume
                                    // using the registration time
                                    recordResume(appContext, name, startRealtime);
                                    CommonUtil.log("registerActivity",
                                            "是在onResume之后调用的初始化。需要补上onResume("
                                                    + startRealtime + "),使用时长为:"
                                                    + (duration - startRealtime));
                                }
                                // Uses resumeRealtime, which the make-up resume above has just set
                                // when it ran, so the duration always starts at the latest resume.
                                long dur = duration - resumeRealtime;
                                recordPause(appContext, name,
                                        System.currentTimeMillis(), dur);
                            } catch (Throwable e) {
                                CommonUtil.log(TAG, "onActivityPaused", e);
                            }
                        }

                        @Override
                        public void onActivityCreated(Activity activity,
                                Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                        }
                    });
        } catch (Throwable e) {
            CommonUtil.log(TAG, "registerActivity", e);
        }
    }

    /**
     * Any failure while starting the service is logged and dropped, so the network listener that
     * calls this keeps working.
     */
    protected static void startSurvivalService(final Context context) {
        try {
            SurvivalService.start(context);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "startSurvivalService", e);
        }
    }

    /**
     * Returns the instance made when the class loads; it holds no state of its own.
     */
    public static QHStatAgent getQHStatAgent() {
        return instance;
    }

    /**
     * Installs CrashHandler2 as the default uncaught exception handler on the executor. The
     * previous default is kept for chaining unless it already is this handler, so repeated calls
     * do not make the handler chain to itself.
     */
    public static void onError(Context context) {

        CommonUtil.log(TAG, "onError" + ": context: " + context);

        try {
            init(context);
            final Context appContext = GlobalConfig.resolveContext(context);
            BaseTask task = new BaseTask(false) {

                @Override
                public void doTask() throws Throwable {
                    crashHandler = CrashHandler2.getInstance();
                    CrashHandler2 handler = crashHandler;
                    handler.context = appContext;
                    if (Thread.getDefaultUncaughtExceptionHandler() != handler) {
                        handler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                    }
                    Thread.setDefaultUncaughtExceptionHandler(handler);
                }
            };
            // The Thread serves only as a Runnable: the executor calls its run method, which runs
            // the task on the executor's own thread, and no new thread is started.
            Thread thread = new Thread(task);
            EventReporter.getExecutor(appContext).execute(thread);
        } catch (Throwable t) {
            CommonUtil.log(TAG, "onError", t);
        }
    }

    private static CrashHandler2 crashHandler;

    /**
     * Records a caller-supplied error with no level, so it skips the dcsdk cap applied by the
     * three-argument form.
     */
    public static void onError(final Context context, final String error) {
        CommonUtil.log(TAG, "onError" + ": context: " + context + " error: " + error);

        onError(context, error, null);

    }

    /**
     * Builds a stack record holding the error text, level, top activity name, current time and app
     * version. It saves the record under the current session id, and in debug mode uploads it at
     * once when a network is available. Failures inside the task are only logged.
     */
    public static void onError(Context context, final String error,
            final String level) {
        CommonUtil.log(TAG, "onError" + ": context: " + context + " error: " + error
                + " level: " + level);
        try {
            final Context appContext = GlobalConfig.resolveContext(context);
            BaseTask task = new BaseTask(true) {

                @Override
                public void doTask() throws Throwable {
                    try {
                        init(appContext);
                        // Caps internal "dcsdk" errors: each one kept raises GlobalConfig.mode by
                        // one, and none is kept once it reaches 3. Starting from 0, the first
                        // three are stored and the fourth and later are dropped.
                        if (level != null
                                && level.equalsIgnoreCase("dcsdk")) {
                            if (GlobalConfig.mode >= 3) {
                                return;
                            }
                            GlobalConfig.mode++;
                        }
                        JSONObject data = ReportJsonBuilder.buildStackJson(error, level,
                                CommonUtil.getTopActivityName(appContext),
                                System.currentTimeMillis(),
                                GlobalConfig.getVersion());
                        CommonUtil.log(TAG, data.toString());
                        Context services = GlobalConfig.resolveContext(appContext);
                        String session = SessionManager.getSessionId(services);
                        DataUploader.saveError(services, session, data);

                        // In debug mode an error is uploaded forcibly at once instead of waiting
                        // for the normal upload check.
                        if (QHConfig.isDebugMode(services)) {
                            boolean hasWifi = CommonUtil.isNetworkAvailable(services);
                            if (hasWifi) {
                                DataUploader.upload(appContext, true);
                            }
                        }

                    } catch (Throwable e) {
                        CommonUtil.log(TAG, "postErrorInfo", e);
                    }
                }
            };
            EventReporter.getExecutor(appContext).execute(task);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "onError", e);
        }
    }

    /**
     * Records one social login record as a "social" data item when permission 17 is granted;
     * without the permission nothing is saved and nothing is logged.
     */
    public static void onSocialEvent(Context context,
            final PlatformData platformData) {
        CommonUtil.log(TAG, "onSocialEvent" + ": context: " + context + " platformData: "
                + platformData);
        try {
            final Context appContext = GlobalConfig
                    .resolveContext(context);
            // Started here on the caller thread when needed, unlike most entry points, which leave
            // init to the queued task.
            if (!initialized)
                init(context);

            BaseTask task = new BaseTask(true) {

                @Override
                public void doTask() throws Throwable {
                    try {
                        if (GlobalConfig.getLimitFlag(appContext).hasPermission(17)) {
                            PlatformData data = platformData;
                            JSONObject sdcj = new JSONObject();
                            sdcj.put("time", data.getTime());
                            // Platform and gender are stored by enum ordinal, so reordering those
                            // enums changes the numbers already in reports.
                            sdcj.put("plat", data.getPlatform().ordinal());
                            sdcj.put("uid", data.getUserId());
                            sdcj.put("wid", data.getWeiboId());
                            sdcj.put("name", data.getName());
                            if (data.getGender() != null) {
                                sdcj.put("gender", data.getGender().ordinal());
                            }
                            // Social data is saved at L5, so after saving,
                            // DataUploader.checkUpload decides whether an upload is due.
                            DataUploadLevel level = DataUploadLevel.L5;
                            // Creates the uploader on demand, because this task can run before
                            // init's background setup has created it.
                            if (DataUploader.instance == null) {
                                DataUploader.init(appContext);
                            }
                            String appKey = CommonUtil.loadAppKey(appContext);
                            DataUploader.instance.saveData(appContext, appKey, "social", sdcj, level);
                            if (level == DataUploadLevel.L9) {
                                DataUploader.upload(appContext, true);
                            } else {
                                DataUploader.checkUpload(appContext);
                            }

                            if (QHConfig.isDebugMode(appContext)
                                    && CommonUtil.isNetworkAvailable(appContext)) {

                                try {
                                    DataUploader.upload(appContext, true);
                                } catch (Throwable e) {
                                    CommonUtil.log(TAG,
                                            "fail to post socialEventContent");
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Unexpected failures become "dcsdk" errors only when feedback flag 2 is
                        // set; they are always logged.
                        if (CommonUtil.isFlagSet(GlobalConfig.getFeedback(), 2)) {
                            String stackTrace = CommonUtil.getStackTraceText(e);
                            onError(appContext, stackTrace,
                                    "dcsdk");
                        }
                        CommonUtil.log(TAG,
                                "Exception occurred in onSocialEvent()", e);
                    }
                }

            };
            EventReporter.getExecutor(appContext).execute(task);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "onSocialEvent", e);
        }
    }

    /**
     * The basic form: count 1, level L5, plan A, no label, no map and no A/B data.
     */
    public static void onEvent(Context context, String eventId) {
        CommonUtil.log(TAG, "onEvent" + " conetext: " + context + " event_id: " + eventId);
        postEvent(context, eventId, null, null, 1,
                DataUploadLevel.L5,
                SamplingPlan.A, null, null);
    }

    /**
     * Same as the basic form but with the count acc, which the reporter uses as the event's
     * accumulated value.
     */
    public static void onEvent(Context context, String eventId, int acc) {
        CommonUtil.log(TAG, "onEvent" + " conetext: " + context + " event_id: " + eventId + " acc: " + acc);
        postEvent(context, eventId, null, null, acc,
                DataUploadLevel.L5,
                SamplingPlan.A, null, null);
    }

    /**
     * Adds a label; the map stays empty and the level and plan stay at their defaults.
     */
    public static void onEvent(Context context, String eventId, String label,
            int acc) {
        CommonUtil.log(TAG, "onEvent" + " conetext: " + context + " event_id: " + eventId + " label: " + label + " acc: " + acc);
        postEvent(context, eventId, label, null, acc,
                DataUploadLevel.L5,
                SamplingPlan.A, null, null);
    }

    /**
     * The caller picks the upload level and sampling plan; a stored per-event "l" value can still
     * override the level in resolveUploadLevel.
     */
    public static void onEvent(Context context, String eventId, String label,
            int acc, DataUploadLevel uploadLevel, SamplingPlan samplingPlan) {
        CommonUtil.log(TAG, "onEvent" + ": context: " + context + " event_id: " + eventId + " label: " + label + " acc: " + acc + " level: " + uploadLevel + " plan: " + samplingPlan);
        postEvent(context, eventId, label, null, acc,
                uploadLevel, samplingPlan, null, null);
    }

    /**
     * Map form: the map is copied in postEvent, so later changes by the caller do not reach the
     * queued event.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        CommonUtil.log(TAG, "onEvent" + ": context: " + context + " event_id: " + eventId + " map: " + map);
        postEvent(context, eventId, null, map, 1,
                DataUploadLevel.L5,
                SamplingPlan.A, null, null);
    }

    public static void onEvent(Context context, String eventId,
            Map<String, String> map, int acc) {
        CommonUtil.log(TAG, "onEvent" + ": context: " + context + " event_id: " + eventId + " map: " + map + " acc: " + acc);
        postEvent(context, eventId, null, map, acc,
                DataUploadLevel.L5,
                SamplingPlan.A, null, null);
    }

    /**
     * Map form with explicit level and plan; no label is sent with map events in any of these
     * overloads.
     */
    public static void onEvent(Context context, String eventId,
            Map<String, String> map, int acc, DataUploadLevel uploadLevel,
            SamplingPlan samplingPlan) {

        CommonUtil.log(TAG, "onEvent" + ": context: " + context + " event_id: " + eventId + " map: " + map + " acc: " + acc + " level: " + uploadLevel + " plan: " + samplingPlan);
        postEvent(context, eventId, null, map, acc,
                uploadLevel, samplingPlan, null, null);
    }

    /**
     * The fullest map form, which also passes an A/B test case name and tag through to
     * EventReporter.
     */
    public static void onEvent(Context context, String eventId,
            Map<String, String> map, int acc, DataUploadLevel uploadLevel,
            SamplingPlan samplingPlan, String testCase, AbTestTag testTag) {
        CommonUtil.log(TAG, "onEvent" + ": context: " + context + " event_id: " + eventId + " map: " + map + " acc: " + acc + " level: " + uploadLevel + " plan: " + samplingPlan + " testCase: " + testCase + " testTag: " + testTag);
        postEvent(context, eventId, null, map, acc,
                uploadLevel, samplingPlan, testCase, testTag);
    }

    /**
     * A status is sent through the same count slot as acc, so a status event is an ordinary event
     * whose count is the status value.
     */
    public static void onStatusEvent(Context context, String eventId, int status) {
        CommonUtil.log(TAG, "onStatusEvent" + ": context: " + context + " event_id: " + eventId + " status: " + status);
        postEvent(context, eventId, null, null, status,
                DataUploadLevel.L5,
                SamplingPlan.A, null, null);
    }

    public static void onStatusEvent(Context context, String eventId,
            String label, int status) {
        CommonUtil.log(TAG, "onStatusEvent" + ": context: " + context + " event_id: " + eventId + "label: " + label + " status: " + status);
        postEvent(context, eventId, label, null, status,
                DataUploadLevel.L5,
                SamplingPlan.A, null, null);
    }

    /**
     * The level is fixed at L5 here even though the plan and A/B data come from the caller.
     */
    public static void onStatusEvent(Context context, String eventId, String label, int status, SamplingPlan samplingPlan, String testCase, AbTestTag testTag) {
        CommonUtil.log(TAG, "onStatusEvent" + ": context: " + context + " event_id: " + eventId + "label: " + label + " status: " + status + " plan: " + samplingPlan + " testCase: " + testCase + " testTag: " + testTag);
        postEvent(context, eventId, label, null, status,
                DataUploadLevel.L5,
                samplingPlan, testCase, testTag);
    }

    /**
     * Same as the labelled form with a null label, which still ends up as a "label" key with a
     * null value in the event map.
     */
    public static void onPushEvent(Context context, String messageId, long type) {
        CommonUtil.log(TAG, "onPushEvent" + " context: " + context + " messageId: " + messageId + " type: " + type);
        onPushEvent(context, messageId, type, null);
    }

    /**
     * Sends one "__DC_PUSH__" event carrying id, type and label straight to the network when
     * permission 16 is granted. In recorder or manual mode it is only saved to the local cache; a
     * failed direct send is also cached unless performance level 2 is set.
     */
    public static void onPushEvent(Context context, String message_id,
            long type, String label) {
        CommonUtil.log(TAG,
                "onPushEvent" + ": "
                        + String.format("context: " + context + "message_id: %s type: %d lable: %s",
                                message_id, type, label));

        try {
            // The session check runs on the caller thread with the raw context, before the task is
            // queued.
            SessionManager.checkSession(context, sessionStartTime);
            Context appContext = GlobalConfig.resolveContext(context);

            HashMap<String, String> map = new HashMap<String, String>(3);
            map.put("id", message_id);
            map.put("type", String.valueOf(type));
            map.put("label", label);
            // The timestamp is taken at call time, so queue delay does not move the event's
            // recorded time.
            final long timestamp = System.currentTimeMillis();
            final Context finalContext = appContext;
            final HashMap<String, String> finalMap = map;
            final long finalType = type;

            BaseTask task = new BaseTask(true) {
                @Override
                public void doTask() throws Throwable {
                    try {
                        // Both components are created on demand because a push can be reported
                        // before init's background task has set them up.
                        if (!DataUploader.isInitialized()) {
                            DataUploader.init(finalContext);
                        }
                        if (!NetworkSender.isInitialized()) {
                            NetworkSender.init(finalContext);
                        }
                        if (GlobalConfig.getLimitFlag(finalContext).hasPermission(16)) {
                            JSONObject data = ReportJsonBuilder.buildEventJson(finalContext,
                                    "__DC_PUSH__",
                                    null,
                                    finalMap, 1,
                                    null,
                                    null, timestamp);

                            if (QHConfig
                                    .isRecorderMode()
                                    || QHConfig
                                            .isManualMode(finalContext)) {
                                DataUploader
                                        .saveEvent(finalContext,
                                                data,
                                                false,
                                                DataUploadLevel.L5);
                            } else {
                                // Push types 1 and 3 send a "type" of 1 with the batch, and any
                                // other type sends none. Example: type 3 gives
                                // {"event":[data],"type":1}; type 2 gives {"event":[data]}.
                                boolean isSent = sendEventData(
                                        finalContext, "event",
                                        data,
                                        (finalType == 1
                                                || finalType == 3) ? 1 : 0);

                                // Only a failed direct send is cached; a sent push is not saved
                                // locally.
                                if (!isSent
                                        && !QHConfig
                                                .isPerformanceLevel(2)) {
                                    CommonUtil.log(TAG,
                                            "发送失败，加入本地缓存");
                                    DataUploader
                                            .saveEvent(finalContext,
                                                    data,
                                                    false,
                                                    DataUploadLevel.L5);
                                }
                            }
                        } else {
                            CommonUtil.logWarn(
                                    TAG,
                                    "Qdas SDK  没有开通'自定义事件'权限，如需开通，请联系数据中心");
                        }
                    } catch (Throwable e) {
                        if (CommonUtil.isFlagSet(GlobalConfig.getFeedback(),
                                2)) {
                            String stackTrace = CommonUtil.getStackTraceText(e);
                            onError(finalContext, stackTrace,
                                    "dcsdk");
                        }
                        CommonUtil.log(TAG, "", e);
                    }
                }
            };
            EventReporter.getExecutor(appContext).execute(task);

        } catch (Throwable e) {
            CommonUtil.log(TAG, "onPushEvent", e);
        }
    }

    /**
     * Wraps one record as a single-item JSON array under tag and adds "type" only when it is
     * positive. It loads remote config before every send, then returns NetworkSender's result. A
     * JSON error while building is logged and the partly built object is still sent.
     */
    private static boolean sendEventData(Context context, String tag, JSONObject data, long type) {

        JSONObject uploadData = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(data);
            uploadData.put(tag, array);

            if (type > 0) {
                uploadData.put("type", type);
            }
        } catch (Throwable e) {
            CommonUtil.log(TAG, "", e);
        }
        CommonUtil.log(TAG, uploadData.toString());

        ConfigLoader.load(context);

        return NetworkSender.send(context, uploadData);
    }

    /**
     * Turns the download fields into a string map under short keys, with type formatted in
     * decimal, and reports it as the "__DC_DOWN__" event through the map form of onEvent, so it
     * passes through postEvent's copy and level lookup.
     */
    public static void onDownEvent(Context context, String si, long type, String fm, String position, String at, String rid, String label, DataUploadLevel uploadLevel, SamplingPlan samplingPlan) {
        CommonUtil.log(TAG, "onDownEvent" + ": context: " + context + " resource_id: " + si
                + " type: " + type + " source: " + fm + " position: " + position + " operation: " + at
                + " refererId: " + rid + "label: " + label + "uploadLevel: " + uploadLevel
                + " samplingPlan: " + samplingPlan);
        HashMap<String, String> map = new HashMap<String, String>(7);

        map.put("si", si);
        map.put("type", String.valueOf(type));
        map.put("fm", fm);
        map.put("pos", position);
        map.put("at", at);
        map.put("rid", rid);
        map.put("label", label);

        onEvent(context, "__DC_DOWN__", map, 1, uploadLevel, samplingPlan);
    }

    /**
     * Registers without a provider, so no "accountProvider" key is added.
     */
    public static void onRegister(String accountId, final Map<String, Object> accountInfo) {
        onRegister(accountId, null, accountInfo);
    }

    /**
     * Reports "$on_register" at L9 with plan NONE and then asks EventUploader to report it at
     * once. It calls EventReporter directly, so it skips postEvent's session check and the stored
     * per-event level.
     */
    public static void onRegister(String accountId, String accountProvider, final Map<String, Object> accountInfo) {
        try {
            // An empty account id ends the call with a warning and records nothing.
            if (TextUtils.isEmpty(accountId)) {
                CommonUtil.logWarn(TAG, "onRegister accoundId 不能为空 ");
            } else {

                // Extra info is copied, so the keys added in the task never reach the caller's
                // map; an accountId entry in the info is overwritten by the account id.
                Map<String, Object> customEvent = new HashMap<String, Object>();
                if (accountInfo != null && accountInfo.size() > 0) {
                    customEvent.putAll(accountInfo);
                }

                final String finalAccountProvider = accountProvider;
                final String finalAccountId = accountId;
                final Map<String, Object> finalCustomEvent = customEvent;

                BaseTask task = new BaseTask(false) {
                    @Override
                    public void doTask() throws Throwable {
                        if (!TextUtils.isEmpty(finalAccountProvider)) {
                            finalCustomEvent.put("accountProvider", finalAccountProvider);
                        }
                        finalCustomEvent.put("accountId", finalAccountId);
                        Context appContext = GlobalConfig.getApplicationContext();
                        EventReporter.onEvent(appContext, "$on_register",
                                null, finalCustomEvent,
                                1,
                                DataUploadLevel.L9,
                                SamplingPlan.NONE,
                                null,
                                null);
                        EventUploader.report(appContext, "$on_register");
                    }
                };
                // Uses submit rather than execute, so an exception from the task is kept in the
                // discarded Future and not passed to the thread's uncaught handler.
                EventReporter.getExecutor(GlobalConfig.getApplicationContext()).submit(task);

            }
        } catch (Throwable t) {
            CommonUtil.log(TAG, "onRegister", t);
        }

    }

    /**
     * Stores the account id and provider under "uid" and "uid_provider" in PrefStore, then posts
     * "$account_login" at L9. The event passes through postEvent, which queues a second task
     * behind this one. A null provider is stored and sent as null.
     */
    public static void onAccountLogin(String accountId, String accountProvider) {
        try {
            if (TextUtils.isEmpty(accountId)) {
                CommonUtil.logWarn(TAG, "accountId  不能为空");
            } else {
                final Context appContext = GlobalConfig.getApplicationContext();
                final String finalAccountProvider = accountProvider;
                final String finalAccountId = accountId;

                BaseTask task = new BaseTask(true) {
                    @Override
                    public void doTask() throws Throwable {
                        PrefStore.put(appContext, "uid", finalAccountId);
                        PrefStore.put(appContext, "uid_provider", finalAccountProvider);
                        Map<String, String> finalCustomEvent = new HashMap<String, String>();
                        finalCustomEvent.put("accountId", finalAccountId);
                        finalCustomEvent.put("accountProvider", finalAccountProvider);
                        // postEvent runs its session check on this worker thread and enqueues the
                        // real save after every task already waiting.
                        postEvent(appContext, "$account_login",
                                null, finalCustomEvent,
                                1,
                                DataUploadLevel.L9,
                                SamplingPlan.NONE,
                                null,
                                null);
                    }
                };

                EventReporter.getExecutor(appContext).execute(task);

            }
        } catch (Throwable t) {
            CommonUtil.log(TAG, "onAccountLogin", t);
        }

    }

    public static void onAccountLogin(String accountId) {
        onAccountLogin(accountId, null);
    }

    /**
     * Reads the stored account, posts "$account_logout" with it and then clears both keys. It does
     * nothing but warn when neither id nor provider was stored, so a second logout in a row only
     * logs.
     */
    public static void onAccountLogout() {
        try {
            final Context appContext = GlobalConfig.getApplicationContext();

            BaseTask task = new BaseTask(true) {
                @Override
                public void doTask() throws Throwable {
                    String accountId = PrefStore.getString(appContext,
                            "uid", null);
                    String accountProvider = PrefStore.getString(appContext,
                            "uid_provider", null);
                    if (TextUtils.isEmpty(accountId) && TextUtils.isEmpty(accountProvider)) {
                        CommonUtil.logWarn(TAG, "accountId and accountProvider 都为空");
                    } else {
                        Map<String, String> customEvent = new HashMap<String, String>();
                        customEvent.put("accountId", accountId);
                        customEvent.put("accountProvider", accountProvider);
                        // The event map already holds the values, so clearing the stored keys
                        // right after does not affect the queued event.
                        postEvent(appContext, "$account_logout",
                                null, customEvent,
                                1,
                                DataUploadLevel.L9,
                                SamplingPlan.NONE,
                                null,
                                null);
                        PrefStore.put(appContext, "uid", null);
                        PrefStore.put(appContext, "uid_provider", null);
                    }
                }
            };
            EventReporter.getExecutor(appContext).execute(task);
        } catch (Throwable t) {
            CommonUtil.log(TAG, "onAccountLogout", t);
        }

    }

    /**
     * Reports "$on_pay" at L9 with plan NONE and the amount boxed as a Double; an empty item is
     * left out, and extra info is copied so the caller's map stays unchanged. EventUploader is
     * then asked to report the event at once.
     */
    public static void onPay(final String item, final double amount, final Map<String, Object> eventInfo) {
        try {
            Map<String, Object> customEvent = new HashMap<String, Object>();
            if (eventInfo != null && eventInfo.size() > 0) {
                customEvent.putAll(eventInfo);
            }
            final Context appContext = GlobalConfig.getApplicationContext();
            final Map<String, Object> finalCustomEvent = customEvent;
            BaseTask task = new BaseTask(false) {
                @Override
                public void doTask() {
                    if (!TextUtils.isEmpty(item)) {
                        finalCustomEvent.put("item", item);
                    }
                    finalCustomEvent.put("amount", amount);
                    EventReporter.onEvent(appContext,
                            "$on_pay",
                            null, finalCustomEvent,
                            1,
                            DataUploadLevel.L9,
                            SamplingPlan.NONE,
                            null,
                            null);
                    EventUploader.report(appContext, "$on_pay");
                }
            };
            EventReporter.getExecutor(appContext).submit(task);
        } catch (Throwable t) {
            CommonUtil.log(TAG, "onPay", t);
        }
    }

    /**
     * Reports "$order" with the transaction id, currency type and amount under fixed "$"-prefixed
     * keys at L9, then asks EventUploader to report it at once; nulls are stored as given.
     */
    public static void onOrder(final String transactionId, final String currencyType, final double currencyMount) {
        try {
            final Context appContext = GlobalConfig.getApplicationContext();
            BaseTask task = new BaseTask(false) {
                @Override
                public void doTask() {

                    Map<String, Object> customEvent = new HashMap<String, Object>();
                    customEvent.put("$transactionId", transactionId);
                    customEvent.put("$currenyType", currencyType);
                    customEvent.put("$currencyAmount", currencyMount);
                    EventReporter.onEvent(appContext,
                            "$order",
                            null, customEvent,
                            1,
                            DataUploadLevel.L9,
                            SamplingPlan.NONE,
                            null,
                            null);
                    EventUploader.report(appContext, "$order");
                }
            };
            EventReporter.getExecutor(appContext).submit(task);
        } catch (Throwable t) {
            CommonUtil.log(TAG, "onOrder", t);
        }

    }

    /**
     * Funnel for every onEvent, onStatusEvent and account event. The session check runs on the
     * caller thread; the map is copied so later changes by the caller have no effect, and a null
     * or empty map becomes an empty one, not null. The upload level is resolved on the worker
     * thread because it reads stored preferences.
     */
    private static void postEvent(Context context, final String eventId, final String label, final Map<String, String> map,
            final int acc, final DataUploadLevel uploadLevel,
            final SamplingPlan samplingPlan, final String testCase,
            final AbTestTag testTag) {
        try {
            final Context appContext = GlobalConfig
                    .resolveContext(context);
            SessionManager.checkSession(appContext, sessionStartTime);
            final Map<String, String> finalEventMap = new HashMap<String, String>();
            if (map != null && map.size() > 0) {
                finalEventMap.putAll(map);
            }
            BaseTask task = new BaseTask(false) {
                @Override
                public void doTask() throws Throwable {
                    DataUploadLevel resolvedLevel = resolveUploadLevel(appContext, eventId, uploadLevel);
                    EventReporter.onEvent(appContext,
                            eventId, label,
                            finalEventMap, acc,
                            resolvedLevel,
                            samplingPlan,
                            testCase, testTag);
                }
            };
            EventReporter.getExecutor(appContext).execute(task);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "onEvent", e);
        }
    }

    /**
     * A per-event entry in the stored event list can override the caller's level: "l" of 5 gives
     * L5 and 9 gives L9, and any other value keeps the given level. If "t" is present, the event
     * is also reported through EventUploader once it is saved. A missing entry or bad JSON leaves
     * the level unchanged.
     */
    private static DataUploadLevel resolveUploadLevel(Context appContext, String eventId, DataUploadLevel uploadLevel) {
        try {
            // The per-event control entry is a JSON string stored in the "SP_EVENTLIST_FILE_NAME"
            // preferences under the event id.
            String eventStr = SharedPreferencesUtil.getString2(appContext,
                    "SP_EVENTLIST_FILE_NAME",
                    eventId);
            if (TextUtils.isEmpty(eventStr)) {
                CommonUtil.log(TAG, "onEvent eventName is not in control eventList eventName: " + eventId);
            } else {
                JSONObject json = new JSONObject(eventStr);
                if (json.has("t")) {
                    // Queued behind the task that saves this event, so the upload carries it.
                    EventReporter.getExecutor(appContext).execute(new BaseTask(false) {
                        @Override
                        public void doTask() {
                            EventUploader.report(appContext, eventId);
                        }
                    });
                }
                if (json.has("l")) {
                    int fd = json.getInt("l");
                    if (fd == 5) {
                        uploadLevel = DataUploadLevel.L5;
                    } else if (fd == 9) {
                        uploadLevel = DataUploadLevel.L9;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return uploadLevel;
    }

    /**
     * Manual pause for apps that did not register lifecycle callbacks. It uses the name from the
     * last resume and the elapsed realtime since then: resumed at 5,000 and paused at 12,500 gives
     * 7,500 ms.
     */
    public static void onPause(Context context) {
        CommonUtil.log(TAG, "onPause" + ": context: " + context);
        try {
            if (activityCallbacksRegistered)
                return;
            recordPause(GlobalConfig.resolveContext(context),
                    currentActivityName, System.currentTimeMillis(),
                    SystemClock.elapsedRealtime() - resumeRealtime);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "onPause", e);
        }
    }

    /**
     * Saves the pause time and informs SessionManager, then posts a page record that spans the
     * session start to the pause. sessionStartTime is read on the caller thread, so a resume that
     * arrives before the task runs cannot change this record's start.
     */
    private static void recordPause(final Context context, final String activityName,
            final long pause, final long duration) {
        try {
            final long sessionID;
            // With no resume recorded in this process, there is no start time to pair with, so the
            // pause is dropped with only a log warning.
            if (sessionStartTime <= 0) {
                if (isLoggingEnabled()) {
                    Log.w(TAG, "start is 0");
                }
                return;
            }
            sessionID = sessionStartTime;

            BaseTask task = new BaseTask(true) {
                @Override
                public void doTask() throws Throwable {
                    try {
                        // The pause time is stored before any other step in this task, so an error
                        // in the inner block still leaves it saved for the next resume.
                        SessionManager.savePauseTime(context, pause);
                        // recordResume writes 0 back to this key, so a non-zero value marks that
                        // the last recorded activity event was a pause.
                        SharedPreferencesUtil.putValue(context, "QH_SDK_sessionID", "session_last_onpause_time", Long.valueOf(pause));
                        try {
                            if (!initialized) {
                                init(context);
                            }
                            SessionManager.onActivityPause(context, activityName, duration, pause);
                            if (durationTrackEnabled) {
                                // The page record uses the session start wall-clock time and the
                                // pause time as its ends, the realtime duration as its length, and
                                // A as its tag.
                                postPageInfo(context, activityName, sessionID, pause, duration, null, null, AbTestTag.A);
                            }
                        } catch (Throwable e) {
                            CommonUtil.log(TAG, "postOnPauseInfo", e);
                        }

                    } catch (Throwable e) {
                        if (CommonUtil.isFlagSet(GlobalConfig.getFeedback(), 2)) {
                            String stackTrace = CommonUtil.getStackTraceText(e);
                            onError(context, stackTrace, "dcsdk");
                        }
                    }
                }
            };
            EventReporter.getExecutor(context).execute(task);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "onPause", e);
        }
    }

    /**
     * Manual resume that reads the name of the top activity, because the caller passes none; it is
     * ignored once lifecycle callbacks are registered.
     */
    public static void onResume(Context context) {
        CommonUtil.log(TAG, "onResume" + ": context: " + context);
        try {
            if (activityCallbacksRegistered)
                return;
            recordResume(GlobalConfig.resolveContext(context),
                    CommonUtil.getTopActivityName(context),
                    SystemClock.elapsedRealtime());
        } catch (Throwable e) {
            CommonUtil.log(TAG, "onResume", e);
        }
    }

    /**
     * Manual resume with a caller-given activity name; like the other manual form, it returns
     * early once lifecycle callbacks are registered.
     */
    public static void onResume(Context context, String activityName) {
        CommonUtil.log(TAG, String.format("onResume" + " conetext: " + context + "activityName: %s ", activityName));
        try {
            if (activityCallbacksRegistered)
                return;
            recordResume(GlobalConfig.resolveContext(context),
                    activityName,
                    SystemClock.elapsedRealtime());
        } catch (Throwable e) {
            CommonUtil.log(TAG, "onResume", e);
        }
    }

    /**
     * The static timing fields are set on the caller thread, so a pause right after sees them even
     * before the queued task runs. The task resets the stored pause time and asks SessionManager
     * whether a new session starts. Only then does it mark today's start date, save the client
     * header data and either upload or set uploadFailed so the connectivity listener retries.
     */
    private static void recordResume(final Context context, final String activityName, final long timestamp) {

        try {
            // The wall-clock session start is always now, even when the timestamp passed in is an
            // older realtime, as in the lifecycle make-up resume.
            sessionStartTime = System.currentTimeMillis();
            resumeRealtime = timestamp;
            currentActivityName = activityName;
            CommonUtil.log("Session", "onResume" + "------->" + currentActivityName);

            BaseTask task = new BaseTask(true) {
                @Override
                public void doTask() throws Throwable {
                    try {
                        SharedPreferencesUtil.putValue(context, "QH_SDK_sessionID", "session_last_onpause_time", Long.valueOf(0L));
                        init(context);
                        Boolean needStartSession = SessionManager.shouldStartSession(context, sessionStartTime);
                        if (needStartSession) {
                            DailyRecord.markToday(context,
                                    DailyRecord.PrefKey.StartDate
                                            .name());
                            String appkey = CommonUtil.loadAppKey(context);
                            JSONObject data = HeaderBuilder.buildHeader(context, appkey, false);

                            CommonUtil.log(TAG, data.toString());
                            // needStartSession is true inside this branch, so the value passed
                            // here is 3.
                            DataUploader.saveClientData(context, data, needStartSession ? 3L : 0L, DataUploadLevel.L5);
                            // Without a network, the header stays cached and uploadFailed is set,
                            // which lets init's connectivity listener upload forcibly once a
                            // network appears.
                            boolean hasWifi = CommonUtil.isNetworkAvailable(context);
                            if (hasWifi) {
                                DataUploader.upload(context, needStartSession);
                            } else {
                                CommonUtil.log("clientData", data.toString());
                                setUploadFailed(true);
                            }
                        }
                    } catch (Throwable e) {
                        if (CommonUtil.isFlagSet(GlobalConfig.getFeedback(), 2)) {
                            String stackTrace = CommonUtil.getStackTraceText(e);
                            onError(context, stackTrace, "dcsdk");
                        }
                    }
                }
            };
            EventReporter.getExecutor(context).execute(task);

        } catch (Throwable e) {
            CommonUtil.log(TAG, "", e);
        }

    }

    /**
     * Only one page is tracked: a second onPageStart before onPageEnd overwrites the id and both
     * start marks.
     */
    public static void onPageStart(Context context, String pageId) {
        CommonUtil.log(TAG, String.format(
                "onPageStart" + " conetext: " + context + "pageId: %s ",
                pageId));

        try {
            if (!initialized) {
                init(context);
            }
            pageStartTime = System.currentTimeMillis();
            pageStartRealtime = SystemClock.elapsedRealtime();
            currentPageId = pageId;
            CommonUtil.log("Page", "Start:" + pageId + "," + pageStartTime);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "onPageStart", e);
        }
    }

    public static void onPageEnd(Context context, String pageId) {
        CommonUtil.log(TAG, String.format("onPageEnd" + " conetext: " + context + "pageId: %s ", pageId));
        // No label, no test case and tag A.
        onPageEnd(context, pageId, null, null, AbTestTag.A);
    }

    public static void onPageEnd(Context context, String pageId, String label) {
        CommonUtil.log(TAG, String.format("onPageEnd" + " conetext: " + context + "pageId: %s label: %s",
                pageId,
                label));
        onPageEnd(context, pageId, label, null, AbTestTag.A);
    }

    /**
     * Posts the page using the stored start time and the realtime elapsed since onPageStart. If
     * the end id differs from the start id, only an error is logged and the record is still posted
     * under the end id. Example: start "A" at realtime 500, end "B" at realtime 3,500, which gives
     * page "B" with 3,000 ms.
     */
    public static void onPageEnd(Context context, String pageId, String label,
            String testCase, AbTestTag testTag) {
        CommonUtil.log(TAG, String
                .format(
                        "onPageEnd" + " conetext: " + context
                                + "pageId: %s label: %s testCase: %s AbTestTag: %s",
                        pageId, label, testCase, testTag));
        try {
            long pageEndTime = System.currentTimeMillis();
            final long pageDurRealTime = SystemClock.elapsedRealtime() - pageStartRealtime;
            String startPageId = currentPageId;
            final String endPageId = pageId;
            long startTime = pageStartTime;
            CommonUtil.log("Page", "End:" + pageId + "," + pageEndTime
                    + ",startId=" + startPageId + ",durRealTime=" + pageDurRealTime);

            // A null pageId throws here, and the catch below only logs it, so nothing is posted
            // for that call.
            if (!endPageId.equalsIgnoreCase(startPageId)) {
                CommonUtil.logErrorMessage("Page",
                        "onPageEnd时的页面名与onPageStart时的页面名不一样，抛弃前一个页面的数据");
            }
            postPageInfo(GlobalConfig.resolveContext(context),
                    endPageId, startTime,
                    pageEndTime, pageDurRealTime,
                    label, testCase, testTag);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "onPageEnd", e);
        }

    }

    /**
     * Posts a page record only when permission 11 is granted and the "activity" sample allows it.
     * The record is saved as "activity" data under the current session id at the level stored for
     * Page, L5 by default, and checkUpload then decides whether to send it. In debug mode with a
     * network, it is uploaded at once.
     */
    private static void postPageInfo(final Context context, final String pageName,
            final long pageStartTime,
            final long pageEndTime, final long pageDurarion,
            final String label, final String testCase,
            final AbTestTag testTag) {

        BaseTask task = new BaseTask(true) {
            @Override
            public void doTask() throws Throwable {
                try {
                    if (!initialized) {
                        init(context);
                    }
                    if (GlobalConfig.getLimitFlag(context).hasPermission(11)
                            && GlobalConfig.isSampled(context, "activity")) {
                        String cacheLevelText = ExtraTagStore.getString(context, "DataUploadLevel" + DataType.Page.name(), DataUploadLevel.L5.name());
                        JSONObject pageInfo = ReportJsonBuilder.buildSessionJson(pageName,
                                pageStartTime, pageEndTime, pageDurarion, label, testCase, testTag);
                        CommonUtil.log(TAG, pageInfo.toString());
                        String sid = SessionManager.getSessionId(context);
                        // valueOf throws for a stored name that is not L1, L5 or L9; the catch
                        // below treats that like any other failure and saves no record.
                        DataUploadLevel uploadLevel = DataUploadLevel.valueOf(cacheLevelText);
                        if (DataUploader.instance == null) {
                            DataUploader.init(context);
                        }
                        String appKey = CommonUtil.loadAppKey(context);
                        DataUploader.instance.saveSessionData(context, appKey,
                                "activity", sid,
                                pageInfo, uploadLevel);
                        DataUploader.checkUpload(context);

                        if (QHConfig.isDebugMode(context)
                                && CommonUtil.isNetworkAvailable(context)) {
                            CommonUtil.log("activityInfo",
                                    pageInfo.toString());
                            DataUploader.upload(context, true);
                        }

                    } else {
                        CommonUtil.logWarn(
                                TAG,
                                "Qdas SDK 没有开通'页面访问路径'权限或者设置了'采样'，如有问题请联系数据中心");
                        CommonUtil.log(TAG, "ActivityFlag:" + GlobalConfig.getLimitFlag(context).hasPermission(11)
                                + ",shouldReport:"
                                + GlobalConfig.isSampled(context, "activity"));
                    }

                } catch (Exception e) {
                    if (CommonUtil.isFlagSet(GlobalConfig.getFeedback(), 2)) {
                        String stackTrace = CommonUtil.getStackTraceText(e);
                        onError(context, stackTrace, "dcsdk");
                    }

                    CommonUtil.log(TAG, "", e);
                }
            }
        };

        EventReporter.getExecutor(context).execute(task);

    }

    /**
     * Forces an upload of everything queued, after init and a session check, all on the executor;
     * any failure is only logged.
     */
    public static void upload(Context context) {
        CommonUtil.log(TAG, "upload" + ": context: " + context);
        final Context appContext = context.getApplicationContext();
        BaseTask task = new BaseTask(false) {

            @Override
            public void doTask() throws Throwable {
                try {
                    QHStatAgent.init(appContext);
                    SessionManager.checkSession(appContext, sessionStartTime);
                    DataUploader.upload(appContext, true);
                } catch (Throwable e) {
                    CommonUtil.log(TAG, "upload", e);
                }
            }
        };
        EventReporter.getExecutor(appContext).execute(task);
    }

    /**
     * Only policies 0 and 1 are accepted; any other value is ignored. Moving from a stored 0 to 1
     * first starts an unforced upload of queued data. The new policy is then saved under
     * "local_report_policy" as a Long.
     */
    @SuppressLint("InlinedApi")
    public static void setDefaultReportPolicy(Context context, final int iPolicy) {
        CommonUtil.log(TAG, "setDefaultReportPolicy" + ": context: " + context + " reportModel: " + iPolicy);
        try {
            init(context);
            Context appContext = GlobalConfig.resolveContext(context);
            CommonUtil.log("reportType", String.valueOf(iPolicy));

            if (iPolicy == 0
                    || iPolicy == 1) {
                if (iPolicy == 1 && CommonUtil.getLocalReportPolicy(appContext) == 0) {
                    DataUploader.upload(appContext, false);
                } else if (iPolicy == 0 && CommonUtil.getLocalReportPolicy(appContext) == 1) {
                    PrefStore.remove(appContext, "local_report_policy");
                }
                PrefStore.put(appContext, "local_report_policy", Long.valueOf(iPolicy));
            }
        } catch (Throwable e) {
            CommonUtil.log(TAG, "setDefaultReportPolicy", e);
        }
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Only changes the flag; init reads it once when configuring A/B logging, so turning logging
     * on later does not enable AbTestLog debugging.
     */
    public static void setLoggingEnabled(boolean enableLogging) {
        CommonUtil.log(TAG,
                "setLoggingEnabled" + " enableLogging: " + enableLogging);
        loggingEnabled = enableLogging;
    }

    /**
     * Stores the tags in ExtraTagStore and writes them into the report header field "tag" on the
     * executor, so events queued earlier are handled before the header changes.
     */
    public static void setTags(Context context, final String tags) {
        CommonUtil.log(TAG, "setTags" + ": context: " + context + " tags: " + tags);
        try {
            final Context appContext = GlobalConfig.resolveContext(context);
            BaseTask task = new BaseTask(true) {

                @Override
                public void doTask() throws Throwable {
                    ExtraTagStore.putString(appContext, "tag", tags);
                    HeaderBuilder.setHeaderField(appContext, CommonUtil.loadAppKey(appContext), "tag", tags);
                }
            };
            EventReporter.getExecutor(appContext).execute(task);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "setTags", e);
        }
    }

    /**
     * A null context only logs an error. Otherwise the value is stored at the given index and
     * copied into the header, in that order, on the executor.
     */
    public static void setExtraTag(Context context, final String tagValue, final ExtraTagIndex tagIndex) {
        CommonUtil.log(TAG, "setExtraTag" + ": context: " + context + " tagValue: " + tagValue + " ExtraTagIndex:" + tagIndex);
        try {
            if (context == null) {
                CommonUtil.logErrorMessage(TAG, "参数context为空值，请传入非空值");
            } else {
                final Context appContext = GlobalConfig.resolveContext(context);
                BaseTask task = new BaseTask(true) {
                    @Override
                    public void doTask() throws Throwable {
                        ExtraTagStore.putExtraTag(appContext, tagValue, tagIndex);
                        HeaderBuilder.setExtraTag(appContext, tagValue, tagIndex);
                    }
                };
                EventReporter.getExecutor(appContext).execute(task);
            }

        } catch (Throwable e) {
            CommonUtil.log(TAG, "setExtraTag", e);
        }
    }

    /**
     * Stores the id as "uid" in ExtraTagStore, where init reads it for the A/B client, and sets
     * header field "u". An id set after init does not reach the A/B client configured there.
     */
    @Deprecated
    public static void setUserId(Context context, final String userId) {
        CommonUtil.log(TAG, "setUserId" + ": context: " + context + " userId: " + userId);
        try {
            final Context appContext = GlobalConfig.resolveContext(context);
            BaseTask task = new BaseTask(true) {
                @Override
                public void doTask() throws Throwable {
                    ExtraTagStore.putString(appContext, "uid", userId);
                    HeaderBuilder.setHeaderField(appContext, CommonUtil.loadAppKey(appContext), "u", userId);
                }
            };
            EventReporter.getExecutor(appContext).execute(task);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "setUserId", e);
        }

    }

    /**
     * Unlike the other setters, this runs on the caller thread with the raw context and sets
     * header field "ch" at once.
     */
    public static void setChannel(Context context, String channel) {
        CommonUtil.log(TAG, "setChannel" + ": context: " + context + " channel: " + channel);
        try {
            QHStatAgent.channel = channel;
            HeaderBuilder.setHeaderField(context, CommonUtil.loadAppKey(context), "ch", channel);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "setChannel", e);
        }
    }

    /**
     * The context is not used; the result is whatever setChannel stored, or null before any call.
     */
    public static String getChannel(Context context) {
        return channel;
    }

    /**
     * Returns null when CommonUtil.getDeviceUniqueId throws; the error is only logged.
     */
    public static String getM2(Context context) {
        String m2 = null;
        try {
            m2 = CommonUtil.getDeviceUniqueId(context);
        } catch (Throwable e) {
            CommonUtil.log(TAG, "getM2", e);
        }
        return m2;
    }

    /**
     * Calls init first, so the flag change comes after setup has been queued.
     */
    public static void openActivityDurationTrack(Context context, boolean enabled) {
        CommonUtil.log(TAG, "openActivityDurationTrack" + ": context: " + context + "enabled: " + enabled);
        try {
            init(context);
            durationTrackEnabled = enabled;
        } catch (Throwable e) {
            CommonUtil.log(TAG, "openActivityDurationTrack", e);
        }
    }

    /**
     * Adds, once, a listener that on screen-on or a connectivity change may start SurvivalService.
     * Nothing starts in manual mode; in debug mode it always starts. For network type -101 it
     * starts only if no survival send is recorded today. For other types it starts when the
     * background interval has passed or no send is recorded today.
     */
    @Deprecated
    public static void survivalFeedback(final Context context) {
        CommonUtil.log(TAG, "survivalFeedback" + " context: " + context);
        try {
            final Context appContext = GlobalConfig.resolveContext(context);

            CommonUtil.log("survivalFeedback", "registed=" + survivalFeedbackRegistered);
            if (!survivalFeedbackRegistered) {

                NetworkScreenMonitor.addListener(
                        appContext,
                        new NetworkScreenMonitor.StateListener() {

                            @Override
                            public void onScreenOn(
                                    boolean networkIsAvailable,
                                    int netWorkType) {
                                CommonUtil.log("survivalFeedback",
                                        "onScreenOn:networkIsAvailable="
                                                + networkIsAvailable
                                                + ",networkClass="
                                                + netWorkType);
                                reportNetworkState(networkIsAvailable,
                                        netWorkType);
                            }

                            @Override
                            public void onScreenOff() {
                            }

                            @Override
                            public void onConnectivityChanged(
                                    boolean networkIsAvailable,
                                    int netWorkType) {
                                CommonUtil.log("survivalFeedback",
                                        "onConnectivityChanged:networkIsAvailable="
                                                + networkIsAvailable
                                                + ",networkClass="
                                                + netWorkType);
                                reportNetworkState(networkIsAvailable,
                                        netWorkType);
                            }

                            private void reportNetworkState(
                                    boolean networkIsAvailable,
                                    int netWorkType) {
                                CommonUtil.log("survivalFeedback",
                                        "当前网络名称："
                                                + netWorkType
                                                + ",networkIsAvailable:"
                                                + networkIsAvailable);
                                try {
                                    // Uses the context captured from the call, not appContext, for
                                    // the session check.
                                    SessionManager.checkSession(context, sessionStartTime);
                                    final boolean isManual = QHConfig
                                            .isManualMode(appContext);
                                    if (!isManual) {
                                        final boolean isDebug = QHConfig
                                                .isDebugMode(appContext);
                                        if (isDebug) {
                                            CommonUtil.log("survivalFeedback",
                                                    "当前开启了调试模式");
                                            startSurvivalService(appContext);
                                        } else {
                                            if (netWorkType == -101) {
                                                final boolean isStarted = DailyRecord
                                                        .isRecordedToday(
                                                                appContext,
                                                                DailyRecord.PrefKey.SurvivalSendDate
                                                                        .name());
                                                if (!isStarted)
                                                    startSurvivalService(appContext);
                                            } else {
                                                // fastEnough is true when the stored
                                                // SurvivalSendTime is older than GlobalConfig's
                                                // background interval.
                                                final boolean fastEnough = DailyRecord
                                                        .isIntervalPassed(
                                                                appContext,
                                                                DailyRecord.PrefKey.SurvivalSendTime
                                                                        .name(),
                                                                GlobalConfig.getTimeIntervalBg(appContext));
                                                if (fastEnough
                                                        || !DailyRecord
                                                                .isRecordedToday(
                                                                        appContext,
                                                                        DailyRecord.PrefKey.SurvivalSendDate
                                                                                .name()))
                                                    startSurvivalService(appContext);
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    CommonUtil.log(TAG, "", e);
                                }
                            }
                        });
                // Set only after the listener was added; if adding it throws, a later call tries
                // again.
                survivalFeedbackRegistered = true;
            }
        } catch (Throwable e) {
            CommonUtil.log(TAG, "survivalFeedback", e);
        }
    }

    /**
     * Runs on the caller thread; a null context or a null or empty map only logs. The map is
     * turned into a JSONObject and handed over with the "once" flag false.
     */
    public static void setSuperProperties(Context context, Map<String, String> superProMap) {
        if (context != null && superProMap != null && superProMap.size() > 0) {
            Context applicationContext = context.getApplicationContext();
            CommonUtil.setSuperProperties(applicationContext, new JSONObject(superProMap), false);
        } else {
            CommonUtil.log(
                    TAG,
                    "设置超级属性失败,请检查是否正确传入context、map集合中是否有元素存在");
        }
    }

    /**
     * Same checks as setSuperProperties, but passes the "once" flag as true.
     */
    public static void setSuperPropertiesOnce(Context context, Map<String, String> superOnceProMap) {
        if (context != null && superOnceProMap != null && superOnceProMap.size() > 0) {
            Context applicationContext = context.getApplicationContext();
            CommonUtil.setSuperProperties(applicationContext, new JSONObject(superOnceProMap), true);
        } else {
            CommonUtil.log(
                    TAG,
                    "设置超级属性失败,请检查是否正确传入context、map集合中是否有元素存在");
        }
    }

    /**
     * Rewrites the super-properties file without the key while holding the "superProperties"
     * FileLocker, so other edits that take that lock cannot interleave. An empty or unreadable
     * file is left as it is, and a missing key rewrites the same content.
     */
    public static void removeSuperProperties(Context context, final String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            CommonUtil.log(
                    TAG,
                    "删除超级属性失败,请检查传入context、name的值");
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        BaseTask task = new BaseTask(false) {
            @Override
            public void doTask() throws Throwable {
                FileLocker fileLocker = null;
                try {
                    fileLocker = FileLocker.open(applicationContext, "superProperties");
                    fileLocker.lock();
                    String  superproperties = FileUtil2.readFile(FileUtil2.getDir(applicationContext) + "QH_SDK_superProperties");
                    if (!TextUtils.isEmpty(superproperties)) {
                        JSONObject allProperties = new JSONObject(superproperties);
                        allProperties.remove(key);
                        FileUtil2.writeFile(FileUtil2.getDir(applicationContext) +
                                "QH_SDK_superProperties", allProperties.toString());
                    }
                } catch (Throwable e) {
                    CommonUtil.log(TAG, "removeSuperProperties", e);
                } finally {
                    if (fileLocker != null) {
                        try {
                            fileLocker.unlock();
                            fileLocker.close();
                        } catch (Throwable e) {
                            CommonUtil.log(TAG, "fileLock unlock or close error", e);
                        }
                    }
                }
            }
        };
        EventReporter.getExecutor(applicationContext).execute(task);
    }

    /**
     * Deletes the whole super-properties file under the same "superProperties" lock, which is
     * taken only if the file exists; a missing file means nothing to do and no lock.
     */
    public static void removeAllSuperProperties(final Context context) {
        if (context == null) {
            CommonUtil.log(
                    TAG,
                    "删除超级属性失败,请检查传入context的值");
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        BaseTask task = new BaseTask(false) {
            @Override
            public void doTask() throws Throwable {
                FileLocker fileLocker = null;
                try {
                    File superPropertiesFile = new File(FileUtil2.getDir(applicationContext) + "QH_SDK_superProperties");
                    if (superPropertiesFile.exists()) {
                        fileLocker = FileLocker.open(applicationContext, "superProperties");
                        fileLocker.lock();
                        FileUtil2.deleteFile(superPropertiesFile);
                    }
                } catch (Throwable e) {
                    CommonUtil.log(TAG, "removeAllSuperProperties", e);
                } finally {
                    if (fileLocker != null) {
                        try {
                            fileLocker.unlock();
                            fileLocker.close();
                        } catch (Throwable e) {
                            CommonUtil.log(TAG, "fileLock unlock or close error", e);
                        }
                    }
                }
            }
        };
        EventReporter.getExecutor(applicationContext).execute(task);
    }

    /**
     * The A/B client is looked up by the app key of the context GlobalConfig holds; this and the
     * next three methods only delegate to it.
     */
    public static void setCustomLabels(Map<String, Object> labels) {
        CommonUtil.log(TAG, "setCustomLabels" + " labels: " + labels);
        ABTestClient.getInstance(CommonUtil.loadAppKey(GlobalConfig.getApplicationContext())).setCustomLabels(labels);
    }

    public static void onNewIntent(Intent intent) {
        CommonUtil.log(TAG, "onNewIntent");
        ABTestClient.getInstance(CommonUtil.loadAppKey(GlobalConfig.getApplicationContext())).onNewIntent(intent);
    }

    public static void setListener(ABTestListener listener) {
        CommonUtil.log(TAG, "setListener" + " listener: " + listener);
        ABTestClient.getInstance(CommonUtil.loadAppKey(GlobalConfig.getApplicationContext())).setListener(listener);
    }

    public static ABTestSnapshot getSnapshot() {
        CommonUtil.log(TAG, "getSnapshot ");
        return ABTestClient.getInstance(CommonUtil.loadAppKey(GlobalConfig.getApplicationContext())).getSnapshot();
    }

    /**
     * Each call returns a new builder, so builders share no state.
     */
    public static ProfileBuilder getProfileBuilder() {
        return new ProfileBuilder();
    }

    public static final class ProfileBuilder {
        private String profileId = null;
        private String profileLabel = null;
        private HashMap<String, String> properties = new HashMap<String, String>();
        private HashSet<String> tags = new HashSet<String>();
        private final Object lock = new Object();

    }

}
