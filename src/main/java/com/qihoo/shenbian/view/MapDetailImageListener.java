/*
 * Volley image callback for a single ImageView that sets the fetched bitmap, scales it as
 * configured and makes the view visible, fading it in when the image was not served at once. The
 * bitmap is applied only while the view's tag equals the URL passed in; constructors without a URL
 * leave it null, so nothing matches. When no bitmap is available onResponse sets no placeholder
 * and only updates mIsImmediate.
 */
package com.qihoo.shenbian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;

public class MapDetailImageListener implements ImageListener {
    public int mResId = 0;
    public Bitmap mDefBitmap = null;
    public Context mContext = null;
    public ImageView mImageView = null;
    public ImageView.ScaleType mScaleType;
    public boolean mIsImmediate = false;
    public boolean mAnimation = false;
    public String mImageUrl = null;

    public MapDetailImageListener(ImageView imageView, Context context, ScaleType scale, boolean animation) {
        mContext = context;
        mImageView = imageView;
        mScaleType = scale;
        mAnimation = animation;
    }

    public MapDetailImageListener(MaskImageView imageView, Context context, ScaleType scale,
            boolean animation) {
        mContext = context;
        // Works on the inner ImageView of a MaskImageView.
        mImageView = imageView.getImageView();
        mScaleType = scale;
        mAnimation = animation;
    }

    public MapDetailImageListener(ImageView imageView, Context context, ScaleType scale, boolean animation,
            String imageUrl) {
        this(imageView, context, scale, animation);
        mImageUrl = imageUrl;
    }

    public MapDetailImageListener(MaskImageView imageView, Context context, ScaleType scale, boolean animation,
            String imageUrl) {
        this(imageView, context, scale, animation);
        mImageUrl = imageUrl;
    }

    public MapDetailImageListener(ImageView imageView, Context context, ScaleType scale, boolean animation,
            int resId) {
        this(imageView, context, scale, animation);
        mResId = resId;
    }

    public MapDetailImageListener(ImageView imageView, Context context, ScaleType scale, boolean animation,
            int resId, String imageUrl) {
        this(imageView, context, scale, animation, resId);
        mImageUrl = imageUrl;
    }

    public void setDefaultImageResource(int resId) {
        mResId = resId;
    }

    @Override
    public void onErrorResponse(VolleyError ex) {
        LogUtils.e("volley error! " + ex.getMessage());
    }

    @Override
    public void onResponse(ImageContainer response, boolean isImmediate) {
        if (null != mImageView) {
            // FIT_XY is applied on every response, including empty ones, and is swapped for
            // mScaleType only when a matching bitmap is set.
            mImageView.setScaleType(ScaleType.FIT_XY);
            if (null != response.getBitmap()) {

                if (!isImmediate && mAnimation) {
                    // isImmediate is true for Volley's synchronous answer from its cache, so only
                    // a bitmap that arrived later fades in.
                    mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.image_fade_in));
                }
                if (null != mImageView.getTag() && mImageView.getTag().equals(mImageUrl)) {
                    mImageView.setScaleType(mScaleType);
                    mImageView.setImageBitmap(response.getBitmap());
                    mImageView.setVisibility(View.VISIBLE);
                }
            } else {
                // Records that the empty answer came immediately; isImmediate exposes it.
                mIsImmediate = isImmediate;
            }
        }
    }

    public boolean isImmediate() {
        return mIsImmediate;
    }
}
