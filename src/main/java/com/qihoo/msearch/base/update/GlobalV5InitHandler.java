/*
 * Keeps one app-wide handler that starts update checks through AppUpdateManager and, in onCreate,
 * registers a listener with V5Manager that turns update broadcasts into UpdateApk events. The
 * mCheckByDay flag set by startPullData decides where each result goes: the "NavigationActivity"
 * bus when true, the EVENT_SETTING_ABOUT bus when false. Every callback that posts to the
 * "NavigationActivity" bus also clears the flag, so later results go to the settings bus unless
 * startPullData runs again with updateData set.
 */
package com.qihoo.msearch.base.update;

import android.content.Context;
import android.content.Intent;

import com.qihoo.haosou.msearchpublic.util.DateUtils;
import com.qihoo.haosou.msearchpublic.util.FloatPrefUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.plugin.LogUtil;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;

public class GlobalV5InitHandler extends AppGlobal.AppInitHandler {
    private static final String TAG = "GlobalV5InitHandler";
    /**
     * Name of the event bus that receives results while mCheckByDay is false.
     */
    private final String EVENT_SETTING_ABOUT = "AboutMapFragment";

    private static GlobalV5InitHandler instance;
    /**
     * True while a check started with updateData=true is pending; the listener callbacks read it
     * to pick the target bus.
     */
    private boolean mCheckByDay;


    private GlobalV5InitHandler() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GlobalV5InitHandler getInstance() {
        if (instance == null) {
            instance = new GlobalV5InitHandler();
        }
        return instance;
    }

    /**
     * Stores the DateUtils.getTime1() string under "last_pull_date_main_process" in the base
     * application's preferences and ends the pending daily check.
     */
    public void setLastPullDate() {
        mCheckByDay = false;
        String currentDate = DateUtils.getTime1();
        FloatPrefUtils.setStringPref(
                AppGlobal.getBaseApplication(),
                "last_pull_date_main_process",
                currentDate);
    }


    /**
     * updateData=true routes results to the NavigationActivity bus and false routes them to the
     * settings bus; ismanual and the flag are both passed on to startUpdate.
     */
    public void startPullData(boolean updateData,boolean ismanual){
        mCheckByDay = updateData;
        LogUtils.d("update"+" startPullData startUpdate........."+mCheckByDay);
        if (mCheckByDay) {
            String current = DateUtils.getTime1();
            // The stored date and the current time are read only for the log line below; they do
            // not decide whether the update runs.
            String date = FloatPrefUtils.getStringPref(AppGlobal.getBaseApplication(),
                    "last_pull_date_main_process", "");
            // Any running update is stopped before the new one starts.
            AppUpdateManager.getInstance().stopUpdate(AppGlobal.getBaseApplication());
            AppUpdateManager.getInstance().startUpdate(ismanual,mCheckByDay);
            LogUtils.d("update"+"startUpdate........date=" + date + ", current=" + current);
        } else {
            LogUtils.d("update"+"click startUpdate.........");
            AppUpdateManager.getInstance().stopUpdate(AppGlobal.getBaseApplication());
            // Only this path restarts the update timer before starting the update.
            AppUpdateManager.getInstance().startUpdateTimer();
            AppUpdateManager.getInstance().startUpdate(ismanual,mCheckByDay);
        }
    }

    @Override
    public void onCreate(Context app) {
        LogUtil.d("V5manager onCreate", "update onCreate(Context app) method");
        // V5Manager keeps every registered listener, so calling onCreate twice would deliver each
        // broadcast to two listeners.
        V5Manager.register(new V5Manager.V5ActionListener() {
            @Override
            public void onError() {
                if (mCheckByDay) {
                    // Code 2 reports an error, with no intent attached.
                    QEventBus.getEventBus("NavigationActivity").post(new ApplicationEvents.UpdateApk(2, null));
                    mCheckByDay = false;
                } else {
                    QEventBus.getEventBus(EVENT_SETTING_ABOUT).post(new ApplicationEvents.UpdateApk(2, null));
                }
            }

            @Override
            public void onAction(Intent intent) {
                AppUpdateManager.getInstance().setTimeoutVars();
            }

            @Override
            public void onGetFile(String path) {

            }

            // Shared by update and install notices: it hides the loading dialog, resets the
            // timeouts, then posts the given type together with the listener's current intent,
            // which V5Manager sets before each callback.
            public void onEventNotice(int type) {
                UpdateWidgetUtils.unShowDialogLoading();
                AppUpdateManager.getInstance().setTimeoutVars();
                if (mCheckByDay)
                    QEventBus.getEventBus("NavigationActivity").post(new ApplicationEvents.UpdateApk(type, intent));
                else {
                    QEventBus.getEventBus(EVENT_SETTING_ABOUT).post(new ApplicationEvents.UpdateApk(type, intent));
                }
                if (mCheckByDay) {
                    mCheckByDay = false;
                }
            }

            @Override
            public void onUpdateNotice() {
                // Code 3 reports an available update.
                onEventNotice(3);
            }

            @Override
            public void onInstallNotice() {
                LogUtils.d("update", "Install notice.");
                // Code 4 reports an install notice.
                onEventNotice(4);
            }

            @Override
            public void onUpdateCheckOver() {
                try {
                    // intent is the inherited field that V5Manager assigned just before this call;
                    // the version read here is only logged.
                    String dataFileVer = intent.getStringExtra("data_file_version");

                    LogUtils.d("update"+"data file ver:" + dataFileVer);
                    if (mCheckByDay) {
                        // Code 0 reports a finished check.
                        QEventBus.getEventBus("NavigationActivity").post(new ApplicationEvents.UpdateApk(0, null));
                        mCheckByDay = false;
                    } else {
                        QEventBus.getEventBus(EVENT_SETTING_ABOUT).post(new ApplicationEvents.UpdateApk(0, null));
                        // On the settings path, saves the running app's version code as the V5
                        // version code whenever the two differ.
                        if (Config.getV5VersionCode() != AppGlobal.getVersionCode()) {
                            Config.setV5VersionCode(AppGlobal.getVersionCode());
                        }
                    }
                    if (mCheckByDay) {
                        GlobalV5InitHandler.this.setLastPullDate();
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        });
    }

    @Override
    public void onTerminate(Context app) {
    }




}
