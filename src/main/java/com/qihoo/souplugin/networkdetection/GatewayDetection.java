/*
 * Traces the route to a fixed host and judges the gateway healthy when the last hop address in
 * that trace passes AntiFraud's IP check. detect returns null when result is null or baseUrl is
 * empty. Otherwise it runs NetDetectTraceRoute and hands the raw text to NetDetectResultCollector
 * so a later collect task can upload it. It then scans the same text for its final IPv4 address,
 * and keeps the trace text in item.result in both outcomes.
 */
package com.qihoo.souplugin.networkdetection;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.haosou.common.anti_fraud.AntiFraud;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检测网关连接状况
 */
public class GatewayDetection implements NetworkDetection.INetworkDetection {
    private Context mContext;

    public GatewayDetection(Context context) {
        mContext = context;
    }

    @Override
    public NetworkDetection.DetectionItem detect(String baseUrl, NetworkDetection.DetectionResult result) {
        NetworkDetection.DetectionItem item = new NetworkDetection.DetectionItem();
        if (result == null) {
            item = null;
        } else {
            if (TextUtils.isEmpty(baseUrl))
                item = null;
            else {
                String host = "m.haosou.com";
                //进行traceroute
                String res = NetDetectTraceRoute.getInstance(mContext).traceRoute(host);
                //放入结果集，最后要统一结果
                NetDetectResultCollector.getInstance(mContext).addTraceRouteResult(new TraceRouteResult(res));
                //解析得到最后一跳的ip
                String ip = getLastIp(res);
                //检查ip的合法性
                if (checkIp(ip)) {
                    //网关是可以连接上的
                    item.state = NetworkDetection.NORMAL;
                    item.prompt = "";
                    item.result = res;
                } else {
                    //网关异常，没有达到目标服务器
                    item.state = NetworkDetection.ABNORMAL;
                    item.result = res;
                    item.prompt = "网关连接异常，没有达到目标服务器";
                }
            }
        }
        return item;
    }

    /**
     * 取traceroute结果中的最后一个ip
     * @param traceResult 字符串结果
     * @return ip
     */
    private String getLastIp(String traceResult) {
        String ipPattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        Pattern pattern = Pattern.compile(ipPattern);
        Matcher matcher = pattern.matcher(traceResult);
        String ip = null;
        while (matcher.find()) {
            ip = matcher.group();
        }
        return ip;
    }

    private boolean checkIp(String ip) {
        return AntiFraud.getInstance(mContext).isHaosouIp(ip);
    }

    /**
     * 用来代表traceroute的结果
     */
    public static class TraceRouteResult {
        public String traceResult;

        public TraceRouteResult(String result) {
            traceResult = result;
        }
    }
}
