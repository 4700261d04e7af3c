/*
 * Backs an SSO service through its onCreate, onBind and onDestroy calls. Unless a stop-flag file
 * exists, onCreate creates the in-use flag, the accounts model and the binder, and starts
 * listening for package events; onDestroy undoes this once. onBind returns the binder to callers
 * that send an sdk_version of at least 1. It also starts a background scan for installed packages
 * that expose the same service action, declare a version in metadata, are not stopped, and pass a
 * signature and permission check. The matching package names are published in
 * AccountsModel.avaliableService when the scan ends.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.PmEventReceiver;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.SafeAsyncTask;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;
import com.qihoo360.sso.extra.SignatureParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountServiceImplement {

    private static final String TAG = "ACCOUNT." + AccountServiceImplement.class.getSimpleName();

    private final Context mContext;

    private AccountsModel mModel;
    /**
     * Null until doInitialize runs.
     */
    private QihooServiceManagerService mBinder;

    /**
     * Guards doInitialize and doRelease, so repeated onCreate or onDestroy calls set up or tear
     * down only once.
     */
    private boolean mInitialized;

    /**
     * Filled by generateServicesMap during the background scan and only ever added to, so packages
     * accepted on an earlier bind stay listed.
     */
    private List<String> mPackages = new ArrayList<String>();

    // 应用安装、卸载消息的监听
    private final PmEventReceiver.IPmEventListener mPmEventListener = new PmEventReceiver.IPmEventListener() {
        @Override
        public void onPackageEvent(int op, String packageName) {
            handlePackageEvent(op, packageName);
        }

    };

    private final PmEventReceiver mPmEventReceiver = new PmEventReceiver(mPmEventListener);

    public AccountServiceImplement(Context context) {
        mContext = context;
    }

    public void onCreate() {
        File f = ServiceFileUtils.getStopFlagFile(mContext);
        // When the stop flag is present, nothing is initialized and mInitialized stays false, so a
        // later onCreate after the flag is removed still initializes.
        if ((f != null && f.exists())) {
            return;
        }

        if (!mInitialized) {
            mInitialized = true;
            doInitialize();
        }
    }

    public void onDestroy() {
        if (mInitialized) {
            mInitialized = false;
            doRelease();
        }
    }

    public IBinder onBind(Intent intent) {
        if (intent != null) {
            File f = ServiceFileUtils.getStopFlagFile(mContext);
            if ((f != null && f.exists())) {
                return null;
            }

            // A missing extra reads as 0, so an intent without sdk_version gets a null binder and
            // starts no scan.
            int sdkVersion = intent.getIntExtra("sdk_version", 0);
            if (sdkVersion >= 1) {
                SafeAsyncTask<Void, Void, Void> doAuthTask = new SafeAsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        generateServicesMap();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (mPackages != null && mPackages.size() > 0) {
                            for (int i = 0; i < mPackages.size(); i++) {
                            }
                        }
                        // The field gets this same list object, so later scans that add to
                        // mPackages also change what it holds.
                        AccountsModel.avaliableService = mPackages;
                    }
                };
                doAuthTask.execute();

                // The binder is returned at once, before the scan finishes.
                return mBinder;
            }

        }
        return null;
    }

    /**
     * 生成支持的SSO包名列表
     */
    private void generateServicesMap() {
        try {
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> resInfo = BinderUtils.queryIntentServices(pm, new Intent(
                    "com.qihoo360.accounts.action.START_SERVICE"), PackageManager.GET_META_DATA);
            for (ResolveInfo resolveInfo : resInfo) {
                ServiceInfo si = resolveInfo.serviceInfo;
                String packageName = si.packageName;

                // Packages already accepted are skipped, which keeps the list free of duplicates.
                // Rejected packages are checked again on every scan.
                if (mPackages.indexOf(packageName) < 0) {
                    parseServiceAttributes(mContext.getPackageManager(), resolveInfo, packageName);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 检查版本与客户端SSO service的版本准入是否一致
     */
    public void parseServiceAttributes(PackageManager pm, ResolveInfo service, String packageName) {

        // ----------------- Service verison ---------------------
        String minVer = null;
        try {
            // When metaData is absent, the resulting NullPointerException is caught, minVer stays
            // null, and the package is skipped below.
            minVer = service.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");
        } catch (Throwable e) {
        }

        if (TextUtils.isEmpty(minVer)) {
            return;
        }

        // ----------------- 对方服务已被停用则跳过 ---------------------
        try {
            BinderUtils.getPackageInfo(pm, packageName, 0);
            // A lookup failure such as NameNotFoundException is ignored, and the package goes on
            // to authentication instead of being skipped.
            File f = ServiceFileUtils.getStopFlagFile(mContext, service);
            if (f != null && f.exists()) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Throwable e) {
        }

        // ----------------- 判断签名证书是否有登陆服务权限 ---------------------
        if (doAuth(packageName)) {
            mPackages.add(packageName);
        }

    }

    /**
     * 认证服务<br>
     * <b>签名、服务权限</b>
     * 
     * @param packageName
     */
    private boolean doAuth(String packageName) {

        // ==========================检查签名=================================
        SignatureParser parser = new SignatureParser(packageName);
        // Because of the && below, the permission info is read only when the signature verifies. A
        // package is accepted only if both checks pass.
        boolean verified = parser.verify(mContext);

        // ==========================检查权限=================================
        return verified && parser.getAppPermissionInfo().hasServerPermission();

    }

    private final void doInitialize() {
        // The in-use flag is created before the model and the binder. controlServiceStatus deletes
        // it whenever the service status changes.
        ServiceFileUtils.initInuseFlagFile(mContext);

        mModel = new AccountsModel(mContext);
        mBinder = new QihooServiceManagerService(mContext, mModel);

        // The receiver is registered last, so mModel is already set when handlePackageEvent first
        // runs.
        mPmEventReceiver.registerReceiver(mContext);
    }

    private final void doRelease() {

        mPmEventReceiver.unregisterReceiver(mContext);
        // Package events are stopped before the binder is closed. mModel is left in place.
        mBinder.close();
    }

    private final void handlePackageEvent(int op, String packageName) {
        // 事件 3 时解除该包关联的账号
        if (op == 3) {
            // Any other event code is ignored.
            mModel.detachAccount(packageName);
        }
    }

}
