package com.qihoo.msearch.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.SplashConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the program under Robolectric as a user does: starts the launcher activity of the
 * manifest, follows each activity that the current one starts, taps views by their id name, and
 * gives each screen's texts and a screenshot.
 */
class ScreenDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity current;
    private final List<String> passed = new ArrayList<>();

    /** A new run is a new process: singletons that hold the last run's app go. */
    ScreenDriver() {
        SplashConfig.release();
    }

    /** Starts the launcher activity of the manifest and the screens that it opens by itself. */
    Activity launch() throws ClassNotFoundException {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the given activity of the manifest, as another program does, and the screens that it opens. */
    Activity launch(Intent intent) throws ClassNotFoundException {
        signPackage();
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

    /** Lets the main looper run what is due, plus the given time. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private Activity followStarted() throws ClassNotFoundException {
        Intent next = shadowOf(current).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            passed.add(current.getClass().getName() + (current.isFinishing() ? " (closed)" : ""));
            return start(next);
        }
        return current;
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

    /** Presses the Back key on the current screen (or its dialog) and follows what opens. */
    void back() throws ClassNotFoundException {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
        followStarted();
    }

    /** Taps the view of the given id name (in the dialog in front first) and follows what opens. */
    boolean tap(String idName) throws ClassNotFoundException {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = null;
        Dialog dialog = dialog();
        if (id != 0 && dialog != null) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (id != 0 && view == null) {
            view = current.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        settle();
        followStarted();
        return true;
    }

    /** Types text into the field of the given id name and presses the keyboard's search key. */
    boolean type(String idName, String text) throws ClassNotFoundException {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = id == 0 ? null : current.getWindow().getDecorView().findViewById(id);
        if (!(view instanceof android.widget.TextView)) {
            return false;
        }
        ((android.widget.TextView) view).setText(text);
        settle();
        ((android.widget.TextView) view).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        settle();
        followStarted();
        return true;
    }

    /** The texts that the screen (and a dialog in front) shows, top to bottom. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current.getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if ((text == null || text.length() == 0) && view instanceof EditText && textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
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

    /** Draws the screen, with a dialog in front in the middle, into a PNG file. */
    void screenshot(File file) throws IOException {
        View root = current.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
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
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
