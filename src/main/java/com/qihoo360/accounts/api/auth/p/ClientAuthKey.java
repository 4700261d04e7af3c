package com.qihoo360.accounts.api.auth.p;

import android.text.TextUtils;

/**
 * The app's identity towards the account server: its source name ("from") and the keys it signs
 * and encrypts its requests with, plus the language of the server's messages. Set once at start
 * (QihooSsoAPI, QihooServiceController); empty until then.
 */
public class ClientAuthKey {

    private static final ClientAuthKey sInstance = new ClientAuthKey();
    private static String sQucLanguage = "zh_CN";

    private String mFrom;
    private String mSignKey;
    private String mCryptKey;

    public static ClientAuthKey getInstance() {
        return sInstance;
    }

    public static synchronized void initialize(String from, String signKey, String cryptKey) {
        sInstance.mFrom = from;
        sInstance.mSignKey = signKey;
        sInstance.mCryptKey = cryptKey;
    }

    public static void setQucLanguage(String language) {
        sQucLanguage = language;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(mFrom) || TextUtils.isEmpty(mSignKey) || TextUtils.isEmpty(mCryptKey);
    }
}
