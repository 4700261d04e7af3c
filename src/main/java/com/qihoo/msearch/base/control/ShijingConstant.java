package com.qihoo.msearch.base.control;

/**
 * 地图视景相关常量
 */
public interface ShijingConstant {

    /** 显示地图视景 */
    public final static int SHOW_SHIJING = 1;

    /** 隐藏地图视景 */
    public final static int HIDE_SHIJING = 2;

    /** 重新显示地图视景 */
    public final static int RESHOW_SHIJING = 3;

    /** 用户隐藏地图视景 */
    public final static int USER_HIDE_SHIJING = 4;
}
