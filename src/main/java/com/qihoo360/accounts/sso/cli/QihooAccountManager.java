/*
 * Connects an app to an installed account SSO service through a bound Android service, then relays
 * account reads and writes to it. The constructor queues work on a logic handler that runs on the
 * caller-supplied looper. First comes server authentication, which checks the signature and
 * permission of each candidate service package, skips blacklisted ones and sends the verified set
 * to a remote check that rewrites the stored blacklist. Then comes a bind request, and after the
 * connection a client authentication whose outcome reaches the listener through a second handler
 * on the same looper. Each account method probes the binder with a one-second liveness check
 * before its remote call. An account-change monitor mirrors additions, removals and updates into a
 * host callback.
 */
package com.qihoo360.accounts.sso.cli;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.sso.QihooServicesCache;
import com.qihoo360.accounts.sso.SafeAsyncTask;
import com.qihoo360.accounts.sso.cli.impl.CsStore;
import com.qihoo360.accounts.sso.cli.impl.SSOServerInfo;
import com.qihoo360.accounts.sso.cli.m.AuthReport;
import com.qihoo360.accounts.sso.cli.m.Report;
import com.qihoo360.accounts.sso.cli.m.Reports;
import com.qihoo360.accounts.sso.svc.QihooServiceController;
import com.qihoo360.sso.IQihooSsoListener;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;
import com.qihoo360.sso.RegisteredServicesCache.ServiceInfo;
import com.qihoo360.sso.extra.AppPermissionInfo;
import com.qihoo360.sso.extra.SignatureParser;
import com.qihoo360.sso.utils.CertUtils;
import com.qihoo360.sso.utils.ServiceSearchTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Both handlers use the looper passed to the constructor, so connection, binding and
 * authentication steps run one at a time in message order; the public account methods run on
 * whatever thread calls them.
 */
public class QihooAccountManager {
    
    private static final String TAG = "ACCOUNT" + QihooAccountManager.class.getSimpleName();
    
    /**
     * MSG_* codes go only to LocalHandler and UI_MSG_* codes only to CallbackHandler; the two sets
     * share the value 1, so a code must never be posted to the other handler.
     */
    private static final int MSG_REQ_BIND = 1;
    private static final int MSG_CONNECTED = 11;
    private static final int MSG_DISCONNECTED = 12;
    private static final int MSG_AUTH_SERVER = 21;
    private static final int MSG_AUTH_CLIENT = 22;
    private static final int MSG_AUTH_CLIENT_ERROR = 23;
    private static final int MSG_AUTH_CLIENT_SUCCESS = 24;
    
    private static final int UI_MSG_CONNECTED = 1;
    private static final int UI_MSG_DISCONNECTED = 2;
    private static final int UI_MSG_ERROR = 3;
    
    /**
     * Holds the application context, not the context passed in, so the instance does not keep an
     * activity alive.
     */
    private final Context mContext;
    private final Looper mCallbackLooper;
    private final IQihooSsoListener mListener;
    private final QihooAmMonitor mAmMonitor;
    private final QihooServicesCache mServicesCache;
    private final ClientAuthKey mAuthKey;
    private final Intent mBindIntent;
    private final CallbackHandler mCallbackHandler;
    private final LocalHandler mLogicHandler;
    
    /**
     * Set only after bindService reports success; unbind clears it together with mService, and
     * bind() does nothing while it is true.
     */
    private boolean mBinded;
    /**
     * Null until handleConnected converts the binder; while null, every account method skips the
     * remote call and returns its default.
     */
    private IQihooAccountManager mService;
    
    /**
     * Filled by doAuth with services that passed the signature and permission checks and are not
     * blacklisted; bindServices draws its candidates from it.
     */
    private List<ServiceInfo<QihooServiceDescription>> mAvailableServices;
    /**
     * Keyed by package-name hash code; it also keeps blacklisted services that passed
     * verification, so the remote check can clear or confirm them.
     */
    private HashMap<Integer, ServiceInfo<QihooServiceDescription>> mServiceInfoMap;
    /**
     * The candidate last bound successfully, attached to every exception report; it stays null
     * when the fallback component was bound.
     */
    private RegisteredServicesCache.ServiceInfo<QihooServiceDescription> mCurrentBindService = null;
    
    /**
     * Keyed by package name, loaded once in the constructor and read by doAuth to skip blacklisted
     * services.
     */
    private final Map<String, SSOServerInfo> mBlackListMap = new HashMap<String, SSOServerInfo>();
    
    /**
     * Both callbacks only post to the logic handler, so connect and disconnect handling runs on
     * the looper in order with the other queued steps.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLogicHandler.obtainMessage(MSG_CONNECTED, service).sendToTarget();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared at once on the callback's thread, before the queued disconnect is handled,
            // so reports made meanwhile do not name the lost service.
            mCurrentBindService = null;
            mLogicHandler.obtainMessage(MSG_DISCONNECTED).sendToTarget();
        }
        
    };
    
    /**
     * Receives account-change events and mirrors them into the host callback, using
     * getAccounts(false) so the lookups start no token refresh.
     */
    private final IQihooAmMonitorListener mAmMonListener = new IQihooAmMonitorListener() {
        
        @Override
        public void onOperationCanceled(long reqSN) {
        }
        
        @Override
        public void onAccountsChanged(int accountsOp, int hashcodeOfAccount) {
            // Mirroring happens only while bound and while a host callback exists; any exception
            // from the lookup or the callback is swallowed below, so one failed event does not
            // reach the monitor.
            if (mBinded && QihooServiceController.sServiceHostCallback != null) {
                try {
                    // 1: 添加, 2: 删除, 3: 更新
                    if (accountsOp == 1) {
                        QihooAccount newAdd = getSpecifyAccount(hashcodeOfAccount);
                        QihooServiceController.sServiceHostCallback.addAccount(mContext, newAdd);
                    } else
                        if (accountsOp == 2) {
                            QihooAccount remove = getSpecifyAccount(hashcodeOfAccount);
                            // When no current account has the removed hash, the host's saved list
                            // is rebuilt from the service's full list instead.
                            if (remove == null) {
                                updateAllAccounts();
                            } else {
                                QihooServiceController.sServiceHostCallback.removeAccount(mContext,
                                        remove);
                            }
                        } else if (accountsOp == 3) {
                            QihooAccount update = getSpecifyAccount(hashcodeOfAccount);
                            QihooServiceController.sServiceHostCallback.addAccount(mContext,
                                    update);
                        }
                } catch (Exception e) {
                }
            }
        }
        
        /**
         * 通过hash值获取帐号
         */
        private QihooAccount getSpecifyAccount(int hashcode) {
            // Linear scan returning the first account whose hashCode equals the event's value, or
            // null when the service is unavailable or nothing matches.
            QihooAccount result = null;
            QihooAccount[] accounts = getAccounts(false);
            if (accounts != null) {
                for (int i = 0; i < accounts.length; i++) {
                    if (accounts[i].hashCode() == hashcode) {
                        result = accounts[i];
                        break;
                    }
                }
            }
            return result;
        }
        
        /**
         * 更新所有账号
         */
        private void updateAllAccounts() {
            // Removes every saved account before adding each current one, so accounts present in
            // both lists end up saved rather than removed.
            if (QihooServiceController.sServiceHostCallback == null) {
                return;
            }
            QihooAccount[] old = QihooServiceController.sServiceHostCallback
                    .getSavedAccounts(mContext);
            if (old != null && old.length > 0) {
                for (int i = 0; i < old.length; i++) {
                    QihooServiceController.sServiceHostCallback.removeAccount(mContext, old[i]);
                }
            }
            QihooAccount[] accounts = getAccounts(false);
            if (accounts != null && accounts.length > 0) {
                for (int i = 0; i < accounts.length; i++) {
                    QihooServiceController.sServiceHostCallback.addAccount(mContext, accounts[i]);
                }
            }
        }
    };
    
    /**
     * Receives the server-check result; on success every verified service that the reply does not
     * approve is written to the stored blacklist, while mBlackListMap here is left as loaded.
     */
    private final CSAuth.IAuthListener mAuthListener = new CSAuth.IAuthListener() {
        
        @Override
        public void onAuthSuccess(List<CsAuthResult> result) {
            if (result != null) {
                ArrayList<ServiceInfo<QihooServiceDescription>> blackList = generateBlackList(mServiceInfoMap, result);
                CsStore.saveBlackList(mContext, blackList);
            }
        }
        
        @Override
        public void onAuthFailed(int what, int code, String msg) {
        }
    };
    
    /**
     * Both outcomes of client authentication go back through the logic handler, so the listener is
     * told on the looper thread.
     */
    private final QihooAmResponse mAuthClientListener = new QihooAmResponse() {
        
        @Override
        public void onResult(Bundle bundle) throws RemoteException {
            mLogicHandler.obtainMessage(MSG_AUTH_CLIENT_SUCCESS).sendToTarget();
        }
        
        @Override
        public void onError(int what, int code, String msg) throws RemoteException {
            reportException("authClient", "authClient", msg);
            mLogicHandler.obtainMessage(MSG_AUTH_CLIENT_ERROR).sendToTarget();
        }
    };
    
    /**
     * <p>
     * <font>1. 构造对象 {@code QihooAccountManager(Context, IQihooSsoListener, Looper)}</font><br>
     * <font>2. 连接成功回调 {@code IQihooSsoListener#onServiceConnected()}</font><br>
     * <font>3. 异常回调 {@code IQihooSsoListener#onServiceError(int)}</font>
     * <br>
     * <font>4. 断开连接回调 {@code IQihooSsoListener#onServiceDisconnected()}</font><br>
     * </p>
     */
    public QihooAccountManager(Context context, IQihooSsoListener listener, Looper callbackLooper) {
        // Every later call uses the application context stored here.
        this.mContext = context.getApplicationContext();
        context.getApplicationContext();
        
        this.mCallbackLooper = callbackLooper;
        this.mListener = listener;
        
        this.mAuthKey = ClientAuthKey.getInstance();
        this.mServicesCache = new QihooServicesCache(mContext);
        this.mAmMonitor = new QihooAmMonitor(mContext, mAmMonListener);
        
        // Action and SDK version are fixed here; bindServices sets the component for each
        // candidate before binding.
        this.mBindIntent = new Intent("com.qihoo360.accounts.action.START_SERVICE");
        this.mBindIntent.putExtra("sdk_version", 2);
        
        // Both handlers share the callback looper, so listener calls arrive on the same thread
        // that runs the logic steps.
        this.mCallbackHandler = new CallbackHandler(callbackLooper);
        this.mLogicHandler = new LocalHandler(callbackLooper);
        
        // init cs config
        boolean isServer = isAuthServer();
        // The blacklist is loaded before any message is posted, so doAuth always sees it.
        CsStore.loadBlackList(mContext, mBlackListMap);
        // isAuthServer always returns true, so the first queued step is server authentication,
        // which itself posts the bind request when it finishes.
        if (isServer) {
            mLogicHandler.obtainMessage(MSG_AUTH_SERVER).sendToTarget();
        } else {
            mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
        }
    }
    
    /**
     * 发出添加帐号取消的广播
     */
    public static final void notifyAddAccountFail(Context context, long sn) {
        // Broadcasts the cancellation with the request serial number so the waiting side can match
        // it to its pending add.
        Intent intent = new Intent("com.qihoo360.accounts.action.OPERATION_CANCELED");
        intent.putExtra("request_sn", sn);
        context.sendBroadcast(intent);
    }
    
    /**
     * 重连接服务
     */
    public final void reconnect() {
        // Dropping pending bind requests first keeps only one queued; bind() still does nothing
        // while mBinded is true, so this rebinds only after a disconnect or failed bind.
        mLogicHandler.removeMessages(MSG_REQ_BIND);
        mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
    }
    
    /**
     * 关闭实例对象，在不使用QihooAccountManager对象时，<font color="red"><b>必须</b></font>调用此方法以释放资源
     */
    public final void close() {
        // Unbinding first clears mService, so account calls made after close return their defaults
        // instead of reaching the service.
        unbind();
        mAmMonitor.close();
        mServicesCache.close();
    }
    
    /**
     * 获取所有360U帐户
     */
    public QihooAccount[] getAccounts() {
        // Passing true also starts a token refresh for each account returned, which may later
        // attach, detach or remove accounts.
        return getAccounts(true);
    }
    
    /**
     * Drops accounts whose value is the default, e.g. three accounts with the second one default
     * yield a two-element array; a null or empty array is returned unchanged.
     */
    public static QihooAccount[] filter360UDefault(QihooAccount[] accounts) {
        if (accounts != null && accounts.length > 0) {
            ArrayList<QihooAccount> resArrayList = new ArrayList<QihooAccount>();
            for (QihooAccount qihooAccount : accounts) {
                if (!qihooAccount.accountValueIsDefault()) {
                    resArrayList.add(qihooAccount);
                }
            }
            return resArrayList.toArray(new QihooAccount[resArrayList.size()]);
        }
        return accounts;
    }
    
    /**
     * 添加新帐户
     * 
     * @param account
     *            {@code QihooAccount}帐户对象
     * @return 调用结果
     */
    public boolean attachAccount(QihooAccount account) {
        // Accounts of any platform other than default_360 are refused with false; the host
        // callback is updated before the service is tried, so it changes even when the service is
        // unavailable.
        boolean result = false;
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (!account.getPlatform().equals("default_360")) {
            return result;
        }
        if (QihooServiceController.sServiceHostCallback != null) {
            QihooServiceController.sServiceHostCallback.addAccount(mContext, account);
        }
        // Returns false when not connected or when the liveness probe fails; a RemoteException is
        // reported and then rethrown unchecked.
        if (mService != null) {
            if (checkService()) {
                try {
                    result = mService.attachAccount(account, mContext.getPackageName(), null);
                } catch (RemoteException e) {
                    reportException("attachAccount", "exception", e.getMessage());
                    throw new RuntimeException(e);
                }
            } else {
                reportException("attachAccount", "timeOut", "添加帐号超时");
            }
        }
        return result;
    }
    
    /**
     * 删除帐户
     * 
     * @param account
     *            {@code QihooAccount}帐户对象
     * @return 调用结果
     */
    public boolean detachAccount(QihooAccount account) {
        // Unlike attachAccount, any platform is accepted; the host callback is updated before the
        // service call.
        boolean result = false;
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (QihooServiceController.sServiceHostCallback != null) {
            QihooServiceController.sServiceHostCallback.removeAccount(mContext, account);
        }
        if (mService != null) {
            if (checkService()) {
                try {
                    result = mService.detachAccount(account, mContext.getPackageName(), null);
                } catch (RemoteException e) {
                    reportException("detachAccount", "exception", e.getMessage());
                    throw new RuntimeException(e);
                }
            } else {
                reportException("detachAccount", "timeOut", "删除帐号超时");
            }
        }
        return result;
    }
    
    /**
     * 删除帐户
     * 
     * @param account
     *            {@code QihooAccount}帐户对象
     */
    public final void removeAccount(QihooAccount account) {
        // Unlike detachAccount, this only reaches the service and leaves the host callback
        // untouched; failures are reported and rethrown unchecked.
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        if (mService != null) {
            if (checkService()) {
                try {
                    mService.removeAccount(account, mContext.getPackageName(), null);
                } catch (RemoteException e) {
                    reportException("removeAccount", "exception", e.getMessage());
                    throw new RuntimeException(e);
                }
            } else {
                reportException("removeAccount", "timeOut", "删除帐号超时");
            }
        }
    }
    
    /**
     * 获取用户保存的数据
     * 
     * @param account
     *            帐号对象
     * @param key
     *            要获取数据的名称
     * @return 调用结果
     */
    public String getUserData(QihooAccount account, String key) {
        // Returns null when not connected or when the probe fails; remote failures are rethrown
        // without a report.
        String result = null;
        if (mService != null) {
            if (checkService()) {
                try {
                    result = mService.getUserData(account, key, mContext.getPackageName(), null);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return result;
    }
    
    /**
     * 设置用户保存的数据
     * 
     * @param account
     *            帐号对象
     * @param key
     *            要设置数据的名称
     * @param value
     *            单一的要设置数据的值
     */
    public void setUserData(QihooAccount account, String key, String value) {
        // Silently does nothing when not connected or when the probe fails.
        if (mService != null) {
            if (checkService()) {
                try {
                    mService.setUserData(account, key, value, mContext.getPackageName(), null);
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
            
        }
    }
    
    /**
     * 检查服务是否是有效的
     * 
     * @return boolean
     */
    private boolean checkService() {
        // Calls isAlive on a fresh single-thread executor so a hung binder call blocks the caller
        // for at most one second.
        boolean result = false;
        if (mService != null) {
            ExecutorService exec = Executors.newFixedThreadPool(1);
            Callable<Boolean> call = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return mService.isAlive();
                }
            };
            Future<Boolean> feature = exec.submit(call);
            try {
                // 等待服务端返回，设置1S超时
                result = feature.get(1, TimeUnit.SECONDS).booleanValue();
            } catch (Exception e) {
                // 有异常，销毁当前连接，认为服务不可用
                exec.shutdownNow();
                // A timeout, interruption or remote failure drops the connection and tells the
                // listener it disconnected; a plain false answer from isAlive leaves the binding
                // in place.
                unbind();
                mCallbackHandler.obtainMessage(UI_MSG_DISCONNECTED).sendToTarget();
            } finally {
                exec.shutdownNow();
            }
        }
        return result;
    }
    
    /**
     * 获取帐号
     * 
     * @param refreshAccount
     *            boolean 是否需要检查帐号的有效性,默认值为true
     * @return 帐号列表
     */
    private QihooAccount[] getAccounts(boolean refreshAccount) {
        // Every account method builds on this probe-then-call pattern: null when unavailable or
        // timed out, a timeout report, or a RemoteException reported and rethrown unchecked.
        QihooAccount[] mAccounts = null;
        if (mService != null) {
            if (checkService()) {
                try {
                    String packageName = mContext.getPackageName();
                    mAccounts = getUniqueAccounts(mService.getAccounts(packageName, null));
                    if (refreshAccount) {
                        // Refresh runs on the de-duplicated list, so accounts removed as
                        // duplicates are not refreshed.
                        checkQTValid(mAccounts);
                    }
                } catch (RemoteException e) {
                    reportException("getAccounts", "exception", e.getMessage());
                    throw new RuntimeException(e);
                }
            } else {
                reportException("getAccounts", "timeout", "Server响应超时");
            }
        }
        return mAccounts;
    }
    
    /**
     * 去除默认的重复帐号
     */
    private QihooAccount[] getUniqueAccounts(QihooAccount[] accounts) {
        // For each default_360 entry, a later entry with the same mAccount makes this one removed
        // from the service and skipped; otherwise it is kept. Entries of other platforms are not
        // added to the result. Example: default entries A(x), B(y), C(x) give A removed, B kept, C
        // kept, so the result is [B, C].
        if (accounts != null && accounts.length > 0) {
            ArrayList<QihooAccount> resArrayList = new ArrayList<QihooAccount>();
            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].getPlatform().equals("default_360")) {
                    for (int j = i + 1; j <= accounts.length; j++) {
                        if (j > accounts.length - 1) {
                            resArrayList.add(accounts[i]);
                            break;
                        }
                        if (accounts[j].mAccount.equals(accounts[i].mAccount)) {
                            removeAccount(accounts[i]);
                            break;
                        }
                    }
                }
            }
            return resArrayList.toArray(new QihooAccount[resArrayList.size()]);
        }
        return accounts;
    }
    
    /**
     * 是否检测服务器合法性
     * 
     * @return boolean
     */
    private static boolean isAuthServer() {
        // Constant true, so the constructor always starts with server authentication and
        // bindServices always uses mAvailableServices.
        return true;
    }
    
    /**
     * 是否检测客户端合法性
     * 
     * @return boolean
     */
    private static boolean isAuthClient() {
        // Constant true, so each connection goes through client authentication before the listener
        // hears onServiceConnected.
        return true;
    }
    
    /**
     * 解析服务列表,发现、读取、验证已安装服务包
     */
    private final void auth() {
        // With services installed, verification runs in a background task, and its completion
        // starts the remote check and then the bind request.
        final List<ServiceInfo<QihooServiceDescription>> infos = mServicesCache
                .getAllServices();
        if (infos != null && infos.size() > 0) {
            SafeAsyncTask<Void, Void, Void> doAuthTask = new SafeAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    doAuth(infos);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // The remote check starts only if at least one package passed verification;
                    // binding is requested right after without waiting for it, since its reply
                    // only rewrites the stored blacklist.
                    if (mServiceInfoMap.size() > 0) {
                        // start request auth id to sso-server
                        CSAuth mCSAuth = new CSAuth(mContext, mAuthKey, mAuthListener);
                        String serverInfo = generateJsonString(mServiceInfoMap);
                        mCSAuth.authServer(serverInfo);
                    }
                    mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
                }

            };
            doAuthTask.execute();
        } else {
            // With no services listed, binding goes ahead directly.
            mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
        }
    }
    
    /**
     * 解析服务列表,发现、读取、验证已安装服务包
     */
    private final void doAuth(List<ServiceInfo<QihooServiceDescription>> infos) {
        // Both collections are replaced on each run, so results from an earlier run do not carry
        // over.
        mAvailableServices = new ArrayList<ServiceInfo<QihooServiceDescription>>();
        mServiceInfoMap = new HashMap<Integer, ServiceInfo<QihooServiceDescription>>();
        Reports<AuthReport> reportData = new Reports<AuthReport>();
        for (int i = 0; i < infos.size(); i++) {
            ServiceInfo<QihooServiceDescription> serverInfo = infos.get(i);
            String packageName = serverInfo.componentName.getPackageName();
            SignatureParser parser = new SignatureParser(packageName);
            boolean result = parser.verify(mContext);
            if (!result) {
                reportData.add(new AuthReport(serverInfo, "sign"));
                continue;
            }
            AppPermissionInfo appInfo = parser.getAppPermissionInfo();
            if (!appInfo.hasServerPermission()) {
                reportData.add(new AuthReport(serverInfo, "permission"));
                continue;
            }
            // Recorded before the blacklist test so that blacklisted services are still sent to
            // the remote check; the key must match the id checkServerValid computes from the
            // description's package name.
            mServiceInfoMap.put(packageName.hashCode(), serverInfo);
            if (mBlackListMap.containsKey(packageName)) {
                // service in blacklist
                reportData.add(new AuthReport(serverInfo, "black"));
                continue;
            }
            mAvailableServices.add(serverInfo);
        }
        // Every rejection of the run is sent as a single "auth" report.
        if (reportData.hasData()) {
            AccountReportUtils.report(mContext, "auth", reportData);
        }
    }
    
    private final void bind() {
        // A failed bind gives the listener error 20013; success marks the instance bound, and the
        // connection callback delivers the binder later.
        if (!mBinded) {
            // try bind service
            boolean result = bindServices();
            
            if (!result) {// failed
                mCallbackHandler.obtainMessage(UI_MSG_ERROR,
                        20013, 0).sendToTarget();
            } else {
                mBinded = true;
            }
        }
    }
    
    /**
     * 绑定服务包
     * 
     * @return 返回绑定结果，true表示调用成功
     */
    private boolean bindServices() {
        // Tries candidates in the order lookupService returns them until one binds; once it
        // returns null, the app's own AccountService component is bound as a last attempt and the
        // loop ends whatever the result.
        boolean result = true;
        boolean isServer = isAuthServer();
        List<ServiceInfo<QihooServiceDescription>> infos = null;
        if (isServer) {
            infos = mAvailableServices;
        } else {
            infos = mServicesCache.getAllServices();
        }
        ServiceSearchTools mSearchTools = new ServiceSearchTools(mContext, infos,
                new ArrayList<ServiceInfo<QihooServiceDescription>>());
        ServiceInfo<QihooServiceDescription> serviceInfo;
        Reports<AuthReport> bindReport = new Reports<AuthReport>();
        do {
            serviceInfo = mSearchTools.lookupService();
            ComponentName cn = serviceInfo != null ? serviceInfo.componentName : null;

            // A candidate from another package is first started through a shell "am startservice"
            // for user 0; any failure of that step is ignored and the bind is tried anyway.
            if (cn != null && !mContext.getPackageName().equals(cn.getPackageName())) {
                try {
                    String className = cn.getPackageName() + "/" + cn.getClassName();
                    Runtime runtime = Runtime.getRuntime();
                    runtime.exec("am startservice --user 0 -n " + className);
                } catch (Throwable e) {}
            }

            if (cn == null) {
                cn = new ComponentName(mContext.getPackageName(), "com.qihoo360.accounts.sso.svc.AccountService");
            }

            mBindIntent.setComponent(cn);
            
            try {
                result = mContext.bindService(mBindIntent, mConnection, Context.BIND_AUTO_CREATE);
                // Each failed or throwing bind is collected, and one "bind" report is sent after
                // the loop; the returned result is that of the last attempt.
                if (!result) {
                    bindReport.add(new AuthReport(serviceInfo, "unknow_bind_error"));
                } else {
                    mCurrentBindService = serviceInfo;
                }
            } catch (Exception e) {
                result = false;
                // Catch for unknow exception for bindservice
                bindReport.add(new AuthReport(serviceInfo, e.getMessage()));
            }
        } while (serviceInfo != null && !result);
        if (bindReport.hasData()) {
            AccountReportUtils.report(mContext, "bind", bindReport);
        }
        return result;
    }
    
    /**
     * Does nothing unless bound; mService and the flag are cleared before unbinding, and errors
     * from unbindService are ignored.
     */
    private final void unbind() {
        if (mBinded) {
            mService = null;
            mBinded = false;
            try {
                mContext.unbindService(mConnection);
            } catch (Exception e) {
            }
        }
    }
    
    private final void handleReqBind() {
        // Exceptions are swallowed so a failure during binding does not escape the looper's
        // handler.
        try {
            bind();
        } catch (Exception e) {
        }
    }
    
    /**
     * A binder that cannot be converted gives error 20014; otherwise client authentication is
     * queued before the listener is told it is connected.
     */
    private final void handleConnected(IBinder service) {
        try {
            mService = IQihooAccountManager.Stub.asInterface(service);
        } catch (Throwable e) {
        }
        
        if (mService == null) {
            mCallbackHandler.obtainMessage(UI_MSG_ERROR, 20014, 0)
                    .sendToTarget();
        } else {
            if (isAuthClient()) {
                mLogicHandler.obtainMessage(MSG_AUTH_CLIENT).sendToTarget();
            } else {
                mCallbackHandler.obtainMessage(UI_MSG_CONNECTED).sendToTarget();
            }
        }
    }
    
    private final void handleDisconnected() {
        // Unbinding first also clears mService, so account calls between the disconnect and a
        // reconnect return defaults.
        unbind();
        mCallbackHandler.obtainMessage(UI_MSG_DISCONNECTED).sendToTarget();
    }
    
    /**
     * Sends this app's package name for the service to check; a RemoteException gives error 20022,
     * while a null mService ends the flow with no listener call.
     */
    private final void handleAuthClient() {
        if (mService != null) {
            try {
                String packageName = mContext.getApplicationInfo().packageName;
                mService.authClient(packageName, mAuthClientListener);
            } catch (RemoteException e) {
                reportException("authClient", "authClient", e.getMessage());
                mCallbackHandler.obtainMessage(UI_MSG_ERROR,
                        20022, 0).sendToTarget();
            }
        }
    }
    
    /**
     * Tags the report with the currently bound service, which is null after a disconnect or when
     * the fallback component was bound.
     */
    private void reportException(String method, String type, String extra) {
        Report data = new Report(mCurrentBindService, type, extra);
        AccountReportUtils.report(mContext, method, data);
    }
    
    private final void handleAuthClientSuccess() {
        mCallbackHandler.obtainMessage(UI_MSG_CONNECTED).sendToTarget();
    }
    
    /**
     * A rejected client reaches the listener as error 20013, the same code as a failed bind.
     */
    private final void handleAuthClientFailed() {
        mCallbackHandler.obtainMessage(UI_MSG_ERROR, 20013, 0)
                .sendToTarget();
    }
    
    /**
     * generate auth json string
     */
    private String generateJsonString(
            HashMap<Integer, ServiceInfo<QihooServiceDescription>> map) {
        // Packages with no public key are left out; otherwise the first key, the map key as id,
        // the package and the service version go into the JSON list.
        Set<Integer> keySet = map.keySet();
        Iterator<Integer> keyInterator = keySet.iterator();
        List<CsAuthServer> list = new ArrayList<CsAuthServer>();
        while (keyInterator.hasNext()) {
            int id = keyInterator.next();
            ServiceInfo<QihooServiceDescription> serverInfo = map.get(id);
            CsAuthServer jsonServer = new CsAuthServer();
            String[] signs = CertUtils.getPublicKeys(mContext, serverInfo.type.packageName);
            if (signs != null && signs.length > 0) {
                jsonServer.sig = signs[0];
                jsonServer.id = id;
                jsonServer.pkg = serverInfo.type.packageName;
                jsonServer.ver = Integer.toString(serverInfo.type.svcVersion);
                list.add(jsonServer);
            }
        }
        return CsAuthServer.toJson(list);
    }
    
    /**
     * generate blacklist by auth result
     */
    private ArrayList<ServiceInfo<QihooServiceDescription>> generateBlackList(
            HashMap<Integer, ServiceInfo<QihooServiceDescription>> map,
            List<CsAuthResult> resultList) {

        // Every verified service not approved by the reply goes to the blacklist, including
        // services the reply does not mention.
        ArrayList<ServiceInfo<QihooServiceDescription>> blackList = new ArrayList<ServiceInfo<QihooServiceDescription>>();
        Set<Integer> keySet = map.keySet();
        Iterator<Integer> keyInterator = keySet.iterator();
        while (keyInterator.hasNext()) {
            int id = keyInterator.next();
            ServiceInfo<QihooServiceDescription> serverInfo = map.get(id);
            if (!checkServerValid(serverInfo, resultList)) {
                blackList.add(serverInfo);
            }
        }
        return blackList;
    }
    
    /**
     * check server status by auth result
     */
    private boolean checkServerValid(ServiceInfo<QihooServiceDescription> serviceInfo,
            List<CsAuthResult> resultList) {
        // The first result with the same package-name hash decides through its permission flags;
        // no matching result means invalid.
        int id = serviceInfo.type.packageName.hashCode();
        for (int i = 0; i < resultList.size(); i++) {
            CsAuthResult result = resultList.get(i);
            if (id == result.id) {
                return AppPermissionInfo.hasServerPermission(result.flags);
            }
        }
        return false;
    }
    
    /**
     * Only the most recently started refresh is kept here; earlier ones live on through their own
     * listeners.
     */
    private RefreshUser mRefreshUser;
    
    /**
     * Starts one refresh per account, each with its own listener bound to that account, using its
     * stored mQ and mT values.
     */
    private final void checkQTValid(QihooAccount[] accounts) {
        if (accounts != null && accounts.length > 0) {
            for (int i = 0; i < accounts.length; i++) {
                mRefreshUser = new RefreshUser(mContext, mAuthKey, new RefreshListener(accounts[i]));
                mRefreshUser.refresh(accounts[i].mAccount, accounts[i].mQ, accounts[i].mT);
            }
        }
    }
    
    /**
     * Holds the account a refresh was started for, so its outcome can be compared with, replace or
     * remove that account.
     */
    private class RefreshListener implements IRefreshListener {
        
        private QihooAccount account;
        
        public RefreshListener(QihooAccount acc) {
            this.account = acc;
        }
        
        @Override
        public void onRefreshSuccess(UserTokenInfo result) {
            handleRefreshSuccess(result);
        }
        
        /**
         * Keeps the old secure mobile when the reply has none, picks the login name, and attaches
         * the new account only when compareIfNeedUpdate says so; runtime failures from the service
         * are swallowed.
         */
        private final void handleRefreshSuccess(UserTokenInfo result) {
            if (result != null) {
                if (TextUtils.isEmpty(result.mSecPhoneNumber)) {
                    result.mSecPhoneNumber = account.getSecMobile();
                }
                refreshLoginName(result);
                QihooAccount accountNew = result.toQihooAccount();
                if (account.compareIfNeedUpdate(accountNew)) {
                    try {
                        attachAccount(accountNew);
                        // Only a refresh that changed the account's key (qid, name) leaves the old
                        // entry behind; the same key was updated in place with its user data.
                        if (!accountNew.equals(account)) {
                            detachAccount(account);
                        }
                    } catch (RuntimeException e) {
                    }
                }
            }
        }
        
        /**
         * Login types 2, 1 and 3 take the reply's email, secure phone number or username as the
         * name u, but only when the current account name differs and the new value is non-empty;
         * other types keep u unchanged.
         */
        private void refreshLoginName(UserTokenInfo result) {
            if (account.getLoginType() == 2 && !account.mAccount.equals(result.mLoginEmail)) {
                if(!TextUtils.isEmpty(result.mLoginEmail)){
                    result.u = result.mLoginEmail;
                }
            } else if (account.getLoginType() == 1 && !account.mAccount.equals(result.mSecPhoneNumber)) {
                if(!TextUtils.isEmpty(result.mSecPhoneNumber)){
                    result.u = result.mSecPhoneNumber;
                }
            } else if (account.getLoginType() == 3 && !account.mAccount.equals(result.mUsername)) {
                if(!TextUtils.isEmpty(result.mUsername)){
                    result.u = result.mUsername;
                }
            }
        }
        
        /**
         * Ordinary refresh errors leave the account as it is.
         */
        @Override
        public void onRefreshError(int errorCode, int count, String msg) {
        }
        
        @Override
        public void onInvalidQT(String msg) {
        }
        
        /**
         * Only this variant removes the account from the service; the message-only variant above
         * leaves it in place.
         */
        @Override
        public void onInvalidQT(int errorCode, int count, String msg) {
            try {
                removeAccount(account);
            } catch (RuntimeException e) {
            }
        }
    }
    
    /**
     * Turns UI messages into listener calls on the callback looper; for errors, arg1 carries the
     * code (20013, 20014 or 20022).
     */
    @SuppressLint("HandlerLeak")
    private class CallbackHandler extends Handler {
        
        CallbackHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_MSG_CONNECTED:
                    mListener.onServiceConnected();
                    break;
                
                case UI_MSG_DISCONNECTED:
                    mListener.onServiceDisconnected();
                    break;
                
                case UI_MSG_ERROR:
                    mListener.onServiceError(msg.arg1);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
        
    }
    
    /**
     * Runs each logic step posted by the constructor, the service connection, the authentication
     * task and the client-auth response, one at a time on the looper.
     */
    @SuppressLint("HandlerLeak")
    private class LocalHandler extends Handler {
        
        LocalHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQ_BIND:
                    handleReqBind();
                    break;
                
                case MSG_CONNECTED:
                    handleConnected((IBinder) msg.obj);
                    break;
                
                case MSG_DISCONNECTED:
                    handleDisconnected();
                    break;
                
                case MSG_AUTH_SERVER:
                    auth();
                    break;
                
                case MSG_AUTH_CLIENT:
                    handleAuthClient();
                    break;
                
                case MSG_AUTH_CLIENT_ERROR:
                    handleAuthClientFailed();
                    break;
                
                case MSG_AUTH_CLIENT_SUCCESS:
                    handleAuthClientSuccess();
                    break;
                
                default:
                    break;
            }
            super.handleMessage(msg);
        }
        
    }
    
}
