/*
 * Binds one channel video card. refreshData stores the ChannelNewsBean and position, writes the
 * source label, and shows the like controls through UpdateZanText when the like count is not
 * negative. A tap on the small like button runs zanImgClick. zanImgClick writes the new liked flag
 * into the same bean, redraws the count, plays the large like animation on a like, and passes a
 * like-report URL to RequestUrlUtils.RequestUrl. The flag lives on the bean, so a later
 * refreshData of that bean shows the state the user left.
 */
package com.qihoo.souplugin.tabhome;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.ChannelNewsBean;
import com.qihoo.souplugin.properties.UrlConfig;
import com.qihoo.souplugin.view.animation.LikeButtonView;

import java.util.ArrayList;

public class ChannelVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context mContext;
    View itemView;
    private TextView source;
    private ImageView moreImg;
    private LikeButtonView zanView;
    private TextView zanText;
    private LikeButtonView zanBigView;
    private NewsInfoFlowListener newsInfoFlowListener;
    /**
     * Bean bound by the last refreshData. UpdateZanText and zanImgClick both read it, so they can
     * only run after a bind.
     */
    private ChannelNewsBean videoBean;
    private RelativeLayout bottomLayout;
    int imgRadius = 0;
    private int mPosition;

    public ChannelVideoViewHolder(View itemView, Context context, NewsInfoFlowListener listener, int videoHeight) {
        super(itemView);
        mContext = context;
        this.itemView = itemView;
        newsInfoFlowListener = listener;
        source = (TextView) itemView.findViewById(R.id.news_source);
        imgRadius = ResolutionUtil.dip2px(itemView.getContext(), 3);
        zanText = (TextView) itemView.findViewById(R.id.news_zan_text);
        zanView = (LikeButtonView) itemView.findViewById(R.id.news_zan_img);
        zanBigView = (LikeButtonView) itemView.findViewById(R.id.news_zan_big);
        // The large like view only plays the animation. Disabling it keeps it from reacting to
        // touches over the card.
        zanBigView.setEnabled(false);
        bottomLayout = (RelativeLayout) itemView.findViewById(R.id.video_bottom_layout);
        zanBigView.setViewSize();
        zanText.setOnClickListener(this);
        // The small like button reports its new selected state. zanImgClick turns that state into
        // bean state, label text and a report.
        zanView.setOnImgClickListener(new LikeButtonView.onZanClickListener() {
            @Override
            public void onZanClick(boolean selected) {
                zanImgClick(selected);
            }
        });
        bottomLayout.setOnClickListener(this);
    }

    public void refreshData(final ChannelNewsBean data, final int position,
                              String playcurrentList, boolean isWifi) {
        videoBean = data;
        mPosition = position;
        Log.e("test", "refreshData pos " + position);
        try {
            //来源
            String fromString = "";
            if (!TextUtils.isEmpty(data.getF())) {
                // Html.fromHtml turns the three &nbsp; entities into non-breaking spaces that pad
                // the source name. An empty source leaves the label blank.
                fromString = data.getF() + Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
            }
            source.setText(fromString);
            ArrayList<ChannelNewsBean.ChannelImgListBean> imgListUrl = data.getStd_img_list();
            if (imgListUrl.size() > 0 && isWifi) {}
            // A negative like count hides both like controls. Zero or more shows them, and
            // UpdateZanText renders zero as empty text.
            if (data.getLike_num() >= 0) {
                zanText.setVisibility(View.VISIBLE);
                zanView.setVisibility(View.VISIBLE);
                UpdateZanText(data.isApp_video_isLiked());
            } else {
                zanText.setVisibility(View.GONE);
                zanView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("yindan", "img big e=" + e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_bottom_layout) {
            JumpToVideoList();
        }
    }

    /**
     * Builds the like label from the bean's count, adding one when ifLike is true. It also colours
     * the label for the liked or normal state and syncs the small button's icon. Examples: 0 gives
     * empty text, 4999 gives "4999", 19999 gives 19999 / 10000 = 1 and so "1万", and anything from
     * 990000 up is capped at "99万".
     */
    private void UpdateZanText(boolean ifLike) {
        int count = videoBean.getLike_num();
        if (ifLike) {
            count++;
            zanText.setTextColor(Color.parseColor("#FA4242"));
        } else {
            zanText.setTextColor(ContextCompat.getColor(mContext, R.color.searchtype_tab_text_color));
        }
        if (count == 0) {
            zanText.setText("");
        } else if (count >= 990000) {
            zanText.setText("99万");
        } else if (count >= 10000) {
            zanText.setText(count / 10000 + "万");
        } else {
            zanText.setText(String.valueOf(count));
        }
        zanView.setIsLiked(ifLike);
    }

    /**
     * The bean flag is set before UpdateZanText so the label reads the new state. The report
     * carries "1" for a like or "0" for an unlike, plus three fields of the bean.
     */
    private void zanImgClick(boolean selecte) {
        if (selecte) {
            zanBigView.setVisibility(View.VISIBLE);
            zanBigView.setIsLiked(true);
            zanBigView.DoZanAnim(true);
            videoBean.setApp_video_isLiked(true);
        } else {
            videoBean.setApp_video_isLiked(false);
        }
        UpdateZanText(videoBean.isApp_video_isLiked());
        RequestUrlUtils.RequestUrl(UrlConfig.ChannelVideoLikeReport(videoBean.getS_p(),
                        videoBean.getS(),
                        videoBean.getApp_channel(),
                selecte ? "1" : "0"));
    }
    //跳转视频列表
    private void JumpToVideoList() {
    }

}
