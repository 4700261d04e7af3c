package com.qihoo.souplugin.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.msearch.view.PagerSlidingTabStrip;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin.adapter.NewsPagerAdapter;
import com.qihoo.souplugin.newschannel.ChannelActivity;
import com.qihoo.souplugin.newschannel.NewsChannelUtils;
import com.qihoo.souplugin.view.news.NewsFloatSearchView;
import com.qihoo.souplugin.view.searchview.SearchType;
import com.qihoo.souplugin.view.searchview.UrlParams;

/**
 * The news home: the search box over the tabs and pager of the user's news channels, with the entry to the
 * channel manager. A tap on the search box opens the search input.
 */
public class NewsFragment extends BaseFragment {
    static final int REQUEST_CHANNEL = 0x19;

    private ViewPager mViewPager;
    private NewsPagerAdapter mPagerAdapter;
    private PagerSlidingTabStrip mTabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        NewsFloatSearchView searchView = new NewsFloatSearchView(inflater.getContext());
        searchView.setSearchViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QEventBus.getEventBus().post(new ApplicationEvents.ShowSearchFloatFragment("",
                        SearchType.WebPage.ordinal(), UrlParams.OpenType.newTab, UrlParams.BackTo.current, "news_search"));
            }
        });
        bar.addView(searchView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView channelButton = new TextView(inflater.getContext());
        int pad = ResolutionUtil.dip2px(inflater.getContext(), 12);
        channelButton.setPadding(pad, pad, pad, pad);
        channelButton.setText("+");
        channelButton.setTextColor(getResources().getColor(R.color.green_normal));
        channelButton.setTextSize(20);
        channelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), ChannelActivity.class), REQUEST_CHANNEL);
            }
        });
        bar.addView(channelButton);
        root.addView(bar);

        mViewPager = new ViewPager(inflater.getContext());
        mViewPager.setId(View.generateViewId());
        mPagerAdapter = new NewsPagerAdapter(inflater.getContext());
        mPagerAdapter.setChannel(NewsChannelUtils.getInstance().getChannelData());
        mViewPager.setAdapter(mPagerAdapter);
        mTabs = new PagerSlidingTabStrip(inflater.getContext());
        mTabs.setViewPager(mViewPager);
        mTabs.setIndicatorColor(getResources().getColor(R.color.green_normal));
        root.addView(mTabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.tab_item_height)));
        root.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        QEventBus.getEventBus().register(this);
        QEventBus.getEventBus(NewsFragment.class.getName()).register(this);
    }

    @Override
    public void onDestroyView() {
        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(NewsFragment.class.getName()).unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mPagerAdapter.getCount() > 0) {
            mPagerAdapter.loadPage(mViewPager.getCurrentItem());
        }
    }

    /** The channel list changed in the channel manager: the pager shows the new list. */
    public void onEventMainThread(ApplicationEvents.UpdateNewsChannel event) {
        String current = mPagerAdapter.getPageKey(mViewPager.getCurrentItem());
        mPagerAdapter.clear();
        mPagerAdapter.setChannel(NewsChannelUtils.getInstance().getChannelData());
        mPagerAdapter.notifyDataSetChanged();
        mTabs.notifyDataSetChanged();
        mViewPager.setCurrentItem(mPagerAdapter.getItemPosition(current), false);
    }

    public void onEventMainThread(ApplicationEvents.NewsFragmentUserVisible event) {
        if (event.visible && mPagerAdapter.getCount() > 0) {
            mPagerAdapter.loadPage(mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHANNEL && data != null && data.getStringExtra("c_key") != null) {
            mViewPager.setCurrentItem(mPagerAdapter.getItemPosition(data.getStringExtra("c_key")), false);
        }
    }
}
