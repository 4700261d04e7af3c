/*
 * Extends the text row with three thumbnails for image-set items. The constructor finds the three
 * image views and works out a column width from the screen width. refreshData binds the text
 * through the parent and then loads the first three entries of total_images with Glide. Rows with
 * fewer than three images get text only.
 */
package com.qihoo.souplugin.view.news;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.NewsHotBean;

public class NewsTujiViewHolder extends NewsTextViewHolder{
    private int imageViewWidth;
    private int imageViewHeight;
    private int imgRadius;
    private ImageView[] imageViews = new ImageView[3];

    public NewsTujiViewHolder(View itemView, Context mContext, NewsInfoFlowListener listener,boolean isHome) {
        super(itemView, mContext, listener,isHome);
        imageViews[0] = (ImageView) itemView.findViewById(R.id.news_item_img1);
        imageViews[1] = (ImageView) itemView.findViewById(R.id.news_item_img2);
        imageViews[2] = (ImageView) itemView.findViewById(R.id.news_item_img3);
        imgRadius = ResolutionUtil.dip2px(itemView.getContext(), 3);
        Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Splits the screen width into three equal columns after removing the left and right
        // padding and two dividers. For example, a width of 1080 with 30 padding and 6 divider
        // gives (1080 - 60 - 12) / 3 = 336.
        imageViewWidth = (dm.widthPixels - resources.getDimensionPixelSize(R.dimen.news_padding_left) * 2 - resources.getDimensionPixelSize(R.dimen.news_tuji_divider) * 2) / 3;
        imageViewHeight = mContext.getResources().getDimensionPixelSize(R.dimen.news_img_tuji_height);
    }

    @Override
    public void refreshData(NewsHotBean bean, int position) {
        super.refreshData(bean, position);
        // Images load only when there are at least three, matching the rule that gives type 4 to
        // items with three collected images.
        if(bean.getTotal_images() != null && bean.getTotal_images().size()>2){
            for(int i=0;i<3;i++){
                String url = bean.getTotal_images().get(i);
                 // Each image shows the global background colour while loading and then
                 // cross-fades in over 200 ms. The load is tied to the application context, not to
                 // an activity.
                 Glide.with(AppGlobal.getBaseApplication()).load(url).placeholder(R.color.global_bg).crossFade(200).into(imageViews[i]);
            }
        }
    }
}
