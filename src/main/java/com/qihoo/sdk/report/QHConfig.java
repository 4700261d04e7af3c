/*
 * Holds the SDK's process-wide settings as static fields, which the host app sets through public
 * static methods and other SDK code reads through the getters. Some setters only change a field in
 * memory. Others first call GlobalConfig.init with the given context and then write through
 * GlobalConfig, PrefStore or ExtraTagStore, so they need a usable context. Manual mode is the only
 * setting here written to PrefStore, and it is re-read from there on each query. Many of the
 * storing setters wrap their work in try/catch and log failures through CommonUtil instead of
 * passing them to the caller.
 */
package com.qihoo.sdk.report;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.sdk.report.abtest.ABTestListener;
import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.common.ExtraTagStore;
import com.qihoo.sdk.report.common.GlobalConfig;
import com.qihoo.sdk.report.common.HeaderBuilder;
import com.qihoo.sdk.report.common.PrefStore;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据上报配置参数
 */
public class QHConfig {
    /**
     * Kept as a long holding 1 for on and 0 for off so it can go through PrefStore.putLong;
     * isManualMode refreshes this field from the store.
     */
    private static long manualMode = 0;
    private static boolean multiProcessMode = true;
    /**
     * Read as a bit mask by isPerformanceLevel; 0 is the default.
     */
    private static int performanceLevel = 0;
    private static boolean enableBackgroundUpload = false;
    private static boolean debugMode = false;
    private static String longitude;
    private static String latitude;
    private static boolean betaVersion = false;
    private static String basePath = null;
    private static String groupName = "";
    private static boolean fileNameUseAppkey = false;
    private static boolean usePrivatePath = false;
    private static boolean recorderMode = false;
    private static String hostProviderAuthorities = "";
    /**
     * Always between 0 and 180 after setImeiTimeout, starting at 0.
     */
    private static int imeiTimeout = 0;
    /**
     * In milliseconds; only positive values replace this 5000 ms default.
     */
    private static long sessionHeartBeatInterval = 5000L;
    private static boolean openBackGroundSession = false;
    private static boolean autoInitABTest = false;
    /**
     * Keyed by permission name; checkPermission treats a name missing from the map as allowed.
     */
    private static Map<String, Boolean> permissionControl = new HashMap<>();

    /**
     * Read back only through the package-private getABTestListener.
     */
    private static ABTestListener abTestListener = null;

    /**
     * 初始化sdk配置
     *
     * @param context context，application的context，请不要使用activity，service等context，否则有context泄漏问题
     */
    public static void init(Context context) {

        CommonUtil.logDebug("QHConfig", "init: context: " + context);
        try {
            // A null context is logged and the method returns before GlobalConfig.init, so nothing
            // is set up.
            if (context == null) {
                CommonUtil.logErrorMessage("QHConfig", "QHConfig的init方法参数Context对象为空");
                return;
            }
            GlobalConfig.init(context);
        } catch (Throwable e) {
            CommonUtil.logError("QHConfig", "init", e);
        }
    }

    /**
     * 设置是否为手动模式
     *
     * @param context
     * @param on
     */
    public static void setManualMode(Context context, boolean on) {
        CommonUtil.logDebug("QHConfig", "setManualMode: context: " + context + " enabled: " + on);
        // 手动调用onResume等方法的模式(设置为默认为0)
        manualMode = on ? 1L : 0L;
        // Written through PrefStore so that isManualMode can read the stored value instead of
        // relying only on this field.
        PrefStore.putLong(context, "manualMode", manualMode);
    }

    /**
     * 设置自动初始化AB-Test
     *
     */
    public static void autoInitABTest() {
        autoInitABTest = true;
    }

    /**
     * 最终控制权限
     * @param permissions 权限
     * @param value 是否开启权限控制
     */
    public static void addPermissionControl(String permissions, Boolean value) {
        // A second call with the same name replaces the earlier value; storing null makes
        // checkPermission treat the name as allowed.
        permissionControl.put(permissions, value);
    }

    /**
     * 校验权限，未设置时默认允许
     * @param key
     * @return
     */
    public static boolean checkPermission(String key) {
        Boolean ret = permissionControl.get(key);
        // Both a missing key and a stored null give true; only an explicit false denies.
        return ret == null ? true : ret.booleanValue();
    }

    /**
     * 是否自动初始化AB-Test
     */
    public static boolean isAutoInitABTest() {
        return autoInitABTest;
    }

    /**
     * 是否是手动模式
     *
     * @param context {@link Context}
     */
    public static boolean isManualMode(Context context) {
        // The stored value wins, with the current field as the fallback when nothing is stored;
        // the result is also written back into the field.
        manualMode = PrefStore.getLong(null, context, "manualMode", manualMode);
        return manualMode == 1;
    }

    /**
     * 设置appkey
     *
     * @param key {@link String}
     */
    public static void setAppkey(Context context, String key) {

        CommonUtil.logDebug("QHConfig", "setAppkey: context: " + context + " appkey: " + key);
        try {
            // GlobalConfig is initialised before the key is stored, and ExtraTagStore.init runs
            // last, after the key is in place.
            GlobalConfig.init(context);
            CommonUtil.setAppKey(key);
            ExtraTagStore.init();
        } catch (Throwable e) {
            CommonUtil.logError("QHConfig", "setAppkey", e);
        }
    }

    /**
     * 获取是否进行多进程打点模式
     *
     * @return true:是多进程模式，false:不是多进程模式
     */
    public static boolean isMultiProcessMode() {
        return multiProcessMode;
    }

    /**
     * 设置支持多进程打点
     *
     * @param multiProcessMode : 多进程打点开关，如果打开则允许多进程同时打点，默认为:true
     */
    public static void setMultiProcessMode(boolean multiProcessMode) {
        CommonUtil.logDebug("QHConfig", "setMultiProcessMode: enabled: " + multiProcessMode);
        QHConfig.multiProcessMode = multiProcessMode;
    }

    /**
     * 获取数据采集方式
     *
     * @return 0：全部采集(默认) 1：WLAN环境上传（加密） 2：WLAN环境上传（不加密） 3：手机流量（加密） 4：手机流量（不加密） 5：WLAN环境上传（等同1） 6：全部采集（等同0）
     */
    public static int getPerformanceLevel() {
        return performanceLevel;
    }

    /**
     * 设置性能级别
     *
     * @param level 0 全部采集(默认) 1:WLAN环境上传(加密) 2：WLAN环境上传（不加密） 3：手机流量(加密) 4：手机流量（不加密） 5：WLAN环境上传(加密) 6： 全部采集(加密)
     */
    public static void setPerformanceLevel(int level) {
        CommonUtil.logDebug("QHConfig", "setPerformanceLevel: " + level);
        // No range check, so any int is kept and later tested bit by bit in isPerformanceLevel.
        performanceLevel = level;
    }

    /**
     * 新增方法，移除或增加获取权限数据
     *
     * @param position int 8位 （0: 是否获取当前使用应用列表 1: 是否获取手机IMEI号 2: 是否获取已安装应用列表、启动列表及VersionCode
     *            3: 是否获取SimpleInfo 4: 是否获取联系人信息 5: 是否获取手机IMSI号（SIM卡）6: gps信息
     *
     * @param enable
     */
    public static void setPermissionLimit(Context context, int position, boolean enable) {
        // 0 to 63 are exactly the bit positions of a long; any other value logs a warning and
        // leaves the stored flags unchanged.
        if (position < 0 || position > 63) {
            CommonUtil.logWarn("QHConfig", "postion is not available");
            return;
        }
        GlobalConfig.init(context);
        // Shifting a long literal keeps positions 32 to 63 distinct; an int shift would wrap, so 1
        // << 32 would give 1.
        long offset = (1L << position);
        long lastParams = GlobalConfig.getLimitFlag(context)._number;
        // Changes only the one bit: position 3 gives offset 8, so flags 5 become 13 when enabling
        // and 13 go back to 5 when disabling.
        GlobalConfig.setLimitItems(context, enable ? (lastParams | offset) : (lastParams & ~offset));
    }

    /**
     * 判断是是或否是当前性能级别
     *
     * @param performanceType 0 全部采集(默认) 1:WLAN环境上传(加密) 2：WLAN环境上传(不加密) 3：手机流量(加密) 4：手机流量（不加密）5：WLAN环境上传(加密) 6： 全部采集(加密)
     *
     * @return 设置的性能级别和当前提供的性能级别是否相同 true:性能级别相同 false：性能级别不同
     */
    public static boolean isPerformanceLevel(int performanceType) {
        // A subset test: the type matches when all of its bits are set in the level. With level 3,
        // type 1 gives 3 & 1 = 1 (true) and type 2 gives 2 (true), while type 4 gives 0 (false);
        // type 0 matches every level.
        return (performanceLevel & performanceType) == performanceType;
    }

    /**
     * 设置不同网络状态下数据上传间隔时间(过一段时间上传一次缓存在本地的打点日志)
     *
     * @param context Context实例
     * @param netG2   2G网络下的间隔时长,单位ms(数字型)
     * @param netG3   3G网络下的间隔时长,单位ms(数字型)
     * @param netG4   4G网络下的间隔时长,单位ms(数字型)
     * @param netWifi Wifi或有线网络下的间隔时长(数字型)
     */
    public static void setReportTimeInterval(Context context, long netG2, long netG3, long netG4,
            long netWifi) {
        try {
            // Delegates to the six-argument form, with L5 as the upload level.
            setReportTimeInterval(context, netG2, netG3, netG4, netWifi, QHStatAgent.DataUploadLevel.L5);
        } catch (Throwable e) {
            CommonUtil.logError("QHConfig", "setReportTimeInterval", e);
        }
    }

    /**
     * 设置不同网络状态下数据上传间隔时间(过一段时间上传一次缓存在本地的打点日志)
     *
     * @param context       Context实例
     * @param netG2         2G网络下的间隔时长,单位ms(数字型)
     * @param netG3         3G网络下的间隔时长,单位ms(数字型)
     * @param netG4         4G网络下的间隔时长,单位ms(数字型)
     * @param netWifi       Wifi或有线网络下的间隔时长(数字型)
     * @param pushWifiLevel 数据上传等级
     */
    public static void setReportTimeInterval(Context context, long netG2, long netG3, long netG4,
            long netWifi, QHStatAgent.DataUploadLevel pushWifiLevel) {
        try {
            GlobalConfig.init(context);
            // Each network type's interval is stored by its own call under the same upload level;
            // no value is checked here.
            GlobalConfig.setG2Interval(context, netG2, pushWifiLevel);
            GlobalConfig.setG3Interval(context, netG3, pushWifiLevel);
            GlobalConfig.setG4Interval(context, netG4, pushWifiLevel);
            GlobalConfig.setWInterval(context, netWifi, pushWifiLevel);
        } catch (Throwable e) {
            CommonUtil.logError("QHConfig", "setReportTimeInterval", e);
        }
    }

    /**
     * 设置数据采集开关 （通过传参数）
     *
     * @param newValue 第一位（1，0） ：接口2,api开放的数据 第二位：(2，0):api不开放的数据
     */
    public static void setDataGatherSwitch(Context context, long newValue) {
        CommonUtil.logDebug("QHConfig", "setDataGatherSwitch: value:" + newValue);
        try {
            GlobalConfig.init(context);
            // Replaces the whole flag word, unlike setPermissionLimit, which changes a single bit
            // of it.
            GlobalConfig.setLimitItems(context, newValue);
        } catch (Throwable e) {
            CommonUtil.logError("QHConfig", "setDataGatherSwitch", e);
        }
    }

    /**
     * BackgroundService 在后台的间隔时间 （独立进程发送的包间隔时间）
     *
     * @param timeInterval 时长，单位ms
     */
    public static void setSurvivalTimeInterval(Context context, long timeInterval) throws Exception {
        try {
            GlobalConfig.init(context);
            // Only positive intervals are stored; zero or a negative value raises an exception
            // that the catch below logs, so nothing is stored.
            if (timeInterval > 0) {
                GlobalConfig.setTimeIntervalBg(context, timeInterval);
            } else {
                throw new Exception("间隔必须大于0");
            }
        } catch (Throwable e) {
            CommonUtil.logError("QHConfig", "setSurvivalTimeInterval", e);
        }
    }

    /**
     * 设置是否允许后台上传数据,默认不允许后台上传
     *
     * @param enable
     */
    public static void setEnableBackgroundUpload(Context context, boolean enable) {
        CommonUtil.logDebug("QHConfig", "setEnableBackgroundUpload: context: " + context +
                " enabled: " + enable);
        // Kept in memory only; nothing is written to storage.
        enableBackgroundUpload = enable;
    }

    /**
     * 获取是否上传后台
     *
     * @return the enableBackgroundUpload
     */
    public static boolean isEnabledBackgroundUpload() {
        CommonUtil.logDebug("QHConfig", "isEnabledBackgroundUpload");
        return enableBackgroundUpload;
    }

    /**
     * 获取是否处于debug模式
     *
     * @return the debugMode
     */
    public static boolean isDebugMode(Context context) {
        CommonUtil.logDebug("QHConfig", "isDebugMode");
        return debugMode;
    }

    /**
     * 设置是否是debug模式
     *
     * @param isDebugMode boolean值
     */
    public static void setDebugMode(Context context, boolean isDebugMode) {
        CommonUtil.logDebug("QHConfig",
                "setDebugMode context: " + context + " isDebugMode: " + isDebugMode);
        QHConfig.debugMode = isDebugMode;
    }

    /**
     * 设置地理位置信息
     *
     * @param longitude 经度类型:double 范围:0 l 360
     * @param latitude  纬度类型:double 范围:-90 l 90
     */
    public static void setLocation(double longitude, double latitude) {
        CommonUtil.logDebug("QHConfig",
                "setLocation: longitude: " + longitude + " latitude: " + latitude);
        // Stored as the decimal text of the doubles, so 116.5 becomes "116.5"; both getters return
        // null until this has been called.
        QHConfig.longitude = String.valueOf(longitude);
        QHConfig.latitude = String.valueOf(latitude);
    }

    /**
     * 获取经度
     *
     * @return
     */
    public static String getLongitude() {
        return longitude;
    }

    /**
     * 获取纬度
     *
     * @return
     */
    public static String getLatitude() {
        return latitude;
    }

    /**
     * 设置数据采集层级
     *
     * @param context       上下文
     * @param type          发送类型
     * @param uploadLevel   采集层级等级
     */
    public static void setDataUploadLevel(Context context, QHStatAgent.DataType type,
            QHStatAgent.DataUploadLevel uploadLevel) {
        CommonUtil.logDebug("QHConfig",
                "setDataUploadLevel: context: " + context + " type: " + type + " uploadLevel: " + uploadLevel);
        try {
            GlobalConfig.init(context);
            // The key is "DataUploadLevel" plus the enum constant name of type, and the value is
            // the constant name of uploadLevel; a null type or level throws inside the try and is
            // logged.
            ExtraTagStore.putString(context, "DataUploadLevel" + type.name(), uploadLevel.name());
        } catch (Throwable e) {
            CommonUtil.logError("QHConfig", "setDataUploadLevel", e);
        }

    }

    /**
     * 获取是否是内部测试版本
     *
     * @param context 上下文
     *
     * @return 是否是测试版本
     */
    public static boolean isBetaVersion(Context context) {
        return betaVersion;
    }

    /**
     * 设置是否是内部测试版本
     *
     * @param context 上下文
     * @param isBeta  内部版本
     */
    public static void setBetaVersion(Context context, boolean isBeta) {
        CommonUtil.logDebug("QHConfig", "setBetaVersion: context: " + context + " isBeta: " + isBeta);
        QHConfig.betaVersion = isBeta;
    }

    /**
     * 获取内部数据文件存储路径
     *
     * @return the basePath data base path.
     */
    public static String getBasePath() {
        return basePath;
    }

    /**
     * 设置qdas使用文件路径
     *
     * @param basePath 内部文件存储地址
     */
    public static void setBasePath(String basePath) {
        CommonUtil.logDebug("QHConfig", "setBasePath: path: " + basePath);
        QHConfig.basePath = basePath;
    }

    /**
     * @return the groupName
     */
    @Deprecated
    public static String getGroupName() {
        return groupName;
    }

    /**
     * 设置groupName 文件名称，用于区分SDK
     *
     * @param groupName 文件名称，组名称
     */
    @Deprecated
    public static void setGroupName(String groupName) {
        CommonUtil.logDebug("QHConfig", "setGroupName: name: " + groupName);
        QHConfig.groupName = groupName;
    }

    public static boolean isOpenBackGroundSession() {
        return openBackGroundSession;
    }

    public static void setOpenBackGroundSession(boolean isEnable) {
        CommonUtil.logDebug("QHConfig", "setOpenBackGroundSession: isEnable: " + isEnable);
        QHConfig.openBackGroundSession = isEnable;
    }

    /**
     * fileName 是否使用APPKEYNAME
     */
    public static boolean isFileNameUseAppkey() {
        return fileNameUseAppkey;
    }

    /**
     * setFileNameUseAppkey
     *
     * @param fileNameUseAppkey false : 文件名使用name true : 文件名使用appkey
     */
    public static void setFileNameUseAppkey(boolean fileNameUseAppkey) {
        CommonUtil.logDebug("QHConfig", "setFileNameUseAppkey: fileNameUseAppkey: " + fileNameUseAppkey);
        QHConfig.fileNameUseAppkey = fileNameUseAppkey;
    }

    public static boolean isUsePrivatePath() {
        return usePrivatePath;
    }

    /**
     * usePrivatePath
     *
     * @param usePrivatePath true：私有文件目录
     */
    public static void setUsePrivatePath(boolean usePrivatePath) {
        CommonUtil.logDebug("QHConfig", "setUsePrivatePath: usePrivatePath: " + usePrivatePath);
        QHConfig.usePrivatePath = usePrivatePath;
    }

    /**
     * 设置版本号
     *
     * @param versionName versionName
     */
    public static void setVersionName(String versionName) {
        CommonUtil.logDebug("QHConfig", "setVersionName: versionName: " + versionName);
        try {
            GlobalConfig.setVersion(versionName);
        } catch (Throwable e) {
            CommonUtil.logError("QHConfig", "setVersionName", e);
        }
    }

    /**
     * 设置qdas数据上传服务器地址
     *
     * @param serverAddress 用于设置qdas数据上传服务器地址
     */

    public static boolean setReportServer(ReportServerAddress serverAddress) {
        CommonUtil.logDebug("QHConfig", serverAddress != null ? serverAddress.toString() :
                "address is null ");
        CommonUtil.logWarn("QHConfig", "在Android P（即Android 9.0）开始，如果您的应用TargetSDK版本" +
                ">=28，将默认禁止明文HTTP协议网络传输");
        try {
            // Each of the four address groups is parsed in its own try block, so a failure in one
            // is logged and the others are still tried. startsWith("http") accepts both http and
            // https schemes. An address with no scheme makes getScheme return null, and a null
            // serverAddress also throws; both cases end in the catch for that block.
            if (Uri.parse(serverAddress.serverUrl).getScheme().startsWith("http")) {
                // Fixed paths are appended to the given base, so one base address sets both the
                // report and the update endpoint.
                GlobalConfig.reportUrl = serverAddress.serverUrl + "/pstat/plog.php";
                GlobalConfig.updateUrl = serverAddress.serverUrl + "/update/update.php";
                CommonUtil.logDebug("QHConfig", "set serverUrl: " + serverAddress.serverUrl);
            } else {
                CommonUtil.logWarn("QHConfig", "修改Qdas SDK打点地址失败，格式应为：https(s)://p.s.example");
            }
        } catch (Exception e) {
            CommonUtil.logError("QHConfig", "serverUrl", e);
        }

        try {
            if (Uri.parse(serverAddress.configServerUrl).getScheme().startsWith("http")) {
                // Unlike the other three groups, this address is stored as given, with no path
                // appended.
                GlobalConfig.sdkHost = serverAddress.configServerUrl;
                CommonUtil.logDebug("QHConfig", "set configServerUrl: " + serverAddress.configServerUrl);
            } else {
                CommonUtil.logWarn("QHConfig", "修改Qdas SDK云控地址失败，格式应为：https(s)://sdk.s.example");
            }
        } catch (Exception e) {
            CommonUtil.logError("QHConfig", "controlUrl", e);
        }

        try {
            if (Uri.parse(serverAddress.abtestServerUrl).getScheme().startsWith("http")) {
                GlobalConfig.abTestUrl = serverAddress.abtestServerUrl + "/abtest/cloud.so";
                CommonUtil.logDebug("QHConfig","set abtestServerUrl: " + serverAddress.abtestServerUrl);
            } else {
                CommonUtil.logWarn("QHConfig", "修改Qdas SDK ABTest实验更新地址失败，格式应为：http(s)://abtest.m.s.example");
            }
        } catch (Exception e) {
            CommonUtil.logError("QHConfig", "abtestUrl", e);
        }

        try {
            if (Uri.parse(serverAddress.appActiveUrl).getScheme().startsWith("http")) {
                // One base address yields the three endpoints under /app.
                GlobalConfig.acUrl = serverAddress.appActiveUrl + "/app/ac.do";
                GlobalConfig.ac1Url = serverAddress.appActiveUrl + "/app/ac1.do";
                GlobalConfig.sdkUrl = serverAddress.appActiveUrl + "/app/sdk.do";

                CommonUtil.logDebug("QHConfig", "set appActiveUrl: " + serverAddress.appActiveUrl);
            } else {
                CommonUtil.logWarn("QHConfig", "修改Qdas SDK appActiveUrl地址失败，格式应为：http(s)://xxx.xxx.xx");
            }
        } catch (Exception e) {
            CommonUtil.logError("QHConfig", "activeUrl", e);
        }
        // Returns true in every case, even when every address was rejected.
        return true;
    }

    /**
     * 设置AB实验，ABTestCase指定实验，ABTestTag设置实验用户分组
     * testCase为空时清除已设置的实验
     *
     * @param context  Context
     * @param testCase AbTestTag 需要关联获取实验内容的key
     * @param tag      AbTestTag 需要关联获取实验内容的值
     */
    public static void setAbTestTag(Context context, String testCase, AbTestTag tag) {
        CommonUtil.logDebug("QHConfig",
                "setAbTestTag: context: " + context + " testCase: " + testCase + " tag: " + tag);
        try {
            GlobalConfig.init(context);
            // A null or empty case clears both stored entries instead of writing new ones.
            if (TextUtils.isEmpty(testCase)) {
                ExtraTagStore.remove(context, "AbTestCase");
                ExtraTagStore.remove(context, "AbTestTag");
                CommonUtil.logDebug("QHConfig", "clearAbTest");
            } else {
                ExtraTagStore.putString(context, "AbTestCase", testCase);
                // The tag must be non-null when a case is given, since tag.name() is called on it;
                // a null tag throws and the catch logs it.
                ExtraTagStore.putString(context, "AbTestTag", tag.name());
                CommonUtil.logDebug("QHConfig", "setAbTest:Case=" + testCase + ",Tag=" + tag);
            }
            // Headers are written in both branches, so after a clear they receive the empty case
            // and whatever tag was passed.
            HeaderBuilder.putHeader(CommonUtil.loadAppKey(context), "abt", testCase);
            HeaderBuilder.putHeader(CommonUtil.loadAppKey(context), "ab", tag);
        } catch (Throwable e) {
            CommonUtil.logError("QHConfig", "", e);
        }
    }

    /**
     * 是否是单存储
     * @return
     */
    public static boolean isRecorderMode() {
        return recorderMode;
    }

    /**
     * 设置存储模式
     * @param isSingleMode
     */
    public static void setIsRecorderMode(boolean isSingleMode) {
        recorderMode = isSingleMode;
    }

    /**
     * 获取宿主ContentProvider的名称
     *
     * @return
     */
    public static String getHostProviderAuthorities() {
        return hostProviderAuthorities;
    }

    /**
     * 设置宿主ContentProvider的名称
     *
     * @param hostProviderAuthority
     */
    public static void setHostProviderAuthorities(String hostProviderAuthority) {
        hostProviderAuthorities = hostProviderAuthority;
    }

    /**
     * 获取imei的最大超时时长
     *
     * @return
     */
    public static int getImeiTimeout() {
        return imeiTimeout;
    }

    /**
     * @param maxTime 最大超时时长，限定在0到180之间
     */
    public static void setImeiTimeout(int maxTime) {
        CommonUtil.logDebug("QHConfig", "setImeiTimeout: maxTime: " + maxTime);
        // Clamps into 0 to 180: 200 becomes 180, -5 becomes 0, and 90 is kept.
        maxTime = maxTime > 180 ? 180 : maxTime;
        maxTime = maxTime < 0 ? 0 : maxTime;
        imeiTimeout = maxTime;
    }

    public static long getSessionHeartBeatInterval() {
        return sessionHeartBeatInterval;
    }

    /**
     * 设置打点触发的时长基准
     *
     * @param sessionHeartBeatInterval 单位毫秒
     */
    public static void setSessionHeartBeatInterval(long sessionHeartBeatInterval) {
        CommonUtil.logDebug("QHConfig", "setSessionHeartBeatInterval: interval: " + sessionHeartBeatInterval);
        // Zero or negative values are ignored, and the previous interval stays in effect.
        if (sessionHeartBeatInterval > 0)
            QHConfig.sessionHeartBeatInterval = sessionHeartBeatInterval;
    }

    /**
     * 设置ABTest 更新策略监听器
     *
     * @param abTestListener
     */
    public static void setABTestListener(ABTestListener abTestListener) {
        CommonUtil.logDebug("QHConfig", "setABTestListener: listener: " + abTestListener);
        QHConfig.abTestListener = abTestListener;

    }

    static ABTestListener getABTestListener() {
        return abTestListener;
    }


    /**
     * 设置qdas数据文件存储路径
     *
     * @param dirName 文件名
     */
    public static void setDataBaseName(String dirName) {
        // A null or empty name only logs a warning and leaves persistenceDir as it was; otherwise
        // "qdas" becomes "qdas/sdk/persistence/".
        if (TextUtils.isEmpty(dirName)) {
            CommonUtil.logWarn("QHConfig", "setDataBaseName 修改数据的存储目录名字失败!");
        } else {
            GlobalConfig.persistenceDir = dirName + "/sdk/persistence/";
        }
    }

}
