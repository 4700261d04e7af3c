package com.qihoo360.mobilesafe.authguidelib.modules;

import com.qihoo360.mobilesafe.authguidelib.AuthGuider;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventDispatcher;
import com.qihoo360.mobilesafe.authguidelib.report.ReportClient;

/**
 * Reports of the permission guide that carry the ROM: a request event (209x) is counted under
 * "ad" with the hit code of the current ROM.
 */
public class ReportModule {

    public void init(EventDispatcher eventDispatcher) {
        // no event of its own
    }

    public static void structReportDataWithRomToAd(int eventCode) {
        ReportClient.countReport("ad", eventCode, AuthGuider.getAuthguideHitCode());
    }
}
