package com.qihoo.shenbian.bean;

import java.util.List;

/**
 * Gson bean of the featured articles list (result.data): each article with its place, images and views.
 */
public class FeatureBean {
    public Feature result;

    public Feature getResult() {
        return result;
    }

    public static class Feature {
        public List<FeatureDetail> data;

        public List<FeatureDetail> getData() {
            return data;
        }

        public static class FeatureDetail {
            public String title;
            public String brief;
            public String url;
            public String poi_name;
            public List<String> imgs;
            public int viewed;
            public float distance;

            public String getTitle() {
                return title;
            }

            public String getBrief() {
                return brief;
            }

            public String getUrl() {
                return url;
            }

            public String getPoi_name() {
                return poi_name;
            }

            public List<String> getImgs() {
                return imgs;
            }

            public int getViewed() {
                return viewed;
            }

            public float getDistance() {
                return distance;
            }
        }
    }
}
