/*
 * Carries one location request's inputs: scanned cell and Wi‑Fi lists, connected entries, a GPS
 * fix, a beacon string and identity fields. HotspotManager fills these, and toRequestString turns
 * them into a query string. Public fields are written directly by callers, while md, sm and os are
 * static and shared by every instance. The similarity helpers compare this request with an earlier
 * one by the overlap of hotspot ids or beacon keys.
 */
package com.norbelix.mobile.lbs.location.ap;

import android.location.Location;
import android.text.TextUtils;

import com.norbelix.mobile.lbs.location.beacon.QBeacon;
import com.norbelix.mobile.lbs.location.cell.DeviceIdUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// 请求用到的参数
public class LocationParam {

    public List<Hotspot> bluetooth;
    public List<Hotspot> cell;
    public List<Hotspot> wifi;
    public Location gps;
    public String deviceId;
    public String verifyId;
    public String packageName;
    public String userId;
    public String ipAddress;
    public String language;
    /**
     * elapsedRealtime at the time getHotspots read the scan results.
     */
    public long timeStamp;
    /**
     * Written into the query as ct=1 or ct=0.
     */
    public boolean wgs84 = false;
    public int netType;
    public Hotspot connectedCell;
    public Hotspot connectedWifi;
    public String beacon; // ibeacon 信息

    /**
     * Shared across all instances; HotspotManager.getMoreLocationParam fills each one only while
     * it is empty.
     */
    public static String md;
    public static String sm;
    public static String os;

    public static String getVersion() {
        return "3.0.0";
    }

    private static boolean isEmptyList(List<?> list) {
        return (list == null || list.size() == 0);
    }

    public boolean isWifiAndCellEmpty() {
        return isEmptyList(wifi) && isEmptyList(cell);
    }

    /**
     * connectedCell alone does not make a request valid, but connectedWifi does.
     */
    public boolean isValid() {
        boolean valid = !isEmptyList(wifi) || !isEmptyList(cell) || connectedWifi != null;
        return valid;
    }

    /**
     * At most 3 Wi‑Fi entries, or a null list, counts as few.
     */
    public boolean isWifiLess() {
        if (wifi == null)
            return true;

        int size = wifi.size();
        return size <= 3 ? true : false;
    }

    /**
     * At most 2 cells, or a null list, counts as few.
     */
    public boolean isCellLess() {
        if (cell == null)
            return true;

        int size = cell.size();
        return size <= 2 ? true : false;
    }

    public boolean isCellOnly() {

        return (isEmptyList(wifi) && !isEmptyList(cell));
    }

    /**
     * Both maps must be non-null; either one having entries is enough.
     */
    public boolean isBeaconNotEmpty(ConcurrentHashMap<String, Map<Long, QBeacon>> latestBeaconMap,
            ConcurrentHashMap<String, Map<Long, QBeacon>> curBeaconMap) {
        boolean valid = !latestBeaconMap.isEmpty() || !curBeaconMap.isEmpty();
        return valid;
    }

    /**
     * Scores key overlap as shared keys divided by all distinct keys, e.g. latest {a,b,c} and
     * current {b,c,d} give (3+3-4)/4 = 0.5, which fails a factor of 0.6; both empty counts as
     * alike, and exactly one empty does not.
     */
    public boolean beaconsLike(ConcurrentHashMap<String, Map<Long, QBeacon>> latestBeaconMap,
            ConcurrentHashMap<String, Map<Long, QBeacon>> curBeaconMap, float beaconFactor) {
        boolean res = false;
        if (latestBeaconMap.isEmpty() && curBeaconMap.isEmpty())
            res = true;
        else if (latestBeaconMap.isEmpty() || curBeaconMap.isEmpty())
            res = false;
        else {
            Set<String> keySet = new HashSet<String>();
            for (Map.Entry<String, Map<Long, QBeacon>> beacon : latestBeaconMap.entrySet()) {
                keySet.add(beacon.getKey());
            }
            for (Map.Entry<String, Map<Long, QBeacon>> beacon : curBeaconMap.entrySet()) {
                keySet.add(beacon.getKey());
            }
            float inteSize = latestBeaconMap.size() + curBeaconMap.size() - keySet.size();
            float res2 = 0;
            if (keySet.size() > 0)
                res2 = inteSize / keySet.size();
            if (Util.isDebug()) {
                Util.d("ibeacon ----  beaconsLike  inte ====== " + inteSize + " ---- set size ====== "
                        + keySet.size() + " ----  res ====== " + res2);
            }

            if (res2 < beaconFactor) {
                res = false;
            } else {
                res = true;
            }
        }
        return res;
    }

    /**
     * Same overlap score over hotspot ids, e.g. [A,B] and [B,C] give (2+2-3)/3 ≈ 0.33; the shared
     * count comes from list sizes, so a repeated id raises it, e.g. [A,A] and [B] give (3-2)/2 =
     * 0.5.
     */
    public static float apLike(List<Hotspot> first, List<Hotspot> second) {
        float res = 1;
        if (first == second)
            return res;
        if (isEmptyList(first) && isEmptyList(second))
            return res;
        if (isEmptyList(first) || isEmptyList(second))
            return 0;

        Set<String> bssidSet = new HashSet<String>();
        for (Hotspot hotspot : first) {
            bssidSet.add(hotspot.getId());
        }
        for (Hotspot hotspot : second) {
            bssidSet.add(hotspot.getId());
        }
        float intersectionSize = first.size() + second.size() - bssidSet.size();
        res = intersectionSize / (float) bssidSet.size();
        return res;
    }

    /**
     * 用cell和wifi与历史定位请求判断，相似则返回true。
     */
    public boolean like(LocationParam latestParams, float cellThreshold, float wifiThreshold) {
        // Cells are checked first, so a cell mismatch returns before Wi‑Fi is compared.
        float res = apLike(cell, latestParams.cell);
        if (Util.isDebug())
            Util.d("cell like:" + res);
        if (res < cellThreshold) {
            return false;
        }
        res = apLike(wifi, latestParams.wifi);
        if (Util.isDebug())
            Util.d("wifi like:" + res);
        if (res < wifiThreshold) {
            return false;
        }
        return true;
    }

    /**
     * 将参数转成请求的url格式，返回是否有cell或wifi信息写入
     */
    public boolean toRequestString(StringBuilder result, boolean needAddress, boolean useIp, String cellSplitter,
            boolean isWifiEnable) {
        // Only cell entries, Wi‑Fi entries or the connected Wi‑Fi set this; GPS or beacon data
        // alone leave the result false.
        boolean isDataValid = false;

        result.append("v=").append(getVersion());
        result.append("&t=").append(System.currentTimeMillis());
        if (ipAddress != null) {
            result.append("&ip=").append(ipAddress);
        }
        if (deviceId != null) {
            result.append("&md5_ie=").append(DeviceIdUtils.md5(deviceId));
        }
        if (verifyId != null) {
            result.append("&vid=").append(verifyId);
        }
        if (userId != null) {
            result.append("&uid=").append(userId);
        }
        if (packageName != null) {
            result.append("&pkg=").append(packageName);
        }
        result.append("&net=").append(netType);
        if (cell != null && cell.size() > 0) {
            long latestTime = 0;
            for (int i = 0, size = cell.size(); i < size; i++) {
                Hotspot hotspot = cell.get(i);
                if (i == 0) {
                    result.append("&bt=").append(hotspot.getLocationInfo());
                } else {
                    result.append(cellSplitter).append(hotspot.getLocationInfo());
                }
                // Keeps the newest wall-clock scan time across the list; bt_t is omitted when
                // every entry reports 0.
                latestTime = (latestTime < hotspot.getLatestScanTime() ? hotspot.getLatestScanTime() : latestTime);
                isDataValid = true;
            }
            if (latestTime != 0)
                result.append("&bt_t=").append(latestTime);
        }
        if (Util.isDebug())
            Util.d("location isWifiEnable = " + isWifiEnable);
        // The connected Wi‑Fi is sent only while Wi‑Fi is reported enabled and the hotspot is
        // still marked valid.
        if (connectedWifi != null && connectedWifi.isValidHotspot() && isWifiEnable) {
            result.append("&wm=").append(connectedWifi.getLocationInfo());
            isDataValid = true;
        }
        if (wifi != null && wifi.size() > 0) {
            long latestTime = 0;
            for (int i = 0, size = wifi.size(); i < size; i++) {
                Hotspot hotspot = wifi.get(i);
                if (i == 0) {
                    result.append("&wf=").append(hotspot.getLocationInfo());
                } else {
                    // Wi‑Fi entries use the same splitter as cells.
                    result.append(cellSplitter).append(hotspot.getLocationInfo());
                }
                latestTime = (latestTime < hotspot.getLatestScanTime() ? hotspot.getLatestScanTime() : latestTime);
                isDataValid = true;
            }
            if (latestTime != 0)
                result.append("&wf_t=").append(latestTime);
        }
        if (gps != null) {
            try {
                // US symbols fix the decimal point as '.', so locales that use ',' cannot break
                // the comma-separated coordinate pair.
                DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
                result.append("&gps=").append(df.format(gps.getLatitude())).append(",")
                        .append(df.format(gps.getLongitude()));
                if (gps.hasSpeed()) {
                    DecimalFormat speedDf = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    result.append("&gps_s=").append(speedDf.format(gps.getSpeed()));
                    if (Util.isDebug())
                        Util.d("location gps_s= " + speedDf.format(gps.getSpeed()));
                }
                if (Util.isDebug())
                    Util.d("location gps = " + df.format(gps.getLatitude()) 
                        + " lng = " + df.format(gps.getLongitude()));
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so gps_t and gps_r are still written if coordinate formatting
            // throws.
            result.append("&gps_t=").append(gps.getTime());
            if (gps.hasAccuracy()) {
                result.append("&gps_r=").append(gps.getAccuracy());
            }
        }
        if (!TextUtils.isEmpty(md)) {
            result.append("&md=").append(md);
        }
        if (!TextUtils.isEmpty(sm)) {
            result.append("&sm=").append(sm);
        }
        if (!TextUtils.isEmpty(os)) {
            result.append("&os=").append(os);
        }
        if (!TextUtils.isEmpty(beacon)) {
            result.append("&").append("beacon").append("=").append(beacon);
            if (Util.isDebug())
                Util.d("ibeacon ---- &beacon  ===== " + beacon);
        }
        if (!TextUtils.isEmpty(language)) {
            result.append("&language=").append(language);
        }
        // These three flags are always appended as 1 or 0, whatever data was present.
        result.append("&ad=").append(needAddress ? 1 : 0);
        result.append("&ct=").append(wgs84 ? 1 : 0);
        result.append("&ip_mtd=").append(useIp ? 1 : 0);
        return isDataValid;
    }
}
