/*
 * Contract for a layout that shows or hides a panel and tracks whether the keyboard is up.
 */
package com.qihoo.souplugin.view.keyboard;

public interface IPanelConflictLayout {
    boolean isVisible();
    void handleShow();
    void handleHide();
    boolean isKeyboardShowing();
    void setIgnoreRecommendHeight(boolean ignore);
}
