/*
 * Stores small encrypted text files and JSON key-value data for the device id sources, either in a
 * directory on external storage or in a private directory under the app's files. readFile and
 * writeFile do the raw work: both hold the "Device_File" FileLocker and decrypt or encrypt with
 * AESCrypt2 under a fixed passphrase, and writeFile replaces a file by renaming a freshly written
 * temp copy. The JSON helpers on top read a whole file, change or look up one key, and write it
 * back: for the external file and for dc_cache_file in the private directory.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

class FileUtils2 {
    /**
     * Computed once, so later changes to QHDevice.channel are not reflected.
     */
    private static String externalDir;

    static String getExternalDir() {
        if (null == externalDir) {
            // Doubled slashes are collapsed: an empty channel gives root + "/" rather than root +
            // "//", and channel "abc" gives root + "/abc/".
            externalDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + QHDevice.channel + "/").replace("//", "/");
        }
        //noinspection ResultOfMethodCallIgnored
        DeviceIdUtil.ensureDirectory(externalDir);
        return externalDir;
    }

    /**
     * Private directory that holds dc_cache_file, created on each call if missing.
     */
    static String getSdkDir(Context context) {
        String path = context.getFilesDir().getPath() + File.separator + "qhDeviceSDK";
        DeviceIdUtil.ensureDirectory(path);
        return path;
    }

    /**
     * An empty dir means the external directory. Returns "" when the file is missing, larger than
     * 102,400 bytes, or cannot be locked, read or decrypted; in all but the missing case the file
     * is also deleted.
     */
    static String readFile(final Context context, String dir, final String fileName) {
        String result = "";
        if (TextUtils.isEmpty(dir)) {
            dir = getExternalDir();
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return result;
        }
        if (file.length() > 100 * 1024) {
            DeviceIdUtil.logDebug("FileUtils", "超出大小限制:102400", null);
            // noinspection ResultOfMethodCallIgnored
            file.delete();// 重置
            return result;
        }

        FileInputStream fileInputStream = null;
        ByteArrayOutputStream bos = null;
        FileLocker locker = null;

        try {
            // All reads and writes in both directories use this one lock name, so they run one at
            // a time across threads and processes.
            locker = FileLocker.openLock(context,"Device_File");
            locker.acquire();
            fileInputStream = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            int len = 0;
            byte[] buf = new byte[1024];

            while ((len = fileInputStream.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            result = AESCrypt2.decrypt("360datacentersdk", bos.toByteArray());
            DeviceIdUtil.logDebug("FileUtils", result, null);
        } catch (Throwable e) {
            // noinspection ResultOfMethodCallIgnored
            file.delete();// 重置
            DeviceIdUtil.logDebug("FileUtils", "", e);
        } finally {
            DeviceIdUtil.closeQuietly(fileInputStream);
            DeviceIdUtil.closeQuietly(bos);
            if (null != locker) {
                try {
                    locker.release();
                    locker.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Returns false for an empty fileName or any failure, and otherwise the rename's outcome; a
     * null str is stored as an encrypted empty string.
     */
    static boolean writeFile(final Context context, String dir, final String fileName, String str) {
        boolean result = false;
        if (TextUtils.isEmpty(dir)) {
            dir = getExternalDir();
        }
        if (TextUtils.isEmpty(fileName)) {
            return result;
        }
        if (null == str) {
            str = "";
        }

        FileOutputStream os = null;
        FileLocker locker = null;

        try {
            locker = FileLocker.openLock(context,"Device_File");
            locker.acquire();
            // The data goes into fileName_temp, overwritten rather than appended, and is then
            // renamed onto fileName, so readers never see a half-written target.
            File files = new File(dir, fileName + "_temp");
            if (!files.getParentFile().exists()) {
                files.getParentFile().mkdirs();
            }
            if (!files.exists()) {
                DeviceIdUtil.logDebug("FileUtils", "开始创建文件" + fileName, null);
                try {
                    files.createNewFile();
                    DeviceIdUtil.logDebug("FileUtils", "文件" + fileName + "创建成功", null);
                } catch (IOException e1) {
                    DeviceIdUtil.logDebug("FileUtils", "createNewFile", e1);
                }
            }

            byte[] encrypted = AESCrypt2.encrypt("360datacentersdk", str);
            os = new FileOutputStream(files, false);
            os.write(encrypted);
            os.flush();
            result = files.renameTo(new File(dir, fileName));
            DeviceIdUtil.logDebug("FileUtils", "file " + files.getAbsolutePath() + " rename is " + result, null);
        } catch (Throwable e) {
            DeviceIdUtil.logDebug("FileUtils", "", e);
        } finally {
            DeviceIdUtil.closeQuietly(os);
            if (null != locker) {
                try {
                    locker.release();
                    locker.close();
                } catch (Exception e) {
                }
            }

        }
        return result;
    }

    /**
     * fileName names an encrypted JSON file in the external directory; returns the string under
     * key, or "" when the file, the key or valid JSON is missing.
     */
    static String readJsonValue(Context context, String fileName, String key) {
        String sets = "";
        try {
            String content = readFile(context, getExternalDir(), fileName);
            if (TextUtils.isEmpty(content)) {
                return sets;
            }
            JSONObject json = new JSONObject(content);
            sets = json.has(key) ? json.getString(key) : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sets;
    }

    /**
     * Read-modify-write of one key; class-level synchronization keeps two threads in this process
     * from losing each other's keys, and decrypted content that is not JSON makes it return false
     * without writing.
     */
    static synchronized boolean writeJsonValue(Context context, String fileName, String key, String val) {
        boolean result = false;
        try {
            String content = readFile(context, getExternalDir(), fileName);
            JSONObject json;
            if (TextUtils.isEmpty(content)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(content);
            }
            json.put(key, val);
            result = writeFile(context, getExternalDir(), fileName, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks key up in dc_cache_file in the private SDK directory; a failure, a missing file or a
     * missing key yields defValue.
     */
    public static String getCacheString(Context context, String key, String defValue) {
        String result = defValue;
        try {
            String sets = readFile(context, getSdkDir(context), "dc_cache_file");
            if (!TextUtils.isEmpty(sets)) {
                JSONObject cacheData = new JSONObject(sets);
                if (cacheData.has(key)) {
                    result = cacheData.getString(key);
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Same read-modify-write as writeJsonValue but on dc_cache_file; value may be any type
     * JSONObject accepts, such as a long timestamp that getCacheLong reads back.
     */
    public static synchronized boolean putCacheValue(Context context, String key, Object value) {
        try {
            JSONObject cacheData;
            String sets = readFile(context, getSdkDir(context), "dc_cache_file");
            if (TextUtils.isEmpty(sets)) {
                cacheData = new JSONObject();
            } else {
                cacheData = new JSONObject(sets);
            }
            cacheData.put(key, value);
            return writeFile(context, getSdkDir(context), "dc_cache_file", cacheData.toString());
        } catch (Throwable e) {
            DeviceIdUtil.logDebug("FileUtils", "", e);
            return false;
        }
    }

    /**
     * Used for the LastTime_ timestamps; getLong also accepts numbers stored as strings, and
     * anything else throws and yields defValue.
     */
    public static long getCacheLong(Context context, String key, long defValue) {
        long result = defValue;
        try {
            String sets = readFile(context, getSdkDir(context), "dc_cache_file");
            if (!TextUtils.isEmpty(sets)) {
                JSONObject cacheData = new JSONObject(sets);
                if (cacheData.has(key)) {
                    result = cacheData.getLong(key);
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }
}
