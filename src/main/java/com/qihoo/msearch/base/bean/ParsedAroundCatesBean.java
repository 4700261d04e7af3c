/*
 * Gson bean for the nearby-categories JSON: a sort_cates array of top-level categories, each
 * holding a detail array of sub-categories. @SerializedName maps those JSON keys onto differently
 * named fields.
 */
package com.qihoo.msearch.base.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 周边分类 json bean实体
 */
public class ParsedAroundCatesBean {
    /**
     * Filled from the JSON key sort_cates; it stays null when the key is absent, since it has no
     * initializer.
     */
    @SerializedName("sort_cates")
    public ArrayList<CatesItem> sortList;

    /**
     * 一级分类信息
     */
    public static class CatesItem {
        /***
         * 标签名字
         */
        public String type;
        /***
         * 标签图标名称
         */
        @SerializedName("img_name")
        public String imgName;
        /***
         * 标签颜色rgb名字
         */
        public String color;
        public int radius;
        /***
         * 二级分类信息
         */
        @SerializedName("detail")
        public ArrayList<SubCatesItem> subCatesList;
    }

    /**
     * 二级分类信息
     */
    public static class SubCatesItem {
        /***
         * 标签名字
         */
        public String title;

        /***
         * 查询列表接口query
         */
        @SerializedName("dest_url")
        public String extraInfo;
    }
}
