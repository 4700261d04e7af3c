/*
 * Splash ad configuration: a list of AdBean entries, each with a ch string, two flag strings and
 * SubBean items that carry an image, a link, start and end time strings and an int time.
 * getData(String) picks the entry for a given ch, while the static helpers store the raw splash
 * JSON and a skip counter through the SplashSetting preferences singleton.
 */
package com.qihoo.msearch.base.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏链接
 */

public class SplashConfig {


    /**
     * Starts empty, but setData may replace it with null, which getData(String) tolerates.
     */
    private List<AdBean> data = new ArrayList<>();

    public List<AdBean> getData() {
        return data;
    }

    public void setData(List<AdBean> data) {
        this.data = data;
    }

    /**
     * Returns the first non-null entry whose ch contains the argument as a substring, or null when
     * data is null or nothing matches; for example, ch "a,b" matches the argument "b". An empty
     * argument matches the first non-null entry.
     */
    public AdBean getData(String ch) {
        AdBean adBean = null;
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                AdBean adBean1 = data.get(i);
                if (adBean1 != null && adBean1.getCh().contains(ch)) {
                    adBean = adBean1;
                    break;
                }
            }
        }
        return adBean;
    }

    /**
     * 数据源
     */
    public static class AdBean {
        private String ch = "";
        private String vallow = "";
        private String vallowno = "";
        private List<SubBean> subdata = new ArrayList<>();

        public String getCh() {
            return ch;
        }

        public void setCh(String ch) {
            this.ch = ch;
        }

        public String getVallow() {
            return vallow;
        }

        public void setVallow(String vallow) {
            this.vallow = vallow;
        }

        public String getVallowno() {
            return vallowno;
        }

        public void setVallowno(String vallowno) {
            this.vallowno = vallowno;
        }

        public List<SubBean> getSubdata() {
            return subdata;
        }

        public void setSubdata(List<SubBean> subdata) {
            this.subdata = subdata;
        }


        /**
         * 子数据
         */
        public static class SubBean {


            private String img = "";
            private String url = "";
            private String stime = "";
            private String etime = "";
            private int time = 0;


            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getStime() {
                return stime;
            }

            public void setStime(String stime) {
                this.stime = stime;
            }

            public String getEtime() {
                return etime;
            }

            public void setEtime(String etime) {
                this.etime = etime;
            }

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }
        }
    }

    public static void release() {
        SplashSetting.getInstance().release();
    }

    /**
     * Stored under the key splash_ad_json; getSplashJson returns null when nothing was saved or
     * the read throws.
     */
    public static void saveSplashJson(String json) {
        SplashSetting.getInstance().save("splash_ad_json", json);
    }

    public static String getSplashJson() {
        return SplashSetting.getInstance().load("splash_ad_json", null);
    }

    /**
     * Zero resets the stored count to 0; any other value is ignored and the stored count is
     * incremented instead, so with 3 stored, saveSplashSkipCount(5) stores 4.
     */
    public static void saveSplashSkipCount(int i) {
        if (i != 0) {
            i = getSplashSkipCount() + 1;
        }
        SplashSetting.getInstance().save("splash_ad_skip_count", i);
    }

    public static int getSplashSkipCount() {
        return SplashSetting.getInstance().getInt("splash_ad_skip_count", 0);
    }
}
