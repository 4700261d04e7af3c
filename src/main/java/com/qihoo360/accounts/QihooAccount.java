package com.qihoo360.accounts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in user account as the app keeps and shares it: the name the user signed in with
 * (mAccount), the user id, the Q and T cookies that authorise the account's requests, and the
 * profile shown for it. It travels in Bundles and over the SSO service (Parcelable) and is stored
 * as JSON.
 */
public class QihooAccount implements Parcelable {

    /** Signed in with a mobile number, an email address, or a user name. */
    public static final int LOGIN_TYPE_MOBILE = 1;
    public static final int LOGIN_TYPE_EMAIL = 2;
    public static final int LOGIN_TYPE_USERNAME = 3;

    /** The platform of an account of this user centre itself (not a third-party sign-in). */
    public static final String PLATFORM_DEFAULT = "default_360";

    public String mAccount;
    public String mQID;
    public String mQ;
    public String mT;
    /** Set by the SSO service: the asking app has attached this account. */
    public boolean mOwned;

    private String mNickname;
    private String mAvatorUrl;
    private String mSecMobile;
    private String mLoginEmail;
    private String mUsername;
    private String mPlatform;
    private int mLoginType;

    public QihooAccount(String account, String qid, String q, String t, String nickname, String avatorUrl,
                        String secMobile, String loginEmail, String username, String platform, int loginType) {
        mAccount = account;
        mQID = qid;
        mQ = q;
        mT = t;
        mNickname = nickname;
        mAvatorUrl = avatorUrl;
        mSecMobile = secMobile;
        mLoginEmail = loginEmail;
        mUsername = username;
        mPlatform = TextUtils.isEmpty(platform) ? PLATFORM_DEFAULT : platform;
        mLoginType = loginType;
    }

    public QihooAccount(QihooAccount other) {
        this(other.mAccount, other.mQID, other.mQ, other.mT, other.mNickname, other.mAvatorUrl, other.mSecMobile,
                other.mLoginEmail, other.mUsername, other.mPlatform, other.mLoginType);
        mOwned = other.mOwned;
    }

    public QihooAccount(JSONObject jo) {
        this(jo.optString("u"), jo.optString("qid"), jo.optString("q"), jo.optString("t"), jo.optString("nickname"),
                jo.optString("avatar"), jo.optString("sec_mobile"), jo.optString("login_email"),
                jo.optString("username"), jo.optString("platform"), jo.optInt("login_type"));
    }

    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("u", mAccount);
            jo.put("qid", mQID);
            jo.put("q", mQ);
            jo.put("t", mT);
            jo.put("nickname", mNickname);
            jo.put("avatar", mAvatorUrl);
            jo.put("sec_mobile", mSecMobile);
            jo.put("login_email", mLoginEmail);
            jo.put("username", mUsername);
            jo.put("platform", mPlatform);
            jo.put("login_type", mLoginType);
        } catch (JSONException e) {
        }
        return jo;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getAvatorUrl() {
        return mAvatorUrl;
    }

    public String getSecMobile() {
        return mSecMobile;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public int getLoginType() {
        return mLoginType;
    }

    /** True for a name the user centre gave by default ("360U" and digits), never chosen by the user. */
    public boolean accountValueIsDefault() {
        return mAccount != null && mAccount.matches("360U\\d+");
    }

    /** True when the other copy of this account differs in anything that is stored. */
    public boolean compareIfNeedUpdate(QihooAccount other) {
        return other != null && !toJSONObject().toString().equals(other.toJSONObject().toString());
    }

    /** The same account: the same user id and the same sign-in name. */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof QihooAccount)) {
            return false;
        }
        QihooAccount other = (QihooAccount) o;
        return TextUtils.equals(mQID, other.mQID) && TextUtils.equals(mAccount, other.mAccount);
    }

    @Override
    public int hashCode() {
        return (mQID == null ? 0 : mQID.hashCode()) * 31 + (mAccount == null ? 0 : mAccount.hashCode());
    }

    @Override
    public String toString() {
        return "QihooAccount{" + mAccount + ", qid=" + mQID + ", platform=" + mPlatform + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJSONObject().toString());
        dest.writeInt(mOwned ? 1 : 0);
    }

    public static final Creator<QihooAccount> CREATOR = new Creator<QihooAccount>() {
        @Override
        public QihooAccount createFromParcel(Parcel source) {
            QihooAccount account;
            try {
                account = new QihooAccount(new JSONObject(source.readString()));
            } catch (JSONException e) {
                account = new QihooAccount(new JSONObject());
            }
            account.mOwned = source.readInt() == 1;
            return account;
        }

        @Override
        public QihooAccount[] newArray(int size) {
            return new QihooAccount[size];
        }
    };
}
