/*
 * Stand-in for the native data engine behind QHDataFactory (not in the tree), for Robolectric: its regions
 * are the app's own city list (assets/citys.json), grouped under the province records that
 * servers/data/mapdata.json names, with the sizes and centres of that data; a region's state is its file
 * in the app's files (mapdata/ID.dat): none, partly there (paused) or whole (done). Play downloads the file
 * from the map data host (mapdata.example, through the host's proxy), one task at a time in the order
 * asked, resuming a partial file, and reports waiting, progress, done or discard through the engine's
 * callback onDataTaskProcess on the main thread; pause and stop end a task (its file stays), erase deletes
 * the file. The version and copyright texts come from the same data. No map data is read or drawn.
 * A whole file that begins with an older version than the data's dataVersion is out of date (mapDataOverdue),
 * and play downloads it again. The start option mapdata.installed=ID:VERSION puts that city's data of that
 * version on the device before the first start, as an earlier download left it.
 */
package com.norbelix.mobile.lbs.datafactory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Implements(value = QHDataFactory.class, isInAndroidSdk = false)
public class ShadowQHDataFactory {
    /** The map data host of the engine's downloads. */
    static final String DATA_URL = "http://mapdata.example/mapdata/";
    /** Out of space, the discard's error code that the app reads. */
    static final int ERROR_NO_SPACE = 2001;
    static final int ERROR_DOWNLOAD = 1;

    private static Map<Integer, RegionData> regions;
    private static JsonObject data;
    private static final Map<Integer, Integer> tasks = new LinkedHashMap<Integer, Integer>();
    private static ExecutorService worker;
    private static boolean installed;

    @Resetter
    public static synchronized void reset() {
        regions = null;
        data = null;
        tasks.clear();
        installed = false;
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }

    @Implementation
    protected static void nativeCreateInstance(final QHDataFactory dataFactory) {
        install();
        // the engine checks the installed data against the online version and counts the cities out of date
        post(new Runnable() {
            @Override
            public void run() {
                int overdue = 0;
                for (RegionData region : nativeGetRegionStatus(null)) {
                    overdue += region.mapDataOverdue;
                }
                ReflectionHelpers.callInstanceMethod(QHDataFactory.getSingletonInstance(), "onDataEngineVerified",
                        ReflectionHelpers.ClassParameter.from(int.class, QHDataFactory.kEngineState_Latest));
                ReflectionHelpers.callInstanceMethod(QHDataFactory.getSingletonInstance(), "onNativeDataVerified",
                        ReflectionHelpers.ClassParameter.from(int.class, overdue));
            }
        });
    }

    @Implementation
    protected static void nativeReleaseInstance() {
        synchronized (ShadowQHDataFactory.class) {
            tasks.clear();
        }
    }

    @Implementation
    protected static String nativeGetOnlineVer() {
        return text("onlineVer");
    }

    @Implementation
    protected static String nativeGetStyleVer() {
        return text("styleVer");
    }

    @Implementation
    protected static String nativeGetDataProvider() {
        return text("dataProvider");
    }

    @Implementation
    protected static String nativeGetCensorCode() {
        return text("censorCode");
    }

    @Implementation
    protected static synchronized RegionData[] nativeGetRegionStatus(int[] version) {
        if (version != null && version.length > 0) {
            version[0] = data().get("dataVersion").getAsInt();
        }
        List<RegionData> list = new ArrayList<RegionData>();
        for (RegionData region : regions().values()) {
            if (region.grade == 2) {
                refresh(region);
            }
        }
        // a province's record heads its cities and holds no data of its own (the app sums its cities)
        for (RegionData region : regions().values()) {
            list.add(region.clone());
        }
        return list.toArray(new RegionData[0]);
    }

    /**
     * oper: 1 play, 2 pause, 3 stop, 4 erase (QHDataFactory.kDataOper_*); country and city -1 apply it to
     * every task. Answers 0, or -1 for a region the engine does not hold.
     */
    @Implementation
    protected static synchronized int nativeSelectRegionData(int country, int city, int oper, int dataType) {
        List<RegionData> targets = new ArrayList<RegionData>();
        if (city == -1) {
            for (int id : tasks.keySet()) {
                targets.add(regions().get(id));
            }
        } else {
            RegionData region = regions().get(city);
            if (region == null || region.grade != 2) {
                return -1;
            }
            targets.add(region);
        }
        for (RegionData region : targets) {
            select(region, oper);
        }
        return 0;
    }

    @Implementation
    protected static void nativeSwitchService(boolean official) {
    }

    private static void select(final RegionData region, int oper) {
        switch (oper) {
            case QHDataFactory.kDataOper_Play:
                refresh(region);
                if ((region.mapTaskStatus == QHDataFactory.kDataTask_Done && region.mapDataOverdue == 0) || isQueued(region.regionID)) {
                    return;
                }
                tasks.put(region.regionID, QHDataFactory.kDataTask_Waiting);
                report(region, QHDataFactory.kDataTask_Waiting, 0);
                worker().execute(new Runnable() {
                    @Override
                    public void run() {
                        download(region.regionID);
                    }
                });
                break;
            case QHDataFactory.kDataOper_Pause:
            case QHDataFactory.kDataOper_Stop:
                int state = oper == QHDataFactory.kDataOper_Pause ? QHDataFactory.kDataTask_Paused : QHDataFactory.kDataTask_Stoped;
                tasks.put(region.regionID, state);
                refresh(region);
                report(region, state, 0);
                break;
            case QHDataFactory.kDataOper_Erase:
                tasks.remove(region.regionID);
                file(region.regionID).delete();
                refresh(region);
                report(region, QHDataFactory.kDataTask_Erased, 0);
                break;
            default:
                break;
        }
    }

    private static boolean isQueued(int id) {
        Integer state = tasks.get(id);
        return state != null && (state == QHDataFactory.kDataTask_Waiting || state == QHDataFactory.kDataTask_Downloading);
    }

    /** The worker's task: fetches the region's file from where it stopped, while it is not paused or stopped. */
    private static void download(int id) {
        RegionData region;
        synchronized (ShadowQHDataFactory.class) {
            region = regions().get(id);
            if (!isQueued(id)) {
                return;
            }
            tasks.put(id, QHDataFactory.kDataTask_Downloading);
        }
        File file = file(id);
        file.getParentFile().mkdirs();
        long have = region.mapDataOverdue > 0 ? 0 : file.length();
        if (file.getParentFile().getUsableSpace() < region.mapDataSize - have) {
            finish(region, QHDataFactory.kDataTask_Discard, ERROR_NO_SPACE);
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(DATA_URL + id + ".dat").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int status = conn.getResponseCode();
            if (status != 200 && status != 206) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, status == 206)) {
                byte[] buffer = new byte[16384];
                int n;
                long done = status == 206 ? have : 0;
                long reported = done;
                while ((n = in.read(buffer)) > 0) {
                    synchronized (ShadowQHDataFactory.class) {
                        if (tasks.get(id) == null || tasks.get(id) != QHDataFactory.kDataTask_Downloading) {
                            return;
                        }
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (done - reported >= region.mapDataSize / 10) {
                        reported = done;
                        report(region, QHDataFactory.kDataTask_Downloading, (int) done, 0);
                    }
                }
            }
            finish(region, QHDataFactory.kDataTask_Done, 0);
        } catch (IOException e) {
            finish(region, QHDataFactory.kDataTask_Discard, ERROR_DOWNLOAD);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void finish(RegionData region, int state, int error) {
        synchronized (ShadowQHDataFactory.class) {
            if (state == QHDataFactory.kDataTask_Done) {
                tasks.remove(region.regionID);
            } else {
                tasks.put(region.regionID, state);
            }
            refresh(region);
        }
        report(region, state, region.mapDataRange, error);
    }

    private static void report(RegionData region, int state, int error) {
        report(region, state, region.mapDataRange, error);
    }

    private static void report(final RegionData region, final int state, final int downloaded, final int error) {
        post(new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(QHDataFactory.getSingletonInstance(), "onDataTaskProcess",
                        ReflectionHelpers.ClassParameter.from(int.class, region.countryID),
                        ReflectionHelpers.ClassParameter.from(int.class, region.regionID),
                        ReflectionHelpers.ClassParameter.from(String.class, region.regionName),
                        ReflectionHelpers.ClassParameter.from(int.class, QHDataFactory.kDataType_Map),
                        ReflectionHelpers.ClassParameter.from(int.class, state),
                        ReflectionHelpers.ClassParameter.from(int.class, region.mapDataSize),
                        ReflectionHelpers.ClassParameter.from(int.class, downloaded),
                        ReflectionHelpers.ClassParameter.from(int.class, error));
            }
        });
    }

    /** A city's state from its file and its task. */
    private static void refresh(RegionData region) {
        long have = file(region.regionID).length();
        region.mapDataRange = (int) Math.min(have, region.mapDataSize);
        region.mapDataOverdue = have >= region.mapDataSize && older(file(region.regionID)) ? 1 : 0;
        Integer task = tasks.get(region.regionID);
        if (have >= region.mapDataSize) {
            region.mapTaskStatus = QHDataFactory.kDataTask_Done;
        } else if (task != null) {
            region.mapTaskStatus = task;
        } else {
            region.mapTaskStatus = have > 0 ? QHDataFactory.kDataTask_Paused : QHDataFactory.kDataTask_Pend;
        }
    }

    /** True when the file begins with an older version than the data's. */
    private static boolean older(File file) {
        String latest = text("dataVersion");
        byte[] head = new byte[latest.length()];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == head.length && new String(head, StandardCharsets.US_ASCII).compareTo(latest) < 0;
        } catch (IOException e) {
            return false;
        }
    }

    /** The city's file of the option mapdata.installed (ID:VERSION), once a run. */
    private static synchronized void install() {
        String[] option = System.getProperty("mapdata.installed", "").split(":");
        if (installed || option.length != 2) {
            return;
        }
        installed = true;
        RegionData region = regions().get(Integer.parseInt(option[0]));
        File file = file(region.regionID);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[region.mapDataSize];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = servers.MapDataServer.at(option[0], option[1], i);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException("cannot install " + file, e);
        }
    }

    private static File file(int id) {
        return new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mapdata"), id + ".dat");
    }

    private static synchronized ExecutorService worker() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        return worker;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String text(String name) {
        return data().get(name).getAsString();
    }

    private static synchronized JsonObject data() {
        if (data == null) {
            data = JsonParser.parseString(servers.Servers.data("mapdata.json")).getAsJsonObject();
        }
        return data;
    }

    /** The cities of the app's list, each after its province's record where the data names one. */
    private static synchronized Map<Integer, RegionData> regions() {
        if (regions != null) {
            return regions;
        }
        regions = new LinkedHashMap<Integer, RegionData>();
        JsonObject provinces = data().getAsJsonObject("provinces");
        JsonObject sizes = data().getAsJsonObject("regions");
        Context app = RuntimeEnvironment.getApplication();
        JsonArray cities;
        try (InputStream in = app.getAssets().open("citys.json")) {
            cities = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException("no city list in the app's assets", e);
        }
        for (JsonElement element : cities) {
            JsonObject city = element.getAsJsonObject();
            String id = city.get("id").getAsString();
            if (!sizes.has(id)) {
                continue;
            }
            String provinceId = id.substring(0, 2) + "0000";
            if (!provinceId.equals(id) && provinces.has(provinceId) && !regions.containsKey(Integer.parseInt(provinceId))) {
                RegionData province = new RegionData();
                province.regionID = Integer.parseInt(provinceId);
                province.countryID = province.regionID;
                province.grade = 1;
                province.regionName = provinces.get(provinceId).getAsString();
                regions.put(province.regionID, province);
            }
            RegionData region = new RegionData();
            region.regionID = Integer.parseInt(id);
            region.countryID = Integer.parseInt(provinceId);
            region.grade = 2;
            region.regionName = city.get("name").getAsString();
            JsonObject known = sizes.getAsJsonObject(id);
            region.mapDataSize = known.get("size").getAsInt();
            region.centerLat = known.get("lat").getAsDouble();
            region.centerLon = known.get("lng").getAsDouble();
            regions.put(region.regionID, region);
            RegionData province = regions.get(region.countryID);
            if (province != region && province != null && province.centerLat == 0) {
                province.centerLat = region.centerLat;
                province.centerLon = region.centerLon;
            }
        }
        return regions;
    }
}
