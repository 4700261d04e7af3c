package com.qihoo.msearch.base.bean;

/**
 * 单点描述信息类型
 */

public enum SinglePoi {
    /**
     * Says where the single point being described came from.
     */
    TYPE_SEARCH,//搜索
    TYPE_MAP_POI, //地图poi
    TYPE_LONG_CLICK, //地图长按
    TYPE_MY_POSITION,//地图我的位置
    TYPE_FREQUENCY_ADDRESS,//常用地址 主要是家和公司的详情
}
