/*
 * Sizes and positions the map overlays for this ShiJingDisplayHandler. It sets the cross image to
 * half the map width, picks camera offset ratios from the current location mode, and places the
 * logo, scale control and compass from pixel positions that callers pass in. The size and offset
 * methods read the live map view size. When the width is below the height, height plus status bar
 * height is used as the width.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;

public class LandcapeShiJingDisplayHandler implements ShiJingDisplayHandler {

	@Override
	public void adjustShijingSize(View viewCrossImg, View mapView) {
		int width = mapView.getWidth();
		int height = mapView.getHeight();
		// Example: a 1080x1920 map with a 60 px status bar gives width 1980, so the cross image
		// becomes 990 wide and 1920 tall.
		if (width < height) {
			width = height + DisplayUtils.getStatusHeight();
		}
		// The cast requires the cross image to sit in a RelativeLayout; any other parent type
		// throws ClassCastException.
		RelativeLayout.LayoutParams crossImgParams = (RelativeLayout.LayoutParams) viewCrossImg
				.getLayoutParams();

		crossImgParams.width = width / 2;
		crossImgParams.height = height;
		viewCrossImg.setLayoutParams(crossImgParams);
	}

	@Override
	public void adjustCameraOffset(View shijing, boolean isShijingVisible,
			View mapView, MapCtrl mapCtrl) {
		if (mapCtrl != null) {
			MyLocationConfiguration.LocationMode curLocationMode = mapCtrl.getMyLocationMode();
			// These ratios are fixed; modes other than COMPASS and FOLLOWING leave the camera
			// offset as it was.
			if (isShijingVisible) {
				if (mapView != null) {
					if (curLocationMode == MyLocationConfiguration.LocationMode.COMPASS) {
						mapCtrl.setCameraOffset(0.75f, 0.75f, 0);
					} else if (curLocationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
						mapCtrl.setCameraOffset(0.75f, 0.5f, 0);
					}
				}
			} else {
				float guidePanelPxWidth = DisplayUtils.toPixel(172.0f);
				// A zero width means the map has not been laid out yet, and skipping avoids
				// dividing by zero below.
				if (mapView != null && mapView.getWidth() != 0) {
					int width = mapView.getWidth();
					int height = mapView.getHeight();
					if (width < height) {
						width = height + DisplayUtils.getStatusHeight();
					}
					// Centres the camera in the area right of the guide panel. With width 1920 and
					// a 516 px panel, xOffset is 516 + 702 = 1218, a ratio of about 0.63.
					float xOffset = guidePanelPxWidth
							+ (width - guidePanelPxWidth) / 2;
					float xOffsetRadio = xOffset / width;
					if (curLocationMode == MyLocationConfiguration.LocationMode.NORMAL) {
						// 正常状态下，为了偏向地图的右侧，可以手动设置偏移量
					}
					if (curLocationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
						mapCtrl.setCameraOffset(xOffsetRadio, 0.5f, 0);
					} else if (curLocationMode == MyLocationConfiguration.LocationMode.COMPASS) {
						mapCtrl.setCameraOffset(xOffsetRadio, 0.75f, 0);
					}
				}
			}
		}
	}

	@Override
	public void setViewPort(MapCtrl mapCtrl) {
	}

	@Override
	public void updateRuler(boolean isShijingExist, int y, int y2,
			MapMediator mapMediator) {
		int offset = 0;
		if(isShijingExist){
			int left = 0;
			y += offset;
			// The left margin is y clamped at zero and converted from px. Both branches apply the
			// same settings, so isShijingExist does not change the result.
			mapMediator.getMapCtrl().getUiSettings().setLogoMargin(DisplayUtils.px2dp(y - left > 0 ? y - left : 0), 10, 10, DisplayUtils.px2dp(y2));
			mapMediator.getMapCtrl().getUiSettings().setLogoPosition(0);
		    mapMediator.getMapCtrl().getUiSettings().setScaleControlsEnabled(true);
		}else{
			int left = 0;
			y += offset;
			mapMediator.getMapCtrl().getUiSettings().setLogoMargin(DisplayUtils.px2dp(y - left > 0 ? y - left : 0), 10, 10, DisplayUtils.px2dp(y2));
			mapMediator.getMapCtrl().getUiSettings().setLogoPosition(0);
		    mapMediator.getMapCtrl().getUiSettings().setScaleControlsEnabled(true);
		}
	}

	@Override
	public void updateCompass(boolean isShijingExist, int x, int y,
			MapMediator mapMediator) {
		int offset = 0;
		if (isShijingExist) {
			int left = 0;
			x += offset;
			// A negative x is clamped to zero before forwarding, and y passes through unchanged.
			mapMediator.updateCompass(false, x - left > 0 ? x - left : 0, y);
		} else {
			int left = 0;
			x += offset;
			mapMediator
					.updateCompass(false, x - left > 0 ? x - left : 0, y);
		}
	}

}
