package com.android.aserver.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * Device and host facts of the ad SDK: network, local address and MAC (for tracking macros),
 * root, user agent, where it runs (system UI, lock-screen app), MD5 digests and image colours.
 */
public class Util {
    private static final String[] ANDROID_NAMES = {"", "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1",
            "2.2", "2.3", "2.3.3", "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1", "4.2", "4.3", "4.4", "4.4W",
            "5.0", "5.1", "6.0", "7.0", "7.1", "8.0", "8.1", "9", "10", "11", "12", "12L", "13", "14", "15"};

    public static String getMD5Digest(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the SDK runs inside the system UI process, where it shows no ads. */
    public static boolean isSystemUi(Context context) {
        return context != null && "com.android.systemui".equals(context.getPackageName());
    }

    /** Whether the host is a lock-screen app (it may dismiss the keyguard). */
    public static boolean isLockApp(Context context) {
        return context != null && context.getPackageManager().checkPermission(
                "android.permission.DISABLE_KEYGUARD", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 0 none or unknown, 1 wifi, 2 2G, 3 3G, 4 4G. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case 1: case 2: case 4: case 7: case 11:
                return 2;
            case 13:
                return 4;
            default:
                return 3;
        }
    }

    /** The device's first IPv4 address other than loopback, "" without one. */
    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("getLocalIpAddress", e);
        }
        return "";
    }

    /** MAC of the interface holding the address, as "aa:bb:...", "" when unknown. */
    public static String getMacAddress(String ip) {
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogUtils.e("getMacAddress", e);
        }
        return "";
    }

    public static boolean isRootSystem() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getCurrentUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    public static String getAndroidVersionName(int sdkInt) {
        return sdkInt > 0 && sdkInt < ANDROID_NAMES.length ? ANDROID_NAMES[sdkInt] : String.valueOf(sdkInt);
    }

    /** The average colour of the image, from a grid of samples. */
    public static int getImageAverageColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return Color.BLACK;
        }
        long r = 0, g = 0, b = 0, n = 0;
        int stepX = Math.max(1, bitmap.getWidth() / 16);
        int stepY = Math.max(1, bitmap.getHeight() / 16);
        for (int x = 0; x < bitmap.getWidth(); x += stepX) {
            for (int y = 0; y < bitmap.getHeight(); y += stepY) {
                int pixel = bitmap.getPixel(x, y);
                r += Color.red(pixel);
                g += Color.green(pixel);
                b += Color.blue(pixel);
                n++;
            }
        }
        return Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }

    /** A drawable from the host's assets, null when it has none of that name. */
    public static Drawable fromFiles(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            return Drawable.createFromStream(in, name);
        } catch (Exception e) {
            return null;
        } finally {
            CloseUtil.close(in);
        }
    }
}
