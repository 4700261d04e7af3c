/*
 * Holds classification filter data: filter options (a floor list and named categories with child
 * names), a poi name, a total count and a list of child items. Every field is public, so callers
 * may use either the fields or the getters and setters, which only read and write them. total,
 * poiBean.name and catBean.name have no accessors and are used directly as fields. The nested
 * classes are static, so they can be created without an enclosing instance.
 */
package com.qihoo.shenbian.bean;

import java.util.List;

public class ClassifyFilterBean {

    public filterBean filter;
    public poiBean poi;
    public int total;
    /**
     * Element type is the item class nested in DefaultListBean.Poi, so these children have that
     * class's shape.
     */
    public List<DefaultListBean.Poi.ClassifyItem> children;

    public filterBean getFilter() {
        return filter;
    }

    public void setFilter(filterBean filter) {
        this.filter = filter;
    }

    public poiBean getPoi() {
        return poi;
    }

    public void setPoi(poiBean poi) {
        this.poi = poi;
    }

    public List<DefaultListBean.Poi.ClassifyItem> getChildren() {
        return children;
    }

    public void setChildren(List<DefaultListBean.Poi.ClassifyItem> children) {
        this.children = children;
    }

    public static class filterBean {
        public List<String> floor;
        public List<catBean> cat;

        public List<String> getFloor() {
            return floor;
        }

        public void setFloor(List<String> floor) {
            this.floor = floor;
        }

        public List<catBean> getCat() {
            return cat;
        }

        public void setCat(List<catBean> cat) {
            this.cat = cat;
        }
    }

    public static class catBean {
        public List<String> child;
        public String name;

        public List<String> getChild() {
            return child;
        }

        public void setChild(List<String> child) {
            this.child = child;
        }
    }

    public static class poiBean {
        public String name;
    }
}
