package com.qihoo.shenbian.bean.filtration;

/**
 * One choice of a filter (filtration_default.json): its name, the value it puts in the search request,
 * and its icon (a drawable of the app by name, or an image URL).
 */
public class FiltrationBaseItemBean {
    private String item_name;
    private String item_param;
    private String local_image;
    private String image_url;

    public String getItem_name() {
        return item_name;
    }

    public String getItem_param() {
        return item_param;
    }

    public void setItem_param(String item_param) {
        this.item_param = item_param;
    }

    public String getLocal_image() {
        return local_image;
    }

    public String getImage_url() {
        return image_url;
    }
}
