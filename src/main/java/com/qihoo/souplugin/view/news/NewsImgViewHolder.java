/*
 * Extends the text news row with a single image: the constructor finds the ImageView and reads
 * size resources, and refreshData fills the text through the superclass before loading image_url
 * into the image.
 */
package com.qihoo.souplugin.view.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.NewsHotBean;

public class NewsImgViewHolder extends NewsTextViewHolder {
    private ImageView imageView;
    private int imgRadius;
    private int imageViewWidth;
    private int imageViewHeight;
    public NewsImgViewHolder(View itemView,Context context,NewsInfoFlowListener newsInfoFlowListener,boolean fromHome) {
        super(itemView,context,newsInfoFlowListener,fromHome);
        imageView = (ImageView) itemView.findViewById(R.id.news_item_img);
        imgRadius = ResolutionUtil.dip2px(itemView.getContext(),3.0f);
        imageViewWidth = context.getResources().getDimensionPixelSize(R.dimen.news_img_width);
        imageViewHeight = context.getResources().getDimensionPixelSize(R.dimen.news_img_height);
    }

    @Override
    public void refreshData(NewsHotBean bean, int adapatePosition) {
        super.refreshData(bean, adapatePosition);
        // No load is started for an empty image URL; the ImageView is cleared to the placeholder
        // instead.
        if(!TextUtils.isEmpty(bean.getImage_url())){
            // Glide is bound to the application context, so the load does not follow any
            // activity's lifecycle; it fades in over 200 ms on a global_bg placeholder.
            Glide
                    .with(AppGlobal.getBaseApplication())
                    .load(bean.getImage_url())
                    .placeholder(R.color.global_bg)
                    .crossFade(200)
                    .into(imageView);
        } else {
            // Clearing cancels a load still running from this recycled holder's earlier binding,
            // so an old image cannot land on this row.
            Glide.clear(imageView);
            imageView.setImageResource(R.color.global_bg);
        }
    }
}
