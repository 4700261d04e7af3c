package com.qihoo.shenbian.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** The coupons screen's confirmation dialog: a message and one confirm button that calls back. */
public class CouponsDialog {

    public static class Builder {
        public interface MyDialogInterface {
            void onClick(String iv, int position);
        }

        private final Context context;
        private int positiveText;
        private MyDialogInterface positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(int textId, MyDialogInterface listener) {
            positiveText = textId;
            positiveListener = listener;
            return this;
        }

        public AlertDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (positiveText != 0) {
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveListener != null) {
                            positiveListener.onClick(null, which);
                        }
                    }
                });
            }
            return builder.show();
        }
    }
}
