/*
 * Dialog that shows the single clickable view from dialog_his_clear and hands its action to the
 * caller's listener through setOnClickListener. It closes on back press, on a touch outside its
 * window, or as soon as its window loses focus.
 */
package com.qihoo.souplugin.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.qihoo.souplugin.R;

public class ClearHistoryDialog extends Dialog {

    private View view;

    public ClearHistoryDialog(Context context, boolean isMini) {
        super(context, R.style.NoShadowDialog);
        setContentView(R.layout.dialog_his_clear);
        view = findViewById(R.id.dialog_his_clear);
        // Returns true for every key, so the dialog consumes all key events; only back has an
        // effect, which is to dismiss.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });
        setCanceledOnTouchOutside(true);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        view.setOnClickListener(onClickListener);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }
}
