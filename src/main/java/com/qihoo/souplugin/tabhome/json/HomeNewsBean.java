package com.qihoo.souplugin.tabhome.json;

import com.qihoo.souplugin.json.ChannelNewsBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A card of the home feed as the feed JSON gives it (keys as field names): a news item, or a card
 * of the system (data_type) shown as a list or a block of trending queries.
 */
public class HomeNewsBean extends ChannelNewsBean {
    private static final long serialVersionUID = 1L;
    private String system;
    private String time;
    private ArrayList<HomeQushiBean> list;
    private String show_type;
    private String data_type;

    public String getSystem() {
        return system;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<HomeQushiBean> getList() {
        return list;
    }

    public void setList(ArrayList<HomeQushiBean> list) {
        this.list = list;
    }

    public String getShow_type() {
        return show_type;
    }

    public String getData_type() {
        return data_type;
    }

    /** One attribute line of a news item (such as a tag or a label). */
    public static class NewsAttrBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
