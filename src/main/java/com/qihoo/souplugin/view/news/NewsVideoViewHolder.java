package com.qihoo.souplugin.view.news;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.NewsHotBean;

/** A video row of the local news: the text row with the video's cover image. */
public class NewsVideoViewHolder extends NewsTextViewHolder {
    private final ImageView coverView;

    public NewsVideoViewHolder(View itemView, NewsInfoFlowListener listener) {
        super(itemView, itemView.getContext(), listener, false);
        coverView = (ImageView) itemView.findViewById(R.id.news_item_img_big);
    }

    @Override
    public void refreshData(NewsHotBean bean, int position) {
        super.refreshData(bean, position);
        if (!TextUtils.isEmpty(bean.getImage_url())) {
            Glide.with(AppGlobal.getBaseApplication()).load(bean.getImage_url())
                    .placeholder(R.color.global_bg)
                    .crossFade(300)
                    .into(coverView);
        } else {
            Glide.clear(coverView);
            coverView.setImageResource(R.color.global_bg);
        }
    }
}
