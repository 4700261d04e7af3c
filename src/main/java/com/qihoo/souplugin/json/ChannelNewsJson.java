package com.qihoo.souplugin.json;

import java.util.ArrayList;

/** A reply of a channel's news feed: errno 0 and the data block with its items. */
public class ChannelNewsJson {
    private int errno;
    private ChannelNewsJsonData data;

    public int getErrno() {
        return errno;
    }

    public ChannelNewsJsonData getData() {
        return data;
    }

    /** The items, the "other" key of the next page and how the video items play. */
    public static class ChannelNewsJsonData {
        private ArrayList<ChannelNewsBean> list;
        private String other;
        private String control_play_current;

        public ArrayList<ChannelNewsBean> getList() {
            return list;
        }

        public String getOther() {
            return other;
        }

        public String getControl_play_current() {
            return control_play_current;
        }
    }
}
