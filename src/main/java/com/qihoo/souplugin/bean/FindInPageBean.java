package com.qihoo.souplugin.bean;

import android.graphics.Bitmap;

/**
 * Plain holder for one find-in-page state. result is a plain int with no meaning enforced here.
 */
public class FindInPageBean {
	public Bitmap thumbnail;
	public String query;
	public int result;
}
