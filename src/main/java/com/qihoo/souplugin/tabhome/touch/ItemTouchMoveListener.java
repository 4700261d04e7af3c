package com.qihoo.souplugin.tabhome.touch;

/**
 * 每个ViewHolder实现Touch移动的接口
 */
public interface ItemTouchMoveListener {
    // RecyclerView通知ViewHolder元素交换位置了；参数：被拖动“条目”的原来的Position；目标的Position
    boolean onItemMove(int fromPosition, int toPosition);

    // RecyclerView通知ViewHolder元素要删除了；参数：被删的“条目”的原来的Position
    void onItemRemove(int position);

    // 该位置的“条目”是否允许删除
    boolean canRemove(int position);
}
