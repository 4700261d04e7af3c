/*
 * News list holder that adds one large image to the text holder's binding. The constructor finds
 * the image view and computes a 3 dp corner radius in pixels and a target size: screen width minus
 * twice the left news padding, by the big-image height dimension. refreshData binds the text
 * fields through the parent, then loads the bean's image URL with Glide, showing the global
 * background color while loading and fading in over 300 ms.
 */
package com.qihoo.souplugin.view.news;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.NewsHotBean;

public class NewsBigImgViewHolder extends NewsTextViewHolder {
    private ImageView imageView;
    private int imgRadius;
    private int imageViewWidth;
    private int imageViewHeight;

    public NewsBigImgViewHolder(View itemView, Context context, NewsInfoFlowListener listener,boolean isPreLinkVisibility) {
        super(itemView, context, listener,isPreLinkVisibility);
        imageView = (ImageView) itemView.findViewById(R.id.news_item_img_big);
        imgRadius = ResolutionUtil.dip2px(itemView.getContext(),3.0F );
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // E.g. a 1080 px screen with 48 px padding gives 1080 - 96 = 984 px.
        imageViewWidth = dm.widthPixels - (resources.getDimensionPixelSize(R.dimen.news_padding_left)* 2);
        imageViewHeight = context.getResources().getDimensionPixelSize(R.dimen.news_img_big_height);
    }

    @Override
    public void refreshData(NewsHotBean bean,int position) {
        super.refreshData(bean,position);
        // A null or empty URL skips the load, so the view keeps whatever image it showed before.
        if (!TextUtils.isEmpty(bean.getImage_url())) {
            Glide.with(AppGlobal.getBaseApplication()).load(bean.getImage_url())
                    .placeholder(R.color.global_bg)
                    .crossFade(300)
                    .into(imageView);
        }
    }


}
