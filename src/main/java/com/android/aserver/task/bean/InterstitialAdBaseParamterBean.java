/*
 * Extends AdBaseParamterBean with an interstitial callback, kept in a package-private field behind
 * a plain getter and setter.
 */
package com.android.aserver.task.bean;

import com.android.aserver.ads.interstitial.InterstitialAdCallBack;

import java.io.Serializable;

public class InterstitialAdBaseParamterBean extends AdBaseParamterBean implements Serializable {
	InterstitialAdCallBack interstitialAdCallBack;

	public InterstitialAdCallBack getInterstitialAdCallBack() {
		return interstitialAdCallBack;
	}

	public void setInterstitialAdCallBack(InterstitialAdCallBack interstitialAdCallBack) {
		this.interstitialAdCallBack = interstitialAdCallBack;
	}
}
