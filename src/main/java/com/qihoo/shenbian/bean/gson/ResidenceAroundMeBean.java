package com.qihoo.shenbian.bean.gson;

import java.util.List;

/** Gson bean of the places around the user (malls, housing estates, offices) from the place search. */
public class ResidenceAroundMeBean {
    public List<Poi> poi;

    public List<Poi> getPoi() {
        return poi;
    }

    public static class Poi {
        public String name;
        public String address;
        public String distance;
        public String pguid;
        public String x;
        public String y;

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getDistance() {
            return distance;
        }

        public String getPugid() {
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
