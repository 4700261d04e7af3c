/*
 * Adds to AdBaseParamterBean a single NativeAdViewCallBack field, package-private and reached
 * through a plain getter and setter, and marks the class Serializable.
 */
package com.android.aserver.task.bean;

import com.android.aserver.ads.nativead.NativeAdViewCallBack;

import java.io.Serializable;

public class NativeAdBaseParamterBean extends AdBaseParamterBean implements Serializable {

    NativeAdViewCallBack nativeAdViewCallBack;

    public NativeAdViewCallBack getNativeAdViewCallBack() {
        return nativeAdViewCallBack;
    }

    public void setNativeAdViewCallBack(NativeAdViewCallBack nativeAdViewCallBack) {
        this.nativeAdViewCallBack = nativeAdViewCallBack;
    }
}
