package com.qihoo360.accounts.api.auth.model;

import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONObject;

/**
 * What a sign-in, registration or user refresh returns: the user id, the name signed in with (u),
 * the Q/T cookies, the profile, the platform signed in through, and the password-safety flags the
 * server attaches to a password sign-in.
 */
public class UserTokenInfo {

    public String qid;
    public String u;
    public String q;
    public String t;
    public String mNickname;
    public String mAvatorUrl;
    public String mUsername;
    public String mLoginEmail;
    public String mSecPhoneNumber;
    public String mMobile;
    /** "SMS", "default_360", or the third-party platform ("qq", "weixin", "Sina", "cm_login"). */
    public String mPlatformName;

    public boolean isLeakPwd;
    public boolean isWeakPwd;
    public boolean noticeWhenLeak;
    public boolean noticeWhenWeak;
    public boolean isLimitWhenLeak;

    /** Reads the user of a server answer ("user" object of a sign-in). */
    public void from(JSONObject jo) {
        if (jo == null) {
            return;
        }
        qid = jo.optString("qid");
        u = jo.optString("u");
        q = jo.optString("q");
        t = jo.optString("t");
        mNickname = jo.optString("nickname");
        mAvatorUrl = jo.optString("head_pic");
        mUsername = jo.optString("username");
        mLoginEmail = jo.optString("loginemail");
        mMobile = jo.optString("mobile");
        mSecPhoneNumber = jo.optString("secmobile");
    }

    public QihooAccount toQihooAccount() {
        int loginType;
        if (!TextUtils.isEmpty(u) && (u.equals(mSecPhoneNumber) || u.equals(mMobile))) {
            loginType = QihooAccount.LOGIN_TYPE_MOBILE;
        } else if (!TextUtils.isEmpty(u) && u.equals(mLoginEmail)) {
            loginType = QihooAccount.LOGIN_TYPE_EMAIL;
        } else {
            loginType = QihooAccount.LOGIN_TYPE_USERNAME;
        }
        String secMobile = TextUtils.isEmpty(mSecPhoneNumber) ? mMobile : mSecPhoneNumber;
        String platform = isThirdParty(mPlatformName) ? mPlatformName : QihooAccount.PLATFORM_DEFAULT;
        return new QihooAccount(u, qid, q, t, mNickname, mAvatorUrl, secMobile, mLoginEmail, mUsername, platform,
                loginType);
    }

    private static boolean isThirdParty(String platform) {
        return !TextUtils.isEmpty(platform) && !"SMS".equalsIgnoreCase(platform)
                && !QihooAccount.PLATFORM_DEFAULT.equals(platform);
    }
}
