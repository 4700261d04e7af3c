/*
 * Declares the layout callbacks for the map scene view: sizing it against the guide bar, moving
 * the ruler and compass by x/y values, and setting the camera offset (also for HUD mode) and the
 * viewport on a MapCtrl.
 */
package com.qihoo.msearch.base.control;

import android.view.View;

import com.norbelix.mobile.lbs.map.MapCtrl;

/**
 * 地图视景在不同屏幕下的显示处理
 */
public interface ShiJingDisplayHandler {

    void adjustShijingSize(View shijingViewController, View guideBar);


    void updateRuler(boolean sExtraUpdate, int adSXValue, int adSYValue,
                     MapMediator mapMediator);

    void updateCompass(boolean sExtraUpdate, int adSXValue, int adSYValue,
                       MapMediator mapMediator);

    void adjustCameraOffset(View shijingViewController, boolean isHudMode,
                            View guideBar, MapCtrl mapCtrl);

    void setViewPort(MapCtrl mapCtrl);

}
