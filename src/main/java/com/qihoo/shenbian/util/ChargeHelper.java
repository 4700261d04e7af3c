/*
 * Checks whether the external app named by PACKAGE_MOBILE_SAFE is installed and recent enough,
 * then either opens its charge screen or asks the user to install or update it. charge calls
 * checkChargeService, which scans the installed packages and compares the version name with a
 * string resource. AVAILABLE leads to startCharge, and any other state leads to a confirmation
 * dialog whose OK button opens the download address in a viewer. One shared instance is kept, and
 * each getInstance call gives it a new context, so launches and dialogs use the latest caller's
 * context.
 */
package com.qihoo.shenbian.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.view.dialog.QihooDialog;

import java.util.Iterator;
import java.util.List;

/**
 * 充值助手
 *
 */
public class ChargeHelper {
    private static final String PACKAGE_MOBILE_SAFE = "com.qihoo360.mobilesafe";//充值接口包名
    private static final String CHARGE_ACTIVITY = "com.qihoo360.mobilesafe.ui.index.AppEnterActivity";//充值类名
    private static final String EXTRA_DATA = "wallet_data";//充值标志
    private static final String EXTRA_FROM = "itextra_key_from";
    private static final int LAUNCH_FROM_WEB_WALLET = 601;
    private static final String URL_MOBILE_SAFE = "http://downloads.example/safe/app.apk";//充值接口下载地址

    private static ChargeHelper helper;
    private Context context;

    /**
     * The codes are 1, 2 and 3. setValue changes the single shared enum constant, so every user of
     * that state sees the new code.
     */
    public enum ServiceState {
        APK_NOT_INSTALLED(1), LOW_VERSION(2), AVAILABLE(3);

        int value;

        public void setValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        ServiceState(int value) {
            this.value = value;
        }
    }

    private ChargeHelper(Context context) {
        this.context = context;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * 单例获取ChargeHelper对象
     *
     * @param context
     * @return
     */
    public static ChargeHelper getInstance(Context context) {
        if (helper == null) {
            helper = new ChargeHelper(context);
        }
        // Runs on every call, not only on creation, so an older caller's context is replaced by
        // the next getInstance.
        helper.setContext(context);
        return helper;
    }

    /**
     * 查询充值接口状态，并且给予相应提示
     */
    public void charge() {
        ServiceState chargeService = checkChargeService();
        if (chargeService == ServiceState.AVAILABLE) {
            startCharge();
        } else {
            confirmUpdate(chargeService);
        }
    }

    /**
     * 查询充值接口状态
     *
     * @return
     */
    public ServiceState checkChargeService() {
        String minVersion = context.getResources().getString(R.string.charge_service_min_version);
        ServiceState serviceState = ServiceState.APK_NOT_INSTALLED;
        // Null when the package is absent, which leaves the state at APK_NOT_INSTALLED.
        PackageInfo app = searchPackage(context, PACKAGE_MOBILE_SAFE);
        if (app != null) {
            serviceState = ServiceState.AVAILABLE;
            // String.compareTo orders version names character by character. For example, with a
            // minimum of 5.0, an installed 5.1 compares positive and stays AVAILABLE, while 4.9
            // compares negative and becomes LOW_VERSION.
            if (app.versionName.compareTo(minVersion) < 0) {
                serviceState = ServiceState.LOW_VERSION;
            }
        }
        return serviceState;
    }

    /**
     * 开启充值
     */
    private void startCharge() {
        Intent intent = new Intent();
        // The explicit component sends the launch straight to that app's activity; if the activity
        // is not present, startActivity throws ActivityNotFoundException.
        ComponentName cn = new ComponentName(PACKAGE_MOBILE_SAFE, CHARGE_ACTIVITY);
        intent.setComponent(cn);
        intent.putExtra(EXTRA_DATA, "1");
        intent.putExtra(EXTRA_FROM, LAUNCH_FROM_WEB_WALLET);
        context.startActivity(intent);
    }

    /**
     * 通过充值接口状态给予相应提示
     *
     * @param servieState
     */
    private void confirmUpdate(ServiceState servieState) {
        // The install prompt and the update prompt share this confirm action, so both open the
        // same download address; only their title and message differ.
        DialogInterface.OnClickListener onConfirmUpdate = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpdate(URL_MOBILE_SAFE);
            }
        };
        if (servieState == ServiceState.APK_NOT_INSTALLED) {
            showDialog(context, R.string.mobile_safe_install, R.string.mobile_safe_install_confirm, R.string.ok, R.string.cancel, onConfirmUpdate, null);
        } else {
            showDialog(context, R.string.mobile_safe_update, R.string.mobile_safe_update_confirm, R.string.ok, R.string.cancel, onConfirmUpdate, null);
        }
    }

    /**
     * 打开网址下载充值接口
     *
     * @param url
     */
    private void startUpdate(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * 显示Dialog
     *
     * @param context
     * @param title
     * @param content
     * @param confirm
     * @param cancel
     * @param confirmCallback
     * @param cancelCallback
     */
    private void showDialog(Context context, int title, int content, int confirm, int cancel, DialogInterface.OnClickListener confirmCallback, DialogInterface.OnClickListener cancelCallback) {
        QihooDialog.Builder dialog = new QihooDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setPositiveButton(confirm, confirmCallback);
        dialog.setNegativeButton(cancel, cancelCallback);
        dialog.show();
    }

    /**
     * 获取到设备内全部软件信息
     *
     * @param context
     * @return
     */
    private List<PackageInfo> getInstalledPackages(Context context) {
        // Flag 0 asks for basic package info, which includes the packageName and versionName used
        // here.
        return context.getPackageManager().getInstalledPackages(0);
    }

    /**
     * 查寻设备内是否存在指定软件的包名
     *
     * @param context
     * @param packageName
     * @return
     */
    private PackageInfo searchPackage(Context context, String packageName) {
        // Scans the list in order and returns the first entry whose package name equals the
        // argument, or null if none does.
        List<PackageInfo> installedApps = getInstalledPackages(context);
        Iterator<PackageInfo> iterator = installedApps.iterator();
        while (iterator.hasNext()) {
            PackageInfo app = iterator.next();
            if (TextUtils.equals(packageName, app.packageName)) {
                return app;
            }
        }
        return null;
    }
}
