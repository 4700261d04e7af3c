package com.qihoo360.mobilesafe.authguidelib.utils;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Result file of the broadcast-driven debug test cases (EventReceiver): one line per case.
 */
public class FileUtil {

    public static final String TEST_CASE_FILE = "authguide_testcase.txt";

    private static String sLogDir;

    public static boolean makeSurePathExists(String path) {
        File dir = new File(path);
        if (dir.isDirectory() || dir.mkdirs()) {
            sLogDir = path;
            return true;
        }
        return false;
    }

    public static void fileLogTestCase(String action, long timestamp, int authCode, int status, String extraInfo) {
        if (sLogDir == null) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(sLogDir, TEST_CASE_FILE), true);
            writer.write(action + "," + timestamp + "," + authCode + "," + status + "," + extraInfo + "\n");
        } catch (IOException e) {
            LogUtils.logError(SdkEnv.TAG, e.getMessage(), e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
