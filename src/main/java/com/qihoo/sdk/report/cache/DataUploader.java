package com.qihoo.sdk.report.cache;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.CommonUtil;
import com.qihoo.sdk.report.common.DailyRecord;
import com.qihoo.sdk.report.common.FileLocker;
import com.qihoo.sdk.report.common.FileUtil2;
import com.qihoo.sdk.report.common.HeaderBuilder;
import com.qihoo.sdk.report.common.LineFile;
import com.qihoo.sdk.report.common.SessionManager;
import com.qihoo.sdk.report.network.NetworkSender;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload queue: every record (event, page, error, social, client start) is one line of a file
 * in the app's data folder, so it survives the process. upload sends the oldest lines in batches,
 * grouped by kind under one header, and removes them once the server took them.
 */
public final class DataUploader {
    static final int BATCH = 200;
    private static final String QUEUE_FILE = "QH_SDK_queue.dat";
    public static volatile DataUploader instance;

    private final Context context;

    private DataUploader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DataUploader(context);
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static String queuePath(Context context) {
        return FileUtil2.getDir(context) + QUEUE_FILE;
    }

    private static JSONObject record(String tag, String sessionId, JSONObject data, long type,
                                     QHStatAgent.DataUploadLevel level) throws Exception {
        JSONObject record = new JSONObject();
        record.put("tag", tag);
        record.put("sid", sessionId);
        record.put("type", type);
        record.put("level", level.name());
        record.put("data", data);
        return record;
    }

    private static synchronized boolean append(Context context, JSONObject record) {
        FileLocker locker = FileLocker.open(context, "queue");
        try {
            locker.lock();
            LineFile file = new LineFile(queuePath(context));
            boolean ok = file.appendLine(CommonUtil.stringToBytes(record.toString()));
            file.close();
            return ok;
        } catch (Throwable e) {
            CommonUtil.logError("DataUploader", "append", e);
            return false;
        } finally {
            locker.unlock();
            locker.close();
        }
    }

    private static void save(Context context, String tag, String sessionId, JSONObject data, long type,
                             QHStatAgent.DataUploadLevel level, boolean immediately) {
        try {
            if (append(context, record(tag, sessionId, data, type, level))) {
                if (immediately || level == QHStatAgent.DataUploadLevel.L9) {
                    upload(context, true);
                } else {
                    checkUpload(context);
                }
            }
        } catch (Throwable e) {
            CommonUtil.logError("DataUploader", "save " + tag, e);
        }
    }

    public static void saveEvent(Context context, JSONObject event, boolean immediately,
                                 QHStatAgent.DataUploadLevel level) {
        save(context, "event", SessionManager.getSessionId(context), event, 0, level, immediately);
    }

    public static void saveError(Context context, String sessionId, JSONObject error) {
        save(context, "error", sessionId, error, 0, QHStatAgent.DataUploadLevel.L5, false);
    }

    /** A client record: the header of a new session (type 3) or of the daily activity (type 1). */
    public static void saveClientData(Context context, JSONObject header, long type,
                                      QHStatAgent.DataUploadLevel level) {
        try {
            append(context, record("client", SessionManager.getSessionId(context), header, type, level));
        } catch (Throwable e) {
            CommonUtil.logError("DataUploader", "saveClientData", e);
        }
    }

    public void saveData(Context context, String appKey, String tag, JSONObject data,
                         QHStatAgent.DataUploadLevel level) {
        try {
            append(context, record(tag, SessionManager.getSessionId(context), data, 0, level));
        } catch (Throwable e) {
            CommonUtil.logError("DataUploader", "saveData", e);
        }
    }

    public void saveSessionData(Context context, String appKey, String tag, String sessionId, JSONObject data,
                                QHStatAgent.DataUploadLevel level) {
        try {
            append(context, record(tag, sessionId, data, 0, level));
        } catch (Throwable e) {
            CommonUtil.logError("DataUploader", "saveSessionData", e);
        }
    }

    /** A crash: queued as an error and sent at once. */
    public static void upload(Context context, String sessionId, JSONObject error) {
        saveError(context, sessionId, error);
        upload(context, true);
    }

    public static synchronized boolean isEmpty(Context context) {
        LineFile file = new LineFile(queuePath(context));
        int count = file.getLineCount();
        file.close();
        return count == 0;
    }

    /** Uploads when the interval of the current network (GlobalConfig's G2/G3/G4/W L5) has passed. */
    public static void checkUpload(Context context) {
        if (CommonUtil.getLocalReportPolicy(context) == 0) {
            return;
        }
        long interval = CommonUtil.getReportLimitByNetwork(context, QHStatAgent.DataUploadLevel.L5);
        if (DailyRecord.isIntervalPassed(context, "LastSendTime", interval)) {
            upload(context, false);
        }
    }

    /**
     * Sends the queue, oldest first, in batches; stops at the first batch the server refuses.
     *
     * @return true when the queue was sent completely
     */
    public static synchronized boolean upload(Context context, boolean immediately) {
        if (!NetworkSender.isInitialized()) {
            NetworkSender.init(context);
        }
        if (!CommonUtil.isNetworkAvailable(context)) {
            QHStatAgent.setUploadFailed(true);
            return false;
        }
        while (true) {
            List<JSONObject> records = new ArrayList<JSONObject>();
            LineFile file = new LineFile(queuePath(context));
            int count = Math.min(file.getLineCount(), BATCH);
            for (int i = 0; i < count; i++) {
                try {
                    records.add(new JSONObject(CommonUtil.bytesToString(file.readLine(i))));
                } catch (Throwable e) {
                    records.add(null);
                }
            }
            file.close();
            if (count == 0) {
                return true;
            }
            if (!NetworkSender.send(context, buildUpload(context, records))) {
                QHStatAgent.setUploadFailed(true);
                return false;
            }
            removeFirst(context, count);
            DailyRecord.markToday(context, DailyRecord.PrefKey.LastSendDate.name());
            DailyRecord.saveTime(context, "LastSendTime");
            QHStatAgent.setUploadFailed(false);
        }
    }

    public static void removeFirst(Context context, int count) {
        for (int i = 0; i < count; i++) {
            LineFile file = new LineFile(queuePath(context));
            file.deleteFirstLine();
            file.close();
        }
    }

    /**
     * One upload: {"header": the app's header, "type": the highest client type, and per kind
     * ("event", "activity", "error", "client", ...) the array of its records, each with its session}.
     * Unreadable lines are skipped.
     */
    public static JSONObject buildUpload(Context context, List<JSONObject> records) {
        JSONObject upload = new JSONObject();
        try {
            long type = 0;
            for (JSONObject record : records) {
                if (record == null) {
                    continue;
                }
                String tag = record.optString("tag", "event");
                JSONObject data = record.optJSONObject("data");
                if (data == null) {
                    continue;
                }
                data.put("session", record.optString("sid"));
                JSONArray array = upload.optJSONArray(tag);
                if (array == null) {
                    array = new JSONArray();
                    upload.put(tag, array);
                }
                array.put(data);
                type = Math.max(type, record.optLong("type"));
            }
            upload.put("header", HeaderBuilder.buildHeader(context, CommonUtil.loadAppKey(context), false));
            if (type > 0) {
                upload.put("type", type);
            }
        } catch (Throwable e) {
            CommonUtil.logError("DataUploader", "buildUpload", e);
        }
        return upload;
    }
}
