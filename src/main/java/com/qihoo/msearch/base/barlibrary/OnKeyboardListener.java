/*
 * Callback that receives a boolean popup flag and a keyboard height value.
 */
package com.qihoo.msearch.base.barlibrary;

public interface OnKeyboardListener {
    void onKeyboardChange(boolean isPopup, int keyboardHeight);
}
