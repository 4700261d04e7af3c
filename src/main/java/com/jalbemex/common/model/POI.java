package com.jalbemex.common.model;

import com.jalbemex.core.model.Location;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @desc POI(基本元素)
 */
public class POI implements Serializable,Cloneable{
    /**
     * poi 名称
     **/
    public String name;

    /**
     * poi 对应的室内坐标x
     **/
    public float x;

    /**
     * poi 对应的室内坐标y
     **/
    public float y;

    /**
     * poi 对应的建筑ID
     **/
    public String buildId;

    /**
     * poi 对应的 类型
     */
    public String categroyId;

    /**
     * poi 对应的楼层
     **/
    public String floor;

    /** poi编号 **/
    public int poiNO;


    /** poi的图片ID **/
    public int style;

    /**zTop表示 Z轴的高度坐标：默认值为0 **/
    public float zTop = 0;





    /**@return poi的Z轴的高度坐标ztop**/
    public float getzTop() {
        return zTop;
    }

    /**
     * 设置poi的Z轴高度
     * @param zTop poi的z轴高度
     */
    public void setzTop(float zTop) {
        this.zTop = zTop;
    }

    /**
     * @return poi的style
     */
    public int getStyle() {
        return style;
    }

    /**
     *
     * poi的style
     * @param style poi的 style
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * POI
     */
    public POI() {
        // The default number is the hash of the current millisecond as text. Two POIs created in
        // the same millisecond get the same poiNO, and with the same buildId and floor they
        // compare equal.
        poiNO = ("" + System.currentTimeMillis()).hashCode();
    }

    public POI(String buildId, String floor,int poiNO,String name,float x,float y) {
        this.name = name;
        // Coordinates are always stored as absolute values, here and in every other constructor
        // and setter, so -5 becomes 5.
        this.x = Math.abs(x);
        this.y = Math.abs(y);
        this.buildId = buildId;
        this.floor = floor;
        this.poiNO = poiNO;
        this.style = style;
    }

    /**
     * @param buildId  poi对应的 buildId
     * @param floor    poi对应的floor
     * @param poiNO    poi的 编号
     * @param name     poi的 name
     * @param x        poi的 x
     * @param y        poi的 y
     * @param style    poi的 图片
     * @param category poi的 类型
     */
    public POI(String buildId, String floor,int poiNO,String name,float x,float y,int style,String category) {
        this.name = name;
        this.x = Math.abs(x);
        this.y = Math.abs(y);
        this.buildId = buildId;
        this.categroyId = category;
        this.floor = floor;
        this.poiNO = poiNO;
        this.style = style;
    }

    /**
     * poi
     *
     * @param buildId buildId
     * @param floor   楼层
     * @param name    名称
     * @param x       x
     * @param y       y
     */
    public POI(String buildId, String floor, String name, float x, float y) {
        this.name = name;
        this.x = Math.abs(x);
        this.y = Math.abs(y);
        this.buildId = buildId;
        this.floor = floor;
        this.poiNO = ("" + System.currentTimeMillis()).hashCode();
    }

    /**
     * 获取poi名称
     *
     * @return poi名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置poi名称
     *
     * @param name poi名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取poi的室内x坐标（像素坐标）
     *
     * @return poi的室内x坐标（像素坐标）
     */
    public float getX() {
        return x;
    }

    /**
     * 设置poi的室内x坐标（像素坐标）
     *
     * @param x poi的室内x坐标（像素坐标）
     */
    public void setX(float x) {
        this.x = Math.abs(x);
    }

    /**
     * 获取poi的室内y坐标（像素坐标）
     *
     * @return poi的室内y坐标（像素坐标）
     */
    public float getY() {
        return y;
    }

    /**
     * 设置poi的室内y坐标（像素坐标）
     *
     * @param y poi的室内y坐标（像素坐标）
     */
    public void setY(float y) {
        this.y = Math.abs(y);
    }

    /**
     * 获取poi所在建筑id
     *
     * @return poi所在的建筑id
     */
    public String getBuildId() {
        return buildId;
    }

    /**
     * 设置poi所在的建筑id
     *
     * @param buildId
     */
    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    /**
     * poi的类型Id
     * @return poi的类型Id
     */
    public String getCategroyId() {
        return categroyId;
    }

    /**
     * poi的类型Id
     * @param categroyId poi的type
     */
    public void setCategroyId(String categroyId) {
        this.categroyId = categroyId;
    }

    /**
     * 获取poi所在的楼层
     *
     * @return poi所在的楼层
     */
    public String getFloor() {
        return floor;
    }

    /**
     * 设置poi所在的楼层
     *
     * @param floor poi所在的楼层
     */
    public void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * poi的编号
     * @return poi的编号
     */
    public int getPoiNO() {
        return poiNO;
    }

    /**
     * poi编号
     * @param poiNO poi编号
     */
    public void setPoiNO(int poiNO) {
        this.poiNO = poiNO;
    }

    public Location getLocation() {
        return new Location(x,y,floor,buildId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof POI)) return false;

        POI poi = (POI) o;

        // Equality uses only poiNO, buildId and floor; name, coordinates, style and category are
        // ignored. buildId and floor must be non-null or this throws NullPointerException.
        if (poiNO != poi.poiNO) return false;
        if (!buildId.equals(poi.buildId)) return false;
        if (!floor.equals(poi.floor)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals so equal POIs hash alike. It also throws when
        // buildId or floor is null.
        int result = buildId.hashCode();
        result = 31 * result + floor.hashCode();
        result = 31 * result + poiNO;
        return result;
    }

    @Override
    public POI clone() throws CloneNotSupportedException {
        // This is a field-by-field copy; the String fields are shared with the original.
        return (POI)super.clone();
    }

    @Override
    public String toString() {
        return "{" +
                "  \"name\":\"" + name +
                "\", \"x\":" + x +
                ", \"y\":" + y +
                ", \"buildId\":\"" + buildId +
                "\", \"categroyId\":\"" + categroyId +
                "\", \"floor\":\"" + floor +
                "\", \"poiNO\":" + poiNO +
                ", \"style\":" + style +
                ", \"zTop\":" + zTop +
                '}';
    }

    /**
     * name, buildId, floor, x and y are required. Without them, or on any parse error, this
     * returns null. Optional fields default to style 0, zTop 0, category "" and a poiNO from the
     * current time.
     */
    public static POI fromJson(String json) {
        int style = 0;
        float zTop = 0;
        String type = "";
        int poiNo = ("" + System.currentTimeMillis()).hashCode();
        POI poi = null;
        try {
            JSONObject object = new JSONObject(json);
            String name = object.getString("name");
            String buildId = object.getString("buildId");
            String floor = object.getString("floor");
            // Values are read as double and narrowed to float; the constructor then takes their
            // absolute value.
            float mapx = (float) object.getDouble("x");
            float mapy = (float) object.getDouble("y");
            if (object.has("poiNO"))
                poiNo = object.getInt("poiNO");
            if (object.has("categroyId"))
                type = object.getString("categroyId");
            if (object.has("style"))
                style = object.getInt("style");
            if (object.has("zTop"))
                zTop = (float) object.getDouble("zTop");
            poi = new POI(buildId, floor, poiNo, name, mapx, mapy, style, type);
            // zTop is set afterwards because no constructor takes it.
            poi.setzTop(zTop);
        } catch (Exception e) {
            e.printStackTrace();
            poi = null;
        }
        return poi;

    }
}
