/*
 * Callback reporting that a dragged item moved between two list positions.
 */
package com.qihoo.souplugin.newschannel.helper;

public interface OnItemMoveListener {
    //拖拽切换时触发
    void onItemMove(int fromPosition, int toPosition);
}
