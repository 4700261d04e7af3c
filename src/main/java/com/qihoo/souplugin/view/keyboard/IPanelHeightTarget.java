/*
 * Contract for a view whose height is refreshed and which hears keyboard show or hide.
 */
package com.qihoo.souplugin.view.keyboard;

public interface IPanelHeightTarget {
    int getHeight();
    void refreshHeight(int height);
    void onKeyboardShowing(boolean isShowing);
}
