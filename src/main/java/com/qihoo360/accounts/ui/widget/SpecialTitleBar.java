/*
 * Title bar variant whose large title, optional subtitle and background image are read from a
 * Bundle under keys the caller supplies. The constructor looks up every view from rootView, and
 * each update method does nothing when the bundle is null. Whether a subtitle is present picks the
 * bar layout: without one the blank row shows and the layout is 75dp tall, with one the subtitle
 * shows and it is 85dp. The background comes either from raw image bytes decoded here or from a
 * URL that QucImageLoader loads into the same ImageView.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.factory.ResourceReadUtils;
import com.qihoo360.accounts.ui.base.loader.QucImageLoader;
import com.qihoo360.accounts.ui.tools.DensityUtil;

public class SpecialTitleBar extends TitleBar {

    private Context mContext;
    private FrameLayout mRootLayout;
    private TextView mSpecialTitle;
    private TextView mSpecialSubTitle;
    private View mBlankRaw;
    private ImageView mBarBackground;

    public SpecialTitleBar(ViewFragment viewFragment, View rootView, Bundle bundle) {
        super(viewFragment, rootView, bundle);
        // Used for resource strings, dp conversion and the image loader.
        mContext = rootView.getContext();
        mRootLayout = (FrameLayout) rootView.findViewById(R.id.special_title_layout);
        mSpecialTitle = (TextView) rootView.findViewById(R.id.qihoo_accounts_special_title);
        mSpecialSubTitle = (TextView) rootView.findViewById(R.id.qihoo_accounts_special_sub_title);
        mBlankRaw = rootView.findViewById(R.id.blank_raw);

        mBarBackground = (ImageView) rootView.findViewById(R.id.qihoo_accounts_special_title_background);
    }

    /**
     * 修改标题栏标题
     *
     * @param bundle
     * @param bundleKey 传递过来的bundle中标题的key
     * @param defRes    没有传递标题，使用默认标题的RESID
     */
    public void updateSpecialTitle(Bundle bundle, String bundleKey, int defRes) {
        if (null != bundle) {
            String specialeTitleTxt = bundle.getString(bundleKey);
            // Only a missing key (null) falls back to defRes; an empty string stored under the key
            // is shown as empty.
            if (specialeTitleTxt == null) {
                mSpecialTitle.setText(ResourceReadUtils.getString(mContext, defRes));
            } else {
                mSpecialTitle.setText(specialeTitleTxt);
            }
            // Runs whenever a bundle is given, whether or not the key was found.
            updateTitle("");
        }
    }

    public String getSpecialTitle() {
        return mSpecialTitle.getText().toString();
    }

    public void updateSpecialSubTitle(Bundle bundle, String bundleKey) {
        if (null != bundle) {
            String subTitle = bundle.getString(bundleKey);
            // Null or empty subtitle hides the subtitle view without clearing its old text.
            if (TextUtils.isEmpty(subTitle)) {
                show80Height();
            } else {
                show90Height();
                mSpecialSubTitle.setText(subTitle);
            }
        }
    }

    /**
     * 修改标题栏背景
     *
     * @param bundle
     * @param bundleKey 传递过来的bundle中背景图片数据的key
     */
    public void updateBackground(Bundle bundle, String bundleKey) {
        if (null != bundle) {
            byte[] imageBytes = bundle.getByteArray(bundleKey);
            // Null or empty arrays leave the current background in place.
            if (imageBytes != null && imageBytes.length != 0) {
                // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable
                // image.
                Bitmap in = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                Drawable uin = new BitmapDrawable(in);
                if (null != uin) {
                    mBarBackground.setImageDrawable(uin);
                }
            }
        }
    }

    public void updateBackgroundByQuc(Bundle bundle, String bundleKey) {
        if (null != bundle) {
            String imageUrl = bundle.getString(bundleKey);
            // No URL leaves the current background unchanged.
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }

            // Memory cache is enabled, and loadImage starts the load into mBarBackground.
            QucImageLoader imageLoader = new QucImageLoader.Builder(mContext)
                    .setImageView(mBarBackground)
                    .setUrl(imageUrl)
                    .hasMemeoryCache(true)
                    .create();
            imageLoader.loadImage();
        }
    }

    private void show80Height() {
        mBlankRaw.setVisibility(View.VISIBLE);
        mSpecialSubTitle.setVisibility(View.GONE);
        // Sets the height in pixels on the existing LayoutParams after DensityUtil converts 75dp.
        mRootLayout.getLayoutParams().height = DensityUtil.dip2px(mContext, 75);
    }

    private void show90Height() {
        mBlankRaw.setVisibility(View.GONE);
        mSpecialSubTitle.setVisibility(View.VISIBLE);
        // Same as show80Height, but with 85dp to leave room for the visible subtitle.
        mRootLayout.getLayoutParams().height = DensityUtil.dip2px(mContext, 85);
    }
}
