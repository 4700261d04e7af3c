/*
 * Volley ImageLoader callback that puts a loaded bitmap into one ImageView, optionally fading it
 * in, and shows a placeholder when no bitmap is available. With tag checking on, the bitmap is
 * applied only if the ImageView's String tag equals the request URL, so a late response does not
 * land on a view since bound to another image. Error responses change nothing.
 */
package com.qihoo.haosou.view.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.msearch.map.R;

public  class FadeInImageListener implements ImageLoader.ImageListener  {
		public  ImageView mImageView;
		/**
		 * 0 means the default_download drawable is shown as the placeholder.
		 */
		public  int mResId = 0;
		public  Context mContext;
		public  ImageView.ScaleType mScaleType;
		public  Bitmap mDefBitmap = null;
		public  boolean mAnimation;
		public boolean issettag=false;
		public boolean mIsImmediate;
		public FadeInImageListener(ImageView image,Context context,ImageView.ScaleType scaletype,boolean animation) {
			mContext = context;
			mImageView = image;
			mScaleType = scaletype;
			mAnimation = animation;
		}
		public FadeInImageListener(ImageView image,Context context,ImageView.ScaleType scaletype,boolean animation,int resid) {			
			this(image, context,scaletype,animation);
			mResId = resid;
		}
		public FadeInImageListener(ImageView image,Context context,ImageView.ScaleType scaletype,boolean animation,int resid,boolean istag) {
			this(image, context,scaletype,animation);
			mResId = resid;
			issettag=istag;
		}
		public void setDefaultImageResource(int resid) {
			mResId = resid;
		}
		@Override
		public void onErrorResponse(VolleyError ex) {
		}
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			if (mImageView != null) {
				if(response.getBitmap()!=null){
					if(issettag){
						// The tag must be a String or the cast throws; a null tag or a different
						// URL drops the bitmap without touching the view.
						if(mImageView.getTag()!=null&&response.getRequestUrl().equals(((String)mImageView.getTag()))){
							mImageView.setScaleType(mScaleType);
							// isImmediate is true when the bitmap came straight from cache during
							// the request call, so only images that arrive later fade in.
							if (!isImmediate && mAnimation) {
								mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.image_fade_in));
							}
							mImageView.setImageBitmap(response.getBitmap());
						}
					}else{
						mImageView.setScaleType(mScaleType);
						if (!isImmediate && mAnimation) {
							mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.image_fade_in));
						}
						mImageView.setImageBitmap(response.getBitmap());
					}
				}else{
					// Volley signals a cache miss by calling onResponse immediately with a null
					// bitmap; this records that flag and shows the placeholder, stretched with
					// FIT_XY, until the real response arrives.
					mIsImmediate = isImmediate;
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					if (mResId == 0) {
						mImageView.setImageResource(R.drawable.default_download);
					} else {
						mImageView.setImageResource(mResId);
					}
				}
			}
		}
		/**
		 * Reflects only the last null-bitmap response; bitmap responses do not update it.
		 */
		public boolean isImmediate() {
			return mIsImmediate;
		}
	
	}
