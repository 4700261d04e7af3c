/*
 * Stores login-screen settings in the private SharedPreferences file basic_configs and builds
 * AccountLoginParamsBuilder objects from them. Setters write with apply, so the disk write is
 * asynchronous, but later reads in the same process already see the new value. getInitParams
 * combines the email-register value, the SMS-code title from LastLoginTypeTool, the
 * complete-user-info value and the full-screen flag. getPassiveLoginParams starts from that
 * builder and may override one value.
 */
package com.qihoo.msearch.quc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;

public class IntentAdapter {

    public static final String KEY_SP_BASIC_CONFIGS_NAME = "basic_configs";
    public static final String KEY_SP_PASSIVE_LOGIN = "passive_login";
    public static final String KEY_SP_SUPPORT_OVERSEA = "support_oversea";
    public static final String KEY_SP_EMAIL_REGISTER = "email_register";
    public static final String KEY_SP_TITLE_BAR_BACKGROUND = "title_bar_background";
    public static final String KEY_SP_AUTH_WECHAT = "auth_wechat";
    public static final String KEY_SP_AUTH_QQ = "auth_qq";
    public static final String KEY_SP_AUTH_SINA = "auth_sina";

    /**
     * Stored by setEmailRegister; NO_EMAIL is also the default when nothing was stored.
     */
    public static int NO_EMAIL = 1;
    public static int EMAIL_ACTIVIE = 2;

    public static AccountLoginParamsBuilder getInitParams(Context context) {
        AccountLoginParamsBuilder builder = new AccountLoginParamsBuilder();

        // Example: an unset value or a stored 1 gives 0x00FF; a stored 2, or any other int, gives
        // 0xFF00.
        if (IntentAdapter.getEmailRegisterValue(context) == IntentAdapter.NO_EMAIL) {
            builder.hasEmailRegister(0x00FF);
        } else {
            builder.hasEmailRegister(0xFF00);
        }

        // The title is a fixed literal and does not depend on the context.
        builder.smsCodeLoginTitle(LastLoginTypeTool.getSmsCodeTitle());

        builder.completeUserInfo(IntentAdapter.readCompleteUserInfoSkip(context));

        builder.isFullScreen(getIsFullStatus(context));
        return builder;
    }

    public static AccountLoginParamsBuilder getPassiveLoginParams(Context context) {

        AccountLoginParamsBuilder builder = getInitParams(context);
        boolean result = isPassiveLogin(context);
        if (result) {
            // Passive login is on by default, so unless setPassiveLogin(false) was called, the
            // value "2" replaces the stored complete-user-info value.
            builder.completeUserInfo("2");
        }
        return builder;
    }

    /**
     * Every accessor reopens the file by name; within a process the framework returns the same
     * cached instance for a given name.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(KEY_SP_BASIC_CONFIGS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing value and an empty stored value both return "1", so saving an empty string through
     * setCompleteUserInfoSkip acts as a reset to "1".
     */
    public static String readCompleteUserInfoSkip(Context context) {
        String data = getSharedPreferences(context).getString("socialize_login_set_userinfo", "");
        if (TextUtils.isEmpty(data)) {
            data = "1";
        }

        return data;
    }

    public static void setCompleteUserInfoSkip(Context context, String data) {
        getSharedPreferences(context).edit().putString("socialize_login_set_userinfo", data)
                .apply();
    }

    public static void setPassiveLogin(Context context, boolean result) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_PASSIVE_LOGIN, result).apply();
    }

    /**
     * Defaults differ by key: passive login and the three social auth flags default to true;
     * oversea support, title-bar background and full screen default to false.
     */
    public static boolean isPassiveLogin(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SP_PASSIVE_LOGIN, true);
    }

    public static void setSupportOversea(Context context, boolean result) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_SUPPORT_OVERSEA, result).apply();
    }

    public static boolean isSupportOversea(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SP_SUPPORT_OVERSEA, false);
    }

    public static void setEmailRegister(Context context, int result) {
        getSharedPreferences(context).edit().putInt(KEY_SP_EMAIL_REGISTER, result).apply();
    }

    public static int getEmailRegisterValue(Context context) {
        return getSharedPreferences(context).getInt(KEY_SP_EMAIL_REGISTER, NO_EMAIL);
    }

    public static void setTitlebarBackgroundStatus(Context context, boolean result) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_TITLE_BAR_BACKGROUND, result).apply();
    }

    public static boolean getTitlebarBackgroundStatus(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SP_TITLE_BAR_BACKGROUND, false);
    }

    public static void setWeChatStatus(Context context, boolean result) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_AUTH_WECHAT, result).apply();
    }

    public static boolean getWeChatStatus(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SP_AUTH_WECHAT, true);
    }

    public static void setQQStatus(Context context, boolean result) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_AUTH_QQ, result).apply();
    }

    public static boolean getQQStatus(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SP_AUTH_QQ, true);
    }

    public static void setSinaStatus(Context context, boolean result) {
        getSharedPreferences(context).edit().putBoolean(KEY_SP_AUTH_SINA, result).apply();
    }

    public static boolean getSinaStatus(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_SP_AUTH_SINA, true);
    }

    /**
     * Uses the literal key is_full, which has no named constant; setIsFullStatus must write the
     * same key.
     */
    public static boolean getIsFullStatus(Context context) {
        return getSharedPreferences(context).getBoolean("is_full", false);
    }

    public static void setIsFullStatus(Context context, boolean result) {
        getSharedPreferences(context).edit().putBoolean("is_full", result).apply();
    }
}
