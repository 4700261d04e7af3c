/*
 * Reads and writes user and tracking settings through FloatPrefUtils, which offers two store
 * families used here: "Pref" methods and "Json" methods. Quick-search and push switches live in
 * the Json store, and every accessor for them first runs a one-time migration from the Pref store.
 * Pull dates, float-icon positions and wake-up counters stay in the Pref store. The wake-up record
 * keeps a counter plus a dash-joined list of name_count entries, read back as a query-string
 * fragment.
 */
package com.qihoo.haosou.common.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.haosou.msearchpublic.util.FloatPrefUtils;
import com.qihoo.msearch.activity.AppGlobal;

/**
 * Lazily created singleton backed by the application context from AppGlobal.
 */
public class UiSettingConfigAPI {
    /**
     * Created on the first getInstance call with AppGlobal's base application.
     */
    private static UiSettingConfigAPI ginstance = null;
    private Context mContext;

    private static void InitInstance(Context context) {
        if (ginstance == null)
            ginstance = new UiSettingConfigAPI(context);
    }

    public static UiSettingConfigAPI getInstance() {
        if (ginstance == null)
            InitInstance(AppGlobal.getBaseApplication());
        return ginstance;
    }

    private UiSettingConfigAPI(Context context) {

        mContext = context;
    }

    /**
     * The Json store's "updateVersionByFloat" defaults to 1. Once it is set to 2, every later call
     * does nothing, so the copy runs at most once.
     */
    private void updateVersion() {
        int version = FloatPrefUtils.getIntJson(mContext, "updateVersionByFloat", 1);
        if (version == 1) {
            // Marked done before copying, so a failure in the copy below is not retried.
            FloatPrefUtils.setIntJson(mContext, "updateVersionByFloat", 2);
            int oldversion = FloatPrefUtils.getIntPref(mContext, "updateVersionByFloat", 1);
            // Copies the two switches only if the Pref store has no later version. An unset
            // push_switch in the Pref store becomes true in the Json store.
            if (oldversion <= 1) {
                boolean isShowQuickBar = FloatPrefUtils.getBooleanPref(mContext, "quick_search", false);
                boolean isPushOpen = FloatPrefUtils.getBooleanPref(mContext, "push_switch", true);
                FloatPrefUtils.setBooleanJson(mContext, "quick_search", isShowQuickBar);
                FloatPrefUtils.setBooleanJson(mContext, "push_switch", isPushOpen);
            }
        }
    }

    // 显示快速搜索Bar
    public boolean IsShowQuickSearchBar() {
        // Migrating first ensures a value still in the Pref store is copied before the Json store
        // is read.
        updateVersion();
        return FloatPrefUtils.getBooleanJson(mContext, "quick_search", false);
    }

    // 设置是否显示快速搜索Bar
    public void SetShowQuickSearchBar(boolean status) {
        updateVersion();
        FloatPrefUtils.setBooleanJson(mContext, "quick_search", status);
    }

    // 返回Push消息的状态
    public boolean IsPushOpen() {
        updateVersion();
        // Returns false only while nothing has been written or migrated; after migration the
        // copied value wins.
        return FloatPrefUtils.getBooleanJson(mContext, "push_switch", false);
    }

    public void SetPushOpen(boolean status) {
        updateVersion();
        FloatPrefUtils.setBooleanJson(mContext, "push_switch", status);
    }
    /** 上次上报Pull数据是什么时候 */
    public long getLastPullDate() {
        // Kept in the Pref store and not migrated, unlike the switches.
        return FloatPrefUtils.getLongPref(mContext, "last_pull_date",0);
    }

    public void setLastPullDate(long currentTime) {
        FloatPrefUtils.setLongPref(mContext, "last_pull_date", currentTime);
    }

    /** 上次上报Pull数据是在什么网络下 */
    public boolean getLastPullNetWork() {
        return FloatPrefUtils.getBooleanPref(mContext, "last_pull_network",false);
    }

    public void setLastPullNetWork(boolean isWifi) {
        FloatPrefUtils.setBooleanPref(mContext, "last_pull_network", isWifi);
    }

    /** 设置上次下载的内容是静默还是push打开*/
    public void setPrevDownloadedApkInSilence(boolean isSilence) {
        FloatPrefUtils.setBooleanPref(mContext, "apk_silence", isSilence);
    }

    public void setMainProcessLastPullDate(String currentDate) {
        FloatPrefUtils.setStringPref(mContext, "last_pull_date_main_process", currentDate);
    }

    public String getLastPullFloatConfDate() {
        return FloatPrefUtils.getStringPref(mContext, "last_pull_float_conf_date", "");
    }

    public void setLastPullFloatConfDate(String currentDate) {
        FloatPrefUtils.setStringPref(mContext, "last_pull_float_conf_date", currentDate);
    }

    public String getLastCountBootDate() {
        return FloatPrefUtils.getStringPref(mContext, "last_count_boot_date", "");
    }

    public void setLastCountBootDate(String currentDate) {
        FloatPrefUtils.setStringPref(mContext, "last_count_boot_date", currentDate);
    }

    /**
     * Portrait and landscape positions use separate keys, so each orientation keeps its own spot.
     */
    public void SetLastIconPostion(int x, int y, boolean bisPortRait){
        if(bisPortRait) {
            FloatPrefUtils.setIntPref(mContext, "float_icon_pos_x", x);
            FloatPrefUtils.setIntPref(mContext, "float_icon_pos_y", y);
        }else{
            FloatPrefUtils.setIntPref(mContext, "float_icon_pos_x_land", x);
            FloatPrefUtils.setIntPref(mContext, "float_icon_pos_y_land", y);
        }
    }

    public String GetOpenType(){
        return FloatPrefUtils.getStringPref(mContext, "push_app_first_or_open", "");
    }

    public void setQihooAllianceAwake() {
        // Adds one per call; removeQihooAllianceAwake resets it to 0.
        int awakeAppNum = FloatPrefUtils.getIntPref(mContext, "awake_app", 0);
        FloatPrefUtils.setIntPref(mContext, "awake_app", awakeAppNum + 1);
    }

    // Stored as "app_count" entries joined by "-"
    public void setQihooAllianceAwakedBy(String gpn) {
        // Example: a stored "a_2-b_1" with gpn "a" becomes "a_3-b_1"; with gpn "c" it becomes
        // "a_2-b_1-c_1".
        String awakedBy = FloatPrefUtils.getStringPref(mContext, "awaked_by", "");
        String[] awakedGpns = awakedBy.split("-");
        boolean match = false;
        String newAwakedBy = "";
        // An empty stored string splits to a single empty element, so that case takes the else
        // branch and starts "gpn_1".
        if (awakedGpns!=null && awakedGpns.length>0 && !TextUtils.isEmpty(awakedGpns[0])) {
            for (String gpnCount : awakedGpns) {
                // Matching is by prefix, so each entry starting with gpn is incremented.
                if (gpnCount.startsWith(gpn)) {
                    String[] gpnCounts = gpnCount.split("_");
                    // A matching entry without exactly one underscore is dropped from the rebuilt
                    // string. A non-numeric count makes parseInt throw out of this method.
                    if (gpnCounts!=null && gpnCounts.length == 2) {
                        String newGpnCount = gpnCounts[0] + "_" + String.valueOf((Integer.parseInt(gpnCounts[1])+1));
                        newAwakedBy = newAwakedBy + (TextUtils.isEmpty(newAwakedBy) ? "" : "-") + newGpnCount;
                        match = true;
                    }
                } else {
                    newAwakedBy = newAwakedBy + (TextUtils.isEmpty(newAwakedBy) ? "" : "-") + gpnCount;
                }
            }
            if (!match) {
                // Appended with a leading dash, which is safe here because this branch only runs
                // when the stored string was non-empty.
                newAwakedBy = newAwakedBy + "-" + gpn + "_" + 1;
            }
        } else {
            newAwakedBy = gpn + "_" + 1;
        }
        FloatPrefUtils.setStringPref(mContext, "awaked_by", newAwakedBy);
    }

    public String getQihooAllianceAwake() {
        int awakeAppNum = FloatPrefUtils.getIntPref(mContext, "awake_app", 0);
        // Example result: "&awake_app=3&awaked_by=a_3-b_1", ready to append to a query string.
        String result = "&awake_app=" + awakeAppNum;
        String awakedBy = FloatPrefUtils.getStringPref(mContext, "awaked_by", "");
        result += "&awaked_by=" + awakedBy;
        Log.d("test", "getQihooAllianceAwake result=" + result);
        return result;
    }

    public void removeQihooAllianceAwake() {
        // Resets both the counter and the per-name list together.
        FloatPrefUtils.setIntPref(mContext, "awake_app", 0);
        FloatPrefUtils.setStringPref(mContext, "awaked_by", "");
    }
}
