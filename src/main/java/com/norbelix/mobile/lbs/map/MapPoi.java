/*
 * Holds a map point of interest: its position and name, plus several int identifiers such as style
 * id, data versions, data source, tile and entity number.
 */
package com.norbelix.mobile.lbs.map;

import com.norbelix.mobile.lbs.model.LatLng;

/**
 * MapPoi(地图POI)类。<p>
 * 包含地图POI的名称，经纬度坐标。
 */
public class MapPoi {
    /**
     * The fields are package-private, so classes in this package can fill them directly without
     * the setters.
     */
    LatLng position;
    String name;
    /**
     * styleId has a getter but no setter here, so it can only be assigned from within the package.
     */
    int styleId;
    int specVer;
    int dataVer;
    int dataSrc;
    int tileId;
    int entityNo;

    /** 查询POI的位置 */
    public LatLng getPosition() { return position; }
    /** 查询POI的名称 */
    public String getName() { return name; }
    /** 查询POI标识id */
    public int getStyleID(){ return styleId; }
    /** 查询POI规范版本号 */
    public int getSpecVer(){ return specVer; }
    /** 查询POI数据版本号 */
    public int getDataVer(){ return dataVer; }
    /** 查询POI数据源 */
    public int getDataSrc(){ return dataSrc; }
    /** 查询POI的分块编号 */
    public int getTileId(){ return tileId; }
    /** 查询POI的所在分块内实体编号 */
    public int getEntityNO(){ return entityNo; }

    /** 设置经纬度数据*/
    public void setPosition(LatLng position) { this.position = position; }
    /** 设置Name数据*/
    public void setName(String name) { this.name = name; }
    /** 设置规范版本号*/
    public void setSpecVer(int specVer) { this.specVer = specVer; }
    /** 设置数据版本号*/
    public void setDataVer(int dataVer){ this.dataVer = dataVer; }
    /** 设置POI数据源 */
    public void setDataSrc(int dataSrc){ this.dataSrc = dataSrc; }
    /** 设置POI的分块编号 */
    public void setTileId(int tileID){ this.tileId = tileID; }
    /** 设置POI的所在分块内实体编号 */
    public void setEntityNO(int entityNO){ this.entityNo = entityNO; }
}
