/*
 * Keeps one device id consistent across several storage sources: a list of DeviceIdSource
 * subclasses (an external-storage file, a system settings entry and a private cache file) is read
 * to find the id and written to copy it back. getBestDeviceId caches the first non-empty id read
 * in list order, and saveDeviceId pushes an id to every source. Each source's write replaces an
 * existing value only when that source is strict. The list keeps insertion order until sortSources
 * reorders it by priority. currentId and the list are shared state, guarded by the instance
 * monitor in every method except sortSources and isRefreshDue.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Reads and stores the device id through a list of prioritized sources.
 */
class DeviceIdManager {
    /**
     * The id last found or saved; null makes the next getBestDeviceId call go back to the sources.
     */
    private String currentId = null;
    /**
     * Iteration order decides which source wins in getBestDeviceId.
     */
    private List<DeviceIdSource> sources = new LinkedList();

    DeviceIdManager() {
    }

    /**
     * Orders sources by descending priority, e.g. cache (4), setting (3), sdcard (2), so the
     * private cache is consulted first; unlike the other list methods it takes no lock.
     */
    void sortSources() {
        Collections.sort(this.sources, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                DeviceIdSource left = (DeviceIdSource) lhs;
                DeviceIdSource right = (DeviceIdSource) rhs;
                // Right minus left puts the higher priority first; with priorities between 2 and 4
                // the subtraction cannot overflow.
                return right.priority - left.priority;
            }
        });
    }

    synchronized void addSource(DeviceIdSource source) {
        this.sources.add(source);
    }

    synchronized void saveDeviceId(String deviceId) {
        // A null or empty id is ignored and leaves currentId unchanged.
        if (deviceId != null && deviceId.length() != 0) {
            this.currentId = deviceId;
            Iterator iterator = this.sources.iterator();

            while (iterator.hasNext()) {
                DeviceIdSource source = (DeviceIdSource) iterator.next();

                // Each source is written on its own, so one that throws does not stop the rest;
                // the boolean each write returns is not checked.
                try {
                    source.write(this.currentId);
                } catch (Exception e) {
                    DeviceIdUtil.logDebug("DeviceIdManager", "saveDeviceId failed: ", e);
                }
            }

        }
    }

    /**
     * True once at least 14,400,000 ms (four hours) have passed since the time stored in the cache
     * under "LastTime_" plus the priority; with nothing stored, the default 0 makes it true at
     * once. Nothing here updates that stored time.
     */
    boolean isRefreshDue(Context context, int priority) {
        boolean refresh = false;
        long lastTimestamp = FileUtils2.getCacheLong(context, "LastTime_" + priority, 0L);
        long connectInterval = 14400000;
        long nowTimestamp = System.currentTimeMillis();
        if (nowTimestamp - lastTimestamp >= connectInterval) {
            refresh = true;
        }

        return refresh;
    }


    /**
     * Forces the next getBestDeviceId to read the sources again.
     */
    synchronized void clearCurrentId() {
        this.currentId = null;
        DeviceIdUtil.logDebug("DeviceIdManager", "set currentId =null", (Throwable) null);
    }

    /**
     * Returns the current id, or the first non-empty id found among the sources.
     */
    synchronized String getBestDeviceId() {
        String result;
        if (this.currentId == null) {
            Iterator iterator = this.sources.iterator();

            while (iterator.hasNext()) {
                DeviceIdSource source = (DeviceIdSource) iterator.next();

                // A source that throws is logged and skipped; the first non-empty value is cached
                // in currentId and returned at once.
                try {
                    result = source.read();
                    if (!TextUtils.isEmpty(result)) {
                        DeviceIdUtil.logDebug("DeviceIdManager", source.name + "=" + result, (Throwable) null);
                        this.currentId = result;
                        return result;
                    }
                } catch (Exception e) {
                    DeviceIdUtil.logDebug("DeviceIdManager", "getBestDeviceId failed: ", e);
                }
            }

            // When nothing is found, "" is returned but not cached, so each later call retries
            // every source.
            result = "";
        } else {
            result = this.currentId;
        }

        return result;
    }


    /**
     * Reads every source afresh, ignoring currentId, and maps each source name to its id, or to ""
     * when empty; a source whose read throws gets no entry, and sources with the same name
     * overwrite each other's entry.
     */
    synchronized Map<String, String> getAllDeviceIds() {
        Map<String, String> result = new HashMap();
        Iterator iterator = this.sources.iterator();

        while (iterator.hasNext()) {
            DeviceIdSource source = (DeviceIdSource) iterator.next();

            try {
                String id = source.read();
                if (TextUtils.isEmpty(id)) {
                    result.put(source.name, "");
                } else {
                    DeviceIdUtil.logDebug("DeviceIdManager", source.name + "=" + id, (Throwable) null);
                    result.put(source.name, id);
                }
            } catch (Exception e) {
                DeviceIdUtil.logDebug("DeviceIdManager", "getAllDeviceId failed: ", e);
            }
        }

        return result;
    }


    /**
     * With no fileName, the file named by directory inside the external directory holds the whole
     * id; otherwise directory names a JSON file there and fileName is the key inside it.
     */
    static class SdcardIdSource extends DeviceIdSource {
        private final String directory;
        private final String fileName;

        SdcardIdSource(Context context, boolean strict, String path, String name) {
            this.context = context;
            this.directory = path;
            this.fileName = name;
            this.strict = strict;
            this.priority = 2;
            this.name = "sdcard";
        }

        @Override
        public String read() {
            String result;
            try {
                if (TextUtils.isEmpty(this.fileName)) {
                    this.value = FileUtils2.readFile(this.context, null, this.directory);
                } else {
                    this.value = FileUtils2.readJsonValue(this.context, this.directory, this.fileName);
                }

                // value is kept so that write can compare against it.
                result = this.value;
            } catch (Exception e) {
                DeviceIdUtil.logDebug("DeviceIdManager", "failed: getExternStoreId file", (Throwable) null);
                result = "";
            }

            return result;
        }

        /**
         * Writes only when nothing is stored yet, or when the source is strict and the stored id
         * differs, so a non-strict source never replaces an existing id; returns true only if the
         * write call did not throw.
         */
        @Override
        public boolean write(String deviceId) {
            boolean result = false;
            this.read();
            // && binds tighter than ||, so this reads as empty || (strict && different).
            if (TextUtils.isEmpty(this.value) || this.strict && !this.value.equals(deviceId)) {
                try {
                    if (TextUtils.isEmpty(this.fileName)) {
                        FileUtils2.writeFile(this.context, null, this.directory, deviceId);
                    } else {
                        FileUtils2.writeJsonValue(this.context, this.directory, this.fileName, deviceId);
                    }

                    result = true;
                } catch (Exception e) {
                    DeviceIdUtil.logDebug("DeviceIdManager", "failed: exter write id: " + deviceId + " to file", (Throwable) null);
                }
            }

            return result;
        }
    }

    /**
     * Keeps the id in the system-wide settings table under key.
     */
    static class SettingsIdSource extends DeviceIdSource {
        private final String key;

        SettingsIdSource(Context context, boolean strict, String key) {
            this.strict = strict;
            this.context = context;
            this.priority = 3;
            this.key = key;
            this.name = "setting";
        }

        @Override
        public String read() {
            try {
                // For this key the id is kept ciphered under key + "_NEW"; a plain value found under the old key is copied there
                if (key.equals("360DC_DeviceId_NEWID")) {
                    String value = android.provider.Settings.System.getString(context.getContentResolver(), key + "_NEW");
                    if (!TextUtils.isEmpty(value)) {
                        this.value = DeviceIdUtil.xorCipher(value);
                    } else {
                        this.value = android.provider.Settings.System.getString(context.getContentResolver(), key);
                        if (!TextUtils.isEmpty(this.value)) {
                            android.provider.Settings.System.putString(context.getContentResolver(), key + "_NEW", DeviceIdUtil.xorCipher(this.value));
                        }
                    }
                } else {
                    this.value = android.provider.Settings.System.getString(this.context.getContentResolver(), this.key);
                }
                // A missing setting comes back from getString as null and is logged here as empty.
                if (TextUtils.isEmpty(this.value)) {
                    DeviceIdUtil.logDebug("DeviceIdManager", "id from setting is empty" + Thread.getAllStackTraces(), (Throwable) null);
                }
            } catch (Exception e) {
                DeviceIdUtil.logDebug("DeviceIdManager", "get settings saved id failed: ", e);
            }
            // If reading throws, value keeps whatever an earlier read left in it.
            return this.value;
        }

        @Override
        public boolean write(String deviceId) {
            boolean result = false;
            this.read();
            // Same overwrite rule as the sdcard source; an exception from putString is not caught
            // here and reaches saveDeviceId, which logs it.
            if (TextUtils.isEmpty(this.value) || this.strict && !this.value.equals(deviceId)) {
                if (key.equals("360DC_DeviceId_NEWID")) {
                    android.provider.Settings.System.putString(this.context.getContentResolver(), this.key + "_NEW", DeviceIdUtil.xorCipher(deviceId));
                } else {
                    android.provider.Settings.System.putString(this.context.getContentResolver(), this.key, deviceId);
                }
                result = true;
            }

            return result;
        }
    }

    /**
     * Keeps the id under key in the JSON cache file that FileUtils2 stores in the app's private
     * files directory.
     */
    static class CacheIdSource extends DeviceIdSource {
        private final String key;

        CacheIdSource(Context context, boolean strict, String key) {
            this.strict = strict;
            this.context = context;
            this.priority = 4;
            this.key = key;
            this.name = "cache";
        }

        @Override
        public String read() {
            this.value = FileUtils2.getCacheString(context, this.key, "");
            if (TextUtils.isEmpty(this.value)) {
                DeviceIdUtil.logDebug("DeviceIdManager", "get settings saved id failed: ", (Throwable) null);
            }

            return this.value;
        }

        @Override
        public boolean write(String deviceId) {
            boolean result = false;
            this.read();
            if (TextUtils.isEmpty(this.value) || this.strict && !this.value.equals(deviceId)) {
                // The result is whether the cache file was rewritten and renamed into place.
                result = FileUtils2.putCacheValue(context, this.key, deviceId);
            }

            return result;
        }
    }

    /**
     * Shared fields of a source: priority orders it, value holds its last read, and strict decides
     * whether write may replace a differing stored id.
     */
    abstract static class DeviceIdSource implements Comparable {
        Context context;
        boolean strict;
        int priority = 0;
        String value = null;
        public String name = null;

        private DeviceIdSource() {
        }

        /**
         * Higher priority sorts first, matching sortSources; an object that is not a
         * DeviceIdSource compares as equal.
         */
        @Override
        public int compareTo(Object o) {
            int result = 0;
            if (o instanceof DeviceIdSource) {
                DeviceIdSource dest = (DeviceIdSource) o;
                result = dest.priority - this.priority;
            }

            return result;
        }

        public abstract String read();

        public abstract boolean write(String deviceId);
    }
}
