/*
 * Decides whether a URL can be reached without DNS tampering and reports the outcome as a
 * NetworkDetection.DetectionItem. detect first checks the URL against a scheme pattern. Only if
 * that passes does it resolve a fixed host name and pass the address to AntiFraud's IP check,
 * which sets the shared status field that detect reads next. A spelling failure, a lookup failure
 * and a rejected address each give ABNORMAL with its own prompt; anything else gives NORMAL.
 */
package com.qihoo.souplugin.networkdetection;

import android.content.Context;

import com.qihoo.haosou.common.anti_fraud.AntiFraud;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsDetection implements NetworkDetection.INetworkDetection{

    private Context appContext;

    /**
     * 没有连接
     */
    private static final int UNCONNECTED = 103;
    /**
     * 网页域名没有被劫持
     */
    private static final int NORMAL = 101;
    /**
     * 网页域名被劫持
     */
    private static final int HIJACKED = 102;

    private static final int DEFAULT = -1;
    /**
     * Written only by checkHasBeenHijacked and read by detect right after that call; it stays
     * DEFAULT until the first lookup, and each later call overwrites it.
     */
    private int status = DEFAULT;

    public DnsDetection(Context context) {
        appContext = context;
    }

    @Override
    public NetworkDetection.DetectionItem detect(String baseUrl, NetworkDetection.DetectionResult result) {
        NetworkDetection.DetectionItem item = new NetworkDetection.DetectionItem();
        //检查域名拼写
        if (!checkDomainSpelling(baseUrl)) {
            //域名模式不对
            item.state = NetworkDetection.ABNORMAL;
            item.result = "";
            item.prompt = "请检查域名拼写";
        } else {
            //检查是否有被劫持
            checkHasBeenHijacked(baseUrl);
            if (status == HIJACKED) {
                item.state = NetworkDetection.ABNORMAL;
                item.result = "";
                item.prompt = "当前网页域名被劫持";
            } else if (status == UNCONNECTED) {
                item.state = NetworkDetection.ABNORMAL;
                item.result = "";
                item.prompt = "未能连上目标服务器";
            } else {
                //没有劫持
                item.state = NetworkDetection.NORMAL;
                item.result = "";
            }
        }
        //结果放到结果对象里面
        return item;
    }

    /**
     * 检查域名拼写
     * @param domain 域名
     * @return 结果
     */
    private boolean checkDomainSpelling(String domain) {
        String domainPattern = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        return domain.matches(domainPattern);
    }

    /**
     * 检查是否被劫持
     * @param domain 域名
     */
    private void checkHasBeenHijacked(String domain) {
        // The lookup always uses this fixed name, so the argument does not change the outcome.
        domain = "m.haosou.com";
        InetAddress ia = null;
        try {
            // An UnknownHostException means the name could not be resolved, and it is reported as
            // UNCONNECTED rather than as hijacked.
            ia = InetAddress.getByName(domain);
        } catch (UnknownHostException e) {
            //无法连上目标服务器
            status = UNCONNECTED;
            return;
        }
        //连上目标服务器，可以得到ip
        String ip = ia.getHostAddress();
        if (AntiFraud.getInstance(appContext).isHaosouIp(ip))
            status = NORMAL;
        else
            status = HIJACKED;
    }
}
