/*
 * Dialog whose window is sized to the full display. The constructor sets the owner activity and
 * sizes the window once. onScreenChanged repeats the sizing for the given activity and pushes the
 * new attributes, for example after a rotation.
 */
package com.qihoo.msearch.base.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.map.R;

/**
 * 全屏 对话框
 */
public class FullScreenDialog extends Dialog{
    @SuppressLint("NewApi")
    public FullScreenDialog(Activity context) {
        super(context, R.style.fullscreendialog);
        setOwnerActivity(context);
        setCanceledOnTouchOutside(false);
        handleWindowLayoutParam(context);
    }

    /**
     * Writes the display's pixel width and height into the window's own attribute object and
     * returns that same object, for example 1080 by 1920 on a screen of that size.
     */
    @SuppressLint("NewApi")
    private WindowManager.LayoutParams handleWindowLayoutParam(Activity context) {
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        DeviceUtils.getStatusBarHeight(getOwnerActivity());
        lay.height = dm.heightPixels;
        lay.width = dm.widthPixels;
        return lay;
    }

    public void onScreenChanged(Activity activity){
        WindowManager.LayoutParams localLayoutParams = handleWindowLayoutParam(activity);
        onWindowAttributesChanged(localLayoutParams);
    }
}
