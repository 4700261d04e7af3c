/*
 * Checks whether the host in the given URL answers, by running the system ping command four times
 * and keeping its output. detect extracts the host and returns NORMAL with that output when ping
 * exits with status 0. A non-zero status, a failure to run the command or a malformed URL gives
 * ABNORMAL with a connection-failure prompt. The last started process is kept so stop can destroy
 * it.
 */
package com.qihoo.souplugin.networkdetection;

import com.qihoo.souplugin.networkdetection.NetworkDetection.DetectionItem;
import com.qihoo.souplugin.networkdetection.NetworkDetection.DetectionResult;
import com.qihoo.souplugin.networkdetection.NetworkDetection.INetworkDetection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class PingDetection implements INetworkDetection {
    /**
     * Holds the most recent ping process so stop can end it before it finishes.
     */
    private Process localProcess;
    private static final int PING_TIMES = 4;

    @Override
    public DetectionItem detect(String url, DetectionResult diagnoseResult) {
        DetectionItem diagnoseItem = new DetectionItem();
        try {
            URL mUrl = new URL(url);
            // Only the host is pinged; scheme, port and path of the URL are dropped.
            String host = mUrl.getHost();
            StringBuilder sb = new StringBuilder();
            if (ping(host, PING_TIMES, sb)) {
                diagnoseItem.state = NetworkDetection.NORMAL;
                diagnoseItem.result = sb.toString();
                diagnoseItem.prompt = "";
                return diagnoseItem;
            } else {
                // Output of a failed ping is kept as the result; control falls through to the
                // ABNORMAL branch below.
                diagnoseItem.result = sb.toString();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        diagnoseItem.state = NetworkDetection.ABNORMAL;
        diagnoseItem.prompt = "与服务器连接失败";
        return diagnoseItem;
    }

    public boolean ping(String ipAddress, int pingTimes, StringBuilder sb) {
        BufferedReader br = null;
        try {
            Process process = Runtime.getRuntime().exec(
                    "ping -c " + pingTimes + " -w 15 " + ipAddress);
            localProcess = process;
            // Blocks until ping exits; exit status 0 means replies came back, and the output is
            // read only afterwards.
            int status = process.waitFor();

            // read the output from the command
            String line;
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }

            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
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
        // Reached after an IOException or an interruption, so both count as an unreachable host.
        return false;
    }

    public void stop() {
        if (localProcess != null) {
            localProcess.destroy();
            localProcess = null;
        }
    }

}
