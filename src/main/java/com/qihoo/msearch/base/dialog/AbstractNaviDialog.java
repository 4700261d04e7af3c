/*
 * Same bottom-anchored, full-width dialog as AbstractDialog: the layout-id and two-argument View
 * overloads build it with the PopupMenuNavi style, while the overload taking an explicit height
 * uses PopupMenu. Every buildAndShow replaces the held dialog, sets its window attributes, sets
 * the content, calls the subclass's initView and shows it; isShowing, dismiss and getDialog act on
 * that latest dialog.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.map.R;

/**
 * 弹出的对话框，抽象出的基类
 */
public abstract class AbstractNaviDialog {

    protected Dialog mPopupDialog;
    /**
     * Set only by the layout-id overload, so getContext returns null when a View overload was
     * called directly.
     */
    private Activity mContext;

    public Activity getContext() {
        return mContext;
    }

    public void buildAndShow(Activity activity, int layoutid) {
        LogUtils.d("onHistoryRoute buildAndShow1");
        mContext = activity;
        View dialogView = View.inflate(activity, layoutid, null);
        buildAndShow(activity, dialogView);
    }

    /**
     * 创建并且显示宽度满屏的对话框
     */
    public void buildAndShow(Activity activity, View view) {
        LogUtils.d("onHistoryRoute buildAndShow2");
        mPopupDialog = new Dialog(activity, R.style.PopupMenuNavi);
        LayoutParams localLayoutParams = mPopupDialog.getWindow().getAttributes();
        // CENTER | BOTTOM is 0x11 | 0x50 = 0x51, equal to BOTTOM | CENTER_HORIZONTAL: bottom of
        // the screen, centered across.
        localLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        localLayoutParams.width = dm.widthPixels;
        localLayoutParams.height = LayoutParams.WRAP_CONTENT;
        Window window = mPopupDialog.getWindow();
        window.setWindowAnimations(R.style.popupAnimation);
        mPopupDialog.onWindowAttributesChanged(localLayoutParams);
        mPopupDialog.setContentView(view);
        // initView runs once the content view is set and before show, so subclasses can wire child
        // views before the dialog appears.
        initView(view);
        mPopupDialog.show();

        WindowManager manager = activity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        // The display width is applied again on the shown window.
        mPopupDialog.getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Like the two-argument overload but with a fixed pixel height, applied both before and after
     * show; mContext is not set here.
     */
    public void buildAndShow(Activity activity, View view, int height) {
        LogUtils.d("onHistoryRoute buildAndShow2");
        mPopupDialog = new Dialog(activity, R.style.PopupMenu);
        LayoutParams localLayoutParams = mPopupDialog.getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        localLayoutParams.width = dm.widthPixels;
        localLayoutParams.height = height;
        Window window = mPopupDialog.getWindow();
        window.setWindowAnimations(R.style.popupAnimation);
        mPopupDialog.onWindowAttributesChanged(localLayoutParams);
        mPopupDialog.setContentView(view);
        initView(view);
        mPopupDialog.show();

        WindowManager manager = activity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        mPopupDialog.getWindow().setLayout(width, height);
    }

    /**
     * Call only after a buildAndShow, since it changes the dialog that call created; it refits the
     * width to the current screen and sets the height to wrap content.
     */
    public void onScreenChanged(Activity activity) {
        LayoutParams localLayoutParams = mPopupDialog.getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        localLayoutParams.width = dm.widthPixels;
        localLayoutParams.height = LayoutParams.WRAP_CONTENT;
        mPopupDialog.onWindowAttributesChanged(localLayoutParams);
    }

    public boolean isShowing() {
        // Before any buildAndShow there is no dialog, so this reports false and dismiss does
        // nothing.
        return mPopupDialog != null ? mPopupDialog.isShowing() : false;
    }

    public void dismiss() {
        if (mPopupDialog != null) {
            mPopupDialog.dismiss();
        }
    }


    public Dialog getDialog() {
        return mPopupDialog;
    }


    protected abstract void initView(View view);

}
