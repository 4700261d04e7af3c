/*
 * Shows the service-terms consent screen and reports the answer through OnConfirmListener. A tick
 * box toggles bConfirm and greys or re-greens the agree button. Agree with the box ticked
 * dismisses and calls onConfirm, and the terms text opens a web page. Cancelling, for example with
 * the back key, calls onRefuse. The listener is optional and must be set before the user acts for
 * any callback to arrive.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

public class SplashDialog extends FullScreenDialog implements View.OnClickListener,
        DialogInterface.OnCancelListener {
    /**
     * Starts true, so the box appears ticked and agree works until the user unticks it.
     */
    private boolean bConfirm = true;
    private Button agree;
    private ImageView confirm;

    /**
     * 判断是否同意《隐私保障》的常量和文件
     */
    private static final String IS_AGREE_SPFS = "agree_spfs";
    private static final String IS_AGREE_KEY = "agree_service";

    private OnConfirmListener onConfirmListener;

    public SplashDialog(Activity context) {
        super(context);
        setContentView(R.layout.activity_disclaimer);
        agree = (Button) findViewById(R.id.agree);
        agree.setOnClickListener(this);
        confirm = (ImageView) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.view);
        textView.setOnClickListener(this);
        setOnCancelListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With the box unchecked, agree does nothing and the dialog stays open.
        if (id == R.id.agree) {//同意
            if (bConfirm) {
                dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }
        } else if (id == R.id.disagree) {
            // Dismisses before notifying, so the listener runs with the dialog already gone.
            dismiss();
            if (onConfirmListener != null) {
                onConfirmListener.onRefuse();
            }
        } else if (id == R.id.confirm) {
            if (bConfirm) {
                bConfirm = false;
                confirm.setImageResource(R.drawable.agree_unchecked);
                // Greys the agree button with a fixed opaque colour while the box is unticked.
                agree.setBackgroundColor(0xFFBDBDBD);
            } else {
                bConfirm = true;
                confirm.setImageResource(R.drawable.agree_checked);
                agree.setBackgroundColor(v.getResources().getColor(R.color.green));
            }
        } else if (id == R.id.view) {
            // The terms page opens in whichever app handles ACTION_VIEW for the address, started
            // from the dialog's context.
            String url = "https://map.example/appclient/term.html";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        }
    }

    /**
     * Stores the consent flag under agree_service in the agree_spfs preferences; apply writes it
     * in the background.
     */
    private void setPrefsVariable(boolean bAgree) {
        getContext().getApplicationContext().getSharedPreferences(IS_AGREE_SPFS, Context.MODE_PRIVATE)
                .edit().putBoolean(IS_AGREE_KEY, bAgree).apply();
    }

    public interface OnConfirmListener {
        public void onConfirm();

        public void onRefuse();

    }

    public OnConfirmListener getOnConfirmListener() {
        return onConfirmListener;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (onConfirmListener != null) {
            onConfirmListener.onRefuse();
        }
    }

}
