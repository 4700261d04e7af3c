/*
 * Fills placeholder macros in a tracking URL with values read from the device through
 * MainSDK.mContext: an OS code, the local IP, MD5 digests of the IMEI, Android ID and MAC address,
 * and an encoded app name or device model. Each method applies its replacements one after another
 * to a growing string and returns it.
 */
package com.android.aserver.util;

import android.text.TextUtils;

import com.android.aserver.ads.MainSDK;

import java.net.URLEncoder;

public class MacroReplaceUtils {

    //先进行宏要换
    public static String miaoZhenMacroReplace(String url){
        // This is reassigned after each replacement, so if any step throws, the exception is
        // logged and the URL as replaced so far is returned with later macros still in place.
        String finalUrl = null;
        if(TextUtils.isEmpty(url)){
            return null;
        }
        try {
            finalUrl = url.replace("__OS__", "0");

            String localIp = Util.getLocalIpAddress(MainSDK.mContext);
            finalUrl = finalUrl.replace("__IP__", localIp);

            String imei = DeviceUtils.getIMEI(MainSDK.mContext);
            LogUtils.i("imei:" + imei);
            // The IMEI is hashed only when it is non-empty; an empty value goes in as is.
            if (!TextUtils.isEmpty(imei)) {
                imei = Util.getMD5Digest(imei);
            }
            finalUrl = finalUrl.replace("__IMEI__", imei);

            String androidId = DeviceUtils.getAndroidID(MainSDK.mContext);
            // The raw Android ID must go into __ANDROIDID1__ before androidId is overwritten with
            // its digest for __ANDROIDID__.
            finalUrl = finalUrl.replace("__ANDROIDID1__", androidId);
            androidId = Util.getMD5Digest(androidId);
            finalUrl = finalUrl.replace("__ANDROIDID__", androidId);

            String mac = Util.getMacAddress(localIp).toUpperCase();
            // __MAC1__ gets the digest of the upper-cased MAC with colons and __MAC__ the digest
            // without them; for example, aa:bb:cc hashes as AA:BB:CC and as AABBCC.
            finalUrl = finalUrl.replace("__MAC1__", Util.getMD5Digest(mac));
            mac = mac.replaceAll(":", "");
            LogUtils.d("mac: " + mac);
            finalUrl = finalUrl.replace("__MAC__", Util.getMD5Digest(mac));

            LogUtils.i(AppUtil.getAppName(MainSDK.mContext));
            String app = AppUtil.getAppName(MainSDK.mContext);
            app = URLEncoder.encode(app);
            finalUrl = finalUrl.replace("__APP__", app);
            LogUtils.d("url: " + finalUrl);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }

        return finalUrl;
    }

    //先进行宏要换
    public static String adMasterMacroReplace(String url){
        // This follows the same flow as miaoZhenMacroReplace, except that only the hashed Android
        // ID is used, under __AndroidID__, and __TERM__ gets the URL-encoded device model instead
        // of the app name.
        String finalUrl = null;
        if(TextUtils.isEmpty(url)){
            return null;
        }
        try {
            finalUrl = url.replace("__OS__", "0");

            String localIp = Util.getLocalIpAddress(MainSDK.mContext);
            finalUrl = finalUrl.replace("__IP__", localIp);

            String imei = DeviceUtils.getIMEI(MainSDK.mContext);
            LogUtils.i("imei:" + imei);
            if (!TextUtils.isEmpty(imei)) {
                imei = Util.getMD5Digest(imei);
            }
            finalUrl = finalUrl.replace("__IMEI__", imei);

            String androidId = DeviceUtils.getAndroidID(MainSDK.mContext);

            androidId = Util.getMD5Digest(androidId);
            finalUrl = finalUrl.replace("__AndroidID__", androidId);

            String mac = Util.getMacAddress(localIp).toUpperCase();
            mac = mac.replaceAll(":", "");
            LogUtils.d("mac: " + mac);
            finalUrl = finalUrl.replace("__MAC__", Util.getMD5Digest(mac));

            LogUtils.i(AppUtil.getAppName(MainSDK.mContext));
            String app = DeviceUtils.getModel();
            app = URLEncoder.encode(app);
            finalUrl = finalUrl.replace("__TERM__", app);
            LogUtils.i("url: " + finalUrl);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }

        return finalUrl;
    }
}
