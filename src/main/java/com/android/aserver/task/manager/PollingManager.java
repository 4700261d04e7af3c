/*
 * Sends tracking GET requests and real-time log entries in the background, retrying them on a
 * dedicated HandlerThread. One shared instance is set up by the first setContext call that passes
 * a non-null context, which starts the thread and its PollingHandler; before that, and after
 * destroy, both send methods return false without sending. When the device is online, each send is
 * first tried on a new short-lived thread. The URL or RealTimeLog goes to the handler when the
 * device is offline or that first try fails. The handler keeps a per-item counter in arg1 or
 * mRetryCnt, capped at two, and waits one or five minutes between offline checks.
 */
package com.android.aserver.task.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.aserver.engine.net.EasyHttp;
import com.android.aserver.util.AESUtility;
import com.android.aserver.util.AdURLSecret;
import com.android.aserver.util.LogUtils;
import com.android.aserver.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class PollingManager {

    public final static String MAIN_RTLOG_EVENT_ID = "main_ad_log";

    public final static int REAL_TIME_LOG_LEVEL_DEBUG = 0;

    public final static int REAL_TIME_LOG_LEVEL_INFO = 1;

    public final static int REAL_TIME_LOG_LEVEL_WARN = 2;

    public final static int REAL_TIME_LOG_LEVEL_ERROR = 3;

    private static PollingManager sInstance = null;

    /**
     * Upload target read by each upload when it runs; a null or empty value makes the upload skip
     * without retrying.
     */
    public String mRealTimeLogServerUrl = "http://rtlog.example/monitorlog/rtlog";
    public int mRealTimeLogLevel = REAL_TIME_LOG_LEVEL_ERROR;

    private Context mContext = null;
    private PollingHandler mHandler;
    private HandlerThread mThread;

    private PollingManager() {

    }

    /**
     * Created on the first call; nothing is initialised until setContext supplies a context.
     */
    public static PollingManager getInstance() {
        if (sInstance == null) {
            sInstance = new PollingManager();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        // Only the first non-null context is taken; later calls are ignored until destroy clears
        // mContext, after which a new call starts a fresh thread.
        if (context != null && mContext == null) {
            mContext = context;
            mRealTimeLogServerUrl = "http://rtlog.example/monitorlog/rtlog";
            mThread = new HandlerThread("adthread");
            mThread.start();
            // The handler runs on the new thread's looper, so queued sends and retries are
            // processed one at a time off the main thread.
            mHandler = new PollingHandler(mThread.getLooper());
            ApkManager.getInstance().setApplicationContext(mContext);
        }
    }

    public void destroy() {
        LogUtils.d("PollingManager onDestroy");
        if (mContext != null) {
            // Queued and delayed retries are dropped before the thread quits; worker threads
            // already running check mContext before queueing a retry.
            mHandler.removeMessages(MSG_GET_URL);
            mHandler.removeMessages(MSG_POST_AD_RUNNING_LOG);
            mThread.quit();
            ApkManager.getInstance().destroy();
            mContext = null;
        }
    }

    public boolean sendAdEvent(String strurl) {
        boolean success = false;
        LogUtils.d("sendAdEvent");
        try {
            // Returns false only when there is no context or the url is empty; true means the send
            // was started or queued, not that it succeeded.
            if (mContext == null || strurl == null || strurl.length() <= 0) {
                LogUtils.d("sendAdEvent(), url is empty or destroyed! url=" + strurl);
                return success;
            }
            // Spaces become '+', the only change made to the URL before it is requested.
            String encodeurl = strurl.replace(' ', '+');
            // When offline, the URL is queued with arg1 0. If the device is still offline when it
            // is handled, it is re-sent with arg1 1 after one minute, and that copy gets one
            // attempt if the device is back online.
            if (!Util.isConnected(mContext)) {
                Message msg = mHandler.obtainMessage(MSG_GET_URL, encodeurl);
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
            } else {

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean sended = doSendGet(encodeurl);
                            if (!sended) {
                                if (mContext != null) {
                                    Message msg = mHandler.obtainMessage(MSG_GET_URL, encodeurl);
                                    // arg1 1 counts this failed attempt, leaving the handler one
                                    // more try before the cap of two.
                                    msg.arg1 = 1;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns false only when no context is set; otherwise the log has been queued or an upload
     * thread has been started.
     */
    public boolean sendAdRealTimeLog(final int loglevel, String eventid, String msgstring) {
        boolean success = false;
        LogUtils.d("sendAdRealTimeLog");
        if (mContext == null) {
            return success;
        }
        if (!Util.isConnected(mContext)) {
            // Offline logs go straight to the handler, which waits five minutes between checks.
            RealTimeLog log = new RealTimeLog(mContext, loglevel, eventid, msgstring, 0);
            Message msg = mHandler.obtainMessage(MSG_POST_AD_RUNNING_LOG, log);
            mHandler.sendMessage(msg);
        } else {
            try {
                final RealTimeLog log = new RealTimeLog(mContext, loglevel, eventid, msgstring, 0);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String uploadurl = mRealTimeLogServerUrl;
                            if (uploadurl != null && uploadurl.length() > 0) {
                                boolean uploaded = postRealTimeLog(uploadurl, log);
                                if (!uploaded) {
                                    if (mContext != null) {
                                        // The failed upload is counted before the log is queued,
                                        // so the handler's next failure or offline pass raises the
                                        // counter again toward the limit of two.
                                        log.mRetryCnt++;
                                        Message msg = mHandler.obtainMessage(MSG_POST_AD_RUNNING_LOG, log);
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        success = true;
        return success;
    }

    public boolean isAdRealTimeLogEnable(final int loglevel) {
        return false;
    }

    /**
     * Success means only that EasyHttp.get threw nothing; the response itself is discarded.
     */
    private boolean doSendGet(String url) {
        boolean success = false;
        try {

            EasyHttp.get(url,null,null);
            success = true;
            LogUtils.d("doSendGet() ok, url=" + url);
        } catch (Exception e) {
            LogUtils.e("doSendGet() failed! url=" + url + ", e=" + e.getMessage(), e);
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    private static final int MSG_GET_URL = 0;
    private static final int MSG_POST_AD_RUNNING_LOG = 1;

    /**
     * 1 * 60 * 5 * 1000 is 300000 ms, five minutes, used between log retries; event retries while
     * offline wait a fifth of that, 60000 ms.
     */
    private static final long MIN_RETRY_DELAY_TIME = 1 * 60 * 5 * 1000;
    /**
     * A retry is scheduled only while the incremented attempt count stays below this value.
     */
    private static final int MAX_RETRY_CNT = 2;

    /**
     * Wraps the AES-encoded log JSON in an envelope with appId, a signature, the timestamp and the
     * payload, then posts it as UTF-8 JSON. It returns true only when the reply parses and carries
     * result 200, so every other outcome leads the caller to retry.
     */
    private boolean postRealTimeLog(String releaseurl, RealTimeLog reallog) {

        boolean ret = false;

        try {
            String json = reallog.toString();
            LogUtils.d("postRealTimeLog url = " + releaseurl + ",log json = " + json);
            String encpydata = AESUtility.encode(json, AESUtility.PKEY_ENGINE
                    , AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE)
                    , AESUtility.IV.get(AESUtility.PKEY_ENGINE));
            byte[] respbytes = null;
            byte[] srcbytes = null;
            ByteArrayInputStream reqis = null;
            ByteArrayOutputStream response = null;
            JSONObject reqest = new JSONObject();
            long timesm = System.currentTimeMillis();
            AdURLSecret zkurls = new AdURLSecret();
            // The signature is built from the same timesm value that is placed in the timestamp
            // field below.
            String signature = zkurls.generateSignature(String.valueOf(timesm), "APP_ID_PLACEHOLDER");
            try {
                reqest.put("appId", "APP_ID_PLACEHOLDER");
                reqest.put("signature", signature);
                reqest.put("timestamp", timesm);
                reqest.put("json", encpydata);
                String srcjson = reqest.toString();

                srcbytes = srcjson.getBytes("utf-8");
            } catch (Exception e) {
                LogUtils.d("postRealTimeLog() , to src json catch " + e.getMessage());
                e.printStackTrace();
                return ret;
            }

            try {
                reqis = new ByteArrayInputStream(srcbytes);
                response = new ByteArrayOutputStream();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Content-Type", "application/json;charset=utf-8");

                EasyHttp.post(releaseurl,new InputStream[]{reqis}, response, map);

                // If post throws, respbytes stays null and the method returns false.
                respbytes = response.toByteArray();
            } catch (Exception e) {
                LogUtils.e("postRealTimeLog() , catch " + e.getMessage(), e);
                e.printStackTrace();
            }
            try {
                if (respbytes != null && respbytes.length > 0) {
                    String respdata = new String(respbytes, "utf-8");
                    JSONObject respjson = new JSONObject(respdata);
                    LogUtils.d("respjson = " + respjson);
                    if (respjson.has("result")) {
                        int respcode = respjson.getInt("result");
                        if (respcode == 200) {
                            ret = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Runs on the adthread looper; once destroy has cleared mContext, it drops every message.
     */
    private class PollingHandler extends Handler {
        public PollingHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            if (mContext == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_URL: {
                    String url = (String) msg.obj;
                    if (url == null || url.length() == 0) {
                        break;
                    }
                    if (!Util.isConnected(mContext)) {
                        if (msg.arg1 < MAX_RETRY_CNT) {
                            // Message.obtain(msg) copies the message because the one being handled
                            // is recycled after handleMessage returns and cannot be sent again.
                            Message retrymsg = Message.obtain(msg);
                            retrymsg.arg1 += 1;
                            // Traced through: arg1 0 is re-sent as 1 after 60000 ms, while arg1 1
                            // becomes 2 and is dropped, so there is at most one delayed retry
                            // while offline.
                            if (retrymsg.arg1 < MAX_RETRY_CNT)
                                this.sendMessageDelayed(retrymsg, MIN_RETRY_DELAY_TIME / 5);
                        }
                        break;
                    }
                    int count = msg.arg1;
                    if (count < MAX_RETRY_CNT) {
                        boolean sended = doSendGet(url);
                        if (!sended) {
                            count++;
                            // Online failures are retried at once, without delay: from arg1 0 a
                            // failure resends with 1, and a second failure reaches 2 and stops.
                            if (count < MAX_RETRY_CNT) {
                                Message retrymsg = Message.obtain(msg);
                                retrymsg.arg1 = count;
                                this.sendMessage(retrymsg);
                            }
                        }
                    }
                    break;
                }
                case MSG_POST_AD_RUNNING_LOG: {
                    try {
                        if (!Util.isConnected(mContext)) {
                            RealTimeLog log = (RealTimeLog) msg.obj;
                            // Each offline pass increments mRetryCnt, and the log is rescheduled
                            // after five minutes only while the count stays below two.
                            log.mRetryCnt++;
                            if (log.mRetryCnt < 2) {
                                // mHandler is this same handler, so the retry comes back to this
                                // case.
                                Message retrymsg = mHandler.obtainMessage(MSG_POST_AD_RUNNING_LOG, log);
                                mHandler.sendMessageDelayed(retrymsg, MIN_RETRY_DELAY_TIME);
                            }
                        } else {
                            String uploadurl = mRealTimeLogServerUrl;
                            if (uploadurl != null && uploadurl.length() > 0) {
                                RealTimeLog log = (RealTimeLog) msg.obj;
                                // A failed upload here also increments mRetryCnt, sharing one
                                // counter with the offline passes and with the failed first
                                // attempt.
                                boolean uploaded = postRealTimeLog(uploadurl, log);
                                if (!uploaded) {
                                    log.mRetryCnt++;
                                    if (log.mRetryCnt < 2) {
                                        Message retrymsg = mHandler.obtainMessage(MSG_POST_AD_RUNNING_LOG, log);
                                        mHandler.sendMessageDelayed(retrymsg, MIN_RETRY_DELAY_TIME);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }
}
