/*
 * Binds a text-only news row. refreshData fills the title, an optional score and a "source • time"
 * line from a NewsHotBean, and stores the URL and title. onClick passes those stored values to the
 * listener. The time comes from pdate if present; otherwise from cdate on the home list or from
 * the timestamp in seconds elsewhere. Both kinds are turned into display text by TimeUtils.
 * Subclasses call refreshData first and then add their images.
 */
package com.qihoo.souplugin.view.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.NewsHotBean;
import com.qihoo.souplugin.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private TextView titleView;
    private TextView scoreView;
    private TextView sourceView;
    private NewsInfoFlowListener mListener;
    private boolean isHome;
    /**
     * A format string with one argument, filled with the bean's score.
     */
    private String newsScore = "";
    private String mUrl = "";
    private String mTitle = "";
    private String scoreDivider = "";
    public NewsTextViewHolder(View itemView,Context mContext,NewsInfoFlowListener listener,boolean isHome) {
        super(itemView);
        mListener = listener;
        this.isHome = isHome;
        titleView = (TextView) itemView.findViewById(R.id.news_item_title);
        scoreView = (TextView) itemView.findViewById(R.id.news_item_score);
        sourceView = (TextView) itemView.findViewById(R.id.news_item_source);
        newsScore = itemView.getResources().getString(R.string.news_score);
        // The divider is a non-breaking space, a bullet and another non-breaking space, placed
        // between the source and the time.
        scoreDivider = Html.fromHtml("&nbsp;&#8226;&nbsp;").toString();
        itemView.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    public void refreshData(NewsHotBean bean,int position){
        if(bean != null) {
            mUrl = bean.getTransfer_news_url();
            mTitle = bean.getNews_title();
            titleView.setText(mTitle);
            // The score line is empty when the bean has no score.
            scoreView.setText(TextUtils.isEmpty(bean.getScore())?"":String.format(newsScore,bean.getScore()));
            String pdate = bean.getPdate();
            // pdate is parsed as "yyyy-MM-dd HH:mm". Without it, home rows try cdate in the same
            // format, and other rows read timestamp as seconds. For example, timestamp
            // "1500000000" becomes 1500000000000 ms before formatting. A non-numeric timestamp is
            // ignored and pdate stays unchanged.
            if(TextUtils.isEmpty(pdate)){
                if (isHome) {
                    pdate = bean.getCdate();
                    if(!TextUtils.isEmpty(pdate)) {
                        pdate = getTimeText(pdate);
                    }
                } else if (!TextUtils.isEmpty(bean.getTimestamp())) {
                    try {
                        pdate = getTimeText(Long.parseLong(bean.getTimestamp()));
                    } catch (NumberFormatException e) {
                    }
                }
            }else{
                pdate = getTimeText(pdate);
            }

            // A missing media site is replaced with the default string and written back into the
            // bean, so later binds of the same bean see it too.
            if(TextUtils.isEmpty(bean.getMedia_site())){
                bean.setMedia_site(AppGlobal.getBaseApplication().getResources().getString(R.string.media_site));
            }
            sourceView.setText(bean.getMedia_site() + scoreDivider + pdate);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The click is only forwarded when the clicked view's id is one of the four item layouts;
        // the handler is registered on itemView, so the row's root id must match one of them.
        if (id == R.id.news_item_img_layout ||id == R.id.news_item_text_layout ||id == R.id.news_item_tuji_layout ||id == R.id.news_item_big_layout ) {
            mListener.onclick(mUrl,mTitle);

        }
    }

    /**
     * Returns an empty string when the text does not match "yyyy-MM-dd HH:mm", so the source line
     * then ends with the divider.
     */
    private String getTimeText(String pdate){
        String timeText;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d=sdf.parse(pdate);
            timeText = TimeUtils.getTimeText(d);
        } catch (Exception e) {
            timeText = "";
            LogUtils.e(e);
        }
        return timeText;
    }

    private String getTimeText(long time){
        String timeText;
        // The value is in seconds, so it is multiplied by 1000 to get the milliseconds that Date
        // expects.
        Date date =new Date(time*1000);
        timeText = TimeUtils.getTimeText(date);
        return timeText;
    }
}
