/*
 * Adds a splash view callback, with a plain getter and setter, to the request parameters inherited
 * from AdBaseParamterBean.
 */
package com.android.aserver.task.bean;

import com.android.aserver.ads.splash.SplashAdViewCallBack;

import java.io.Serializable;

public class SplashAdBaseParamterBean extends AdBaseParamterBean implements Serializable {

    SplashAdViewCallBack splashAdViewCallBack;

    public SplashAdViewCallBack getSplashAdViewCallBack() {
        return splashAdViewCallBack;
    }

    public void setSplashAdViewCallBack(SplashAdViewCallBack splashAdViewCallBack) {
        this.splashAdViewCallBack = splashAdViewCallBack;
    }
}
