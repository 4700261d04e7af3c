/*
 * Binds a news item with one large image into a RecyclerView row. The constructor looks up the
 * child views once and installs click handlers. Each bind stores the adapter position, which those
 * handlers later pass to the NewsInfoFlowListener. The three-argument refreshData sets the
 * background and a view tag from the corner type, then delegates to the two-argument refreshData.
 * That method fills in the title, a source line, the first image, the attribute label and the
 * dislike button. An exception while binding is logged and ends the bind early.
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

/**
 * 图片新闻ViewHoler
 */
public class HomeImgBigViewHolder extends RecyclerView.ViewHolder {
    private Context mContext = null;
    View itemView;
    private TextView title = null;
    private TextView source = null;
    private TextView attrText = null;
    private ImageView img = null;
    private ImageView dislikeImg = null;
    private NewsInfoFlowListener newsInfoFlowListener;

    private String cmtNum = "";
    private String scoreDivider = "";
    int imgRadius = 0;
    private String attrStr;
    private int imageViewHeight;
    private int imageViewWidth;
    /**
     * Rewritten on every bind; the listeners built once in the constructor read it at click time,
     * so a recycled row reports its current item.
     */
    private int position = 0;

    public HomeImgBigViewHolder(View itemView, Context context, NewsInfoFlowListener newslistener, boolean isHome) {
        super(itemView);
        mContext = context;
        this.itemView = itemView;
        newsInfoFlowListener = newslistener;

        this.imgRadius = ResolutionUtil.dip2px(itemView.getContext(), 3.0F);
        title = (TextView) itemView.findViewById(R.id.news_title);
        source = (TextView) itemView.findViewById(R.id.news_source);
        img = (ImageView) itemView.findViewById(R.id.news_img_big);
        attrText = (TextView) itemView.findViewById(R.id.news_attr);
        scoreDivider = Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Image width is the screen width minus the card margin and padding on both sides, e.g.
        // 1080 - 2*30 - 2*24 = 972 px.
        imageViewWidth = dm.widthPixels
                - mContext.getResources().getDimensionPixelSize(
                R.dimen.home_card_margin_left) * 2 - mContext.getResources()
                .getDimensionPixelSize(
                        R.dimen.home_card_pading_left) * 2;
        imageViewHeight =context.getResources().getDimensionPixelSize(R.dimen.home_img_big_h);
        dislikeImg = (ImageView) itemView.findViewById(R.id.news_dislike);
        // Passes the tapped view and the current position so the listener can find the item to
        // dismiss.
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
        // Outside the home tab the row drops its horizontal margins; the cast requires the item
        // view to already carry RecyclerView.LayoutParams, so it must be inflated against the
        // RecyclerView parent.
        if (!isHome) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
        }
    }

    public void refreshData(HomeNewsBean bean, int backgroundType, int pos) {
        position = pos;
        itemView.setBackgroundResource(R.color.white);

        try {
            // Bottom-corner and no-corner rows get tag 2100, top-corner and top-bottom rows get
            // null; an unknown type leaves whatever tag a recycled view already has.
            switch (backgroundType) {
                case HomeMsgAdapter.BG_TOP_CORNOR:
                    itemView.setTag(null);
                    break;
                case HomeMsgAdapter.BG_BOTTOM_CORNOR:
                    itemView.setTag(Integer.valueOf(2100));
                    break;
                case HomeMsgAdapter.BG_NO_CORNOR:
                    itemView.setTag(Integer.valueOf(2100));
                    break;
                case HomeMsgAdapter.BG_TOP_BOTTOM_CORNOR:
                    itemView.setTag(null);
                    break;
                default:
                    break;
            }
            // Only the ChannelNewsBean overload takes two arguments, so HomeNewsBean must be
            // assignable to ChannelNewsBean.
            refreshData(bean,pos);
        } catch (Exception e) {
            Log.e("feeddev","img big e="+e);
        }
    }
    public void refreshData(ChannelNewsBean bean,final int pos) {
        position = pos;
        try {
            title.setText(bean.getT());

            // A null or "0" count yields an empty segment; otherwise the count goes through the
            // home_news_cmt_num format, followed by three non-breaking spaces.
            if(bean.getCmt_num()!=null&&!bean.getCmt_num().equalsIgnoreCase("0")){
                cmtNum =String.format(AppGlobal.getBaseApplication().getString(R.string.home_news_cmt_num),bean.getCmt_num())+Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
            }else{
                cmtNum = "";
            }
            String time = "";
            // p holds epoch seconds as text, and multiplying by 1000 gives the milliseconds Date
            // expects; a non-numeric value throws and leaves only the title updated.
            if (bean.getP() != null && !bean.getP().equalsIgnoreCase("0")) {
                time = TimeUtils.getTimeText(new Date(Long.parseLong(bean.getP())*1000));
            }
            String source_from = "";
            if (!TextUtils.isEmpty(bean.getF())) {
                source_from = bean.getF()+Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
            }
            // Each present segment carries its own trailing spacer, e.g. f "News" with count "12"
            // gives "News" + spacer + formatted count + spacer + time.
            source.setText(source_from + cmtNum + time);

            //暂时只取一张图片
            ArrayList<ChannelNewsBean.ChannelImgListBean> imgListUrl = bean.getStd_img_list();
            // Only the first image is used; with an empty list no load starts, otherwise the
            // global_bg color shows until a 200 ms cross-fade.
            if(imgListUrl.size()>0){
                Glide.with(mContext)
                        .load(imgListUrl.get(0).getUrl())
                        .placeholder(R.color.global_bg)
                        .crossFade(200).into(img);
            }

            // Only the first attribute's content is shown, and an empty string hides the label; an
            // empty list throws and is caught below.
            if (bean.getAttr() != null) {
                ArrayList<HomeNewsBean.NewsAttrBean> attrBeen = bean.getAttr();
                attrStr = attrBeen.get(0).getContent();
                if (TextUtils.isEmpty(attrStr)) {
                    attrText.setVisibility(View.GONE);
                } else {
                    attrText.setVisibility(View.VISIBLE);
                    attrText.setText(attrStr);
                }
            } else {
                attrText.setVisibility(View.GONE);
            }
            // Only "1", in any case, shows the dislike button; a null flag throws and is caught.
            if (bean.getEnable_dislike().equalsIgnoreCase("1")) {
                dislikeImg.setVisibility(View.VISIBLE);
            } else {
                dislikeImg.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("feeddev","img big e="+e);
        }
    }
}
