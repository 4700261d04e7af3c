/*
 * Holds one home-feed message card: its image, title, description, template, timestamp, several
 * link strings and an optional list of menu entries. It extends HomeNewsBean, so a message item
 * can be passed wherever a news bean is expected. Every field except card_id has a getter and
 * setter pair whose name keeps the field's snake_case spelling. No validation or conversion
 * happens here; each value is stored and returned exactly as set.
 */
package com.qihoo.souplugin.tabhome.json;

import java.util.ArrayList;

public class HomeMsgBean extends HomeNewsBean {

    private String card_id;
    /**
     * Kept as a string; this class never parses it into a number or date.
     */
    private String timestamp;
    private String img;
    private String title;
    private String desc;
    private String template;
    private String link_id;
    private String ignore_link;      //忽略链接
    private String close_link;       //删除按钮
    private String plugin_link;
    private String activity_link;
    private String click_link;
    private String read_link;
    private String click_dismiss;
    private String img_scale;       //图片比例
    /**
     * Menu entries, each with its own title and click, plugin and activity links. This stays null
     * until setMenu is called.
     */
    private ArrayList<MsgMenu> menu;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIgnore_link() {
        return ignore_link;
    }

    public void setIgnore_link(String ignore_link) {
        this.ignore_link = ignore_link;
    }

    public String getClose_link() {
        return close_link;
    }

    public void setClose_link(String close_link) {
        this.close_link = close_link;
    }

    public String getClick_link() {
        return click_link;
    }

    public void setClick_link(String click_link) {
        this.click_link = click_link;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }


    public String getRead_link() {
        return read_link;
    }

    public void setRead_link(String read_link) {
        this.read_link = read_link;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getImg_scale() {
        return img_scale;
    }

    public void setImg_scale(String img_scale) {
        this.img_scale = img_scale;
    }

    public String getLink_id() {
        return link_id;
    }

    public void setLink_id(String link_id) {
        this.link_id = link_id;
    }

    public String getClick_dismiss() {
        return click_dismiss;
    }

    public void setClick_dismiss(String click_dismiss) {
        this.click_dismiss = click_dismiss;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it also change this bean.
     */
    public ArrayList<MsgMenu> getMenu() {
        return menu;
    }

    public void setMenu(ArrayList<MsgMenu> menu) {
        this.menu = menu;
    }

    public String getActivity_link() {
        return activity_link;
    }

    public void setActivity_link(String activity_link) {
        this.activity_link = activity_link;
    }

    public String getPlugin_link() {
        return plugin_link;
    }

    public void setPlugin_link(String plugin_link) {
        this.plugin_link = plugin_link;
    }


    /**
     * A non-static inner class, so each instance is tied to an enclosing HomeMsgBean. Code that
     * creates one directly needs an outer instance to do so.
     */
    public class MsgMenu{

        private String title;
        private String click_link;
        private String plugin_link;
        private String activity_link;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getClick_link() {
            return click_link;
        }

        public void setClick_link(String click_link) {
            this.click_link = click_link;
        }

        public String getPlugin_link() {
            return plugin_link;
        }

        public void setPlugin_link(String plugin_link) {
            this.plugin_link = plugin_link;
        }

        public String getActivity_link() {
            return activity_link;
        }

        public void setActivity_link(String activity_link) {
            this.activity_link = activity_link;
        }
    }
}
