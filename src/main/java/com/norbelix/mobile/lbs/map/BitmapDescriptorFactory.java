/*
 * Builds BitmapDescriptor values from assets, app files, plain paths, resources, Bitmaps and
 * Views, using the context from QHAppFactory.getContext(). Path results (copyAsset, fromFile,
 * fromPath) only record a path and read nothing; fromAsset decodes at once, while fromResource and
 * fromView decode and then go through fromBitmap, which makes the bitmap ARGB_8888.
 */
package com.norbelix.mobile.lbs.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用于在生成需要在mapview上显示的图片的BitmapDescriptor类
 * 
 */

public class BitmapDescriptorFactory {
	/** 
	 * @hide
	 */
	public static BitmapDescriptor copyAsset(String path) {	
		// The descriptor path is the plain concatenation savePath + path with no separator added,
		// e.g. "/data/" and "a.png" give "/data/a.png".
		String savePath = QHAppFactory.getDataPath();	
		QHAppFactory.copyAssetFile(QHAppFactory.getContext().getAssets(), path, savePath);
		return BitmapDescriptorFactory.fromPath(savePath + path );
	}
	
	/** 
	 * @hide
	 */
	public static BitmapDescriptor fromAsset(String assetName) {	
		// Gives autoDpi true, or null if opening or decoding throws; the stream is closed in
		// finally either way. The Bitmap skips fromBitmap, so its config stays as decoded.
		InputStream stream = null;
		try {
		   stream = QHAppFactory.getContext().getAssets().open(assetName);
		   Bitmap b = BitmapFactory.decodeStream(stream);
		   return new BitmapDescriptor(b, true);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
			   if( stream != null ){
			   	   stream.close();
			   }
		   } catch (IOException e) {
			   e.printStackTrace();
		   }	
		}
		return null;
	}

	/**
	 * 
	 * @param bitmap
	 * @return BitmapDescriptor
	 */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return fromBitmap(bitmap, false);
	}
	
	/**
	 * 
	 * @param bitmap
	 * @param autoDpi
	 * @return BitmapDescriptor, or null if bitmap is null or cannot be converted to {@link Bitmap.Config#ARGB_8888}
	 */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap, boolean autoDpi) {
		// A bitmap of any other config, including one whose getConfig() is null, is copied to
		// ARGB_8888; if that copy returns null the call returns null rather than a descriptor
		// without an image.
		Bitmap b = null;		
		if(null != bitmap){
			if(bitmap.getConfig() != Bitmap.Config.ARGB_8888){
				b = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				if( null == b )
					return null;
			} else {
				b = bitmap;
			}
			
			return new BitmapDescriptor(b, autoDpi);
		}
		return null;
	}
	
	
	/**
	 * 
	 * @param fileName
	 * @return BitmapDescriptor
	 */
	public static BitmapDescriptor fromFile(String fileName) {
		File file = QHAppFactory.getContext().getFileStreamPath(fileName);		
		String path = file.getAbsolutePath();		
		return new BitmapDescriptor(path);
	}
	
	/**
	 * 
	 * @param fileName
	 * @return BitmapDescriptor
	 */
	public static BitmapDescriptor fromPath(String fileName) {
		return new BitmapDescriptor(fileName);
	}
	
	/**
	 * 
	 * @param resourceId
	 * @return BitmapDescriptor
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		Resources res = QHAppFactory.getContext().getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId);
		return fromBitmap(bitmap, false);
	}
	
	/**
	 * 
	 * @param view
	 * @return BitmapDescriptor
	 */
	public static BitmapDescriptor fromView(View view) {		
		// Drops any old cache, measures with UNSPECIFIED so the view takes its own wanted size,
		// lays it out at 0,0 and renders a new cache, which is copied because the view keeps
		// owning it.
		view.destroyDrawingCache();
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
        view.measure(spec, spec);  
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());  
        view.setDrawingCacheEnabled(true);  
        Bitmap bitmap = view.getDrawingCache(true);  
        if (bitmap != null)
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        return fromBitmap(bitmap, false);
	}
}
