package com.android.aserver.task.bean;

import java.io.Serializable;

/**
 * What the host asks the ad server for: its app id and the ad placement, the package code, and the
 * ad's size in pixels.
 */
public class AdBaseParamterBean implements Serializable {
    private String appId;
    private String placementId;
    private String pkgCode;
    private int adWidth;
    private int adHeight;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getPkgCode() {
        return pkgCode;
    }

    public void setPkgCode(String pkgCode) {
        this.pkgCode = pkgCode;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }
}
