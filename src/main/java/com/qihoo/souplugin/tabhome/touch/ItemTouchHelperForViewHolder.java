/*
 * Declares two no-argument callbacks, onItemSelected and onItemClear, for an item holder to
 * implement.
 */
package com.qihoo.souplugin.tabhome.touch;

public interface ItemTouchHelperForViewHolder {
    void onItemSelected();

    void onItemClear();
}
