/*
 * Holds app-wide constants plus static getters and setters over persistent preference keys, most
 * of them thin wrappers around SharePreferenceHelper with a fixed key and default. Install state
 * is tracked through a stored version code and a first-open flag. SetInstalled records the current
 * version and clears the flag, while isFirstSetupOpen, IsRealSetupOpenBool and isCoverInstalled
 * compare against them. A few setters do more than save: setChannel, setImageBlockMode,
 * setRenameApp and saveSplashSkipCount.
 */
package com.qihoo.souplugin.properties;

import android.content.Context;

import com.qihoo.haosou.msearchpublic.util.SharePreferenceHelper;
import com.qihoo.haosou.common.funccount.PreferenceKeys;
import com.qihoo.haosou.common.theme.ThemeController;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.update.StorageManager;

public class Config implements PreferenceKeys {
    public static int HTTP_CONNECT_TIME_OUT_MILL = 5000;
    public static boolean isFullScreen = false;
    /**
     * Public and mutable; setChannel overwrites it, but getChannel reads only the stored
     * preference, which defaults to an empty string.
     */
    public static String MSEARCH_LS_CHANNEL = "MSO_APP";
    public static String alivetype_frist_install = "first_install";
    public static String alivetype_open = "open";

    public static int DATABASE_VERSION = 5;
    /**
     * Both cache paths are built once at class load from the default download path, so a later
     * change to that path is not reflected here.
     */
    public static String WEB_CACHE_PATH = StorageManager.getDefaultDownloadPath() + "cache/";
    public static String DB_CACHE_PATH = StorageManager.getDefaultDownloadPath() + "db/";

    /**
     * Returns the stored version code, falling back to the running build's version code when none
     * is saved; with that fallback, a fresh install compares equal to the current version.
     */
    public static int getVersionCode() {
        return SharePreferenceHelper.getInt("version_code",
                DeviceUtils.getVersionCode());
    }

    public static void saveVersionCode() {
        SharePreferenceHelper.save("version_code", DeviceUtils.getVersionCode());
    }

    public static void saveVersionName() {
        SharePreferenceHelper.save("version_name", DeviceUtils.getVersionName());
    }

    /**
     * True while the first-open flag is still at its default of true, or after an upgrade where
     * the saved version code is lower than the running one. Example: saved 40 and running 41 give
     * true until SetInstalled saves 41.
     */
    public static boolean isFirstSetupOpen() {
        return SharePreferenceHelper.getBoolean("is_first_setup_oepn",
                true)
                || getVersionCode() < DeviceUtils.getVersionCode();
    }

    /**
     * 展示引导页
     */
    public static boolean showGuideView() {
        // Returns true only when the stored value is below 1; with nothing stored, the default of
        // 1 makes it false, and saveGuideOpened stores 1 as well.
        int version = SharePreferenceHelper.getInt("guide_oepn",
                1);
        if (version < 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 保存已经看过引导页
     */
    public static void saveGuideOpened() {
        SharePreferenceHelper.save("guide_oepn", 1);
    }

    /**
     * Maps the first-open state to one of the two alive type strings above.
     */
    public static String isFirstSetupOpenString() {
        return Config.isFirstSetupOpen() ? Config.alivetype_frist_install
                : Config.alivetype_open;
    }

    /**
     * Requires both the first-open condition and the install count result, which defaults to true
     * when never written.
     */
    public static boolean IsRealSetupOpenBool() {
        return isFirstSetupOpen() && IsInstallCountSuccess();
    }

    public static String IsRealSetupOpenString() {
        return IsRealSetupOpenBool() ? alivetype_frist_install
                : alivetype_open;
    }

    /**
     * Does nothing unless the install count result is true. It then records the current version
     * code and name and clears the first-open flag, so isFirstSetupOpen stays false until the next
     * version code increase.
     */
    public static void SetInstalled() {
        boolean bInstallResult = IsInstallCountSuccess();
        if (bInstallResult) {
            saveVersionCode();
            saveVersionName();
            SharePreferenceHelper.save(
                    "is_first_setup_oepn", false);

        }
    }

    public static boolean IsInstallCountSuccess() {
        return SharePreferenceHelper.getBoolean(
                "count_install_result", true);

    }

    public static boolean isPrivacyMode() {
        return SharePreferenceHelper.getBoolean("privacy_mode",
                false);
    }

    public static void setPrivacyMode(boolean stats) {
        SharePreferenceHelper.save("privacy_mode", stats);
    }

    public static boolean isNightMode() {
        return SharePreferenceHelper.getBoolean("night_mode", false);
    }

    public static void setNightMode(boolean stats) {
        SharePreferenceHelper.save("night_mode", stats);
    }

    /**
     * User experience and location sharing default to true when never set; privacy, night and
     * image block modes default to false.
     */
    public static boolean isUserExperence() {
        return SharePreferenceHelper.getBoolean(
                "user_experence", true);
    }

    public static void setUserExperence(boolean stats) {
        SharePreferenceHelper.save("user_experence", stats);
    }

    public static boolean isShareLocation() {
        return SharePreferenceHelper.getBoolean(
                "share_location", true);
    }

    public static String getChannel() {
        return SharePreferenceHelper.load("channel", "");
    }

    public static void setChannel(String channel) {
        MSEARCH_LS_CHANNEL = channel;
        SharePreferenceHelper.save("channel", channel);
    }

    public static void setImageBlockMode(boolean wutuMode) {
        // Writes the mode to two stores: a separate multi-process preference file under its own
        // key, and the helper's image_block_mode key, which is the one getImageBlockMode reads.
        // apply() commits the first write asynchronously.
        AppGlobal.getBaseApplication().getSharedPreferences("reader_shelf_data", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("haosou_image_mode", wutuMode).apply();
        SharePreferenceHelper.save("image_block_mode", wutuMode);
    }

    public static boolean getImageBlockMode() {
        return SharePreferenceHelper.getBoolean("image_block_mode", false);
    }

    public static int getTheme() {
        String themeName = ThemeController.getInstance()
                .getCurrentThemeName();
        // Returns 1 for the night theme name and 0 for any other theme.
        return themeName.equals("theme_night") ? 1 : 0;
    }

    public static void setFirstBootCountDate(String date) {
        SharePreferenceHelper.save("first_boot_count_date",
                date);
    }

    public static String getFirstBootCountDate() {
        return SharePreferenceHelper.load("first_boot_count_date",
                "");

    }

    public static void setInstallTime(long time) {
        SharePreferenceHelper.save("install_time",
                time);
    }

    public static long getInstallTime() {
        return SharePreferenceHelper.getLong("install_time",
                0);

    }

    // 清除旧的重命名标记，改存到新的键
    public static void setRenameApp(boolean renameApp) {
        String PREF_RENAME = "rename_app";
        SharePreferenceHelper.removeKey(PREF_RENAME);
        SharePreferenceHelper.save("rename_app_again",
                renameApp);
    }

    public static boolean getRenameApp() {
        return SharePreferenceHelper.getBoolean("rename_app_again", false);

    }

    public static void setShakeThreshold(int threshold) {
        SharePreferenceHelper.save("shake_threshold",
                threshold);
    }

    public static int getShakeThreshold() {
        return SharePreferenceHelper.getInt("shake_threshold",
                0);

    }

    public static void setGestureNavigation(boolean enable) {
        SharePreferenceHelper.save("gesture_navigation",
                enable);
    }

    public static boolean getGestureNavigation() {
        return SharePreferenceHelper.getBoolean("gesture_navigation", false);

    }

    public static void setLocation(String locationStr) {
        SharePreferenceHelper.save("loaction_for_weather",
                locationStr);
    }

    public static String getLocation() {
        return SharePreferenceHelper.load("loaction_for_weather",
                "");

    }

    public static void setV5VersionCode(int versionCode) {
        SharePreferenceHelper.save("v5_version_code",
                versionCode);
    }

    public static int getV5VersionCode() {
        return SharePreferenceHelper.getInt("v5_version_code",
                0);

    }

    public static String getGuessULikeJsonData() {
        return SharePreferenceHelper.load("search_sug_lable_guessulike",
                "");
    }

    public static void setGuessULikeJsonData(String json) {
        SharePreferenceHelper.save("search_sug_lable_guessulike",
                json);
    }

    public static Boolean getSeekingwordShow() {
        return SharePreferenceHelper.getBoolean("is_show_seeking_word",
                true);
    }

    public static void setSeekingwordShow(Boolean isCheck) {
        SharePreferenceHelper.save("is_show_seeking_word",
                isCheck);
    }

    public static Boolean getNewsTrafficSaver() {
        return SharePreferenceHelper.getBoolean("is_news_traffic_saver",
                false);
    }

    public static void setNewsTrafficSaver(Boolean isCheck) {
        SharePreferenceHelper.save("is_news_traffic_saver",
                isCheck);
    }

    public static void setFunctionCountInstalledAppList(String listStr) {
        SharePreferenceHelper.save("function_count_installed_app",
                listStr);
    }

    /**
     * Compares against a default of 0 rather than the current version, so with no saved version
     * code this returns true for any nonzero running version. After SetInstalled, it is true only
     * when the running version differs from the saved one, whether higher or lower.
     */
    public static boolean isCoverInstalled() {
        int pref_versioncode = SharePreferenceHelper.getInt("version_code",
                0);
        int current_versioncode = DeviceUtils.getVersionCode();

        return pref_versioncode != current_versioncode;
    }

    /**
     * Returns null, not an empty string, when nothing is stored; getCardUpdateVersionCount and
     * getSplashJson behave the same way.
     */
    public static String getNewsChannelList() {
        return SharePreferenceHelper.load("function_home_news_show_channel",
                null);
    }

    public static void setNewsChannelList(String channellist) {
        SharePreferenceHelper.save("function_home_news_show_channel",
                channellist);
    }

    public static void setCardUpdateVersionCount(String string) {
        SharePreferenceHelper.save("main_update_version_count_time",
                string);
    }

    public static String getCardUpdateVersionCount() {
        return SharePreferenceHelper.load("main_update_version_count_time",
                null);
    }

    public static void saveSplashJson(String json) {
        SharePreferenceHelper.save("splash_ad_json", json);
    }

    public static String getSplashJson() {
        return SharePreferenceHelper.load("splash_ad_json", null);
    }

    /**
     * An argument of zero resets the stored count to 0; any other argument adds one to the stored
     * count and ignores its own value. Example: with 3 stored, saveSplashSkipCount(5) stores 4.
     */
    public static void saveSplashSkipCount(int skipCount) {
        int count = skipCount;
        if (skipCount != 0) {
            count = getSplashSkipCount() + 1;
        }
        SharePreferenceHelper.save("splash_ad_skip_count", count);
    }

    public static int getSplashSkipCount() {
        return SharePreferenceHelper.getInt("splash_ad_skip_count", 0);
    }

    public static void saveFavoriteSearchClearDate(String currentDate) {
        SharePreferenceHelper.save("config_favorate_word_clear_date", currentDate);
    }

    public static String getFavoriteSearchClearDate() {
        // Defaults to the string "0" when no clear date has been saved.
        return SharePreferenceHelper.load("config_favorate_word_clear_date", "0");
    }

    public static void setQushiJsonData(String rootObject) {
        SharePreferenceHelper.save("config_favorate_word_cache_date", rootObject);
    }

    public static String getQushiJsonData() {
        return SharePreferenceHelper.load("config_favorate_word_cache_date", "");
    }

    // 登陆界面卡片是否展示
    public static boolean isLoginCardShowing() {
        return SharePreferenceHelper.getBoolean("config_login_card_showing", false);
    }

    // 登陆界面卡片是否展示
    public static void setLoginCardShowing(boolean showing) {
        SharePreferenceHelper.save("config_login_card_showing", showing);
    }

    //news
    public static void saveNewsOtherParam(String channelKey, String otherStr) {
        // The channel key is appended directly to the prefix, so each channel gets its own stored
        // value.
        SharePreferenceHelper.save("config_news_list_other" + channelKey,
                otherStr);
    }

    /**
     * Returns an empty string when the channel has no stored value.
     */
    public static String getNewsOtherParam(String channelKey) {
        return SharePreferenceHelper.load("config_news_list_other" + channelKey, "");
    }
}
