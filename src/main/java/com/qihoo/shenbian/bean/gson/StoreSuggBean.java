package com.qihoo.shenbian.bean.gson;

import java.util.List;

/** Gson bean of the place suggestions for a typed query. */
public class StoreSuggBean {
    public List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        public String name;
        public String adcode;
        public String district;
        public String pguid;
        public String x;
        public String y;

        public String getName() {
            return name;
        }

        public String getAdcode() {
            return adcode;
        }

        public String getDistrict() {
            return district;
        }

        public String getPguid() {
            return pguid;
        }

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }
    }
}
