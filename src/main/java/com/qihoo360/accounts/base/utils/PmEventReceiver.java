package com.qihoo360.accounts.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Tells its listener when a package is added (1), replaced (2) or removed (3).
 */
public class PmEventReceiver extends BroadcastReceiver {

    public static final int OP_ADDED = 1;
    public static final int OP_REPLACED = 2;
    public static final int OP_REMOVED = 3;

    public interface IPmEventListener {
        void onPackageEvent(int op, String packageName);
    }

    private final IPmEventListener mListener;

    public PmEventReceiver(IPmEventListener listener) {
        mListener = listener;
    }

    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    public void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        String action = intent.getAction();
        if (packageName == null || action == null) {
            return;
        }
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            mListener.onPackageEvent(OP_REPLACED, packageName);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
            mListener.onPackageEvent(OP_ADDED, packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
            mListener.onPackageEvent(OP_REMOVED, packageName);
        }
    }
}
