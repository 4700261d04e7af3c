/*
 * Wraps a device-specific Rom object, picked by RomFactory during construction, and exposes
 * permission status queries, guide launches and runtime permission requests on top of it. The
 * constructor fills the shared SdkEnv with the context and the four proxies, using built-in
 * defaults for any null proxy. It then starts a looper thread, attaches the modules to one
 * EventDispatcher, and seeds the stored status of auth codes 1 to 83. Most state is static
 * (currentRom, entityList, the cache queue and the record list), so all instances share it and the
 * latest construction wins. Requests go through startRequestPermissionActivity, which parks codes
 * in authCodeCacheQueue while the request activity is showing; a REQUEST_CACHE_QUEUE_AUTH message
 * to sHandler later drains that queue into one batched launch.
 */
package com.qihoo360.mobilesafe.authguidelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.i.Factory;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventDispatcher;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventReceiver;
import com.qihoo360.mobilesafe.authguidelib.entity.DefaultStatusEntity;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.modules.OperatorModule;
import com.qihoo360.mobilesafe.authguidelib.modules.ReportModule;
import com.qihoo360.mobilesafe.authguidelib.modules.TimingModule;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePref;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.report.ReportClient;
import com.qihoo360.mobilesafe.authguidelib.romadapter.RomFactory;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.Rom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.RomUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AuthGuider {

    private TimingModule mTimingModule = new TimingModule();
    private ReportModule mReportModule = new ReportModule();
    private OperatorModule operatorModule = new OperatorModule();
    /**
     * Stays null when RomFactory finds no rom. Most public queries then fall back to status 6 or
     * false instead of delegating.
     */
    private static Rom currentRom;

    /**
     * Caller-supplied entities, possibly null. startAuthGuide and isActivityJumpSupported match
     * them to the device by comparing each entity's rom id with currentRom.getReportHitCode().
     */
    private static List<DefaultStatusEntity> entityList;

    private EventDispatcher mEventDispatcher;

    private EventReceiver mEventReceiver;

    /**
     * The only message value the LooperThread handler acts on; any other value falls to the
     * default branch and is ignored.
     */
    public static final int REQUEST_CACHE_QUEUE_AUTH = 1;

    /**
     * Assigned on the LooperThread after Looper.prepare(), so it is set asynchronously and can
     * still be null just after the first constructor returns.
     */
    public static Handler sHandler;

    /**
     * Guards the compound check-then-add on authCodeCacheQueue and authCodeRecordList, and the
     * whole drain in the handler, so a code cannot be added while a batch is being built.
     */
    private static Object queueLock = new Object();

    /**
     * Holds auth codes that arrived while the request activity was showing. Every construction
     * replaces it with a new empty queue, and it is recreated lazily in
     * startRequestPermissionActivity if it is null.
     */
    public static volatile Queue<Integer> authCodeCacheQueue;

    /**
     * requestAuthSync waits on this monitor. Any notify on it ends the wait early; otherwise the
     * waiter resumes after THREAD_WAIT_INTERVAL.
     */
    public static Object threadLock = new Object();

    /**
     * Codes queued on the first-ask or rationale paths of requestAuthByQueue. The next batched
     * launch sends them as auth_code_record_array and then clears the list.
     */
    public static ArrayList<Integer> authCodeRecordList;

    /**
     * Results of jumpSupportedByEntity. NOT_CONTAINS means no entity decided the question, so
     * isActivityJumpSupported falls back to asking the Rom.
     */
    public static final int AUTH_JUMP_SUPPORTED = 1;
    public static final int AUTH_JUMP_NOT_SUPPORTED = 2;
    public static final int AUTH_JUMP_NOT_CONTAINS = 3;

    /**
     * 10,000 ms is the longest time requestAuthSync blocks while waiting for the request activity.
     */
    private static final int THREAD_WAIT_INTERVAL = 10 * 1000;

    /**
     * Sent as request_code only by requestDefaultAuth; the single-code paths send 0 and
     * requestEssentialAuth sends none.
     */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 3;

    /**
     * The default built in init ignores the context argument and opens the named preferences on
     * SdkEnv.context with MODE_PRIVATE.
     */
    public interface SharedPrefInterface {
        SharedPreferences getSharedPreferences(Context context, String name);
    }

    /**
     * The default sends through the context passed in, but registers receivers on SdkEnv.context.
     */
    public interface BroadcastInterface {
        void sendBroadcast(Context context, Intent intent);

        void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);
    }

    /**
     * openActivityByEntity reports its launches with type 2, SUGGEST_TYPE_TOAST. The default proxy
     * only logs the call.
     */
    public interface UICallbackInterface {

        int SUGGEST_TYPE_ACTIVITY = 1;
        int SUGGEST_TYPE_TOAST = 2;
        int SUGGEST_TYPE_NOT_JUMP = 4;

        void onUIJump(int type, int authCode, String extra);
    }

    /**
     * The default proxy reports root as disabled, so the delayed processAuthAsRoot task never runs
     * unless the host supplies a proxy.
     */
    public interface RootInterface {
        boolean isCurrentRootEnable();

        byte[] execp(String command, List<String> args, long waiting);
    }

    /**
     * Passes a null entity list, so entity-based jumps are off and every jump decision comes from
     * the Rom.
     */
    public AuthGuider(Context context, boolean verification, SharedPrefInterface prefProxy, BroadcastInterface broadcastProxy, UICallbackInterface uiProxy, RootInterface rootProxy) throws Exception {

        init(context, verification, prefProxy, broadcastProxy, uiProxy, rootProxy, null);
    }

    public AuthGuider(Context context, boolean verification, SharedPrefInterface prefProxy, BroadcastInterface broadcastProxy, UICallbackInterface uiProxy, RootInterface rootProxy, List<DefaultStatusEntity> statusEntityList) throws Exception {

        init(context, verification, prefProxy, broadcastProxy, uiProxy, rootProxy, statusEntityList);
    }

    /**
     * Sets SdkEnv.context before building the default proxies, because those anonymous classes
     * read SdkEnv.context when they are called.
     */
    private void init(Context context, boolean verification, SharedPrefInterface prefProxy, BroadcastInterface broadcastProxy, UICallbackInterface uiProxy, RootInterface rootProxy, List<DefaultStatusEntity> statusEntityList) throws Exception {

        SdkEnv.DEBUG = verification;
        SdkEnv.context = context;
        SdkEnv.PACKAGENAME = SdkEnv.context.getPackageName();
        // A failed label lookup is only logged, and SdkEnv.LABEL keeps whatever value it held
        // before.
        try {
            PackageManager pm = SdkEnv.context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(SdkEnv.PACKAGENAME, 0);
            SdkEnv.LABEL = pm.getApplicationLabel(ai).toString();
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(SdkEnv.TAG, "package name " + SdkEnv.PACKAGENAME + " label " + SdkEnv.LABEL);
        }

        SdkEnv.prefProxy = (prefProxy == null) ? new SharedPrefInterface() {

            public SharedPreferences getSharedPreferences(Context c, String name) {
                return SdkEnv.context.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
        } : prefProxy;

        SdkEnv.broadcastProxy = (broadcastProxy == null) ? new BroadcastInterface() {

            public void sendBroadcast(Context context, Intent intent) {
                context.sendBroadcast(intent);
            }

            public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                SdkEnv.context.registerReceiver(receiver, filter);
            }
        } : broadcastProxy;

        SdkEnv.uiProxy = (uiProxy == null) ? new UICallbackInterface() {

            public void onUIJump(int type, int authcode, String extra) {
                LogUtils.logDebug(SdkEnv.TAG, "onUIJump() inside authguide sdk");
                if (SdkEnv.DEBUG) {
                    LogUtils.logDebug(SdkEnv.TAG, "type " + type + " authCode" + authcode + " extra " + extra);
                }
            }

        } : uiProxy;

        SdkEnv.rootProxy = (rootProxy == null) ? new RootInterface() {
            public boolean isCurrentRootEnable() {
                return false;
            }

            public byte[] execp(String command, List<String> args, long waiting) {
                return new byte[0];
            }

        } : rootProxy;

        // SDK mode is on whenever the host package differs from this fixed package name. It
        // decides whether activities start through plain startActivity or through
        // Factory.startActivity.
        if (!"com.qihoo360.mobilesafe".equals(context.getPackageName())) {
            SdkEnv.isWorkingAsSdk = true;
        }

        // A new queue and list are created on each construction, so codes still waiting from an
        // earlier instance are discarded.
        authCodeCacheQueue = new ConcurrentLinkedQueue<Integer>();
        authCodeRecordList = new ArrayList<Integer>();

        // This reads SdkEnv.sdkVerification, which is separate from the verification argument;
        // that argument only sets SdkEnv.DEBUG.
        if (SdkEnv.sdkVerification) {
            QHSDKContext.init(SdkEnv.context);
        }

        // From here on, exceptions are logged and swallowed. The constructor can therefore return
        // with currentRom null or the status seeding only partly done.
        try {

            // Only the first construction starts a looper thread; later instances reuse the
            // existing sHandler.
            if (null == sHandler) {
                new LooperThread("ag-ag-1").start();
            }

            checkFirstRun();

            mEventDispatcher = new EventDispatcher();

            // The receiver and all three modules are attached to the same dispatcher, so events
            // from one reach the others.
            mEventReceiver = new EventReceiver();
            mEventReceiver.init(mEventDispatcher);
            mTimingModule.init(mEventDispatcher);
            mReportModule.init(mEventDispatcher);
            operatorModule.init(mEventDispatcher);

            // Stored even when no rom is found, but every use of it also needs currentRom.
            entityList = statusEntityList;
            currentRom = RomFactory.getInstance().createRom();

            if (null != currentRom) {

                currentRom.init(statusEntityList);

                // Runs 30 seconds later on a thread named ag-ag-2. The root pass only happens if
                // rootProxy reports root as enabled, and its failures are just logged.
                Tasks.postDelayed2Thread(new Thread(new Runnable() {

                    public void run() {
                        try {
                            LogUtils.logDebug(SdkEnv.TAG, "start to open auth as root");
                            if (SdkEnv.rootProxy.isCurrentRootEnable()) {
                                currentRom.processAuthAsRoot();
                            } else {
                                LogUtils.logDebug(SdkEnv.TAG, "root service is not running");
                            }
                        } catch (Exception e) {
                            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
                        }
                    }
                }, "ag-ag-2"), 30 * 1000);

                // Seeds codes 1 to 83. When the Rom reports a default for a code, a default of 6
                // forces the stored status to 6. Any other default overwrites the stored value
                // only if it is 3 or 6. For example, with a stored 4 and a default of 1 the value
                // stays 4, but a stored 3 becomes 1. queryAuthStatus then runs for every code,
                // whether or not it has a default.
                for (int i = 1; i <= 83; i++) {

                    if (currentRom.checkDefaultAuthStatus(i)) {

                        int prefStatus = AuthGuidePref.getAuthStatus(i);

                        if (currentRom.getDefaultAuthStatus(i) == 6) {
                            AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(i, 6);
                        } else {
                            if ((prefStatus == 3) || (prefStatus == 6)) {
                                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(i, currentRom.getDefaultAuthStatus(i));
                            }

                        }

                    }

                    // query to cache permission status

                    currentRom.queryAuthStatus(i);

                }

                // The rom name and version are saved only when a rom was created.
                AuthGuidePref.setRomName(currentRom.getName());
                AuthGuidePref.setRomVersion(currentRom.getVersion());

            } else {
                LogUtils.logDebug(SdkEnv.TAG, "current rom null");
            }

        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }
    }

    /**
     * The constructor never sets this; it changes only through setDebugInstance.
     */
    private static AuthGuider debugInstance = null;

    public static void setDebugInstance(AuthGuider instance) {
        debugInstance = instance;
    }

    public static AuthGuider getDebugInstance() {
        return debugInstance;
    }

    /**
     * Delegates straight to currentRom without the null check that the status queries use.
     */
    public String getAuthDetail(int authCode) {

        return currentRom.getAuthDetail(authCode);
    }

    /**
     * Puts the code and its detail text into the intent and targets PreGuideTextActivity in the
     * host package. NEW_TASK is needed because SdkEnv.context need not be an activity.
     */
    public void showPreGuideTextActivity(int authCode) {

        Intent intent = new Intent();

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("code", authCode);
        intent.putExtra("text", getAuthDetail(authCode));
        intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME + ".authguide.activity.PreGuideTextActivity");

        if (SdkEnv.isWorkingAsSdk) {
            SdkEnv.context.startActivity(intent);
        } else {
            Factory.startActivity(SdkEnv.context, intent, "authguide", SdkEnv.PACKAGENAME + ".authguide.activity.PreGuideTextActivity", -1);
        }
    }

    /**
     * On API 23 and up, checks codes 4, 3 and 44 in that order. Each supported code sends its two
     * reports (91 and 2091, 92 and 2092, 93 and 2093). The code joins the batch only if both the
     * permission map and the group map have an entry for it. Stamping the group timestamp here
     * makes requestAuth skip that group for the next 24 hours. Nothing launches when no code
     * qualifies.
     */
    public static void requestDefaultAuth() {

        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int[] codeArray = {4, 3, 44};
                List<String> permList = new ArrayList<String>();
                List<String> permGroupStringList = new ArrayList<String>();
                for (int code : codeArray) {

                    if (isRequestAuthSupported(code)) {

                        if (code == 4) {
                            ReportClient.countReport("ad", 91, 1);
                            ReportModule.structReportDataWithRomToAd(2091);

                        } else if (code == 3) {
                            ReportClient.countReport("ad", 92, 1);
                            ReportModule.structReportDataWithRomToAd(2092);

                        } else if (code == 44) {
                            ReportClient.countReport("ad", 93, 1);
                            ReportModule.structReportDataWithRomToAd(2093);

                        }

                        // Both maps are read again on the next lines instead of reusing perm and
                        // group; the values are the same either way.
                        String perm = Rom.codePermMap.get(code);
                        String group = Rom.permGroupMap.get(code);
                        if (perm != null && group != null) {
                            permList.add(Rom.codePermMap.get(code));
                            permGroupStringList.add(Rom.permGroupMap.get(code));
                            AuthGuidePref.setSameAuthTimestamp(group);
                        }
                    }
                }
                // All qualifying permissions go out in one launch, and permToGroup later widens
                // the array to whole permission groups.
                if (permList.size() != 0) {
                    String[] permArray = new String[permList.size()];
                    permList.toArray(permArray);

                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME + ".authguide.activity.RequestPermissionActivity");

                    String[] permGroupArray = new String[permGroupStringList.size()];
                    permGroupStringList.toArray(permGroupArray);

                    intent.putExtra("request_code", DEFAULT_AUTH_REQUEST_CODE);
                    intent.putExtra("perm_string_array", permArray);
                    intent.putExtra("perm_group_array", permGroupArray);

                    startRequestPermissionActivity(intent);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }

    }

    /**
     * Same flow as requestDefaultAuth, but only for code 44, without reports or a group timestamp,
     * and without a request_code extra, so the activity sees its own default for that key.
     */
    public static void requestEssentialAuth() {

        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int[] codeArray = {44};
                List<String> permList = new ArrayList<String>();
                List<String> permGroupStringList = new ArrayList<String>();
                for (int code : codeArray) {

                    if (isRequestAuthSupported(code)) {

                        String perm = Rom.codePermMap.get(code);
                        String group = Rom.permGroupMap.get(code);
                        if (perm != null && group != null) {
                            permList.add(Rom.codePermMap.get(code));
                            permGroupStringList.add(Rom.permGroupMap.get(code));
                        }
                    }
                }
                if (permList.size() != 0) {
                    String[] permArray = new String[permList.size()];
                    permList.toArray(permArray);

                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME + ".authguide.activity.RequestPermissionActivity");

                    String[] permGroupArray = new String[permGroupStringList.size()];
                    permGroupStringList.toArray(permGroupArray);

                    intent.putExtra("perm_string_array", permArray);
                    intent.putExtra("perm_group_array", permGroupArray);

                    startRequestPermissionActivity(intent);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        }

    }

    /**
     * A stored version below 125 sets the new-version first-run flag and stores 125. The flag is
     * never cleared here, so a stored 125 or higher leaves its earlier value.
     */
    private void checkFirstRun() {
        int version = AuthGuidePref.getCurrentVersion();
        if (version < 125) {
            SdkEnv.isNewVersionFirstRun = true;
            AuthGuidePref.setCurrentVersion(125);
        }

        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(SdkEnv.TAG, "sdk new version " + SdkEnv.isNewVersionFirstRun);
        }
    }

    /**
     * Returns 6 when there is no rom or the code is outside 1 to 83. When the Rom's default for
     * the code is 6, the stored status is set to 6 and 6 is returned. Otherwise the Rom's live
     * status is returned. Unlike queryAuthStatus, it does not check whether an activity jump
     * exists.
     */
    public int queryAuthStatus2(int authCode) {

        LogUtils.logDebug(SdkEnv.TAG, "queryAuthStatus2()");
        int result = 6;
        if ((null != currentRom) && (authCode >= 1 && authCode <= 83)) {
            if (currentRom.getDefaultAuthStatus(authCode) == 6) {
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, 6);
            } else {
                result = currentRom.queryAuthStatus(authCode);
            }
        }

        return result;
    }

    /**
     * Adds a jump check to queryAuthStatus2. For example, for code 10 with a default other than 6
     * but no supported jump, the stored status becomes 6 and the method returns 6 without asking
     * the Rom.
     */
    public int queryAuthStatus(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "queryAuthStatus()");
        int result = 6;
        if ((null != currentRom) && (authCode >= 1 && authCode <= 83)) {
            if (currentRom.getDefaultAuthStatus(authCode) == 6) {
                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, 6);
            } else {
                if (isActivityJumpSupported(authCode)) {
                    result = currentRom.queryAuthStatus(authCode);
                } else {
                    AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, 6);
                }
            }
        }

        return result;
    }

    /**
     * An empty name gives a plain Rom query. A non-empty name leads to the Rom's special query;
     * for code 27 the name is first stored in SdkEnv.NL_SERVICE_NAME, while other codes ignore its
     * content.
     */
    public int querySpecialAuthStatus(int authCode, String nlName) {

        LogUtils.logDebug(SdkEnv.TAG, "queryAuthStatus()");
        int result;
        if ((null != currentRom) && (authCode >= 1 && authCode <= 83)) {
            if (TextUtils.isEmpty(nlName)) {
                result = currentRom.queryAuthStatus(authCode);
            } else {

                if (authCode == 27) {
                    SdkEnv.NL_SERVICE_NAME = nlName;
                }
                result = currentRom.querySpecialAuthStatus(authCode);
            }
        } else {
            result = 6;
        }
        return result;
    }

    /**
     * Reads the stored count directly, with no range or rom check, so any int is accepted.
     */
    public int queryAuthGuideCount(int authCode) {
        LogUtils.logDebug(SdkEnv.TAG, "queryAuthGuideCount()");
        return AuthGuidePref.getAuthGuideCount(authCode);
    }

    /**
     * Returns two Longs: this code's last guide time first, then the last guide time of any code.
     * Both are written by startAuthGuide.
     */
    public List queryLastGuideTimePair(int authCode) throws RemoteException {
        LogUtils.logDebug(SdkEnv.TAG, "queryLastGuideTimePair()");
        long localtime = AuthGuidePref.getAuthLastGuide(authCode);
        long anytime = AuthGuidePref.getAnyAuthLastGuide();
        List res = new ArrayList();
        res.add(Long.valueOf(localtime));
        res.add(Long.valueOf(anytime));
        return res;
    }

    /**
     * Stores 4 when granted and 5 when denied. Timestamps and the AUTH_ON_CHANGE_ACTION broadcast
     * happen only when the stored value actually changes; the timeout timing is reset on every
     * call.
     */
    public void setAuthStatus(int authCode, boolean isGranted) throws RemoteException {

        LogUtils.logDebug(SdkEnv.TAG, "setAuthStatus()");

        boolean isChanged = false;

        int oldValue = AuthGuidePref.getAuthStatus(authCode);// get old value

        if (isGranted) {

            AuthGuidePref.setAuthStatus(authCode, 4);

            if (oldValue != 4) {
                isChanged = true;
            }

        } else {

            AuthGuidePref.setAuthStatus(authCode, 5);

            if (oldValue != 5) {
                isChanged = true;
            }

        }

        if (isChanged) {

            LogUtils.logDebug(SdkEnv.TAG, "set last change time and send local broadcast to all processes");

            long timeStamp = System.currentTimeMillis();
            AuthGuidePref.setAuthLastChange(authCode, timeStamp);
            AuthGuidePref.setAnyAuthLastChange(timeStamp);

            Intent intent = new Intent("AUTH_ON_CHANGE_ACTION");
            intent.putExtra("auth_code", authCode);
            intent.putExtra("auth_status", isGranted ? 4 : 5);

            // Sent on the application context so the broadcast does not depend on the lifetime of
            // the context the host passed in.
            SdkEnv.broadcastProxy.sendBroadcast(SdkEnv.context.getApplicationContext(), intent);
        }

        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(SdkEnv.TAG, "reset timing for authCode " + authCode);
        }

        TimingModule.resetAuthCodeTimeoutTiming(authCode);

    }

    /**
     * Returns false when no rom was created; otherwise the Rom decides.
     */
    public boolean isRomAdapted() throws RemoteException {
        LogUtils.logDebug(SdkEnv.TAG, "isRomAdapted()");
        return (null == currentRom) ? false : currentRom.isAdapted();
    }

    /**
     * Uses the first entity whose rom id equals hitCode and whose intent map holds the code. It
     * starts that intent, reports type 2 with the entity's extra to uiProxy, and returns true.
     * Entities with the same rom id but without the code are skipped and the search goes on.
     * Exceptions from startActivity reach the caller.
     */
    private boolean openActivityByEntity(int authCode, List<DefaultStatusEntity> entityList, int hitCode) {

        boolean res = false;

        for (DefaultStatusEntity entity : entityList) {

            if (entity.getRomId() == hitCode) {

                if ((entity.getIntentMap() != null)) {

                    if (entity.getIntentMap().containsKey(authCode)) {
                        SdkEnv.context.startActivity(entity.getIntentMap().get(authCode));
                        SdkEnv.uiProxy.onUIJump(2, authCode, entity.getUiJumpExtraParam());
                        res = true;
                        break;
                    }

                }
            }
        }

        return res;
    }

    /**
     * Unlike openActivityByEntity, it stops at the first entity with the matching rom id and a
     * non-null map, even when the code is missing from it, which leaves NOT_CONTAINS. A matching
     * intent that resolves to no activity gives NOT_SUPPORTED.
     */
    private int jumpSupportedByEntity(int authCode, List<DefaultStatusEntity> entityList, int hitCode) {

        int res = AUTH_JUMP_NOT_CONTAINS;

        for (DefaultStatusEntity entity : entityList) {

            if (entity.getRomId() == hitCode) {

                if ((entity.getIntentMap() != null)) {

                    if (entity.getIntentMap().containsKey(authCode)) {

                        PackageManager pm = SdkEnv.context.getPackageManager();
                        ResolveInfo resolve = pm.resolveActivity(entity.getIntentMap().get(authCode), 0);
                        res = (null == resolve) ? AUTH_JUMP_NOT_SUPPORTED : AUTH_JUMP_SUPPORTED;

                    }

                    break;
                }
            }
        }

        return res;
    }

    /**
     * Returns false for no rom or a code outside 1 to 83. An entity launch returns true without
     * updating any counters. Otherwise it stamps the guide times, increments the per-code and
     * total counts, reports the total under id 1 and the per-code count under authCode + 10, and
     * returns the Rom's result. For example, code 5 with a stored count of 2 stores 3 and reports
     * id 15 with value 3.
     */
    public boolean startAuthGuide(int authCode) throws RemoteException {

        LogUtils.logDebug(SdkEnv.TAG, "startAuthGuide()");

        boolean result = true;

        if ((null == currentRom) || !(authCode >= 1 && authCode <= 83)) {
            result = false;
        } else {

            if ((entityList == null) || !openActivityByEntity(authCode, entityList, currentRom.getReportHitCode())) {

                long timeStamp = System.currentTimeMillis();

                AuthGuidePref.setAuthLastGuide(authCode, timeStamp);

                AuthGuidePref.setAnyAuthLastGuide(timeStamp);

                int localCount = AuthGuidePref.getAuthGuideCount(authCode);

                localCount++;

                AuthGuidePref.setAuthGuideCount(authCode, localCount);

                int iTotalGuideCount = AuthGuidePref.getAuthGuideTotalCount();

                iTotalGuideCount++;

                AuthGuidePref.setAuthGuideTotalCount(iTotalGuideCount);

                ReportClient.countReport("authguide", 1, iTotalGuideCount);

                ReportClient.countReport("authguide", authCode + 10, localCount);

                result = currentRom.startAuthGuide(authCode);
            }

        }

        return result;
    }

    /**
     * Only valid codes with a rom record a show time; all other calls change nothing.
     */
    public void reportGuideDialogShow(int authCode) throws RemoteException {

        LogUtils.logDebug(SdkEnv.TAG, "reportGuideDialogShow()");

        if ((null == currentRom) || !(authCode >= 1 && authCode <= 83)) {
            // do nothing
        } else {

            long timeStamp = System.currentTimeMillis();
            AuthGuidePref.setAuthLastShow(authCode, timeStamp);
            AuthGuidePref.setAnyAuthLastShow(timeStamp);

        }

        return;
    }

    /**
     * Invalid input gives an empty list instead of two zeros, so callers must check the size
     * before reading index 0 or 1.
     */
    public List queryLastDialogShowTimePair(int authCode) throws RemoteException {
        List res;
        if ((null == currentRom) || !(authCode >= 1 && authCode <= 83)) {
            res = new ArrayList();
        } else {
            res = new ArrayList();
            res.add(Long.valueOf(AuthGuidePref.getAuthLastShow(authCode)));
            res.add(Long.valueOf(AuthGuidePref.getAnyAuthLastShow()));
        }

        return res;
    }

    /**
     * An entity verdict, when there is one, decides the answer. When there is no list, or the
     * verdict is NOT_CONTAINS, the Rom decides, and a negative answer from the Rom is reported as
     * ad count 83.
     */
    public boolean isActivityJumpSupported(int authCode) {

        LogUtils.logDebug(SdkEnv.TAG, "isActivityJumpSupported()");

        if (entityList != null) {

            int hitCode = currentRom.getReportHitCode();

            int jumpRes = jumpSupportedByEntity(authCode, entityList, hitCode);

            if (jumpRes == AUTH_JUMP_SUPPORTED) {
                return true;
            } else if (jumpRes == AUTH_JUMP_NOT_SUPPORTED) {
                return false;
            }

        }

        boolean res = currentRom.isActivityJumpSupported(authCode);
        if (!res) {
            ReportClient.countReport("ad", 83, 1);
        }

        return res;
    }

    /**
     * True when the group's stored timestamp differs from now by more than 86,400,000 ms in either
     * direction. For example, a group stamped 10 hours ago gives 36,000,000, which is not above
     * the limit, so the method returns false. Math.abs means a timestamp in the future also blocks
     * until it is more than a day away.
     */
    public boolean requestAuthFilter(String permGroupString) {

        if (TextUtils.isEmpty(permGroupString)) {
            return false;
        }

        long lastTimpStamp = AuthGuidePref.getSameAuthTimestamp(permGroupString);

        return (Math.abs(lastTimpStamp - System.currentTimeMillis()) > 24 * 3600 * 1000);

    }

    /**
     * Only codes 1 to 83 pass. 66 and 71 need no permission group; every other code must have a
     * non-empty group string.
     */
    public boolean checkLegalAuthCode(int authCode, String permGroupString) {

        LogUtils.logDebug(SdkEnv.TAG, "checkLegalAuthCode()");

        if (authCode >= 1 && authCode <= 83) {

            if (authCode == 66 || authCode == 71) {
                return true;
            }

            // high level perms parts

            if (TextUtils.isEmpty(permGroupString)) {
                return false;
            }

            return true;

        }

        return false;
    }

    /**
     * Limits repeated requests for the same group to one per 24 hours. The timestamp is written
     * before the queue attempt, so even a request that later returns false uses up the window.
     * Codes 66 and 71 are exempt from the limit.
     */
    public boolean requestAuth(int authCode) {

        LogUtils.logDebug(SdkEnv.TAG, "requestAuth():");

        boolean result = false;

        String permGroupString = Rom.permGroupMap.get(Integer.valueOf(authCode));

        if (checkLegalAuthCode(authCode, permGroupString)) {

            if (!(authCode == 66 || authCode == 71)) {
                if (!requestAuthFilter(permGroupString)) {
                    return false;
                } else {
                    AuthGuidePref.setSameAuthTimestamp(permGroupString);
                }

            }
            result = requestAuthByQueue(authCode, permGroupString);

        }

        return result;

    }

    /**
     * Same as requestAuth, but without the 24-hour filter and without stamping the group, so
     * repeated calls are not throttled.
     */
    public boolean requestAuthForUI(int authCode) {

        LogUtils.logDebug(SdkEnv.TAG, "requestAuthForUI()");

        boolean result = false;

        String permGroupString = Rom.permGroupMap.get(Integer.valueOf(authCode));

        if (checkLegalAuthCode(authCode, permGroupString)) {

            result = requestAuthByQueue(authCode, permGroupString);

        }

        return result;
    }

    /**
     * Acts only on API 23 and up, with a rom, and for a code that isRequestAuthSupported accepts.
     * Returns true once the code has been queued or a launch has been attempted; returns false
     * when the permission is already granted or the system would not show a rationale again.
     */
    private boolean requestAuthByQueue(int authCode, String permGroupString) {

        LogUtils.logDebug(SdkEnv.TAG, "requestAuthByQueue()");

        boolean result = false;
        String permString = Rom.codePermMap.get(Integer.valueOf(authCode));

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (null != currentRom) {

                if (isRequestAuthSupported(authCode)) {

                    // This first call serves as a readiness probe: a NullPointerException here
                    // means the preferences are not ready, and the request is dropped.
                    try {
                        AuthGuidePrefWrapper.checkRequestPermissionActivityStatus();
                    } catch (NullPointerException e) {
                        LogUtils.logDebug(SdkEnv.TAG, "pref not ready and return false");
                        return false;
                    }

                    // Goes on when both the permission and the group strings exist, or when the
                    // code is 66 or 71, which are checked by their own methods below.
                    if (!(TextUtils.isEmpty(permString) || TextUtils.isEmpty(permGroupString)) || (authCode == 66) || (authCode == 71)) {

                        boolean permGranted;

                        // For 66 and 71 the grant state comes from checkSystemAlert or
                        // checkWriteSettings; the self-permission result is then only logged.
                        boolean permGrantedByCheckSelf = PermissionUtils.isPermissionGrantedByCheckSelfPermission(SdkEnv.context, permString);

                        if (authCode == 66) {
                            permGranted = PermissionUtils.checkSystemAlert(SdkEnv.context);
                        } else if (authCode == 71) {
                            permGranted = PermissionUtils.checkWriteSettings(SdkEnv.context);
                        } else {
                            permGranted = permGrantedByCheckSelf;
                        }

                        LogUtils.logDebug(SdkEnv.TAG, "perm granted " + permGrantedByCheckSelf);

                        // Whether the request activity is showing right now decides between
                        // queueing the code and launching the activity.
                        boolean isRqeuestActivityShow = AuthGuidePrefWrapper.checkRequestPermissionActivityStatus();

                        // A value of 0 means the dialog for this permission group has never been
                        // shown.
                        long lastShow = AuthGuidePrefWrapper.getRequestPermGroupDialogLastShow(permGroupString);

                        if (SdkEnv.DEBUG) {
                            LogUtils.logDebug(SdkEnv.TAG, "last show " + lastShow);
                        }

                        // An already granted permission falls through to the final return of
                        // false.
                        if (!permGranted) {

                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            String packageName = SdkEnv.PACKAGENAME;

                            String activityClassName = SdkEnv.PACKAGENAME + ".authguide.activity.RequestPermissionActivity";

                            intent.setClassName(packageName, activityClassName);

                            intent.putExtra("auth_code", authCode);
                            intent.putExtra("request_code", 0);
                            intent.putExtra("perm_string", permString);
                            intent.putExtra("perm_group_string", permGroupString);

                            // 66 and 71 return true here without any rationale check and are never
                            // added to authCodeRecordList.
                            if (authCode == 66 || authCode == 71) {
                                if (isRqeuestActivityShow) {

                                    synchronized (queueLock) {

                                        if (isAllowedAddToQueue(authCode)) {
                                            authCodeCacheQueue.add(authCode);
                                        }
                                    }

                                } else {
                                    startRequestPermissionActivity(intent);
                                }

                                result = true;
                                return result;
                            }

                            boolean shouldShowPermStatus = PermissionUtils.invokeShouldShowRequestPermissionRationale(SdkEnv.context, permString);

                            // First ask for this group: the code is recorded and queued, or the
                            // activity is launched, without consulting the rationale.
                            if (lastShow == 0) {
                                if (isRqeuestActivityShow) {
                                    synchronized (queueLock) {

                                        if (!authCodeRecordList.contains(authCode)) {
                                            authCodeRecordList.add(authCode);
                                        }

                                        if (isAllowedAddToQueue(authCode)) {
                                            authCodeCacheQueue.add(authCode);
                                        }
                                    }

                                } else {
                                    startRequestPermissionActivity(intent);
                                }

                                result = true;
                                return result;
                            } else {

                                // The group was asked before: the request proceeds only when the
                                // rationale check returns true. Otherwise nothing happens and
                                // false is returned.
                                String message = "should show " + shouldShowPermStatus;
                                LogUtils.logDebug(SdkEnv.TAG, message);
                                if (shouldShowPermStatus) {

                                    if (isRqeuestActivityShow) {
                                        synchronized (queueLock) {
                                            if (!authCodeRecordList.contains(authCode)) {
                                                authCodeRecordList.add(authCode);
                                            }

                                            if (isAllowedAddToQueue(authCode)) {
                                                authCodeCacheQueue.add(authCode);
                                            }
                                        }
                                    } else {
                                        startRequestPermissionActivity(intent);
                                    }
                                    result = true;
                                    return result;
                                }

                            }

                        }

                    }

                }

            }

        }

        return result;

    }

    /**
     * Only on API 23 and up, and only when RomUtils reports neither isMiuiRom nor isFuntouchRom.
     * Blocks the calling thread for up to THREAD_WAIT_INTERVAL, then re-checks the grant and
     * stores status 1 or 2.
     */
    public boolean requestAuthSync(int authCode) {

        LogUtils.logDebug(SdkEnv.TAG, "requestAuthSync()");

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !RomUtils.isMiuiRom() && !RomUtils.isFuntouchRom()) {

            String permString = Rom.codePermMap.get(Integer.valueOf(authCode));

            if (!TextUtils.isEmpty(permString)) {

                // wait() releases threadLock while blocked, so another caller can enter and launch
                // during this wait.
                synchronized (threadLock) {

                    LogUtils.logDebug(SdkEnv.TAG, "thread id " + Thread.currentThread().getId() + " name " + Thread.currentThread().getName());

                    // This intent has no auth_code extra. If the request activity is already
                    // showing, startRequestPermissionActivity therefore neither queues nor
                    // launches anything, and this call simply waits out the timeout.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME + ".authguide.activity.RequestPermissionActivity");

                    intent.putExtra("request_code", 0);
                    intent.putExtra("perm_string", permString);

                    startRequestPermissionActivity(intent);

                    try {

                        LogUtils.logDebug(SdkEnv.TAG, "before wait");

                        threadLock.wait(THREAD_WAIT_INTERVAL);

                        LogUtils.logDebug(SdkEnv.TAG, "after  wait");

                    } catch (InterruptedException e) {
                        LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
                    }

                }

                boolean res = PermissionUtils.isPermissionGrantedByCheckSelfPermission(SdkEnv.context, permString);

                AuthGuidePrefWrapper.updateAuthStatusAndUpdateRelatedParams(authCode, res ? 1 : 2);

                return res;

            }
        }

        return false;
    }

    /**
     * Returns false below API 23, with no rom, when code 66 or 71 lacks platform request support,
     * or when the Rom rejects the code. For 66 and 71 it returns true only if the setting is not
     * yet granted. Other codes need both strings and an ungranted permission; a group never shown
     * before gives true, and a group shown before gives the rationale result.
     */
    public static boolean isRequestAuthSupported(int authCode) {

        LogUtils.logDebug(SdkEnv.TAG, "isRequestAuthSupported()");

        boolean result = true;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if ((null == currentRom) || (authCode == 66 && !PermissionUtils.isAlertWindowRequestSupported()) || (authCode == 71 && !PermissionUtils.isWriteSettingsRequestSupported())
                    || !currentRom.isAuthCodeRequestSupported(authCode)) {
                result = false;
            } else {

                if (authCode == 66) {
                    result = !PermissionUtils.checkSystemAlert(SdkEnv.context);
                    return result;
                }

                if (authCode == 71) {
                    result = !PermissionUtils.checkWriteSettings(SdkEnv.context);
                    return result;
                }

                String permString = Rom.codePermMap.get(Integer.valueOf(authCode));
                String permGroupString = Rom.permGroupMap.get(Integer.valueOf(authCode));

                if (TextUtils.isEmpty(permString) || TextUtils.isEmpty(permGroupString)) {

                    result = false;
                    return result;

                } else {

                    boolean status = PermissionUtils.isPermissionGrantedByCheckSelfPermission(SdkEnv.context, permString);

                    LogUtils.logDebug(SdkEnv.TAG, "perm granted " + status);

                    if (!status) {

                        long lastShow = AuthGuidePrefWrapper.getRequestPermGroupDialogLastShow(permGroupString);

                        if (lastShow != 0) { // dialog was shown before, rely on the rationale check

                            result = PermissionUtils.invokeShouldShowRequestPermissionRationale(SdkEnv.context.getApplicationContext(), permString);

                            if (SdkEnv.DEBUG) {
                                LogUtils.logDebug(SdkEnv.TAG, "should show result " + result);
                            }
                        } else { // dialog never shown before

                            result = true;
                            return result;
                        }

                    } else { // already granted

                        result = false;
                    }

                }

            }

        } else {

            result = false;

        }

        return result;
    }

    /**
     * Static and synchronized on AuthGuider.class, so launches and queue inserts from any thread
     * run one at a time. permToGroup runs first, so whether the intent is launched or dropped, its
     * arrays have already been widened.
     */
    private synchronized static boolean startRequestPermissionActivity(Intent intent) {
        boolean res = false;
        LogUtils.logDebug(SdkEnv.TAG, "startRequestPermissionActivity : factory");

        permToGroup(intent);

        // While the activity is showing, only a non-zero auth_code extra is queued and false is
        // returned. Batch intents carry no such extra, so nothing from them is queued.
        if (AuthGuidePrefWrapper.checkRequestPermissionActivityStatus()) {
            if (null == authCodeCacheQueue) {
                authCodeCacheQueue = new ConcurrentLinkedQueue<Integer>();
            }

            int authCode = intent.getIntExtra("auth_code", 0);

            if (authCode != 0) {
                if (isAllowedAddToQueue(authCode)) {
                    authCodeCacheQueue.add(authCode);
                }
            }

        } else {

            // The activity is marked as shown before launching, so concurrent requests start
            // queueing right away.
            AuthGuidePrefWrapper.setActivityShow();

            AuthGuidePrefWrapper.setRequestAuthTimestamp();

            res = true;

            // In SDK mode res stays true and any exception from startActivity reaches the caller.
            // Otherwise res is the boolean returned by Factory.startActivity.
            if (SdkEnv.isWorkingAsSdk) {
                SdkEnv.context.startActivity(intent);
            } else {

                res = Factory.startActivity(SdkEnv.context, intent, "authguide", SdkEnv.PACKAGENAME + ".authguide.activity.RequestPermissionActivity", Integer.MIN_VALUE);
            }

            // A failed launch clears the shown flag again, so later requests are not stuck waiting
            // on a queue that is never drained.
            if (!res) {
                AuthGuidePrefWrapper.setRequestActivityDestory();
            }

        }

        return res;

    }

    /**
     * When both arrays are non-empty, the permission array is replaced by every permission in the
     * same standard groups, and the group array is left as it is. Otherwise, when both single
     * strings exist, they are turned into one-element arrays, with the permission one widened the
     * same way. An intent with neither pair, such as the one from requestAuthSync, passes through
     * unchanged.
     */
    private static void permToGroup(Intent intent) {

        String permString = intent.getStringExtra("perm_string");
        String permGroupString = intent.getStringExtra("perm_group_string");
        String[] permStringArray = intent.getStringArrayExtra("perm_string_array");
        String[] permGroupArray = intent.getStringArrayExtra("perm_group_array");

        if (permStringArray != null && permStringArray.length != 0 && permGroupArray != null && permGroupArray.length != 0) {
            intent.putExtra("perm_string_array", getPermFromGroup(permStringArray));
        } else if (!TextUtils.isEmpty(permString) && !TextUtils.isEmpty(permGroupString)) {
            intent.putExtra("perm_string_array", getPermFromGroup(new String[]{permString}));
            intent.putExtra("perm_group_array", new String[]{permGroupString});
        }
    }

    /**
     * First collects the standard group of each input permission, then returns every key of
     * Rom.standardGroupMap whose group is in that set. For example, input [A] with A and B both
     * mapped to G gives A and B in the map's iteration order. An input permission missing from the
     * map is not returned.
     */
    private static String[] getPermFromGroup(String[] permStringArray) {
        Set<String> group = new HashSet<String>();
        List<String> perms = new ArrayList<String>();
        for (String perm : permStringArray) {
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(SdkEnv.TAG, "Rom.standardGroupMap.get(perm):" + Rom.standardGroupMap.get(perm));
            }
            group.add(Rom.standardGroupMap.get(perm));
        }

        for (Map.Entry<String, String> gp : Rom.standardGroupMap.entrySet()) {
            if (group.contains(gp.getValue())) {
                if (SdkEnv.DEBUG) {
                    LogUtils.logDebug(SdkEnv.TAG, "permList:" + gp.getKey());
                }
                perms.add(gp.getKey());
            }
        }
        String[] permList = new String[perms.size()];
        perms.toArray(permList);
        return permList;
    }

    public static int getAuthguideHitCode() {
        return (null == currentRom) ? 0 : currentRom.getReportHitCode();
    }

    public static Rom getCurrentRom() {
        return currentRom;
    }

    /**
     * Rejects duplicates for every code. For other codes, it also rejects one that shares a group
     * with the code the activity is showing now, or with any queued code. Inside the loop it also
     * consults isRequestAuthSupported, so with an empty queue that check is not applied.
     */
    private static boolean isAllowedAddToQueue(int authCode) {
        boolean ret;

        if (authCodeCacheQueue.contains(authCode)) {
            return false; // directly return false while is already in queue
        }

        if (!(authCode == 66 || authCode == 71)) {
            int showingAuthCode = AuthGuidePrefWrapper.getActivityShowingAuthCode();

            String permGroupString = Rom.permGroupMap.get(Integer.valueOf(showingAuthCode));
            if (Rom.permGroupMap.get(Integer.valueOf(authCode)).equals(permGroupString)) {
                return false;
            }

            Iterator<Integer> iterator = authCodeCacheQueue.iterator();

            while (iterator.hasNext()) {
                Integer item = (Integer) iterator.next();
                if (!(authCode == 66 || authCode == 71)) {
                    // The group lookup runs for every queued item; a queued 66 or 71 has no group
                    // entry, so get returns null and simply does not match this code's group.
                    if (Rom.permGroupMap.get(Integer.valueOf(authCode)).equals(Rom.permGroupMap.get(item))) {
                        ret = false;
                        return ret;
                    }

                    if (!isRequestAuthSupported(authCode)) {
                        ret = false;
                        return ret;
                    }
                }

            }

        }
        return true;
    }

    /**
     * Runs a dedicated looper whose handler drains authCodeCacheQueue when it receives
     * REQUEST_CACHE_QUEUE_AUTH.
     */
    static class LooperThread extends Thread {

        public LooperThread(String thrname) {
            super(thrname);
        }

        public void run() {

            Looper.prepare();

            // Created after Looper.prepare() on this thread, so the handler is bound to this
            // thread's looper and handles messages here.
            sHandler = new Handler() {

                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int authCode = 0;

                    try {
                        switch (msg.what) {

                            case REQUEST_CACHE_QUEUE_AUTH:
                                LogUtils.logDebug(SdkEnv.TAG, "case REQUEST_CACHE_QUEUE_AUTH");
                                synchronized (queueLock) {

                                    List<Integer> authCodeList = new ArrayList<Integer>();

                                    List<String> permStringList = new ArrayList<String>();

                                    List<String> permGroupStringList = new ArrayList<String>();

                                    // Codes 66 and 71 are moved back to the tail so they survive
                                    // the drain. The loop stops once only those remain: one item,
                                    // or two items that are both special. For example, [66, 5, 7]
                                    // becomes [5, 7, 66], then 5 and 7 are polled and kept if not
                                    // granted, then [66] ends the loop. Insertion rejects
                                    // duplicates, so at most two special codes are ever queued,
                                    // which guarantees these breaks are reached.
                                    while (AuthGuider.authCodeCacheQueue.size() != 0) { // collect perms that are not granted yet

                                        authCode = AuthGuider.authCodeCacheQueue.poll();

                                        if ((authCode == 66) || (authCode == 71)) {

                                            AuthGuider.authCodeCacheQueue.add(authCode);

                                            if (AuthGuider.authCodeCacheQueue.size() == 1) {
                                                LogUtils.logDebug(SdkEnv.TAG, "1 spec auth and break");
                                                break;
                                            } else if (AuthGuider.authCodeCacheQueue.size() == 2) {

                                                boolean bBreakOut = true;
                                                for (Integer each : authCodeCacheQueue) {
                                                    if ((each != 66) && (each != 71)) {
                                                        bBreakOut = false;
                                                    }
                                                }
                                                if (bBreakOut) {
                                                    LogUtils.logDebug(SdkEnv.TAG, "2 spec auth and break");
                                                    break;
                                                }

                                            }
                                            continue;
                                        }

                                        if (SdkEnv.DEBUG) {
                                            LogUtils.logDebug(SdkEnv.TAG, "poll auth " + authCode + " from queue");
                                        }

                                        String permString = Rom.codePermMap.get(Integer.valueOf(authCode));
                                        String permGroupString = Rom.permGroupMap.get(Integer.valueOf(authCode));

                                        // Codes with no permission string are dropped from the
                                        // queue without a request.
                                        if (TextUtils.isEmpty(permString)) {
                                            continue;
                                        }

                                        boolean status = PermissionUtils.isPermissionGrantedByCheckSelfPermission(SdkEnv.context, permString);

                                        if (SdkEnv.DEBUG) {
                                            LogUtils.logDebug(SdkEnv.TAG, "auth status " + status);
                                        }

                                        // Codes already granted are dropped; only ungranted ones
                                        // join the batch.
                                        if (!status) {
                                            authCodeList.add(Integer.valueOf(authCode));
                                            permStringList.add(permString);
                                            permGroupStringList.add(permGroupString);
                                        }

                                    }

                                    // When no runtime permission is pending, only the special code
                                    // at the head is handled, one per message. If it is already
                                    // granted the handler returns, and any second special code
                                    // stays queued.
                                    if (permStringList == null || permStringList.size() == 0) {

                                        if (AuthGuider.authCodeCacheQueue.size() != 0) {

                                            authCode = AuthGuider.authCodeCacheQueue.poll();

                                            if (SdkEnv.DEBUG) {
                                                LogUtils.logDebug(SdkEnv.TAG, "request spec auth " + authCode);
                                            }

                                            if (authCode == 66) {
                                                boolean result = PermissionUtils.checkSystemAlert(SdkEnv.context);
                                                if (result) {
                                                    LogUtils.logDebug(SdkEnv.TAG, "system alert on and return");
                                                    return;
                                                }

                                            }

                                            if (authCode == 71) {
                                                boolean result = PermissionUtils.checkWriteSettings(SdkEnv.context);
                                                if (result) {
                                                    LogUtils.logDebug(SdkEnv.TAG, "write setting on and return");
                                                    return;
                                                }

                                            }

                                            String permString = Rom.codePermMap.get(Integer.valueOf(authCode));

                                            Intent intent = new Intent();

                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME + ".authguide.activity.RequestPermissionActivity");

                                            intent.putExtra("auth_code", authCode);

                                            intent.putExtra("request_code", 0);

                                            intent.putExtra("perm_string", permString);

                                            // Goes through the same launch gate. Because auth_code
                                            // is set, the code is queued again if the activity is
                                            // still showing.
                                            startRequestPermissionActivity(intent);
                                        }

                                    } else {

                                        // All ungranted runtime permissions collected in this
                                        // drain go out in one launch.
                                        String[] permArray = new String[permStringList.size()];
                                        permStringList.toArray(permArray);

                                        String[] permGroupArray = new String[permGroupStringList.size()];
                                        permGroupStringList.toArray(permGroupArray);

                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setClassName(SdkEnv.PACKAGENAME, SdkEnv.PACKAGENAME + ".authguide.activity.RequestPermissionActivity");
                                        intent.putExtra("perm_string_array", permArray);
                                        intent.putExtra("perm_group_array", permGroupArray);

                                        // Sized from authCodeRecordList, which can hold different
                                        // codes than this batch, since the two collections are
                                        // filled on different paths.
                                        int[] authCodeRecordArray = new int[authCodeRecordList.size()];

                                        int iCount = 0;

                                        for (Integer each : AuthGuider.authCodeRecordList) {
                                            authCodeRecordArray[iCount++] = each;
                                        }

                                        intent.putExtra("auth_code_record_array", authCodeRecordArray);

                                        // Cleared right after copying, even when the launch is
                                        // blocked because the activity is still showing.
                                        authCodeRecordList.clear();

                                        if (SdkEnv.DEBUG) {
                                            LogUtils.logDebug(SdkEnv.TAG, "perm_string_array size " + permArray.length);
                                        }

                                        startRequestPermissionActivity(intent);

                                    }
                                }

                                break;

                            default:
                                break;

                        }
                    } catch (Exception e) {
                        // An exception midway through the drain is only logged, so codes already
                        // polled are not put back.
                        LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
                    }

                }
            };

            // Blocks in the message loop for the rest of the thread's life.
            Looper.loop();

        }
    };

}
