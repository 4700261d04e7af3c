package com.qihoo.msearch.activity;

import android.content.Intent;
import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.norbelix.mobile.lbs.navi.ShadowQHNavi;
import com.qihoo360.accounts.api.auth.AccountServerStandIn;

import servers.Servers;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the program as its users' host does here (see README, "Start the program"): the launcher
 * of the manifest with the Application, then the steps given in the system property "taps",
 * comma-separated, in turn: an id name taps that view (the app's or the system's, such as button1 of a
 * dialog); "text:words" taps what shows the words (a list row or grid item too); "long:id" and
 * "longtext:words" long-press; "7x:id" taps seven times quickly; "id=words" types the words into that
 * field and presses search, "id~words" types without search; "back" presses the Back key; "restart"
 * starts the launcher (or the activity of "activity") again; "allow" and "deny" answer the host's permission dialog; "parked" sends the
 * scene SDK's simulation of a car parked at the device's place; "notification:words" taps the posted
 * notification that shows the words (the notifications that the app posts are printed); "maptap:x,y",
 * "maplong:x,y" and "mapdrag:x1,y1,x2,y2" touch the map at window pixels; "drag:id,dx,dy" drags that view
 * by dx,dy pixels (a sliding panel up, for example); "move=lat,lng" moves the
 * device; "wait:N" waits N seconds; "sms:id" types the code of the newest SMS received into that field;
 * "scroll:id" scrolls the list of that id to its end.
 * The GPS gives a fix at the property "location" (lat,lng in map coordinates; by default Tiananmen); the
 * property "clock" (an hour, 0-23) sets the device's clock.
 * Each screen's texts (a toast it shows, a text that it spoke, what it put on the clipboard, a page that
 * the phone's browser opened) are printed and its screenshot is
 * saved as a PNG in the folder of the property "start.out" (default: start/ in the build folder, such
 * as target/start). The
 * replacement servers (stubs/test/servers) run from before the launch to the end. The property
 * "activity" (class[,extra=value...]) starts that activity of the manifest with its extras in place
 * of the launcher, as another program does.
 * Not a test of its own: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File out = System.getProperty("start.out") != null ? new File(System.getProperty("start.out"))
                : new File(buildFolder(), "start");
        try (Servers servers = Servers.start()) {
            String[] account = System.getProperty("account", "").split(":", 3); // mobile:password:nickname
            if (account.length == 3) {
                AccountServerStandIn.addAccount(account[0], account[1], account[2]);
            }
            run(out);
        }
    }

    private void run(File out) throws Exception {
        ScreenDriver driver = new ScreenDriver();
        launch(driver);
        int screen = 1;
        show(driver, out, screen++, "start");
        for (String tap : steps(System.getProperty("taps", ""))) {
            if (!step(driver, tap)) {
                System.out.println("(no view '" + tap + "' on this screen)");
                continue;
            }
            show(driver, out, screen++, "tap " + tap);
        }
    }

    /** Starts the launcher, or the activity of the property "activity" with its extras in its place. */
    private static void launch(ScreenDriver driver) throws Exception {
        String[] activity = System.getProperty("activity", "").split(",");
        if (activity[0].isEmpty()) {
            driver.launch();
        } else {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity[0]);
            for (int i = 1; i < activity.length; i++) {
                intent.putExtra(activity[i].substring(0, activity[i].indexOf('=')), activity[i].substring(activity[i].indexOf('=') + 1));
            }
            driver.launch(intent);
        }
    }

    /** The steps of the list; the numbers of a place or screen point stay with their step. */
    static List<String> steps(String taps) {
        List<String> steps = new ArrayList<>();
        for (String tap : taps.split(",")) {
            tap = tap.trim();
            if (tap.isEmpty()) {
                continue;
            }
            String last = steps.isEmpty() ? "" : steps.get(steps.size() - 1);
            if (tap.matches("-?[0-9.]+") && last.matches("(move=|map\\w+:|drag:).*")) {
                steps.set(steps.size() - 1, last + "," + tap);
            } else {
                steps.add(tap);
            }
        }
        return steps;
    }

    private static boolean step(ScreenDriver driver, String tap) throws Exception {
        Matcher quick = Pattern.compile("([0-9]+)x:(.*)").matcher(tap);
        if ("back".equals(tap)) {
            driver.back();
            return true;
        } else if ("restart".equals(tap)) {
            launch(driver);
            return true;
        } else if ("parked".equals(tap)) {
            return driver.simulateParkedCar();
        } else if (tap.startsWith("notification:")) {
            return driver.tapNotification(tap.substring(13));
        } else if ("lock".equals(tap)) {
            driver.lock();
            return true;
        } else if (tap.matches("drive(=[0-9]+)?")) {
            driver.drive(tap.contains("=") ? Integer.parseInt(tap.substring(6)) : 60);
            return true;
        } else if ("allow".equals(tap) || "deny".equals(tap)) {
            return driver.answerPermissions("allow".equals(tap));
        } else if (tap.matches("wait:[0-9]+")) {
            driver.waitFor(Integer.parseInt(tap.substring(5)));
            return true;
        } else if (tap.startsWith("move=")) {
            String[] place = tap.substring(5).split(",");
            driver.move(Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            return true;
        } else if (tap.matches("map(tap|long|drag):.*")) {
            String[] numbers = tap.substring(tap.indexOf(':') + 1).split(",");
            float[] points = new float[numbers.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = Float.parseFloat(numbers[i]);
            }
            return driver.touchMap(tap.startsWith("maplong") ? 800 : 50, points);
        } else if (tap.startsWith("drag:")) {
            String[] drag = tap.substring(5).split(",");
            return driver.drag(driver.find(drag[0]), Float.parseFloat(drag[1]), Float.parseFloat(drag[2]));
        } else if (tap.startsWith("sms:")) {
            return driver.typeSmsCode(tap.substring(4));
        } else if (tap.startsWith("text:")) {
            return driver.tapText(tap.substring(5));
        } else if (tap.startsWith("longtext:")) {
            return driver.longPress(driver.findText(tap.substring(9)));
        } else if (tap.startsWith("long:")) {
            return driver.longPress(driver.find(tap.substring(5)));
        } else if (tap.startsWith("scroll:") && driver.find(tap.substring(7)) instanceof AbsListView) {
            AbsListView list = (AbsListView) driver.find(tap.substring(7));
            list.setSelection(list.getCount() - 1); // as a swipe up to the list's end
            driver.settle();
            return true;
        } else if (quick.matches()) {
            return driver.tap(driver.find(quick.group(2)), Integer.parseInt(quick.group(1)));
        } else if (tap.contains("=")) {
            return driver.type(tap.substring(0, tap.indexOf('=')), tap.substring(tap.indexOf('=') + 1), true);
        } else if (tap.contains("~")) {
            return driver.type(tap.substring(0, tap.indexOf('~')), tap.substring(tap.indexOf('~') + 1), false);
        }
        return driver.tap(tap);
    }

    /** The build folder: the one whose test-classes hold Robolectric's test_config.properties. */
    private static File buildFolder() throws Exception {
        URL config = StartApp.class.getClassLoader().getResource("com/android/tools/test_config.properties");
        if (config == null || !"file".equals(config.getProtocol())) {
            return new File("target");
        }
        return new File(config.toURI()).getParentFile().getParentFile().getParentFile().getParentFile()
                .getParentFile();
    }

    private static void show(ScreenDriver driver, File out, int index, String step) throws Exception {
        for (String screen : driver.takePassed()) {
            System.out.println("-- " + screen);
        }
        String toast = driver.takeToast();
        String name = driver.current().getClass().getSimpleName();
        File png = new File(out, String.format("%02d-%s.png", index, name));
        driver.screenshot(png);
        System.out.println("== " + step + ": " + driver.current().getClass().getName()
                + (driver.closed() ? " (closed: the app is closed)" : driver.dialog() != null ? " + dialog" : "") + " (" + png.getPath() + ")");
        for (String text : driver.texts()) {
            System.out.println("   " + text);
        }
        for (String page : driver.takeBrowsed()) {
            System.out.println("   (browser) " + page);
        }
        for (String notification : driver.takeNotifications()) {
            System.out.println("   (notification) " + notification);
        }
        if (toast != null) {
            System.out.println("   (toast) " + toast);
        }
        for (String spoken : ShadowQHNavi.takeSpoken()) {
            System.out.println("   (spoken) " + spoken);
        }
        String clip = driver.takeClipboard();
        if (clip != null) {
            System.out.println("   (clipboard) " + clip);
        }
        if (driver.permissionQuestion() != null) {
            System.out.println("   (permission dialog) " + driver.permissionQuestion());
        }
    }
}
