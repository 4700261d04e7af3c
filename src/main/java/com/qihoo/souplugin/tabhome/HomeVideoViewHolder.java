/*
 * Binds a news-feed card from a ChannelNewsBean: a source line joining publisher, comment count
 * and relative time, the title, an optional attribute label, and a dislike icon whose taps report
 * the bound position to NewsInfoFlowListener. The HomeNewsBean overload sets a white background
 * and a tag chosen by corner type, then delegates to the ChannelNewsBean overload. Both overloads
 * store the position before anything can throw, so the dislike handler sees the latest bind.
 */
package com.qihoo.souplugin.tabhome;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.ChannelNewsBean;
import com.qihoo.souplugin.tabhome.json.HomeNewsBean;
import com.qihoo.souplugin.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

public class HomeVideoViewHolder extends RecyclerView.ViewHolder {


    private TextView attrText;
     private TextView titleView;
     private TextView source;
    private ImageView img;
    private ImageView dislikeImg;

    private Context mContext;
    View itemView;

    /**
     * Written by both refreshData overloads and read by the dislike click, so a recycled holder
     * reports its current position.
     */
    private int position=0;
     private String attrStr;

    private ChannelNewsBean videoBean;

    private NewsInfoFlowListener newsInfoFlowListener;

    int imgRadius = 0;
     private String cmtNum = "";

    public HomeVideoViewHolder(View itemView, Context mContext, NewsInfoFlowListener clickListener, boolean isHome) {
        super(itemView);
        this.mContext = mContext;
         this.itemView = itemView;
        this.newsInfoFlowListener = clickListener;
        titleView = (TextView) itemView.findViewById(R.id.news_item_title);
        source = (TextView) itemView.findViewById(R.id.news_source);
        imgRadius = ResolutionUtil.dip2px(itemView.getContext(), 3.0F);
        img = (ImageView) itemView.findViewById(R.id.news_img_big);
         attrText=(TextView) itemView.findViewById(R.id.news_attr) ;
         dislikeImg=(ImageView) itemView.findViewById(R.id.news_dislike) ;
        dislikeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsInfoFlowListener. onDislikeClick(v,position);
             }
        });

        // Outside the home screen the side margins are zeroed by editing the existing layout
        // params in place, so the item view must already carry RecyclerView.LayoutParams.
        if (!isHome) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.leftMargin = 0;
            lp.rightMargin = 0;
        }
    }

    public void refreshData(HomeNewsBean data, int type,int pos) {
        position=pos;
         itemView.setBackgroundResource(R.color.white);
        try {
            // Top and top-bottom corner types clear the tag, bottom and no-corner types set
            // Integer 2100, and any other type keeps the previous tag.
            switch (type) {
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

             refreshData(data ,pos);
        } catch (Exception e) {
            Log.e("tabhome", "img big e=" + e);
        }

    }
       public void refreshData(ChannelNewsBean data,int pos){
        position=pos;
        videoBean =data;

         try {

            // A null or "0" comment count shows nothing; any other count is formatted and followed
            // by three non-breaking spaces.
            if (data.getCmt_num() == null || data.getCmt_num().equalsIgnoreCase("0")) {
                cmtNum = "";
            } else {
                cmtNum = String.format(AppGlobal.getBaseApplication().getString(R.string.home_news_cmt_num), data.getCmt_num()) + Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
            }

            String sourceStr = "";
            String timeStr = "";
            // p holds seconds, so a null or "0" value omits the time, while e.g. "1600000000"
            // becomes a Date at 1600000000000 ms.
            if (data.getP() != null && !data.getP().equalsIgnoreCase("0")) {
                timeStr = TimeUtils.getTimeText(new Date(Long.parseLong(data.getP()) * 1000L));
            }
            if (!TextUtils.isEmpty(data.getF())) {
                sourceStr = data.getF() + Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
            }

            // Empty parts contribute nothing, so a bean with only a source yields just the source
            // and its trailing spaces.
            source.setText((sourceStr) + cmtNum + timeStr);

            titleView.setText((data).getT());

              ArrayList<ChannelNewsBean.ChannelImgListBean> imgListUrl = data.getStd_img_list();

            if (imgListUrl.size() > 0) {
            }

            // Only the first attribute's content is shown; an empty content hides the label.
            if(data.getAttr()!=null){
                attrStr=data.getAttr().get(0).getContent();
                if(TextUtils.isEmpty(attrStr)){
                    attrText.setVisibility(View.GONE);
                }else {
                    attrText.setVisibility(View.VISIBLE);
                    attrText.setText(attrStr);
                }

            }else{
                attrText.setVisibility(View.GONE);
            }
              // INVISIBLE rather than GONE keeps the icon's space in the layout when dislike is
              // disabled.
              if(data.getEnable_dislike().equalsIgnoreCase("1")){
                dislikeImg.setVisibility(View.VISIBLE);
            }else{
                dislikeImg.setVisibility(View.INVISIBLE);
            }

         } catch (Exception e) {
            Log.e("tabhome", "img big e=" + e);
        }


    }


}
