/*
 * Shows toast-like views by adding them straight to the WindowManager as TYPE_TOAST windows, so
 * any duration can be used. Every show goes through a static queue and a static Handler: show
 * posts a hide of the current head, offers itself, and posts activeQueue, which shows the head and
 * posts its hide after mDurationMillis. handleHide removes the view and polls the queue, so the
 * next activeQueue finds the new toast at the head. E.g. while A is showing, B.show() runs: A's
 * hide polls A, activeQueue shows B, and A's later timed hide finds mView null and does nothing.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.map.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * toast  自定义改写版本
 * 兼容miui
 */
public class CustomToast2 {

    private Context mContext;
    private WindowManager.LayoutParams mParams;
    private long mDurationMillis;
    private View mView;
    private WindowManager mWindowManager;
    /**
     * Created when the class loads and bound to that thread's looper; all show and hide work runs
     * there in post order.
     */
    private static Handler mHandler = new Handler();
    /**
     * The head is the toast on screen or next to show; only handleHide removes entries.
     */
    private static BlockingQueue<CustomToast2> mQueue = new LinkedBlockingQueue<>();
    protected static AtomicInteger mAtomicInteger = new AtomicInteger(0);
    public static boolean mIsJudgementBefore = false;  //是否已经通过系统文件判断过
    public static boolean mIsMIUIOS = false;  //是否miui


    /**
     * 是否为miui
     *
     * @return
     */
    public static boolean isMIUI() {

        try {

            // The flag is set before reading, so build.prop is read at most once and a failed read
            // leaves mIsMIUIOS false for good.
            if (!mIsJudgementBefore) {

                mIsJudgementBefore = true;

                Properties properties;
                properties = new Properties();
                properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));

                // MIUI is assumed if build.prop has any of the three properties.
                mIsMIUIOS = (properties.getProperty("ro.miui.ui.version.code", null) != null
                        || properties.getProperty("ro.miui.ui.version.name", null) != null
                        || properties.getProperty("ro.miui.internal.storage", null) != null);
            }
        } catch (Exception e) {

        }

        return mIsMIUIOS;
    }

    public static void show(String text) {
        show(AppGlobal.getBaseApplication(), text);
    }

    public static void show(String text, int duration) {
        show(AppGlobal.getBaseApplication(), text, duration);
    }

    public static void show(Context context, String text) {
        show(context, text, 1000);
    }

    public static void show(Context context, String text, int duration) {
        new CustomToast2(context).setText(text)
                .setDuration(duration)
                .setGravity(Gravity.BOTTOM, 0, 150).show();
    }

    public static CustomToast2 makeText(Context context, String text, long duration) {
        return new CustomToast2(context).setText(text)
                .setDuration(duration)
                .setGravity(Gravity.BOTTOM, 0, 150);
    }

    @SuppressLint("WrongConstant")
    public CustomToast2(Context context) {

        // Not focusable and not touchable, so the window never takes input; the screen is kept on
        // while it shows.
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        int type = WindowManager.LayoutParams.TYPE_TOAST;

        mContext = context;
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.type = type;
        mParams.setTitle("Toast");
        mParams.flags = flags;
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public CustomToast2 setGravity(int gravity, int xOffset, int yOffset) {

        final int finalGravity;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Reads mView, so setText or setView must come first, as in the static helpers.
            // Relative START and END gravity is turned into left and right from the layout
            // direction.
            Configuration config = mView.getContext().getResources()
                    .getConfiguration();
            finalGravity = Gravity.getAbsoluteGravity(gravity,
                    config.getLayoutDirection());
        } else {
            finalGravity = gravity;
        }

        mParams.gravity = finalGravity;
        // FILL gravity on an axis gets weight 1 so the window stretches along it.
        if ((finalGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            mParams.horizontalWeight = 1.0f;
        }
        if ((finalGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            mParams.verticalWeight = 1.0f;
        }
        mParams.y = yOffset;
        mParams.x = xOffset;
        return this;
    }

    public CustomToast2 setDuration(long durationMillis) {
        if (durationMillis < 0) {
            mDurationMillis = 0;
        }
        // 0 and 1 are taken as Toast.LENGTH_SHORT and LENGTH_LONG and mapped to 2000 and 3500 ms;
        // other values are used as milliseconds.
        if (durationMillis == 0) {
            mDurationMillis = 2000;// Toast.LENGTH_SHORT
        } else if (durationMillis == 1) {
            mDurationMillis = 3500;// Toast.LENGTH_LONG
        } else {
            mDurationMillis = durationMillis;
        }
        return this;
    }

    public CustomToast2 setView(View view) {
        mView = view;
        return this;
    }

    public CustomToast2 setMargin(float horizontalMargin, float verticalMargin) {
        mParams.horizontalMargin = horizontalMargin;
        mParams.verticalMargin = verticalMargin;
        return this;
    }

    @SuppressLint("ShowToast")
    public CustomToast2 setText(String text) {

        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).getView();

        // Each call inflates a fresh custom_toast view and replaces mView.
        View customView = LayoutInflater.from(mContext)
                .inflate(R.layout.custom_toast, null);

        if (customView != null) {
            TextView tv_text = (TextView) customView.findViewById(R.id.tv_toastcontent);
            tv_text.setText(text);
            setView(customView);
        }

        return this;
    }

    public void show() {

        // Records an event through DotUtils on every show.
        DotUtils.onEvent("cl_set_Jurisdiction_gotoset");

        // The head's hide is posted before this toast's activeQueue, so the old head is removed
        // and polled before activeQueue looks at the head.
        CustomToast2 miuiToast = mQueue.peek();
        if (miuiToast != null) {
            mHandler.post(miuiToast.mHide);
        }

        mQueue.offer(this);

        mHandler.post(mActivite);
    }

    /**
     * Hides only the head toast.
     */
    public static void cancel() {
        CustomToast2 miuiToast = mQueue.peek();
        if (miuiToast != null) {
            mHandler.post(miuiToast.mHide);
        }
    }

    private final Runnable mShow360 = new Runnable() {

        @Override
        public void run() {
            handleShow360();
        }
    };

    private final Runnable mShow = new Runnable() {

        @Override
        public void run() {
            handleShow();
        }
    };

    private final Runnable mHide = new Runnable() {

        @Override
        public void run() {
            handleHide();
        }
    };

    private final static Runnable mActivite = new Runnable() {

        @Override
        public void run() {
            activeQueue();
        }
    };

    private void handleShow() {
        if (mView != null) {
            // remove the old view if necessary
            if (mView.getParent() != null)
                mWindowManager.removeView(mView);
            mWindowManager.addView(mView, mParams);
        }
    }

    private void handleHide() {
        if (mView != null) {
            // remove the view if necessary
            if (mView.getParent() != null) {
                mWindowManager.removeView(mView);
            }
            // The queue is advanced whether or not the view was ever attached.
            mQueue.poll();
            // With mView null a second hide, such as the timed one after an early hide, does
            // nothing and so cannot poll another toast.
            mView = null;
        }
    }

    private static void activeQueue() {
        CustomToast2 miuiToast = mQueue.peek();
        if (miuiToast != null) {
            mHandler.post(miuiToast.mShow);
            // The hide delay is the head toast's own duration.
            mHandler.postDelayed(miuiToast.mHide, miuiToast.mDurationMillis);
        }
    }

    private void handleShow360() {

        if (mView != null) {
            // remove the old view if necessary
            if (mView.getParent() != null) {
                // Same as handleShow, but the old view is removed at once with
                // removeViewImmediate.
                mWindowManager.removeViewImmediate(mView);
            }
            mWindowManager.addView(mView, mParams);
        }
    }
}
