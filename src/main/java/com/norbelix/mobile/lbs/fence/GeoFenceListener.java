package com.norbelix.mobile.lbs.fence;

import java.util.List;

/**
 * GeoFence创建回调接口
 * @see {@link Geo_Fence}
 *
 */
public interface GeoFenceListener {

    /**
     * 围栏创建完成
     * @param geoLsit 创建成功后返回创建的围栏列表
     * @param errorCode 0表示成功，错误码
     * @param customId 自定义的id
     */
    void onGeoFenceCreateFinished(List<Geo_Fence> geoLsit,  int errorCode, String customId);
}
