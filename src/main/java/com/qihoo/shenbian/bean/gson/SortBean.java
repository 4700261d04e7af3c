package com.qihoo.shenbian.bean.gson;

import com.google.gson.Gson;

import java.util.List;

/**
 * Gson bean of the nearby categories (sort.json): the hot categories of the header grid and the category
 * groups of the list, each with its sub-categories. Each entry opens a web page (dest_url) or the native
 * list (shenbian_native 1), searching within radius metres.
 */
public class SortBean implements Cloneable {
    public List<SortHeadType> sort_header;
    public List<SortCatesType> sort_cates;

    public List<SortHeadType> getSort_header() {
        return sort_header;
    }

    public List<SortCatesType> getSort_cates() {
        return sort_cates;
    }

    /** A deep copy, so that the working copy can change while the original stays. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), SortBean.class);
    }

    public static class SortHeadType {
        public String id;
        public String title;
        public String img_url;
        public String img_name;
        public String dest_url;
        public int shenbian_native;
        public int radius;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getImg_name() {
            return img_name;
        }

        public String getDest_url() {
            return dest_url;
        }

        public int getShenbian_native() {
            return shenbian_native;
        }

        public int getRadius() {
            return radius;
        }
    }

    public static class SortCatesType {
        public String type;
        public String title;
        public String color;
        public String img_url;
        public String img_name;
        public String count_name;
        public int radius;
        public List<DetailType> detail;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getColor() {
            return color;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getImg_name() {
            return img_name;
        }

        public String getCount_name() {
            return count_name;
        }

        public int getRadius() {
            return radius;
        }

        public List<DetailType> getDetail() {
            return detail;
        }
    }

    public static class DetailType {
        public String id;
        public String title;
        public String dest_url;
        public int shenbian_native;
        public int radius;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDest_url() {
            return dest_url;
        }

        public int getShenbian_native() {
            return shenbian_native;
        }

        public int getRadius() {
            return radius;
        }
    }
}
