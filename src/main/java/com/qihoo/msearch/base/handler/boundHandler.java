/*
 * Holds only the map control taken from the given controller at construction; it is deprecated and
 * offers nothing else.
 */
package com.qihoo.msearch.base.handler;

import com.qihoo.msearch.base.control.MapViewController;
import com.norbelix.mobile.lbs.map.MapCtrl;

/**
 * 在地图SDK几何覆盖物其边界计算应该由地图SDK计算
 *
 * @deprecated
 */
@Deprecated
public class boundHandler {
    /**
     * 地图类
     */
    private MapCtrl mMapCtrl;

    /**
     * 构造器
     */
    public boundHandler(MapViewController mapViewController) {
        mMapCtrl = mapViewController.getMapCtrl();
    }
}
