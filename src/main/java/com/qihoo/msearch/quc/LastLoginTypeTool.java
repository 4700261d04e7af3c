/*
 * Remembers the user's last login method in the private SharedPreferences file last_login_type and
 * derives passive-login defaults and subtitles from it. save normalizes the name, and get reads it
 * back, returning default_360 when nothing was saved. The two derived getters map that value to a
 * default method or to a subtitle string resource.
 */
package com.qihoo.msearch.quc;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.msearch.map.R;

public class LastLoginTypeTool {

    private final static String LAST_LOGIN_TYPE = "last_login_type";

    private static String LAST_LOGIN_TYPE_VALUE = "last_login_type_value";

    public static String get(Context context){

        SharedPreferences sharedPreferences = context.getSharedPreferences(LAST_LOGIN_TYPE, Context.MODE_PRIVATE);
        String lastLoginType = sharedPreferences.getString(LAST_LOGIN_TYPE_VALUE, "default_360");

        return lastLoginType;
    }

    /**
     * Matching ignores case and stores the canonical spelling: "WEIXIN" saves "weixin", while an
     * unlisted name such as "wechat" saves "default_360". A null name throws NullPointerException
     * before anything is written.
     */
    public static void save(Context context, String currentLoginType){

        String lastLoginType = "default_360";
        if(currentLoginType.equalsIgnoreCase("default_360")){
            lastLoginType = "default_360";
        }else if(currentLoginType.equalsIgnoreCase("SMS")){
            lastLoginType = "SMS";
        }else if(currentLoginType.equalsIgnoreCase("qq")){
            lastLoginType = "qq";
        }else if(currentLoginType.equalsIgnoreCase("weixin")){
            lastLoginType = "weixin";
        }else if(currentLoginType.equalsIgnoreCase("Sina")){
            lastLoginType = "Sina";
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(LAST_LOGIN_TYPE, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(LAST_LOGIN_TYPE_VALUE, lastLoginType).apply();
    }

    public static String getDefaultPassiveLoginValue(Context context){

        String lastLoginType = get(context);

        // With no remembered method, as on a fresh install, SMS is the default.
        if(lastLoginType == null || "default_360".equals(lastLoginType)){
            lastLoginType = "SMS";
        }

        return lastLoginType;
    }

    /**
     * Both titles are fixed literals, not locale resources.
     */
    public static String getSmsCodeTitle(){
        return "短信登录";
    }

    public static String getDefaultPassiveTitle(){
        return "请登录";
    }

    public static String getDefaultPassiveSubTitle(Context context){

        String lastLoginType = get(context);
        String title = "";

        // default_360 or any unlisted value ends with an empty subtitle, either here or by
        // matching no case below.
        if(lastLoginType == null || lastLoginType == "default_360"){
            return title;
        }else{
            switch(lastLoginType){
                case "SMS":
                    title = context.getResources().getString(R.string.qihoo_accounts_tips_last_login_phone);
                    break;
                case "qq":
                    title = context.getResources().getString(R.string.qihoo_accounts_tips_last_login_qq);
                    break;
                case "weixin":
                    title = context.getResources().getString(R.string.qihoo_accounts_tips_last_login_wechat);
                    break;
                case "Sina":
                    title = context.getResources().getString(R.string.qihoo_accounts_tips_last_login_sina);
                    break;
            }
        }

        return title;
    }
}
