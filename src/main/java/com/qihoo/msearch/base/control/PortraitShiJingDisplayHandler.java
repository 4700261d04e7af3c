/*
 * Portrait ShiJingDisplayHandler that sizes a cross image view, sets the map camera offset, and
 * places the logo, scale and compass. adjustShijingSize gives the cross view half of the map's
 * portrait height. adjustCameraOffset picks the offset from shi-jing visibility and the location
 * mode. setViewPort does nothing.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;

public class PortraitShiJingDisplayHandler implements ShiJingDisplayHandler {

    @Override
    public void adjustShijingSize(View viewCrossImg, View mapView) {
            
        int with = mapView.getWidth();
        int heiht = mapView.getHeight();
        // If the map is wider than tall, the width minus the status bar stands in for the height.
        // For example, 1920x1080 with a 60 px status bar gives 1860, so the cross view is 930 px.
        if (with > heiht) {
            heiht = with - DisplayUtils.getStatusHeight();
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewCrossImg.getLayoutParams();
        layoutParams.height = heiht / 2;
        viewCrossImg.setLayoutParams(layoutParams);
    }

    @Override
    public void adjustCameraOffset(View shijing, boolean isShijingVisible, View mapView, MapCtrl mapCtrl) {
        if (mapCtrl != null) {
            if (isShijingVisible) {
                // Shi-jing visible uses the same offset as compass mode.
                mapCtrl.setCameraOffset(0.5f, 0.75f, 0);
            } else {
                MyLocationConfiguration.LocationMode myLocationMode = mapCtrl.getMyLocationMode();
                // NORMAL mode falls through both checks, so the current camera offset is kept.
                if (myLocationMode == MyLocationConfiguration.LocationMode.NORMAL) {
                }
                if (myLocationMode == MyLocationConfiguration.LocationMode.FOLLOWING) { //跟随视图
                    mapCtrl.setCameraOffset(0.5f, 0.5f, 0);
                } else if (myLocationMode == MyLocationConfiguration.LocationMode.COMPASS) { //罗盘视图
                    mapCtrl.setCameraOffset(0.5f, 0.75f, 0);
                }
            }
        }
    }

    @Override
    public void setViewPort(MapCtrl mapCtrl) {
    }

    @Override
    public void updateRuler(boolean isShijingVisible, int xOffset, int yOffset, MapMediator mapMediator) {
        // The x and y offsets are converted from px to dp; the other two margins are fixed at 10.
        mapMediator.getMapCtrl().getUiSettings().setLogoMargin(DisplayUtils.px2dp(xOffset), 10, 10, DisplayUtils.px2dp(yOffset));
        mapMediator.getMapCtrl().getUiSettings().setLogoPosition(0);
        mapMediator.getMapCtrl().getUiSettings().setScaleControlsEnabled(true);
    }

    @Override
    public void updateCompass(boolean isShijingVisible, int xOffset, int yOffset, MapMediator mapMediator) {
        // The visibility argument is ignored, and false is always passed.
        mapMediator.updateCompass(false, xOffset, yOffset);
    }

}
