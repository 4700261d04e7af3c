package com.qihoo.shenbian.view.promotion;

import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.List;

/** A row of the featured articles list: title, summary, page, place, images, views and distance. */
public class FeatureItem extends AbstactListViewItem {
    private final String title;
    private final String breif;
    private final String url;
    private final String poiName;
    private final List<String> imgUrls;
    private final int viewed;
    private final float distance;

    public FeatureItem(String title, String breif, String url, String poiName, List<String> imgUrls, int viewed, float distance) {
        this.title = title;
        this.breif = breif;
        this.url = url;
        this.poiName = poiName;
        this.imgUrls = imgUrls;
        this.viewed = viewed;
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public String getBreif() {
        return breif;
    }

    public String getUrl() {
        return url;
    }

    public String getPoiName() {
        return poiName;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public int getViewed() {
        return viewed;
    }

    public float getDistance() {
        return distance;
    }
}
