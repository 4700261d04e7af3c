/*
 * Serializable data holder for a news item, with nested beans for its image list and dislike
 * reasons plus a list of HomeNewsBean attribute entries. Every field is reached only through a
 * plain getter and setter with no checks, so state changes only through setters. Fields start at
 * Java defaults: null for strings and lists, 0 or false otherwise, so callers must handle null
 * lists and an unset duration or expire time of 0.
 */
package com.qihoo.souplugin.json;

import com.qihoo.souplugin.tabhome.json.HomeNewsBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelNewsBean implements Serializable {

    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -6919461967497580385L;
    /**
     * Defaults to 0 until setProgpercentage is called; nothing in this class bounds its range.
     */
    private float progpercentage;
    private String f;

    private String t;
    private String p;
    private String u;
    private String style;
    private String playUrl;
    /**
     * An int that stays 0 when never set; this class applies no unit or conversion to it.
     */
    private int duration;

    private String c;
    private String app_channel;
    private int app_view_position;
    private int app_view_type;
    private int app_view_refresh;
    private boolean app_qdas_show;
    /**
     * Independent of like_num: changing this flag through its setter does not adjust the count, so
     * callers keep the two consistent themselves.
     */
    private boolean app_video_isLiked; //喜欢
    private String app_timestamp;
    private String a;
    private String s;
    private String share_url;
    private String r;
    private int like_num; //喜欢

    /**
     * These three lists are null until set, and their getters return the stored list itself, so
     * changes made through a returned list change this bean.
     */
    private ArrayList<ChannelImgListBean> std_img_list;
    private ArrayList<ChannelDisReasonBean> dis_reason;
    private ArrayList<HomeNewsBean.NewsAttrBean> attr;
    private String c_l;

    /**
     * Held as a String rather than a boolean, so callers compare its text; null when not set.
     */
    private String enable_dislike;
    private String s_p;

    private String d_i;

    /**
     * Count kept as a String, so any arithmetic needs parsing by the caller, and null means it was
     * never set.
     */
    private String cmt_num;//评论数目
    private String save_url;
    private String _c;
    /**
     * Stays 0 when never set.
     */
    private int expire_time;

    public float getProgpercentage() {
        return progpercentage;
    }

    public void setProgpercentage(float progpercentage) {
        this.progpercentage = progpercentage;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    /**
     * Non-static inner class: each instance holds a reference to its enclosing ChannelNewsBean, so
     * it must be created through one (outer.new ChannelDisReasonBean()) and serializing it also
     * serializes that outer bean.
     */
    public class ChannelDisReasonBean implements Serializable{

        private String name;

        private String id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Also a non-static inner class under the same rule: it needs an enclosing ChannelNewsBean to
     * be created and carries that bean along when serialized.
     */
    public class ChannelImgListBean implements Serializable{

        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public String getT() {
        return t;
    }
    public void setT(String t) {
        this.t = t;
    }
    public String getP() {
        return p;
    }
    public void setP(String p) {
        this.p = p;
    }
    public String getU() {
        return u;
    }
    public void setU(String u) {
        this.u = u;
    }
    public String getStyle() {
        return style;
    }
    public void setStyle(String style) {
        this.style = style;
    }
    public String getPlayUrl() {
        return playUrl;
    }
    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }
    public int getApp_view_type() {
        return app_view_type;
    }
    public void setApp_view_type(int app_view_type) {
        this.app_view_type = app_view_type;
    }
    public ArrayList<HomeNewsBean.NewsAttrBean> getAttr() {
        return attr;
    }
    public void setAttr(ArrayList<HomeNewsBean.NewsAttrBean> attr) {
        this.attr = attr;
    }

    public String getApp_channel() {
        return app_channel;
    }

    public void setApp_channel(String app_channel) {
        this.app_channel = app_channel;
    }

    public int getApp_view_position() {
        return app_view_position;
    }

    public void setApp_view_position(int app_view_position) {
        this.app_view_position = app_view_position;
    }

    public int getApp_view_refresh() {
        return app_view_refresh;
    }

    public void setApp_view_refresh(int app_view_refresh) {
        this.app_view_refresh = app_view_refresh;
    }

    public boolean isApp_qdas_show() {
        return app_qdas_show;
    }

    public void setApp_qdas_show(boolean app_qdas_show) {
        this.app_qdas_show = app_qdas_show;
    }

    public String getC_l() {
        return c_l;
    }

    public void setC_l(String c_l) {
        this.c_l = c_l;
    }

    public String getD_i() {
        return d_i;
    }

    public void setD_i(String d_i) {
        this.d_i = d_i;
    }

    public ArrayList<ChannelImgListBean> getStd_img_list() {
        return std_img_list;
    }

    /**
     * Stores the caller's list reference without copying, so later changes the caller makes to
     * that list show through this bean.
     */
    public void setStd_img_list(ArrayList<ChannelImgListBean> std_img_list) {
        this.std_img_list = std_img_list;
    }
    public ArrayList<ChannelDisReasonBean> getDis_reason() {
        return dis_reason;
    }
    public void setDis_reason(ArrayList<ChannelDisReasonBean> dis_reason) {
        this.dis_reason = dis_reason;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getEnable_dislike() {
        return enable_dislike;
    }

    public void setEnable_dislike(String enable_dislike) {
        this.enable_dislike = enable_dislike;
    }

    public String getS_p() {
        return s_p;
    }

    public void setS_p(String s_p) {
        this.s_p = s_p;
    }

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getCmt_num() {
        return cmt_num;
    }

    public void setCmt_num(String cmt_num) {
        this.cmt_num = cmt_num;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public boolean isApp_video_isLiked() {
        return app_video_isLiked;
    }

    public void setApp_video_isLiked(boolean app_video_isLiked) {
        this.app_video_isLiked = app_video_isLiked;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String get_c() {
        return _c;
    }

    public void set_c(String _c) {
        this._c = _c;
    }

    public String getApp_timestamp() {
        return app_timestamp;
    }

    /**
     * Stores the timestamp text unchanged; no format is checked.
     */
    public void setApp_timestamp(String time) {
        this.app_timestamp = time;
    }

    public String getSave_url() {
        return save_url;
    }

    public void setSave_url(String save_url) {
        this.save_url = save_url;
    }

    public int getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(int expire_time) {
        this.expire_time = expire_time;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }
}
