package com.qihoo360.accounts.ui.base.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The account screens' toasts: one at a time, the new one replaces the one showing.
 */
public class ToastManager {

    private static final ToastManager sInstance = new ToastManager();

    private Toast mToast;

    public static ToastManager getInstance() {
        return sInstance;
    }

    public void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
