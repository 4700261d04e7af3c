/*
 * A handler variant whose compass override passes false for visibility, just as the inherited
 * method does.
 */
package com.qihoo.msearch.base.control;

public class PortraitMoniShiJingDisplayer extends PortraitShiJingDisplayHandler {

    @Override
    public void updateCompass(boolean isShiJingVisible, int xOffset, int yOffset, MapMediator mapMediator) {
        mapMediator.updateCompass(false, xOffset, yOffset);
    }
}
