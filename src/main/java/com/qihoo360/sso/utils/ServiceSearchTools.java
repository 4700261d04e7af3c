package com.qihoo360.sso.utils;

import android.content.Context;

import com.qihoo360.sso.QihooServiceDescription;
import com.qihoo360.sso.RegisteredServicesCache.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks which app's SSO service to bind, so that all apps of the family meet at the same one: the
 * newest service version first, then the service that has run longest (oldest "in use" flag),
 * then the app installed first. Each call gives the next candidate not tried yet, or null.
 */
public class ServiceSearchTools {

    private final List<ServiceInfo<QihooServiceDescription>> mServices;
    private final ArrayList<ServiceInfo<QihooServiceDescription>> mTried;

    public ServiceSearchTools(Context context, List<ServiceInfo<QihooServiceDescription>> services,
                              ArrayList<ServiceInfo<QihooServiceDescription>> tried) {
        mServices = services == null ? new ArrayList<ServiceInfo<QihooServiceDescription>>() : services;
        mTried = tried;
    }

    public ServiceInfo<QihooServiceDescription> lookupService() {
        ServiceInfo<QihooServiceDescription> best = null;
        for (ServiceInfo<QihooServiceDescription> info : mServices) {
            if (info == null || info.type == null || mTried.contains(info)) {
                continue;
            }
            if (best == null || isBetter(info.type, best.type)) {
                best = info;
            }
        }
        if (best != null) {
            mTried.add(best);
        }
        return best;
    }

    private static boolean isBetter(QihooServiceDescription a, QihooServiceDescription b) {
        if (a.svcVersion != b.svcVersion) {
            return a.svcVersion > b.svcVersion;
        }
        if (a.firstCreateTime != b.firstCreateTime) {
            return a.firstCreateTime < b.firstCreateTime;
        }
        return a.firstInstallTime < b.firstInstallTime;
    }
}
