/*
 * Shows or hides the soft keyboard through InputMethodManager, doing nothing when the view or
 * context is null.
 */
package com.qihoo.shenbian.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyBoardUtil {

    public static void switchSoftInputFromWindow(Context context, View view, boolean isOn) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (isOn) {
                // Showing uses a toggle, so calling it while the keyboard is already up hides it;
                // the view only supplies the window token for hiding.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
