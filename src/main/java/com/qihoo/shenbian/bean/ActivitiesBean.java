package com.qihoo.shenbian.bean;

import java.util.List;

/**
 * Gson bean of the activities and shows lists: places (venues) with the event held there (depth).
 */
public class ActivitiesBean {
    public List<ActivitiesPoi> poi;

    public List<ActivitiesPoi> getPoi() {
        return poi;
    }

    public static class ActivitiesPoi {
        public String name;
        public String addr;
        public String url;
        public float distance;
        public Depth depth;

        public String getName() {
            return name;
        }

        public String getAddr() {
            return addr;
        }

        public String getUrl() {
            return url;
        }

        public float getDistance() {
            return distance;
        }

        public Depth getDepth() {
            return depth;
        }

        /** The event: its id, poster, dates and price text. */
        public static class Depth {
            public String id;
            public String photo_url;
            public String showdate;
            public String price;

            public String getId() {
                return id;
            }

            public String getPhoto_url() {
                return photo_url;
            }

            public String getShowdate() {
                return showdate;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
