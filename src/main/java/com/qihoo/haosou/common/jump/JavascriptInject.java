/*
 * Builds javascript: URL strings that define page variables: the installed-app list, a random
 * token generated once, and a device verification id.
 */
package com.qihoo.haosou.common.jump;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.shenbian._public.util.DeviceUtils;

public class JavascriptInject {
    public static String GetLocalAppInject() {
        // Returns an empty string until initLocalInjectInfo has stored a snippet.
        return TextUtils.isEmpty(LocalAppUtil.LOCAL_APP_INJECT) ? "" : LocalAppUtil.LOCAL_APP_INJECT;
    }

    public static String GetValidToken() {
        return  "javascript:var mse_token='" + NativeAppUtil.getMseToken() + "';";
    }

    public static String GetNovelToken(Context context) {
        return  "javascript:var Androidnovel_token='" + DeviceUtils.getVerifyId(context) + "';";
    }
}
