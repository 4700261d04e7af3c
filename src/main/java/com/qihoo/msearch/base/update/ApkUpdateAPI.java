/*
 * Listens for the update service's "V5UpdateReceiver.*" broadcasts and turns them into download
 * notifications, install launches, toasts and a stored patch flag. Callers get the shared object
 * through getInstance, then ask for an update check with checkV5Update or startUpdate and fetch
 * the package with startDownload. The service reports back through broadcasts handled by
 * UserUpdateReceiver. That receiver passes notification work to mUpdateHandler as messages
 * carrying a progress bundle. isApkDownloading, set by progress broadcasts, decides whether the
 * end-of-update broadcast leads to an install, and the "PatchEnabled" preference written on an
 * update notice decides how the next download is requested.
 */
package com.qihoo.msearch.base.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.qihoo.antivirus.update.UpdateCommand;
import com.qihoo.haosou.msearchpublic.util.ApkUtil;
import com.qihoo.haosou.msearchpublic.util.FileUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.plugin.LogUtil;
import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.SharedPreferenceUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.fragment.AboutMapFragment;
import com.qihoo.msearch.map.R;

import java.io.File;
import java.util.Random;

/**
 * One object per application context, reached through getInstance. It owns the update broadcast
 * receiver and the single download notification.
 */
public class ApkUpdateAPI {
    /**
     * Shared object handed out by getInstance. It is replaced when the application context changes
     * and cleared by onDestroy.
     */
    private static ApkUpdateAPI mInstance = null;
    /**
     * Latest context chosen by getInstance. It is used for resources, preferences and
     * notifications, and it is cast to Activity for the install dialog, the permission request and
     * the API 29+ install.
     */
    private Context mContext;
    // The receiver is registered here, the application context, so it outlives the screens that
    // pass their activity in as mContext.
    private Context mReceiverContext;
    /**
     * Created and registered once, in the constructor, and unregistered through
     * unregisterReceiver.
     */
    private UserUpdateReceiver mUpdateReceiver;
    /**
     * Job id passed to AppUpdateManager.getUpdateParam2 when an update check starts.
     */
    static final int JOB_ID = 6666;
    /**
     * The notification fields below stay null until initData runs, on the first progress message
     * or on UPDATE_OVER_E.
     */
    private PendingIntent mContentIntent;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private RemoteViews mRemoteViews;
    /**
     * Bundle keys shared by the receiver, which fills the messages, and mUpdateHandler, which
     * reads them.
     */
    private String UPDATE_DOWNLOAD_MSG = "update_download_msg";
    private String UPDATE_DOWNLOAD_PROGRESS = "update_download_progress";
    private String apkName = "360搜索·地图";
    /**
     * A fixed notification id, so each notify replaces the same download notification and cancel
     * removes it.
     */
    private int UPDATE_DOWNLOAD_ID = 12345;

    /**
     * Same value as the literal request code 1 that verifyStoragePermissions passes.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    // Value of Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * Both storage permissions are requested together, even though verifyStoragePermissions checks
     * only the write permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };

    /**
     * Builds a filter for the thirteen update actions and registers the receiver on the
     * application context, so broadcasts keep arriving after the calling screen is gone.
     */
    private ApkUpdateAPI(Context context) {
        mContext = context;
        // Falls back to the given context when it has no application context.
        mReceiverContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            if (mUpdateReceiver == null) {
                LogUtil.d("ApkUpdateAPI", "registerReceiver");
                mUpdateReceiver = new UserUpdateReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter
                        .addAction("V5UpdateReceiver.DATA_FILE_DOWNLOAD_INI_E");
                intentFilter
                        .addAction("V5UpdateReceiver.DATA_FILE_DOWNLOAD_BEGIN_E");
                intentFilter
                        .addAction("V5UpdateReceiver.DATA_FILE_PROGRESS_E");
                intentFilter
                        .addAction("V5UpdateReceiver.DATA_FILE_DOWNLOAD_END_E");
                intentFilter
                        .addAction("V5UpdateReceiver.UPDATED_FILE_NOTIFY_E");
                intentFilter.addAction("V5UpdateReceiver.APP_PROGRESS_E");
                intentFilter.addAction("V5UpdateReceiver.UPDATE_OVER_E");
                intentFilter.addAction("V5UpdateReceiver.ERROR_E");
                intentFilter.addAction("V5UpdateReceiver.CONNECT_RETRY_E");
                intentFilter.addAction("V5UpdateReceiver.UPDATE_CHECK_OVER_E");
                intentFilter.addAction("V5UpdateReceiver.INSTALL_NOTICE_E");
                intentFilter.addAction("V5UpdateReceiver.UPDATE_NOTICE_E");
                intentFilter.addAction("V5UpdateReceiver.APK_PATCH_ERROR_E");
                // From API 33 the flag keeps the receiver from getting these broadcasts from other
                // apps. Older versions register without it.
                if (Build.VERSION.SDK_INT >= 33) {
                    mReceiverContext.registerReceiver(mUpdateReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
                } else {
                    mReceiverContext.registerReceiver(mUpdateReceiver, intentFilter);
                }
            }
        } catch (Exception e) {
            // A failed registration is only printed, and the object is still created.
            // unregisterReceiver later tolerates the receiver never having been registered.
            e.printStackTrace();
        }
    }

    /**
     * The new object is stored in mInstance, so later calls reuse it and its receiver. A later
     * activity becomes mContext, so the install dialog and the permission request still find a
     * screen when the update service made the instance first. onDestroy unregisters the receiver
     * and clears mInstance, so the next call builds a fresh instance.
     */
    public static ApkUpdateAPI getInstance(Context context) {
        ApkUpdateAPI apkUpdateAPI;
        // A new application (a new process) gets a new instance with its own receiver.
        if (mInstance == null || mInstance.mReceiverContext != context.getApplicationContext()) {
            LogUtil.d("update", "ApkUpdateAPI-getInstance  " + android.os.Process.myPid() + "  " + context);
            // The old receiver is dropped before the object is replaced, so two receivers never
            // handle the same broadcast for this class.
            if (mInstance != null) {
                mInstance.unregisterReceiver();
            }
            mInstance = new ApkUpdateAPI(context);
            apkUpdateAPI = mInstance;
        } else {
            apkUpdateAPI = mInstance;
            // An Activity already held is kept unless the newcomer is also an Activity or the held
            // one is finishing. Example: while activity A is open, a service call leaves A in
            // place; once A is finishing, the service context takes over.
            if (context instanceof Activity || !(mInstance.mContext instanceof Activity)
                    || ((Activity) mInstance.mContext).isFinishing()) {
                apkUpdateAPI.mContext = context;
            }
        }
        return apkUpdateAPI;
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. This
     * happens when onDestroy runs twice or registration failed, and the exception is only logged.
     */
    private void unregisterReceiver() {
        try {
            LogUtil.d("ApkUpdateAPI", "unregisterReceiver");
            mReceiverContext.unregisterReceiver(mUpdateReceiver);
        } catch (IllegalArgumentException localIllegalArgumentException) {
            LogUtils.e(localIllegalArgumentException);
        }
    }

    public void onDestroy() {
        unregisterReceiver();
        // Only the current shared object clears mInstance, so destroying an older, replaced object
        // does not drop the newer one.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * Asks the update library to start a check in mode 2, with the app version name and the
     * parameters from AppUpdateManager.getUpdateParam2. A result of 0 means the check started. -1,
     * -2 and -3 are logged as network error, already updating and parameter error, and any other
     * nonzero value returns silently. Exceptions and Errors are swallowed, so the caller never
     * learns of a failure.
     */
    public void startUpdate(boolean iswifi) {
        try {
            String verName = AppGlobal.getVersionName();
            getUpdateParam();
            int result = UpdateCommand.startUpdate(mContext,
                    2, verName,
                    AppUpdateManager.getUpdateParam2(true, JOB_ID));
            LogUtils.d("V5Update", "push startUpdate...result=" + result);
            if (0 != result) {
                if (-1 == result) {
                    LogUtils.e("V5Update", "startUpdate...network error!");
                } else if (-2 == result) {
                    LogUtils.e("V5Update", "startUpdate...updating");
                } else if (-3 == result) {
                    LogUtils.e("V5Update", "startUpdate...param error");
                }
                return;
            }
        } catch (Exception e) {

        } catch (Error e) {

        }
    }

    /**
     * Joins key=value pairs with CRLF, in this order: check_app, wid, cid, code_version, sdk,
     * cid_new. Example: "check_app=1\r\nwid=<id>\r\ncid=<channel>…".
     */
    private String getUpdateParam() {
        String wid = DeviceUtils.getVerifyId(mContext);
        String param = "check_app=1" + "\r\n" + "wid=" + wid + "\r\n" + "cid="
                + AppGlobal.getChannel() + "\r\n" + "code_version="
                + AppGlobal.getVersionCode() + "\r\n" + "sdk="
                + Build.VERSION.SDK_INT + "\r\n" + "cid_new="
                + AppGlobal.getAssetChannel();
        return param;
    }

    /**
     * Debounces checks. While a what-1 message is pending, further calls are ignored; otherwise a
     * check runs 2000 ms later. Example: calls at 0 ms and 500 ms give a single check at 2000 ms,
     * using the first call's force value.
     */
    public void checkV5Update(int force) {
        if (!mUpdateHandler.hasMessages(1)) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = force;
            mUpdateHandler.sendMessageDelayed(msg, 2000);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                boolean iswifi = NetworkUtils.isNetworkInWiFI(mContext);
                boolean isWifiForce = false;
                // Only force 1 starts an update. Any other value just logs and does nothing.
                isWifiForce = msg.arg1 == 1 ? true : false;
                LogUtils.e("V5Update", "force update=" + isWifiForce);
                if (isWifiForce) {
                    LogUtils.d("update", "force start update!");
                    startUpdate(iswifi);
                }
            } else {
                // Any message other than 1 is a progress message sent by the receiver through
                // obtainMessage, which leaves what at 0.
                int progress = msg.getData().getInt(UPDATE_DOWNLOAD_PROGRESS);
                String insText = msg.getData().getString(UPDATE_DOWNLOAD_MSG);
                if (mRemoteViews == null) {
                    initData();
                }

                if (null != mRemoteViews) {
                    if (progress > 0) {
                        // BackgroundDownload defaults to true. While it is true, a positive
                        // progress returns here, before the 100 and text steps, so nothing is
                        // shown and nothing is cancelled.
                        final boolean isBackground = new SharedPreferenceUtils(mContext, "QSRSelf").getBoolean("BackgroundDownload",true);
                        LogUtil.d("mUpdateHandler","BackgroudDownload:   BackgroundDownload") ;
                        if (isBackground) {
                            return;
                        }
                        // Example: progress 40 with background off sets the bar to 40 of 100,
                        // shows "40%" and reposts the notification under UPDATE_DOWNLOAD_ID.
                        mRemoteViews.setProgressBar(R.id.notificationProgress,100, progress, false);
                        mRemoteViews.setTextViewText(R.id.notificationPercentNew, progress + "%");
                        mNotification.contentView = mRemoteViews;
                        mNotificationManager.notify(UPDATE_DOWNLOAD_ID,mNotification);
                    }
                    // Both the success and the failure path send 100. That hides the bar and
                    // percentage and removes the notification.
                    if (progress == 100) {
                        mRemoteViews.setViewVisibility(R.id.notificationProgress, View.INVISIBLE);
                        mRemoteViews.setViewVisibility(R.id.notificationPercentNew, View.INVISIBLE);
                        mNotification.contentView = mRemoteViews;
                        mNotificationManager.cancel(UPDATE_DOWNLOAD_ID);
                    }
                    // The status text goes into the shared RemoteViews and reaches the screen when
                    // those views are next posted through notify.
                    if (!TextUtils.isEmpty(insText))
                        mRemoteViews.setTextViewText(R.id.notificationPercent,insText);
                }
            }
        }
    };

    /**
     * The request is asynchronous and its answer goes to the activity's
     * onRequestPermissionsResult. Nothing here waits for it.
     */
    public static void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    PERMISSIONS_STORAGE, 1);
        }
    }

    /**
     * Set by every APP_PROGRESS_E broadcast. Cleared by an error broadcast, or by UPDATE_OVER_E on
     * the manual-check path. It gates both install paths in UPDATE_OVER_E.
     */
    boolean isApkDownloading = false;
    /**
     * Holds the flag last given to startDownload(boolean).
     */
    boolean isBackgroundDownload = true;

    public void startDownload(boolean isBackground) {
        isBackgroundDownload = isBackground;
        startDownload();
    }

    /**
     * The permission check runs only on API 23+ with an Activity context, and the download starts
     * at once without waiting for the user's answer.
     */
    public void startDownload() {
        try {
            if (Build.VERSION.SDK_INT >= 23
                    && this.mContext instanceof Activity) {
                verifyStoragePermissions((Activity) this.mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // PatchEnabled is written when an UPDATE_NOTICE_E broadcast arrives, and defaults to false
        // (full package) before any notice.
        boolean patch = new SharedPreferenceUtils(mContext,"QSRSelf").getBoolean("PatchEnabled", false);
        LogUtil.d("ApkUpdateAPI","startDownload,patch = " + patch);
        UpdateCommand.startDownLoadApk(mContext,patch);

    }

    /**
     * Builds the download notification: a custom RemoteViews layout titled with apkName, the
     * launcher small icon, and auto-cancel. It also caches the NotificationManager. The handler
     * and the receiver both call it when mRemoteViews is still null.
     */
    private void initData(){
        LogUtil.d("update", "initData()");
        mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.v5_notification_download);
        mRemoteViews.setTextViewText(R.id.notificationTitle, apkName);
        // Targets the custom push-service action as a new task. This PendingIntent is stored in
        // mContentIntent but attached to the notification only on UPDATE_OVER_E.
        Intent intent = new Intent("com.qihoo.shenbian.pushservice");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // nextInt(10000) gives 0 to 9999, so the request code runs from 1 to 10000.
        int requstCode = new Random().nextInt(10000) + 1;
        mContentIntent = PendingIntent.getActivity(mContext,
                requstCode, intent, 0);
        Notification.Builder mBuilder = new Notification.Builder(mContext);
        mBuilder.setSmallIcon(R.drawable.ic_launcher1);
        mNotification = mBuilder.getNotification();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotification.contentView = mRemoteViews;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /**
     * An inner, non-static class, so every branch reads and changes the enclosing object's
     * notification state, isApkDownloading and mContext.
     */
    public class UserUpdateReceiver extends BroadcastReceiver {
        public UserUpdateReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            LogUtil.d("APKUpdateAPI", "update:download onReceive...action="
                    + intent.getAction());
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            LogUtils.d("update:push onReceive...action=" + action);
            // The end of an update takes one of two paths, and both need isApkDownloading. After a
            // manual check from the about screen, it posts the success text, builds a VIEW intent
            // for the downloaded file and installs. Otherwise it shows the install dialog when an
            // Activity is held. Either way the notification is cancelled at the end.
            if ("V5UpdateReceiver.UPDATE_OVER_E".equals(action)) {
                // the download may end before a progress message has built the notification
                if (mRemoteViews == null) {
                    initData();
                }
                if (isApkDownloading && AboutMapFragment.mManualCheckUpdate) {
                    isApkDownloading = false;
                    Bundle mBundle = new Bundle();
                    mBundle.putString(
                            UPDATE_DOWNLOAD_MSG,
                            mContext.getResources().getString(R.string.v5_download_success_click_and_update));
                    mBundle.putInt(UPDATE_DOWNLOAD_PROGRESS, 100);
                    Message msg = mUpdateHandler.obtainMessage();
                    msg.setData(mBundle);
                    mUpdateHandler.sendMessage(msg);
                    Intent intentApk = null;
                    String path = null;
                    try {
                        path = intent.getStringExtra("app_path");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The file's MIME type comes from FileUtil. The same intent becomes the
                    // notification's tap action, with sound, and is the direct install launch
                    // below API 29.
                    intentApk = new Intent("android.intent.action.VIEW");
                    intentApk.setDataAndType(Uri.fromFile(new File(path)),
                            FileUtil.getMIMEType(new File(path)));
                    intentApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContentIntent = PendingIntent.getActivity(mContext, 0,
                            intentApk, 0);
                    mNotification.contentIntent = mContentIntent;
                    mNotification.defaults |= Notification.DEFAULT_SOUND;
                    try {
                        if (null != mContext) {
                            // From API 29 the install goes through AppUpdateManager, which needs
                            // mContext to be an Activity. Older versions start the VIEW intent
                            // directly.
                            if (android.os.Build.VERSION.SDK_INT >= 29)
                                AppUpdateManager.getInstance().install_apk((Activity)mContext);
                            else {
                                String apkPackageName = ApkUtil.getApkPackageName(mContext,path);
                                // The launch happens only when the archive's package name is one
                                // of the three listed ids. An empty or other name does nothing.
                                if (!TextUtils.isEmpty(apkPackageName))
                                    if (apkPackageName.equals("com.qihoo.msearch.osmap") || apkPackageName.equals("com.qihoo.msearch.qmap") || apkPackageName.equals("com.qihoo.around"))
                                        mContext.startActivity(intentApk);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (isApkDownloading) {
                    try {
                        if (null != mContext && mContext instanceof Activity)
                            AppUpdateManager.getInstance().showInstallDialog((Activity) mContext, intent, true);
                        // The loading dialog is hidden even when no Activity was available to show
                        // the install dialog.
                        UpdateWidgetUtils.unShowDialogLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every UPDATE_OVER_E, including when no download was in progress.
                mNotificationManager.cancel(UPDATE_DOWNLOAD_ID);
            } else if ("V5UpdateReceiver.APP_PROGRESS_E".equals(action)) {
                // Marks a download in progress so that a later UPDATE_OVER_E installs.
                isApkDownloading = true;
                long current = 0;
                long total = 0;
                try {
                    current = intent.getLongExtra("current", 0);
                    total = intent.getLongExtra("total", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.d("V5UpdateReceiver.ACTION_APP_PROGRESS", "total: "
                        + total + "  current: " + current);
                // A total of 0 is skipped to avoid dividing by zero, and current above total is
                // skipped so the percent stays at most 100. The math uses long to avoid overflow.
                // Example: 3,500,000 of 7,000,000 bytes gives 350,000,000 / 7,000,000 = 50.
                if (total > 0) {
                    if (current <= total) {
                        int percent = (int) (current * 100 / total);
                        Bundle mBundle = new Bundle();
                        mBundle.putString(UPDATE_DOWNLOAD_MSG, mContext.getResources().getString(R.string.v5_downloading));
                        mBundle.putInt(UPDATE_DOWNLOAD_PROGRESS, percent);
                        Message msg = mUpdateHandler.obtainMessage();
                        msg.setData(mBundle);
                        mUpdateHandler.sendMessage(msg);
                        LogUtils.d("updatepush ACTION_APP_PROGRESS = "
                                + percent);
                    }
                }
            } else if ("V5UpdateReceiver.ERROR_E".equals(action)) {
                // Any error logs an analytics event, hides the loading dialog and shows a toast.
                // If a download was running, it also posts the failure text with progress 100,
                // which clears the downloading state.
                DotUtils.onEvent("update_lose");
                String error_code = null;
                try {
                    error_code = intent.getStringExtra("error_code");
                } catch (Exception e) {
                }
                UpdateWidgetUtils.unShowDialogLoading();
                ToastUtils.show("更新失败，请重试");
                LogUtils.d("updatepush update error!!! code:" + error_code);

                if (isApkDownloading) {
                    isApkDownloading = false;
                    Bundle mBundle = new Bundle();
                    mBundle.putString(UPDATE_DOWNLOAD_MSG, mContext.getResources().getString(R.string.v5_download_failed));
                    mBundle.putInt(UPDATE_DOWNLOAD_PROGRESS, 100);
                    Message msg = mUpdateHandler.obtainMessage();
                    msg.setData(mBundle);
                    mUpdateHandler.sendMessage(msg);
                }

            } else if ("V5UpdateReceiver.CONNECT_RETRY_E"
                    .equals(action)) {
            }  else if ("V5UpdateReceiver.DATA_FILE_DOWNLOAD_BEGIN_E"
                    .equals(action)) {
                // The data-file extras are read here but not kept. These data-file branches only
                // log.
                try {
                    intent.getStringExtra("data_file_path");
                } catch (Exception e) {
                }
                LogUtils.e("updateDownload data file:");
            } else if ("V5UpdateReceiver.DATA_FILE_DOWNLOAD_INI_E"
                    .equals(action)) {
                try {
                    intent.getIntExtra("data_file_count", 0);
                } catch (Exception e) {
                }
                LogUtils.e("updateData file count:");
            } else if ("V5UpdateReceiver.DATA_FILE_PROGRESS_E"
                    .equals(action)) {

            } else if ("V5UpdateReceiver.DATA_FILE_DOWNLOAD_END_E"
                    .equals(action)) {
                String data_file_path = null;
                try {
                    data_file_path = intent
                            .getStringExtra("data_file_path");
                } catch (Exception e) {
                }
                LogUtils.d("updatepush ACTION_DATA_FILE_DOWNLOAD_END  path:"
                        + data_file_path);
            } else if ("V5UpdateReceiver.UPDATED_FILE_NOTIFY_E"
                    .equals(action)) {
                // The target name and result are read only for the log line.
                String vdata_path = null;
                boolean vdata_result = false;
                try {
                    vdata_path = intent
                            .getStringExtra("vdata_target_name");
                    vdata_result = intent.getBooleanExtra(
                            "vdata_update_result", false);
                } catch (Exception e) {
                }
                LogUtils.d("updatepush ACTION_UPDATED_FILE_NOTIFY file:"
                        + vdata_path + ", error:" + vdata_result);
                if (!vdata_result) {
                    if (!TextUtils.isEmpty(vdata_path)) {
                    }
                }
            } else if ("V5UpdateReceiver.UPDATE_CHECK_OVER_E".equals(action)) {
                // The data file version from the finished check is only logged.
                String data_file_ver = null;
                try {
                    data_file_ver = intent.getStringExtra("data_file_version");
                } catch (Exception e) {
                }
                LogUtils.d("updatepush data file ver:" + data_file_ver);
            }
            else if ("V5UpdateReceiver.UPDATE_NOTICE_E".equals(action)) {
                LogUtils.d("checkout update");
                // The patch size arrives as a string. A missing or non-numeric value throws
                // NumberFormatException, which nothing here catches.
                long patchSize = Long.parseLong(intent.getStringExtra("app_patch_size"));
                LogUtil.d("ApkUpdateAPI", " ACTION_UPDATE_NOTICE patchsize = " + patchSize);
                SharedPreferenceUtils preferences = new SharedPreferenceUtils(mContext,"QSRSelf");
                // A size of 0 stores false, so the next startDownload asks for the full package;
                // any other size stores true.
                if (0 == patchSize) {
                    LogUtil.d("ApkUpdateAPI","setPatchFalse");
                    preferences.putBoolean("PatchEnabled", false);
                } else {
                    LogUtil.d("ApkUpdateAPI","setPatchTrue");
                    preferences.putBoolean("PatchEnabled", true);
                }
            }
            // Checked with a separate if rather than else-if. A failed patch restarts the download
            // as a full package, while the stored PatchEnabled value stays as it was.
            if ("V5UpdateReceiver.APK_PATCH_ERROR_E".equals(action)){
                LogUtil.d("PATCH_ERROR","ACTION_APK_PATCH_ERROR");
                UpdateCommand.startDownLoadApk(mContext,false);
            }
        }
    }

}
