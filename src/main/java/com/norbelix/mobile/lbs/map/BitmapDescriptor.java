/*
 * Carries one image source for the map: a file path from the one-argument constructor, or a
 * decoded Bitmap with an autoDpi flag from the two-argument one; the other source stays null, and
 * autoDpi stays false for path descriptors.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;

/**
 * 用于在mapview上显示图片的Bitmap封装类
 */

public class BitmapDescriptor {
	private String imagePath;
    private Bitmap bitmap;
    private boolean autoDpi = false;

    /** 
     * @hide
     */
    BitmapDescriptor(String path) {
    	imagePath = path;
    }
    
    /** 
     * @hide
     */
    BitmapDescriptor(Bitmap bitmap, boolean autoDpi) {
    	this.bitmap = bitmap;
    	this.autoDpi = autoDpi;
    }
    
	public String getImagePath() {
		return imagePath;
	}
	
    public Bitmap getBitmap() {
    	return bitmap;
    }
    
    public boolean getAutoDpi() {
    	return autoDpi;
    }

}
