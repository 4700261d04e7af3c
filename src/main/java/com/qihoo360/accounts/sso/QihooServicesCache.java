/*
 * Describes the installed services that answer the account-service action and decides which of
 * them qualify for SSO. For each resolved service, parseServiceAttributes reads a version pair
 * from its metadata. It returns null for an incompatible or stopped service. Otherwise it records
 * the package's first install time, the modification time of its APK and the time of its in-use
 * flag file.
 */
package com.qihoo360.accounts.sso;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache;

import java.io.File;

public class QihooServicesCache extends RegisteredServicesCache<QihooServiceDescription> {
    private static final String TAG = "ACCOUNT.QihooServicesCache";

    public QihooServicesCache(Context context) {
        // Default action used to find account services.
        super(context, "com.qihoo360.accounts.action.START_SERVICE");
    }

    public QihooServicesCache(Context context, String action) {
        super(context, action);
    }

    @Override
    public QihooServiceDescription parseServiceAttributes(PackageManager pm,
                                                          ResolveInfo pkg, String packageName) {
        String v = null;
        try {
            // Any failure here, such as missing metadata, leaves v null, so the service is
            // skipped.
            v = pkg.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");
        } catch (Throwable e) {
        }

        if (TextUtils.isEmpty(v)) {
            return null;
        }

        // Expected form is service-required, e.g. "3-2"; a value that does not split into exactly
        // two parts is rejected.
        String[] vs = v.split("-");
        if (vs == null || vs.length != 2) {
            return null;
        }

        QihooServiceDescription desc = null;
        int svcVer;
        int requiredVer;
        // With "3-2", svcVer 3 meets the minimum of 2 and requiredVer 2 does not exceed 2, so the
        // service is kept. "1-1" fails the minimum, and "3-5" asks for more than 2. Non-numeric
        // parts throw and return null.
        try {
            svcVer = Integer.valueOf(vs[0]).intValue();
            requiredVer = Integer.valueOf(vs[1]).intValue();

            if (svcVer == 0 || requiredVer == 0) {
                return null;
            }

            if (svcVer < 2) {
                return null;
            }

            if (requiredVer > 2) {
                return null;
            }
        } catch (Throwable e) {
            return desc;
        }

        PackageInfo pi = null;
        long pkgInstallTime = 0;
        try {
            pi = BinderUtils.getPackageInfo(pm, packageName, 0);
            // First install time is read only on API 10 and above; on older versions it stays 0.
            if (Build.VERSION.SDK_INT >= 10) {
                pkgInstallTime = getPackageInfoFirstInstallTime(pi);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Throwable e) {
        }

        if (pi != null) {
            //有设置 停止 标志
            File fStop = ServiceFileUtils.getStopFlagFile(mContext, pkg);
            if (fStop != null && fStop.exists()) {
                return null;
            }
        }

        //服务app升级 修改时间
        long svcFileUpdateTime = 0;
        //服务被使用时创建
        long svcFileCreateTime = 0;

        if (pi != null) {
            try {
                File f = ServiceFileUtils.getInuseFlagFile(mContext, pkg);
                // lastModified gives 0 when the file is absent, so a service that was never used
                // records 0.
                svcFileCreateTime = f.lastModified();
            } catch (Throwable e) {
            }

            try {
                File f = new File(pkg.serviceInfo.applicationInfo.sourceDir);
                svcFileUpdateTime = f.lastModified();
            } catch (Throwable e) {
            }
        }

        desc = new QihooServiceDescription(packageName, svcVer, requiredVer,
                pkgInstallTime, svcFileUpdateTime, svcFileCreateTime);
        return desc;
    }
}
