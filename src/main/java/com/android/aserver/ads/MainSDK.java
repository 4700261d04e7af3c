/*
 * Keeps the SDK's process-wide state in static fields: init stores the first Context it receives,
 * passes it to SharedPreferencesUtil and PollingManager, and builds the shared RequestQueue that
 * getRequestQueue returns. The directory and Wi-Fi setters write into one SharedPreferences file
 * opened in multi-process mode, and they depend on init having stored a Context. The matching
 * getters take their own Context and fall back to fixed defaults. destroy stops polling and clears
 * the stored Context, so a later init runs its setup again.
 */
package com.android.aserver.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.aserver.engine.datasave.SharedPreferencesUtil;
import com.android.aserver.task.manager.PollingManager;
import com.android.aserver.util.LogUtils;
import com.aserver.engine.net.core.QkNet;
import com.aserver.engine.net.core.RequestQueue;

/**
 * 功能描述：SDK主类
 *
 */
public class MainSDK {
    /**
     * Load modes are plain strings that this class only declares and never reads, so callers must
     * compare them by value.
     */
    public static final String LOAD_MODE_ZK_FST = "zkFirst";//优先中科
    public static final String LOAD_MODE_BD_FST = "bdFirst";//优先百度
    public static final String LOAD_MODE_FB_FST = "fbFirst";//优先脸书
    public static final String LOAD_MODE_GDT_FST = "gdtFirst";//优先GDT
    public static final String LOAD_MODE_ZK_ONLY = "zkOnly";//仅加载中科
    public static final String LOAD_MODE_BD_ONLY = "bdOnly";//仅加载百度
    public static final String LOAD_MODE_GDT_ONLY = "gdtOnly";//仅加载GDT
    public static final String LOAD_MODE_FB_ONLY = "fbOnly";//仅加载脸书
    public static final String LOAD_MODE_NO_AD = "noAds";//不加载
    /**
     * Key names for each network's app and ad IDs; this class declares them but never reads or
     * writes them itself.
     */
    public static final String KEY_BD_ADID = "BD_AdID";
    public static final String KEY_BD_APPID = "BD_AppID";
    public static final String KEY_GDT_ADID = "GDT_AdID";
    public static final String KEY_GDT_APPID = "GDT_AppID";
    public static final String KEY_GOOGLE_ADID = "GOOGLE_AdID";
    public static final String KEY_GOOGLE_APPID = "GOOGLE_AppID";
    public static final String KEY_QK_ADID = "ZK_AdID";
    public static final String KEY_QK_APPID = "ZK_AppID";
    public static final String KEY_QK_PCODE = "ZK_PCODE";
    public static final String KEY_QK_ADW = "ZK_AdWidth";
    public static final String KEY_QK_ADH = "ZK_AdHeight";
    public static final String KEY_FB_ADID = "FB_AdID";
    public static final String KEY_FB_APPID = "FB_AppID";
    /**
     * JAR_VERSION, getVersion and getJarVersion each hold the literal 21 separately, so a version
     * change must update all three.
     */
    public final static int JAR_VERSION = 21;
    /**
     * Name of the single SharedPreferences file that holds every directory and Wi-Fi setting
     * below.
     */
    private static final String SP_NAME = "DexConfig";
    private static final String KEY_UPDATE_DIR = "UpdateDir";
    private static final String KEY_DEXOTP_DIR = "DexOptDir";
    private static final String KEY_TEMP_DIR = "TempDir";
    private static final String KEY_DOWNLOAD_ONLY_WIFI = "DownloadApkOnlyWifi";

    /**
     * The getters use matching string literals as fallbacks instead of these constants, so
     * changing a default means changing both places.
     */
    private static final String DEFAULT_UPDATE_DIR = "update";
    private static final String DEFAULT_DEXOPT_DIR = "dex";
    private static final String DEFAULT_TEMP_DIR = "tmp";
    /**
     * Built once by init and left in place by destroy; it stays null until init reaches that step.
     */
    private static RequestQueue mRequestQueue = null;
    /**
     * Acts as the initialized flag: non-null means init has run, and the setters refuse to write
     * while it is null.
     */
    public static Context mContext = null;

    public MainSDK() {
    }

    /**
     * 功能描述：初始化SDK
     *
     * @param context 上下文
     * @return true：此前已初始化；false：本次完成初始化或初始化出错
     */
    public static boolean init(Context context) {
        // Returns true only when a Context is already stored, so repeat calls keep the first
        // Context and skip setup; the first call returns false.
        try {
            if (mContext != null) {
                return true;
            } else {
                // The Context is stored before the dependent setup, so if a later step throws,
                // mContext stays set and later calls return true without retrying the rest.
                mContext = context;
                SharedPreferencesUtil.setApplicationContext(mContext);
                PollingManager.getInstance().setContext(mContext);
                mRequestQueue = QkNet.newRequestQueue();
                LogUtils.d("MainSdk init");
                return false;
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }

        // Reached only when setup threw, giving the caller the same false as a successful first
        // call.
        return false;
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * 功能描述：销毁SDK
     */
    public static void destroy() {
        try {
            // Does nothing if init never ran; clearing mContext lets the next init repeat the full
            // setup.
            if (mContext != null) {
                PollingManager.getInstance().destroy();
                mContext = null;
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    public static int getVersion() {
        return 21;
    }

    /**
     * 功能描述：获取SDK版本号
     *
     * @return 版本号
     */
    public static int getJarVersion() {
        return 21;
    }

    /**
     * 功能描述：设置SDK缓存下载目录
     *
     * @param pathname 目录路径
     * @return 结果
     */
    public static boolean setUpdateDir(String pathname) {
        // Example: "  cache " is stored as "cache", while null, "   " or a call before init writes
        // nothing and returns false.
        boolean ret = false;
        try {
            if (mContext != null && pathname != null) {
                pathname = pathname.trim();
                if (pathname.length() > 0) {
                    // commit writes synchronously, so ret turns true only after the write call has
                    // returned.
                    SharedPreferences mSharePreference = mContext.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = mSharePreference.edit();
                    editor.putString(KEY_UPDATE_DIR, pathname);
                    editor.commit();
                    ret = true;
                }
            }
        } catch (Exception e) {
            LogUtils.e("setUpdateDir = " + e.getMessage(), e);
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * 功能描述：获取SDK缓存下载目录
     *
     * @param context 上下文
     * @return 结果
     */
    public static String getUpdateDir(Context context) {
        // Starting from the default means a missing key and a failed read both yield "update"; a
        // null context throws inside the try and also returns the default.
        String ret = "update";
        try {
            SharedPreferences mSharePreference = context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
            ret = mSharePreference.getString(KEY_UPDATE_DIR, "update");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 功能描述：设置SDK加载dex的优化目录
     *
     * @param pathname 目录路径
     */
    public static boolean setDexOptimizeDir(String pathname) {
        boolean ret = false;
        try {
            // Same checks as setUpdateDir: null input, blank input or a call before init is
            // refused.
            if (mContext != null && pathname != null) {
                pathname = pathname.trim();
                if (pathname.length() > 0) {
                    SharedPreferences mSharePreference = mContext.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = mSharePreference.edit();
                    editor.putString(KEY_DEXOTP_DIR, pathname);
                    editor.commit();
                    ret = true;
                }
            }
        } catch (Exception e) {
            LogUtils.e("setDexOptimizeDir " + e.getMessage(), e);
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 功能描述：获取SDK加载dex的优化目录
     *
     * @param context 上下文
     * @return 目录
     */
    public static String getDexOptimizeDir(Context context) {
        // Falls back to "dex" when the key is absent or the read throws.
        String ret = "dex";
        try {
            SharedPreferences mSharePreference = context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
            ret = mSharePreference.getString(KEY_DEXOTP_DIR, "dex");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 功能描述：设置SDK的临时文件目录
     *
     * @param pathname 目录路径
     */
    public static boolean setTemporaryDir(String pathname) {
        boolean ret = false;
        try {
            if (mContext != null && pathname != null) {
                pathname = pathname.trim();
                if (pathname.length() > 0) {
                    SharedPreferences mSharePreference = mContext.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = mSharePreference.edit();
                    editor.putString(KEY_TEMP_DIR, pathname);
                    editor.commit();
                    ret = true;
                }
            }
        } catch (Exception e) {
            LogUtils.e("setTemporaryDir " + e.getMessage(), e);
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 功能描述：获取SDK临时文件目录
     *
     * @return 目录
     */
    public static String getTemporaryDir(Context context) {
        // Falls back to "tmp" when the key is absent or the read throws.
        String ret = "tmp";
        try {
            SharedPreferences mSharePreference = context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
            ret = mSharePreference.getString(KEY_TEMP_DIR, "tmp");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 功能描述：设置SDK在WIFI环境下才下载。
     *
     * @param context 上下文
     */
    public static void setDownloadOnlyInWifi(Context context, boolean bIsonly) {
        try {
            // The context argument is not used; the write goes through the Context stored by init,
            // so before init this throws and the exception is only logged.
            SharedPreferences mSharePreference = mContext.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = mSharePreference.edit();
            editor.putBoolean(KEY_DOWNLOAD_ONLY_WIFI, bIsonly);
            editor.commit();
        } catch (Exception e) {
            LogUtils.e("setDownloadOnlyInWifi " + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * 功能描述：设置是否打印info
     *
     * @param context   上下文
     * @param mIsShowLog 是否展示LOG info
     */
    public static void setShowLog(Context context, boolean mIsShowLog) {
        // The context only gates the call; the flag itself is held by LogUtils for the whole
        // process.
        if (context != null) {
            LogUtils.setmIsShowLog(mIsShowLog);
        }
    }

    public static void setShowLogTag(String tag) {
        // Null or empty tags are ignored, leaving the current tag in place.
        if (!TextUtils.isEmpty(tag)) {
            LogUtils.setShowLogTag(tag);
        }
    }
}
