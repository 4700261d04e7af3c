/*
 * Volley image callback that puts a downloaded bitmap into an ImageView, optionally fading it in,
 * and shows a placeholder drawable while no bitmap is available. Each constructor records the
 * target view, the scale type to use for the real image and the animation switch; some overloads
 * also take the expected URL and a placeholder resource id. onResponse applies the bitmap only
 * when the view's tag still equals that URL, which keeps a recycled list view from receiving an
 * image requested for an earlier row.
 */
package com.qihoo.shenbian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;

public class FadeInImageListener implements ImageListener {
    public int mResId = 0;
    public Bitmap mDefBitmap = null;
    public Context mContext = null;
    public ImageView mImageView = null;
    public ImageView.ScaleType mScaleType;
    public boolean mIsImmediate = false;
    public boolean mAnimation = false;
    public String mImageUrl = null;

    public FadeInImageListener(ImageView imageView, Context context, ScaleType scale, boolean animation) {
        mContext = context;
        mImageView = imageView;
        mScaleType = scale;
        mAnimation = animation;
    }

    public FadeInImageListener(MaskImageView imageView, Context context, ScaleType scale, boolean animation) {
        mContext = context;
        // For a MaskImageView the listener works on its inner ImageView.
        mImageView = imageView.getImageView();
        mScaleType = scale;
        mAnimation = animation;
    }

    public FadeInImageListener(ImageView imageView, Context context, ScaleType scale, boolean animation,
                    String imageUrl) {
        this(imageView, context, scale, animation);
        mImageUrl = imageUrl;
    }

    public FadeInImageListener(MaskImageView imageView, Context context, ScaleType scale, boolean animation,
                    String imageUrl) {
        this(imageView, context, scale, animation);
        mImageUrl = imageUrl;
    }

    public FadeInImageListener(ImageView imageView, Context context, ScaleType scale, boolean animation, int resId) {
        this(imageView, context, scale, animation);
        mResId = resId;
    }

    public FadeInImageListener(ImageView imageView, Context context, ScaleType scale, boolean animation, int resId,
                    String imageUrl) {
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
            // FIT_XY is the scale used for the placeholder; the caller's scale type replaces it
            // only when the real bitmap is set.
            mImageView.setScaleType(ScaleType.FIT_XY);
            if (null != response.getBitmap()) {

                // Volley answers at once with isImmediate true from its cache, so the fade only
                // plays for images that had to be fetched.
                if (!isImmediate && mAnimation) {
                    mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.image_fade_in));
                }
                // Constructors without a URL leave mImageUrl null, and then no tag matches, so the
                // bitmap is not applied.
                if (null != mImageView.getTag() && mImageView.getTag().equals(mImageUrl)) {
                    mImageView.setScaleType(mScaleType);
                    mImageView.setImageBitmap(response.getBitmap());
                }
            } else {
                // A null bitmap arrives when Volley has nothing cached yet; mResId 0 means no
                // custom placeholder, so default_download is shown.
                mIsImmediate = isImmediate;
                if (mResId == 0) {
                    mImageView.setImageResource(R.drawable.default_download);
                } else {
                    mImageView.setImageResource(mResId);
                }
            }
        }
    }

    public boolean isImmediate() {
        return mIsImmediate;
    }
}
