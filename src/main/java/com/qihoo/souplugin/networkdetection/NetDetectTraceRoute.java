/*
 * Builds a traceroute-style report using only ping, raising the TTL one step at a time and
 * recording which address answers at each step. traceRoute first probes once at MAX_TTL to learn
 * whether the host answers at all. It then walks TTL 1 to 29 and stops early when the replying
 * address equals the target address. Each probe runs as a TraceRouteCallable on the singleton's
 * single worker thread while the caller blocks on its result, so probes never overlap. The report
 * has one "ttl - ip" line per step, with "*" for silent hops.
 */
package com.qihoo.souplugin.networkdetection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetDetectTraceRoute {
    private static NetDetectTraceRoute mInstance = null;
    private ExecutorService mSingleThreadPool;
    private Context mContext;

    private static final int MAX_TTL = 30;

    private NetDetectTraceRoute(Context context) {
        mContext = context;
        mSingleThreadPool = Executors.newSingleThreadExecutor();
    }

    public static NetDetectTraceRoute getInstance(Context context) {
        if (null == mInstance) {
            synchronized (NetDetectTraceRoute.class) {
                if (null == mInstance) {
                    mInstance = new NetDetectTraceRoute(context);
                }
            }
        }
        return mInstance;
    }

    public String traceRoute(String url) {
        //url形式 xx.xx.com或者xx.xxx.com或者xxxx.xx.xxx  等，并不需要加上scheme是什么
        String res = String.format("Trace to %s \n\n", url);
        StringBuilder sb = new StringBuilder(res);

        // A null result or empty ip here means no connection or no reply even at TTL 30, and the
        // report ends after a single "1 - *" line.
        TraceRouteResult result = traceRouteWithPing(url, MAX_TTL);
        //先用最大ttl判断是否能连上
        if (result == null || TextUtils.isEmpty(result.ip)) {
            //都没连上，直接返回就是
            sb.append("1 - *\n");
            return sb.toString();
        }

        // Runs up to TTL 29 because MAX_TTL is excluded; if the target is never matched, the
        // report simply ends there.
        for (int ttl = 1; ttl < MAX_TTL; ++ttl) {
            result = traceRouteWithPing(url, ttl);
            if (result == null || TextUtils.isEmpty(result.ip)) {
                sb.append(ttl + " - *\n");
                continue;
            }
            sb.append(result.toString());
            // The target is reached when the address that replied is the one ping resolved the
            // host to.
            if (result.ip.equals(result.ipToPing))
                break;
        }
        return sb.toString();
    }

	private TraceRouteResult traceRouteWithPing(String url, int ttl) {
        TraceRouteResult result = null;
        // Returns null without starting a probe when no network is active; traceRoute treats that
        // like a silent hop.
        if (!isNetConnected(mContext))
            return null;
        FutureTask<TraceRouteResult> task = new FutureTask<>(new TraceRouteCallable(url, ttl));
        mSingleThreadPool.execute(task);
        try {
            // Blocks until the probe finishes; any failure of the task is swallowed and gives
            // null.
            result = task.get();
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * 异步得到结果
     */
    private static class TraceRouteCallable implements Callable<TraceRouteResult> {
        private int ttl;
        private Pattern ipPattern;
        private String host;

        //ping命令模板，-c 后面的次数，-t后面的ttl，-W后面的等待时间
        //-c 1 和-t，这是最准确的ttl

        public TraceRouteCallable(String host, int ttl) {
            this.ttl = ttl;
            this.host = host;
            String ipPatternStr = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
            ipPattern = Pattern.compile(ipPatternStr);
        }

        @Override
        public TraceRouteResult call() throws Exception {
            String result = launchPing(host, ttl);
            TraceRouteResult res = parsePingResult(result, ttl);
            return res;
        }

        /**
         * 以指定的ttl执行一次ping
         * @param host 主机头名或者ip，类似 m.haosou.com或者ip地址
         * @param ttl ttl
         * @return ping结果
         */
        private String launchPing(String host, int ttl) {
            // One echo request (-c 1) with the given TTL (-t), waiting up to 5 seconds (-W) for a
            // reply.
            String baseFormat = "ping -c 1 -t %d -W 5 ";
            String command = String.format(baseFormat, ttl);
            StringBuilder result = new StringBuilder();
            Process p = null;
            try {
                // Stdout is read line by line until the process closes it, and then the process is
                // destroyed; an IOException leaves the output empty, which parses to null
                // addresses.
                p = Runtime.getRuntime().exec(command + host);
                BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    result.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (p != null)
                    p.destroy();
            }
            return result.toString();
        }

        private TraceRouteResult parsePingResult(String pingResult, int ttl) {
            Matcher ipMatcher = ipPattern.matcher(pingResult);
            String ipToPing = null;
            if (ipMatcher.find()) {
                ipToPing = ipMatcher.group();
            }

            String ip = null;
            while (ipMatcher.find()) {
                ip = ipMatcher.group();
            }

            TraceRouteResult result = new TraceRouteResult(ttl, ip, ipToPing);
            return result;
        }
    }

    /**
     * 测试结果
     */
    @SuppressLint("DefaultLocale")
	private static class TraceRouteResult {
        //format : ttl - 路由ip
        //1 - 10.20.5.6   (ttl为1的这次测试得到的ip地址)
        //2 - 10.19.2.1   (再加上ttl 2 的这次测试得到的ip，依次往后面加)
        //……
        //最后把所有的行串联起来，就是最终的结果

        //当前ttl
        public int ttl;

        //当前ttl得到的路由ip
        public String ip;

        //用来ping上的ip
        public String ipToPing;

        public TraceRouteResult(int ttl, String ip, String ipToPing) {
            this.ttl = ttl;
            this.ip = ip;
            this.ipToPing = ipToPing;
        }

        //返回 ttl - ip 的格式，一行就是一个ttl测试结果
        @Override
        public String toString() {
            // Formats with the default locale; traceRoute writes "*" lines itself for a missing
            // ip, so only results with an address reach this.
            String res = String.format("%d - %s\n", ttl, ip);
            return res;
        }
    }

    /**
     * 判断当前网络是否可用
     *
     * @return 是否联网
     */
    private boolean isNetConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager)
                context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Only the active network counts; with no active network the method returns false.
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }
}
