/*
 * A dialog that shows the custom_dialog_wakeup layout in the R.style.mystyle theme, centred with a
 * zoom animation, and is not dismissed by a tap outside it. Pressing the cancel image dismisses
 * the dialog and then runs the OnCallback, if one was given.
 */
package com.qihoo.msearch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.qihoo.msearch.map.R;

public class CustomWakeupDialog extends Dialog implements
        View.OnClickListener {

    public interface OnCallback {
        void onClick();
    }

    private Context context;
    private OnCallback callback;
    private ImageView cancelBtn;


    public CustomWakeupDialog(Context context, OnCallback callback) {
        super(context, R.style.mystyle);
        this.context = context;
        this.callback = callback;
    }

    protected void setStyle() {
        Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        // Clears the default decor padding so the content lies directly on the custom background
        // drawable.
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setBackgroundDrawableResource(R.drawable.custom_dialog_bg);
        win.setWindowAnimations(R.style.dialogZoomAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_wakeup);

        setCanceledOnTouchOutside(false);   // 点击窗口外不被dismiss
        setStyle();
        cancelBtn = (ImageView) findViewById(R.id.cancel_btn);

        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            // The dialog is dismissed before the callback runs; the null check matters because the
            // constructor accepts a null callback.
            dismiss();
            if (callback != null) {
                callback.onClick();
            }
        }
    }

}
