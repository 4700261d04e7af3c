/*
 * Measures download speed by reading up to about 50 KB from a fixed address and comparing the
 * speed with a threshold chosen by connection type. detect ignores its URL and result map and
 * always tests mUrl. The speed in KB/s goes into result with at most two decimals. State is
 * ABNORMAL with a slow-speed prompt when it is below 15 on Wi-Fi or below 2 on a mobile
 * connection, otherwise NORMAL.
 */
package com.qihoo.souplugin.networkdetection;

import android.content.Context;
import android.os.SystemClock;

import com.qihoo.souplugin.networkdetection.NetworkDetection.DetectionItem;
import com.qihoo.souplugin.networkdetection.NetworkDetection.DetectionResult;
import com.qihoo.souplugin.networkdetection.NetworkDetection.INetworkDetection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class NetworkVelocityDetection implements INetworkDetection {
    private static final int CONNECTION_TIME_OUT = 5 * 1000;
    private static final int READ_TIME_OUT = 8 * 1000;
    /**
     * The loop stops only after passing this count, so up to one extra 512-byte buffer may be
     * read.
     */
    private static final int MAX_READ_SIZE = 50 * 1024;
    /**
     * Thresholds are in KB/s, matching calcVelocity, which divides bytes by 1024 and milliseconds
     * by 1000.
     */
    private static final int VELOCITY_THRESHOLD_WIFI = 15;
    private static final int VELOCITY_THRESHOLD_2G = 2;

    private static String mUrl = "http://search.example";
    
    private Context mContext;

    public NetworkVelocityDetection(Context context) {
        mContext = context;
    }

    @Override
    public DetectionItem detect(String url, DetectionResult diagnoseResult) {
        return startVelocityTest();
    }

    private DetectionItem startVelocityTest() {
        HttpURLConnection conn = null;
        long startTime = System.currentTimeMillis();
        startTime = SystemClock.elapsedRealtime();
        long currentPos = 0;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[512];
            int length = 0;

            // The timer restarts after the response stream opens, so connection setup is left out
            // of the measured time.
            startTime = SystemClock.elapsedRealtime();
            while ((length = in.read(buffer)) != -1) {
                currentPos += length;
                if (currentPos > MAX_READ_SIZE) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        long endTime = SystemClock.elapsedRealtime();
        float velocity = calcVelocity(currentPos, endTime - startTime);
        DetectionItem item = new DetectionItem();
        // Wi-Fi is tested first, so when both Wi-Fi and mobile report available, the 15 KB/s
        // threshold applies.
        if (LocalNetworkDetection.isWifiAvailable(mContext)
                && (velocity < VELOCITY_THRESHOLD_WIFI)) {
            item.state = NetworkDetection.ABNORMAL;
            item.prompt = "当前网速慢";
        } else if ((LocalNetworkDetection.isMobileAvailable(mContext))
                && (velocity < VELOCITY_THRESHOLD_2G)) {
            item.state = NetworkDetection.ABNORMAL;
            item.prompt = "当前网速慢";
        } else {
            item.state = NetworkDetection.NORMAL;
        }
        // Keeps up to two decimals and drops trailing zeros: 20.5 prints as "20.5" and 3.0 as "3".
        DecimalFormat formater = new DecimalFormat("##.##");
        item.result = formater.format(velocity);
        return item;
    }

    /**
     * Example: 51,200 bytes in 2,000 ms is 50 KB over 2 s, or 25 KB/s. Zero bytes gives 0, and
     * bytes read in 0 ms gives 999, which avoids dividing by zero.
     */
    private Float calcVelocity(long bytes, long mTime) {
        Float velocity;
        if (bytes == 0) {
            velocity = Float.valueOf(0);
        } else {
            if (mTime == 0) {
                velocity = Float.valueOf(999);
            } else {
                velocity = (bytes / 1024f) / (mTime / 1000f);
            }
        }
        return velocity;
    }
    
}
