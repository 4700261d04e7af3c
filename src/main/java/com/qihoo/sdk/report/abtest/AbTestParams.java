/*
 * Fills two static maps with request parameters for the A/B test service and returns those same
 * map instances. Common parameters come from the app, OS, locale and screen. Test parameters come
 * from device identifiers, carrier, network, locale, the config and the saved test list. The maps
 * are reused across calls and have no locking, so each call overwrites entries in place. A key
 * written earlier stays unless it is overwritten or removed; for example, "dh" keeps its value if
 * screenWidth later reads 0. getCommonParams writes "br" into the test map, so the brand appears
 * there only after getCommonParams has run.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.sdk.qhdeviceid.QHDevice;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class AbTestParams {
    private static Map<String, Object> testParams = new HashMap<String, Object>();
    private static Map<String, Object> commonParams = new HashMap<String, Object>();
	
	public static Map<String, Object> getCommonParams(Context context, String appKey) {
        commonParams.put("sv", "2.15.0_022abe2b");
        commonParams.put("os", "android");
        commonParams.put("ov", com.qihoo.sdk.report.common.CommonUtil.getOsVersion());
        commonParams.put("la", Locale.getDefault().getLanguage());
        if (AbTestUpdater.screenWidth != 0) {
            commonParams.put("dh", AbTestUpdater.screenWidth);
        }
        if (AbTestUpdater.screenHeight != 0) {
            commonParams.put("dw", AbTestUpdater.screenHeight);
        }

        commonParams.put("vn", com.qihoo.sdk.report.common.GlobalConfig.getVersion());
        commonParams.put("vc", com.qihoo.sdk.report.common.CommonUtil.getVersionCode(context));

        testParams.put("br", Build.BRAND);
        commonParams.put("mo", Build.MODEL);
        // lnt is added only when it is positive. Once added, it is not removed if the stored value
        // later returns to 0.
        long lnt = AbTestPrefs.getLong(context, appKey, "lnt", 0);
        if (lnt > 0) {
            commonParams.put("lnt", lnt);
        }

        if (AbTestUpdater.screenWidth != 0 && AbTestUpdater.screenHeight != 0) {
            // Example: 1080×1920 at density 3.0 gives a diagonal of about 2202.9 px. Divided by
            // 480 (density × 160), that is about 4.59, which falls in the phone range.
            double diagonalPixels = Math.sqrt(Math.pow(AbTestUpdater.screenHeight, 2) + Math.pow(AbTestUpdater.screenWidth, 2));
            double screenSize = diagonalPixels / (AbTestUpdater.density * 160f);
            String devicetype = "android-others";
            // Below 2.0 is "android-others", 2.0 through 6.0 inclusive is "android-phone", and
            // anything above 6.0 is "android-pad".
            if (screenSize < 2.0) {
                devicetype = "android-others";
            } else if (screenSize >= 2.0 && screenSize <= 6.0) {
                devicetype = "android-phone";
            } else {
                devicetype = "android-pad";
            }

            commonParams.put("dt", devicetype);

        }

        return commonParams;
    }
	
	public static Map<String, Object> getTestParams(Context context, ABTestConfig config, String appKey) {
        String simOperator = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            simOperator = telephonyManager.getSimOperator();
        }

        // Each identifier is stored as QHDevice returns it; HashMap accepts null values.
        testParams.put("m1", QHDevice.getDeviceId(context, QHDevice.DataType.IMEI));
        testParams.put("m2", QHDevice.getDeviceId(context, QHDevice.DataType.M2));
        testParams.put("aid", QHDevice.getDeviceId(context, QHDevice.DataType.AndroidID));
        testParams.put("sid", QHDevice.getDeviceId(context, QHDevice.DataType.SerialNo));
        testParams.put("mid", QHDevice.getDeviceId(context, QHDevice.DataType.MAC));
        testParams.put("bo", Build.BOARD);
        testParams.put("op", com.qihoo.sdk.report.common.CommonUtil.getOperatorName(simOperator));
        testParams.put("co", Locale.getDefault().getCountry());
        testParams.put("ne", com.qihoo.sdk.report.common.CommonUtil.getNetworkType2(context));
        testParams.put("mf", Build.MANUFACTURER);
        testParams.put("pa", context.getPackageName());
        testParams.put("tz", com.qihoo.sdk.report.common.GlobalConfig.getTimeZoneOffset());
        testParams.put("ch", config.name);
        testParams.put("u", config.id);

        // 读取保存的测试列表
        String testlist = AbTestPrefs.getString(context, appKey, "join_abtest_testList", "");
        // The key is removed when the saved list is empty, so a list cleared since the last call
        // is not sent again from the shared map.
        if (!TextUtils.isEmpty(testlist)) {
            testParams.put("testList", testlist);
        } else {
            testParams.remove("testList");
        }

        return testParams;
    }
}
