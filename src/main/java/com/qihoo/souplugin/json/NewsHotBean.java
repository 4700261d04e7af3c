/*
 * Plain data holder for a hot news entry with its title, score, image, dates, source site, URL,
 * related video resources and image list. Unlike ChannelNewsBean it does not implement
 * Serializable. Each field has an unchecked getter and setter; string fields start as empty
 * strings, so reads return "" rather than null until a setter stores null, while the two lists
 * start null and the ints and the boolean start at 0 and false.
 */
package com.qihoo.souplugin.json;

import com.qihoo.souplugin.bean.AroundVideoBean;

import java.util.ArrayList;

public class NewsHotBean {

    /**
     * Empty-string defaults for every String field let length checks and display work on fields
     * that were never set.
     */
    private String news_title = "";
    private String score = "";
    private String image_url = "";
    private String pdate = "";
    private String transfer_news_url = "";
    private String media_site = "";
    private String timestamp = "";
    private String cdate = "";
    /**
     * Held as an int, not a boolean; 0 when unset, and no value is interpreted here.
     */
    private int is_lightbox;
    private int news_view_type;
    /**
     * Both lists are null until set and are stored and returned by reference, so callers must
     * null-check them and share the same list object.
     */
    private ArrayList<AroundVideoBean> resources;
    private ArrayList<String> total_images;
    /**
     * Defaults to false; read through is_end() and written through setIs_end.
     */
    private boolean is_end;
    private int app_view_position;
    private int app_view_refresh;
    public String getImage_url() {
        return image_url;
    }
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
    public String getScore() {
        return score;
    }
    public void setScore(String score) {
        this.score = score;
    }
    public String getNews_title() {
        return news_title;
    }
    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }
    public int getNews_view_type() {
        return news_view_type;
    }
    public void setNews_view_type(int news_view_type) {
        this.news_view_type = news_view_type;
    }
    public String getPdate() {
        return pdate;
    }
    public void setPdate(String pdate) {
        this.pdate = pdate;
    }
    public String getTransfer_news_url() {
        return transfer_news_url;
    }
    public void setTransfer_news_url(String transfer_news_url) {
        this.transfer_news_url = transfer_news_url;
    }
    public String getMedia_site() {
        return media_site;
    }
    public void setMedia_site(String media_site) {
        this.media_site = media_site;
    }

    public ArrayList<AroundVideoBean> getResources() {
        return resources;
    }
    public void setResources(ArrayList<AroundVideoBean> resources) {
        this.resources = resources;
    }
    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public ArrayList<String> getTotal_images() {
        return total_images;
    }
    public void setTotal_images(ArrayList<String> total_images) {
        this.total_images = total_images;
    }
    public String getCdate() {
        return cdate;
    }
    public void setCdate(String cdate) {
        this.cdate = cdate;
    }
    public int getIs_lightbox() {
        return is_lightbox;
    }
    public void setIs_lightbox(int is_lightbox) {
        this.is_lightbox = is_lightbox;
    }
    public boolean is_end() {
        return is_end;
    }
    public void setIs_end(boolean is_end) {
        this.is_end = is_end;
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
}
