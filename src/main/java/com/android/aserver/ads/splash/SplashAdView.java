/*
 * Builds and shows a splash ad inside a FrameLayout. setLayoutAndShow clears the view and adds a
 * full-size RelativeLayout. It then places the supplied image view in one of three ways: full
 * screen with a bottom text overlay for style 21, plain full screen, or a fixed pixel size pinned
 * to the top. After that it sets the background colour and bitmap, reports onAdPresent with the
 * placement id, and starts the show-event polling on SplashManager. Any exception is logged and
 * swallowed, which can leave the layout half built with no callback fired.
 */
package com.android.aserver.ads.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.aserver.View.LockBGView;
import com.android.aserver.View.OpeningImageView;
import com.android.aserver.task.bean.AdResData;
import com.android.aserver.task.bean.SplashAdBaseParamterBean;
import com.android.aserver.util.DensityUtil;
import com.android.aserver.util.LogUtils;
import com.android.aserver.util.ScreenSizeUtil;
import com.android.aserver.util.Util;

public class SplashAdView extends FrameLayout {

    /**
     * Chains to the three-argument constructor with no attributes and default style 0, so every
     * constructor ends in the same super call.
     */
    public SplashAdView(Context context) throws Exception {
        this(context, null, 0);
    }

    public SplashAdView(Context context, AttributeSet attrs) throws Exception {
        this(context, attrs, 0);
    }

    public SplashAdView(Context context, AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The attach and detach hooks only log; no state is set up or released here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d("SplashAdView onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d("SplashAdView onDetachedFromWindow");
    }

    //设置布局
    public void setLayoutAndShow(OpeningImageView mImageView, Bitmap bitmap, AdResData adResData, SplashAdBaseParamterBean adBaseParamterBean) {
        // One try covers the whole build, so a failure in size lookup, layout or bitmap setting
        // skips both onAdPresent and polling.
        try {
            // Index 0 is used as the ad width and index 1 as the default ad height.
            int[] ints = ScreenSizeUtil.getInstance().setContext(getContext()).getSplashAdSzie();
            int adWidth = ints[0];
            //获取自定义的广告高度，若为0，则使用默认广告尺寸的高度
            int adHeight = SplashManager.getInstance().getAdHeight();
            // For example, sizes {1080, 1600} with a custom height of 0 give adHeight 1600, while
            // a custom height of 1400 is kept as is.
            if(adHeight == 0){
                adHeight = ints[1];
            }

            // Clearing first means a repeated call replaces the previous layout instead of
            // stacking a second one over it.
            this.removeAllViews();

            RelativeLayout rLayout = new RelativeLayout(getContext());
            SplashAdView.this.addView(rLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // style:21是锁屏样式
            if (adResData.style == 21) {
                rLayout.addView(mImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                FrameLayout bgFLayout = new FrameLayout(getContext());
                // A 250dp band pinned to the bottom holds the LockBGView, which sits behind the
                // text column added next.
                RelativeLayout.LayoutParams lockBgLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 250));
                lockBgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                LockBGView lockBGView = new LockBGView(getContext());
                bgFLayout.addView(lockBGView);
                rLayout.addView(bgFLayout, lockBgLayoutParams);

                // The vertical column holds the title row and then the description. It is anchored
                // 64dp above the bottom with 16dp left and 17dp right margins.
                LinearLayout lockInfoLayout = new LinearLayout(getContext());
                lockInfoLayout.setOrientation(LinearLayout.VERTICAL);
                RelativeLayout.LayoutParams lockInfoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lockInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lockInfoLayoutParams.rightMargin = DensityUtil.dip2px(getContext(), 17);
                lockInfoLayoutParams.leftMargin = DensityUtil.dip2px(getContext(), 16);
                lockInfoLayoutParams.bottomMargin = DensityUtil.dip2px(getContext(), 64);
                rLayout.addView(lockInfoLayout, lockInfoLayoutParams);

                LinearLayout titleLLayout = new LinearLayout(getContext());
                titleLLayout.setOrientation(LinearLayout.HORIZONTAL);
                lockInfoLayout.addView(titleLLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                TextView tvTitle = new TextView(getContext());
                tvTitle.setText(adResData.titleTxt);
                tvTitle.setTextColor(Color.WHITE);
                tvTitle.setTextSize(20);
                tvTitle.setMaxLines(1);
                LinearLayout.LayoutParams tvTitleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                titleLLayout.addView(tvTitle, tvTitleLayoutParams);

                TextView tvLink = new TextView(getContext());
                tvLink.setText(adResData.buttonTxt);
                // ARGB value with alpha 0x7F, giving a roughly half-transparent dark grey behind
                // the button text.
                tvLink.setBackgroundColor(0x7F333333);
                tvLink.setTextColor(0xFF4A94F3);
                tvLink.setPadding(DensityUtil.dip2px(getContext(), 3), DensityUtil.dip2px(getContext(), 2),
                        DensityUtil.dip2px(getContext(), 3), DensityUtil.dip2px(getContext(), 2));
                tvLink.setTextSize(12);
                tvLink.setMaxLines(1);

                // When the icon file yields null, the button shows text only. setBounds is needed
                // because setCompoundDrawables draws using the drawable's own bounds, here a 16dp
                // square.
                Drawable drawable = Util.fromFiles(getContext(), "tv_link_icon.png");
                if (drawable != null) {
                    LogUtils.d("drawable is not null");
                    drawable.setBounds(0, 0, DensityUtil.dip2px(getContext(), 16), DensityUtil.dip2px(getContext(), 16));
                    tvLink.setCompoundDrawables(drawable, null, null, null);
                }

                LinearLayout.LayoutParams tvLinkLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                tvLinkLayoutParams.leftMargin = DensityUtil.dip2px(getContext(), 14);
                tvLinkLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                titleLLayout.addView(tvLink, tvLinkLayoutParams);

                TextView tvInfo = new TextView(getContext());
                String tvInfoStr;
                // For example, descTxt "Sale" with sourceTxt "Shop" gives "Sale  @Shop", and an
                // empty source gives just "Sale".
                if (TextUtils.isEmpty(adResData.sourceTxt)) {
                    tvInfoStr = adResData.descTxt;
                } else {
                    tvInfoStr = adResData.descTxt + "  @" + adResData.sourceTxt;
                }
                // When the combined text is empty, the description view is never added, so the
                // column holds only the title row.
                if (!TextUtils.isEmpty(tvInfoStr)) {
                    tvInfo.setText(tvInfoStr);
                    tvInfo.setTextColor(Color.WHITE);
                    tvInfo.setTextSize(12);
                    tvInfo.setMaxLines(2);
                    tvInfo.setEllipsize(TextUtils.TruncateAt.END);
                    lockInfoLayout.addView(tvInfo, tvTitleLayoutParams);
                }
            } else if (adWidth > 1080 || adWidth < 720 || adHeight <= 0 || Util.isSystemUi(getContext()) || Util.isLockApp(getContext())) {
                rLayout.addView(mImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                // Uses exact pixel dimensions aligned to the top, so any space below the image is
                // left to the background.
                RelativeLayout.LayoutParams adImgLp = new RelativeLayout.LayoutParams(adWidth, adHeight);
                adImgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rLayout.addView(mImageView, adImgLp);
            }

            // The background colour fills whatever part of the view the bitmap does not cover.
            mImageView.setBackgroundColor(adResData.mBgColor);
            mImageView.setImageBitmap(bitmap);
            LogUtils.d("updateAdRes(), onAdPresent!");
            // The callback is optional. Its exceptions are caught separately, so a failing
            // listener does not stop polling from starting.
            if(adBaseParamterBean != null){
                SplashAdViewCallBack splashAdViewCallBack = adBaseParamterBean.getSplashAdViewCallBack();
                if (splashAdViewCallBack != null) {
                    try {
                        splashAdViewCallBack.onAdPresent(adBaseParamterBean.getPlacementId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("updateAdRes().onAdPresent() catch " + e.getMessage(), e);
                    }
                }
            }

            //启动轮询的展示事件
            SplashManager.getInstance().getSplashMsgDeal().pollingShowEvent();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("updateAdRes() catch " + e.getMessage(), e);
        }
    }

}
