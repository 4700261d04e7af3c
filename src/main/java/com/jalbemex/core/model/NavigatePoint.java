/*
 * Holds one point of a navigation route: on top of the inherited position it records an action
 * code for how the step is taken, the name and coordinates of a nearby POI, a description, a
 * distance and a key-point flag. The extra fields are plain getters and setters with no checks,
 * only action joins the inherited fields in equality, and toString renders JSON-style text from
 * the inherited buildId, floor and x plus the sign-stripped y.
 */
package com.jalbemex.core.model;

/**
 * 导航坐标点
 */
public class NavigatePoint extends PointInfo {
    private static final long serialVersionUID = 1L;
    /**
     * 传入参数的类型
     * <ul>
     * <li>-2: 到达终点</li>
     * <li>-1: 导航失败</li>
     * <li>0: 默认</li>
     * <li>1：电梯</li>
     * <li>2：步梯/坡道</li>
     * <li>3：扶梯</li>
     * <li>4：出入口(大门)</li>
     * </ul>
     * */
    private int action;

    /**
     * POI名称
     */
    private String aroundPoiName;

    /**
     * The nearby POI's coordinates are stored exactly as set; unlike getY they are never made
     * non-negative.
     */
    private float aroundPoiX;

    private float aroundPoiY;

    /**
     * 获取POI的X坐标
     *
     * @return
     */
    public float getAroundPoiX() {
        return aroundPoiX;
    }

    /**
     * 设置POI的X坐标
     *
     * @param aroundPoiX
     */
    public void setAroundPoiX(float aroundPoiX) {
        this.aroundPoiX = aroundPoiX;
    }

    /**
     * 获取POI的Y坐标
     *
     * @return
     */
    public float getAroundPoiY() {
        return aroundPoiY;
    }

    /**
     * 设置POI的Y坐标
     *
     * @param aroundPoiY
     */
    public void setAroundPoiY(float aroundPoiY) {
        this.aroundPoiY = aroundPoiY;
    }

    /**
     * Returns the inherited y without its sign, so a stored -12.5 reads as 12.5; equals and
     * hashCode go through super, so they see whatever the parent compares, not this value.
     */
    @Override
    public float getY() {
        return Math.abs(this.y);
    }


    /**
     * 与该点相关的poi。可能是关键点的特殊名字，也可能是周围的poi名
     */
    private String desc;

    // 距离
    private int distance;

    // true表示是关键点, false表示不是关键点
    private boolean important;

    /**
     * 获取POI名称
     *
     * @return
     */
    public String getAroundPoiName() {
        return aroundPoiName;
    }

    /**
     * 设置POI名称
     *
     * @param aroundPoiName
     */
    public void setAroundPoiName(String aroundPoiName) {
        this.aroundPoiName = aroundPoiName;
    }

    /**
     * @return distance
     */
    public int getDistance() {
        return distance;
    }

    /**
     * @param distance
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * <ul>
     * <li>-2: 到达终点</li>
     * <li>-1: 导航失败</li>
     * <li>0: 默认</li>
     * <li>1：电梯</li>
     * <li>2：步梯/坡道</li>
     * <li>3：扶梯</li>
     * <li>4：出入口(大门)</li>
     * </ul>
     *
     * @return
     */
    public int getAction() {
        return action;
    }

    /**
     * Any int is accepted; nothing checks it against the codes listed above.
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * @return True表示该点是关键点，否则不是
     */
    public boolean isImportant() {
        return important;
    }

    /**
     * @param important 设置为关键点或者非关键点
     */
    public void setImportant(boolean important) {
        this.important = important;
    }

    /**
     * @return
     */
    public String getDesc() {
        return desc;
    }

    /**
     * @param desc
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NavigatePoint)) return false;
        // The inherited comparison runs first; beyond it only action is compared, so two points
        // that differ just in desc, distance, important or the nearby POI are equal.
        if (!super.equals(o)) return false;

        NavigatePoint that = (NavigatePoint) o;

        if (action != that.action) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds action into the parent hash to stay in step with equals, e.g. a parent hash of 10
        // and action 1 give 31*10+1 = 311.
        int result = super.hashCode();
        result = 31 * result + action;
        return result;
    }

    @Override
    public String toString() {
        // Values are concatenated as they are, so a null aroundPoiName or desc prints as the word
        // null inside quotes.
        return "{" +
                "\"action\":" + action +
                ",\"aroundPoiName\":\"" + aroundPoiName + '\"' +
                ",\"desc\":\"" + desc + '\"' +
                ",\"distance\":" + distance +
                ",\"important\":" + important +
                ",\"buildId\":\"" + getBuildId() + '\"' +
                ",\"floor\":\"" + getFloor() + '\"' +
                ",\"x\":" + getX() +
                ",\"y\":" + getY() +
                '}';
    }
}
