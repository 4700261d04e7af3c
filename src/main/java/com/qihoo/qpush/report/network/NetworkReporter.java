/*
 * Sends analytics JSON to a server through a list of uploaders built from the configured protocol
 * string. initNetworks must run first, because it fills the shared uploader list and sets the
 * static application context that the queue and send paths read. Queued packages are read one line
 * at a time from a file and wrapped by DataUploader. They then go to sendData, which adds header
 * fields through fillHeader and tries each uploader in turn. Per-app-key send counts, the last
 * failed uploader with its error, and the last Android ID sent are kept in preferences between
 * sends.
 */
package com.qihoo.qpush.report.network;

import android.content.Context;

import com.qihoo.sdk.qhdeviceid.QHDevice;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.cache.DataUploader;
import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.common.DailyRecord;
import com.qihoo.sdk.report.common.FileLocker;
import com.qihoo.sdk.report.common.GlobalConfig;
import com.qihoo.sdk.report.common.HeaderBuilder;
import com.qihoo.sdk.report.common.JsonUtil;
import com.qihoo.sdk.report.common.LineFile;
import com.qihoo.sdk.report.common.PrefStore;
import com.qihoo.sdk.report.event.AnalyticsInitializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NetworkReporter {

    public static boolean enabled = true;


    /**
     * Uploaders in the order initNetworks created them; sendData tries them in this order and
     * stops at the first success. Each initNetworks call appends to this list.
     */
    private static List<Uploader> networks = new ArrayList();

    // 读取失败时返回1
    public static long getTimes(Context context, String str) {
        // GlobalConfig keeps one count per key; fillHeader passes the header app key here and
        // writes the result into header field "tt".
        try {
            return GlobalConfig.readCount(context, str);
        } catch (Exception e) {
            CommonUtil.logError("Network", "", e);
            return 1L;
        }
    }

    /**
     * Reads, adds one and writes back while holding the class lock, so two successful sends in
     * this process cannot both read the same count; a stored 4 becomes 5.
     */
    public static synchronized void incrementTimes(Context context, String str) {
        long timss = 1 + GlobalConfig.readCount(context, str);
        CommonUtil.log("Network", timss + "--------------ttimes\u52a0\u4e861");
        GlobalConfig.writeCount(context, timss, str);
    }
    // 静态变量，实现 Context 全局通信
    private static Context appContext;

    /**
     * Each of the first ten characters of the protocol string selects an uploader type. With "10",
     * position 0 gives an uploader and position 1 gives none, so one protocol is logged.
     */
    public static void initNetworks(Context context) {
        String str = "";
        str = str + GlobalConfig.getReportProtocol(context);
        for (int i = 0; i < 10; i++) {
            Uploader network = createNetwork(context, str, i);
            if (network != null) {
                networks.add(network);
            }
        }
        CommonUtil.log("Network", "共有" + networks.size() + "个协议");
        // The queue path and the report lock both depend on this field, so sendNextPackage and
        // reportRealtime need initNetworks (or fillHeader) to have run first.
        appContext = context.getApplicationContext();
    }

    /**
     * Returns null for any position that is not the digit 1. A non-digit, or a position past the
     * end, makes parseInt or substring throw, and the empty catch turns that into null.
     */
    private static Uploader createNetwork(Context context, String str, int i) {
        Uploader network = null;
        if (!(str == null || str.length() < i)) {
            try {
                Integer type = Integer.parseInt(str.substring(i, i + 1));
                switch (type.intValue()) {
                    case 1:
                        network = NetworkFactory.create(type.intValue());
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
            }
        }
        return network;
    }

    /**
     * sendData refuses to send while this is false.
     */
    public static boolean hasNetworks() {
        return networks.size() != 0;
    }

    /**
     * The body is form-encoded: the literal prefix "p=sdk&content=" followed by the JSON text
     * passed through CommonUtil.encodeString.
     */
    static String buildPostData(JSONObject json) throws Exception {
        String postData = json.toString();
        CommonUtil.log("sendData", postData);
        postData = "p=sdk&content=" + CommonUtil.encodeString(postData);
        CommonUtil.log("sendData", postData);
        return postData;
    }

    /**
     * DC字段收集
     */
    public static JSONObject fillHeader(Context context, JSONObject json) throws Exception {
        // Mutates and returns the same json object; a null context or json returns the input
        // untouched. The configured app key is replaced by header "k" when the packet already has
        // one.
        JSONObject newHeader = null;
        if (!(context == null || json == null)) {
            try {
                String appKey = CommonUtil.loadAppKey(context);
                boolean hasException = json.has("exception");
                JSONObject header = null;
                if (json.has("header")) {
                    header = json.getJSONObject("header");
                }
                if (header != null && header.has("k")) {
                    appKey = header.getString("k");
                }
                // With no header in the packet, a fresh one is built and tagged with noH set to
                // "1".
                if (header == null) {
                    newHeader = HeaderBuilder.buildHeader(context, appKey, hasException);
                    JsonUtil.safePut(newHeader, "noH", "1");
                    if (newHeader != null) {
                        json.put("header", newHeader);
                    }
                } else if (hasException) {
                    JSONObject full = HeaderBuilder.buildHeader(context, appKey, true);
                    for (Iterator<String> keys = full.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (!header.has(key)) header.put(key, full.get(key));
                    }
                }
                // From here header refers to the object inside json, so the puts below land in the
                // outgoing packet.
                if (newHeader != null) {
                    header = newHeader;
                }
                if (appContext == null) {
                    appContext = context.getApplicationContext();
                }
                try {
                    String string = header.getString("k");
                    // tt is the number of successful sends recorded for this app key; getTimes
                    // gives 1 when the read fails.
                    header.put("tt", getTimes(appContext, string));
                } catch (Throwable e) {
                    if (GlobalConfig.getLimitFlag(appContext).hasPermission(2)) {
                        QHStatAgent.onError(appContext, CommonUtil.getStackTraceText(e), "dcsdk");
                    }
                    CommonUtil.logError("Network", "", e);
                }
                // The Android ID is added only after the 7200 interval since LastSendTime has
                // passed. "if" is 0 when it matches the last ID sent (ignoring case) and 1
                // otherwise.
                if (DailyRecord.isIntervalPassed(appContext, "LastSendTime", 7200L)) {
                    androidId = QHDevice.getDeviceId(appContext, QHDevice.DataType.AndroidID);
                    JsonUtil.safePut(header, "aid", androidId);
                    String lastAid = PrefStore.getString(appContext, "LastAID", "");
                    JsonUtil.safePut(header, "if", androidId.equalsIgnoreCase(lastAid) ? 0 : 1);
                } else {
                    // Null here tells sendData not to refresh LastSendTime and LastAID after a
                    // success, so the interval keeps counting from the last send that carried aid.
                    androidId = null;
                }
                // LIP, the stored last IP, is added only when bit 0 of the limit flags is set.
                if (GlobalConfig.getLimitFlag(appContext).hasPermission(0)) {
                    JsonUtil.safePut(header, "LIP", PrefStore.getString(appContext, "LastIP", null));
                }
            } catch (Throwable e) {
                // A failure leaves json partly filled but still returned; it is reported through
                // onError only when limit-flag bit 2 allows.
                if (GlobalConfig.getLimitFlag(appContext).hasPermission(2)) {
                    QHStatAgent.onError(appContext, CommonUtil.getStackTraceText(e), "dcsdk");
                }
            }
        }
        return json;
    }

    /**
     * Written by fillHeader and read by sendData right after, inside the same synchronized
     * sendData call.
     */
    private static String androidId = null;

    public static void sendNextPackage() {
        CommonUtil.log("Network", "get next Package");
        while (true) {
            LineFile queue = new LineFile(DataUploader.queuePath(appContext));
            byte[] data = queue.getLineCount() > 0 ? queue.readLine(0) : new byte[0];
            queue.close();
            if (data.length <= 0) {
                return;
            }
            JSONObject json = null;
            try {
                String text = CommonUtil.bytesToString(data);
                // A "{}" line carries nothing and is dropped without a send. Lines that fail to
                // decode or parse are dropped too, so one bad line cannot block the queue.
                if (text.equals("{}")) {
                    DataUploader.removeFirst(appContext, 1);
                    continue;
                }
                json = DataUploader.buildUpload(appContext, Collections.singletonList(new JSONObject(text)));
                CommonUtil.log("QHStatAgent", "FileData: " + json.toString());
            } catch (Throwable e) {
                CommonUtil.log("QHStatAgent", Arrays.toString(data));
                CommonUtil.logError("Network", "", e);
                DataUploader.removeFirst(appContext, 1);
                if (GlobalConfig.getLimitFlag(appContext).hasPermission(2)) {
                    QHStatAgent.onError(appContext, CommonUtil.getStackTraceText(e), "dcsdk");
                }
                continue;
            }
            if (json == null) {
                return;
            }
            try {
                boolean sent = sendData(appContext, json);
                QHStatAgent.setUploadFailed(!sent);
                // A sent package leaves the queue. At performance level 2 a failed one is
                // discarded as well; otherwise it stays at the head and the loop ends, so the next
                // flush retries it.
                if (sent || QHConfig.isPerformanceLevel(2)) {
                    DataUploader.removeFirst(appContext, 1);
                    continue;
                }
            } catch (Throwable e) {
                CommonUtil.logError("Network", "Got exception while trying to submit event data: " + json.toString(), e);
                // A thrown send leaves the package at the head of the queue.
                QHStatAgent.setUploadFailed(true);
            }
            return;
        }
    }

    public static void flushPackages() {
        sendNextPackage();
    }

    /**
     * Sends one packet at once, bypassing the queue, while holding the "report" file lock. The
     * lock is opened with appContext, but the send uses the caller's context. Any exception yields
     * false.
     */
    public static boolean reportRealtime(Context context, JSONObject json) {
        boolean sent = false;
        CommonUtil.log("QHStatAgent", "实时上报");
        FileLocker db = FileLocker.open(appContext, "report");
        try {
            db.lock();
            sent = sendData(context, json);
            return sent;
        } catch (Throwable e) {
            CommonUtil.logError("Network", "", e);
        } finally {
            // Runs even when the send throws, so the lock is always released.
            db.unlock();
            db.close();
        }
        return sent;
    }

    /**
     * Walks the uploaders in order. The first success returns true after bookkeeping. A failure
     * stores that uploader's id and error in Network_PP and Network_ER and moves on, so the next
     * attempt reports them in header fields pp and er.
     */
    private static synchronized boolean sendData(Context context, JSONObject json) {
        boolean z;
        if (!hasNetworks()) {
            CommonUtil.logWarn("Network", "网络接口尚未初始化！");
            z = false;
        } else {
            try {
                // A failed init is only logged; sending still proceeds.
                AnalyticsInitializer.init(appContext);
            } catch (Throwable e) {
                CommonUtil.logError("Network", "", e);
            }
            try {
                JSONObject filled = fillHeader(context, json);
                Iterator it = networks.iterator();
                z = false;
                // 依次尝试每个协议发送，成功即返回
                while (it.hasNext()) {
                    Uploader network = (Uploader) it.next();
                    if (network != null) {
                        CommonUtil.log("Network", "NetworkId:" + network.getId());

                        try {
                            // A positive stored id marks an earlier failed attempt whose details
                            // ride along with this one.
                            long pp = PrefStore.getLong(null, context, "Network_PP", 0L);
                            if (pp > 0) {

                                JsonUtil.safePut(filled.getJSONObject("header"), "pp", Long.valueOf(pp));

                                String er = PrefStore.getString(context, "Network_ER", null);
                                if (er != null) {
                                    // The characters : " , [ and ] are swapped for full-width
                                    // counterparts, so the error text carries none of these ASCII
                                    // characters into the header.
                                    er = er.replace(":", "：").replace("\"", "“").replace(",", "，").replace("[", "【").replace("]", "】");
                                }
                                JsonUtil.safePut(filled.getJSONObject("header"), "er", er);
                            }
                            UploadResult result = network.upload(context, buildPostData(filled));
                            CommonUtil.log("Network", result.isSuccess() + "-----------");
                            if (result.isSuccess()) {
                                z = true;
                                try {
                                    // Success bookkeeping marks today's send date and refreshes
                                    // LastSendTime only if this packet carried aid.
                                    DailyRecord.markToday(context, DailyRecord.PrefKey.LastSendDate.name());
                                    if (androidId != null) {
                                        DailyRecord.saveTime(context, "LastSendTime");
                                    }
                                    String appKey = filled.getJSONObject("header").optString("k", "");
                                    CommonUtil.log("Network", "解析出来的header里的appkey----------" + appKey);
                                    // The count is kept per header "k"; a packet without one
                                    // counts under "".
                                    incrementTimes(context, appKey);
                                    PrefStore.remove(context, "Network_PP");
                                    PrefStore.remove(context, "Network_ER");
                                    PrefStore.put(context, "LastVersion", GlobalConfig.getVersion());
                                    if (androidId != null) {
                                        PrefStore.put(context, "LastAID", androidId);
                                    }
                                    return z;
                                } catch (Throwable e) {
                                    CommonUtil.log("Network", e.toString());
                                    return z;
                                }
                            }
                            // Recorded failures are overwritten by each later failing uploader, so
                            // only the last one is kept.
                            PrefStore.put(context, "Network_PP", network.getId());
                            PrefStore.put(context, "Network_ER", result.getError());
                        } catch (Throwable e) {
                        }
                    }
                }
                // False when every uploader failed or threw.
                return z;
            } catch (Throwable e) {
                CommonUtil.logError("Network", "", e);
                z = false;
            }
        }
        return z;
    }
}
