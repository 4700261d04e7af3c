package com.qihoo.msearch.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import servers.Servers;
import android.app.NotificationManager;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.srautosdk.QSRAutoService;
import android.app.KeyguardManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import java.util.Collections;
import java.util.HashSet;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.AdapterView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import android.util.TypedValue;
import android.webkit.WebView;
import com.qihoo.msearch.qmap.R;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.lang.reflect.Field;
import org.robolectric.shadows.ShadowActivity;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelix.mobile.lbs.location.CoordConverter;
import com.norbelix.mobile.lbs.map.MapSurfaceView;
import com.norbelix.mobile.lbs.map.MapTextureView;
import com.norbelix.mobile.lbs.navi.ShadowQHNavi;
import android.view.MotionEvent;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.qihoo.msearch.base.bean.SplashConfig;
import com.qihoo360.accounts.api.auth.AccountServerStandIn;
import android.widget.Toast;
import org.robolectric.shadows.ShadowToast;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import webhost.ShadowPageWebView;

/**
 * Drives the program under Robolectric as a user does: starts the launcher activity of the
 * manifest, follows each activity that the current one starts, taps views by their id name, and
 * gives each screen's texts and a screenshot.
 */
class ScreenDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity current;
    private final List<String> passed = new ArrayList<>();
    /** The screens under the current one, each with the request code it asked the next one with (-1: none). */
    private final Deque<Activity> below = new ArrayDeque<>();
    private final Map<Activity, Integer> askedWith = new HashMap<>();
    /** The app's services that run, by component. */
    private final Map<ComponentName, Service> services = new HashMap<>();
    private int startId;
    /** The permission request that the host's dialog asks now: who, request code, permissions. */
    private Activity asking;
    private int askedCode;
    private String[] askedPermissions;

    private Location fix;
    /** The device's place in the map's coordinates. */
    private double placeLat, placeLng;

    /**
     * A new run is a new process: singletons that hold the last run's app go. The device's GPS gives
     * a fix at the place of the system property "location" (lat,lng in the map's coordinates; by
     * default Tiananmen, a place of the servers' data).
     */
    ScreenDriver() {
        SplashConfig.release();
        forget(QHLocationManager.class, "instance");
        forget(com.qihoo.haosou.msearchpublic.LocationManager.class, "instance");
        forget(com.qihoo.haosou.msearchpublic.LocationManager.class, "lastLocationInfo");
        ReflectionHelpers.setStaticField(com.qihoo.haosou.msearchpublic.LocationManager.class, "lastLocationTime", 0L);
        forget(com.qihoo.srautosdk.ActivityRecognizer.class, "instance");
        ReflectionHelpers.setStaticField(com.qihoo.activityrecog.ActivityRecognizer.class, "initialized", false);
        hearServiceStarts();
        knowRawSounds();
        AccountServerStandIn.takeSms(); // a new device: no SMS of an earlier run
        ShadowQHNavi.takeSpoken(); // nor a text spoken in one
        // The device's storage: 16 GB, of which 8 GB are free.
        ShadowStatFs.registerStats("/", 4 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
        // The phone: the system property "phone" = xiaomi is a Xiaomi phone with its ROM (MIUI), else
        // Robolectric's own device.
        if ("xiaomi".equalsIgnoreCase(System.getProperty("phone"))) {
            org.robolectric.shadows.ShadowBuild.setFingerprint("Xiaomi/sample/sample:9/PKQ1/V10.3:user/release-keys");
            org.robolectric.shadows.ShadowSystemProperties.override("ro.miui.ui.version.name", "V10");
            org.robolectric.shadows.ShadowSystemProperties.override("ro.miui.ui.version.code", "8");
        }
        // The device's clock: the system property "clock" = H (0-23) makes it show H o'clock now, in the
        // time zone where it is that hour (Etc/GMT-8 is UTC+8), as the app's servers see it too.
        if (System.getProperty("clock") != null) {
            int offset = Math.floorMod(Integer.parseInt(System.getProperty("clock").trim())
                    - java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour() + 12, 24) - 12;
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(offset == 0 ? "Etc/GMT" : String.format("Etc/GMT%+d", -offset)));
            System.out.println("(clock) " + new java.util.Date());
        }
        // The device's accelerometer (its samples come while it rides, see drive).
        shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        encodeUrlsAsThePhone();
        String[] place = System.getProperty("location", "39.908722,116.397496").split(",");
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        moveTo(Double.parseDouble(place[0].trim()), Double.parseDouble(place[1].trim()));
    }

    private static boolean urlsEncoded;

    /**
     * The phone's HTTP stack sends an address with its spaces and other than ASCII characters
     * percent-encoded (UTF-8); the JVM's sends them raw, which a server refuses (400). The host's http
     * addresses are encoded so before they connect (once per JVM: the factory can be set only once).
     */
    private static synchronized void encodeUrlsAsThePhone() {
        if (urlsEncoded) {
            return;
        }
        urlsEncoded = true;
        try {
            final URL jvmHttp = new URL("http://localhost/"); // keeps the JVM's own http handler
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL(jvmHttp, encoded(url.toExternalForm())).openConnection();
                }

                @Override
                protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                    return new URL(jvmHttp, encoded(url.toExternalForm())).openConnection(proxy);
                }

                @Override
                protected int getDefaultPort() {
                    return 80;
                }
            });
        } catch (Error | MalformedURLException e) {
            System.out.println("(http addresses go out as given: " + e + ")");
        }
    }

    static String encoded(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>`^{}|\\".indexOf(c) >= 0) {
                out.append(String.format("%%%02X", c));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }

    /**
     * The device's media player plays the app's raw sounds (MediaPlayer.create(context, R.raw.x)):
     * each one's length comes from its WAV header (byte rate at 28, data after 44 bytes).
     */
    private void knowRawSounds() {
        for (Field field : R.raw.class.getFields()) {
            try {
                int id = field.getInt(null);
                TypedValue value = new TypedValue();
                app.getResources().getValue(id, value, true);
                if (value.string == null || !value.string.toString().endsWith(".wav")) {
                    continue;
                }
                byte[] sound = readAll(app.getResources().openRawResource(id));
                int byteRate = ByteBuffer.wrap(sound, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                int duration = (int) Math.max(1, (sound.length - 44) * 1000L / Math.max(1, byteRate));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                        new ShadowMediaPlayer.MediaInfo(duration, 0));
            } catch (IllegalAccessException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Drops a singleton that the last run's app made. */
    private static void forget(Class<?> type, String field) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Moves the device to a place given in the map's (GCJ-02) coordinates: the GPS reports the WGS-84
     * point that the app's own conversion turns into it.
     */
    void moveTo(double lat, double lng) {
        placeLat = lat;
        placeLng = lng;
        double wgsLat = lat;
        double wgsLng = lng;
        for (int i = 0; i < 5; i++) {
            CoordConverter converter = new CoordConverter();
            converter.from(CoordConverter.CoordType.WGS84);
            converter.setCoordType(CoordConverter.CoordType.GCJ02);
            converter.coord(new CoordConverter.LatLng(wgsLat, wgsLng));
            CoordConverter.LatLng gcj = converter.convert();
            wgsLat += lat - gcj.latitude;
            wgsLng += lng - gcj.longitude;
        }
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(wgsLat);
        fix.setLongitude(wgsLng);
        fix.setAccuracy(10);
        hotspots = hotspotsAt(lat, lng);
        if (!hotspots.isEmpty()) {
            fix = null;
        }
        hearPlaces(lat, lng);
        reportFix();
    }

    /**
     * At a place of the data (servers/data/places.json), indoors or out, the device hears its access point
     * (servers.LocationServer.macOf) within 50 m, weaker with distance; wherever it is, it is in the cell of
     * its point (servers.LocationServer.cellAt).
     */
    private void hearPlaces(double lat, double lng) {
        int[] tacCi = servers.LocationServer.cellAt(lat, lng);
        android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator("46000");
        shadowOf(phone).setAllCellInfo(java.util.Collections.singletonList(org.robolectric.shadows.CellInfoLteBuilder.newBuilder()
                .setRegistered(true).setCellIdentity(org.robolectric.shadows.CellIdentityLteBuilder.newBuilder().setMcc("460")
                        .setMnc("00").setTac(tacCi[0]).setCi(tacCi[1]).build()).build()));
        for (JsonElement each : JsonParser.parseString(Servers.data("places.json")).getAsJsonObject().getAsJsonArray("places")) {
            JsonObject place = each.getAsJsonObject();
            double metres = servers.IndoorServer.distance(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (metres > 50) {
                continue;
            }
            ScanResult ap = new ScanResult();
            ap.BSSID = servers.LocationServer.macOf(place);
            ap.SSID = place.get("name").getAsString();
            ap.level = -40 - (int) metres;
            ap.frequency = 2437;
            hotspots.add(ap);
        }
    }

    private List<ScanResult> hotspots = new ArrayList<>();

    /**
     * The Wi-Fi access points that the device hears at a place (map coordinates): inside a building of
     * the data (servers/data/indoor.json, its "aps"), the building's; elsewhere none.
     */
    private static List<ScanResult> hotspotsAt(double lat, double lng) {
        List<ScanResult> heard = new ArrayList<>();
        for (JsonElement each : JsonParser.parseString(Servers.data("indoor.json")).getAsJsonObject().getAsJsonArray("buildings")) {
            JsonObject building = each.getAsJsonObject();
            double x = Math.toRadians(building.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            double y = Math.toRadians(building.get("lat").getAsDouble() - lat);
            if (Math.sqrt(x * x + y * y) * 6371000 > building.get("radius").getAsDouble() || !building.has("aps")) {
                continue;
            }
            for (JsonElement one : building.getAsJsonArray("aps")) {
                ScanResult ap = new ScanResult();
                ap.BSSID = one.getAsJsonObject().get("mac").getAsString();
                ap.SSID = one.getAsJsonObject().get("ssid").getAsString();
                ap.level = one.getAsJsonObject().get("level").getAsInt();
                ap.frequency = 2437;
                heard.add(ap);
            }
        }
        return heard;
    }

    /**
     * The GPS reports its fix, as it does each second; indoors, where it hears no satellite, the
     * Wi-Fi scan lists the access points around.
     */
    private void reportFix() {
        for (ScanResult ap : hotspots) {
            ap.timestamp = SystemClock.elapsedRealtime() * 1000;
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(hotspots);
        if (fix == null) {
            return;
        }
        Location location = new Location(fix);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
    }

    /** Starts the launcher activity of the manifest and the screens that it opens by itself. */
    Activity launch() throws ClassNotFoundException {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the given activity of the manifest, as another program does, and the screens that it opens. */
    Activity launch(Intent intent) throws ClassNotFoundException {
        signPackage();
        below.clear();
        asking = null;
        if (intent == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        return start(intent);
    }

    /**
     * An installed app carries its signing certificate (the map and location SDKs read it): here a
     * self-signed one of this host (host-cert.der).
     */
    private void signPackage() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info == null || info.signatures != null) {
            return;
        }
        try (InputStream in = ScreenDriver.class.getResourceAsStream("host-cert.der")) {
            ByteArrayOutputStream cert = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                cert.write(buffer, 0, n);
            }
            info.signatures = new Signature[]{new Signature(cert.toByteArray())};
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return followStarted();
    }

    /**
     * Lets the main looper run, without moving the clock, while a thread of the app talks to a server
     * (10 s at most); whether the condition holds then.
     */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Lets the main looper run what is due, plus the given time; the app's started services run. */
    void settle() {
        for (int i = 0; i < 3; i++) {
            reportFix();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            drawFrames();
            runStartedServices();
            receiveSms();
            pause();
        }
    }

    private Bitmap frame;

    /**
     * The screen draws its frames while something in it changed, as a phone's does (at most ten, 16 ms
     * apart): what moves on drawing (a sliding panel's scroller) gets on.
     */
    private void drawFrames() {
        View root = current == null ? null : current.getWindow().getDecorView();
        if (root == null || root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
            frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        }
        for (int i = 0; i < 10 && root.isDirty(); i++) {
            drawingTime(root);
            root.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The SMS that the device received, oldest first: number, text. */
    private final List<String[]> inbox = new ArrayList<>();

    /** The device receives the SMS that the account server's stand-in sent to a number. */
    private void receiveSms() {
        for (String[] sms : AccountServerStandIn.takeSms()) {
            inbox.add(sms);
            System.out.println("SMS to " + sms[0] + ": " + sms[1]);
        }
    }

    /** Types the code of the newest SMS received (its digits) into the field, as a user reading it does. */
    boolean typeSmsCode(String idName) throws ClassNotFoundException {
        Matcher code = Pattern.compile("[0-9]{4,8}").matcher(inbox.isEmpty() ? "" : inbox.get(inbox.size() - 1)[1]);
        return code.find() && type(idName, code.group(), false);
    }

    private String clip;

    /** What the app put on the clipboard since the last call, or null. */
    String takeClipboard() {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String now = clipboard.hasPrimaryClip() ? String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()) : null;
        String changed = now != null && !now.equals(clip) ? now : null;
        clip = now;
        return changed;
    }

    private int toastsSeen;
    /** The text of the toast that the last step showed (null: none), which the screenshot shows. */
    private String toast;

    /** The text of the toast shown since the last call (a custom one's texts), or null. */
    String takeToast() {
        toast = null;
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            Toast latest = ShadowToast.getLatestToast();
            toast = ShadowToast.getTextOfLatestToast();
            if (toast == null && latest.getView() != null) {
                List<String> texts = new ArrayList<>();
                viewTexts(latest.getView(), texts);
                toast = String.join(" ", texts);
            }
        }
        return toast;
    }

    private static void viewTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            viewTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The user waits the given seconds, on the app's clock and in real time (its threads get on), and follows what opens. */
    void waitFor(int seconds) throws ClassNotFoundException {
        for (int i = 0; i < seconds * 2; i++) {
            reportFix();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            runStartedServices();
            for (int j = 0; j < 5; j++) {
                pause();
            }
        }
        followStarted();
    }

    private final List<Intent> started = new ArrayList<>();

    /**
     * Robolectric records a service that is started and one that is bound in one list; the host hears
     * the starts there (binds come from its bindService), to run those services.
     */
    @SuppressWarnings("unchecked")
    private void hearServiceStarts() {
        try {
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field field = ShadowInstrumentation.class.getDeclaredField("startedServices");
            field.setAccessible(true);
            List<Intent.FilterComparison> list = (List<Intent.FilterComparison>) field.get(instrumentation);
            field.set(instrumentation, new ArrayList<Intent.FilterComparison>(list) {
                @Override
                public boolean add(Intent.FilterComparison intent) {
                    boolean bound = false;
                    for (StackTraceElement frame : new Throwable().getStackTrace()) {
                        bound |= frame.getMethodName().equals("bindService");
                    }
                    if (!bound) {
                        synchronized (started) {
                            started.add(intent.getIntent());
                        }
                    }
                    return super.add(intent);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Intent> takeStarted() {
        synchronized (started) {
            List<Intent> list = new ArrayList<>(started);
            started.clear();
            return list;
        }
    }

    /** A short real wait, in which the app's own threads (network, pages) get on. */
    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Each service of the app that it started is created once and gets each start, as Android does. */
    private void runStartedServices() {
        for (Intent intent : takeStarted()) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                component = info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            if (component == null || !app.getPackageName().equals(component.getPackageName())) {
                System.out.println("(no service for " + intent + ")");
                continue;
            }
            try {
                Service service = services.get(component);
                if (service == null || shadowOf(service).isStoppedBySelf()) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                    service = Robolectric.buildService(type, intent).create().get();
                    services.put(component, service);
                    System.out.println("(service " + component.getShortClassName() + " created)");
                }
                service.onStartCommand(intent, 0, ++startId);
            } catch (Throwable e) {
                System.out.println("(service " + component.getShortClassName() + " failed: " + e + ")");
                e.printStackTrace();
            }
        }
    }

    /** The service of the app of the given class, if it runs. */
    Service service(Class<? extends Service> type) {
        return services.get(new ComponentName(app, type));
    }

    /**
     * Follows what the last step opened: an activity (an implicit intent opens the app's own one whose
     * intent filter matches), the host's permission dialog, or, when the current screen closed, the
     * screen under it, which gets the result it asked for.
     */
    private Activity followStarted() throws ClassNotFoundException {
        Intent next = shadowOf(app).getNextStartedActivity();
        int requestCode = requestCodeOf(next);
        if (next != null && PERMISSIONS_ACTION.equals(next.getAction())) {
            askPermissions(next);
            return followStarted();
        }
        if (next != null && bringsTaskToFront(next)) {
            System.out.println("(the app's screens come to the front)");
            return followStarted();
        }
        if (next != null && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction())
                && ("package:" + app.getPackageName()).equals(String.valueOf(next.getData()))) {
            openAppInfo();
            return followStarted();
        }
        if (next != null && "application/vnd.android.package-archive".equals(next.getType())) {
            // the phone's installer takes the package: it reads the file through the address it was granted
            installing = next;
            String file = "nothing";
            try (android.database.Cursor found = app.getContentResolver().query(next.getData(), null, null, null, null)) {
                if (found != null && found.moveToFirst()) {
                    file = found.getString(0) + ", " + found.getLong(1) + " bytes";
                }
            }
            System.out.println("(the package installer takes " + next.getAction() + " " + next.getType() + " "
                    + next.getData() + ": " + file + ")");
            return followStarted();
        }
        if (next != null && next.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            if (info == null || info.activityInfo == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
                if (Intent.ACTION_VIEW.equals(next.getAction()) && next.getData() != null
                        && String.valueOf(next.getData().getScheme()).matches("https?")) {
                    browse(next.getData().toString());
                } else {
                    System.out.println("(no screen opens " + next + ")");
                }
                return followStarted();
            }
            next = new Intent(next).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Activity running = runningSingleTask(next);
        if (running != null) {
            // The task's own screen of a single-task activity gets the intent; those above it close.
            passed.add(current.getClass().getName() + (current == running ? "" : " (closed)"));
            while (current != running) {
                current.finish();
                current = below.pop();
            }
            ReflectionHelpers.callInstanceMethod(Activity.class, running, "onNewIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, next));
            settle();
            return followStarted();
        }
        if (next != null) {
            passed.add(current.getClass().getName() + (current.isFinishing() ? " (closed)" : ""));
            if (!current.isFinishing()) {
                below.push(current);
            }
            askedWith.put(current, requestCode);
            Activity asker = current;
            start(next);
            if (requestCode >= 0) {
                resultTo.put(current, asker);
            }
            return current;
        }
        if (current.isFinishing() && !below.isEmpty()) {
            Activity closed = current;
            passed.add(closed.getClass().getName() + " (closed)");
            current = below.pop();
            Activity asker = resultTo.remove(closed);
            if (asker == current && askedWith.get(current) != null && askedWith.get(current) >= 0) {
                shadowOf(current).callOnActivityResult(askedWith.get(current),
                        shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
            }
            settle();
            return followStarted();
        }
        return current;
    }

    private final Map<Activity, Activity> resultTo = new HashMap<>();
    /** The last intent that the phone's package installer took (the update's package), or null. */
    Intent installing;

    /**
     * The launcher's intent in a new task while the app's screens show (as a notification does to
     * bring the app to the front) opens no new screen: the task that runs comes to the front.
     */
    private boolean bringsTaskToFront(Intent next) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && launcher != null
                && launcher.getComponent().equals(next.getComponent()) && Intent.ACTION_MAIN.equals(next.getAction())
                && current != null && !current.isFinishing();
    }

    /** The running screen (this one or one under it) that a single-task activity's intent goes to, if any. */
    private Activity runningSingleTask(Intent next) {
        if (next == null) {
            return null;
        }
        ResolveInfo resolved = app.getPackageManager().resolveActivity(next, 0);
        ActivityInfo info = resolved == null ? null : resolved.activityInfo;
        if (info == null || info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
            return null;
        }
        List<Activity> task = new ArrayList<>(below);
        task.add(0, current);
        for (Activity activity : task) {
            if (activity.getClass().getName().equals(info.name) && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** The request code of a started intent, -1 when it was not started for a result. */
    private int requestCodeOf(Intent intent) {
        int code = -1;
        ShadowActivity.IntentForResult started;
        while (intent != null && (started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            if (started.intent == intent) {
                code = started.requestCode;
                break;
            }
        }
        return code;
    }

    private static final String PERMISSIONS_ACTION = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** The host shows its permission dialog for a request of the current screen. */
    private void askPermissions(Intent request) {
        asking = current;
        askedPermissions = request.getStringArrayExtra(PERMISSIONS_NAMES);
        ShadowActivity.PermissionsRequest last = shadowOf(current).getLastRequestedPermission();
        askedCode = last == null ? 0 : last.requestCode;
        if (askedPermissions == null) {
            askedPermissions = last == null ? new String[0] : last.requestedPermissions;
        }
        System.out.println("(permission dialog) " + permissionQuestion());
    }

    /** Whether the host's screen of the app's details (system settings) shows, in place of its permission dialog. */
    private boolean appInfo;

    /**
     * The host's screen of the app's details, which the app opens for a permission that the user turns
     * on there: the runtime permissions of the manifest that are not granted; "allow" turns them on,
     * Back returns to the app.
     */
    private void openAppInfo() throws ClassNotFoundException {
        List<String> off = new ArrayList<>();
        try {
            for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (PERMISSION_TEXTS.containsKey(permission)
                        && app.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    off.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        appInfo = true;
        asking = current;
        askedPermissions = off.toArray(new String[0]);
        System.out.println("(app details) " + permissionQuestion());
    }

    /** The question of the host's permission dialog, or null when none shows. */
    String permissionQuestion() {
        if (asking == null) {
            return null;
        }
        CharSequence label = app.getApplicationInfo().loadLabel(app.getPackageManager());
        StringBuilder what = new StringBuilder();
        for (String permission : askedPermissions) {
            String text = PERMISSION_TEXTS.get(permission);
            text = text != null ? text : "use " + permission.substring(permission.lastIndexOf('.') + 1);
            if (what.indexOf(text) < 0) {
                what.append(what.length() > 0 ? " and " : "").append(text);
            }
        }
        if (appInfo) {
            return "App info: " + label + ", permissions off: " + what + " [Allow] [Back]";
        }
        return "Allow " + label + " to " + what + "? [Allow] [Don't allow]";
    }

    private static final Map<String, String> PERMISSION_TEXTS = new HashMap<>();

    static {
        PERMISSION_TEXTS.put("android.permission.ACCESS_COARSE_LOCATION", "access this device's location");
        PERMISSION_TEXTS.put("android.permission.ACCESS_FINE_LOCATION", "access this device's location");
        PERMISSION_TEXTS.put("android.permission.READ_EXTERNAL_STORAGE", "access photos, media and files on your device");
        PERMISSION_TEXTS.put("android.permission.WRITE_EXTERNAL_STORAGE", "access photos, media and files on your device");
        PERMISSION_TEXTS.put("android.permission.RECORD_AUDIO", "record audio");
        PERMISSION_TEXTS.put("android.permission.CAMERA", "take pictures and record video");
        PERMISSION_TEXTS.put("android.permission.READ_PHONE_STATE", "make and manage phone calls");
        PERMISSION_TEXTS.put("android.permission.CALL_PHONE", "make and manage phone calls");
        PERMISSION_TEXTS.put("android.permission.READ_CONTACTS", "access your contacts");
    }

    /** Answers the host's permission dialog or app details screen (allow or not); a dialog's answer reaches the asking screen. */
    boolean answerPermissions(boolean allow) throws ClassNotFoundException {
        if (asking == null) {
            return false;
        }
        Activity activity = asking;
        asking = null;
        int[] results = new int[askedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(app).grantPermissions(askedPermissions);
        }
        if (appInfo) {
            appInfo = false;
            settle();
            followStarted();
            return true;
        }
        Intent answer = new Intent().putExtra(PERMISSIONS_NAMES, askedPermissions).putExtra(PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", askedCode, Activity.RESULT_OK, answer);
        settle();
        followStarted();
        return true;
    }

    Activity current() {
        return current;
    }

    /** The screens that opened another one since the last call, in turn. */
    List<String> takePassed() {
        List<String> list = new ArrayList<>(passed);
        passed.clear();
        return list;
    }

    /** The dialog in front of the current screen, if one shows. */
    Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The popup window in front of the screen (its root view; a menu at a touched point), if one shows. */
    View popup() {
        try {
            Class<?> type = Class.forName("android.view.WindowManagerGlobal");
            Object global = type.getMethod("getInstance").invoke(null);
            Field views = type.getDeclaredField("mViews");
            views.setAccessible(true);
            List<?> roots = new ArrayList<>((List<?>) views.get(global));
            for (int i = roots.size() - 1; i >= 0; i--) {
                View root = (View) roots.get(i);
                if (root.isShown() && root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                        && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type
                        == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                    return root;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's last screen has closed (Back on the map home closes the app): the phone's home screen
     * shows, so no step reaches the app's views until the app starts again (restart) or a screen opens.
     */
    boolean closed() {
        return current.isFinishing() && below.isEmpty();
    }

    /** Presses the Back key on the current screen (or its popup or dialog, or the host's permission dialog) and follows what opens. */
    void back() throws ClassNotFoundException {
        if (answerPermissions(false)) {
            return;
        }
        Dialog dialog = dialog();
        View popup = popup();
        if (popup != null) {
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (dialog != null) {
            // through the dialog's key listener first, then its own Back (onBackPressed on the key's up)
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
        followStarted();
    }

    /**
     * The view of the given id name, the app's or the system's (android:id/button1 of a dialog), in the
     * dialog in front first; of several with that id (pages of one screen), one that shows.
     */
    View find(String idName) {
        if (closed()) {
            return null;
        }
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        if (id == 0) {
            return null;
        }
        View view = popup() == null ? null : shown(popup(), id);
        Dialog dialog = dialog();
        if (view == null && dialog != null) {
            view = shown(dialog.getWindow().getDecorView(), id);
            view = view != null ? view : dialog.getWindow().getDecorView().findViewById(id);
        }
        view = view != null ? view : shown(current.getWindow().getDecorView(), id);
        return view != null ? view : current.getWindow().getDecorView().findViewById(id);
    }

    /** The view of the id that shows: one on screen first (a list keeps rows scrolled off it a while), else any. */
    private static View shown(View view, int id) {
        View onScreen = shown(view, id, true);
        return onScreen != null ? onScreen : shown(view, id, false);
    }

    private static View shown(View view, int id, boolean onScreen) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id && (!onScreen || view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id, onScreen);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The view that a user taps to hit the shown text (the same text first, else one that holds it): a
     * row of a list or grid, else the nearest view that takes taps, else the text itself.
     */
    View findText(String text) {
        if (closed()) {
            return null;
        }
        List<TextView> shown = new ArrayList<>();
        if (popup() != null) {
            textViews(popup(), shown);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            textViews(dialog.getWindow().getDecorView(), shown);
        }
        textViews(current.getWindow().getDecorView(), shown);
        TextView hit = null;
        for (TextView view : shown) {
            if (view.getText().toString().trim().equals(text)) {
                hit = view;
                break;
            }
        }
        for (int i = 0; hit == null && i < shown.size(); i++) {
            if (shown.get(i).getText().toString().contains(text)) {
                hit = shown.get(i);
            }
        }
        if (hit == null) {
            return null;
        }
        for (View view = hit; view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView || view.isClickable() || view.hasOnClickListeners()) {
                return view;
            }
        }
        return hit;
    }

    private static void textViews(View view, List<TextView> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Taps the view of the given id name (in the dialog in front first) and follows what opens. */
    boolean tap(String idName) throws ClassNotFoundException {
        return tap(find(idName), 1);
    }

    /** Taps the view showing the given text (a list row or grid item too) and follows what opens. */
    boolean tapText(String text) throws ClassNotFoundException {
        return tap(findText(text), 1);
    }

    /** Taps a view the given times quickly (100 ms apart), then lets the screen settle; one that does not show, no finger reaches. */
    boolean tap(View view, int times) throws ClassNotFoundException {
        if (view == null || !view.isShown()) {
            return false;
        }
        for (int i = 0; i < times; i++) {
            if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) { // a row with its own listener takes the tap
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
        followStarted();
        return true;
    }

    /** Long-presses a view (a list row without a listener of its own gets its item long-press) and follows what opens. */
    boolean longPress(View view) throws ClassNotFoundException {
        if (view == null) {
            return false;
        }
        if (view.getParent() instanceof AdapterView && !view.isLongClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            if (list.getOnItemLongClickListener() != null) {
                list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
            }
        } else { // the finger goes down on the view's middle, which it may note, then holds
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            long down = SystemClock.uptimeMillis();
            MotionEvent touch = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            touch.offsetLocation(-at[0], -at[1]);
            view.dispatchTouchEvent(touch);
            view.performLongClick();
            touch.setAction(MotionEvent.ACTION_CANCEL);
            view.dispatchTouchEvent(touch);
        }
        // what a long press asks of the network answers in real time, the screen's own timers run on
        // the looper's clock: a short real wait first, as on a phone, where both run together
        for (int i = 0; i < 5; i++) {
            pause();
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        followStarted();
        return true;
    }

    /** Types text into the field of the given id name and presses the keyboard's search key (or not). */
    boolean type(String idName, String text, boolean search) throws ClassNotFoundException {
        View view = find(idName);
        if (!(view instanceof TextView)) {
            return false;
        }
        ((TextView) view).setText(text);
        settle();
        if (search) {
            ((TextView) view).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            settle();
        }
        followStarted();
        return true;
    }

    boolean type(String idName, String text) throws ClassNotFoundException {
        return type(idName, text, true);
    }

    /**
     * Touches the map at points of the window (x, y pixels, in turn: a press, moves to each next
     * point, a lift), holding the finger down the given time before the lift.
     */
    boolean touchMap(long holdMillis, float... points) throws ClassNotFoundException {
        View map = mapView(current.getWindow().getDecorView());
        if (map == null) {
            return false;
        }
        int[] at = new int[2];
        map.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        float x = points[0] - at[0];
        float y = points[1] - at[1];
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 2; i + 1 < points.length; i += 2) {
            for (int step = 1; step <= 10; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                float mx = points[i - 2] + (points[i] - points[i - 2]) * step / 10 - at[0];
                float my = points[i - 1] + (points[i + 1] - points[i - 1]) * step / 10 - at[1];
                map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, mx, my, 0));
                x = mx;
                y = my;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        map.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        settle();
        followStarted();
        return true;
    }

    /**
     * Drags a view by dx,dy pixels, as a finger does: down on the middle of its part on screen, moving
     * there in ten steps 16 ms apart, up; then the screen settles (a sliding panel finishes its slide).
     */
    boolean drag(View view, float dx, float dy) throws ClassNotFoundException {
        android.graphics.Rect shown = new android.graphics.Rect();
        if (view == null || !view.getGlobalVisibleRect(shown)) {
            return false;
        }
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        float x = shown.exactCenterX();
        float y = shown.exactCenterY();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * step / 10, y + dy * step / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
        followStarted();
        return true;
    }

    private static View mapView(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof MapSurfaceView || view instanceof MapTextureView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View map = mapView(((ViewGroup) view).getChildAt(i));
                if (map != null) {
                    return map;
                }
            }
        }
        return null;
    }

    private SensorManager sensorManager() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The user presses the power key: the screen goes off (the system's broadcast) and the keyguard
     * locks it.
     */
    void lock() throws ClassNotFoundException {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        followStarted();
    }

    /**
     * The device rides in a car for the given seconds: the car's Bluetooth kit (a paired car audio
     * device) connects, the accelerometer gives its samples (five a second, the road's bumps on
     * gravity) and the GPS its fixes (each second, 14 m/s to the east), while the app's services run.
     */
    void drive(int seconds) throws ClassNotFoundException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice kit = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");
        shadowOf(kit).setName("Car kit");
        shadowOf(kit).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)));
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(kit)));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, kit));
        Sensor accelerometer = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (int tick = 1; tick <= seconds * 5; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            float bump = (float) Math.sin(tick * 1.7) * 0.8f;
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{bump / 3, bump / 2, SensorManager.GRAVITY_EARTH + bump})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            if (tick % 5 == 0) {
                fix.setLongitude(fix.getLongitude() + 14 / (111320 * Math.cos(Math.toRadians(fix.getLatitude()))));
                fix.setSpeed(14);
                fix.setBearing(90);
                reportFix();
                runStartedServices();
                pause();
            }
        }
        settle();
        followStarted();
    }

    /** Moves the device (the GPS reports the new place) and lets the screen follow. */
    void move(double lat, double lng) throws ClassNotFoundException {
        moveTo(lat, lng);
        settle();
        followStarted();
    }

    /** The texts that the screen (and a dialog in front) shows, top to bottom. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (closed()) {
            return texts;
        }
        collect(current.getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (popup() != null) {
            collect(popup(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            texts.add("[page " + ((WebView) view).getTitle() + " - " + ((WebView) view).getUrl() + "]");
            pageLines(view, texts);
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if ((text == null || text.length() == 0) && view instanceof EditText && textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            } else if (textView.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod) {
                texts.add(text.toString().replaceAll(".", "•")); // a password shows as dots
            } else if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The scene SDK's simulation, as a developer's tool sends it: the recognition service
     * (QSRAutoService, action SIMULATE_PLACE) reports a car parked now at the device's place.
     */
    boolean simulateParkedCar() throws ClassNotFoundException {
        Location car = new Location(LocationManager.GPS_PROVIDER);
        car.setLatitude(placeLat);
        car.setLongitude(placeLng);
        QUserPlace parked = new QUserPlace(QUserPlace.kPlaceParkedCar, 90, System.currentTimeMillis(), car);
        parked.setStatus(QUserPlace.kStatusEnter);
        app.startService(new Intent(QSRAutoService.SIMULATE_PLACE).setClass(app, QSRAutoService.class)
                .putExtra(QSRAutoService.USER_PLACE, parked));
        settle();
        followStarted();
        return true;
    }

    private final List<Notification> shownNotifications = new ArrayList<>();

    /** What a notification shows: its title and text, or the texts of its own layout. */
    private String textOf(Notification notification) {
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        if (title == null && notification.contentView != null) {
            List<String> texts = new ArrayList<>();
            layoutTexts(notification.contentView.apply(app, null), texts);
            return String.join(" / ", texts);
        }
        return title + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private static void layoutTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            layoutTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The texts (title: text) of the notifications that the app posted since the last call. */
    List<String> takeNotifications() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (!shownNotifications.contains(notification)) {
                shownNotifications.add(notification);
                texts.add(textOf(notification));
            }
        }
        return texts;
    }

    /**
     * Taps the posted notification that shows the words (title or text), as a user does in the
     * notification shade: its content intent is sent, and what it opens is followed.
     */
    boolean tapNotification(String words) throws Exception {
        takeNotifications();
        for (int i = shownNotifications.size() - 1; i >= 0; i--) {
            Notification notification = shownNotifications.get(i);
            if (textOf(notification).contains(words) && notification.contentIntent != null) {
                notification.contentIntent.send();
                settle();
                followStarted();
                return true;
            }
        }
        return false;
    }

    /** The pages that the phone's browser opened since the last call: its title and address, then its first lines. */
    private final List<String> browsed = new ArrayList<>();

    List<String> takeBrowsed() {
        List<String> pages = new ArrayList<>(browsed);
        browsed.clear();
        return pages;
    }

    /** The phone's browser, which the host lacks: an http(s) address that no screen of the app takes is fetched as the web view fetches its pages. */
    private void browse(String url) {
        try {
            String[] page = ShadowPageWebView.page(url);
            browsed.add("[page " + page[0] + " - " + url + "]");
            pageLines(page[1], browsed);
        } catch (IOException e) {
            browsed.add("[page not loaded - " + url + ": " + e + "]");
        }
    }

    /** The first lines of the page that a web view shows (its stand-in's plain text), each as "| line". */
    private static void pageLines(View view, List<String> texts) {
        pageLines(((ShadowPageWebView) Shadow.extract(view)).getPageText(), texts);
    }

    private static void pageLines(String text, List<String> texts) {
        String[] lines = text.split("\n");
        for (int i = 0; i < Math.min(lines.length, 12); i++) {
            if (!lines[i].isEmpty()) {
                texts.add("| " + lines[i]);
            }
        }
    }

    /** The frame's time, which the phone's view root gives the views before it draws: their animations go on with the clock. */
    private static void drawingTime(View root) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
    }

    /** Draws the screen, with a dialog in front in the middle and a popup at its place, into a PNG file. */
    void screenshot(File file) throws IOException {
        View root = current.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawingTime(root);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View dialogRoot = dialog.getWindow().getDecorView();
            canvas.drawColor(0x66000000);
            canvas.save();
            canvas.translate((width - dialogRoot.getWidth()) / 2f, (height - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        View popup = popup();
        if (popup != null) { // at its place on the window (x, y from the top left)
            android.view.WindowManager.LayoutParams place = (android.view.WindowManager.LayoutParams) popup.getLayoutParams();
            canvas.save();
            canvas.translate(Math.min(place.x, width - popup.getWidth()), Math.min(place.y, height - popup.getHeight()));
            popup.draw(canvas);
            canvas.restore();
        }
        if (toast != null) {
            TextView shown = new TextView(app);
            shown.setText(toast);
            shown.setTextColor(Color.WHITE);
            shown.setBackgroundColor(0xCC333333);
            shown.setPadding(24, 16, 24, 16);
            shown.measure(View.MeasureSpec.makeMeasureSpec(width * 4 / 5, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            shown.layout(0, 0, shown.getMeasuredWidth(), shown.getMeasuredHeight());
            canvas.save();
            canvas.translate((width - shown.getWidth()) / 2f, height - shown.getHeight() - height / 8f);
            shown.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
