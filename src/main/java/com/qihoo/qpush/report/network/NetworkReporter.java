package com.qihoo.qpush.report.network;

import android.content.Context;

import com.qihoo.qpush.qhdeviceid.QHDevice;
import com.qihoo.qpush.report.QHConfig;
import com.qihoo.qpush.report.QHStatAgent;
import com.qihoo.qpush.report.util.HeaderBuilder;
import com.qihoo.qpush.report.util.JsonUtil;
import com.qihoo.qpush.report.util.LocalStore;
import com.qihoo.qpush.report.util.PreferenceUtil;
import com.qihoo.qpush.report.util.ReportSettings;
import com.qihoo.qpush.report.util.ReportUtil;
import com.qihoo.qpush.report.util.SendTimeUtil;
import com.qihoo.qpush.report.util.ReportDatabase;
import com.qihoo.qpush.report.init.ReportInitializer;
import com.qihoo.qpush.report.storage.PackageStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NetworkReporter {

    public static boolean enabled = true;


    private static List<Uploader> networks = new ArrayList();

    // 读取失败时返回1
    public static long getTimes(Context context, String str) {
        try {
            return ReportSettings.getSendTimes(context, str);
        } catch (Exception e) {
            ReportUtil.logError("Network", "", e);
            return 1L;
        }
    }

    public static synchronized void incrementTimes(Context context, String str) {
        long timss = 1 + ReportSettings.getSendTimes(context, str);
        ReportUtil.log("Network", timss + "--------------ttimes\u52a0\u4e861");
        ReportSettings.setSendTimes(context, timss, str);
    }
    // 静态变量，实现 Context 全局通信
    private static Context appContext;

    public static void initNetworks(Context context) {
        String str = "";
        str = str + ReportSettings.getNetworkTypes(context);
        for (int i = 0; i < 10; i++) {
            Uploader network = createNetwork(context, str, i);
            if (network != null) {
                networks.add(network);
            }
        }
        ReportUtil.log("Network", "共有" + networks.size() + "个协议");
        appContext = context.getApplicationContext();
    }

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

    public static boolean hasNetworks() {
        return networks.size() != 0;
    }

    static String buildPostData(JSONObject json) throws Exception {
        String postData = json.toString();
        ReportUtil.log("sendData", postData);
        postData = "p=sdk&content=" + ReportUtil.encode(postData);
        ReportUtil.log("sendData", postData);
        return postData;
    }

    /**
     * DC字段收集
     */
    public static JSONObject fillHeader(Context context, JSONObject json) throws Exception {
        JSONObject newHeader = null;
        if (!(context == null || json == null)) {
            try {
                String appKey = ReportUtil.getAppKey(context);
                boolean hasException = json.has("exception");
                JSONObject header = null;
                if (json.has("header")) {
                    header = json.getJSONObject("header");
                }
                if (header != null && header.has("k")) {
                    appKey = header.getString("k");
                }
                if (header == null) {
                    newHeader = HeaderBuilder.buildHeader(context, appKey, hasException);
                    JsonUtil.put(newHeader, "noH", "1");
                    if (newHeader != null) {
                        json.put("header", newHeader);
                    }
                } else if (hasException) {
                    HeaderBuilder.updateHeader(context, appKey, header);
                }
                if (newHeader != null) {
                    header = newHeader;
                }
                if (appContext == null) {
                    appContext = context.getApplicationContext();
                }
                try {
                    String string = header.getString("k");
                    header.put("tt", getTimes(appContext, string));
                } catch (Throwable e) {
                    if (ReportUtil.hasFlag(ReportSettings.getReportFlags(appContext), 2)) {
                        QHStatAgent.onError(appContext, ReportUtil.getStackTrace(e), "dcsdk");
                    }
                    ReportUtil.logError("Network", "", e);
                }
                if (SendTimeUtil.isIntervalPassed(appContext, SendTimeUtil.Key.LastSendTime.name(), 7200L)) {
                    androidId = QHDevice.getDeviceId(appContext, QHDevice.DataType.AndroidID);
                    JsonUtil.put(header, "aid", androidId);
                    String lastAid = PreferenceUtil.getString(appContext, "LastAID", "");
                    JsonUtil.put(header, "if", androidId.equalsIgnoreCase(lastAid) ? 0 : 1);
                } else {
                    androidId = null;
                }
                if (ReportUtil.hasFlag(ReportSettings.getReportFlags(appContext), 0)) {
                    JsonUtil.put(header, "LIP", LocalStore.getString(appContext, "LastIP", null));
                }
            } catch (Throwable e) {
                if (ReportUtil.hasFlag(ReportSettings.getReportFlags(appContext), 2)) {
                    QHStatAgent.onError(appContext, ReportUtil.getStackTrace(e), "dcsdk");
                }
            }
        }
        return json;
    }

    private static String androidId = null;

    public static void sendNextPackage() {
        ReportUtil.log("Network", "get next Package");
        while (true) {
            byte[] data = PackageStore.readNext(appContext);
            if (data.length <= 0) {
                return;
            }
            JSONObject json = null;
            try {
                String text = ReportUtil.decode(data);
                if (text.equals("{}")) {
                    PackageStore.removeCurrent(appContext);
                    continue;
                }
                json = new JSONObject(text);
                ReportUtil.log("QHStatAgent", "FileData: " + json.toString());
            } catch (Throwable e) {
                ReportUtil.log("QHStatAgent", ReportUtil.dumpBytes(data));
                ReportUtil.logError("Network", "", e);
                PackageStore.removeCurrent(appContext);
                if (ReportUtil.hasFlag(ReportSettings.getReportFlags(appContext), 2)) {
                    QHStatAgent.onError(appContext, ReportUtil.getStackTrace(e), "dcsdk");
                }
                continue;
            }
            if (json == null) {
                return;
            }
            try {
                boolean sent = sendData(appContext, json);
                QHStatAgent.setUploadFailed(!sent);
                if (sent || QHConfig.isPerformanceLevel(2)) {
                    PackageStore.removeCurrent(appContext);
                    continue;
                }
            } catch (Throwable e) {
                ReportUtil.logError("Network", "Got exception while trying to submit event data: " + json.toString(), e);
                QHStatAgent.setUploadFailed(true);
            }
            return;
        }
    }

    public static void flushPackages() {
        sendNextPackage();
    }

    public static boolean reportRealtime(Context context, JSONObject json) {
        boolean sent = false;
        ReportUtil.log("QHStatAgent", "实时上报");
        ReportDatabase db = ReportDatabase.open(appContext, "report");//打开数据库
        try {
            db.beginTransaction();//开始事务
            sent = sendData(context, json);
            return sent;
        } catch (Throwable e) {
            ReportUtil.logError("Network", "", e);
        } finally {
            db.endTransaction();
            db.close();
        }
        return sent;
    }

    private static synchronized boolean sendData(Context context, JSONObject json) {
        boolean z;
        if (!hasNetworks()) {
            ReportUtil.logWarn("Network", "网络接口尚未初始化！");
            z = false;
        } else {
            try {
                ReportInitializer.init(appContext);
            } catch (Throwable e) {
                ReportUtil.logError("Network", "", e);
            }
            try {
                JSONObject filled = fillHeader(context, json);
                Iterator it = networks.iterator();
                z = false;
                // 依次尝试每个协议发送，成功即返回
                while (it.hasNext()) {
                    Uploader network = (Uploader) it.next();
                    if (network != null) {
                        ReportUtil.log("Network", "NetworkId:" + network.getId());

                        try {
                            long pp = LocalStore.getLong(context, "Network_PP", 0L);
                            if (pp > 0) {

                                JsonUtil.putNested(filled, "header", "pp", Long.valueOf(pp));

                                String er = LocalStore.getString(context, "Network_ER", null);
                                if (er != null) {
                                    er = er.replace(":", "：").replace("\"", "“").replace(",", "，").replace("[", "【").replace("]", "】");
                                }
                                JsonUtil.putNested(filled, "header", "er", er);
                            }
                            UploadResult result = network.upload(context, buildPostData(filled));
                            ReportUtil.log("Network", result.isSuccess() + "-----------");
                            if (result.isSuccess()) {
                                z = true;
                                try {
                                    SendTimeUtil.recordDate(context, SendTimeUtil.Key.LastSendDate.name());
                                    if (androidId != null) {
                                        SendTimeUtil.recordTime(context, SendTimeUtil.Key.LastSendTime.name());
                                    }
                                    String appKey = JsonUtil.optString(filled.getJSONObject("header"), "k", "");
                                    ReportUtil.log("Network", "解析出来的header里的appkey----------" + appKey);
                                    incrementTimes(context, appKey);
                                    LocalStore.remove(context, "Network_PP");
                                    LocalStore.remove(context, "Network_ER");
                                    PreferenceUtil.putValue(context, "LastVersion", ReportSettings.getVersion());
                                    if (androidId != null) {
                                        PreferenceUtil.putValue(context, "LastAID", androidId);
                                    }
                                    return z;
                                } catch (Throwable e) {
                                    ReportUtil.log("Network", e.toString());
                                    return z;
                                }
                            }
                            LocalStore.put(context, "Network_PP", network.getId());
                            LocalStore.put(context, "Network_ER", result.getError());
                        } catch (Throwable e) {
                        }
                    }
                }
                return z;
            } catch (Throwable e) {
                ReportUtil.logError("Network", "", e);
                z = false;
            }
        }
        return z;
    }
}
