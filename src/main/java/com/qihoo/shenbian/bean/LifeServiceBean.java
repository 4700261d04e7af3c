package com.qihoo.shenbian.bean;

import java.util.List;

/**
 * Gson bean of the life services (lifeservice.json): groups of services, each opening a page (dest_url)
 * or run by a handler of the app (such as "charge").
 */
public class LifeServiceBean {
    public List<LifeService> lifeservice;

    public List<LifeService> getLifeservice() {
        return lifeservice;
    }

    public static class LifeService {
        public String title;
        public List<LifeContent> content;

        public String getTitle() {
            return title;
        }

        public List<LifeContent> getContent() {
            return content;
        }

        public static class LifeContent {
            public String id;
            public String type;
            public String title;
            public String img_url;
            public String img_name;
            public String dest_url;
            public String handler;
            public String count_name;

            public String getId() {
                return id;
            }

            public String getType() {
                return type;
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

            public String getHandler() {
                return handler;
            }

            public String getCount_name() {
                return count_name;
            }
        }
    }
}
