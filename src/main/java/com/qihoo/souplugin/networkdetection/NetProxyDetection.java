/*
 * Checks, on WiFi only, whether the JVM's HTTP proxy settings point at an address that accepts a
 * TCP connection. detect starts a worker thread and waits on a one-count latch, so the call is
 * synchronous. The worker marks the item ABNORMAL with a prompt only when connecting fails;
 * otherwise the item keeps its NORMAL default. On a non-WiFi link, or when no proxy host and port
 * are set, the item stays NORMAL with no result.
 */
package com.qihoo.souplugin.networkdetection;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.CountDownLatch;

public class NetProxyDetection implements NetworkDetection.INetworkDetection{

    private Context mContext;

    public NetProxyDetection(Context context) {
        mContext = context;
    }

    @Override
    public NetworkDetection.DetectionItem detect(String baseUrl, NetworkDetection.DetectionResult result) {
        //默认认为没有代理问题
        final NetworkDetection.DetectionItem item = new NetworkDetection.DetectionItem();
        item.state = NetworkDetection.NORMAL;
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!LocalNetworkDetection.isWifiAvailable(mContext)) {
                    //非wifi网络，不检查代理
                    latch.countDown();
                    return;
                } else {
                    //取得当前系统中默认的代理主机和端口号
                    String proHost = System.getProperty("http.proxyHost");
                    // A missing port property defaults to "-1"; that value, or a null host, means
                    // no proxy is configured and no connection is tried.
                    String strProt = System.getProperty("http.proxyPort","-1");
                    int proPort = Integer.parseInt(strProt);
                    if (proHost != null && proPort != -1) {
                        //存在代理设置，去链接这个代理上的一个端口
                        Socket socket = null;
                        try {
                            socket = new Socket();
                            SocketAddress socketAddress = new InetSocketAddress(proHost,proPort);
                            // Any exception, including a timeout after 5000 ms or an unresolvable
                            // host, is taken as a bad proxy setting.
                            socket.connect(socketAddress, 5000);
                        } catch (Exception e) {
                            //连接这个代理，抛异常啦
                            item.state = NetworkDetection.ABNORMAL;
                            //是代理地址错误或者代理端口错误
                            item.prompt = "请检查代理设置";
                        } finally {
                            if (socket != null) {
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            item.result = proHost + ":" + proPort;
                            latch.countDown();
                        }
                    }
                    else {
                        latch.countDown();
                    }
                }
            }
        }).start();

        try {
            // Waiting on the latch makes the worker's writes to item visible here; an interrupted
            // wait returns item with whatever the worker has written so far.
            latch.await();
        } catch (InterruptedException ignored) {}

        return item;
    }
}
