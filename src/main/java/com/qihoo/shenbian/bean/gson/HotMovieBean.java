package com.qihoo.shenbian.bean.gson;

import java.util.List;

/** Gson bean of the hot movies: title, poster, type, summary, score, length and cinemas selling tickets. */
public class HotMovieBean {
    public List<HotMovie> data;

    public List<HotMovie> getData() {
        return data;
    }

    public static class HotMovie {
        public String title;
        public String thumb;
        public String type;
        public String scm;
        public String sc;
        public String dur;
        public String cnms;

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }

        public String getType() {
            return type;
        }

        public String getScm() {
            return scm;
        }

        public String getSc() {
            return sc;
        }

        public String getDur() {
            return dur;
        }

        public String getCnms() {
            return cnms;
        }
    }
}
