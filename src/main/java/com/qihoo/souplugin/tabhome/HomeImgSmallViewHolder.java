/*
 * Binds a news item with one small fixed-size image into a RecyclerView row, in the same way as
 * the large-image holder. The constructor finds the views, records the fixed image size and
 * installs click handlers. Those handlers forward the position stored by the latest bind, and skip
 * the call when no listener was given. refreshData with a background type sets a white background
 * and a corner tag, then calls the ChannelNewsBean overload to fill in the text, the image, the
 * attribute and the dislike button. Failures while binding are logged and stop the rest of that
 * bind.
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
public class HomeImgSmallViewHolder extends RecyclerView.ViewHolder {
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
     * Set by each refreshData call and read only when a click happens, so it always refers to the
     * item last bound to this row.
     */
    private int position = 0;

    public HomeImgSmallViewHolder(View itemView, Context context, NewsInfoFlowListener newslistener,boolean isHome) {
        super(itemView);
        mContext = context;
        this.itemView = itemView;
        newsInfoFlowListener = newslistener;

        this.imgRadius = ResolutionUtil.dip2px(itemView.getContext(), 3.0F);
        title = (TextView) itemView.findViewById(R.id.news_title);
        source = (TextView) itemView.findViewById(R.id.news_source);
        img = (ImageView) itemView.findViewById(R.id.news_img0);
        attrText = (TextView) itemView.findViewById(R.id.news_attr);

        // Small images use fixed dimension resources instead of a width derived from the screen.
        imageViewWidth =context.getResources().getDimensionPixelSize(R.dimen.home_img_small_w);
        imageViewHeight =context.getResources().getDimensionPixelSize(R.dimen.home_img_small_h);

        scoreDivider = Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
        dislikeImg = (ImageView) itemView.findViewById(R.id.news_dislike);
        dislikeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed here: taps on the dislike button are then ignored.
                if(newsInfoFlowListener!=null) {
                    newsInfoFlowListener.onDislikeClick(v, position);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same null check applies to taps on the whole row.
                if(newsInfoFlowListener!=null) {
                    newsInfoFlowListener.onclick(position);
                }
            }
        });
        // Non-home rows lose their left and right margins; this needs RecyclerView.LayoutParams
        // already attached to itemView when the holder is built.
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
            // Tag 2100 marks bottom-corner and no-corner rows, while top-corner and top-bottom
            // rows clear the tag; other values keep the previous tag.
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
            // The call resolves to the two-argument overload, which stores the position again.
            refreshData(bean,pos);
        } catch (Exception e) {
            Log.e("feeddev","img small e="+e);
        }
    }

    public void refreshData(ChannelNewsBean bean, int pos) {
        position = pos;
        try {
            title.setText(bean.getT());

            // The count text is dropped for null or "0"; any other value is formatted with
            // home_news_cmt_num and followed by three non-breaking spaces.
            if(bean.getCmt_num()!=null&&!bean.getCmt_num().equalsIgnoreCase("0")){
                cmtNum =String.format(AppGlobal.getBaseApplication().getString(R.string.home_news_cmt_num),bean.getCmt_num())+Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
            }else{
                cmtNum = "";
            }
            String time = "";
            // The timestamp string is in seconds, e.g. "1500000000" becomes 1500000000000 ms; a
            // parse failure jumps to the catch with only the title set.
            if (bean.getP() != null && !bean.getP().equalsIgnoreCase("0")) {
                time = TimeUtils.getTimeText(new Date(Long.parseLong(bean.getP())*1000));
            }
            String source_from = "";
            if (!TextUtils.isEmpty(bean.getF())) {
                source_from = bean.getF()+Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
            }
            // Missing segments vanish together with their spacer, so an item with no source and no
            // count shows only the time.
            source.setText(source_from + cmtNum + time);
            ArrayList<ChannelNewsBean.ChannelImgListBean> imgListUrl = bean.getStd_img_list();
            // Glide is bound to the application context, so the load follows the app's lifecycle
            // rather than an activity's; only the first image is loaded.
            if(imgListUrl.size()>0){
                Glide.with(AppGlobal.getBaseApplication())
                        .load(imgListUrl.get(0).getUrl())
                        .placeholder(R.color.global_bg)
                        .crossFade(200).into(img);
            }
            // The label shows the first attribute's non-empty content; a null list hides it, and
            // an empty list throws into the catch.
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
            // The dislike button appears only for "1" (case-insensitive); a null value throws into
            // the catch.
            if (bean.getEnable_dislike().equalsIgnoreCase("1")) {
                dislikeImg.setVisibility(View.VISIBLE);
            } else {
                dislikeImg.setVisibility(View.GONE);
            }
        }catch (Exception e){
            // Logged under the "feeddev" tag; views not yet reached keep their earlier content.
            Log.e("feeddev","img small e="+e);
        }
    }
}
