/*
 * Callback for an item view holder when a drag or swipe starts and ends.
 */
package com.qihoo.souplugin.newschannel.helper;

public interface OnDragVHListener {
    //Item被选中时触发
    void onItemSelected();

    //Item停止拖拽/滑动时触发
    void onItemFinish();
}
