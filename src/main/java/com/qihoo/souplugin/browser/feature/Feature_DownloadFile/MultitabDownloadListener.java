/*
 * Turns a WebView download into a view intent for another app by sending a broadcast to itself.
 * onDownloadStart registers a receiver if none is active, broadcasts the URL with this listener's
 * token inside the app, and schedules an unregister 8 seconds later. The receiver checks the token
 * and starts ACTION_VIEW on the URL. A pending counter shared by these steps keeps the receiver
 * registered while any download's timer is still running.
 */
package com.qihoo.souplugin.browser.feature.Feature_DownloadFile;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.webkit.DownloadListener;

import java.util.UUID;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.browser.multitab.MultitabWebviewController;

public class MultitabDownloadListener implements DownloadListener {

    MultitabWebviewController webviewController;
    private boolean mOpenDownloadList = false;
    /**
     * A random token per instance is sent with each broadcast, so one listener's receiver ignores
     * downloads started by another listener.
     */
    private final String mToken = UUID.randomUUID().toString();
    /**
     * Counts downloads whose 8 s unregister timer has not fired yet. The receiver stays registered
     * while this is above zero.
     */
    private int mPendingDownloads = 0;

    public MultitabDownloadListener(MultitabWebviewController webviewController) {
        this.webviewController = webviewController;
    }

    private void registerDownloadReceiver(final Context mContext) {
        // Registration happens only on the step from 0 to 1. For example, downloads at 0 s and 3 s
        // raise the count to 2 with one registration; the timers at 8 s and 11 s lower it to 1 and
        // then 0, and only the second one unregisters.
        if (mPendingDownloads++ > 0) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("onDownloadStart.intercepter");
        mContext.registerReceiver(mDownloadBroadCastReceiver, filter);
    }

    private final BroadcastReceiver mDownloadBroadCastReceiver = new BroadcastReceiver() { //下载广播接收器
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && context != null) {
                try {
                    //通过bundle拿到key:url的值
                    if (!mToken.equals(intent.getStringExtra("token"))) {
                        return;
                    }
                    String url = intent.getExtras().getString("url");
                    // NEW_TASK is needed because the receiver's context need not be an activity.
                    // The URL goes to whatever app views it, and any failure is ignored.
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.setData(Uri.parse(url));
                    context.startActivity(in);
                } catch (Exception e) {
                }
            }
        }
    };

    @SuppressLint("RtlHardcoded")
    @Override
    public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        final Context mContext = AppGlobal.getBaseApplication();
        try {
            //动态注册广播接收者
            registerDownloadReceiver(mContext);

            //用来通知接收者的intent通道。
            Intent intent = new Intent();
            //通道的名字
            intent.setAction("onDownloadStart.intercepter");
            //传输的数据key:url
            intent.putExtra("url", url);
            intent.putExtra("token", mToken);
            // setPackage limits delivery to this app's own receivers.
            intent.setPackage(mContext.getPackageName());
            //向BroadCastReceiver发送广播
            mContext.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 8秒后注销广播接收者
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each call schedules one decrement in finally, even after an exception,
                    // matching the one increment made in registerDownloadReceiver.
                    if (--mPendingDownloads == 0) {
                        mContext.unregisterReceiver(mDownloadBroadCastReceiver);
                    }
                }
            }, 1000 * 8);
        }
    }
}
