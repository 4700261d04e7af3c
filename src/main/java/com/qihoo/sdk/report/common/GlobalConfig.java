/*
 * Holds the SDK's process-wide settings as static fields, each backed by a persisted preference so
 * values set at runtime survive restarts. `init` caches the application context, and `load` runs
 * once to migrate old storage, read stored limits and seed the per-level upload interval table.
 * Setters write both the static field and the store. Getters come in two kinds: some re-read the
 * store on every call, using the field only as the default, and others return the field as cached
 * by `load` or the last setter. File-backed helpers derive the device id, lock files and counters
 * from one lazily resolved storage directory.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.config.ControlFlag;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public final class GlobalConfig {
    private static final String TAG = "GlobalConfig";

    /**
     * Public endpoints and paths are plain mutable statics, so any caller can repoint them before
     * use.
     */
    public static int mode = 0;
    public static String reportUrl = "https://report.stats.example/pstat/plog.php";
    public static String updateUrl = "https://report.stats.example/update/update.php";
    public static String functionGifUrl = "https://feedback.stats.example/msl/sdk/function.gif";
    public static String updateGifUrl = "https://feedback.stats.example/update/update.gif";
    public static String acUrl = "https://activation.example/app/ac.do";
    public static String ac1Url = "https://activation.example/app/ac1.do";
    public static String sdkUrl = "https://activation.example/app/sdk.do";
    public static String sdkHost = "https://sdk.stats.example";
    public static String abTestUrl = "https://abtest.stats.example/abtest/cloud.so";
    public static String abTestControlBaseUrl = "https://sdk.stats.example/su/index.php";
    public static String persistenceDir = "360/sdk/persistence/";
    /**
     * Default bit set for the limit flag; `getLimitFlag` falls back to it when no `LimitItems`
     * value is stored.
     */
    public static long limitItems = 1777015L;

    private static boolean initialized = false;
    private static Context applicationContext;
    private static String lastVersion = "";
    private static String version = "";
    private static String controlVersion = "0";
    private static String extra = "";
    private static String lockDir = "";
    private static String storageDir = "";

    /**
     * 互动记录存活时间
     */
    private static long continueSessionMillis = 30000;
    /**
     * 5 * 1024 = 5120, the default until `load` reads `PackageMaxSize` from the store.
     */
    private static long packageMaxSize = 5 * 1024;
    private static long reportProtocol = 1;
    private static long feedback = 0;
    /**
     * 0x64 = 100 and 0x1E = 30 are defaults used only when the extra tag store has no value of its
     * own.
     */
    private static long maxExceptionCount = 0x64;
    private static long reportTimerMaxTime = 0x1E;
    /**
     * Stays null unless `load` fetches the extra config.
     */
    private static String config = null;
    /**
     * 本地数据允许的最大大小（单位字节）
     */
    private static long maxBackupSize = 2 * 1024 * 1024;

    /**
     * 保持磁盘的最小空闲存储空间（单位字节）
     */
    private static long minStorageSize = 50 * 1024 * 1024;

    /**
     * 上传config接口时间间隔上线
     */
    private static long timeIntervalConfig = 1;

    /**
     * Cache of interval values keyed by group prefix plus level name (for example "G2L5"), seeded
     * by `load` and updated by the interval setters and `setLongValue`.
     */
    private static HashMap<String, Long> levelIntervals = new HashMap<String, Long>();

    /**
     * 后台上报时间间隔
     */
    private static long timeIntervalBg = 8 * 60 * 60;

    /**
     * 上报到休眠阀值
     */
    private static long reportToSleepTimes = 1;

    /**
     * Built from the compile-time default; `setLimitItems` replaces it.
     */
    private static ControlFlag limitFlag = new ControlFlag(limitItems);

    /**
     * 初始化
     */

    public static void init(Context context) {
        // Any failure, including a null context, is swallowed and leaves `applicationContext` as
        // it was, so `getApplicationContext` may still return null.
        try {
            applicationContext = context.getApplicationContext();
        } catch (Throwable e) {
        }
    }

    /**
     * 加载配置数据
     * To load config date
     */
    public synchronized static void load(Context mContext) {
        // `synchronized` plus this flag make the body run once per process; later calls return at
        // once, even with a different context.
        if (!initialized) {
            // Package info is prepared first, before the version name and storage paths below are
            // read.
            CommonUtil.initPackageInfo(mContext);

            //兼容之前数据保存至发送URL包名目录中，并将之前目录重命名为deviceId（只处理一次）
            String deviceId = GlobalConfig.getDeviceId(mContext);
            // The flag key includes the device id, so the rename runs once per id. The old
            // directory was named by the Base64 of the package name, and it is renamed to the
            // device id under the same storage root.
            if (!PrefStore.getBoolean(mContext, "tt_upgrade_flag-" + deviceId, false)) {
                String oldPackageName = CommonUtil.bytesToString(Base64.encode(CommonUtil.stringToBytes(mContext.getPackageName()), Base64.NO_WRAP));
                FileUtil2.rename(getStorageDir(mContext) + oldPackageName, getStorageDir(mContext) + deviceId);
                PrefStore.put(mContext, "tt_upgrade_flag-" + deviceId, true);
            }
            //获取拼接参数p，保存于全局变量中
            if (!updateUrl.contains("?")) {
                // The `?` check keeps the parameter from being added twice if this line is ever
                // reached again. If `getDeviceId` failed, `p` is left empty.
                updateUrl += "?p=" + GlobalConfig.getDeviceId(mContext);
            }
            // A version passed in earlier through `setVersion` is kept instead of the package's
            // version name.
            if (TextUtils.isEmpty(version)) {
                version = CommonUtil.getVersionName(mContext);
            }
            // With no stored value, the last version equals the current one.
            lastVersion = PrefStore.getString(mContext, "LastVersion", version);
            minStorageSize = PrefStore.getLong(null, mContext, "MinStorageSize", minStorageSize).longValue();
            maxBackupSize = PrefStore.getLong(null, mContext, "MaxBackupSize", maxBackupSize).longValue();
            long availableMb = CommonUtil.getAvailableStorage(mContext);
            // Caps the backup size at 100 * 1024 = 102400 when the reported free storage is below
            // 100 * 1024 * 1024. For example, a stored 2 MiB cap becomes 102400.
            if (availableMb < 100 * 1024 * 1024 && maxBackupSize > 100 * 1024)
                maxBackupSize = 100 * 1024;
            packageMaxSize = PrefStore.getLong(null, mContext, "PackageMaxSize", packageMaxSize).longValue();
            feedback = PrefStore.getLong(null, mContext, "Feedback", feedback).longValue();
            timeIntervalConfig = PrefStore.getLong(null, mContext, "timeInterval_Config", timeIntervalConfig).longValue();
            // Default intervals: 86400 for every L1 entry, and 600, 300, 180 and 30 for the G2,
            // G3, G4 and W L5 entries, each replaced by any stored value under the same key.
            try {
                levelIntervals.put("G2L1", PrefStore.getLong(null, mContext, "G2L1", 86400L));
                levelIntervals.put("G3L1", PrefStore.getLong(null, mContext, "G3L1", 86400L));
                levelIntervals.put("G4L1", PrefStore.getLong(null, mContext, "G4L1", 86400L));
                levelIntervals.put("WL1", PrefStore.getLong(null, mContext, "WL1", 86400L));
                levelIntervals.put("G2L5", PrefStore.getLong(null, mContext, "G2L5", 600L));
                levelIntervals.put("G3L5", PrefStore.getLong(null, mContext, "G3L5", 300L));
                levelIntervals.put("G4L5", PrefStore.getLong(null, mContext, "G4L5", 180L));
                levelIntervals.put("WL5", PrefStore.getLong(null, mContext, "WL5", 30L));
            } catch (Throwable e) {
                // Reports the failure back through the agent only when the feedback flags include
                // 2; it is logged either way.
                if (CommonUtil.isFlagSet(feedback, 2))
                    QHStatAgent.onError(mContext, CommonUtil.getStackTraceText(e), "dcsdk");
                CommonUtil.logError(TAG, "", e);
            }

            // The extra config is fetched only when performance level 8 is off and the feedback
            // flags include 4.
            if (!QHConfig.isPerformanceLevel(8) && CommonUtil.isFlagSet(feedback, 4))
                config = CommonUtil.getExtraConfig(mContext);

            initialized = true;
        }
    }

    /**
     * Set during `load`; before that it is the empty string.
     */
    public static String getLastVersion() {
        return lastVersion;
    }

    /**
     * Lazily fills the version from the cached application context when `load` has not set it.
     */
    public static String getVersion() {
        if (TextUtils.isEmpty(version)) {
            version = CommonUtil.getVersionName(applicationContext);
        }
        return version;
    }

    public static void setVersion(String value) {
        version = value;
    }

    /**
     * The stored value wins; the field is only the fallback default.
     */
    public static String getControlVersion(Context mContext) {
        return PrefStore.getString(mContext, "ControlVersion", controlVersion);
    }

    public static void setControlVersion(Context mContext, String value) {
        controlVersion = value;
        PrefStore.put(mContext, "ControlVersion", value);
    }

    /**
     * Kept in the extra tag store under the "QH_SDK_M2" name rather than the ordinary preference
     * store.
     */
    public static String getM2(Context context) {
        return ExtraTagStore.getString("QH_SDK_M2", context, "M2", "", false);
    }

    public static void setM2(Context context, String value) {
        ExtraTagStore.putString("QH_SDK_M2", context, "M2", value, false);
        CommonUtil.logDebug(TAG, "SetM2=" + value);
    }

    /**
     * The lock directory prefix is computed once. The path is root + "lock/" + Base64(package
     * name), and each key then maps to "<prefix>.<key>.lock" inside `lock/`.
     */
    public static String getLockFile(Context context, String key) {
        if (lockDir.length() == 0) {
            lockDir = FileUtil2.getRootDir(context) + "lock/" + CommonUtil.bytesToString(Base64.encode(CommonUtil.stringToBytes(context.getPackageName()), Base64.NO_WRAP));
            File dir = new File(FileUtil2.getRootDir(context) + "lock/");
            // `mkdir` creates only the last level, so the root directory must already exist.
            if (!dir.exists()) {
                dir.mkdir();
            }
        }

        String file = lockDir + "." + key + ".lock";
        File lockFile = new File(file);
        // A failure to create the file is logged, and the path is still returned.
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (Throwable e) {
                CommonUtil.logError(TAG, "", e);
            }
        }
        return file;
    }

    /**
     * Resolved once from the first context that asks; an empty result is retried on the next call.
     */
    private static String getStorageDir(Context context) {
        if (storageDir.length() == 0) {
            storageDir = FileUtil2.getDataDir(context);
        }
        return storageDir;
    }

    /**
     * Returns 1 when the file is empty, its content does not parse as a long, or reading throws. A
     * stored "7" gives 7.
     */
    public static long readCount(Context mContext, String key) {
        long times = 1;
        try {
            String timesString = FileUtil2.readFile(getStorageDir(mContext) + key, 20L);
            if (timesString.length() > 0) {
                try {
                    times = Long.parseLong(timesString);
                } catch (Throwable parseError) {
                    return times;
                }
            }
            CommonUtil.logDebug("TTimes---packageName", "TTimes:" + times + "-----appkey" + key);
        } catch (Throwable e) {
            CommonUtil.logErrorMessage(TAG, e.toString());
            return 1;
        }
        return times;
    }

    /**
     * Overwrites the file named by `key` in the storage directory; failures are only logged.
     */
    public static void writeCount(Context mContext, long times, String key) {
        try {
            FileUtil2.writeFile(getStorageDir(mContext) + key, String.valueOf(times));
        } catch (Throwable e) {
            CommonUtil.logErrorMessage(TAG, e.toString());
        }
    }

    /**
     * True while the stored draw is -1, which is also the default when no draw has ever been made,
     * so an app key with no sampling set counts as sampled.
     */
    public static boolean isSampled(Context context, String appKey) {
        return CommonUtil.getLongFromSp(context, "SamplingResult_" + appKey, -1L) == -1L;
    }

    public static void setSampling(Context context, String appKey, long sampling) {
        // A new draw happens only when the ratio changes, so one device keeps its outcome across
        // calls with the same value.
        if (sampling != PrefStore.getLong(null, context, "Sampling_" + appKey, -1L)) {
            CommonUtil.logDebug(TAG, appKey + "的采样比例设置为：" + sampling);
            PrefStore.put(context, "Sampling_" + appKey, sampling);
            // A zero or negative ratio always excludes the device.
            if (sampling <= 0) {
                PrefStore.put(context, "SamplingResult_" + appKey, -2L);
            } else {
                Random rd = new Random();
                // Draws 0 to 99. With sampling 30, a draw of 17 stores -1 (sampled) and a draw of
                // 45 stores -2, so about 30 percent of devices are kept.
                int value = rd.nextInt(0x64);
                CommonUtil.logDebug(TAG, appKey + "的采样抽签值为：" + value);
                if (value < sampling) {
                    PrefStore.put(context, "SamplingResult_" + appKey, -1L);
                } else {
                    PrefStore.put(context, "SamplingResult_" + appKey, -2L);
                }
            }
        }
    }

    public static String getConfig() {
        return config;
    }

    /**
     * Gives precedence to the cached table, so the hard default applies only when neither `load`
     * nor a setter has filled that key.
     */
    private static long getLevelInterval(String key, long defaultValue) {
        if (levelIntervals.containsKey(key))
            return levelIntervals.get(key);
        else
            return defaultValue;
    }

    /**
     * For level L5 the key is "G2L5". The order of lookup is the store, then the cached table,
     * then 600.
     */
    public static long getG2Interval(Context context, QHStatAgent.DataUploadLevel datalevel) {
        String key = "G2" + datalevel.name();
        return PrefStore.getLong(null, context, key, getLevelInterval(key, 600));
    }

    /**
     * Updates the cache and the store together, so the getter agrees with this value whichever
     * source it reads.
     */
    public static void setG2Interval(Context context, long interval, QHStatAgent.DataUploadLevel datalevel) {
        String key = "G2" + datalevel.name();
        levelIntervals.put(key, interval);
        PrefStore.put(context, key, interval);
    }

    public static long getG3Interval(Context context, QHStatAgent.DataUploadLevel datalevel) {
        String key = "G3" + datalevel.name();
        return PrefStore.getLong(null, context, key, getLevelInterval(key, 300));
    }

    public static void setG3Interval(Context context, long interval, QHStatAgent.DataUploadLevel datalevel) {
        String key = "G3" + datalevel.name();
        levelIntervals.put(key, interval);
        PrefStore.put(context, key, interval);
    }

    /**
     * Same lookup as the G2 case, but with prefix "G4" and a final default of 180.
     */
    public static long getG4Interval(Context context, QHStatAgent.DataUploadLevel datalevel) {
        String key = "G4" + datalevel.name();
        return PrefStore.getLong(null, context, key, getLevelInterval(key, 180));
    }

    public static void setG4Interval(Context context, long interval, QHStatAgent.DataUploadLevel datalevel) {
        String key = "G4" + datalevel.name();
        levelIntervals.put(key, interval);
        PrefStore.put(context, key, interval);
    }

    /**
     * Same lookup with prefix "W" and a final default of 30.
     */
    public static long getWInterval(Context context, QHStatAgent.DataUploadLevel datalevel) {
        String key = "W" + datalevel.name();
        return PrefStore.getLong(null, context, key, getLevelInterval(key, 30));
    }

    public static void setWInterval(Context context, long interval, QHStatAgent.DataUploadLevel datalevel) {
        String key = "W" + datalevel.name();
        levelIntervals.put(key, interval);
        PrefStore.put(context, key, interval);
    }

    /**
     * Default 8 * 60 * 60 = 28800.
     */
    public static long getTimeIntervalBg(Context context) {
        return PrefStore.getLong(null, context, "timeInterval_BG", timeIntervalBg);
    }

    public static void setTimeIntervalBg(Context context, long interval) {
        timeIntervalBg = interval;
        PrefStore.put(context, "timeInterval_BG", interval);
    }

    /**
     * Returns the value cached by `load` or the setter; it does not re-read the store.
     */
    public static long getTimeIntervalConfig() {
        return timeIntervalConfig;
    }

    public static void setTimeIntervalConfig(Context context, long interval) {
        timeIntervalConfig = interval;
        PrefStore.put(context, "timeInterval_Config", interval);
    }

    public static long getReportToSleepTimes(Context context) {
        return PrefStore.getLong(null, context, "reportToSleepTimes", reportToSleepTimes);
    }

    public static void setReportToSleepTimes(Context context, long times) {
        reportToSleepTimes = times;
        PrefStore.put(context, "reportToSleepTimes", reportToSleepTimes);
    }

    /**
     * Default 30000, unless a stored `ContinueSessionMillis` overrides it.
     */
    public static long getContinueSessionMillis(Context context) {
        return PrefStore.getLong(null, context, "ContinueSessionMillis", continueSessionMillis);
    }

    public static void setContinueSessionMillis(Context context, long value) {
        continueSessionMillis = value;
        PrefStore.put(context, "ContinueSessionMillis", continueSessionMillis);
    }

    /**
     * Cached getter: reflects the stored value only after `load` or `setPackageMaxSize` has run.
     */
    public static long getPackageMaxSize() {
        return packageMaxSize;
    }

    public static void setPackageMaxSize(Context context, long packageSize) {
        packageMaxSize = packageSize;
        PrefStore.put(context, "PackageMaxSize", packageMaxSize);
    }

    /**
     * May already be clamped by `load` because of low storage.
     */
    public static long getMaxBackupSize() {
        return maxBackupSize;
    }

    public static void setMaxBackupSize(Context context, long maxBackupSize) {
        GlobalConfig.maxBackupSize = maxBackupSize;
        PrefStore.put(context, "MaxBackupSize", maxBackupSize);
    }

    /**
     * Default 50 * 1024 * 1024 = 52428800 until `load` reads the stored value.
     */
    public static long getMinStorageSize() {
        return minStorageSize;
    }

    public static void setMinStorageSize(Context context, long minStorageSize) {
        GlobalConfig.minStorageSize = minStorageSize;
        PrefStore.put(context, "MinStorageSize", minStorageSize);
    }

    /**
     * The preference key is spelled "ReportPortocol", and the getter and setter share that
     * spelling.
     */
    public static long getReportProtocol(Context context) {
        return PrefStore.getLong(null, context, "ReportPortocol", reportProtocol);
    }

    public static void setReportProtocol(Context context, long protocol) {
        reportProtocol = protocol;
        PrefStore.put(context, "ReportPortocol", reportProtocol);
    }

    /**
     * Bit flags tested in `load`: 2 enables error reporting and 4 enables the extra config fetch.
     */
    public static long getFeedback() {
        return feedback;
    }

    public static void setFeedback(Context context, long feedback) {
        GlobalConfig.feedback = feedback;
        PrefStore.put(context, "Feedback", feedback);
    }

    public static long getMaxExceptionCount(Context context) {
        return ExtraTagStore.getLong(context, "MaxExceptionCount", maxExceptionCount);
    }

    public static void setMaxExceptionCount(Context context, long value) {
        maxExceptionCount = value;
        PrefStore.put(context, "MaxExceptionCount", maxExceptionCount);
    }

    public static long getReportTimerMaxTime(Context context) {
        return ExtraTagStore.getLong(context, "ReportTimerMaxTime", reportTimerMaxTime);
    }

    public static void setReportTimerMaxTime(Context context, long value) {
        reportTimerMaxTime = value;
        PrefStore.put(context, "ReportTimerMaxTime", reportTimerMaxTime);
    }

    /**
     * Builds a new flag on each call from the stored `LimitItems`, falling back to the current
     * `limitItems`.
     */
    public static ControlFlag getLimitFlag(Context context) {
        return new ControlFlag(CommonUtil.getLongFromSp(context, "LimitItems", limitItems));
    }

    public static void setLimitItems(Context context, long value) {
        CommonUtil.logDebug(TAG, "---------------" + value);
        limitItems = value;
        limitFlag = new ControlFlag(value);
        PrefStore.put(context, "LimitItems", limitItems);
        CommonUtil.logDebug(TAG, "LimitItems:" + limitItems);
    }

    /**
     * Writing through here also feeds the interval table, so a key such as "G3L1" changes what
     * `getG3Interval` falls back to.
     */
    public static void setLongValue(Context context, String key, long value) {
        levelIntervals.put(key, value);
        PrefStore.put(context, key, value);
        CommonUtil.logDebug(TAG, key + ":" + value);
    }

    /**
     * The id is a UUID with its hyphens removed (32 hex characters), made once and kept in
     * `dcsdid.dat`. Any read or write failure returns an empty string, and no id is generated on
     * that call.
     */
    public static String getDeviceId(Context context)//获取每台设备的编号
    {
        String enduserid = "";
        try {
            String path = getStorageDir(context) + "dcsdid.dat";
            enduserid = FileUtil2.readFile(path, 50);
            if (enduserid.length() == 0) {
                enduserid = UUID.randomUUID().toString().replace("-", "");
                FileUtil2.writeFile(path, enduserid);
            }
        } catch (Throwable e) {
            enduserid = "";
        }
        return enduserid;
    }

    //获取时区
    public static float getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        // Converts the raw offset from milliseconds to hours, for example 28800000 → 8.0 or
        // 19800000 → 5.5. Daylight saving is not included because only the raw offset is used.
        float timezone = ((float) tz.getRawOffset()) / 60.0f / 60.0f / 1000.0f;
        return timezone;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Prefers the context cached by `init`. Otherwise it asks the given context for its
     * application context, and if that throws it returns the given context unchanged.
     */
    public static Context resolveContext(Context context) {
        Context ret = context;
        if (applicationContext == null) {
            CommonUtil.logDebug(TAG, "applicationContext is null");
            try {
                ret = context.getApplicationContext();
            } catch (Throwable throwable) {
                // ignore
            }
        } else {
            ret = applicationContext;
        }
        return ret;
    }
}
