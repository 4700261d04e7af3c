/*
 * Binder service that lets other apps on the device use a shared account store. Each account call
 * first checks a stop-flag file. It then checks that the caller's package name belongs to the
 * calling uid, and that the package's stored permission grants client access plus read (mask 4) or
 * write (mask 8). Only then does it delegate to AccountsModel. Per-package permission records live
 * in ValidatorTools, keyed by package name. authClient records a permission and posts a Handler
 * message, and the handler asks a CSAuth server to confirm the package's signing key;
 * AuthClientListener then stores the server's verdict as that package's permission and saves the
 * list.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.IQihooAmResponse;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;
import com.qihoo360.sso.extra.AppPermissionInfo;
import com.qihoo360.sso.utils.CertUtils;
import com.qihoo360.sso.utils.ResponseDelegate;
import com.qihoo360.sso.utils.ValidatorTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the AIDL stub, so public methods run on Binder threads for remote callers; that is why
 * Binder.getCallingUid can identify the caller inside them.
 */
class QihooServiceManagerService extends IQihooAccountManager.Stub {
    private static final String TAG = QihooServiceManagerService.class.getSimpleName();

    /**
     * Limit in characters for setUserData values: a 129-character value is rejected with code
     * 20018, while null passes.
     */
    private static final int MAX_USER_DATA_LENGTH = 128;
    private static final int MSG_AUTH_CLIENT_BY_SERVER = 1;

    private final Context mContext;
    private final PackageManager mPackageManager;
    /**
     * Per-package permission records, built once in the constructor from a named data file and
     * written back by saveClientList.
     */
    private ValidatorTools mValidatorTools;
    /**
     * While this file exists, checkServiceStatus makes every account call throw.
     */
    private final File mStopFile;

    AccountsModel mModel;

    QihooServiceManagerService(Context context, AccountsModel model) {
        mContext = context;
        this.mModel = model;
        mPackageManager = context.getPackageManager();
        mValidatorTools = new ValidatorTools(mContext, "D98CAC33C34F4862DBC7B7F2B8B568DB.dat");
        mStopFile = ServiceFileUtils.getStopFlagFile(mContext);
    }

    /**
     * Writes the permission records held in ValidatorTools back to storage, so records added by
     * authClient outlast this instance.
     */
    public final void close() {
        if (mValidatorTools != null) {
            mValidatorTools.saveClientList(mContext);
        }
    }

    /**
     * verifyApp decides how the caller is answered; plain results and errors are forwarded
     * unchanged, and a permission record comes back through onVerifyCustome.
     */
    @Override
    public void authClient(String appPackageName, IQihooAmResponse response)
            throws RemoteException {
        mValidatorTools.verifyApp(mContext, appPackageName, mPackageManager,
                new ResponseDelegate() {
                    @Override
                    public void onResult(Bundle value) throws RemoteException {
                        if (response != null) {
                            response.onResult(value);
                        }
                    }

                    @Override
                    public void onError(int type, int errorCode, String errorMessage)
                            throws RemoteException {
                        if (response != null) {
                            response.onError(type, errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onVerifyCustome(AppPermissionInfo permission)
                            throws RemoteException {
                        // A permission without client access is stored as invalid, so the lookup
                        // below finds that record and later permission checks for the package deny
                        // it.
                        if (!permission.hasClientPermission()) {
                            AppPermissionInfo invalid = AppPermissionInfo
                                    .createInvalidPermission(appPackageName);
                            mValidatorTools.addPermission(appPackageName, invalid);
                            if (response != null) {
                                response.onError(10002, 20008, Integer.toString(20020));
                            }
                        }
                        // An already stored record that denies client access takes precedence over
                        // the fresh permission; otherwise the fresh one is stored and the caller
                        // gets a success with a null bundle.
                        AppPermissionInfo check = mValidatorTools.getPermission(appPackageName);
                        if (check != null && !check.hasClientPermission()) {
                            if (response != null) {
                                response.onError(10002, 20008, Integer.toString(20021));
                            }
                        } else {
                            mValidatorTools.addPermission(appPackageName, permission);
                            if (response != null) {
                                response.onResult(null);
                            }
                        }
                        // The server check needs a client auth key; the message is posted either
                        // way, and handleAuthClientByServer returns early on its own when the key
                        // is empty.
                        ClientAuthKey authkey = ClientAuthKey.getInstance();
                        if (authkey.isEmpty()) {
                            if (response != null) {
                                response.onError(10002, 20008, Integer.toString(20021));
                            }
                        }
                        // The package name travels in msg.obj, and the server request runs later
                        // on the handler's looper instead of on this Binder thread.
                        mHandler.obtainMessage(MSG_AUTH_CLIENT_BY_SERVER, appPackageName)
                                .sendToTarget();
                    }
                });
    }

    @Override
    public QihooAccount[] getAccounts(String appPackageName, IQihooAmResponse response)
            throws RemoteException {
        checkServiceStatus();
        // Mask 4 asks for read permission.
        enforceCallingPermission(appPackageName, 4, response);
        return mModel.getAccounts(appPackageName);
    }

    @Override
    public void addAccount(Bundle optionsIn, String appPackageName, IQihooAmResponse response)
            throws RemoteException {
        // Always throws, whatever the arguments; no account is added through this interface.
        throw new RuntimeException(
                "The interface:addAccount without implementation, not available!");
    }

    @Override
    public void removeAccount(QihooAccount account, String appPackageName,
            IQihooAmResponse response) throws RemoteException {
        checkServiceStatus();
        // Mask 8 asks for write permission.
        enforceCallingPermission(appPackageName, 8, response);
        mModel.removeAccount(account);
    }

    @Override
    public boolean attachAccount(QihooAccount account, String appPackageName,
            IQihooAmResponse response) throws RemoteException {
        // Only accounts on the default_360 platform can be attached. Any other platform returns
        // false before the stop-flag and permission checks run, and a null platform throws
        // NullPointerException here.
        if (!account.getPlatform().equals("default_360")) {
            return false;
        }
        checkServiceStatus();
        enforceCallingPermission(appPackageName, 8, response);
        return mModel.attachAccount(account, appPackageName);
    }

    @Override
    public boolean detachAccount(QihooAccount account, String appPackageName,
            IQihooAmResponse response) throws RemoteException {
        checkServiceStatus();
        enforceCallingPermission(appPackageName, 8, response);
        return mModel.detachAccount(account, appPackageName);
    }

    @Override
    public String getUserData(QihooAccount account, String key, String appPackageName,
            IQihooAmResponse response) throws RemoteException {
        checkServiceStatus();
        enforceCallingPermission(appPackageName, 4, response);
        // An empty key throws when there is no callback. When there is a callback, it reports code
        // 20015 and returns null without reading the model.
        if (TextUtils.isEmpty(key)) {
            if (response == null) {
                throw new IllegalArgumentException("[getUserData] key is empty");
            } else {
                errorNotify(response, 10002, 20015, null);
            }
            return null;
        }
        return mModel.getUserData(account, key);
    }

    @Override
    public void setUserData(QihooAccount account, String key, String value, String appPackageName,
            IQihooAmResponse response) throws RemoteException {
        checkServiceStatus();
        enforceCallingPermission(appPackageName, 8, response);
        if (TextUtils.isEmpty(key)) {
            if (response == null) {
                throw new IllegalArgumentException("key is null!");
            } else {
                errorNotify(response, 10002, 20015, null);
            }
            return;
        }
        // Null values skip the length check and go to the model as they are.
        if (value != null && value.length() > MAX_USER_DATA_LENGTH) {
            if (response != null) {
                errorNotify(response, 10002, 20018, null);
            }
            return;
        }
        mModel.setUserData(account, key, value);
    }

    /**
     * Always true; if the service process has died, the remote call fails instead, so a successful
     * call shows the binder is alive.
     */
    @Override
    public boolean isAlive() {
        return true;
    }

    /**
     * Runs first in each account call; an IllegalStateException here means nothing else is checked
     * or changed.
     */
    private final void checkServiceStatus() {
        if (mStopFile != null && mStopFile.exists()) {
            throw new IllegalStateException("disabled service do nothing");
        }
    }

    /**
     * Accepts the name only if it is one of the packages sharing the calling uid. For example, app
     * A passing B's name fails unless both share one uid. An empty name, or a failed lookup that
     * leaves packages null, gives false.
     */
    private final boolean isValidCallingPackage(String callingPackage) {
        if (!TextUtils.isEmpty(callingPackage)) {
            int callingUid = Binder.getCallingUid();
            String packages[] = null;
            try {
                packages = mPackageManager.getPackagesForUid(callingUid);
            } catch (Exception e) {
            }
            if (packages != null && packages.length > 0) {
                for (int i = 0; i < packages.length; i++) {
                    if (callingPackage.equals(packages[i])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // permissions is a bit mask: 4 requires read, 8 requires write permission
    private final void enforceCallingPermission(String appPackageName, int permissions,
            final IQihooAmResponse response) throws RemoteException {
        // The identity check comes first: a mismatched name reports 20009 and throws before
        // ValidatorTools is consulted.
        if (!isValidCallingPackage(appPackageName)) {
            if (response != null) {
                errorNotify(response, 10002, 20009, null);
            }
            throw new SecurityException("Permission Deny: Package does not match calling uid");
        }
        mValidatorTools.callingPermission(mContext, appPackageName, mPackageManager,
                new ResponseDelegate() {

                    @Override
                    public void onResult(Bundle value) throws RemoteException {
                        if (response != null) {
                            response.onResult(value);
                        }
                    }

                    @Override
                    public void onError(int type, int errorCode, String errorMessage)
                            throws RemoteException {
                        if (response != null) {
                            errorNotify(response, type, errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onVerifyCustome(AppPermissionInfo permission)
                            throws RemoteException {
                        // Checks run in the order client, read, write, with codes 20009, 20010 and
                        // 20011. For mask 8, 8&4 is 0, so read is skipped, and 8&8 is 8, so write
                        // is required; mask 12 needs both.
                        if (!permission.hasClientPermission()) {
                            if (response != null) {
                                errorNotify(response, 10002, 20009, null);
                            }
                            throw new SecurityException("Permission Deny: Need client permission");
                        }
                        if ((permissions & 4) != 0
                                && !permission.hasReadPermission()) {
                            if (response != null) {
                                errorNotify(response, 10002, 20010, null);
                            }
                            throw new SecurityException("Permission Deny: Need read permission");
                        }
                        if ((permissions & 8) != 0
                                && !permission.hasWritePermission()) {
                            if (response != null) {
                                errorNotify(response, 10002, 20011, null);
                            }
                            throw new SecurityException("Permission Deny: Need write permission");
                        }
                    }
                });
    }

    /**
     * A RemoteException from the callback is dropped, so notifying a caller never changes what the
     * calling method does next.
     */
    private final void errorNotify(IQihooAmResponse response, int type, int errorCode,
            String errorMessage) {
        try {
            response.onError(type, errorCode, errorMessage);
        } catch (RemoteException e) {
        }
    }

    /**
     * Bound to the looper of the thread that constructs this service; unknown message codes are
     * ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_AUTH_CLIENT_BY_SERVER:
                String appPackageName = (String) msg.obj;
                handleAuthClientByServer(appPackageName);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds a single server-auth entry for the package and sends it. A package with no public
     * keys is stored as invalid and no request is sent.
     */
    private final void handleAuthClientByServer(String appPackageName) {
        if (TextUtils.isEmpty(appPackageName)) {
            return;
        }
        ClientAuthKey authKey = ClientAuthKey.getInstance();
        if (authKey.isEmpty()) {
            return;
        }
        List<CsAuthServer> authList = new ArrayList<CsAuthServer>();
        CsAuthServer server = new CsAuthServer();
        String[] publicKeys = CertUtils.getPublicKeys(mContext, appPackageName);
        if (publicKeys != null && publicKeys.length > 0) {
            server.sig = publicKeys[0];
            // The id is the package name's hash; AuthClientListener compares the server's answer
            // against it to match the reply to this request.
            server.id = appPackageName.hashCode();
            server.pkg = appPackageName;
            try {
                PackageInfo packInfo = BinderUtils.getPackageInfo(mContext.getPackageManager(),
                        appPackageName, 0);
                // If the version lookup fails, ver stays unset and the request is still sent.
                server.ver = Integer.toString(packInfo.versionCode);
            } catch (Throwable e) {
            }
        } else {
            AppPermissionInfo permission = AppPermissionInfo.createInvalidPermission(appPackageName);
            mValidatorTools.addPermission(appPackageName, permission);
            return;
        }
        authList.add(server);
        AuthClientListener authListener = new AuthClientListener(server);
        CSAuth auth = new CSAuth(mContext, authKey, authListener);
        String jsonAuthApp = CsAuthServer.toJson(authList);
        // The server's answer arrives through AuthClientListener, not through a return value.
        auth.authServer(jsonAuthApp);
    }

    /**
     * Keeps the entry it was created for, so each reply is compared with the package and id that
     * were sent.
     */
    private class AuthClientListener implements CSAuth.IAuthListener {

        private CsAuthServer mAuthApp = null;

        public AuthClientListener(CsAuthServer authApp) {
            mAuthApp = authApp;
        }

        @Override
        public void onAuthSuccess(List<CsAuthResult> authResult) {
            // Only the first result is examined: an empty list or a different id records the
            // package as invalid.
            if (authResult != null && authResult.size() > 0) {
                CsAuthResult result = authResult.get(0);
                if (mAuthApp.id != result.id) {
                    handlePermissionDeny();
                } else {
                    // On a match, the server's flags, values and body become the package's
                    // permission, and the list is saved at once.
                    AppPermissionInfo info = new AppPermissionInfo(result.id, result.flags,
                            result.values, result.body);
                    mValidatorTools.addPermission(mAuthApp.pkg, info);
                    mValidatorTools.saveClientList(mContext);
                }
            } else {
                handlePermissionDeny();
            }
        }

        /**
         * A failed request leaves the stored permission for the package unchanged.
         */
        @Override
        public void onAuthFailed(int errType, int errCode, String errMsg) {
        }

        /**
         * Stores an invalid record for the package and persists it, so later permission checks
         * deny the package.
         */
        private void handlePermissionDeny() {
            AppPermissionInfo permission = AppPermissionInfo
                    .createInvalidPermission(mAuthApp.pkg);
            mValidatorTools.addPermission(mAuthApp.pkg, permission);
            mValidatorTools.saveClientList(mContext);
        }

    }

    /**
     * JSON form of a client record, using the keys pkg, id, flag, values and body.
     */
    private static final class SSOClientInfo {
        public String pkg;
        public int mId;
        public int mFlag;
        public int mValues;
        public String mBody;

        /**
         * A JSONException is swallowed and the partly filled object is returned. A null pkg or
         * body leaves that key out, since org.json's put with a null value removes the name.
         */
        public JSONObject toJsonObject() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("pkg", this.pkg);
                jo.put("id", this.mId);
                jo.put("flag", this.mFlag);
                jo.put("values", this.mValues);
                jo.put("body", this.mBody);
            } catch (JSONException e) {
            }
            return jo;
        }

        /**
         * Missing keys keep the defaults of 0 or null; a key that is present with a value of the
         * wrong type throws JSONException.
         */
        public static SSOClientInfo fromJsonObject(JSONObject jsonObj) throws JSONException {
            SSOClientInfo info = new SSOClientInfo();
            if (jsonObj.has("id")) {
                info.mId = jsonObj.getInt("id");
            }
            if (jsonObj.has("pkg")) {
                info.pkg = jsonObj.getString("pkg");
            }
            if (jsonObj.has("flag")) {
                info.mFlag = jsonObj.getInt("flag");
            }
            if (jsonObj.has("values")) {
                info.mValues = jsonObj.getInt("values");
            }
            if (jsonObj.has("body")) {
                info.mBody = jsonObj.getString("body");
            }
            return info;
        }
    }
}
