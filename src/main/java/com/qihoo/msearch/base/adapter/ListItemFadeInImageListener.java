/*
 * A Volley image listener that puts a loaded bitmap into a list row's ImageView, with an optional
 * fade-in. The constructors accept either a plain ImageView or the inner view of a MaskImageView,
 * plus an optional default image id and the requested URL. A bitmap is set only while the view's
 * tag still equals that URL, so a recycled row now showing another item is left untouched.
 */
package com.qihoo.msearch.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.view.MaskImageView;

public class ListItemFadeInImageListener implements ImageLoader.ImageListener {

	public ImageView mImageView;
	public Context mContext;
	public ImageView.ScaleType mScaleType;
	public boolean mAnimation;
	public boolean mIsImmediate;
	/**
	 * Zero means no default was chosen, and onResponse then shows default_download while no bitmap
	 * is available.
	 */
	public int defaultImgId = 0;
	public Bitmap mDefBitmap = null;
	public String mImageUrl;

	public ListItemFadeInImageListener(ImageView view, Context context,
			ImageView.ScaleType type, boolean isAnimation) {
		this.mContext = context;
		this.mImageView = view;
		this.mScaleType = type;
		this.mAnimation = isAnimation;
	}

	public ListItemFadeInImageListener(MaskImageView view, Context context,
			ImageView.ScaleType type, boolean isAnimation) {
		this.mContext = context;
		// Only the inner ImageView is kept, so every later call goes to that view rather than the
		// mask wrapper.
		this.mImageView = view.getImageView();
		this.mScaleType = type;
		this.mAnimation = isAnimation;
	}

	public ListItemFadeInImageListener(ImageView view, Context context,
			ImageView.ScaleType type, boolean isAnimation, String imageUrl) {
		this(view, context, type, isAnimation);
		this.mImageUrl = imageUrl;
	}

	public ListItemFadeInImageListener(MaskImageView view, Context context,
			ImageView.ScaleType type, boolean isAnimation, String imageUrl) {
		this(view, context, type, isAnimation);
		this.mImageUrl = imageUrl;
	}

	public ListItemFadeInImageListener(ImageView view, Context context,
			ImageView.ScaleType type, boolean isAnimation, int defaultImgId) {
		this(view, context, type, isAnimation);
		this.defaultImgId = defaultImgId;
	}

	public ListItemFadeInImageListener(ImageView view, Context context,
			ImageView.ScaleType type, boolean isAnimation, int defaultImgId,
			String imageUrl) {
		this(view, context, type, isAnimation, defaultImgId);
		this.mImageUrl = imageUrl;
	}

	/**
	 * 设置默认图片
	 * 
	 * @param imgId
	 */
	public void setDefaultImageResource(int imgId) {
		this.defaultImgId = imgId;
	}

	@Override
	public void onErrorResponse(VolleyError ex) {
		LogUtils.e("volley error! " + ex.getMessage());
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		if (mImageView == null) {
			return;
		}
		Bitmap bitmap = response.getBitmap();
		if (bitmap != null) {
			// The fade plays only when animation was requested and the bitmap arrived later rather
			// than during the immediate callback.
			if (!isImmediate && mAnimation) {
				mImageView.startAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.image_fade_in));
			}
			// With a null mImageUrl the equals check fails, so no bitmap is ever set.
			if (mImageView.getTag() != null
					&& mImageView.getTag().equals(mImageUrl)) {
				mImageView.setScaleType(mScaleType);
				mImageView.setImageBitmap(bitmap);
			}
		} else {
			// Records whether the bitmap-less callback was the immediate one, which isImmediate
			// reports.
			mIsImmediate = isImmediate;
			/**只有当defaultImgId为0 赋值默认图片id*/
			if (defaultImgId == 0) {
				mImageView.setImageResource(R.drawable.default_download);
			}
		}
	}

	public boolean isImmediate() {
		return mIsImmediate;
	}

}
