package com.qihoo.msearch.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qihoo.msearch.base.update.GlobalV5InitHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the application context for the whole program, its version and channel, and the handlers
 * that run once the first screen has started the application (init).
 */
public class AppGlobal {

    /** A piece of the program that starts with the application and stops with it. */
    public static abstract class AppInitHandler {
        public abstract void onCreate(Context app);

        public abstract void onTerminate(Context app);
    }

    private static Context sApp;
    /** The update component starts with the application. */
    private static final List<AppInitHandler> sInitHandlers = new ArrayList<AppInitHandler>(
            Collections.singletonList(GlobalV5InitHandler.getInstance()));
    private static boolean sInited;
    private static JSONObject sStats;

    public static void setApp(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        sApp = app != null ? app : context;
    }

    public static Context getBaseApplication() {
        return sApp;
    }

    /** Sets the application from the given context and starts the init handlers, once. */
    public static void init(Context context) {
        setApp(context);
        if (sInited || sApp == null) {
            return;
        }
        sInited = true;
        for (AppInitHandler handler : sInitHandlers) {
            handler.onCreate(sApp);
        }
    }

    private static PackageInfo packageInfo() {
        if (sApp == null) {
            return null;
        }
        try {
            return sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** The channel id of this build ("channel" of the stats asset). */
    public static String getChannel() {
        return stats().optString("channel");
    }

    /** The channel name that the stats asset carries ("channel_en"). */
    public static String getAssetChannel() {
        return stats().optString("channel_en");
    }

    private static synchronized JSONObject stats() {
        if (sStats != null) {
            return sStats;
        }
        JSONObject stats = new JSONObject();
        if (sApp != null) {
            try (InputStream in = sApp.getAssets().open("stats")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                stats = new JSONObject(out.toString("UTF-8"));
                sStats = stats;
            } catch (Exception e) {
                // no stats asset: no channel
            }
        }
        return stats;
    }
}
