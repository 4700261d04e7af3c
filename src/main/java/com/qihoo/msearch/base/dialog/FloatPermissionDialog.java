/*
 * Permission prompt with OK, cancel and close controls. OK and cancel each dismiss the dialog and
 * then call their own callback. Close only dismisses, so neither callback runs. addCustomView and
 * setContent change the content and need the views that onCreate binds.
 */
package com.qihoo.msearch.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

public class FloatPermissionDialog extends MainBaseDialog {
    private ImageView iv_ok,iv_cancel,mCloseImageView;
    protected Context mContext;
    private OnOkCallback callback;
    private OnCancelBack cancel;
    private ViewGroup mRootView;
    private TextView tv_shortcut;

    private View mDefaultRootView;

    private final int TYPE_NOTICE_DIALOG = 1;

    public interface OnOkCallback {
        public void onClick();
    }

    public interface OnCancelBack{
        public void onCancelClick();
    }

    /**
     * Both callbacks are invoked without null checks, so each must be non-null if its button can
     * be pressed.
     */
    public FloatPermissionDialog(Context context, OnOkCallback callback, OnCancelBack cancel) {
        super(context, R.style.shortcutDialog);
        mContext = context;
        this.callback = callback;
        this.cancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_float_permission);
        mRootView = (ViewGroup) findViewById(R.id.rl_notice_dialog_root);
        mDefaultRootView = findViewById(R.id.notice_dialog_lin);
        mCloseImageView = (ImageView) findViewById(R.id.notice_dialog_close);
        tv_shortcut = (TextView) findViewById(R.id.tv_shortcut);
        mCloseImageView = (ImageView) findViewById(R.id.notice_dialog_close);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        iv_ok = (ImageView) findViewById(R.id.iv_ok);
        iv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onClick();
            }
        });
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancel.onCancelClick();
            }
        });
        mCloseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Unlike the other prompts here, tapping outside does not close this dialog.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Removes the default content block and puts the custom view in its place. The close view is
     * re-added last so it stays the topmost child. A null view leaves the layout unchanged.
     */
    public void addCustomView(View view) {
        if (view != null) {
            mRootView.removeView(mDefaultRootView);
            mRootView.removeView(mCloseImageView);
            mRootView.addView(view);
            mRootView.addView(mCloseImageView);
        }
    }

    /**
     * Must run after onCreate, which binds tv_shortcut.
     */
    public void setContent(String content) {
        tv_shortcut.setText(content);
    }

    @Override
    protected int getDialogType() {
        return TYPE_NOTICE_DIALOG;
    }
}
