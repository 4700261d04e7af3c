package com.qihoo.souplugin.properties;

import android.content.Context;

import com.qihoo.haosou.common.SharePreferenceHelpers;
import com.qihoo.haosou.common.funccount.PreferenceKeys;
import com.qihoo.haosou.common.theme.ThemeController;
import com.qihoo.haosou.common.util.DeviceUtils;
import com.qihoo.haosou.common.util.SouAppGlobals;
import com.qihoo.souplugin.manager.StorageManager;

/**
 * Static accessors over shared preferences. Several keys are spelled as they are (e.g.
 * "is_first_setup_oepn", "loaction_for_weather"); renaming them would lose stored values.
 */
public class Config implements PreferenceKeys {
    public static int HTTP_CONNECT_TIME_OUT_MILL = 5000;
    public static boolean isFullScreen = false;
    public static String MSEARCH_LS_CHANNEL = "MSO_APP";
    public static String alivetype_frist_install = "first_install";
    public static String alivetype_open = "open";

    public static int DATABASE_VERSION = 5;
    /**
     * Evaluated once at class load, so a later change of the download path is not reflected.
     */
    public static String WEB_CACHE_PATH = StorageManager.getDefaultDownloadPath() + "cache/";
    public static String DB_CACHE_PATH = StorageManager.getDefaultDownloadPath() + "db/";

    /**
     * Falls back to the running version code, so with nothing stored this equals the current code.
     */
    public static int getVersionCode() {
        return SharePreferenceHelpers.getInt("version_code",
                DeviceUtils.getVersionCode());
    }

    public static void saveVersionCode() {
        SharePreferenceHelpers.save("version_code", DeviceUtils.getVersionCode());
    }

    public static void saveVersionName() {
        SharePreferenceHelpers.save("version_name", DeviceUtils.getVersionName());
    }

    /**
     * True on first launch, or when the stored version code is older than the running one, e.g. 5
     * stored and 6 running means an upgrade.
     */
    public static boolean isFirstSetupOpen() {
        return SharePreferenceHelpers.getBoolean("is_first_setup_oepn",
                true)
                || getVersionCode() < DeviceUtils.getVersionCode();
    }

    /**
     * 展示引导页
     */
    public static boolean showGuideView() {
        // The default and the saved value are both 1, so this returns true only if something
        // stores a value below 1.
        int version = SharePreferenceHelpers.getInt("guide_oepn",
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
        SharePreferenceHelpers.save("guide_oepn", 1);
    }

    public static String isFirstSetupOpenString() {
        return Config.isFirstSetupOpen() ? Config.alivetype_frist_install
                : Config.alivetype_open;
    }

    public static boolean IsRealSetupOpenBool() {
        return isFirstSetupOpen() && IsInstallCountSuccess();
    }

    public static String IsRealSetupOpenString() {
        return IsRealSetupOpenBool() ? alivetype_frist_install
                : alivetype_open;
    }

    /**
     * The install state is only recorded when the install count succeeded; otherwise every launch
     * still reports first install.
     */
    public static void SetInstalled() {
        boolean bInstallResult = IsInstallCountSuccess();
        if (bInstallResult) {
            saveVersionCode();
            saveVersionName();
            SharePreferenceHelpers.save(
                    "is_first_setup_oepn", false);

        }
    }

    public static boolean IsInstallCountSuccess() {
        return SharePreferenceHelpers.getBoolean(
                "count_install_result", true);

    }

    public static boolean isPrivacyMode() {
        return SharePreferenceHelpers.getBoolean("privacy_mode",
                false);
    }

    public static void setPrivacyMode(boolean stats) {
        SharePreferenceHelpers.save("privacy_mode", stats);
    }

    public static boolean isNightMode() {
        return SharePreferenceHelpers.getBoolean("night_mode", false);
    }

    public static void setNightMode(boolean stats) {
        SharePreferenceHelpers.save("night_mode", stats);
    }

    public static boolean isUserExperence() {
        return SharePreferenceHelpers.getBoolean(
                "user_experence", true);
    }

    public static void setUserExperence(boolean stats) {
        SharePreferenceHelpers.save("user_experence", stats);
    }

    public static boolean isShareLocation() {
        return SharePreferenceHelpers.getBoolean(
                "share_location", true);
    }

    public static String getChannel() {
        return SharePreferenceHelpers.load("channel", "");
    }

    /**
     * Updates the in-memory value too, so readers of MSEARCH_LS_CHANNEL see the change without
     * reloading.
     */
    public static void setChannel(String channel) {
        MSEARCH_LS_CHANNEL = channel;
        SharePreferenceHelpers.save("channel", channel);
    }

    public static void setImageBlockMode(boolean wutuMode) {
        // Written to a separate multi-process file as well, so another process can read the image
        // mode.
        SouAppGlobals.getBaseApplication().getSharedPreferences("reader_shelf_data", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("haosou_image_mode", wutuMode).apply();
        SharePreferenceHelpers.save("image_block_mode", wutuMode);
    }

    public static boolean getImageBlockMode() {
        return SharePreferenceHelpers.getBoolean("image_block_mode", false);
    }

    public static int getTheme() {
        String themeName = ThemeController.getInstance()
                .getCurrentThemeName();
        // Any theme other than "theme_night" maps to 0.
        return themeName.equals("theme_night") ? 1 : 0;
    }

    public static void setFirstBootCountDate(String date) {
        SharePreferenceHelpers.save("first_boot_count_date",
                date);
    }

    public static String getFirstBootCountDate() {
        return SharePreferenceHelpers.load("first_boot_count_date",
                "");

    }

    public static void setInstallTime(long time) {
        SharePreferenceHelpers.save("install_time",
                time);
    }

    public static long getInstallTime() {
        return SharePreferenceHelpers.getLong("install_time",
                0);

    }

    // 清除旧的重命名标记，改存到新的键
    public static void setRenameApp(boolean renameApp) {
        String PREF_RENAME = "rename_app";
        SharePreferenceHelpers.removeKey(PREF_RENAME);
        SharePreferenceHelpers.save("rename_app_again",
                renameApp);
    }

    public static boolean getRenameApp() {
        return SharePreferenceHelpers.getBoolean("rename_app_again", false);

    }

    public static void setShakeThreshold(int threshold) {
        SharePreferenceHelpers.save("shake_threshold",
                threshold);
    }

    public static int getShakeThreshold() {
        return SharePreferenceHelpers.getInt("shake_threshold",
                0);

    }

    public static void setGestureNavigation(boolean enable) {
        SharePreferenceHelpers.save("gesture_navigation",
                enable);
    }

    public static boolean getGestureNavigation() {
        return SharePreferenceHelpers.getBoolean("gesture_navigation", false);

    }

    public static void setLocation(String locationStr) {
        SharePreferenceHelpers.save("loaction_for_weather",
                locationStr);
    }

    public static String getLocation() {
        return SharePreferenceHelpers.load("loaction_for_weather",
                "");

    }

    public static void setV5VersionCode(int versionCode) {
        SharePreferenceHelpers.save("v5_version_code",
                versionCode);
    }

    public static int getV5VersionCode() {
        return SharePreferenceHelpers.getInt("v5_version_code",
                0);

    }

    public static String getGuessULikeJsonData() {
        return SharePreferenceHelpers.load("search_sug_lable_guessulike",
                "");
    }

    public static void setGuessULikeJsonData(String json) {
        SharePreferenceHelpers.save("search_sug_lable_guessulike",
                json);
    }

    public static Boolean getSeekingwordShow() {
        return SharePreferenceHelpers.getBoolean("is_show_seeking_word",
                true);
    }

    public static void setSeekingwordShow(Boolean isCheck) {
        SharePreferenceHelpers.save("is_show_seeking_word",
                isCheck);
    }

    public static Boolean getNewsTrafficSaver() {
        return SharePreferenceHelpers.getBoolean("is_news_traffic_saver",
                false);
    }

    public static void setNewsTrafficSaver(Boolean isCheck) {
        SharePreferenceHelpers.save("is_news_traffic_saver",
                isCheck);
    }

    public static void setFunctionCountInstalledAppList(String listStr) {
        SharePreferenceHelpers.save("function_count_installed_app",
                listStr);
    }

    /**
     * Default 0 differs from any real version code, so this is also true when nothing is stored.
     */
    public static boolean isCoverInstalled() {
        int pref_versioncode = SharePreferenceHelpers.getInt("version_code",
                0);
        int current_versioncode = DeviceUtils.getVersionCode();

        return pref_versioncode != current_versioncode;
    }

    public static String getNewsChannelList() {
        return SharePreferenceHelpers.load("function_home_news_show_channel",
                null);
    }

    public static void setNewsChannelList(String channellist) {
        SharePreferenceHelpers.save("function_home_news_show_channel",
                channellist);
    }

    public static void setCardUpdateVersionCount(String string) {
        SharePreferenceHelpers.save("main_update_version_count_time",
                string);
    }

    public static String getCardUpdateVersionCount() {
        return SharePreferenceHelpers.load("main_update_version_count_time",
                null);
    }

    public static void saveSplashJson(String json) {
        SharePreferenceHelpers.save("splash_ad_json", json);
    }

    public static String getSplashJson() {
        return SharePreferenceHelpers.load("splash_ad_json", null);
    }

    /**
     * A zero argument resets the count to 0; any other value adds one to the stored count,
     * ignoring the argument's size.
     */
    public static void saveSplashSkipCount(int skipCount) {
        int count = skipCount;
        if (skipCount != 0) {
            count = getSplashSkipCount() + 1;
        }
        SharePreferenceHelpers.save("splash_ad_skip_count", count);
    }

    public static int getSplashSkipCount() {
        return SharePreferenceHelpers.getInt("splash_ad_skip_count", 0);
    }

    public static void saveFavoriteSearchClearDate(String currentDate) {
        SharePreferenceHelpers.save("config_favorate_word_clear_date", currentDate);
    }

    public static String getFavoriteSearchClearDate() {
        return SharePreferenceHelpers.load("config_favorate_word_clear_date", "0");
    }

    public static void setQushiJsonData(String rootObject) {
        SharePreferenceHelpers.save("config_favorate_word_cache_date", rootObject);
    }

    public static String getQushiJsonData() {
        return SharePreferenceHelpers.load("config_favorate_word_cache_date", "");
    }

    // 登陆界面卡片是否展示
    public static boolean isLoginCardShowing() {
        return SharePreferenceHelpers.getBoolean("config_login_card_showing", false);
    }

    // 登陆界面卡片是否展示
    public static void setLoginCardShowing(boolean showing) {
        SharePreferenceHelpers.save("config_login_card_showing", showing);
    }

    //news
    public static void saveNewsOtherParam(String channelKey, String otherStr) {
        // One key per channel, made by appending the channel key to the prefix.
        SharePreferenceHelpers.save("config_news_list_other" + channelKey,
                otherStr);
    }

    public static String getNewsOtherParam(String channelKey) {
        return SharePreferenceHelpers.load("config_news_list_other" + channelKey, "");
    }
}
