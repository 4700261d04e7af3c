package com.qihoo360.accounts.ui.widget.passive.item;

import com.qihoo360.accounts.ui.base.v.IAuthListenerProcessor;

/**
 * A sign-in platform that the app adds to the passive sign-in page: its name, its processor, and
 * the colour, icons and labels of its button (main = the large button of the last-used platform).
 */
public interface PassiveShowItem {
    String getPlatformName();

    IAuthListenerProcessor getProcessor();

    int getShowColorResId();

    int getMainIconRes();

    int getMainShowNameRes();

    int getIconRes();

    int getShowNameRes();
}
