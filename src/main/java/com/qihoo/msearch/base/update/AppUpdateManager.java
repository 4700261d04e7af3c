/*
 * Runs the in-app upgrade flow on top of the external UpdateCommand. startUpdate builds its
 * request with getUpdateParam2 and asks UpdateCommand to check, and stopUpdate tells it to stop.
 * Callers then pass result intents to showUpdateDialog when a version is found, or to
 * showInstallDialog when a package is ready. The install dialog's confirm button calls
 * install_apk, which opens the system installer on the path that showInstallDialog stored in the
 * static apkPath. Leaving the update dialog without starting a download, or declining the install
 * dialog, stops the update command. A separate 30-second timer posts an UpdateApk event unless
 * setTimeoutVars cancels it first.
 */
package com.qihoo.msearch.base.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo.antivirus.update.UpdateCommand;
import com.qihoo.haosou.msearchpublic.util.DateUtils;
import com.qihoo.haosou.msearchpublic.util.FileUtil;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.dialog.VersionUpdateDialog;
import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;

import java.io.File;
import java.util.HashMap;

public class AppUpdateManager {

    /**
     * Name of the event bus that the timeout runnable posts to.
     */
    private final String EVENT_SETTING_ACTIVITY = "AboutMapFragment";
    private Handler mTimeoutHandler;
    private Runnable mTimeoutRunnable;
    private VersionUpdateDialog verdialog;
    /**
     * Static, so it is shared by every instance. showInstallDialog writes it from the "app_path"
     * extra and install_apk reads it.
     */
    private static String apkPath;
    /**
     * Set to true when the download button is clicked, so the dismissal that follows does not stop
     * the update command. The dismiss listener resets it to false each time.
     */
    private static Boolean buttonCancel = false;
    private static final String PRODUCT = "360map";
    /**
     * Kept apart from verdialog so that showInstallDialog can close a still-open update dialog
     * before showing this one.
     */
    private VersionUpdateDialog installDialog = null;

    private static AppUpdateManager instance;

    /**
     * Creates the shared instance on the first call. The constructor is public, so other instances
     * can exist; they share only the static fields.
     */
    public static AppUpdateManager getInstance(){
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    public AppUpdateManager(){}

    /**
     * Shows the "new version available" dialog. Unless forceShow (a check the user asked for), it
     * only appears when introduction_tips is set, and never on the first call after that: the first
     * call only sets the update_dialog flag.
     */
    public void showUpdateDialog(final Activity activity, Intent intent, boolean forceShow){
        // The whole body is guarded, so any exception ends the method with a log entry and no
        // dialog. For example, a missing or non-numeric app_size makes Integer.valueOf throw here.
        try {
            final String content = intent.getStringExtra("app_desc") ;
            String force = intent.getStringExtra("force");
            String patchSize = intent.getStringExtra("app_patch_size") ;
            String size = intent.getStringExtra("app_size") ;
            intent.getStringExtra("app_version") ;
            // The readable size is discarded, but the parse still runs, so a bad size value ends
            // the method at this point.
            FileUtil.getReadableSize(Integer.valueOf(size));
            LogUtils.d("updateshowUpdateDialog force=" + force
                    + "patchSize="+patchSize);
            // No dialog can be attached to a missing or finishing activity, so the update command
            // is stopped instead of left running.
            if(activity == null || activity.isFinishing()){
                LogUtils.e("update error! won't show update dialog.....");
                stopUpdate(AppGlobal.getBaseApplication());
                return ;
            }
            boolean tips = SettingManager.getInstance().getBoolean("introduction_tips", false);
            if (tips || forceShow) {
                boolean defValue = SettingManager.getInstance().getBoolean("update_dialog",false);
                if (!defValue && !forceShow) {
                    SettingManager.getInstance().putBoolean("update_dialog",true);
                } else {
                    // Prevents a second dialog from stacking over one that is already visible.
                    // Otherwise a fresh dialog replaces the field reference.
                    if (verdialog == null || !verdialog.isShowing()) {
                        verdialog = new VersionUpdateDialog(activity);
                        verdialog.setNotSilence(false,"");
                        verdialog.setPositiveListenner(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Starts the download, shows a loading indicator and marks
                                // buttonCancel. The dismissal caused by this click then leaves the
                                // update command running.
                                ApkUpdateAPI.getInstance(activity).startDownload(
                                        false);
                                UpdateWidgetUtils.showDialogLoading(activity,"正在下载安装包");
                                buttonCancel = true;
                            }
                        });
                        verdialog.setContent(content);
                        verdialog.setNegativeListenner(new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Only records the pull date. Because buttonCancel is still false,
                                // the dismiss listener is the step that stops the update command.
                                PullDataManager.getInstance(activity).setLastPullDate();
                            }
                        });

                        verdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Checking for repeat count 0 records the date once per press.
                                // Returning false lets the dialog handle Back normally.
                                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                    PullDataManager.getInstance(activity).setLastPullDate();
                                }
                                return false;
                            }
                        });

                        verdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The command is stopped only when the dialog closes without the
                                // download button having been pressed first.
                                if (!buttonCancel) {
                                    stopUpdate(AppGlobal.getBaseApplication());   // 不更新时候需要关闭更新service
                                }

                                buttonCancel = false;
                            }

                        });
                        // show can throw if the activity's window is already gone. The statistics
                        // event is sent only after a successful show.
                        try{
                            verdialog.show();
                            QHStatAgent.onEvent(activity,"sh_update_dialogue");
                        }catch (Exception e){
                            LogUtils.e(e);
                        }
                    }
                }
            }
        } catch (Exception e){
            LogUtils.e(e);
        }
    }


    /**
     * Shows the "ready to install" dialog. It uses the same forceShow, introduction_tips and
     * first-call gating as showUpdateDialog, with its own install_dialog flag.
     */
    public void showInstallDialog(final Activity activity, Intent intent, boolean forceShow) {
        // Dismissing triggers the update dialog's dismiss listener. If the download was started,
        // buttonCancel is true, so the update command keeps running; otherwise it is stopped.
        if (verdialog != null && verdialog.isShowing()) {//进入安装的dialog，立即隐藏更新的dialog
            verdialog.dismiss();
        }

        String content = "", version = "";
        // Read in its own try block. If the intent is null, content and version stay empty and
        // apkPath keeps its previous value.
        try {
            content = intent.getStringExtra("app_desc");
            intent.getStringExtra("force");
            intent.getStringExtra("app_patch_size");
            intent.getStringExtra("app_size");
            version = intent.getStringExtra("app_version");
            apkPath = intent.getStringExtra("app_path");
        } catch (Exception e) {
            LogUtils.e(e);
        }

        final String finalContent = content;
        final String finalAppVersion = version;

        try {
            if (activity == null || activity.isFinishing()) {
                LogUtils.e("error! won't show update dialog.....");
                stopUpdate(AppGlobal.getBaseApplication());
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean tips = SettingManager.getInstance().getBoolean("introduction_tips", false);
        if (tips || forceShow) {
            boolean defValue = SettingManager.getInstance().getBoolean("install_dialog",false);
            if (!defValue && !forceShow) {
                SettingManager.getInstance().putBoolean("install_dialog",true);
            } else {
                // Defaults to true when auto_upgrade was never saved. It is passed to the dialog
                // together with the target version.
                boolean isSilence = SettingManager.getInstance().getBoolean("auto_upgrade", true);
                if (installDialog == null || !installDialog.isShowing()) {
                    installDialog = new VersionUpdateDialog(activity);
                    // The title text depends on whether the device is currently on Wi-Fi.
                    if(NetworkUtils.isNetworkInWiFI(activity)){
                        installDialog.setTitle(activity.getResources().getString(R.string.find_new_install_silence));
                    }else {
                        installDialog.setTitle(activity.getResources().getString(R.string.find_new_install_pkg));
                    }

                    installDialog.setSilence(isSilence,finalAppVersion);
                    installDialog.setContent(finalContent);
                    installDialog.setPositiveListenner(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Launches the installer first. It then records the pull date, clears
                            // upgrade_state to an empty string and sends the success events.
                            try {
                                UrlCount.functionCount(UrlCount.FunctionCount.V5ApkInstall);
                                install_apk(activity);
                                PullDataManager.getInstance(activity).setLastPullDate();
                                SettingManager.getInstance().putString("upgrade_state", "");
                                QHStatAgent.onEvent(activity,"cl_update_ok");
                                DotUtils.onEvent("update_succeed");
                            }catch (Exception e){e.printStackTrace();}
                        }
                    });
                    installDialog.setNegativeListenner(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                    // Marks upgrade_state as "2", records the pull date, closes the dialog and
                    // stops the update command.
                    SettingManager.getInstance().putString("upgrade_state", "2");
                    PullDataManager.getInstance(activity).setLastPullDate();
                    installDialog.dismiss();
                    try {
                        LogUtils.e(" 关闭更新Service..... ");
                        stopUpdate(AppGlobal.getBaseApplication());   // 不更新时候需要关闭更新service
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                        }
                    });


                    // Unlike the update dialog, pressing Back here also stops the update command.
                    // Returning false keeps the default Back handling.
                    installDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                PullDataManager.getInstance(activity).setLastPullDate();
                                try {
                                    LogUtils.e(" 关闭更新Service..... ");
                                    stopUpdate(AppGlobal.getBaseApplication());   // 不更新时候需要关闭更新service
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                            return false;
                        }
                    });

                    // Sends the cancel statistic on every dismissal, including the one made by the
                    // negative button.
                    installDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            QHStatAgent.onEvent(activity,"cl_update_cancel");
                        }
                    });
                    try {
                        installDialog.show();
                        QHStatAgent.onEvent(activity,"sh_update_dialogue");
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }
        }
    }

    /**
     * Stores "<version>_<count>_<date>", using DateUtils.getDate1 parsed as an integer for the
     * date. It returns true when a prompt is allowed. Example: stored "V_1_D", today D+3 and the
     * same version V gives count 2, which is saved, and the method returns true. Any later call
     * for V returns false. A different version, or no stored value, resets the count to 1 and
     * returns true.
     */
    private boolean checkShowVersion(String appVersion) {
        String versionCount = Config.getCardUpdateVersionCount();
        LogUtils.d("updateshowInstallDialog:   versionCount=" + versionCount);
        if (!TextUtils.isEmpty(versionCount)) {
            String version[] = versionCount.split("_");
            if (!version[0].equals(appVersion)) {
                Config.setCardUpdateVersionCount(appVersion + "_1_" + DateUtils.getDate1());
            } else {
                int currentDate = Integer.valueOf(DateUtils.getDate1());
                int date = Integer.valueOf(version[2]);
                LogUtils.d("updateshowInstallDialog:   currentDate=" + currentDate + ",date=" + date);
                // The gap is a plain numeric difference of the two date integers. Anything under 3
                // suppresses the prompt.
                if (currentDate - date < 3) {
                    return false;
                } else {
                    int count = Integer.valueOf(version[1]);
                    if (count >= 2) {
                        return false;
                    }
                    count++;
                    Config.setCardUpdateVersionCount(version[0] + "_" + count + "_" + DateUtils.getDate1());
                }
            }
        } else {
            Config.setCardUpdateVersionCount(appVersion + "_1_" + DateUtils.getDate1());
        }

        return true;
    }

    /**
     * Builds the request map for UpdateCommand.startUpdate. "manual" is sent as "1" or "0".
     */
    public static HashMap<String, String> getUpdateParam2(boolean ismanual, int jobId) {
        String wid = DeviceUtils.getVerifyId(AppGlobal.getBaseApplication());
        HashMap<String, String> map = new HashMap<>();
        map.put("product", PRODUCT);
        map.put("permission", "com.qihoo.antivirus.update.permission.map_360");
        map.put("ver", AppGlobal.getVersionName() );
        map.put("check_app", "1");
        map.put("wid", wid);
        map.put("cid", AppGlobal.getChannel());
        map.put("code_version", Config.getVersionCode() + "");
        map.put("sdk", Build.VERSION.SDK_INT + "");
        map.put("cid_new", AppGlobal.getAssetChannel());
        map.put("manual", (ismanual?1:0) +"");

        String version_name = AppGlobal.getBaseApplication().getResources().getString(R.string.version_name);
        String channel_code = version_name.substring(version_name.lastIndexOf(".") + 1, version_name.length());
        map.put("channel_code", channel_code);
        // jobId is sent only on Android M (API 23) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            map.put("jobId", String.valueOf(jobId));
        }

        return map;
    }

    /**
     * Any exception from the command is printed and not rethrown.
     */
    public void stopUpdate(Context context) {
        try {
            UpdateCommand.stopUpdate(context, PRODUCT, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the command's result, or 0 when anything, including an Error, is thrown before the
     * result is assigned.
     */
    public int startUpdate(boolean ismanual, boolean checkByDay) {
        int result = 0;
        try {
            String verName = AppGlobal.getVersionName();
            HashMap<String,String> param = getUpdateParam2(ismanual, 6666);
            LogUtils.d("updatestartUpdate...param=" + param + " verName = " + verName);
            int updateType = 3;
            result = UpdateCommand.startUpdate(AppGlobal.getBaseApplication(), updateType, verName, param);

            LogUtils.e("updatestartUpdate...result=" + result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Cancels a pending timeout. It does nothing if startUpdateTimer has never run.
     */
    public void setTimeoutVars() {
        if (mTimeoutHandler != null && mTimeoutRunnable != null) {
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one.
     */
    public void startUpdateTimer() {
        LogUtils.d("updatestartUpdateTimer");
        if (mTimeoutHandler == null) {
            mTimeoutHandler = new Handler();
        }
        // Clears any earlier timer, so only one timeout is ever pending. A new runnable is then
        // built on each call.
        mTimeoutHandler.removeCallbacksAndMessages(null);
        if (mTimeoutRunnable != null) {
            mTimeoutRunnable = null;
        }
        if (mTimeoutRunnable == null) {
            mTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // Report the update timeout
                    QEventBus.getEventBus(EVENT_SETTING_ACTIVITY).post(
                            new ApplicationEvents.UpdateApk(1, null));
                }
            };
        }
        // Fires 30,000 ms after the call unless setTimeoutVars or another startUpdateTimer call
        // cancels it first.
        mTimeoutHandler.postDelayed(mTimeoutRunnable, 30 * 1000); // 30 second
    }


    /**
     * Failures, such as a file the FileProvider cannot map, are printed and no installer opens.
     */
    public void install_apk(Activity activity) {
        try {
            String path = apkPath;
            // A null path, or one shorter than 2 characters, falls back to the saved
            // KEY_UPDATE_PATH, which may itself be empty.
            if(path == null || path.length()<2) path = SettingManager.getInstance().getString("KEY_UPDATE_PATH", "");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Required because the activity is started from the application context rather than
            // from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){ //判断设备系统版本
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,参数3  共享的文件
                uri = FileProvider.getUriForFile(activity,
                        activity.getPackageName()+".fileProvider",new File(path));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            }else{
                uri = Uri.fromFile(new File(path));
            }
            intent.setDataAndType(uri, FileUtil.getMIMEType(new File(path)));

            Context tcontext = AppGlobal.getBaseApplication();
            // The application context is used, so the activity parameter serves only to build the
            // FileProvider URI.
            tcontext.startActivity(intent);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
