package com.norbelix.mobile.lbs.fence;

import android.app.PendingIntent;

import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

/**
 * Creation results come back asynchronously through GeoFenceListener with the customId passed
 * here.
 */
public interface GeoFenceManagerBase {
    /**
     * 添加POI点类型的地理围栏
     *
     * @param keyword     POI关键字
     * @param poiCity     POI所在城市
     * @param customId    自定义参数，在返回创建结果消息中会返回该参数
     * @param radius      查询范围，查询圆的半径范围，单位：米。
     */
    void addPOIGeoFence(String keyword, String poiCity, String customId, float radius);

    /**
     * 通过"城市名 + 关键字"添加行政区类型地理围栏
     *
     * @param keyword     行政区关键字
     * @param city            城市
     * @param customId    自定义参数，在返回创建结果消息中会返回该参数
     */
    void addDistrictGeoFence(String keyword, String city, String customId);

    /**
     * 通过"中心点 + 半径"添加圆类型地理围栏
     *
     * @param center      中心点的经纬度
     * @param radius      以center为中心，radius为半径，形成圆形地理围栏，单位：米。
     * @param customId    自定义参数，在返回创建结果消息中会返回该参数
     */
    void addCircleGeoFence(LatLng center, float radius, String customId);

    /**
     * 通过"顶点经纬度"添加多边形类型地理围栏
     *
     * @param points      一个经纬度点的List
     * @param customId    自定义参数，在返回创建结果消息中会返回该参数
     */
    void addPolygonGeoFence(List<LatLng> points, String customId);

    /**
     * 暂停地理围栏服务
     */
    void pauseGeoFence();

    /**
     * 获取地理围栏服务是否处于暂停状态
     *
     * @return true: 暂停状态，false：正常状态
     */
    boolean isPause();

    /**
     * 重新开始地理围栏服务
     */
    void resumeGeoFence();

    /**
     * 移除所有创建的地理围栏
     */
    void removeAllGeoFence();

    /**
     * 移除指定创建的地理围栏
     *
     * @param geoFence 需要移除的地理围栏
     * @return 是否被移除
     */
    boolean removeGeoFence(Geo_Fence geoFence);

    /**
     * 获取该应用所有的地理围栏
     *
     * @return 该应用所有的地理围栏
     */
    List<Geo_Fence> getAllGeoFence();

    /**
     * 启用指定自定义参数的地理围栏，用户没有调用的情况下，默认是启用状态。
     *
     * @param customId 针对哪个地理围栏
     * @param enable            true:启用地理围栏 false:禁用地理围栏
     */
    void setGeoFenceAble(String customId, boolean enable);

    /**
     * 设置当前的定位Location信息
     *
     * @param qhLocation 定位成功返回的Location结果
     */
    void setLocation(QHLocation qhLocation);

    /**
     * 设置围栏触发行为
     *
     * @param activatesAction GEOFEN_IN：进入触发, GEOFEN_OUT：退出触发,
     *                        GEOFEN_IN | GEOFEN_OUT：进入退出都触发，GEOFEN_STAY：停留触发
     */
    void setActivateAction(int activatesAction);

    /**
     * 创建PendingIntent，用户检测地理围栏状态激活广播
     *
     * @param action
     * @return
     */
    PendingIntent createPendingIntent(String action);

    /**
     * 添加地理围栏状态回调监听，接收地理围栏创建结果
     *
     * @param geoFenceListener
     */
    void setGeoFenceListener(GeoFenceListener geoFenceListener);

}
