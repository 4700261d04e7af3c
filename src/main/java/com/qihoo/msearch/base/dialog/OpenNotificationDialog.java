/*
 * Asks the user to open notification settings in a dialog built in onCreate with cancel and
 * continue buttons. Cancel dismisses it, calls the optional cancel callback and logs an event.
 * Continue calls the ok callback and logs an event but leaves dismissing to that callback.
 * getDialogType reports type 2 to MainBaseDialog.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.map.R;

public class OpenNotificationDialog extends MainBaseDialog {
    /**
     * Returned by getDialogType so MainBaseDialog can tell this dialog apart from its other dialog
     * types.
     */
    private final int TYPE_NOTIFY_DIALOG = 2;

    private OnOkCallback callback;
    private OnCancelBack cancel;
    /**
     * 取消按钮
     */
    private TextView btn_cancel;

    /**
     * 继续按钮
     */
    private TextView btn_goon;

    /**
     * 内容
     */
    private TextView notice_dialog_content;
    /**
     * 上下文
     */
    protected Activity mContext;

    /**
     * The views are looked up in onCreate, not here, so they stay null until the dialog is first
     * shown.
     */
    public OpenNotificationDialog(Activity context, OnOkCallback callback, OnCancelBack cancel) {
        super(context, R.style.shortcutDialog);
        mContext = context;
        this.callback = callback;
        this.cancel = cancel;
    }

    @Override
    protected int getDialogType() {
        return TYPE_NOTIFY_DIALOG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_open_notification_dialog);

        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        btn_goon = (TextView) findViewById(R.id.btn_goon);
        notice_dialog_content = (TextView) findViewById(R.id.notice_dialog_content);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the callback sees the dialog already
                // closed; a null cancel callback is allowed.
                dismiss();
                if (cancel != null) {
                    cancel.onCancelClick();
                }
                DotUtils.onEvent("cancel_notify_dlg");
            }
        });
        btn_goon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel, this callback is called without a null check and without
                // dismissing, so the ok callback must be set.
                callback.onClick();
                DotUtils.onEvent("goon_nofity_setting");
            }
        });
        // Touching outside cancels the dialog without running the cancel button's callback or
        // event.
        setCanceledOnTouchOutside(true);
    }

    public interface OnOkCallback {
        void onClick();
    }

    public interface OnCancelBack {
        void onCancelClick();
    }
}
