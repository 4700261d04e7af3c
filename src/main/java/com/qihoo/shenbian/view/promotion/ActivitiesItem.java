package com.qihoo.shenbian.view.promotion;

import com.qihoo.shenbian.view.AbstactListViewItem;

/** A row of the activities and shows lists: the event's venue, address, page, poster, dates, price, distance. */
public class ActivitiesItem extends AbstactListViewItem {
    private final String name;
    private final String addr;
    private final String url;
    private final String photo_url;
    private final String time;
    private final String price;
    private final float distance;

    public ActivitiesItem(String name, String addr, String url, String photo_url, String time, String price, float distance) {
        this.name = name;
        this.addr = addr;
        this.url = url;
        this.photo_url = photo_url;
        this.time = time;
        this.price = price;
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public String getUrl() {
        return url;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getTime() {
        return time;
    }

    public String getPrice() {
        return price;
    }

    public float getDistance() {
        return distance;
    }
}
