/*
 * Static holder of app-wide constants and preference accessors. Nearly every method reads or
 * writes one SharePreferenceHelper store under a fixed key, and each getter supplies its own
 * default. The version_code key drives install detection: SetInstalled saves the running version
 * code, and isFirstSetupOpen and isCoverInstalled compare the stored code with
 * DeviceUtils.getVersionCode. main_update_version_count holds the prompt counter that
 * AppUpdateManager.checkShowVersion reads and rewrites.
 */
package com.qihoo.msearch.base.update;

import android.content.Context;

import com.qihoo.haosou.msearchpublic.util.SharePreferenceHelper;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.utils.DeviceUtils;

public class Config {
    /**
     * Connection timeout in milliseconds.
     */
    public static int HTTP_CONNECT_TIME_OUT_MILL = 20000;
    public static boolean isFullScreen=false;
    /**
     * Mutable; setChannel overwrites it in memory as well as in the preference store.
     */
    public static String MSEARCH_LS_CHANNEL = "MSO_APP";
    public static String alivetype_frist_install = "first_install";
    public static String alivetype_open = "open";

    public static int DATABASE_VERSION = 4;
    public static String DEFULT_ENCODE = "utf-8";
    /**
     * These paths are computed once, when the class initializes, from StorageManager's default
     * download path.
     */
    public static String CRASH_LOG_PATH = StorageManager.getDefaultDownloadPath() + "crash/";
    public static String WEB_CACHE_PATH = StorageManager.getDefaultDownloadPath() + "cache/";
    public static String DB_CACHE_PATH = StorageManager.getDefaultDownloadPath() + "db/";

    public static int getVersionCode(){
        // Defaults to the running version code. Before anything is saved, a version comparison
        // therefore finds no upgrade, and only the first-open flag counts.
        return SharePreferenceHelper.getInt("version_code", DeviceUtils.getVersionCode());
    }
    public static void saveVersionCode(){
        SharePreferenceHelper.save("version_code", DeviceUtils.getVersionCode());
    }

    public static void saveVersionName(){
        SharePreferenceHelper.save("version_name", DeviceUtils.getVersionName());
    }

    public static boolean isFirstSetupOpen(){
        // True while the flag still has its default of true, or when the stored code is older. For
        // example, stored 10 with installed 11 after an upgrade gives true.
        return SharePreferenceHelper.getBoolean("is_first_setup_oepn", true) || getVersionCode() < DeviceUtils.getVersionCode();
    }
    public static String isFirstSetupOpenString(){
        return isFirstSetupOpen()?alivetype_frist_install:alivetype_open;
    }

    public static  boolean IsRealSetupOpenBool(){
        // Requires both first-open detection and a successful install count.
        return isFirstSetupOpen() && IsInstallCountSuccess();
    }

    public static  String IsRealSetupOpenString(){
        return IsRealSetupOpenBool()?alivetype_frist_install:alivetype_open;
    }


    /**
     * Persists the code, the name and the cleared flag only when the install count succeeded.
     * After that, isFirstSetupOpen stays false until the version code rises.
     */
    public static void SetInstalled(){
        boolean bInstallResult = IsInstallCountSuccess();
        if (bInstallResult) {
            saveVersionCode();
            saveVersionName();
            SharePreferenceHelper.save("is_first_setup_oepn", false);
        }
    }

    /**
     * Defaults to true, and this class has no setter for the key.
     */
    public static boolean IsInstallCountSuccess(){
        return  SharePreferenceHelper.getBoolean("count_install_result", true);
    }

    public static boolean isPrivacyMode(){
        return  SharePreferenceHelper.getBoolean("privacy_mode", false);
    }
    public static void setPrivacyMode(boolean stats){
        SharePreferenceHelper.save("privacy_mode", stats);
    }

        public static boolean isNightMode(){
            return  SharePreferenceHelper.getBoolean("night_mode", false);
        }
    public static void setNightMode(boolean stats){
        SharePreferenceHelper.save("night_mode", stats);
    }

        public static boolean isUserExperence(){
            return  SharePreferenceHelper.getBoolean("user_experence", true);
        }
    public static void setUserExperence(boolean stats){
        SharePreferenceHelper.save("user_experence", stats);
    }

        public static boolean isShareLocation(){
            return  SharePreferenceHelper.getBoolean("share_location", true);
        }

    public static String getChannel(){
        return SharePreferenceHelper.load("channel", "");
    }
    public static void setChannel(String channel){
        MSEARCH_LS_CHANNEL = channel;
        SharePreferenceHelper.save("channel", channel);
    }

    public static void setImageBlockMode(boolean wutuMode){
        // Also writes to the separate "reader_shelf_data" preferences in multi-process mode with a
        // synchronous commit. getImageBlockMode reads only the main store.
        AppGlobal.getBaseApplication().getSharedPreferences("reader_shelf_data", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("haosou_image_mode", wutuMode).commit();
        SharePreferenceHelper.save("image_block_mode", wutuMode);
    }
    public static boolean getImageBlockMode(){
        return SharePreferenceHelper.getBoolean("image_block_mode", false);
    }

    public static void setFirstBootCountDate(String date){
        SharePreferenceHelper.save("first_boot_count_date", date);
    }
    public static String getFirstBootCountDate(){
        return SharePreferenceHelper.load("first_boot_count_date", "");
    }

    public static void setInstallTime(long time){
        SharePreferenceHelper.save("install_time", time);
    }
    public static long getInstallTime(){
        return SharePreferenceHelper.getLong("install_time", 0);
    }

    public static void setRenameApp(boolean renameApp){
        String PREF_RENAME = "rename_app";
        // Drops the older "rename_app" key and keeps the value under "rename_app_again" only.
        SharePreferenceHelper.removeKey(PREF_RENAME);
        SharePreferenceHelper.save("rename_app_again", renameApp);
    }

    public static boolean getRenameApp(){
        return  SharePreferenceHelper.getBoolean("rename_app_again", false);
    }

    public static void setShakeThreshold(int threshold){
        SharePreferenceHelper.save("shake_threshold", threshold);
    }
    public static int getShakeThreshold(){
        return  SharePreferenceHelper.getInt("shake_threshold", 0);
    }

    public static void setGestureNavigation(boolean enable){
        SharePreferenceHelper.save("gesture_navigation",enable);
    }
    public static boolean getGestureNavigation(){
        return  SharePreferenceHelper.getBoolean("gesture_navigation", false);
    }

    public static void setLocation(String locationStr){
        SharePreferenceHelper.save("loaction_for_weather",locationStr);
    }
    public static String getLocation(){
        return  SharePreferenceHelper.load("loaction_for_weather", "");
    }

    public static void setV5VersionCode(int versionCode){
        SharePreferenceHelper.save("v5_version_code", versionCode);
    }

    public static int getV5VersionCode(){
        return SharePreferenceHelper.getInt("v5_version_code", 0);
    }

    public static String getGuessULikeJsonData(){
        return  SharePreferenceHelper.load("search_sug_lable_guessulike", "");
    }

    public static void setGuessULikeJsonData(String json){
        SharePreferenceHelper.save("search_sug_lable_guessulike", json);
    }

    public static Boolean getSeekingwordShow(){
        return SharePreferenceHelper.getBoolean("is_show_seeking_word", true);
    }
    public static void setSeekingwordShow(Boolean isCheck){
        SharePreferenceHelper.save("is_show_seeking_word", isCheck);
    }

    public static Boolean getNewsTrafficSaver(){
        return SharePreferenceHelper.getBoolean("is_news_traffic_saver", false);
    }
    public static void setNewsTrafficSaver(Boolean isCheck){
        SharePreferenceHelper.save("is_news_traffic_saver", isCheck);
    }

    public static void setFunctionCountInstalledAppList(String listStr){
        SharePreferenceHelper.save("function_count_installed_app", listStr);
    }

    public static boolean isCoverInstalled() {
        // Defaults to 0, unlike getVersionCode. With nothing saved, this returns true unless the
        // running code is itself 0.
        int pref_versioncode = SharePreferenceHelper.getInt("version_code", 0);
        int current_versioncode = DeviceUtils.getVersionCode();
        return pref_versioncode != current_versioncode;
    }

    public static String getNewsChannelList() {
        // Defaults to null, so callers must handle a missing value.
        return SharePreferenceHelper.load("function_home_news_show_channel", null);
    }

    public static void setNewsChannelList(String channellist) {
        SharePreferenceHelper.save("function_home_news_show_channel", channellist);
    }

    public static void setCardUpdateVersionCount(String versionCount) {
        SharePreferenceHelper.save("main_update_version_count", versionCount);
    }

    public static String getCardUpdateVersionCount() {
        // Defaults to null, which sends checkShowVersion down its isEmpty branch and starts a new
        // count.
        return SharePreferenceHelper.load("main_update_version_count", null);
    }
    public static  void saveSplashJson(String json) {
        SharePreferenceHelper.save("splash_ad_json", json);
    }

    public static  String getSplashJson() {
        return SharePreferenceHelper.load("splash_ad_json", null);
    }
    public static void saveSplashSkipCount(int skipCount) {
        // Any non-zero argument adds one to the stored count, whatever its value, and zero resets
        // it. For example, stored 4 with saveSplashSkipCount(7) saves 5.
        if (skipCount != 0) {
            skipCount = getSplashSkipCount() + 1;
        }
        SharePreferenceHelper.save("splash_ad_skip_count", skipCount);
    }
    public static int getSplashSkipCount() {
        return SharePreferenceHelper.getInt("splash_ad_skip_count", 0);
    }
    public static void saveFavoriteSearchClearDate(String currentDate) {
        SharePreferenceHelper.save("config_favorate_word_clear_date", currentDate);
    }
    public static String getFavoriteSearchClearDate() {
        // Defaults to "0" rather than an empty string.
        return SharePreferenceHelper.load("config_favorate_word_clear_date", "0");
    }

    public static void setFavoriateJsonData(String json){
        SharePreferenceHelper.save("config_favorate_word_cache_date", "");
    }

    public static String getFavoriateJsonData(){
        return  SharePreferenceHelper.load("config_favorate_word_cache_date", "");
    }

}
