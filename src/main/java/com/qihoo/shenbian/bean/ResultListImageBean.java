package com.qihoo.shenbian.bean;

import java.util.ArrayList;

/**
 * The image list handed to the image viewer as JSON: the number of images and, for each, its id,
 * title and URL.
 */
public class ResultListImageBean {
    private int count;
    private ArrayList<ResultListItem> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<ResultListItem> getData() {
        return data;
    }

    public void setData(ArrayList<ResultListItem> data) {
        this.data = data;
    }

    public class ResultListItem {
        private String id;
        private String title;
        private String img_url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }
    }
}
