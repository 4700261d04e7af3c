/*
 * Flat holder for one entry built from nine values passed to its constructor in a fixed order,
 * with a getter and setter for each. It has no no-argument constructor, so it can only be created
 * by supplying all nine values, any of which may be null.
 */
package com.qihoo.shenbian.bean.gson;

public class AroundMovieItem {
    private String mPicUrl;                  //图片url
    private String name;                  //名字
    /**
     * Boxed Boolean, so it can be null as well as true or false; unboxing a null, as in if
     * (item.getHasSeat()), throws NullPointerException.
     */
    private Boolean hasSeat;              //有座
    private String rating;                //评分
    private String addr;                  //地址
    private String distance;              //距离
    private String tuangou;               //团购
    private String youhui;                //优惠
    private String url;                   //详情url

    /**
     * Arguments are matched by position: picurl, name, hasSeat, rating, addr, distance, tuangou,
     * youhui, url. Swapping two of the eight String arguments still compiles but stores values in
     * the wrong fields.
     */
    public AroundMovieItem(String picurl, String name, Boolean hasSeat, String rating, String addr, String distance, String tuangou,
        String youhui, String url) {
        this.mPicUrl = picurl;
        this.name = name;
        this.hasSeat = hasSeat;
        this.rating = rating;
        this.addr = addr;
        this.distance = distance;
        this.tuangou = tuangou;
        this.youhui = youhui;
        this.url = url;
    }

    /**
     * The accessor names keep the field's m prefix, so they read getmPicUrl and setmPicUrl rather
     * than getPicUrl.
     */
    public String getmPicUrl() {
        return mPicUrl;
    }

    public void setmPicUrl(String mPicUrl) {
        this.mPicUrl = mPicUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getHasSeat() {
        return hasSeat;
    }

    public void setHasSeat(Boolean hasSeat) {
        this.hasSeat = hasSeat;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTuangou() {
        return tuangou;
    }

    public void setTuangou(String tuangou) {
        this.tuangou = tuangou;
    }

    public String getYouhui() {
        return youhui;
    }

    public void setYouhui(String youhui) {
        this.youhui = youhui;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
