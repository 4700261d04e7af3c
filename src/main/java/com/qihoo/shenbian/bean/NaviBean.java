/*
 * Holds a list of navigation entries, each with a name, a destination URL, a photo URL and an
 * image name. The list is stored in navi3 but read and written through getNavi and setNavi, so the
 * accessor names do not match the field name.
 */
package com.qihoo.shenbian.bean;

import java.util.List;

public class NaviBean {

    /**
     * Starts null until setNavi is called, so getNavi can return null.
     */
    private List<Navi> navi3;

    public List<Navi> getNavi() {
        return navi3;
    }

    public void setNavi(List<Navi> navi) {
        this.navi3 = navi;
    }

    /**
     * Non-static inner class, so each Navi created in code needs an enclosing NaviBean instance.
     */
    public class Navi {
        private String name;
        private String dest_url;
        private String photo_url;
        private String img_name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDest_url() {
            return dest_url;
        }

        public void setDest_url(String dest_url) {
            this.dest_url = dest_url;
        }

        public String getPhoto_url() {
            return photo_url;
        }

        public void setPhoto_url(String photo_url) {
            this.photo_url = photo_url;
        }

        public String getImg_name() {
            return img_name;
        }

        public void setImg_name(String img_name) {
            this.img_name = img_name;
        }
    }

}
