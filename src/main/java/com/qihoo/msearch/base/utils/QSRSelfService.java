package com.qihoo.msearch.base.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.haosou.msearchpublic.util.FileUtil;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.plugin.LogUtil;
import com.qihoo.msearch.base.update.ApkUpdateAPI;
import com.qihoo.msearch.base.update.AppUpdateManager;
import com.qihoo.msearch.base.update.PullDataManager;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.norbelix.mobile.lbs.location.LocAddress;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class QSRSelfService extends Service {
    public static final String TAG = "QSRSelfService";
    public static final String ACTIVITY_STATE = "com.qihoo.msearch.activity_state";
    public static final String ACTIVITY_UPDATE = "com.qihoo.msearch.intent.ACTIVITY_STATE_UPDATE";

    public static final String USER_PLACE = "com.qihoo.msearch.user_place";
    public static final String USER_PLACE_UPDATE = "com.qihoo.msearch.intent.USER_PLACE_UPDATE";

    private static NotificationCompat.Builder mInstallBuilder;
    private static NotificationManager mNotificationManager;

    /**
     * app调起Sevice传递参数
     */
    public static final String SERVICE_SRC_PROCESS = "com.qihoo.msearch.service_src_process";
    public static final String SERVICE_SRC_VALUE = "com.qihoo.msearch.service_src_value";

    public static final String SERVICE_DEBUG_ACTION = "com.qihoo.msearch.service_debug_action";
    public static final String SERVICE_APP_PARKING_ACTION = "com.qihoo.msearch.service_parking_on_action";
    public static final String APP_AUTO_DRIVE = "APP_AUTO_DRIVE";
    public static final String APP_LEAVE_TIME = "APP_LEAVE_TIME";
    private Context mContext;
    private boolean mStartCommand = false;
    private String API_KEY = "YOUR_API_KEY";
    private String APP_SECRET = "YOUR_APP_SECRET";

    private String APP_PACKAGE = "com.qihoo.msearch.qmap";
    private boolean APP_DEBUG = false;
    private boolean APP_PARKING = true;
    private final int PID = android.os.Process.myPid();
    private AssistServiceConnection mConnection;

    private float mBatteryPercent = 1.0f;

    private DebugReceiver mDebugReceiver = null;
    BatteryListener batteryListener = null;
    ScreenListener screenListener = null;
    private ActivityStatusReceiver mStatusReceiver = null;
    private NotifyBroadcastReceiver mNotifyReceiver = null;
    private BgUpdateReceiver updateReceiver = null;
    private QDetectedResult parkResult;
    private String apkPath;
    private int notifyInstallId = 102;
    public static final String PatchEnabled = "PatchEnabled";
    public static final String BackgroudDownload = "BackgroundDownload";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        registerSRAutoReceiver();
        if (NetworkUtils.isNetworkInWiFI(mContext)) {
            registerUpdateReceiver();
        }
    }

    private void setForeground() {
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(PID, getNotification());
        } else {
            if (mConnection == null) {
                mConnection = new AssistServiceConnection();
            }
            bindService(new Intent(this, AssistService.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private Notification getNotification() {
        Notification notification = null;
        try {
            notification = new Notification.Builder(this)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_launcher1)
                    .setContentTitle("畅行导览")
                    .setContentText("驾车导航，步行导航，想走就走，一路指引！")
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return notification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            if (intent != null && SystemUtils.ACTION_FOREGROUND_START.equals(intent.getAction())) {
                setForeground();
            } else if (intent != null && SystemUtils.ACTION_FOREGROUND_STOP.equals(intent.getAction())) {
                stopForeground(true);
            }
            if (!mStartCommand) {
                mStartCommand = true;

                Bundle bundle = intent.getExtras();
                String strCode = bundle.getString(SERVICE_SRC_VALUE, "-1");
                switch (strCode) {
                    case "1000":
                        onEvent("service_main");
                        IOUtils.log(TAG, "=====>Service[App]");
                        break;
                    case "1001":
                        onEvent("service_autorestart");
                        IOUtils.log(TAG, "=====>Service[Broadcast]");
                        break;
                    case "1002":
                        onEvent("service_qpush");
                        IOUtils.log(TAG, "=====>Service[QPush]");
                        break;
                    case "1003":
                        onEvent("serivce_location");
                        IOUtils.log(TAG, "=====>Service[Location]");
                        break;
                    case "1004":
                        onEvent("sevice_srauto");
                        IOUtils.log(TAG, "=====>Service[SAuto]");
                        break;
                }
            }

            //处理app 升级相关的问题。
            startDealAppUpgrade();


        } catch (Throwable e) {
            e.printStackTrace();
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        reStartService("onTaskRemoved");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSRAutoReceiver();
        reStartService("onDestroy");

        if (NetworkUtils.isNetworkInWiFI(mContext)) {
            unregisterUpdateReceiver();
        }
    }

    public void reStartService(String tag) {
        onEvent("service_destory");
        mStartCommand = false;
        Intent qsrService = new Intent(this, QSRSelfService.class);
        qsrService.putExtra(SERVICE_SRC_VALUE, "1001");
        startService(qsrService);
    }

    public void registerSRAutoReceiver() {
        try {
            mContext = getApplicationContext();
            if (mStatusReceiver == null) {
                mStatusReceiver = new ActivityStatusReceiver();
                IntentFilter filterActivity = new IntentFilter("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE");
                IntentFilter filterPlace = new IntentFilter("com.qihoo.srautosdk.intent.USER_PLACE_UPDATE");

                registerReceiver(mStatusReceiver, filterActivity);
                registerReceiver(mStatusReceiver, filterPlace);
            }

            if (mNotifyReceiver == null) {
                mNotifyReceiver = new NotifyBroadcastReceiver();

                IntentFilter wakingClick = new IntentFilter("cl_noticepush_walking");
                IntentFilter drvingClick = new IntentFilter("cl_noticepush_driving");
                IntentFilter pakingClick = new IntentFilter("cl_noticepush_parking");
                IntentFilter naviClick = new IntentFilter("cl_noticepush_navigate");
                IntentFilter installClick = new IntentFilter("cl_noticepush_install");

                registerReceiver(mNotifyReceiver, wakingClick);
                registerReceiver(mNotifyReceiver, drvingClick);
                registerReceiver(mNotifyReceiver, pakingClick);
                registerReceiver(mNotifyReceiver, naviClick);
                registerReceiver(mNotifyReceiver, installClick);
            }

            if (mDebugReceiver == null) {
                mDebugReceiver = new DebugReceiver();
                IntentFilter debugIntent = new IntentFilter(SERVICE_DEBUG_ACTION);
                IntentFilter parkIntent = new IntentFilter(SERVICE_APP_PARKING_ACTION);
                registerReceiver(mDebugReceiver, debugIntent);
                registerReceiver(mDebugReceiver, parkIntent);
            }

            initBatteryListener();
            initScreenListener();

            startSRAutoService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void unregisterSRAutoReceiver() {
        try {
            if (mStatusReceiver != null) {
                unregisterReceiver(mStatusReceiver);
            }
            if (mNotifyReceiver != null) {
                unregisterReceiver(mNotifyReceiver);
            }
            if (mDebugReceiver != null) {
                unregisterReceiver(mDebugReceiver);
            }

            clearBatteryListener();
            clearScreenListener();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPreferences() {
        try {
            SharedPreferenceUtils preferences = new SharedPreferenceUtils(mContext, "QSRSelf");
            API_KEY = preferences.getString("API_KEY", API_KEY);
            APP_SECRET = preferences.getString("APP_SECRET", APP_SECRET);
            APP_PACKAGE = preferences.getString("APP_PACKAGE", APP_PACKAGE);
            APP_DEBUG = preferences.getBoolean("APP_DEBUG", APP_DEBUG);
            APP_PARKING = preferences.getBoolean("APP_PARKING", APP_PARKING);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startSRAutoService() {
        initPreferences();

        IOUtils.setDebug(APP_DEBUG);
        IOUtils.init(mContext);

        NotifyUtils.setDebug(true);
        NotifyUtils.setFirstNotify(APP_DEBUG);
        NotifyUtils.init(mContext);
        //启动无阻塞
        Intent intent = new Intent();
        intent.setAction("com.qihoo.srautosdk.QSRAutoService");
        intent.setClassName(APP_PACKAGE, "com.qihoo.srautosdk.QSRAutoService");

        intent.putExtra("com.qihoo.srautosdk.is_debug", APP_DEBUG);
        intent.putExtra("com.qihoo.srautosdk.is_foreground", false);
        intent.putExtra("com.qihoo.srautosdk.is_alarm", false);

        intent.putExtra("com.qihoo.srautosdk.api_key", API_KEY);
        intent.putExtra("com.qihoo.srautosdk.api_secret", APP_SECRET);

        boolean jiachegps = TestValue.getInstance().getBoolean("isJiacheGPS", true);
        intent.putExtra("com.qihoo.srautosdk.need_gps", jiachegps);
        startService(intent);
    }

    private void onEvent(String eventName) {
        try {
            IOUtils.log("onEvent", eventName);
            QHStatAgent.onEvent(mContext, eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEvent(String eventName, String key, String val) {
        try {
            IOUtils.log("onEvent", "" + key + " " + eventName);
            HashMap<String, String> attrs = new HashMap<>();
            attrs.put(key, val);
            QHStatAgent.onEvent(mContext, eventName, attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class IndoorResult {
        public String descText = "";
        public QSRIndoorLocation indoorLocation;
    }

    /**
     * 生成室内位置描述（楼名、楼层、POI）
     */
    public static IndoorResult getIndoorLocationDesc(QDetectedResult result) {
        IndoorResult indoor = new IndoorResult();

        String strIndoorLocation = result.getIndoorLocation();
        String strIndoorPOI = result.getIndoorPOI();

        String descText = "";
        if (!TextUtils.isEmpty(strIndoorLocation) && !TextUtils.isEmpty(strIndoorPOI)) {
            QSRIndoorLocation indoorLocation = QSRIndoorLocation.fromJson(strIndoorLocation);
            List<QSRIndoorPOI> listIndoorPOI = QSRIndoorPOI.fromJsonArray(strIndoorPOI);


            descText += indoorLocation.buildingName;
            descText += indoorLocation.floor + "层";

            if (listIndoorPOI != null && listIndoorPOI.size() > 0) {
                QSRIndoorPOI indoorPOI = listIndoorPOI.get(0);
                descText += indoorPOI.poiName;
            }

            indoor.descText = descText;
            indoor.indoorLocation = indoorLocation;
        }
        return indoor;
    }

    private void startMotionActivity(Context context, String content) {
        boolean isLocked = SystemUtils.isScreenLocked(context);
        if (isLocked) {
            Bundle data = new Bundle();
            data.putString("content", content);

            Intent intent = new Intent(context, QSRSelfMotionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(data);
            context.startActivity(intent);
        }
    }

    private void startTrafficActivity(Context context) {
        boolean isRunning = SystemUtils.isActivityRunning(context, QSRSelfTrafficActivity.class);
        if (!isRunning) {

            Intent intent = new Intent(context, QSRSelfTrafficActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            IOUtils.log(TAG, "start Activity[" + SystemUtils.getProcessName(context) + "]");
        } else {
            IOUtils.log(TAG, "exits Activity[" + SystemUtils.getProcessName(context) + "]");
        }
    }

    private void stopTrafficActivity(Context context) {
        boolean isRunning = SystemUtils.isActivityRunning(context, QSRSelfTrafficActivity.class);
        if (isRunning) {
            SystemUtils.clearTopActivity(context, QSRSelfTrafficActivity.class);
            IOUtils.log(TAG, "stop Activity[" + SystemUtils.getProcessName(context) + "]");
        }
    }

    private String getMotionUrl(String action, int bgMode, boolean isLocked) {
        StringBuilder sb = new StringBuilder();
        sb.append("open360map://com.qihoo.msearch.qmap/route?");
        sb.append("action=");
        sb.append(action);
        sb.append("&bgMode=");
        sb.append(bgMode);
        sb.append("&isLocked=");
        sb.append(isLocked ? "true" : "false");

        return sb.toString();
    }

    private void initBatteryListener() {
        if (batteryListener == null) {
            batteryListener = new BatteryListener(this);
            batteryListener.registerListener(new BatteryListener.BatteryStateListener() {
                @Override
                public void onUpdateBattery(boolean isCharging, float batteryPercent) {
                    mBatteryPercent = batteryPercent;
                }
            });
        }
    }

    private void clearBatteryListener() {
        if (batteryListener != null) {
            batteryListener.unregisterListener();
            batteryListener = null;
        }
    }

    private void initScreenListener() {
        if (screenListener == null) {
            screenListener = new ScreenListener(this);
            screenListener.registerListener(new ScreenListener.ScreenStateListener() {
                @Override
                public void onScreenOn() {
                }

                @Override
                public void onScreenOff() {
                    IOUtils.log("QSRSelfService", "onScreenOff");
                    checkScreenOff();
                }

                @Override
                public void onUserPresent() {
                    IOUtils.log("QSRSelfService", "onUserPresent");
                }
            });
        }
    }

    private void clearScreenListener() {
        if (screenListener != null) {
            screenListener.unregisterListener();
            screenListener = null;
        }
    }

    private void checkScreenOff() {
        if (motionResult != null) {
            // 驾车状态下息屏，延迟15秒后再检查
            if (motionResult.getType() == 6) {
                new Handler(Looper.getMainLooper()).
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkDetectedType(mContext, motionResult);
                            }
                        }, 15000L);
            } else {
                String typeName = QMotionActivity.getActivityName(motionResult.getType());
                IOUtils.log(TAG, String.format("checkScreenOff,[%s]不处理", typeName));
            }
        } else {
            IOUtils.log(TAG, String.format("checkScreenOff,[%s]不处理", "null"));
        }
    }

    private boolean checkTrafficValid(QDetectedResult result) {
        boolean flag = false;
        if (result == null) {
            IOUtils.log(TAG, String.format("当前识别状态为空"));
        } else {
            SharedPreferenceUtils preferences = new SharedPreferenceUtils(mContext, "QSRSelf");
            boolean autoDrive = preferences.getBoolean(APP_AUTO_DRIVE, true);
            if (!autoDrive) {
                IOUtils.log(TAG, String.format("当前设置不允许自动进入驾车模式"));
            } else {
                // check leaveTime
                long from = preferences.getLong(APP_LEAVE_TIME, 0);
                long to = StringUtils.getCurrentTime();

                int minutes = StringUtils.getDiffTime(from, to, 2);
                if (minutes < 60) {
                    IOUtils.log(TAG, String.format("当前间隔%d分钟,低于设定值", minutes));
                } else {
                    // check battery
                    if (batteryListener != null) {
                        if (mBatteryPercent < 0.2f) {
                            IOUtils.log(TAG, String.format("当前电量%.2f,低于设定值", mBatteryPercent));
                        } else {
                            IOUtils.log(TAG, String.format("当前电量%.2f,满足条件", mBatteryPercent));
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    private void checkDetectedType(Context context, QDetectedResult result) {
        if (checkTrafficValid(result)) {
            String typeName;
            if (result instanceof QMotionActivity) {
                typeName = QMotionActivity.getActivityName(result.getType());
            } else {
                typeName = QUserPlace.getPlaceTypeName(result.getType());
            }

            // 检查App存活状态
            int bgMode = SystemUtils.isAppAlive(context, APP_PACKAGE);

            // 检查是否锁屏
            boolean isLocked = SystemUtils.isScreenLocked(context);

            String url = "";
            if (result.getType() == 6 && isLocked) {
                url = getMotionUrl("driving", bgMode, isLocked);
            }

            if (TextUtils.isEmpty(url)) {
                String logText = String.format("[%s][bgMode=%d][isLocked=%s]不满足条件", typeName, bgMode, isLocked ? "true" : "false");
                IOUtils.log(TAG, logText);
            } else {
                SocketLock socketLock = new SocketLock();
                try {
                    socketLock.tryLock();
                } catch (IOException e) {
                    IOUtils.log(TAG, String.format("!!!!! trylock fail !!!!!"));
                    return;
                } catch (IllegalStateException ex) {
                    IOUtils.log(TAG, String.format("!!!!! others app running !!!!!"));
                    return;
                } finally {
                    socketLock.release();
                }

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(APP_PACKAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                IOUtils.log(TAG, String.format("%s", url));
            }
        }
    }

    private QDetectedResult motionResult;
    private QDetectedResult inDoorWalkResult;

    private void sendMotionActivity(Context context, QMotionActivity userActivity) {
        motionResult = userActivity;
        String strActivity = userActivity.getActivityName();
        IOUtils.log(TAG, strActivity + " [" + userActivity.getConfidence() + "]");

        String showDate = StringUtils.getDataTimeMillis(userActivity.getTime(), "HH:mm");
        String showText = String.format("%s  %s", strActivity, showDate);

        //接收Android SDK消息
        if (userActivity.getType() == 3) {
            IndoorResult indoor = getIndoorLocationDesc(userActivity);
            if (!TextUtils.isEmpty(indoor.descText)) {
                inDoorWalkResult = userActivity;
                showText = String.format("%s  %s", indoor.descText, showDate);
            } else {
                inDoorWalkResult = null;
            }
            if (APP_DEBUG) {
                NotifyUtils.show(100, showText);
            }
            onEvent("sh_noticepush_walking");
        } else if (userActivity.getType() == 6) {
            checkDetectedType(context, userActivity);
            if (APP_DEBUG) {
                NotifyUtils.show(200, showText);
            }
            if (APP_PARKING) {
                onEvent("sh_noticepush_driving2");
            }
            onEvent("sh_noticepush_driving");
            uploadEvent(userActivity);
        } else if (userActivity.getType() == 21) {
            onEvent("srauto_awake");
            uploadEvent(userActivity);
        } else {
            if (APP_DEBUG) {
            }
        }
    }

    private String getAoi(QDetectedResult result) {
        String aoi = "";
        if (result == null) {
            return aoi;
        }
        if (result.getAddress() == null) {
            return aoi;
        }

        LocAddress locAddress = result.getAddress();
        aoi = locAddress.getShortAddr();

        if (aoi.isEmpty()) {
            String addrDesc = locAddress.getAddrDesc();
            if (!addrDesc.isEmpty()) {
                aoi = locAddress.getProvince();
                if (!aoi.isEmpty() && addrDesc.startsWith(aoi)) {
                    addrDesc = addrDesc.substring(aoi.length());
                }

                aoi = locAddress.getCity();
                if (!aoi.isEmpty() && addrDesc.startsWith(aoi)) {
                    addrDesc = addrDesc.substring(aoi.length());
                }

                aoi = locAddress.getDistrict();
                if (!aoi.isEmpty() && addrDesc.startsWith(aoi)) {
                    addrDesc = addrDesc.substring(aoi.length());
                }

                aoi = locAddress.getArea();
                if (!aoi.isEmpty() && addrDesc.startsWith(aoi)) {
                    addrDesc = addrDesc.substring(aoi.length());
                }

                aoi = addrDesc;
            }
        }

        return aoi;
    }

    private void uploadEvent(QDetectedResult userResult) {
        try {
            String url = "http://map-report.example/app/mapapp/report?";

            if (userResult.getType() == 21
                    || userResult.getType() == 6) {
                url += "type=";
                url += QMotionActivity.getActivityName(userResult.getType());

                url += "&confidence=";
                url += userResult.getConfidence();

                url += "&lat=";
                url += userResult.getLocation().getLatitude();

                url += "&lng=";
                url += userResult.getLocation().getLongitude();

                url += "&aoi=";
                url += URLEncoder.encode(getAoi(userResult), "UTF-8");

                url += "&m2=";
                url += PushClientConfig.getDeviceId(mContext);

            } else if (userResult.getStatus() == QUserPlace.kStatusExit
                    || userResult.getStatus() == QUserPlace.kStatusEnter) {

                url += "type=";
                url += QUserPlace.getPlaceTypeName(userResult.getType());

                url += "&status=";
                url += userResult.getStatus();

                url += "&confidence=";
                url += userResult.getConfidence();

                url += "&lat=";
                url += userResult.getLocation().getLatitude();

                url += "&lng=";
                url += userResult.getLocation().getLongitude();

                url += "&aoi=";
                url += URLEncoder.encode(getAoi(userResult), "UTF-8");

                url += "&m2=";
                url += PushClientConfig.getDeviceId(mContext);

            }
            IOUtils.log(TAG, url);
            QSRNetConnection.get(url, null, new QSRNetConnection.OnCallback() {
                @Override
                public void onSuccess(String result) {
                    if (APP_DEBUG) {
                        Toast.makeText(mContext, "uploadEvent" + result, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (APP_DEBUG) {
                        Toast.makeText(mContext, "uploadEvent" + error, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onEventStatus(QUserPlace userPlace) {
        if (userPlace.getStatus() == QUserPlace.kStatusEnter) {
            onEvent("srauto_in", "poi_type", "" + QUserPlace.getPlaceTypeName(userPlace.getType()));
            uploadEvent(userPlace);
        } else if (userPlace.getStatus() == QUserPlace.kStatusExit) {
            onEvent("srauto_out", "poi_type", "" + QUserPlace.getPlaceTypeName(userPlace.getType()));
            uploadEvent(userPlace);
        }
    }

    private void sendUserPlace(Context context, QUserPlace userPlace) {
        String strActivity = QUserPlace.getPlaceTypeName(userPlace.getType());
        IOUtils.log(TAG, strActivity + " [" + userPlace.getConfidence() + "]");

        onEventStatus(userPlace);

        if (userPlace.getType() == QUserPlace.kPlaceParkedCar) {
            if (TextUtils.isEmpty(userPlace.getAddrJSONString())) {
                IOUtils.log(TAG, "address is null");
            }

            try {
                IOUtils.log(TAG, new Gson().toJson(userPlace));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (APP_PARKING) {
                parkResult = userPlace;
                motionResult = null;

                String showTitle = "停车地点";

                IndoorResult indoor = getIndoorLocationDesc(userPlace);
                String showText;
                if (!TextUtils.isEmpty(indoor.descText)) {
                    showText = String.format("%s附近", indoor.descText);
                    onEvent("sh_indoor_parkcar");
                } else {
                    LocAddress loc = userPlace.getAddress();
                    if (loc != null && !TextUtils.isEmpty(loc.getShortAddr())) {
                        showText = String.format("%s附近", loc.getShortAddr());
                    } else if (loc != null && !TextUtils.isEmpty(loc.getAddrDesc())) {
                        showText = String.format("%s附近", loc.getAddrDesc());
                    } else {
                        String showDate = StringUtils.getDataTimeMillis(userPlace.getTime(), "yyyy-MM-dd HH:mm");
                        showTitle = "停车时间";
                        showText = String.format("%s", showDate);
                    }
                    onEvent("sh_noticepush_parking2");
                }

                NotifyUtils.show(300, showTitle, showText);
            }

            onEvent("sh_noticepush_parking");


        }
    }

    private String getSchemeUrl(QDetectedResult result, String action) {
        StringBuilder sb = new StringBuilder();
        if (result != null) {
            String x = "" + result.getLocation().getLongitude();
            String y = "" + result.getLocation().getLatitude();
            String timestamp = "" + result.getTime();
            String confidence = "" + result.getConfidence();
            String addressJson = "";
            if (result.getAddress() != null)
                addressJson = result.getAddress().toJson().toString();
            String indoorLoc = result.getIndoorLocation();
            String indoorPOI = result.getIndoorPOI();

            sb.append("open360map://com.qihoo.msearch.qmap/route?");
            sb.append("x=");
            sb.append(x);
            sb.append("&y=");
            sb.append(y);
            sb.append("&timestamp=");
            sb.append(timestamp);
            sb.append("&confidence=");
            sb.append(confidence);
            sb.append("&address=");
            sb.append(addressJson);

            sb.append("&indoorLoc=");
            sb.append(indoorLoc);
            sb.append("&indoorPOI=");
            sb.append(indoorPOI);

            sb.append("&action=");
            sb.append(action);
        }
        return sb.toString();
    }

    private void startDealAppUpgrade() {
        try {
            SharedPreferenceUtils preferences = new SharedPreferenceUtils(mContext, "QSRSelf");
            long last_time = preferences.getLong("last_time", 0);
            if (NetworkUtils.isNetworkInWiFI(mContext)) {
                dealAppUpgrade();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void dealAppUpgrade() {
        SharedPreferenceUtils preferences = new SharedPreferenceUtils(mContext, "QSRSelf");
        preferences.putLong("last_time", System.currentTimeMillis());
        Log.e("Update", "  dealAppUpgrade  ");
        PullDataManager.getInstance(mContext).startPullData(true, true);
        ApkUpdateAPI.getInstance(mContext);

    }

    /**
     * 获取安装包意图
     */
    private static PendingIntent getInstallIntent(Context context) {
        Intent intent = new Intent("cl_noticepush_install");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * 获取安装包意图
     */
    private PendingIntent getInstallIntent2(Context context) {

        PendingIntent pendingIntent = null;

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(android.net.Uri.fromFile(new File(apkPath)),
                    FileUtil.getMIMEType(new File(apkPath)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pendingIntent;
    }

    /**
     * 开启一个安装包界面
     */
    private void startInstallActivity(Context context) {
        Log.e("Update", " startInstallActivity ");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppUpdateManager.getInstance().install_apk((Activity) mContext);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(android.net.Uri.fromFile(new File(apkPath)),
                        FileUtil.getMIMEType(new File(apkPath)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建一个 build 构造器
     */
    private NotificationCompat.Builder createInstallNotifyBuilder(Context context, int notifyId, NotificationCompat.Builder builder,
                                                                  PendingIntent clickIntent, PendingIntent delIntent) {
        if (builder == null) {
            try {
                String contentText = "已为您下载最新版地图，点击安装，抢先体验！";
                builder = new NotificationCompat.Builder(context);
                builder.setContentTitle("畅行导览").setContentText(contentText).setContentIntent(clickIntent).setDeleteIntent(delIntent).setWhen(System.currentTimeMillis())
                        .setPriority(0).setAutoCancel(true).setOngoing(false).setSmallIcon(R.drawable.ic_launcher1);
                if (mNotificationManager == null) {
                    mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                }
                mNotificationManager.notify(notifyId, builder.build());
                onEvent("sh_notification_update");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return builder;
    }

    /**
     * 注册背景更新监听
     */
    public void registerUpdateReceiver() {
        Log.e("Update", "  registerUpdateReceiver  ");
        try {
            if (updateReceiver == null) {
                updateReceiver = new BgUpdateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("V5UpdateReceiver.APK_PATCH_ERROR_E");
                filter.addAction("V5UpdateReceiver.INSTALL_NOTICE_E");
                filter.addAction("V5UpdateReceiver.UPDATE_NOTICE_E");
                filter.addAction("V5UpdateReceiver.CONNECT_RETRY_E");
                filter.addAction("V5UpdateReceiver.ERROR_E");
                filter.addAction("V5UpdateReceiver.UPDATE_CHECK_OVER_E");
                filter.addAction("V5UpdateReceiver.UPDATED_FILE_NOTIFY_E");

                mContext.registerReceiver(updateReceiver, filter);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 解注册背景更新监听
     */
    public void unregisterUpdateReceiver() {
        Log.e("Update", "  unregisterUpdateReceiver  ");
        try {
            if (updateReceiver != null) {
                mContext.unregisterReceiver(updateReceiver);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验安装包与当前应用包名、签名一致
     */
    private boolean isOwnUpdateApk(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archive == null || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void startUpdateService() {
        Intent intent = new Intent();
        intent.setAction("com.qihoo.msearch.base.service.UpdateNotifyService");
        intent.setClassName(APP_PACKAGE, "com.qihoo.msearch.base.service.UpdateNotifyService");
        startService(intent);
    }

    private void stopUpdateService() {
        Intent intent = new Intent();
        intent.setAction("com.qihoo.msearch.base.service.UpdateNotifyService");
        intent.setClassName(APP_PACKAGE, "com.qihoo.msearch.base.service.UpdateNotifyService");
        stopService(intent);
    }

    /**
     * 处理后台更新的广播
     */
    public class BgUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            try {
                if (intent != null) {

                    String action = intent.getAction();
                    Log.e("Update", "  UpdateReceiver onReceive:  " + action);
                    if ("V5UpdateReceiver.UPDATE_NOTICE_E".equals(action)) {


                        Log.e("Update", "  startDownload  " + action);
                        long patchsize = Long.parseLong(intent.getStringExtra("app_patch_size"));
                        LogUtil.d(TAG, " ACTION_UPDATE_NOTICE patchsize = " + patchsize);
                        SharedPreferenceUtils preferences = new SharedPreferenceUtils(mContext, "QSRSelf");

                        if (patchsize == 0) {
                            LogUtil.d(TAG, "setPatchFalse");
                            preferences.putBoolean(PatchEnabled, false);
                        } else {
                            LogUtil.d(TAG, "setPatchTrue");
                            preferences.putBoolean(PatchEnabled, true);
                        }

                        if (NetworkUtils.isNetworkInWiFI(mContext)) {

                            if (SystemUtils.isAppAlive(AppGlobal.getBaseApplication(), APP_PACKAGE) != 1) {// 当app没有运行时在后台下载
                                preferences.putBoolean(BackgroudDownload, true);
                                ApkUpdateAPI.getInstance(mContext).startDownload(true);

                            }
                        }

                    } else if ("V5UpdateReceiver.INSTALL_NOTICE_E".equals(action)) {// 显示安装通知

                        Log.e("Update", "  ACTION_INSTALL_NOTICE  " + action);
                        String path = intent.getStringExtra("app_path");
                        if (!isOwnUpdateApk(path)) {
                            return;
                        }
                        apkPath = path;
                        SettingManager.getInstance().putString("KEY_UPDATE_PATH", apkPath);
                        mInstallBuilder = createInstallNotifyBuilder(mContext, notifyInstallId, mInstallBuilder, getInstallIntent(mContext), null);


                    } else if ("V5UpdateReceiver.UPDATE_OVER_E".equals(action)) {// 下载完成(增量或者全量)
                        String path = intent.getStringExtra("app_path");
                        if (!isOwnUpdateApk(path)) {
                            return;
                        }
                        apkPath = path;
                        SettingManager.getInstance().putString("KEY_UPDATE_PATH", apkPath);
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }

    }

    /**
     * 处理提示的广播，上报跳转
     */
    private class NotifyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("cl_noticepush_install")) {
                    Log.e("click", " NOTIFY_INSTALL_CLICK ");
                    onEvent("cl_notification_update");
                    startInstallActivity(context);
                } else {
                    if (action.equals("cl_noticepush_navigate")) {
                        onEvent("cl_noticepush_navigate");
                    } else if (action.equals("cl_noticepush_walking")) {
                        onEvent("cl_noticepush_walking");
                    } else if (action.equals("cl_noticepush_driving")) {
                        onEvent("cl_noticepush_driving");
                    } else if (action.equals("cl_noticepush_parking")) {
                        onEvent("cl_noticepush_parking");
                    }

                    int flag = SystemUtils.isAppAlive(context, APP_PACKAGE);
                    if (flag != 0) {
                        SystemUtils.moveTaskToFrontEx(context);

                    } else {
                        if (action.equals("cl_noticepush_parking")
                                && parkResult != null) {
                            String url = getSchemeUrl(parkResult, "parkmap");
                            Uri uri = Uri.parse(url);
                            Intent newIntent = new Intent(Intent.ACTION_VIEW, uri);
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(newIntent);

                        } else {
                            if (APP_DEBUG) {
                                Toast.makeText(context, "[2]测试Notify不调起App", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
                IOUtils.log(TAG, e.getMessage());
            }

        }
    }


    /**
     * 处理使用的广播
     */
    private class ActivityStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE")) {
                    QMotionActivity userActivity = intent.getParcelableExtra("com.qihoo.srautosdk.activity_state");
                    sendMotionActivity(context, userActivity);
                    QSRSelfHistory.getInstance(context).addRecord(userActivity);

                    intent.setAction(ACTIVITY_UPDATE);
                    intent.putExtra(ACTIVITY_STATE, userActivity);
                    sendBroadcast(intent);
                } else if (action.equals("com.qihoo.srautosdk.intent.USER_PLACE_UPDATE")) {
                    QUserPlace userPlace = intent.getParcelableExtra("com.qihoo.srautosdk.user_place");
                    sendUserPlace(context, userPlace);

                    if (APP_PARKING || userPlace.getType() != QUserPlace.kPlaceParkedCar) {
                        QSRSelfHistory.getInstance(context).addRecord(userPlace);
                    }

                    intent.setAction(USER_PLACE_UPDATE);
                    intent.putExtra(USER_PLACE, userPlace);
                    sendBroadcast(intent);
                }

            } catch (Exception e) {
                e.printStackTrace();
                IOUtils.log(TAG, e.getMessage());
            }
        }
    }

    public class DebugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(SERVICE_DEBUG_ACTION)) {
                    SharedPreferenceUtils preferences = new SharedPreferenceUtils(mContext, "QSRSelf");
                    APP_DEBUG = preferences.getBoolean("APP_DEBUG", APP_DEBUG);

                    String strLog = APP_DEBUG ? "True" : "False";
                    IOUtils.log(TAG, "=====>onReceive Debug：" + strLog);

                    IOUtils.setDebug(APP_DEBUG);

                    IOUtils.log(TAG, "=====>onReceive Debug：" + strLog);
                } else if (intent.getAction().equals(SERVICE_APP_PARKING_ACTION)) {
                    SharedPreferenceUtils preferences = new SharedPreferenceUtils(mContext, "QSRSelf");
                    APP_PARKING = preferences.getBoolean("APP_PARKING", APP_PARKING);
                    IOUtils.log(TAG, "=====>onReceive Parking：" + (APP_PARKING ? "True" : "False"));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /***
     * assist服务，和AssistService后台连接。
     */
    private class AssistServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "MyService: onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "MyService: onServiceConnected");
            try {
                Service innerService = ((AssistService.LocalBinder) service).getService();
                startForeground(PID, getNotification());
                innerService.startForeground(PID, getNotification());
                // 去除innerService的通知栏显示
                innerService.stopForeground(true);
                // 解除绑定
                unbindService(mConnection);
                mConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static class AssistService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            Log.d(TAG, "AssistService: onBind()");
            return new LocalBinder();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.d(TAG, "AssistService: onDestroy()");
        }

        public class LocalBinder extends Binder {
            public AssistService getService() {
                return AssistService.this;
            }
        }
    }


}
