/*
 * Shows a card of hot search queries, five at a time. refreshData stores the list, resets the page
 * index times to 0 and fills the five rows with entries 0 to 4. The refresh icon advances times,
 * and changeData then refills the rows starting at entry 5 × times. A row tap maps the tapped
 * layout to the same 5 × times offset. It posts a ShowBrowserFragment event, then a sticky
 * DoSearch event carrying that row's query.
 */
package com.qihoo.souplugin.tabhome;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.tabhome.json.HomeNewsBean;
import com.qihoo.souplugin.tabhome.json.HomeQushiBean;
import com.qihoo.souplugin.util.TimeUtils;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class HomeHotwordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context mContext;
    RelativeLayout titleLayout;
    TextView cardTitle;
    TextView timeText;
    /**
     * Entries bound by refreshData. changeData and onClick index into it with 5 × times + row.
     */
    ArrayList<HomeQushiBean> listData;
    /**
     * The five row views in display order. onClick uses a layout's index in this array as its row
     * number.
     */
    RelativeLayout[] layout = new RelativeLayout[5];
    TextView[] titleText = new TextView[5];
    TextView[] readText = new TextView[5];
    TextView[] indexText = new TextView[5];
    private ImageView refreshImg;
    Drawable hotIcon;
    private HomeNewsBean bean;
    /**
     * listNum is the size of listData at the last bind. times is the page now shown, counted from
     * 0.
     */
    private int listNum = 0;
    private int times = 0;

    public HomeHotwordViewHolder(View itemView,Context context) {
        super(itemView);
        mContext = context;
        layout[0] = (RelativeLayout) itemView.findViewById(R.id.layout1);
        layout[1] = (RelativeLayout) itemView.findViewById(R.id.layout2);
        layout[2] = (RelativeLayout) itemView.findViewById(R.id.layout3);
        layout[3] = (RelativeLayout) itemView.findViewById(R.id.layout4);
        layout[4] = (RelativeLayout) itemView.findViewById(R.id.layout5);
        titleText[0] = (TextView) itemView.findViewById(R.id.hot_title1);
        titleText[1] = (TextView) itemView.findViewById(R.id.hot_title2);
        titleText[2] = (TextView) itemView.findViewById(R.id.hot_title3);
        titleText[3] = (TextView) itemView.findViewById(R.id.hot_title4);
        titleText[4] = (TextView) itemView.findViewById(R.id.hot_title5);
        readText[0] = (TextView) itemView.findViewById(R.id.hot_read1);
        readText[1] = (TextView) itemView.findViewById(R.id.hot_read2);
        readText[2] = (TextView) itemView.findViewById(R.id.hot_read3);
        readText[3] = (TextView) itemView.findViewById(R.id.hot_read4);
        readText[4] = (TextView) itemView.findViewById(R.id.hot_read5);
        indexText[0] = (TextView) itemView.findViewById(R.id.hot_index1);
        indexText[1] = (TextView) itemView.findViewById(R.id.hot_index2);
        indexText[2] = (TextView) itemView.findViewById(R.id.hot_index3);
        indexText[3] = (TextView) itemView.findViewById(R.id.hot_index4);
        indexText[4] = (TextView) itemView.findViewById(R.id.hot_index5);
        timeText = (TextView) itemView.findViewById(R.id.msg_item_time);
        cardTitle = (TextView) itemView.findViewById(R.id.msg_item_title);
        titleLayout = (RelativeLayout) itemView.findViewById(R.id.msg_item_title_layout);
        refreshImg = (ImageView) itemView.findViewById(R.id.hot_refresh);
        refreshImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances one page and wraps to 0 once times reaches listNum / 5, the
                // number of full pages. With 12 entries, 12 / 5 is 2, so times cycles 0, 1, 0 and
                // pages start at entries 0 and 5. With fewer than 5 entries, times stays at 0.
                ObjectAnimator.ofFloat(refreshImg, "rotation", 0.0f, 360f).setDuration(400L).start();
                times++;
                if (times >= listNum / 5) {
                    times = 0;
                }
                changeData(times);
                QdasManager.getInstance().onEvent("home_hot_change");
            }
        });
        // setCompoundDrawables draws a drawable at its current bounds, so the icon is sized once
        // here and the same instance is reused for every row.
        hotIcon = context.getResources().getDrawable(R.drawable.home_hotword_hot);
        //这一步必须要做,否则不会显示.
        hotIcon.setBounds(0, 0, hotIcon.getIntrinsicWidth(), hotIcon.getIntrinsicHeight());
        layout[0].setOnClickListener(this);
        layout[1].setOnClickListener(this);
        layout[2].setOnClickListener(this);
        layout[3].setOnClickListener(this);
        layout[4].setOnClickListener(this);
    }

    /**
     * Row i shows rank 5 × times + i + 1 and entry 5 × times + i, so page 1 shows ranks 6 to 10
     * from entries 5 to 9. An entry whose is_new is "1" gets the hot icon 4dp from the text. Other
     * rows have their drawables cleared, because a reused row may still hold the icon. Each row
     * fades in from 0.3 alpha over 400 ms. If the list ends inside the page, get throws, the catch
     * stops the loop, and the remaining rows keep their previous text.
     */
    private void changeData(int times) {
        try {
            for (int i = 0; i < 5; i++) {
                indexText[i].setText(String.valueOf(5 * times + i + 1));
                titleText[i].setText(listData.get(5 * times + i).getQuery());
                if (listData.get(5 * times + i).getIs_new().equalsIgnoreCase("1")) {
                    titleText[i].setCompoundDrawables(null, null, hotIcon, null);
                    titleText[i].setCompoundDrawablePadding(ResolutionUtil.dip2px(mContext, 4));
                } else {
                    titleText[i].setCompoundDrawables(null, null, null, null);
                }
                readText[i].setText(String.format(mContext.getString(R.string.home_news_hotword_read), listData.get(5 * times + i).getHot()));
                ObjectAnimator.ofFloat(layout[i], "alpha", 0.3f, 1f).setDuration(400L).start();
            }
        } catch (Exception e) {
        }
    }

    public void refreshData(HomeNewsBean data, int listPosition, boolean killedCache) {
        try {
            bean = data;
            if (killedCache) {
                itemView.setBackgroundResource(R.color.white);
            }
            // Rebinding always returns to the first page, which matches the rows filled below.
            times = 0;
            listData = data.getList();
            listNum = listData.size();
            // An empty system label hides the whole title bar, including the time and the refresh
            // icon. Only a titled card with more than 5 entries offers paging.
            if (TextUtils.isEmpty(data.getSystem())) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                cardTitle.setText(data.getSystem());
                // The time field holds seconds since the epoch as a string. Multiplying by 1000L
                // gives milliseconds in long arithmetic for Date.
                timeText.setText(TimeUtils.getTimeText(new Date(Long.parseLong(data.getTime()) * 1000L)));
                if (listNum > 5) {
                    refreshImg.setVisibility(View.VISIBLE);
                } else {
                    refreshImg.setVisibility(View.GONE);
                }
            }
            // Fills the rows the same way as changeData with times 0, but without the fade. A list
            // with fewer than five entries throws from get; the catch logs it, and the later rows
            // stay as they were.
            for (int i = 0; i < 5; i++) {
                indexText[i].setText(String.valueOf(i + 1));
                titleText[i].setText(listData.get(i).getQuery());
                if (listData.get(i).getIs_new().equalsIgnoreCase("1")) {
                    titleText[i].setCompoundDrawables(null, null, hotIcon, null);
                    titleText[i].setCompoundDrawablePadding(ResolutionUtil.dip2px(mContext, 4));
                } else {
                    titleText[i].setCompoundDrawables(null, null, null, null);
                }
                readText[i].setText(String.format(mContext.getString(R.string.home_news_hotword_read), listData.get(i).getHot()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        String clickText = "";
        int id = v.getId();
        // row is -1 for a view that is not in layout. Otherwise the guard drops a tap on a row
        // whose entry lies past the list end; for example, times 1 and row 3 need at least 9
        // entries.
        int row = Arrays.asList(layout).indexOf(v);
        if (row >= 0 && 5 * times + row >= listData.size()) {
            return;
        }
        if (id == R.id.layout1) {
            clickText = listData.get(5 * times).getQuery();
        } else if (id == R.id.layout2) {
            clickText = listData.get(5 * times + 1).getQuery();
        } else if (id == R.id.layout3) {
            clickText = listData.get(5 * times + 2).getQuery();
        } else if (id == R.id.layout4) {
            clickText = listData.get(5 * times + 3).getQuery();
        } else if (id == R.id.layout5) {
            clickText = listData.get(5 * times + 4).getQuery();
        }
        // The browser event goes first. The search is posted sticky, so it stays available to a
        // subscriber that registers after this post.
        QEventBus.getEventBus().post(new ApplicationEvents.ShowBrowserFragment());
        QEventBus.getEventBus().postSticky(new SearchBrowserEvents.DoSearch(clickText, "mso_app_home_trends_search",
                SearchType.WebPage.ordinal(), UrlParams.OpenType.replace, UrlParams.BackTo.home));
    }
}
