/*
 * Reads, writes and clears SharedPreferences files through ContentResolver.call on the authority
 * from MultiprocessSharedPreferences. Each provider call packs the file name plus
 * CommonUtil.getPrefsSuffix, with any key, value or type code, into a Bundle. It names an
 * operation (SP_PUT_M, SP_GET_M or SP_CLEAR_M) and reads the answer under K_RETURN_VALUE. Errors,
 * including a null reply, are caught and turn into false, null or 0. putAllToPrefs instead writes
 * straight through an Editor.
 */
package com.qihoo.sdk.report.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 跨进程共享参数/数据支持
 *
 */
@SuppressLint("CommitPrefEdits")
public final class SharedPreferencesUtil {


    /**
     * 往ContentProvider写入一个值<br>
     *
     * @param prefsName 文件名(SharedPreferences)
     * @param key       键
     * @param value     值
     */
    public static boolean putValue(Context context, String prefsName, String key,
                                   Object value) {
        // A single pair is wrapped in a HashMap so it follows the same provider path as a batch
        // write.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        return putValuesViaProvider(context, prefsName, map);
    }

    /**
     * 通过ContentProvider写入多个值<br>
     */
    public static boolean putValuesViaProvider(Context context, String fileName,
                                               HashMap<String, Object> map) {
        boolean ret = false;
        try {
            // The suffix is appended here, so callers pass the bare file name.
            String mSPFileNameWithPostfix = fileName
                    + CommonUtil.getPrefsSuffix(context);
            Bundle params = new Bundle();
            params.putString(
                    "K_SP_FILE_NAME",
                    mSPFileNameWithPostfix);
            params.putSerializable(
                    "K_SP_VALUE", map);
            Bundle res = context
                    .getContentResolver()
                    .call(MultiprocessSharedPreferences.getSPProviderAUTHORIT(context),
                            "SP_PUT_M",
                            null, params);
            // A null reply throws here and is caught, leaving false; the exception is dropped
            // without logging.
            ret = res.getBoolean(
                    "K_RETURN_VALUE", false);
        } catch (Exception e) {
        }
        return ret;
    }



    /**
     * 通过contentprovider读取String值
     */
    public static String getString2(Context context, String mSPFileName,
                                    String key) {
        String ret = null;
        try {
            String mSPFileNameWithPostfix = mSPFileName
                    + CommonUtil.getPrefsSuffix(context);
            Bundle params = new Bundle();
            params.putString(
                    "K_SP_FILE_NAME",
                    mSPFileNameWithPostfix);

            params.putString(
                    "K_SP_KEY", key);
            params.putString(
                    "K_DEF_VALUE", null);
            // Type code 1 with a null default; the reply is read as a String, so a missing key or
            // a failure gives null.
            params.putInt(
                    "K_SP_VALUE_TYPE",
                    1);

            Bundle res = context.getContentResolver().call(
                    MultiprocessSharedPreferences.getSPProviderAUTHORIT(context),
                    "SP_GET_M", null, params);
            ret = res.getString(
                    "K_RETURN_VALUE", null);
        } catch (Exception e) {

        }

        return ret;
    }


    /**
     * Same request as getString2 but with type code 2 and default 0, read back as a long; failures
     * also give 0, so a stored 0 and an error look alike.
     */
    public static long getLong2(Context context, String mSPFileName, String key) {
        long ret = 0;
        try {
            String mSPFileNameWithPostfix = mSPFileName
                    + CommonUtil.getPrefsSuffix(context);
            Bundle params = new Bundle();
            params.putString(
                    "K_SP_FILE_NAME",
                    mSPFileNameWithPostfix);

            params.putString(
                    "K_SP_KEY", key);
            params.putLong("K_DEF_VALUE",
                    0);
            params.putInt(
                    "K_SP_VALUE_TYPE",
                    2);

            Bundle res = context.getContentResolver().call(
                    MultiprocessSharedPreferences.getSPProviderAUTHORIT(context),
                    "SP_GET_M", null, params);
            ret = res.getLong(
                    "K_RETURN_VALUE", 0L);

        } catch (Exception e) {

        }

        return ret;

    }


    /**
     * Takes a name that must already carry the suffix, since none is appended here; every entry
     * goes through one Editor that is committed at the end.
     */
    public static boolean putAllToPrefs(Context context, String mSPFileNameWithPostfix,
                                        Map<String, Object> cachedMap) {

        SharedPreferences.Editor editor = SharedPrefsProvider
                .getSharedPreferences(context, mSPFileNameWithPostfix).edit();
        Iterator<Map.Entry<String, Object>> iterator = cachedMap.entrySet()
                .iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            String mKey = next.getKey();
            Object mVal = next.getValue();

            if (mVal == null) {
                // A null value goes through putString, which for SharedPreferences removes the
                // key.
                editor.putString(mKey, null);
                continue;
            }

            if (mVal instanceof String) {
                editor.putString(mKey, (String) mVal);
            } else if (mVal instanceof Integer) {
                editor.putInt(mKey, (Integer) mVal);
            } else if (mVal instanceof Boolean) {
                editor.putBoolean(mKey, (Boolean) mVal);
            } else if (mVal instanceof Float) {
                editor.putFloat(mKey, (Float) mVal);
            } else if (mVal instanceof Long) {
                editor.putLong(mKey, (Long) mVal);
            } else {
                // Other types, such as Double, are stored as their toString text, so 1.5 becomes
                // "1.5" and can be read back only as a String.
                editor.putString(mKey, mVal.toString());
            }
        }
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();

    }

    /**
     * Clears the suffixed file through SP_CLEAR_M; unlike the other provider calls, it logs
     * failures, still returning false.
     */
    public static boolean clearPrefs(Context context, String prefsName) {

        boolean ret = false;
        try {
            String mSPFileNameWithPostfix = prefsName
                    + CommonUtil.getPrefsSuffix(context);
            Bundle params = new Bundle();
            params.putString(
                    "K_SP_FILE_NAME",
                    mSPFileNameWithPostfix);

            Bundle res = context.getContentResolver().call(
                    MultiprocessSharedPreferences.getSPProviderAUTHORIT(context),
                    "SP_CLEAR_M",
                    null, params);
            ret = res.getBoolean(
                    "K_RETURN_VALUE", false);
        } catch (Throwable e) {
            CommonUtil.logError("QHSPUtil", "clear", e);
        }
        return ret;
    }
}
