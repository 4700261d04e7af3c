/*
 * Wraps a single ActivitiesBean under data, using a getter and a setter.
 */
package com.qihoo.shenbian.bean;

public class ShowBean {

    private ActivitiesBean data;

    public ActivitiesBean getData() {
        return data;
    }

    public void setData(ActivitiesBean data) {
        this.data = data;
    }
}
