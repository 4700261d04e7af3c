package com.qihoo360.accounts.ui.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The account screens' "working" dialog: a spinner with a message. With a timeout listener, it
 * tells the listener when it has been showing for TIMEOUT ms.
 */
public class AccountCustomDialog extends Dialog {

    public static final long TIMEOUT = 30 * 1000;

    public interface ITimeoutListener {
        void onTimeout(Dialog dialog);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView mMessageView;
    private ITimeoutListener mTimeoutListener;

    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isShowing() && mTimeoutListener != null) {
                mTimeoutListener.onTimeout(AccountCustomDialog.this);
            }
        }
    };

    public AccountCustomDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setPadding(padding, 0, 0, 0);
        layout.addView(mMessageView);
        setContentView(layout);
        setCancelable(false);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    public void setTimeoutListener(ITimeoutListener listener) {
        mTimeoutListener = listener;
    }

    @Override
    public void show() {
        super.show();
        mHandler.removeCallbacks(mTimeoutTask);
        mHandler.postDelayed(mTimeoutTask, TIMEOUT);
    }

    @Override
    public void dismiss() {
        mHandler.removeCallbacks(mTimeoutTask);
        super.dismiss();
    }
}
