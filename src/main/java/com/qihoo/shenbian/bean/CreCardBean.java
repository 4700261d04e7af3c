package com.qihoo.shenbian.bean;

import java.util.List;

/**
 * Gson bean of the credit-card offers list: the places with an offer of the user's banks.
 */
public class CreCardBean {
    public List<CreCardPoi> poi;

    public List<CreCardPoi> getPoi() {
        return poi;
    }

    /** One offer: the place, the bank (datasite), the offer text and its category (cat). */
    public static class CreCardPoi {
        public String name;
        public String datasite;
        public String description;
        public String detail_url;
        public String photo_url;
        public float distance;
        public float cat;

        public String getName() {
            return name;
        }

        public String getDatasite() {
            return datasite;
        }

        public String getDescription() {
            return description;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public String getPhoto_url() {
            return photo_url;
        }

        public float getDistance() {
            return distance;
        }

        public float getCat() {
            return cat;
        }
    }
}
