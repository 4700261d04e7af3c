/*
 * Static helpers that report the device's connectivity. They tell whether a network is up or on
 * Wi-Fi, give the cellular generation as a name or as one of two numeric codes, and format the
 * Wi-Fi IPv4 address as dotted text. getNetworkState and getAvailableNetworkInfo share one cached
 * ConnectivityManager taken from the application context, while the remaining methods look
 * services up on each call. The classification methods check Wi-Fi first and fall back to
 * TelephonyManager's network type only when Wi-Fi is not connected. Many lookup failures are
 * caught and turned into a none, empty or error-text result.
 */
package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;


public class NetworkUtils {
    /** 没有网络 */
    public static final int NETWORN_NONE = 0;
    /** wifi网络 */
    public static final int NETWORN_WIFI = 1;
    /** 手机网络 */
    public static final int NETWORN_MOBILE = 2;

    /**
     * Filled lazily on first use and kept for the process; it comes from the application context,
     * so the static reference does not hold an Activity.
     */
    private static ConnectivityManager connManager = null;

    private static ConnectivityManager getConnectivityManager(Context context) {
        if (connManager == null) {
            connManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connManager;
    }

    /**
     * 获取当前网络的状态(NETWORN_NONE，NETWORN_WIFI，NETWORN_MOBILE三种状态)
     * @param context
     * @return
     */
    public static int getNetworkState(Context context) {
        // Wi-Fi is checked before mobile, so when both report CONNECTED or CONNECTING the answer
        // is NETWORN_WIFI. If the Wi-Fi NetworkInfo lookup throws, the exception is logged and
        // NETWORN_NONE is returned without looking at mobile.
        try {
            connManager = getConnectivityManager(context);
            // 获取WiFi网络的状态
            NetworkInfo.State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                return NETWORN_WIFI;
            }
            // 获取mobile网络的状态
            state = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .getState();
            if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                return NETWORN_MOBILE;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return NETWORN_NONE;
    }

    /**
     * Prefers the active network; with none, it falls back to the mobile NetworkInfo, which can
     * exist while disconnected, so callers still check its state. Null when neither exists or the
     * lookup throws.
     */
    public static android.net.NetworkInfo getAvailableNetworkInfo(
            Context context) {
        try {
            connManager = getConnectivityManager(context);
            android.net.NetworkInfo mobNetInfo = connManager
                    .getActiveNetworkInfo();
            if (mobNetInfo != null) {
                return mobNetInfo;
            }

            mobNetInfo = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mobNetInfo != null) {
                return mobNetInfo;
            }

        } catch (Exception e) {
            LogUtils.e(e);
        }

        return null;
    }

    /**
     * Looks the service up from the given context directly and does not catch exceptions; a null
     * context gives false.
     */
    public static boolean isNetworkAvailable(Context context) {

        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();

            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }

        return false;
    }

    public static boolean isNetworkConnected(Context context) {

        android.net.NetworkInfo ni = getAvailableNetworkInfo(context);
        // Requires both connected and available, so a mobile fallback entry that is merely present
        // counts as not connected.
        return ni != null && ni.isConnected() && ni.isAvailable();
    }

    public static boolean isNetworkInWiFI(Context context) {
        // The mobile fallback from getAvailableNetworkInfo is never of Wi-Fi type, so this is true
        // only when the active network is Wi-Fi.
        android.net.NetworkInfo ni = getAvailableNetworkInfo(context);
        if (ni != null)
            return ni.getType() == ConnectivityManager.TYPE_WIFI;

        return false;
    }

    /**
     * Built on the first call of getNetWorkType that gets past the Wi-Fi check; maps
     * TelephonyManager network type codes to display names.
     */
    private static SparseArray<String> networkMap;

    /**
     * Returns "WIFI" when Wi-Fi is CONNECTED and "" when the Wi-Fi state can't be read. Otherwise
     * it returns the cellular name from networkMap, or "Network type :" plus the raw code for an
     * unmapped value, so a code of 20 gives "Network type :20". A Wi-Fi state of CONNECTING falls
     * through to the cellular lookup.
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = null;
        try {
            // 获取wifi网络的状态
            state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
        } catch (Exception e) {
            // do nothing
        }

        if (state == null) {
            return "";
        } else if (state == NetworkInfo.State.CONNECTED) {
            return "WIFI";
        }

        if (networkMap == null) {
            networkMap = new SparseArray<String>();
            networkMap.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, "UNKNOWN");
            networkMap.put(TelephonyManager.NETWORK_TYPE_GPRS, "GPRS");
            networkMap.put(TelephonyManager.NETWORK_TYPE_EDGE, "EDGE");
            networkMap.put(TelephonyManager.NETWORK_TYPE_UMTS, "UMTS");
            networkMap.put(TelephonyManager.NETWORK_TYPE_CDMA, "CDMA");
            networkMap.put(TelephonyManager.NETWORK_TYPE_EVDO_0, "EVDO_0");
            networkMap.put(TelephonyManager.NETWORK_TYPE_EVDO_A, "EVDO_A");
            networkMap.put(TelephonyManager.NETWORK_TYPE_1xRTT, "1xRTT");
            networkMap.put(TelephonyManager.NETWORK_TYPE_HSDPA, "HSDPA");
            networkMap.put(TelephonyManager.NETWORK_TYPE_HSUPA, "HSUPA");
            networkMap.put(TelephonyManager.NETWORK_TYPE_HSPA, "HSPA");
            networkMap.put(TelephonyManager.NETWORK_TYPE_IDEN, "IDEN");
            networkMap.put(TelephonyManager.NETWORK_TYPE_EVDO_B, "EVDO_B");
            networkMap.put(TelephonyManager.NETWORK_TYPE_LTE, "LTE");
            networkMap.put(TelephonyManager.NETWORK_TYPE_EHRPD, "EHRPD");
            networkMap.put(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPAP");
            networkMap.put(17, "TD_SCDMA");
        }

        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmpNetworkType = networkMap.get(mTelephonyManager.getNetworkType());
        if (tmpNetworkType == null) {
            tmpNetworkType = "Network type :"
                    + mTelephonyManager.getNetworkType();
        }
        return tmpNetworkType;

    }

    /**
     * wifi/2g/3g/4g/无网络:1/2/3/4/0
     * @param context
     * @return
     */
    public static int getMediaNetWorkType(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = null;
        try {
            // 获取wifi网络的状态
            state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
        } catch (Exception e) {
            // do nothing
        }

        // An unreadable Wi-Fi state counts as no network (0) without consulting the cellular type;
        // only a CONNECTED Wi-Fi counts as Wi-Fi.
        if (state == null) {
            return 0;
        } else if (state == NetworkInfo.State.CONNECTED) {
            return 1;
        }

        TelephonyManager mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int type = mTelephonyManager.getNetworkType();
        // The same order is kept in getNetDjType: unknown first, then the 2G types, then LTE, with
        // everything else counted as 3G.
        if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return 0;
        }

        // The 2G types are listed one by one, since their constant values are not contiguous.
        if (type == TelephonyManager.NETWORK_TYPE_GPRS || type == TelephonyManager.NETWORK_TYPE_EDGE
                || type == TelephonyManager.NETWORK_TYPE_CDMA
                || type == TelephonyManager.NETWORK_TYPE_1xRTT
                || type == TelephonyManager.NETWORK_TYPE_IDEN) {
            return 2;
        }

        if (type == TelephonyManager.NETWORK_TYPE_LTE) {
            return 4;
        }

        return 3;
    }

    /**
     * wifi/4g/3g/2g/未知:4/3/2/1/5
     * @param context
     * @return
     */
    public static int getNetDjType(Context context) {
        // Same decision path as getMediaNetWorkType with different codes: Wi-Fi 4, LTE 3, other
        // cellular 2, 2G 1, and 5 for both an unknown type and an unreadable Wi-Fi state. Every
        // branch assigns result, so the initial 0 is never returned.
        int result = 0;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = null;
        try {
            // 获取wifi网络的状态
            state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
        } catch (Exception e) {
            // do nothing
        }

        if (state == null) {
            result = 5;
        } else if (state == NetworkInfo.State.CONNECTED) {
            result = 4;
        } else {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            int type = mTelephonyManager.getNetworkType();
            if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                result = 5;
            } else if (type == TelephonyManager.NETWORK_TYPE_GPRS
                    || type == TelephonyManager.NETWORK_TYPE_EDGE
                    || type == TelephonyManager.NETWORK_TYPE_CDMA
                    || type == TelephonyManager.NETWORK_TYPE_1xRTT
                    || type == TelephonyManager.NETWORK_TYPE_IDEN) {
                result = 1;
            } else if (type == TelephonyManager.NETWORK_TYPE_LTE) {
                result = 3;
            } else {
                result = 2;
            }
        }
        return result;
    }

    /**
     * Null only when the Wi-Fi service can't be obtained; otherwise it returns whatever connection
     * info the system reports.
     */
    public static WifiInfo getWifiInfo(Context context) {
        WifiInfo wifiInfo = null;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }

        return wifiInfo;
    }

    /**
     * A null WifiInfo or any other failure returns an error message with the exception text
     * appended instead of an address, so a string result does not by itself mean success. An
     * address value of 0 formats as 0.0.0.0.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            WifiInfo wifiInfo = getWifiInfo(context);
            int i = wifiInfo.getIpAddress();
            return int2ip(i);
        } catch (Exception ex) {
            return " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + ex.getMessage();
        }
    }

    // 将获取的int转为真正的ip地址

    public static String int2ip(int ipInt) {

        // The lowest byte becomes the first octet, matching how WifiInfo packs the address:
        // 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF after each arithmetic shift keeps
        // sign-extended bits out of the top octet.
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }
}
