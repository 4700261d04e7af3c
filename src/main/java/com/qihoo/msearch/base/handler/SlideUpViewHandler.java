/*
 * Contract for a slide-up panel: the height shown at its anchor, and its full height.
 */
package com.qihoo.msearch.base.handler;

public interface SlideUpViewHandler {

    /**
     * 计算锚点位置，可以通过打印LocationInWindow来较准
     *
     * @return 要展示部分的高度
     */
    float calculateAnchorPoint();

    /**
     * 获取 要上滑View的固定高度
     */
    int getSlideViewFullHeight();

}
