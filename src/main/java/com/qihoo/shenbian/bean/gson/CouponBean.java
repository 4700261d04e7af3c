package com.qihoo.shenbian.bean.gson;

import java.util.List;

/** Gson bean of the user's coupons (one page): errno 0 is success; each coupon with its state (status 0 usable). */
public class CouponBean {
    public int errno = -1;
    public String errmsg;
    public List<Data> data;

    public boolean success() {
        return errno == 0;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data {
        public String coupon_name;
        public String coupon_desc;
        public String coupon_url;
        public String end_time;
        public String image;
        public int status;

        public String getCoupon_name() {
            return coupon_name;
        }

        public String getCoupon_desc() {
            return coupon_desc;
        }

        public String getCoupon_url() {
            return coupon_url;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getImage() {
            return image;
        }

        public int getStatus() {
            return status;
        }
    }
}
