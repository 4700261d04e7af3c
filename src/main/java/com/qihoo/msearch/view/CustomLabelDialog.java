/*
 * A dialog for editing an address alias, capped at TEXT_MAX characters, that reports its result
 * through OnCallback. The constructor stores the starting alias. onCreate fills and focuses the
 * field, then opens the soft keyboard after a short delay, and dismiss() always hides the keyboard
 * first. Confirm reports (true, text), the cancel button reports (false, text), a cancel such as
 * the back key reports (false, ""), and the close icon only clears the field.
 */
package com.qihoo.msearch.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.qihoo.msearch.base.utils.WidgetUtils;
import com.qihoo.msearch.map.R;

/**
 * 地址别名设置
 */

public class CustomLabelDialog extends Dialog implements View.OnClickListener {

    public interface OnCallback {
        void onClick(boolean flag, String name);
    }

    private Context context;

    private Button confirmBtn;
    private Button cancelBtn;
    private EditText editView;
    private ImageView closeView;

    private String strAlias;

    /**
     * A null or empty alias becomes "", so onCreate always gets a non-null string to set.
     */
    public CustomLabelDialog(Context context, String alias, OnCallback callback) {
        super(context, R.style.my_transparent_style);
        this.context = context;
        this.callback = callback;
        if (TextUtils.isEmpty(alias)) {
            this.strAlias = "";
        } else {
            this.strAlias = alias;
        }
    }

    protected void setStyle() {
        Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setWindowAnimations(R.style.dialogZoomAnim);
    }

    /**
     * Every close path, including both buttons, goes through here, so the keyboard is hidden
     * before the window goes away.
     */
    @Override
    public void dismiss() {
        WidgetUtils.hideSoftKeyboard(editView);

        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_label_dialog);
        // Runs only when the dialog is cancelled, for example by the back key, and reports an
        // empty name, not the typed text. The buttons call dismiss(), which does not trigger this
        // listener.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onClick(false, "");
                }
            }
        });
        setStyle();

        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        editView = (EditText) findViewById(R.id.content);
        closeView = (ImageView) findViewById(R.id.close_btn);

        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Truncates to TEXT_MAX counted as String length. Example: pasting 20 characters
                // into an empty field gives textSum=20 > 15, so characters 15 to 19 are deleted
                // and the cursor moves to the end. The setText call re-enters this watcher, but
                // the length is now 15, so it stops.
                int textSum = s.toString().length();
                if (textSum > TEXT_MAX) {
                    s.delete(TEXT_MAX, textSum);
                    editView.setText(s);
                    editView.setSelection(s.length());
                }
            }
        });

        // The watcher is attached before this call, so a starting alias longer than TEXT_MAX is
        // truncated too.
        editView.setText(strAlias);
        editView.setFocusable(true);
        editView.setFocusableInTouchMode(true);
        editView.requestFocus();
        WidgetUtils.setProhibitEmoji(editView);
        // The keyboard request is posted 100 ms later on the decor view, not made at once.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                WidgetUtils.showSoftKeyboard(editView);
            }
        }, 100);

        closeView.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.confirm_btn) {
            // dismiss() only hides the keyboard before closing, so the field still holds the typed
            // text when the callback reads it.
            dismiss();
            if (callback != null) {
                callback.onClick(true, editView.getText().toString());
            }

        } else if (i == R.id.cancel_btn) {
            dismiss();
            if (callback != null) {
                callback.onClick(false, editView.getText().toString());
            }

        } else if (i == R.id.close_btn) {
            // Clears the text but keeps the dialog open, and fires no callback.
            editView.setText("");

        }
    }

    private OnCallback callback;
    /**
     * An instance constant, not static, and the maximum text length the watcher allows.
     */
    public final int TEXT_MAX = 15;
}
