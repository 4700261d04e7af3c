package com.qihoo.antivirus.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the update service. startUpdate asks the update server whether a newer version of the
 * app exists and reports the answer as broadcasts "com.qihoo.antivirus.update.action.*_E" (guarded
 * by the "permission" parameter): UPDATE_NOTICE_E for a newer version, else UPDATE_CHECK_OVER_E,
 * which the app's V5UpdateReceiver hands on; startDownLoadApk then
 * fetches the package (the patch when one is offered and asked for) and reports its progress and
 * its path. The server answers one "key=value" line per field: app_version, app_desc, app_size,
 * app_patch_size, force, app_url, app_patch_url.
 */
public class UpdateCommand {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NETWORK_ERROR = -1;
    public static final int RESULT_UPDATING = -2;
    public static final int RESULT_PARAM_ERROR = -3;

    static final String ACTION_PREFIX = "com.qihoo.antivirus.update.action.";
    /** The update server: the manifest meta-data UPDATE_SERVER_URL where given; a test sets it itself. */
    static String serverUrl;
    private static final String DEFAULT_SERVER_URL = "https://update.example/v5/update";

    private static volatile boolean running;
    private static volatile boolean stopped;
    private static Map<String, String> lastAnswer;
    private static String permission;

    public static synchronized int startUpdate(Context context, int updateType, String verName,
                                               HashMap<String, String> params) {
        if (context == null || TextUtils.isEmpty(verName) || params == null
                || TextUtils.isEmpty(params.get("product"))) {
            return RESULT_PARAM_ERROR;
        }
        if (!isConnected(context)) {
            return RESULT_NETWORK_ERROR;
        }
        if (running) {
            return RESULT_UPDATING;
        }
        running = true;
        stopped = false;
        permission = params.get("permission");
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (serverUrl == null) {
            serverUrl = DEFAULT_SERVER_URL;
            try {
                String configured = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("UPDATE_SERVER_URL");
                if (!TextUtils.isEmpty(configured)) {
                    serverUrl = configured;
                }
            } catch (Exception e) {
                // no meta-data: the default stays
            }
        }
        final StringBuilder query = new StringBuilder(serverUrl).append("?type=").append(updateType)
                .append("&cur_ver=").append(encode(verName));
        for (Map.Entry<String, String> e : params.entrySet()) {
            query.append('&').append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        final String current = verName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> answer = parse(fetch(query.toString()));
                    if (stopped) {
                        return;
                    }
                    String version = answer.get("app_version");
                    if (version != null && compareVersion(version, current) > 0) {
                        synchronized (UpdateCommand.class) {
                            lastAnswer = answer;
                        }
                        Intent notice = action("UPDATE_NOTICE_E");
                        notice.putExtra("app_patch_size", valueOr(answer.get("app_patch_size"), "0"));
                        notice.putExtra("app_desc", answer.get("app_desc"));
                        notice.putExtra("app_size", answer.get("app_size"));
                        notice.putExtra("app_version", version);
                        notice.putExtra("force", valueOr(answer.get("force"), "0"));
                        send(app, notice);
                    } else {
                        send(app, action("UPDATE_CHECK_OVER_E"));
                    }
                } catch (IOException e) {
                    sendError(app, "network");
                } finally {
                    running = false;
                }
            }
        }, "UpdateCommand").start();
        return RESULT_OK;
    }

    /**
     * Downloads the package that the last check offered, the patch when patch is true and one is
     * offered, into the app's files; reports APP_PROGRESS_E while it runs, then UPDATE_OVER_E with
     * app_path, or APK_PATCH_ERROR_E / ERROR_E on failure.
     */
    public static void startDownLoadApk(Context context, final boolean patch) {
        final Map<String, String> answer;
        synchronized (UpdateCommand.class) {
            answer = lastAnswer;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (answer == null || TextUtils.isEmpty(answer.get("app_url"))) {
            sendError(app, "no_update");
            return;
        }
        stopped = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean usePatch = patch && !TextUtils.isEmpty(answer.get("app_patch_url"));
                String url = usePatch ? answer.get("app_patch_url") : answer.get("app_url");
                File file = new File(app.getFilesDir(), usePatch ? "update.patch" : "update.apk");
                try {
                    download(app, url, file);
                    if (stopped) {
                        return;
                    }
                    Intent over = action("UPDATE_OVER_E");
                    over.putExtra("app_path", file.getAbsolutePath());
                    over.putExtra("app_desc", answer.get("app_desc"));
                    over.putExtra("app_version", answer.get("app_version"));
                    over.putExtra("force", valueOr(answer.get("force"), "0"));
                    send(app, over);
                } catch (IOException e) {
                    if (usePatch) {
                        send(app, action("APK_PATCH_ERROR_E"));
                    } else {
                        sendError(app, "download");
                    }
                }
            }
        }, "UpdateDownload").start();
    }

    /** Stops the running check or download of the product; its result is no longer reported. */
    public static void stopUpdate(Context context, String product, int updateType) {
        stopped = true;
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? toLong(x[i]) : 0;
            long v = i < y.length ? toLong(y[i]) : 0;
            if (u != v) {
                return u > v ? 1 : -1;
            }
        }
        return 0;
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void download(Context app, String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLength();
            long current = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1 && !stopped) {
                    out.write(buffer, 0, n);
                    current += n;
                    Intent progress = action("APP_PROGRESS_E");
                    progress.putExtra("current", current);
                    progress.putExtra("total", total > 0 ? total : current);
                    send(app, progress);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } finally {
            conn.disconnect();
        }
    }

    static Map<String, String> parse(String body) {
        Map<String, String> map = new HashMap<>();
        for (String line : body.split("\r?\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    private static Intent action(String name) {
        return new Intent(ACTION_PREFIX + name);
    }

    private static void sendError(Context app, String code) {
        Intent error = action("ERROR_E");
        error.putExtra("error_code", code);
        send(app, error);
    }

    private static void send(Context app, Intent intent) {
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent, permission);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String valueOr(String value, String fallback) {
        return value == null ? fallback : value;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
