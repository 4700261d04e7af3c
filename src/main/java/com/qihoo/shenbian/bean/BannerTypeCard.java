package com.qihoo.shenbian.bean;

import java.util.List;

/**
 * Gson bean of the banner service (ad/list): data holds the banners of each banner place, such as
 * a_shangmen_banner (the life-service page).
 */
public class BannerTypeCard {
    public int errno;
    public BannerData data;

    public BannerData getData() {
        return data;
    }

    public static class BannerData {
        public List<BannerType> a_shangmen_banner;

        public List<BannerType> getA_shangmen_banner() {
            return a_shangmen_banner;
        }

        /** One banner: its image, the page it opens, and for sub_type 1 (the shake prize) its ext JSON. */
        public static class BannerType {
            public String p_id;
            public String title;
            public String img_url;
            public String dest_url;
            public int sub_type;
            public String ext;

            public String getP_id() {
                return p_id;
            }

            public String getTitle() {
                return title;
            }

            public String getImg_url() {
                return img_url;
            }

            public String getDest_url() {
                return dest_url;
            }

            public int getSub_type() {
                return sub_type;
            }

            public String getExt() {
                return ext;
            }
        }
    }
}
