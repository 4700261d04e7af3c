package com.qihoo.shenbian.bean;

import java.util.List;

/** Gson bean of the take-out list: restaurants with their delivery terms and discounts. */
public class TakeOutBean {
    public List<MData> data;

    public List<MData> getData() {
        return data;
    }

    public static class MData {
        public String name;
        public String thumb_url;
        public float food_avg_score;
        public int sales;
        public int min_price;
        public int shipping_fee;
        public int avg_shipping_time;
        public List<Discounts> discounts;

        public String getName() {
            return name;
        }

        public String getThumb_url() {
            return thumb_url;
        }

        public float getFood_avg_score() {
            return food_avg_score;
        }

        public int getSales() {
            return sales;
        }

        public int getMin_price() {
            return min_price;
        }

        public int getShipping_fee() {
            return shipping_fee;
        }

        public int getAvg_shipping_time() {
            return avg_shipping_time;
        }

        public List<Discounts> getDiscounts() {
            return discounts;
        }

        /** A discount: its type (15 red packet, 6 amount off, 2 gift, 9 compensation) and text. */
        public static class Discounts {
            public int type;
            public String info;

            public int getType() {
                return type;
            }

            public String getInfo() {
                return info;
            }
        }
    }
}
