package com.qihoo.souplugin.view.news;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.adapter.ChannelBaseAdapter;
import com.qihoo.souplugin.view.ultrapulltorefresh.PtrFrameLayout;
import com.qihoo.souplugin.view.ultrapulltorefresh.PtrHandler;
import com.qihoo.souplugin.view.ultrapulltorefresh.PtrNewsFrameLayout;

/**
 * One page of the news pager: a channel's list in a pull-to-refresh frame, with a pop text over
 * it. The first time the page is shown (its own and its parent's visibility both on) it loads its
 * list; a pull down refreshes it. Subclasses make the adapter and the requests of their channel.
 */
public abstract class NewsView extends FrameLayout {
    protected boolean debug = false;
    protected String channelName;
    protected String channelKey;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected ChannelBaseAdapter homeAdapter;
    protected PtrNewsFrameLayout refreshLayout;
    protected NewsPopText mPopText;
    protected boolean loadingMore = false;
    protected boolean firstRequest = true;
    protected boolean parentUserVisible = false;
    protected boolean isVisible = false;
    private boolean firstChannel;
    private boolean initialized;

    public NewsView(Context context) {
        super(context);
        initViews(context);
    }

    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        refreshLayout = new PtrNewsFrameLayout(context);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout.addView(recyclerView, new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return !recyclerView.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestData(false);
            }
        });
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int pad = ResolutionUtil.dip2px(context, 8);
        TextView popText = new TextView(context);
        popText.setBackgroundColor(getResources().getColor(R.color.green_normal));
        popText.setTextColor(Color.WHITE);
        popText.setGravity(Gravity.CENTER);
        popText.setPadding(pad, pad, pad, pad);
        popText.setVisibility(GONE);
        addView(popText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mPopText = new NewsPopText(popText);

        TextView locationText = new TextView(context);
        locationText.setId(R.id.pop_text_location);
        locationText.setText(R.string.news_local_location_tip);
        locationText.setBackgroundColor(getResources().getColor(R.color.c3));
        locationText.setTextColor(Color.WHITE);
        locationText.setPadding(pad, pad, pad, pad);
        locationText.setVisibility(GONE);
        addView(locationText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Sets the page's channel; the first call makes the listener and the adapter. */
    public void setChannel(String name, String c) {
        channelName = name;
        channelKey = c;
        if (!initialized) {
            initialized = true;
            initListener();
            initAdapter();
        }
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setFirstChannel(boolean firstChannel) {
        this.firstChannel = firstChannel;
    }

    /** Whether the news pager itself is on screen. */
    public void setParentUserVisible(boolean visible) {
        parentUserVisible = visible;
        loadIfShown();
    }

    /** Whether this page is the pager's current page. */
    public void setUserVisibleHint(boolean visible) {
        isVisible = visible;
        if (!visible) {
            cancelVideoPrecache();
        }
        loadIfShown();
    }

    private void loadIfShown() {
        if (isVisible && parentUserVisible && firstRequest && homeAdapter != null && !loadingMore) {
            if (homeAdapter.getItemCount() == 0) {
                homeAdapter.setLoadingMode(true);
            }
            requestData(true);
        }
    }

    public void startPopText(String text) {
        mPopText.showText(text);
    }

    /** Opens the header and refreshes as if the user had pulled the list down. */
    public void autoPullDown() {
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    /** A request failed: the list shows its error state and the header closes. */
    protected void showError() {
        if (homeAdapter != null) {
            homeAdapter.showError();
        }
        refreshLayout.refreshComplete();
    }

    /** The name of a card layout in the statistics. */
    public String getViewTypeString(int viewType) {
        switch (viewType) {
            case 0:
                return "1pic";
            case 1:
                return "text";
            case 4:
                return "3pic";
            case 5:
                return "largepic";
            case 6:
            case 8:
                return "video";
            default:
                return "";
        }
    }

    /**
     * Reports the cards that come to rest on screen and tells the adapter what is visible; a list that comes to
     * rest at its end (the footer) loads its next page, as each view's loadMore does.
     */
    protected void initListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastFirst = -1;
            private int lastLast = -1;

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (homeAdapter != null) {
                    homeAdapter.setScrollState(newState);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    for (int i = first; i >= 0 && i <= last; i++) {
                        newsShow(i);
                    }
                    preVideoCache();
                    if (homeAdapter != null && last >= homeAdapter.getItemCount() - 1 && !loadingMore) {
                        homeAdapter.setFooterState(2);
                        requestMoreData();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                if (homeAdapter != null) {
                    homeAdapter.setVisibleItem(first, last);
                }
                for (int i = lastFirst; i >= 0 && i <= lastLast; i++) {
                    if (i < first || i > last) {
                        itemInvisible(i);
                    }
                }
                lastFirst = first;
                lastLast = last;
            }
        });
    }

    protected abstract void initAdapter();

    /** Loads the list: clean for a first load, else a refresh at the top. */
    protected abstract void requestData(boolean clean);

    protected abstract void requestMoreData();

    /** Reports that the card at position was shown. */
    protected abstract void newsShow(int position);

    /** The card at position left the screen. */
    protected void itemInvisible(int position) {
    }

    protected void preVideoCache() {
    }

    protected void cancelVideoPrecache() {
    }
}
