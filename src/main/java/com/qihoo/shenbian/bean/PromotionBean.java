package com.qihoo.shenbian.bean;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;

import java.util.List;

/**
 * Gson bean of a group-buying (promotion) search result: places, each with its detail and its coupons.
 */
public class PromotionBean {
    public List<Poi> poi;

    public List<Poi> getPoi() {
        return poi;
    }

    public static class Poi {
        public String id;
        public String pguid;
        public String name;
        public String distance;
        public Detail detail;

        public String getId() {
            return id;
        }

        public String getPguid() {
            return pguid;
        }

        public String getName() {
            return name;
        }

        public String getDistance() {
            return distance;
        }

        public Detail getDetail() {
            return detail;
        }

        public static class Detail {
            public float avg_rating;
            public List<String> category;
            public List<Coupons> coupons;

            public float getAvg_rating() {
                return avg_rating;
            }

            public List<String> getCategory() {
                return category;
            }

            public List<Coupons> getCoupons() {
                return coupons;
            }

            /** One coupon (group-buying deal) of a place. */
            public static class Coupons extends AbstractDataItem {
                public String name;
                public String detail;
                public String poi_name;
                public String src_name;
                public String photo_url;
                public String murl;
                public String murl_q;
                public float price;
                public float market_price;
                public float discount;

                public String getName() {
                    return name;
                }

                public String getDetail() {
                    return detail;
                }

                public String getPoi_name() {
                    return poi_name;
                }

                public String getSrc_name() {
                    return src_name;
                }

                public String getPhoto_url() {
                    return photo_url;
                }

                public String getMurl() {
                    return murl;
                }

                public String getMurl_q() {
                    return murl_q;
                }

                public float getPrice() {
                    return price;
                }

                public float getMarket_price() {
                    return market_price;
                }

                public float getDiscount() {
                    return discount;
                }
            }
        }
    }
}
