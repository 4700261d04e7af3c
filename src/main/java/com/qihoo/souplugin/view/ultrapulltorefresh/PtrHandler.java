package com.qihoo.souplugin.view.ultrapulltorefresh;

import android.view.View;

/**
 * 描述："下拉刷新"框架UI处理类
 */
public interface PtrHandler {
    /**
     * 根据不同业务逻辑,获取能否触发"下拉刷新"的标志
     * @param content the scroll view
     * @param header the header view
     */
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * 触发"下拉刷新"后回调函数
     */
    void onRefreshBegin(final PtrFrameLayout frame);
}
