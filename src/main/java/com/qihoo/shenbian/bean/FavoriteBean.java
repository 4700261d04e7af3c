package com.qihoo.shenbian.bean;

import java.util.List;

/**
 * Gson bean of the favourites list: each favourite is a place (type 1) or a coupon (type 2).
 */
public class FavoriteBean extends FavoriteSimpleBean {
    public static final int TYPE_POI = 1;
    public static final int TYPE_COUPON = 2;

    public List<Favorite> data;

    public List<Favorite> getData() {
        return data;
    }

    public static class Favorite {
        public String id;
        public String pguid;
        public int type;
        public String coupon_id;
        public Poi poi;
        public PromotionBean.Poi.Detail.Coupons coupon;
        private transient boolean checked;

        public String getId() {
            return id;
        }

        public String getPguid() {
            return pguid;
        }

        public int getType() {
            return type;
        }

        public String getCoupon_id() {
            return coupon_id;
        }

        public Poi getPoi() {
            return poi;
        }

        public PromotionBean.Poi.Detail.Coupons getCoupon() {
            return coupon;
        }

        public boolean isPoiType() {
            return type == TYPE_POI;
        }

        public boolean isCouponType() {
            return type == TYPE_COUPON;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    public static class Poi {
        public String name;
        public String address;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }
}
