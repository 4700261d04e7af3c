package com.qihoo.msearch.base.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norbelix.mobile.lbs.appfactory.DeviceUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The immersive status bar of the screens: the content is laid out under a status bar of the
 * screen's colour, with dark or light icons, and the screen's title bar is moved down by the status
 * bar's height. Use: ImmersionBar.with(this).statusBarColor(R.color.x).statusBarDarkFont(true)
 * .titleBarMarginTop(view).init().
 */
public class ImmersionBar {
    /** Title bars already moved down, so that a second init() does not move them again. */
    private static final Map<View, Boolean> MOVED = new WeakHashMap<View, Boolean>();
    private final Activity activity;
    private int statusBarColor = Color.TRANSPARENT;
    private boolean darkFont;
    private View titleBar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    /** The status bar's colour from a colour resource. */
    public ImmersionBar statusBarColor(int colorRes) {
        if (activity != null) {
            statusBarColor = ContextCompat.getColor(activity, colorRes);
        }
        return this;
    }

    /** The status bar's colour as an ARGB value. */
    public ImmersionBar statusBarColorInt(int color) {
        statusBarColor = color;
        return this;
    }

    /** Dark icons and text in the status bar, for a light colour. */
    public ImmersionBar statusBarDarkFont(boolean dark) {
        darkFont = dark;
        return this;
    }

    /** The view at the top of the screen, moved down by the status bar's height. */
    public ImmersionBar titleBarMarginTop(View view) {
        titleBar = view;
        return this;
    }

    public void init() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= 23) {
            flags = darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        if (titleBar != null && !MOVED.containsKey(titleBar)) {
            ViewGroup.LayoutParams params = titleBar.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin += DeviceUtils.getStatusBarHeight(activity);
                titleBar.setLayoutParams(params);
                MOVED.put(titleBar, Boolean.TRUE);
            }
        }
    }
}
