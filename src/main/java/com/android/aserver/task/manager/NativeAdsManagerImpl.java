/*
 * Loads ads for one placement on a background thread and reports the result to a listener on the
 * main thread. Callers set parameters with setAdParam, optionally set the cover size, attach a
 * listener, then call loadAds. Each load gets its own NativeAdTask, which holds the worker thread,
 * the parsed response and a main-looper Handler. The worker builds a NativeAdRequest, AES-encodes
 * it, posts it with EasyHttp, decodes and parses the reply into a MainAdResponse, then converts
 * that into the task's NativeAdResponse. Task teardown and posting share the manager's monitor, so
 * a replaced or destroyed task drops its results instead of reaching the listener.
 */
package com.android.aserver.task.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.aserver.base.AdErrorBase;
import com.android.aserver.base.AdsManagerListenerBase;
import com.android.aserver.base.NativeAdsManagerBase;
import com.android.aserver.engine.net.EasyHttp;
import com.android.aserver.task.bean.AdBaseParamterBean;
import com.android.aserver.task.bean.AdErrorImpl;
import com.android.aserver.task.bean.MainAdResponse;
import com.android.aserver.task.bean.NativeAdInfo;
import com.android.aserver.task.bean.NativeAdRequest;
import com.android.aserver.task.bean.NativeAdResponse;
import com.android.aserver.util.AESUtility;
import com.android.aserver.util.Cfg;
import com.android.aserver.util.LogUtils;
import com.android.aserver.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class NativeAdsManagerImpl implements NativeAdsManagerBase{
    /**
     * Ad type codes copied into NativeAdRequest.mAdType; AD_TYPE_NATIVE stays in effect until
     * setAdParam passes another value.
     */
    public static final int AD_TYPE_BANNER = 1;

    public static final int AD_TYPE_OPENING = 2;

    public static final int AD_TYPE_INTERSTITIAL = 3;

    public static final int AD_TYPE_NATIVE = 4;

    public static final int AD_TYPE_TEXT = 5;
    /**
     * Value of the "provider" field in real-time log entries written when a load fails inside the
     * network block.
     */
    private static final String PROVIDER_NAME = "main";
    private AdsManagerListenerBase mListener = null;
    private Context mContext;
    private AdBaseParamterBean baseParamterBean = null;
    private NativeAdTask mNativeAdTask = null;
    /**
     * Number of ads requested; zero makes loadAds fail with PARAM_ERROR before any thread is
     * started.
     */
    private int mCount = 0;
    private int mAdIndex = 0;
    /**
     * Decoded response text from the latest exchange, shared by all tasks and handed unchanged to
     * onAdsLoaded.
     */
    private String responseStr = null;
    /**
     * Cover size sent with the request, -1 until requestAdsCoverImageSize is called; it is read
     * when the worker builds the request, not when loadAds is called.
     */
    private int mRequestWidth = -1;
    private int mRequestHeight = -1;
    private int mAdType = AD_TYPE_NATIVE;

    public NativeAdsManagerImpl(Context context){
        this.mContext = context;
    }

    /**
     * Must run before loadAds, getPlacementId or getAppId, because all of them dereference
     * baseParamterBean.
     */
    public void setAdParam(AdBaseParamterBean paramterBean,int count,int adType){
        baseParamterBean = paramterBean;
        mCount = count;
        mAdType = adType;
    }


    @Override
    public Object getObject() {
        return this;
    }

    @Override
    public void setListener(AdsManagerListenerBase adsManagerListenerBase) {
        mListener = adsManagerListenerBase;
    }


    @Override
    public void requestAdsCoverImageSize(int width, int height) {
        mRequestWidth = width;
        mRequestHeight = height;
    }

    @Override
    public int getUniqueNativeAdCount() {
        // Taken from the response's count field rather than from the size of nativeAdInfos; zero
        // until a task has a response.
        return mNativeAdTask != null && mNativeAdTask.mNativeAdResponse != null
                ? mNativeAdTask.mNativeAdResponse.count : 0;
    }

    @Override
    public boolean isLoaded() {
        // True only after a task has posted its result, which clears mIsLoading, with at least one
        // ad; a load in progress or a failed load gives false.
        return mNativeAdTask != null && mNativeAdTask.mNativeAdResponse != null
                && !mNativeAdTask.mIsLoading && mNativeAdTask.mNativeAdResponse.nativeAdInfos.size() > 0;
    }

    @Override
    public void disableAutoRefresh() {

    }

    @Override
    public void loadAds() {
        LogUtils.d("loadAds()++");
        // A live task that is still loading blocks a new load, so the caller gets REFRUSH_ERROR
        // and the running task carries on untouched.
        if (mNativeAdTask != null && !mNativeAdTask.mDestroyed && mNativeAdTask.mIsLoading) {
            LogUtils.e("loadAds(), has loaded!");
            try {
                if (mListener != null){
                    mListener.onAdError(AdErrorImpl.REFRUSH_ERROR);
                }
            } catch (Exception ex) {
                LogUtils.e("loadAds(), call Listener.onAdError catch exception: " + ex.getMessage(), ex);
            }
        } else if (mContext == null || TextUtils.isEmpty(baseParamterBean.getPlacementId())
                || mCount == 0) {
            // Reached when the context was cleared by destroy, the placement id is empty, or no
            // ads were asked for.
            LogUtils.e("loadAds(), param error!");
            try {
                if (mListener != null){
                    mListener.onAdError(AdErrorImpl.PARAM_ERROR);
                }
            } catch (Exception ex) {
                LogUtils.e("loadAds(), call Listener.onAdError catch exception: " + ex.getMessage(), ex);
            }
        } else {
            // Destroying under the manager's lock sets the old task's mDestroyed and clears its
            // queued messages, so its worker, which may still be running, can no longer reach the
            // listener.
            if (mNativeAdTask != null) {
                synchronized (this) {
                    mNativeAdTask.destroy();
                    mNativeAdTask = null;
                }
            }

            // The thread captures this particular task, so its results are written to and posted
            // through it even if mNativeAdTask is replaced later.
            final NativeAdTask task = new NativeAdTask();
            mNativeAdTask = task;
            task.mThread = new Thread() {
                public void run() {
                    NativeAdsManagerImpl.this.run(task);
                };
            };
            // Set before start so that isLoaded and a repeated loadAds see the task as busy from
            // the moment it becomes current.
            task.mIsLoading = true;
            task.mThread.start();
        }
    }

    /**
     * Runs on the task's worker thread; apart from the early return for an already destroyed task,
     * every path ends by posting either a success or an error.
     */
    private void run(final NativeAdTask task) {
        LogUtils.i("load thread start running!");
        // Checked under the lock that destroy uses, so a task torn down before its thread began
        // does no network work.
        synchronized (this) {
            if (task.mDestroyed) {
                return;
            }
        }
        // When offline, the load fails with NETWORK_ERROR without building a request.
        if (!Util.isConnected(mContext)) {
            task.postOnAdError(AdErrorImpl.NETWORK_ERROR);
            LogUtils.e("run(), network not connected!");
            return;
        }
        try {
            long startRequestTime = System.currentTimeMillis();
            final String url = Cfg.getAdServerUrl(mContext);
            String reqstring = null;
            String respstring = null;
            MainAdResponse mainresp = null;
            // Replaced on every run; if nothing is parsed later, its ad list stays as built here
            // and the load ends as NO_FILL.
            task.mNativeAdResponse = new NativeAdResponse();
            NativeAdRequest request = new NativeAdRequest();
            request.mAppid = baseParamterBean.getAppId();
            request.mAppName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
            request.mAppPkg = mContext.getPackageName();
            // getPackageInfo can throw for a missing package; that lands in the outer catch and
            // reports SERVER_ERROR.
            request.mAppVer = String.valueOf(mContext.getPackageManager().getPackageInfo(request.mAppPkg, 0).versionCode);
            request.mAdId = baseParamterBean.getPlacementId();
            request.mAdType = mAdType;
            request.mAdWidth = mRequestWidth;
            request.mAdHeight = mRequestHeight;
            request.mCount = mCount;
            reqstring = request.buildAdRequset(mContext,request.mAdType);
            // A null request string skips the network call, which leaves mainresp null so the load
            // reports NO_FILL.
            if (reqstring != null) {
                LogUtils.i("run(), request=" + reqstring);

                try {
                    InputStream is = null;
                    // The body is the request string AES-encoded with the key, secret and IV
                    // stored under PKEY_ENGINE; the reply is decoded with the same three values.
                    String encpydata = AESUtility.encode(reqstring, AESUtility.PKEY_ENGINE
                            , AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE)
                            , AESUtility.IV.get(AESUtility.PKEY_ENGINE));
                    LogUtils.d("request encpyData = " + encpydata);
                    try {
                        is = new ByteArrayInputStream(encpydata.getBytes("UTF-8"));
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }

                    ByteArrayOutputStream response = new ByteArrayOutputStream(8192);
                    HashMap<String, String> propertyMap = new HashMap<String, String>();
                    // These headers mark the body as AES-encoded JSON.
                    propertyMap.put("Content-Encrypt", "AES");
                    propertyMap.put("Content-Type", "application/json");
                    LogUtils.d("url = " + url);
                    EasyHttp.post(url, new InputStream[]{is}, response, propertyMap);
                    byte[] respbytes = response.toByteArray();
                    // An empty reply is only logged; mainresp stays null and the load ends as
                    // NO_FILL.
                    if (respbytes == null || respbytes.length <= 0) {
                        LogUtils.e("run(), respbytes is empty!");
                    } else {
                        String respdata = new String(respbytes, "utf-8");
                        LogUtils.d("reponse encpyData = " + respdata);
                        respstring = AESUtility.decode(respdata, AESUtility.PKEY_ENGINE
                                , AESUtility.PSECRETS.get(AESUtility.PKEY_ENGINE)
                                , AESUtility.IV.get(AESUtility.PKEY_ENGINE));
                        // Stored before parsing, so responseStr holds this text even if the JSON
                        // parsing below throws.
                        responseStr = respstring;
                        LogUtils.d("run(), response=" + respstring);
                        long endRequestTime = System.currentTimeMillis();
                        long requestConsuming = endRequestTime - startRequestTime;
                        LogUtils.d("request consuming time:"+requestConsuming);


                        JSONObject respjson = new JSONObject(respstring);
                        mainresp = new MainAdResponse();
                        mainresp.readFromJSON(respjson);
                    }
                } catch (Exception e) {
                    // Any failure in encoding, transport, decoding or parsing is absorbed here, so
                    // the load still reaches the NO_FILL check rather than SERVER_ERROR.
                    mainresp = null;
                    e.printStackTrace();
                    LogUtils.e("run(), load ad from server catch " + e.getMessage()
                            + ",mPlacementId=" + request.mAdId + ",mAppId=" + request.mAppid, e);
                    try {
                        // Failure details go to the real-time log only when PollingManager enables
                        // the INFO level; errors while logging are swallowed so they cannot change
                        // the load result.
                        PollingManager pm = PollingManager.getInstance();
                        if (pm.isAdRealTimeLogEnable(PollingManager.REAL_TIME_LOG_LEVEL_INFO)) {
                            JSONObject rtjson = new JSONObject();
                            rtjson.put("provider", PROVIDER_NAME);
                            rtjson.put("zkappid", baseParamterBean.getAppId());
                            rtjson.put("zkadid", baseParamterBean.getPlacementId());
                            rtjson.put("realappid", request.mAppid);
                            rtjson.put("realadid", request.mAdId);
                            rtjson.put("adtype", request.mAdType);
                            rtjson.put("adw", request.mAdWidth);
                            rtjson.put("adh", request.mAdHeight);
                            rtjson.put("apppkg", request.mAppPkg);
                            rtjson.put("appname", request.mAppName);
                            rtjson.put("appver", request.mAppVer);
                            rtjson.put("count", request.mCount);
                            rtjson.put("event", "Exception");
                            rtjson.put("errmsg", e.getMessage());
                            pm.sendAdRealTimeLog(PollingManager.REAL_TIME_LOG_LEVEL_INFO, PollingManager.MAIN_RTLOG_EVENT_ID, rtjson.toString());
                        }
                    } catch (Exception e2) {
                        // real-time logging is best effort
                    }
                }
            }

            // transFromMainAdResponse fills the task's ad list, and the size of that list alone
            // decides between success and NO_FILL.
            if (mainresp != null) {
                task.mNativeAdResponse.transFromMainAdResponse(mainresp);
            }
            if (task.mNativeAdResponse.nativeAdInfos.size() > 0) {
                task.postOnAdsLoaded();

            } else {
                task.postOnAdError(AdErrorImpl.NO_FILL);

            }
        } catch (Exception e) {
            // Reached for failures outside the network block, such as the package lookup or
            // request building.
            task.postOnAdError(AdErrorImpl.SERVER_ERROR);
            LogUtils.e("run(), load ad catch " + e.getMessage() + ",mPlacementId="
                    + baseParamterBean.getPlacementId() + ",mAppId=" + baseParamterBean.getAppId(), e);
            e.printStackTrace();
        }
    }

    @Override
    public String getPlacementId() {
        return baseParamterBean.getPlacementId();
    }

    public String getAppId(){
        return baseParamterBean.getAppId();
    }

    @Override
    public int getCount() {
        return mCount;
    }


    public NativeAdInfo getNativeAdInfo(){
        // Returns the first ad of the current task, or null when there is no task, no response or
        // an empty list.
        return mNativeAdTask != null && mNativeAdTask.mNativeAdResponse != null && mNativeAdTask.mNativeAdResponse.nativeAdInfos.size() > 0
                ? mNativeAdTask.mNativeAdResponse.nativeAdInfos.get(0) :  null;
    }

    @Override
    public void destroy() {
        LogUtils.d("NativeAdsManagerImpl onDestroy()");
        // The listener is cleared before the task is destroyed, so a message the main thread is
        // already handling finds no one to call.
        mListener  = null;
        synchronized (NativeAdsManagerImpl.this) {
            if (mNativeAdTask != null) {
                mNativeAdTask.destroy();
                mNativeAdTask = null;
            }
        }
        // Once mContext is null, a later loadAds fails the parameter check instead of starting a
        // thread.
        mContext = null;

    }

    /**
     * State for one load: the worker thread writes it, the manager's getters read it, and
     * callbacks go out through a Handler bound to the main looper.
     */
    private class NativeAdTask {
        public static final int MSG_LOAD_AD_FAILED = 0;

        public static final int MSG_LOAD_AD_SUCCESS = 1;

        private NativeAdResponse mNativeAdResponse = null;

        private Thread mThread = null;

        private boolean mIsLoading = false;

        /**
         * Volatile so the worker and main threads see destroy without taking the lock; it is
         * checked before posting and again when a message is handled.
         */
        private volatile boolean mDestroyed = false;

        private Handler mMainHandler = null;

        NativeAdTask() {
            // Bound to the main looper, so onAdError and onAdsLoaded always run on the main
            // thread, whichever thread posted the message.
            mMainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Covers a message that was already being dispatched when destroy removed the
                    // queued ones.
                    if (mDestroyed) {
                        LogUtils.i("NativeAdTask(), but destroyed!");
                        return;
                    } else {
                        switch (msg.what) {
                            case MSG_LOAD_AD_FAILED: {
                                try {

                                    AdErrorBase err = null;
                                    // Only an AdErrorBase payload is forwarded; anything else
                                    // makes onAdError receive null.
                                    if (msg.obj != null && msg.obj instanceof AdErrorBase) {
                                        err = (AdErrorBase) msg.obj;
                                    }
                                    if (mListener != null){
                                        mListener.onAdError(err);
                                    }

                                } catch (Exception e) {
                                    LogUtils.e("Listener.onAdError() catch Exception:"
                                            + e.getMessage(), e);
                                }
                                break;
                            }
                            case MSG_LOAD_AD_SUCCESS: {
                                try {
                                    if (mListener != null){
                                        // The listener receives the shared decoded response text,
                                        // not the parsed list; the ads are read back through
                                        // getNativeAdInfo.
                                        mListener.onAdsLoaded(responseStr);
                                    }
                                } catch (Exception e) {
                                    LogUtils.e("Listener.onAdLoaded() catch Exception:"
                                            + e.getMessage(), e);
                                }
                                break;
                            }
                        }
                    }
                }
            };
        }

        /**
         * Runs under the manager's lock, the same one the post methods take, so a post either
         * enqueues before the messages are removed here or finds mMainHandler null afterwards.
         */
        public void destroy() {
            LogUtils.d("NativeAdTask.onDestroy()");
            synchronized (NativeAdsManagerImpl.this) {
                mDestroyed = true;
                if (mMainHandler != null) {
                    mMainHandler.removeMessages(MSG_LOAD_AD_FAILED);
                    mMainHandler.removeMessages(MSG_LOAD_AD_SUCCESS);
                    mMainHandler = null;
                }
            }
        }

        private void postOnAdsLoaded() {
            // Quick exit without the lock; the null-handler check inside the lock covers a destroy
            // that happens after this test.
            if (mDestroyed) {
                LogUtils.d("postOnAdsLoaded(), but destroyed!");
                return;
            }
            synchronized (NativeAdsManagerImpl.this) {
                if (mMainHandler != null) {
                    mMainHandler.sendEmptyMessage(MSG_LOAD_AD_SUCCESS);
                } else {
                    LogUtils.d("postOnAdsLoaded(), mMainHandler == null");
                }
                // Cleared under the lock, in the same step that queues the message, so isLoaded
                // and loadAds see the finished state consistently.
                mIsLoading = false;
            }

        }

        private void postOnAdError(AdErrorImpl adError) {
            if (mDestroyed) {
                LogUtils.d("postOnAdError(), but destroyed!");
                return;
            }
            synchronized (NativeAdsManagerImpl.this) {
                if (mMainHandler != null) {
                    // The error object travels as msg.obj and is unpacked by the
                    // MSG_LOAD_AD_FAILED case.
                    Message msg = mMainHandler.obtainMessage(MSG_LOAD_AD_FAILED,
                            adError);

                    mMainHandler.sendMessage(msg);
                } else {
                    LogUtils.d("postOnAdError(), mMainHandler == null");
                }
                mIsLoading = false;
            }
        }
    }

}
