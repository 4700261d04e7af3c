package com.qihoo360.accounts.api.auth;

import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the vendor's account server (user centre), which is not rebuilt: it knows no user
 * and signs nobody in, until a test's own call adds an account (addAccount). For those accounts it
 * answers the app's calls in the server's JSON form (errno 0 = done): the user behind Q/T cookies,
 * a password sign-in (weak passwords flagged), an SMS code for a mobile number and the sign-in with
 * it, binding a mobile, the security ways and an email code, the QR-code sign-in of another device
 * that a test adds, and logout. A code it sends goes as an SMS to the number: to the device's inbox
 * (the host takes it with takeSms). Not the project's code.
 */
public class AccountServerStandIn {

    public static final int ERR_INVALID_QT = 5010;
    public static final int ERR_NO_SUCH_USER = 1020;
    public static final int ERR_BAD_SMS_CODE = 1351;
    public static final int ERR_BAD_PASSWORD = 1352;
    public static final int ERR_UNKNOWN_METHOD = 404;
    public static final int ERR_QRCODE_EXPIRED = 5030;
    public static final int ERR_NEED_MOBILE = 5031;

    /** States of a QR code sign-in. */
    public static final String QRCODE_WAITING = "waiting";
    public static final String QRCODE_SCANNED = "scanned";
    public static final String QRCODE_CONFIRMED = "confirmed";
    public static final String QRCODE_CANCELED = "canceled";

    private static final List<UserTokenInfo> sAccounts = new ArrayList<UserTokenInfo>();
    private static final Random sRandom = new Random();
    private static final Map<String, String> sQrcodes = new HashMap<String, String>();
    private static final Map<UserTokenInfo, String> sPasswords = new HashMap<UserTokenInfo, String>();
    private static final Map<String, String> sEmailCodes = new HashMap<String, String>();
    /** Users who logged out: their Q/T cookies name nobody until they sign in again. */
    private static final Set<UserTokenInfo> sSignedOut = new HashSet<UserTokenInfo>();
    private static String sSmsMobile;
    private static String sSmsCode;
    /** The SMS sent and not yet delivered: number, text. */
    private static final List<String[]> sSms = new ArrayList<String[]>();

    /** A test's call: the server knows this user from now on. */
    public static synchronized void addAccount(UserTokenInfo account) {
        sAccounts.add(account);
    }

    /** A test's call: the server knows this user, who signs in with this password. */
    public static synchronized void addAccount(UserTokenInfo account, String password) {
        sAccounts.add(account);
        sPasswords.put(account, password);
    }

    /** The start's option (-Daccount=mobile:password:nickname): the server knows this user, with cookies of its own. */
    public static synchronized UserTokenInfo addAccount(String mobile, String password, String nickname) {
        UserTokenInfo account = new UserTokenInfo();
        account.qid = String.valueOf(100000000 + sRandom.nextInt(900000000));
        account.u = mobile;
        account.mMobile = mobile;
        account.mSecPhoneNumber = mobile;
        account.mNickname = nickname;
        account.mUsername = nickname;
        account.q = "Q" + Long.toHexString(sRandom.nextLong());
        account.t = "T" + Long.toHexString(sRandom.nextLong());
        addAccount(account, password);
        return account;
    }

    /** A weak password: shorter than 8 characters, or digits only. */
    static boolean isWeakPassword(String password) {
        return password.length() < 8 || TextUtils.isDigitsOnly(password);
    }

    /** A test's call: another device shows this QR code and waits for a phone to confirm it. */
    public static synchronized void addQrcode(String token) {
        sQrcodes.put(token, QRCODE_WAITING);
    }

    public static synchronized String getQrcodeState(String token) {
        return sQrcodes.get(token);
    }

    /** A test's call: the server forgets every user and code. */
    public static synchronized void reset() {
        sAccounts.clear();
        sQrcodes.clear();
        sPasswords.clear();
        sEmailCodes.clear();
        sSignedOut.clear();
        sSmsMobile = null;
        sSmsCode = null;
        sSms.clear();
    }

    /** The host's call: the SMS sent since the last call (number, text), as the device receives them. */
    public static synchronized List<String[]> takeSms() {
        List<String[]> sms = new ArrayList<String[]>(sSms);
        sSms.clear();
        return sms;
    }

    /** A new code for the number, sent to it by SMS. */
    private static void sendSmsCode(String mobile) {
        sSmsMobile = mobile;
        sSmsCode = String.valueOf(100000 + sRandom.nextInt(900000));
        sSms.add(new String[]{mobile, "您的验证码是" + sSmsCode + "。"});
    }

    /** The SMS code last "sent" (what the user would read on the phone). */
    public static synchronized String getLastSmsCode() {
        return sSmsCode;
    }

    public static synchronized UserTokenInfo findByCookies(String q, String t) {
        if (TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
            return null;
        }
        for (UserTokenInfo info : sAccounts) {
            if (q.equals(info.q) && t.equals(info.t) && !sSignedOut.contains(info)) {
                return info;
            }
        }
        return null;
    }

    static synchronized UserTokenInfo findByMobile(String mobile) {
        for (UserTokenInfo info : sAccounts) {
            if (!TextUtils.isEmpty(mobile) && (mobile.equals(info.mMobile) || mobile.equals(info.mSecPhoneNumber))) {
                return info;
            }
        }
        return null;
    }

    /** Answers one call (method, its parameters and the Q/T cookies) with the server's JSON. */
    static synchronized String handle(String method, Map<String, String> params, Map<String, String> cookies) {
        try {
            String q = cookies == null ? null : cookies.get("Q");
            String t = cookies == null ? null : cookies.get("T");
            if ("AccountToken.getSecWays".equals(method)) {
                UserTokenInfo user = findByCookies(q, t);
                if (user == null) {
                    return error(ERR_INVALID_QT, "登录状态已失效");
                }
                JSONObject secWays = new JSONObject();
                secWays.put("loginEmail", user.mLoginEmail == null ? "" : user.mLoginEmail);
                secWays.put("secEmail", "");
                if (!TextUtils.isEmpty(user.mSecPhoneNumber)) {
                    secWays.put("secMobile", new JSONObject().put("zone", "").put("number", user.mSecPhoneNumber));
                }
                return ok().put("secways", secWays).put("vt", "").toString();
            } else if (method.startsWith("QrcodeLogin.")) {
                UserTokenInfo user = findByCookies(q, t);
                String token = params == null ? null : params.get("token");
                String state = token == null ? null : sQrcodes.get(token);
                if (user == null) {
                    return error(ERR_INVALID_QT, "登录状态已失效");
                }
                if (state == null || QRCODE_CONFIRMED.equals(state) || QRCODE_CANCELED.equals(state)) {
                    return error(ERR_QRCODE_EXPIRED, "");
                }
                if ("QrcodeLogin.scan".equals(method)) {
                    if (TextUtils.isEmpty(user.mMobile) && TextUtils.isEmpty(user.mSecPhoneNumber)) {
                        return error(ERR_NEED_MOBILE, "请先绑定手机号");
                    }
                    sQrcodes.put(token, QRCODE_SCANNED);
                } else if ("QrcodeLogin.confirm".equals(method)) {
                    sQrcodes.put(token, QRCODE_CONFIRMED);
                } else if ("QrcodeLogin.cancel".equals(method)) {
                    sQrcodes.put(token, QRCODE_CANCELED);
                } else {
                    return error(ERR_UNKNOWN_METHOD, "未知的方法 " + method);
                }
                return ok().toString();
            } else if ("SecWays.sendEmailCode".equals(method)) {
                String email = params == null ? null : params.get("email");
                if (TextUtils.isEmpty(email)) {
                    return error(ERR_NO_SUCH_USER, "没有该邮箱");
                }
                sEmailCodes.put(email, String.valueOf(100000 + sRandom.nextInt(900000)));
                return ok().toString();
            } else if ("SecWays.verifyEmailCode".equals(method)) {
                String email = params == null ? null : params.get("email");
                String code = params == null ? null : params.get("code");
                if (code == null || !code.equals(sEmailCodes.get(email))) {
                    return error(ERR_BAD_SMS_CODE, "验证码错误");
                }
                sEmailCodes.remove(email);
                return ok().toString();
            } else if ("UserIntf.logout".equals(method)) {
                UserTokenInfo user = findByCookies(q, t);
                if (user == null) {
                    return error(ERR_INVALID_QT, "登录状态已失效");
                }
                sSignedOut.add(user); // the session ends, the account stays
                return ok().toString();
            } else if ("CommonAccount.sendSmsCode".equals(method)) {
                String mobile = params == null ? null : params.get("mobile");
                if (findByMobile(mobile) == null) {
                    return error(ERR_NO_SUCH_USER, "用户不存在");
                }
                sendSmsCode(mobile);
                return ok().toString();
            } else if ("CommonAccount.sendBindSmsCode".equals(method)) {
                String mobile = params == null ? null : params.get("mobile");
                if (findByCookies(q, t) == null) {
                    return error(ERR_INVALID_QT, "登录状态已失效");
                }
                sendSmsCode(mobile);
                return ok().toString();
            } else if ("CommonAccount.bindMobile".equals(method)) {
                UserTokenInfo user = findByCookies(q, t);
                String mobile = params == null ? null : params.get("mobile");
                String code = params == null ? null : params.get("smscode");
                if (user == null) {
                    return error(ERR_INVALID_QT, "登录状态已失效");
                }
                if (sSmsCode == null || !sSmsCode.equals(code) || !TextUtils.equals(sSmsMobile, mobile)) {
                    return error(ERR_BAD_SMS_CODE, "短信验证码错误");
                }
                sSmsCode = null;
                user.mMobile = mobile;
                user.mSecPhoneNumber = mobile;
                return ok().toString();
            } else if ("CommonAccount.login".equals(method)) {
                String account = params == null ? null : params.get("account");
                String password = params == null ? null : params.get("password");
                for (UserTokenInfo user : sAccounts) {
                    boolean named = account != null && (account.equals(user.u) || account.equals(user.mMobile)
                            || account.equals(user.mLoginEmail) || account.equals(user.mUsername));
                    if (named && password != null && password.equals(sPasswords.get(user))) {
                        boolean weak = isWeakPassword(password);
                        sSignedOut.remove(user);
                        return ok().put("user", toJson(user)).put("weak_pwd", weak).put("notice_weak", weak).toString();
                    }
                }
                return error(ERR_BAD_PASSWORD, "账号或密码错误");
            } else if ("CommonAccount.loginBySmsCode".equals(method)) {
                String mobile = params == null ? null : params.get("mobile");
                String code = params == null ? null : params.get("smscode");
                if (sSmsCode == null || !sSmsCode.equals(code) || !TextUtils.equals(sSmsMobile, mobile)) {
                    return error(ERR_BAD_SMS_CODE, "短信验证码错误");
                }
                sSmsCode = null;
                sSignedOut.remove(findByMobile(mobile));
                return ok().put("user", toJson(findByMobile(mobile))).toString();
            }
            return error(ERR_UNKNOWN_METHOD, "未知的方法 " + method);
        } catch (JSONException e) {
            return "{\"errno\":-1}";
        }
    }

    static JSONObject toJson(UserTokenInfo info) throws JSONException {
        return new JSONObject().put("qid", info.qid).put("u", info.u).put("q", info.q).put("t", info.t)
                .put("nickname", info.mNickname).put("head_pic", info.mAvatorUrl).put("username", info.mUsername)
                .put("loginemail", info.mLoginEmail).put("mobile", info.mMobile)
                .put("secmobile", info.mSecPhoneNumber);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("errno", 0).put("errmsg", "");
    }

    private static String error(int errno, String msg) throws JSONException {
        return new JSONObject().put("errno", errno).put("errmsg", msg).toString();
    }
}
