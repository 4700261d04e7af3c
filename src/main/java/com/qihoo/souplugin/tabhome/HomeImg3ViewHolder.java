/*
 * Binds a news item with three thumbnail images. The HomeNewsBean overload tags the item view by
 * corner type, then delegates to the ChannelNewsBean overload. That overload writes the title,
 * source line, attribute label and dislike visibility. It also loads up to three image URLs into
 * the fixed image slots with Glide. Card and dislike clicks go to the NewsInfoFlowListener with
 * the position stored by the latest bind.
 */
package com.qihoo.souplugin.tabhome;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.ChannelNewsBean;
import com.qihoo.souplugin.tabhome.json.HomeNewsBean;
import com.qihoo.souplugin.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

public class HomeImg3ViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    View itemView;
    /**
     * Three fixed slots; the image list is read only up to this length.
     */
    private ImageView[] img = new ImageView[3];
    private TextView title;
    private TextView source;
    private TextView attrText;
    private ImageView dislikeImg;
    private int imageViewWidth;
    private int imageViewHeight;
    int imgRadius = 0;
    private int position = 0;
    private String scoreDivider = "";
    private String cmtNum = "";
    private NewsInfoFlowListener newsInfoFlowListener;
    private String attrStr;

    public HomeImg3ViewHolder(View itemView, Context context, NewsInfoFlowListener listener, boolean isHome) {
        super(itemView);
        mContext = context;
        this.itemView = itemView;
        newsInfoFlowListener = listener;
        imgRadius = ResolutionUtil.dip2px(itemView.getContext(), 3);
        title = (TextView) itemView.findViewById(R.id.news_title);
        source = (TextView) itemView.findViewById(R.id.news_source);
        img[0] = (ImageView) itemView.findViewById(R.id.news_img1);
        img[1] = (ImageView) itemView.findViewById(R.id.news_img2);
        img[2] = (ImageView) itemView.findViewById(R.id.news_img3);
        attrText = (TextView) itemView.findViewById(R.id.news_attr);
        scoreDivider = Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // One third of the row's usable width: the screen width minus both card margins, both card
        // paddings and a 2dp gap. Example: a 1080 px screen with a 30 px margin, a 30 px padding
        // and 2dp = 6 px gives (1080 − 60 − 60 − 6) / 3 = 318 px. Integer division drops any
        // remainder.
        imageViewWidth = (dm.widthPixels - context.getResources().getDimensionPixelSize(R.dimen.home_card_margin_left) * 2 -  context.getResources().getDimensionPixelSize(R.dimen.home_card_pading_left) * 2 - ResolutionUtil.dip2px(context,2)) / 3;
        // The height comes from a fixed dimension, not from the computed width.
        imageViewHeight = context.getResources().getDimensionPixelSize(R.dimen.home_img3_height);
        dislikeImg = (ImageView) itemView.findViewById(R.id.news_dislike);
        // The handler reads position at click time, so it reports the item bound most recently.
        dislikeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsInfoFlowListener.onDislikeClick(v, position);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsInfoFlowListener.onclick(position);
            }
        });
        //频道不要边距
        if(!isHome){
            // Channel lists drop the card's side margins by editing the item's current layout
            // params.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        }
    }

    public void refreshData(HomeNewsBean data, int mTypeValues, int position) {
        // position is stored before the try, so clicks use the new position even when a later
        // binding step throws.
        this.position = position;
        itemView.setBackgroundResource(R.color.white);
        try {
            // Top and top-bottom corner types clear the tag; bottom and no-corner both set 2100.
            // Any other value leaves the tag unchanged.
            switch (mTypeValues){
                case HomeMsgAdapter.BG_TOP_CORNOR:
                    itemView.setTag(null);
                    break;
                case HomeMsgAdapter.BG_BOTTOM_CORNOR:
                    itemView.setTag(2100);
                    break;
                case HomeMsgAdapter.BG_NO_CORNOR:
                    itemView.setTag(2100);
                    break;
                case HomeMsgAdapter.BG_TOP_BOTTOM_CORNOR:
                    itemView.setTag(null);
                    break;
            }
            // HomeNewsBean is passed to the ChannelNewsBean overload, so it is a subtype of
            // ChannelNewsBean.
            refreshData(data, position);
        }catch (Exception e){

        }
    }


    public void refreshData(ChannelNewsBean data, int position) {
        // Stored here too, so a direct call with a ChannelNewsBean also updates the click
        // position.
        this.position = position;
        try {
            title.setText(data.getT());
            // A null or "0" comment count is left out. Otherwise the formatted count gets the same
            // three-space padding as the source.
            if (data.getCmt_num() != null && !data.getCmt_num().equalsIgnoreCase("0")) {
                cmtNum = String.format(AppGlobal.getBaseApplication().getString(R.string.home_news_cmt_num), data.getCmt_num()) + Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
            } else {
                cmtNum = "";
            }
            String add_time = "";
            // Epoch seconds times 1000L give milliseconds. A null or "0" value leaves the time
            // out.
            if (data.getP() != null && !data.getP().equalsIgnoreCase("0")) {
                add_time = TimeUtils.getTimeText(new Date(Long.parseLong(data.getP()) * 1000L));
            }
            String fromStr = "";
            if (!TextUtils.isEmpty(data.getF())) {
                fromStr = data.getF() + Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
            }
            source.setText(fromStr + cmtNum + add_time);
            // Loads min(list size, 3) images into the slots in order, using the application
            // context. Each slot shows the background colour until its image arrives, then
            // cross-fades over 300 ms. With two URLs, slots 0 and 1 load and slot 2 is not touched
            // in this pass.
            final ArrayList<ChannelNewsBean.ChannelImgListBean> imgListUrl = data.getStd_img_list();
            for (int i = 0; i < imgListUrl.size() && i < 3; i++) {
                Glide.with(AppGlobal.getBaseApplication())
                        .load(imgListUrl.get(i).getUrl())
                        .placeholder(R.color.global_bg)
                        .crossFade(300)
                        .into(img[i]);
            }
            // Only the first attribute's content is shown. An empty attribute list throws from
            // get(0), and the catch then skips the dislike step.
            if (data.getAttr() != null) {
                attrStr = data.getAttr().get(0).getContent();
                if (TextUtils.isEmpty(attrStr)) {
                    attrText.setVisibility(View.GONE);
                } else {
                    attrText.setVisibility(View.VISIBLE);
                    attrText.setText(attrStr);
                }
            } else {
                attrText.setVisibility(View.GONE);
            }
            // The dislike button shows only when the flag is "1", ignoring case. A null flag
            // throws into the catch.
            if (data.getEnable_dislike().equalsIgnoreCase("1")) {
                dislikeImg.setVisibility(View.VISIBLE);
            } else {
                dislikeImg.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Log.e("yindan","img3 e="+e);
        }
    }
}
