package com.qihoo360.mobilesafe.authguidelib.report;

import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;

/**
 * The permission guide's counters ("authguide" guide counts, "ad" request events): each report
 * keeps the latest value per module and key in the preferences file "auth_guide_report".
 */
public class ReportClient {

    public static final String PREF_NAME = "auth_guide_report";

    public static void countReport(String module, int key, int value) {
        if (SdkEnv.prefProxy == null || SdkEnv.context == null) {
            return;
        }
        SharedPreferences pref = SdkEnv.prefProxy.getSharedPreferences(SdkEnv.context, PREF_NAME);
        pref.edit().putInt(module + "_" + key, value).apply();
    }
}
