/*
 * Keeps a process-wide set of boolean test switches in the SharedPreferences file named "test",
 * and also offers generic key/value access to that same file. getInstance creates the single
 * instance on its first call and loads every flag from storage once. After that, the flag getters
 * read only the in-memory fields. Each flag setter acts only when the value changes: it updates
 * the field first, then persists it with apply. setAvoidJam relies on a MapMediator supplied
 * earlier through setMapMediator. isDirty tracks changes to the GPS routine flag until clean is
 * called.
 */
package com.qihoo.msearch.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.control.MapMediator;

/**
 * 记录测试状态标志
 *
 */
public class TestValue {

    /**
     * Also used as the preferences file name that initValues passes to getSharedPreferences.
     */
    private static final String TAG = "test";
    /**
     * Created lazily by getInstance and null until the first call.
     */
    private static TestValue instance;
    /**
     * Assigned only when initValues receives a non-null context; the generic put and get methods
     * read and write through it.
     */
    private SharedPreferences preferences;
    /**
     * One editor, created in initValues and reused by every flag setter; the generic put methods
     * open their own editor instead.
     */
    private SharedPreferences.Editor editor;

    private boolean isGPSroutineSaved;
    private boolean isVoiceOffSaved;
    private boolean isSimu;
    private boolean isSnapShot;
    private boolean isAllPlace;
    private boolean isSdkDebug;
    private boolean isSearchTest;
    private boolean isGongjiaoTest;
    private boolean isDituTest;
    private boolean isNaviTest;
    private boolean isUsingTrackFile;
    private boolean isAvoidJam;
    /**
     * Read only by setAvoidJam, to reach the navigation control, so it has to be set before that
     * setter runs with a changed value.
     */
    private MapMediator mapMediator;
    /**
     * Set only by setGPSroutineSaved on an actual change and cleared by clean; no other flag
     * setter touches it.
     */
    private boolean isDirty;
    /**
     * 默认打开假车GPS
     */
    private boolean isJiacheGPS = true;
    private boolean isPrintLog;

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private TestValue() {

    }

    /**
     * The first call builds the instance and loads stored values using the application context;
     * later calls return the same object without rereading storage.
     */
    public static TestValue getInstance() {
        if (null == instance) {
            instance = new TestValue();
            instance.initValues(AppGlobal.getBaseApplication());
        }
        return instance;
    }

    /**
     * Reads each flag under its storage key with a default of false, except isJiacheGPS (default
     * true) and isPrintLog, whose default depends on QdasConfig. A null context leaves every field
     * at its declared default. Any exception is printed and loading stops there, so the fields
     * after that point keep their defaults.
     */
    private void initValues(Context context) {
        if (null != context) {
            try {
                preferences = context.getSharedPreferences(TAG, 0);
                editor = preferences.edit();
                isGPSroutineSaved = preferences.getBoolean("saveGPSroutine", false);
                isVoiceOffSaved = preferences.getBoolean("isVoiceOff", false);
                isSimu = preferences.getBoolean("simu", false);
                isSearchTest = preferences.getBoolean("isSearchTest", false);
                isDituTest = preferences.getBoolean("isDituTest", false);
                isNaviTest = preferences.getBoolean("isNaviTest", false);
                isSearchTest = preferences.getBoolean("isSearchTest", false);
                isUsingTrackFile = preferences.getBoolean("isUsingTrackFile", false);
                isAvoidJam = preferences.getBoolean("avoidJam", false);
                isSnapShot = preferences.getBoolean("isSnapShot", false);
                isAllPlace = preferences.getBoolean("isAllPlace", false);
                isSdkDebug = preferences.getBoolean("isSDKdebug", false);
                // Example: with no stored "printLog" and QdasConfig's debug equal to "debug",
                // isPrintLog starts true; if debug is null or any other string, it starts false.
                isPrintLog = preferences.getBoolean("printLog", TextUtils.equals("debug", QdasConfig.getInstance().debug));
                isJiacheGPS = preferences.getBoolean("isJiacheGPS", true);
                // Goes through the setter instead of assigning directly. Because the field starts
                // false, a stored true differs and is written back to storage, while a stored
                // false causes no write.
                setGongjiaoTest(preferences.getBoolean("isGongjiaoTest", false));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    public MapMediator getMapMediator() {
        return mapMediator;
    }

    public void setMapMediator(MapMediator mapMediator) {
        this.mapMediator = mapMediator;
    }

    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Resets the marker set by setGPSroutineSaved, so a caller can check isDirty and then call
     * clean.
     */
    public void clean() {
        this.isDirty = false;
    }

    public boolean isGPSroutineSaved() {
        return isGPSroutineSaved;
    }

    public boolean isVoiceOff() {
        return isVoiceOffSaved;
    }

    /**
     * Comparing against the cached field means a repeat call with the same value skips both the
     * storage write and the dirty mark.
     */
    public void setGPSroutineSaved(boolean isGpsSaved) {
        if (isGPSroutineSaved != isGpsSaved) {
            isGPSroutineSaved = isGpsSaved;
            editor.putBoolean("saveGPSroutine", isGPSroutineSaved).apply();
            isDirty = true;
        }
    }

    /**
     * Follows the same change-only pattern, but unlike setGPSroutineSaved it does not set isDirty.
     */
    public void setVoiceOff(boolean isVoiceOff) {
        if (isVoiceOffSaved != isVoiceOff) {
            isVoiceOffSaved = isVoiceOff;
            editor.putBoolean("isVoiceOff", isVoiceOff).apply();
        }
    }

    public boolean isSimu() {
        return isSimu;
    }

    public void setSimu(boolean isSimu) {
        if (this.isSimu != isSimu) {
            this.isSimu = isSimu;
            editor.putBoolean("simu", isSimu).apply();
        }
    }

    public boolean isSearchTest() {
        return isSearchTest;
    }

    public void setSearchTest(boolean isSearchTest) {
        if (this.isSearchTest != isSearchTest) {
            this.isSearchTest = isSearchTest;
            editor.putBoolean("isSearchTest", isSearchTest).apply();
        }
    }

    public boolean isDituTest() {
        return isDituTest;
    }

    public void setDituTest(boolean isDituTest) {
        if (this.isDituTest != isDituTest) {
            this.isDituTest = isDituTest;
            editor.putBoolean("isDituTest", isDituTest).apply();
        }
    }

    public boolean isNaviTest() {
        return isNaviTest;
    }

    public void setNaviTest(boolean isNaviTest) {
        if (this.isNaviTest != isNaviTest) {
            this.isNaviTest = isNaviTest;
            editor.putBoolean("isNaviTest", isNaviTest).apply();
        }
    }

    public boolean isUsingTrackFile() {
        return isUsingTrackFile;
    }

    public void setUsingTrackFile(boolean isUsingTrackFile) {
        if (this.isUsingTrackFile != isUsingTrackFile) {
            this.isUsingTrackFile = isUsingTrackFile;
            editor.putBoolean("isUsingTrackFile", isUsingTrackFile).apply();
        }
    }

    public boolean isAvoidJam() {
        return isAvoidJam;
    }

    /**
     * On a change, it first calls setOptimizeRouteAuto(true) on the navigation control reached
     * through mapMediator, then updates the field and stores it under "avoidJam".
     */
    public void setAvoidJam(boolean avoidJam) {
        if (isAvoidJam != avoidJam) {
            mapMediator.getMapViewController().getNaviControl().setOptimizeRouteAuto(true);
            isAvoidJam = avoidJam;
            editor.putBoolean("avoidJam", isAvoidJam).apply();
        }
    }

    public boolean isGongjiaoTest() {
        return isGongjiaoTest;
    }

    public void setGongjiaoTest(boolean isGongjiaoTest) {
        if (this.isGongjiaoTest != isGongjiaoTest) {
            this.isGongjiaoTest = isGongjiaoTest;
            editor.putBoolean("isGongjiaoTest", isGongjiaoTest).apply();
        }
    }

    public boolean isSnapShot() {
        return isSnapShot;
    }

    public void setSnapShot(boolean isSnapShot) {
        if (this.isSnapShot != isSnapShot) {
            this.isSnapShot = isSnapShot;
            editor.putBoolean("isSnapShot", isSnapShot).apply();
        }
    }

    public boolean isAllPlace() {
        return isAllPlace;
    }

    public void setAllPlace(boolean isAllPlace) {
        if (this.isAllPlace != isAllPlace) {
            this.isAllPlace = isAllPlace;
            editor.putBoolean("isAllPlace", isAllPlace).apply();
        }
    }

    public boolean isSdkDebug() {
        return isSdkDebug;
    }

    public void setSdkDebug(boolean isSdkDebug) {
        if (this.isSdkDebug != isSdkDebug) {
            this.isSdkDebug = isSdkDebug;
            // Stored under "isSDKdebug", the exact key initValues reads, so the casing has to
            // match in both places.
            editor.putBoolean("isSDKdebug", isSdkDebug).apply();
        }
    }

    public boolean isJiacheGPS() {
        return isJiacheGPS;
    }

    public void setJiacheGPS(boolean jiacheGPS) {
        if (isJiacheGPS != jiacheGPS) {
            isJiacheGPS = jiacheGPS;
            editor.putBoolean("isJiacheGPS", jiacheGPS).apply();
        }
    }

    public boolean isPrintLog() {
        return isPrintLog;
    }

    public void setPrintLog(boolean printLog) {
        if (isPrintLog != printLog) {
            isPrintLog = printLog;
            editor.putBoolean("printLog", printLog).apply();
        }
    }

    /**
     * Opens a fresh editor on each call and commits asynchronously with apply. These keys share
     * the file with the flags, so writing a flag key such as "simu" here changes storage but not
     * the cached field, which keeps its value until the next load.
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value).apply();
    }

    /**
     * Reads straight from preferences, so it sees values written by both the flag setters and the
     * put methods.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Same fresh-editor, apply-based write as putBoolean, for string values.
     */
    public void putString(String key, String val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val).apply();
    }

    /**
     * Returns defValue when the key is absent from the "test" file.
     */
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Same fresh-editor, apply-based write as putBoolean, for int values.
     */
    public void putInt(String key, int val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val).apply();
    }

    /**
     * Returns defValue when the key is absent; SharedPreferences throws ClassCastException if the
     * key holds a value of another type.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
