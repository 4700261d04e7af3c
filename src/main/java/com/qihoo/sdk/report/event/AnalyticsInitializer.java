package com.qihoo.sdk.report.event;

import android.content.Context;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.cache.DataUploader;
import com.qihoo.sdk.report.common.NetworkScreenMonitor;
import com.qihoo.sdk.report.config.ConfigLoader;
import com.qihoo.sdk.report.network.NetworkSender;

/**
 * Sets up the upload queue, the sender and the network/screen monitor once, and refreshes the
 * remote configuration when the network comes back.
 */
public final class AnalyticsInitializer {
    public static synchronized void init(Context context) {
        if (!DataUploader.isInitialized()) {
            DataUploader.init(context);
        }
        if (!NetworkSender.isInitialized()) {
            NetworkSender.init(context);
        }
        NetworkScreenMonitor.register(context);
    }

    public static void refresh(Context context, boolean force) {
        if (force || !QHConfig.isManualMode(context)) {
            ConfigLoader.load(context);
        }
    }
}
