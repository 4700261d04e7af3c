package com.android.aserver.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container a banner ad is shown in; BannerAdViewImpl fills it.
 */
public class BannerAdView extends FrameLayout {
    public BannerAdView(Context context) {
        super(context);
    }
}
