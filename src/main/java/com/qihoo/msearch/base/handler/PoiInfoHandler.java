/*
 * Helpers for map search POIs: turning a POI's flat shape array into coordinate points and a
 * bounding box, measuring a view's natural height within the screen width, and copying a child POI
 * bean into a search-result PoiInfo. getAoiBound builds on getAoiPoints, so both yield nothing
 * useful when the shape is absent.
 */
package com.qihoo.msearch.base.handler;

import android.view.View;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;

public class PoiInfoHandler {

    /**
     * 获取给定poi的轮廓点（用于绘制circle或polygon）
     *
     * @param poiInfo 检索得到的poi
     * @return poi轮廓点集合，当检索得到的poi中不包含shape轮廓信息时，返回空集合
     */

    public ArrayList<LatLng> getAoiPoints(SearchResult.PoiInfo poiInfo) {
        // Never null; stays empty when poiInfo or its shape is null.
        ArrayList<LatLng> result = new ArrayList<LatLng>();
        if (poiInfo != null && poiInfo.shape != null) {
            double tempx = 0, tempy = 0;
            // Values alternate: an even index gives the first LatLng argument and the next odd
            // index the second, so [a, b, c, d] yields (a, b) and (c, d), and an odd trailing
            // value is dropped.
            for (int i = 0; i < poiInfo.shape.length; i++) {
                if (i % 2 == 0) {
                    tempx = poiInfo.shape[i];
                } else {
                    tempy = poiInfo.shape[i];
                    LatLng latLng = new LatLng(tempx, tempy);
                    result.add(latLng);
                }
            }
        }
        return result;
    }

    /**
     * 获取Aoi的地理范围
     *
     * @param poiInfo 检索得到的poi
     * @return poi范围，当检索得到的poi中不包含shape轮廓信息时，返回null
     */
    public LatLngBounds getAoiBound(SearchResult.PoiInfo poiInfo) {
        LatLngBounds.Builder aoiBuilder = new LatLngBounds.Builder();
        LatLngBounds latLngBounds = null;
        ArrayList<LatLng> aoiPoints = getAoiPoints(poiInfo);
        // Returns null when there are no points, so callers must check it before using the bounds.
        if (aoiPoints != null && aoiPoints.size() != 0) {
            for (LatLng latLng : aoiPoints) {
                aoiBuilder.include(latLng);
            }
            latLngBounds = aoiBuilder.build();
        }
        return latLngBounds;
    }

    public int getSingleItemMeasureHeight(View view) {
        // The width is capped at the screen width and the height is left unbounded, so the result
        // is the height the view wants when laid out no wider than the screen.
        int w = View.MeasureSpec.makeMeasureSpec(DisplayUtils.screenWidth(),
                View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    public SearchResult.PoiInfo convertDetailChilren(DefaultListBean.Poi.Children children) {
        // Copies only id, name, address and coordinates; the other PoiInfo fields keep their
        // defaults, and children must not be null.
        SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
        poiInfo.pid = children.pguid;
        poiInfo.name = children.name;
        poiInfo.address = children.address;
        poiInfo.x = children.x;
        poiInfo.y = children.y;
        return poiInfo;
    }
}
