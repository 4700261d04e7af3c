/*
 * Gathers one upload of network diagnostics: pings of three fixed domains and of every cached IP,
 * the network type and the latest trace route, packed as JSON, encrypted and sent. getInstance
 * builds one shared collector, which loads the IP list from SharedPreferences and fixes
 * pingCounts. Each CollectTask fans PingTask jobs out to its own pool, and each job posts a
 * PingResult through the event bus to onEventAsync. That handler files the result and counts down
 * a latch. run waits on the latch before assembling and sending, then drops itself from
 * collectTaskList and clears the singleton when the list is empty.
 */
package com.qihoo.souplugin.networkdetection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.haosou.common.anti_fraud.AntiFraud;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.souplugin.util.EncryptUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收集客户端提交上来的最终结果，ping全部的结果，再加上traceroute的结果
 */
public class NetDetectResultCollector {

    private Context mContext;

    private ExecutorService collectSinglePool;

    /**
     * haosou的ip列表
     */
    private List<String> haosouIps;

    /**
     * 域名列表
     */
    private String[] domains = {"m.haosou.com", "www.baidu.com", "www.sogou.com"};

    /**
     * 用来加密的key
     */
    private static final String KEY = "CHANGEME";

    /**
     * Number of ping jobs one CollectTask submits, the domains plus the cached IPs; it sizes both
     * the latch and the pool, so it must match what run submits.
     */
    private int pingCounts;

    /**
     * 每次ping发送5个ICMP echo request
     */
    private static final int PING_TIMES = 5;

    private static NetDetectResultCollector mInstance;

    /**
     * Tasks still running; the last one to finish calls destroy while holding the class lock.
     */
    private List<CollectTask> collectTaskList;

    /**
     * Set by addTraceRouteResult from GatewayDetection and read once per CollectTask; null means
     * the upload carries no trace.
     */
    private GatewayDetection.TraceRouteResult traceRouteResult;

    /**
     * 用来收集所有的测试结果，加上网络类型以及traceroute结果，然后再加密上传
     */
    public class CollectTask implements Runnable{

        /**
         * 最终要提交的结果
         */
        private JSONObject finalResult = new JSONObject();

        /**
         * 用来收集ip的ping集合
         */
        private JSONArray pingIpResults = new JSONArray();
        /**
         * 用来收集domain的ping集合
         */
        private JSONArray pingDomainResults = new JSONArray();

        private ExecutorService pingThreadPool;

        private CountDownLatch pingCountDown;

        private QEventBus mEventBus = QEventBus.getEventBus();

        public CollectTask() {
            // Registration lets PingResult posts reach onEventAsync; without it nothing counts the
            // latch down, and run blocks on await.
            mEventBus.register(this);
            // For example, 3 domains and 6 cached IPs give a latch of 9 and a pool of 9/3+1 = 4
            // threads.
            pingCountDown = new CountDownLatch(pingCounts);
            //初始化ping线程池
            pingThreadPool = Executors.newFixedThreadPool((pingCounts / 3) + 1);
        }

        @Override
        public void run() {
            // Any exception, including an interrupted await, ends the task silently and skips both
            // the upload and the cleanup below.
            try {
                //由于ping的run开始在前面，结束在后面，跑完所有的ping之前，这里已经启动了
                //这情况下，必须等到ping都执行完毕，才开始收集结果
                finalResult.put("date", System.currentTimeMillis() + "");

                // Every PingTask posts exactly one PingResult even when ping fails, so submitting
                // pingCounts jobs lets the latch reach zero.
                for (String d : domains)
                    pingThreadPool.execute(new PingTask(d));
                for (String ip : haosouIps)
                    pingThreadPool.execute(new PingTask(ip));

                //放入网络类型
                finalResult.put("networkType", NetworkUtils.getNetWorkType(mContext));

                //等待所有任务执行完毕
                pingCountDown.await();

                // Read only after the await, so all pingCounts results are already in the arrays
                // that onEventAsync fills under the class lock.
                finalResult.put("pingIps", pingIpResults);
                finalResult.put("pingDomains", pingDomainResults);
                //追踪路由
                if (traceRouteResult != null)
                    finalResult.put("traceRoute", traceRouteResult.traceResult);

                //加密以及发送到后台哦
                String encryptResult = encrypt(getDetectResult());
                // An empty string skips sending entirely; otherwise a failed send is kept in a
                // file through NetworkDetectionHandler.
                if (!TextUtils.isEmpty(encryptResult)) {
                    //发送到service
                    NetworkDetectionHandler handler = NetworkDetectionHandler.getInstance(mContext);
                    boolean succ = handler.sendDetectResultToServer(encryptResult);
                    //保存到本地缓存
                    if (!succ) {
                        handler.saveDetectionResultToFile(encryptResult);
                    }
                }

                // Uses the same lock as onEventAsync, and the removal and empty check happen
                // together, so only the last remaining task calls destroy.
                synchronized (NetDetectResultCollector.class) {
                    //循环引用，要置null
                    //且释放本身的任务
                    pingDomainResults = null;
                    finalResult = null;
                    pingIpResults = null;

                    collectTaskList.remove(this);
                    if (collectTaskList.size() == 0) {
                        //销毁对象
                        destroy();
                    }
                }
            } catch (Exception ignored) {}
        }

        private String encrypt(String result) {
            // DES-encrypts the JSON text with KEY through EncryptUtil, then Base64-encodes the
            // bytes with NO_WRAP so the string has no line breaks.
            byte[] retByte = EncryptUtil.DesEncrypt(result, KEY);
            String paramStr = Base64.encodeToString(retByte, Base64.NO_WRAP);
            return paramStr;
        }

        /**
         * 获取最终的生成的json
         * @return json字符串
         */
        private String getDetectResult() {
            String result = null;
            if (finalResult != null) {
                try {
                    // If toString hits a ConcurrentModificationException, the method sleeps one
                    // second and calls itself again, repeating until it succeeds; a null
                    // finalResult gives null.
                    result = finalResult.toString();
                } catch (ConcurrentModificationException e) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    result = getDetectResult();
                }
            }
            return result;
        }

        private boolean isIp(String ipOrHost) {
            if (ipOrHost != null && ipOrHost.length() != 0) {
                String ipPattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
                return ipOrHost.matches(ipPattern);
            }
            return false;
        }

        /**
         * PingTask
         */
        private class PingTask implements Runnable {

            private String mIpOrHost;

            public PingTask(String host) {
                mIpOrHost = host;
            }

            @Override
            public void run() {
                BufferedReader br = null;
                StringBuilder sb = new StringBuilder();
                try {
                    // Sends PING_TIMES echo requests with an overall deadline of 8 seconds (-w),
                    // which bounds how long one job runs.
                    Process mProcess = Runtime.getRuntime().exec("ping -c " +
                            PING_TIMES + " -w 8 " + mIpOrHost);
                    mProcess.waitFor();
                    String output = "";
                    // Output is read only after the process has exited, in 512-byte chunks, until
                    // end of stream.
                    BufferedInputStream bis = new BufferedInputStream(mProcess.getInputStream());
                    byte buffer[] = new byte[512];
                    while (true) {
                        int len = bis.read(buffer);
                        if (len == -1)
                            break;
                        output += new String(buffer, 0, len);
                    }
                    sb.append(output);

                } catch (Exception e) {
                    // A failure leaves sb empty or partial, but the result is still posted below,
                    // so the latch is still counted.
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //把结果返回去，这都是一个线程了，还是post吧
                synchronized (mEventBus) {
                    // hostOrIp is the domain or IP this job pinged; onEventAsync uses it to choose
                    // the target array.
                    mEventBus.post(new PingResult(mIpOrHost, sb.toString()));
                }
            }
        }

        /**
         * 用来存放ping结果
         */
        private class PingResult {
            public String hostOrIp;
            public String result;

            public PingResult(String hostOrIp, String result) {
                this.hostOrIp = hostOrIp;
                this.result = result;
            }
        }

        /**
         * 上面的线程有多个，下面的必须加线程安全
         * @param result pingresult
         */
        public void onEventAsync(PingResult result) {
            // The latch is counted before any other check, so even a result with an empty host
            // counts; the class lock keeps concurrent appends to the JSONArrays apart.
            synchronized (NetDetectResultCollector.class) {
                if (pingCountDown != null) {
                    pingCountDown.countDown();
                }
                if (TextUtils.isEmpty(result.hostOrIp))
                    return;
                JSONObject jsonObject;
                //由于是异步的，可能这种情况：已经遭到最后一个ping结果了，但是其他的还没有出来
                try {
                    jsonObject = new JSONObject();
                    // Routed by isIp: addresses go to pingIps and names go to pingDomains.
                    if (isIp(result.hostOrIp)) {
                        jsonObject.put("ip", result.hostOrIp);
                        jsonObject.put("ping", result.result);
                        pingIpResults.put(jsonObject);
                    } else {
                        jsonObject.put("domain", result.hostOrIp);
                        jsonObject.put("ping", result.result);
                        pingDomainResults.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * pingCounts is fixed here from the IP list read once at construction, and every task made
	 * from this instance uses that count.
	 */
	private NetDetectResultCollector(Context context) {
        mContext = context;
        //初始化一个单线程，提交的任务就是CollectTask
        collectSinglePool = Executors.newSingleThreadExecutor();
        //初始化haosouIps
        initHaousouIps();
        //计算pingCounts
        pingCounts = domains.length + haosouIps.size();
        collectTaskList = new ArrayList<>();
    }

    /**
     * 初始化haosou的ip列表
     */
    private void initHaousouIps() {
        haosouIps = new ArrayList<>();
        //从缓存中取出
        SharedPreferences sp = mContext.getSharedPreferences(AntiFraud.class.getName(), Context.MODE_PRIVATE);
        String jsonStr = sp.getString("haosou_ips", null);
        JSONObject jsonObject;
        if (jsonStr != null) {
            try {
                jsonObject = new JSONObject(jsonStr);
                JSONArray array = jsonObject.getJSONArray("ips");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String ip = array.getString(i);
                        // Empty entries are skipped so they add no ping job and no latch count.
                        if (!TextUtils.isEmpty(ip))
                            haosouIps.add(ip);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Double-checked creation; the context from the first call is the one kept until destroy.
     */
    public static NetDetectResultCollector getInstance(Context context) {
        if (null == mInstance) {
            synchronized (NetDetectResultCollector.class) {
                if (null == mInstance) {
                    mInstance = new NetDetectResultCollector(context);
                }
            }
        }
        return mInstance;
    }

    public void addTraceRouteResult(GatewayDetection.TraceRouteResult tr) {
        traceRouteResult = tr;
    }

    /**
     * 释放本对象资源
     */
    private void destroy() {
        traceRouteResult = null;
        // Clearing mInstance makes the next getInstance build a fresh collector and reload the IP
        // list.
        mInstance = null;
    }
}
