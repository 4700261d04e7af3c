/*
 * Shows a notice dialog with a confirm image and a close image in the shortcutDialog style. Views
 * are found and wired only in onCreate, when the dialog is first shown, so none of the view fields
 * are set before then. Confirming dismisses and then runs the OnOkCallback, while the close image
 * or a tap outside only dismisses.
 */
package com.qihoo.msearch.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

public class AutoRestartPermissionDialog extends MainBaseDialog {
    private ViewGroup mRootView;
    private View mDefaultRootView;
    private ImageView iv_notice_dialog_close;
    private TextView tv_car_hint;
    private ImageView iv_ok;
    protected Context mContext;
    private OnOkCallback callback;
    private OnCancelBack cancel;

    /**
     * callback must be non-null, because the confirm tap calls it without a check.
     */
    public AutoRestartPermissionDialog(Context context, OnOkCallback callback, OnCancelBack cancel) {
        super(context, R.style.shortcutDialog);
        mContext = context;
        this.callback = callback;
        this.cancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_auto_restart_float_permission);
        mRootView = (ViewGroup) findViewById(R.id.rl_notice_dialog_root);
        mDefaultRootView = findViewById(R.id.notice_dialog_lin);
        iv_notice_dialog_close = (ImageView) findViewById(R.id.iv_notice_dialog_close);
        tv_car_hint = (TextView) findViewById(R.id.tv_car_hint);
        iv_ok = (ImageView) findViewById(R.id.iv_ok);
        iv_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses before calling back, so the callback runs with the dialog already
                // closed.
                AutoRestartPermissionDialog.this.dismiss();
                callback.onClick();
            }
        });
        iv_notice_dialog_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AutoRestartPermissionDialog.this.dismiss();
            }
        });
        // Outside taps close the dialog without running the callback.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Fixed type code handed to MainBaseDialog; BusNaviDialog returns 101 from the same hook.
     */
    protected int getDialogType() {
        return 2;
    }

    public interface OnOkCallback {
        void onClick();
    }

    public interface OnCancelBack {
        void onCancelClick();
    }
}
