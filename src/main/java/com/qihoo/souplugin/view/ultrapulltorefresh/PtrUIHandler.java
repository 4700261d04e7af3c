/*
 * Callbacks a PtrFrameLayout delivers to handlers added with addPtrUIHandler. There is one
 * callback per refresh stage, from reset through prepare, begin and complete, plus position
 * changes with touch state and a PtrIndicator.
 */
package com.qihoo.souplugin.view.ultrapulltorefresh;

import com.qihoo.souplugin.view.ultrapulltorefresh.indicator.PtrIndicator;

/**
 * 描述："下拉刷新"框架UI处理类
 */
public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
