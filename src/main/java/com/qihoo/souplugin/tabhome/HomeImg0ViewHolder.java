/*
 * Binds a text-only news item. The HomeNewsBean overload tags the item view by its background
 * corner type, then delegates to the ChannelNewsBean overload. That overload writes the title, a
 * source line, an optional attribute label and the dislike button's visibility. Clicks on the card
 * and on the dislike icon go to the NewsInfoFlowListener with the position saved by the last bind.
 */
package com.qihoo.souplugin.tabhome;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.ChannelNewsBean;
import com.qihoo.souplugin.tabhome.json.HomeNewsBean;
import com.qihoo.souplugin.util.TimeUtils;

import java.util.Date;

public class HomeImg0ViewHolder extends RecyclerView.ViewHolder {

    View itemView;
    private int position = 0;
    private TextView title;
    private TextView source;
    private TextView attrText;
    private ImageView dislikeImg;
    private String scoreDivider = "";
    private String cmtNum = "";
    /**
     * Receives card and dislike clicks. Both click handlers call it directly.
     */
    private NewsInfoFlowListener newsInfoFlowListener;
    private String attrStr;

    public HomeImg0ViewHolder(View itemView,NewsInfoFlowListener listener,boolean isHome) {
        super(itemView);
        this.itemView = itemView;
        newsInfoFlowListener = listener;
        title = (TextView) itemView.findViewById(R.id.news_title);
        source = (TextView) itemView.findViewById(R.id.news_source);
        attrText = (TextView) itemView.findViewById(R.id.news_attr);
        dislikeImg = (ImageView) itemView.findViewById(R.id.news_dislike);
        // The handlers read the position field at click time, so a recycled holder reports the
        // item it is bound to now.
        dislikeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsInfoFlowListener.onDislikeClick(v, position);
            }
        });
        scoreDivider = Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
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
        itemView.setBackgroundResource(R.color.white);
        try {
            // The four corner types collapse to two tag states. Top and top-bottom clear the tag;
            // bottom and no-corner both set 2100. Any other value leaves the tag unchanged.
            switch (mTypeValues){
                case HomeMsgAdapter.BG_TOP_CORNOR:
                    itemView.setTag(null);
                    break;
                case HomeMsgAdapter.BG_BOTTOM_CORNOR:
                    itemView.setTag(2100 );
                    break;
                case HomeMsgAdapter.BG_NO_CORNOR:
                    itemView.setTag(2100 );
                    break;
                case HomeMsgAdapter.BG_TOP_BOTTOM_CORNOR:
                    itemView.setTag(null);
                    break;
            }
            // HomeNewsBean is accepted by the ChannelNewsBean overload, so it is a subtype of
            // ChannelNewsBean, and all text binding happens there.
            refreshData(data, position);
        }catch (Exception e){

        }
    }

    public void refreshData(final ChannelNewsBean data, final int position) {
        try {
            title.setText(data.getT());
            // A null or "0" comment count is left out. Otherwise the formatted count is followed
            // by the same three-space padding as the source.
            if (data.getCmt_num() != null && !data.getCmt_num().equalsIgnoreCase("0")) {
                cmtNum = String.format(AppGlobal.getBaseApplication().getString(R.string.home_news_cmt_num), data.getCmt_num()) + Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
            } else {
                cmtNum = "";
            }
            String add_time = "";
            // p holds epoch seconds as a string, and null or "0" means no time text. A non-numeric
            // value throws from parseLong into the catch.
            if (data.getP() != null && !data.getP().equalsIgnoreCase("0")) {
                add_time = TimeUtils.getTimeText(new Date(Long.parseLong(data.getP()) * 1000L));
            }
            String fromStr = "";
            if (!TextUtils.isEmpty(data.getF())) {
                fromStr = data.getF() + Html.fromHtml("&nbsp;&nbsp;&nbsp;").toString();
            }
            // The pieces are joined in the order source, comments, time, and each non-empty piece
            // before the time carries its own padding.
            source.setText(fromStr + cmtNum + add_time);
            this.position = position;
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
            if (data.getEnable_dislike().equalsIgnoreCase("1")) {
                dislikeImg.setVisibility(View.VISIBLE);
            } else {
                dislikeImg.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Log.e("yindan","img0 e=" + e);
        }
    }
}
