/*
 * Returns device identifiers by integer type. Each stored type uses a lazily built DeviceIdManager
 * that reads one ID from three places: a settings key, a cache entry and a file on external
 * storage. Most types return the stored value first and compute a fresh one through DeviceIdUtil
 * only when none is stored. They write it back when isRefreshDue allows, stamping "LastTime_" plus
 * the type number. The first getDeviceId call starts a file watcher on the SDK directory; init
 * sets the app key used by type 22's server request, and errors become "".
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class QHDevice {
    /**
     * Public type codes accepted by getDeviceId(Context, int); DataType maps its constants onto
     * these and onto the lower codes.
     */
    public static final int IDT_M1 = 20;
    public static final int IDT_M2 = 21;
    public static final int IDT_QDID = 23;
    public static final int IDT_DM1 = 24;

    /**
     * Set by init and sent in type 22's server request body.
     */
    static String appKey;
    /**
     * setNidServer replaces this with the given base followed by the API path.
     */
    static String nidUrl = "https://nid.example/api/v1/newid";
    static boolean debugEnabled = false;
    static String channel = "example";

    /**
     * 缓存时间，单位秒，上限180秒
     */
    protected static int cacheTime = 0;

    /**
     * Names mapped to false switch a permission off; checkPermission treats names that were never
     * added as allowed.
     */
    private static final Map<String, Boolean> permissionMap = new HashMap<String, Boolean>();
    /**
     * Each store is created on the first lookup of its type and reused for the life of the
     * process.
     */
    private static DeviceIdManager androidIdStore;
    private static DeviceIdManager qdidStore;
    private static DeviceIdManager serialNoStore;
    private static DeviceIdManager macStore;
    private static DeviceIdManager imeisStore;
    private static DeviceIdManager imeiStore;
    private static DeviceIdManager newIdStore;
    private static DeviceIdManager dm1Store;

    protected static void warmUp(Context appCtx) {
        getDm1Store(appCtx).clearCurrentId();
    }

    public static void addPermissionControl(String permissionName, Boolean enabled) {
        permissionMap.put(permissionName, enabled);
    }

    /**
     * Only an explicit false denies. After addPermissionControl("x", false), "x" is denied while
     * any unlisted name is allowed, and a stored null also counts as allowed.
     */
    public static boolean checkPermission(String permissionName) {
        Boolean enabled = permissionMap.get(permissionName);
        return enabled == null || enabled;
    }

    /**
     * Synchronized so that warmUp, reset and type 24 lookups on different threads share one store.
     */
    private static synchronized DeviceIdManager getDm1Store(Context appCtx) {
        if (null == dm1Store) {
            dm1Store = new DeviceIdManager();
            dm1Store.addSource(new DeviceIdManager.SettingsIdSource(appCtx, true, "DC_DeviceId_D_M1"));
            dm1Store.addSource(new DeviceIdManager.CacheIdSource(appCtx, true, "SP_DM1"));
            dm1Store.addSource(new DeviceIdManager.SdcardIdSource(appCtx, true, ".deviceId", "FILE_DM1"));
            dm1Store.sortSources();
        }
        return dm1Store;
    }

    /**
     * 重新计算并保存DM1
     */
    private static void resetDmDeviceId(Context appCtx) {
        // Only a non-empty device ID is hashed with md5Hex and saved, so an empty lookup leaves
        // the old value in place.
        DeviceIdManager dm1Store = getDm1Store(appCtx);
        String deviceId = DeviceIdUtil.getDeviceIdWithRetry(appCtx);
        if (!TextUtils.isEmpty(deviceId)) {
            dm1Store.saveDeviceId(DeviceIdUtil.md5Hex(deviceId));
        }
    }

    @Deprecated
    public static String getDeviceId(Context context, QHDevice.DataType type) {
        // Delegates with the enum's code, so DataType.MAC becomes 3.
        return getDeviceId(context.getApplicationContext(), type.getValue());
    }

    private static volatile FileChangeObserver fileWatcher = null;

    @Deprecated
    public static String getDeviceId(Context context, int dataType) {
        Context appCtx = context.getApplicationContext();
        // 监听数据缓存文件变化
        try {
            // Double-checked start: the volatile field plus the class lock ensure that only one
            // watcher is created, even when several threads make their first call together.
            if (fileWatcher == null) {
                synchronized (QHDevice.class) {
                    if (fileWatcher == null) {
                        fileWatcher = new FileChangeObserver(appCtx, FileUtils2.getSdkDir(appCtx));
                        fileWatcher.startWatching();
                    }
                }
            }
            switch (dataType) {
                case 1: {
                    if (androidIdStore == null) {
                        androidIdStore = new DeviceIdManager();
                        androidIdStore.addSource(new DeviceIdManager.SettingsIdSource(appCtx, true, "360DC_DeviceID"));
                        androidIdStore.addSource(new DeviceIdManager.CacheIdSource(appCtx, true, "360DC_DeviceID"));
                        androidIdStore.addSource(new DeviceIdManager.SdcardIdSource(appCtx, true, ".iddata", null));
                        androidIdStore.sortSources();
                    }

                    // Type 1 gathers every ID the sources hold together with the local one, sorted
                    // so the joined string is the same across calls.
                    List<String> androidIdList = DeviceIdUtil.buildIdList(appCtx, androidIdStore);
                    Collections.sort(androidIdList);
                    StringBuilder sb = new StringBuilder();
                    for (String id : androidIdList) {
                        sb.append(',').append(id);
                    }
                    String deviceId = "";
                    // Drops the leading comma: ["a","b"] builds ",a,b" and yields "a,b", while an
                    // empty list yields "".
                    if (sb.length() > 0) {
                        deviceId = sb.substring(1);
                        DeviceIdUtil.logDebug("QHDevice", "AndroidID=" + deviceId, null);
                    }
                    // 到期时储存当前值
                    if (androidIdStore.isRefreshDue(appCtx, dataType)) {
                        // The full joined list is saved before the trimming below.
                        androidIdStore.saveDeviceId(deviceId);
                        FileUtils2.putCacheValue(appCtx, "LastTime_" + dataType, System.currentTimeMillis());
                    }
                    // ID过多时，只取本机ID加随机的至多9个其他ID
                    if (androidIdList.size() > 10) {
                        String androidId = DeviceIdUtil.getAndroidId(appCtx);
                        androidIdList.remove(androidId);
                        int size = androidIdList.size();
                        // Doubling the list after removing the local ID lets a nine-wide window
                        // starting at any random index wrap around. With 12 IDs including the
                        // local one, 11 remain and the list grows to 22; rd falls in 0..10, and
                        // indices rd..rd+8 cover nine distinct others.
                        androidIdList.addAll(androidIdList);
                        int rd = new Random().nextInt(size);
                        StringBuilder sb2 = new StringBuilder(androidId);
                        for (int i = rd; i < androidIdList.size() && i < rd + 9; i++) {
                            String s = androidIdList.get(i);
                            // An ID already contained in the result string is not appended again.
                            if (sb2.indexOf(s) < 0) {
                                sb2.append(",").append(s);
                            }
                        }
                        deviceId = sb2.toString();
                    }
                    return deviceId;
                }
                case 2: {
                    if (serialNoStore == null) {
                        serialNoStore = new DeviceIdManager();
                        serialNoStore.addSource(new DeviceIdManager.SettingsIdSource(appCtx, false, "360DC_DeviceId_SerialNo"));
                        serialNoStore.addSource(new DeviceIdManager.CacheIdSource(appCtx, false, "SerialNo"));
                        serialNoStore.addSource(new DeviceIdManager.SdcardIdSource(appCtx, false, ".deviceId", "SerialNo"));
                        serialNoStore.sortSources();
                    }
                    // The stored value comes first; a device serial is read and hashed with md5Hex
                    // only when nothing is stored.
                    String id = serialNoStore.getBestDeviceId();
                    if (TextUtils.isEmpty(id)) {
                        id = DeviceIdUtil.getSerialNumber();
                        if (!TextUtils.isEmpty(id)) {
                            id = DeviceIdUtil.md5Hex(id);
                        }
                    }
                    // 到期时储存一次
                    if (serialNoStore.isRefreshDue(appCtx, dataType)) {
                        serialNoStore.saveDeviceId(id);
                        FileUtils2.putCacheValue(appCtx, "LastTime_" + dataType, System.currentTimeMillis());
                    }
                    return id;
                }
                case 3: {
                    if (macStore == null) {
                        macStore = new DeviceIdManager();
                        macStore.addSource(new DeviceIdManager.SettingsIdSource(appCtx, false, "360DC_DeviceId_MAC"));
                        macStore.addSource(new DeviceIdManager.CacheIdSource(appCtx, false, "MAC"));
                        macStore.addSource(new DeviceIdManager.SdcardIdSource(appCtx, false, ".deviceId", "MAC"));
                        macStore.sortSources();
                    }
                    String id = macStore.getBestDeviceId();
                    if (TextUtils.isEmpty(id)) {
                        id = DeviceIdUtil.getMacAddress(appCtx);
                        if (!TextUtils.isEmpty(id)) {
                            id = DeviceIdUtil.md5Hex(id);
                        }
                    }
                    // 到期时储存一次
                    if (macStore.isRefreshDue(appCtx, dataType)) {
                        macStore.saveDeviceId(id);
                        FileUtils2.putCacheValue(appCtx, "LastTime_" + dataType, System.currentTimeMillis());
                    }
                    return id;
                }
                case 4: {
                    if (imeisStore == null) {
                        imeisStore = new DeviceIdManager();
                        imeisStore.addSource(new DeviceIdManager.SettingsIdSource(appCtx, true, "SETTING_KEY_IMEIS"));
                        imeisStore.addSource(new DeviceIdManager.CacheIdSource(appCtx, true, "DC_IMEIS"));
                        imeisStore.addSource(new DeviceIdManager.SdcardIdSource(appCtx, true, ".deviceId", "IMEIS"));
                        imeisStore.sortSources();
                    }

                    // Type 4 unions the device's current IMEIs with those saved earlier, so an
                    // IMEI once seen keeps being reported.
                    Set<String> imeiSet = DeviceIdUtil.getImeiSet(appCtx);

                    // 与储存的数据合并，并存回
                    String ids = imeisStore.getBestDeviceId();
                    if (!TextUtils.isEmpty(ids)) {
                        // The saved form is the Set's toString, e.g. "[a, b]": stripping the
                        // brackets, splitting on commas and trimming each part gives a and b back.
                        String body = ids.trim();
                        if (body.startsWith("[") && body.endsWith("]")) {
                            body = body.substring(1, body.length() - 1);
                        }
                        for (String s : body.split(",")) {
                            s = s.trim();
                            if (!TextUtils.isEmpty(s)) {
                                imeiSet.add(s);
                            }
                        }
                    }
                    if (!imeiSet.isEmpty()) {
                        // The plain values are stored, while the caller gets md5Hex of each joined
                        // by commas, with the substring dropping the trailing comma.
                        imeisStore.saveDeviceId(imeiSet.toString());
                        StringBuilder sb = new StringBuilder();
                        for (String imei : imeiSet) {
                            sb.append(DeviceIdUtil.md5Hex(imei)).append(',');
                        }
                        return sb.substring(0, sb.lastIndexOf(","));
                    }
                    // With no IMEI at all, the switch ends here and the method returns "".
                    break;
                }
                // Codes 5 to 9 return raw values straight from DeviceIdUtil or the cache, with no
                // store involved.
                case 5:
                    return DeviceIdUtil.getAndroidId(appCtx);
                case 6:
                    return DeviceIdUtil.getSerialNumber();
                case 7:
                    return DeviceIdUtil.getDeviceIdWithRetry(appCtx);
                case 8:
                    return DeviceIdUtil.getMacAddress(appCtx);
                case 9:
                    return FileUtils2.getCacheString(appCtx, "M2", "");
                case IDT_M1: {
                    if (imeiStore == null) {
                        imeiStore = new DeviceIdManager();
                        imeiStore.addSource(new DeviceIdManager.SettingsIdSource(appCtx, false, "360DC_DeviceId_IMEI"));
                        imeiStore.addSource(new DeviceIdManager.CacheIdSource(appCtx, false, "IMEI"));
                        imeiStore.addSource(new DeviceIdManager.SdcardIdSource(appCtx, false, ".deviceId", "IMEI"));
                        imeiStore.sortSources();
                    }
                    String id = imeiStore.getBestDeviceId();
                    // 无缓存ID时计算新值
                    if (TextUtils.isEmpty(id)) {
                        id = DeviceIdUtil.getDeviceIdWithRetry(appCtx);
                        if (!TextUtils.isEmpty(id)) {
                            id = DeviceIdUtil.md5Hex(id);
                        } else {
                            // Within the first 600000 ms (ten minutes) of uptime, an empty lookup
                            // returns "" at once. After that, an empty result falls through to
                            // whatever the store holds.
                            if (SystemClock.elapsedRealtime() < 10 * 60 * 1000) {
                                // 系统可能刚启动，因为可能还未初始化，故不应该报错。
                                DeviceIdUtil.logDebug("QHDevice", "获取失败，系统可能未初始化", null);
                                return "";
                            }
                        }
                    }
                    // 到期时储存一次
                    if (!TextUtils.isEmpty(id) && imeiStore.isRefreshDue(appCtx, dataType)) {
                        imeiStore.saveDeviceId(id);
                        FileUtils2.putCacheValue(appCtx, "LastTime_" + dataType, System.currentTimeMillis());
                    }
                    // The return value is read back from the store, not taken from the local id.
                    return imeiStore.getBestDeviceId();
                }
                case IDT_M2:
                    return DeviceIdUtil.getOrCreateM2Id(appCtx);
                case 22: {
                    // 本地获取
                    if (newIdStore == null) {
                        newIdStore = new DeviceIdManager();
                        newIdStore.addSource(new DeviceIdManager.SettingsIdSource(appCtx, false, "360DC_DeviceId_NEWID"));
                        newIdStore.addSource(new DeviceIdManager.CacheIdSource(appCtx, false, "DC_NEWID"));
                        newIdStore.addSource(new DeviceIdManager.SdcardIdSource(appCtx, false, ".deviceId", "NEWID"));
                        newIdStore.sortSources();
                    }
                    // Type 22 never computes locally. With nothing stored it returns "" now and
                    // submits a background request; a "nid" in the response is saved, so a later
                    // call finds it.
                    String id = newIdStore.getBestDeviceId();
                    // 网络获取
                    if (TextUtils.isEmpty(id)) {
                        final Context ctx = appCtx.getApplicationContext();
                        Runnable getter = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Without a network the task just ends, and the next empty
                                    // lookup submits another.
                                    if (!DeviceIdUtil.isNetworkAvailable(ctx)) {
                                        return;
                                    }
                                    //请求网络
                                    String ret = DeviceIdUtil.postDeviceData(ctx, DeviceIdUtil.buildUploadData(ctx, appKey));
                                    if (!TextUtils.isEmpty(ret)) {
                                        //解析
                                        DeviceIdUtil.logDebug("QHDevice", "nid: " + ret, null);
                                        JSONObject json = new JSONObject(ret);
                                        String nid = json.optString("nid", null);
                                        //保存
                                        if (!TextUtils.isEmpty(nid)) {
                                            newIdStore.saveDeviceId(nid);
                                        }
                                    }
                                } catch (Throwable e) {
                                    DeviceIdUtil.logDebug("QHDevice", "", e);
                                }
                            }
                        };
                        DeviceIdUtil.executor.submit(getter);
                    }
                    return id;
                }
                case IDT_QDID: {
                    if (qdidStore == null) {
                        qdidStore = new DeviceIdManager();
                        qdidStore.addSource(new DeviceIdManager.SettingsIdSource(appCtx, false, "SETTING_KEY_QDID"));
                        qdidStore.addSource(new DeviceIdManager.CacheIdSource(appCtx, false, "QDID"));
                        qdidStore.addSource(new DeviceIdManager.SdcardIdSource(appCtx, false, ".deviceId", "QDID"));
                        qdidStore.sortSources();
                    }
                    String id = qdidStore.getBestDeviceId();
                    // 获取最新值
                    if (TextUtils.isEmpty(id)) {
                        // With nothing stored, a fingerprint is computed by DeviceIdUtil.
                        id = DeviceIdUtil.getDeviceFingerprint(appCtx);
                    }
                    // 到期时储存一次
                    if (!TextUtils.isEmpty(id) && qdidStore.isRefreshDue(appCtx, dataType)) {
                        qdidStore.saveDeviceId(id);
                        FileUtils2.putCacheValue(appCtx, "LastTime_" + dataType, System.currentTimeMillis());
                    }
                    return id;
                }
                case IDT_DM1:
                    // Type 24 saves a freshly computed value at once, without the refresh-due
                    // gate, even when that value is empty.
                    DeviceIdManager dm1Store = getDm1Store(appCtx);
                    String ret = dm1Store.getBestDeviceId();
                    if (TextUtils.isEmpty(ret)) {
                        ret = DeviceIdUtil.getDeviceIdWithRetry(appCtx);
                        if (!TextUtils.isEmpty(ret)) {
                            ret = DeviceIdUtil.md5Hex(ret);
                        }
                        dm1Store.saveDeviceId(ret);
                    }
                    return ret;
                default:
                    return "";
            }
        } catch (Throwable e) {
            DeviceIdUtil.logDebug("QHDevice", "", e);
        }
        return "";
    }

    /**
     * cacheTime is clamped to 1..180 seconds: 300 becomes 180, 60 stays 60, and 0 or a negative
     * value leaves the previous setting. An empty channel keeps the default.
     */
    public static void init(String _appKey, String _chanelId, int cacheTTLSecond, boolean debug) {
        appKey = _appKey;
        if (!TextUtils.isEmpty(_chanelId)) {
            channel = _chanelId;
        }
        if (cacheTTLSecond > 0) {
            cacheTime = cacheTTLSecond > 180 ? 180 : cacheTTLSecond;
            cacheTime = cacheTime < 0 ? 0 : cacheTime;
        }
        debugEnabled = debug;
    }

    /**
     * 重置deviceid，目前只处理IDT_DM1
     */
    public static void reset(Context appCtx, final int type) {
        // The work runs on the DeviceIdUtil executor and this call returns at once. Types other
        // than IDT_DM1 do nothing, and every failure, including the submit, is swallowed.
        try {
            final Context appCtx2 = appCtx.getApplicationContext();
            Runnable getter = new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (type) {
                            case IDT_DM1:
                                resetDmDeviceId(appCtx2);
                                break;
                            default:
                                break;
                        }
                    } catch (Throwable e) {
                        DeviceIdUtil.logDebug("QHDevice", "reset", e);
                    }
                }
            };
            DeviceIdUtil.executor.submit(getter);
        } catch (Throwable e1) {
        }
    }

    /**
     * 设置NID服务器
     */
    public static void setNidServer(String nidUrl) {
        // A null or empty argument keeps the current server.
        if (!TextUtils.isEmpty(nidUrl)) {
            QHDevice.nidUrl = nidUrl + "/api/v1/newid";
        }
    }

    @Deprecated
    public enum DataType {
        /**
         * Each constant carries the code that getDeviceId(Context, int) switches on; IMEI maps to
         * IDT_M1 (20) and M2 to IDT_M2 (21).
         */
        IMEI(20),
        AndroidID(1),
        SerialNo(2),
        MAC(3),
        M2(21),
        QDID(23);
        private final int value;

        DataType(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }

}
