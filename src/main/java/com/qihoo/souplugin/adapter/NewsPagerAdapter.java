/*
 * Shows one news page per channel in a ViewPager, creating each page on first request and caching
 * it by channel key so it is reused later. The channel list from setChannel drives the page count,
 * titles, keys and which page type is built. Visibility is driven by two calls on each page:
 * setParentUserVisible marks it ready, and setUserVisibleHint is true only for the page
 * setPrimaryItem last chose. setReload makes getItemPosition(Object) report every page as gone, so
 * the pager rebuilds them on notifyDataSetChanged.
 */
package com.qihoo.souplugin.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.souplugin.json.ChannelEntity;
import com.qihoo.souplugin.view.news.NewsHomeView;
import com.qihoo.souplugin.view.news.NewsInfoFlowView;
import com.qihoo.souplugin.view.news.NewsLocalView;
import com.qihoo.souplugin.view.news.NewsView;

import java.util.ArrayList;

public class NewsPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Page last made primary; used to switch its hint off when another page takes over, and by
     * instantiateItem to keep the hint on only for it.
     */
    private NewsView mCurrentPrimaryItem = null;
    /**
     * Stays true until the page at position 0 is first created; only that creation skips
     * setParentUserVisible.
     */
    private boolean firstLoad = true;
    private ArrayList<ChannelEntity> channelEntities;
    private int mChildCount = 0;
    /**
     * Every page created so far; destroyItem never shrinks it, only clear does.
     */
    private ArrayList<NewsView> recyclerViews;
    private boolean reloadFirstItem;

    public NewsPagerAdapter(Context context) {
        recyclerViews = new ArrayList<NewsView>();
        this.mContext = context;
    }

    public void setChannel(ArrayList<ChannelEntity> channelEntities) {
        this.channelEntities = channelEntities;
    }

    /**
     * Empties the same list object passed to setChannel, so the caller's list is cleared too.
     */
    public void clear() {
        if (channelEntities != null) {
            channelEntities.clear();
        }
        if (recyclerViews != null) {
            recyclerViews.clear();
        }
    }

    public void setReload(boolean isReload) {
        reloadFirstItem = isReload;
    }

    /**
     * Returns the index of the first channel whose key matches, e.g. keys [a,b,c] and "c" gives 2.
     * A null list, empty key or unknown key all give 0, the same as the first channel.
     */
    public int getItemPosition(String channelKey) {

        if (channelEntities == null || TextUtils.isEmpty(channelKey)) {
            return 0;
        }

        for (int i = 0; i < channelEntities.size(); i++) {

            String key = channelEntities.get(i).getC();
            if (channelKey.equals(key)) {
                Log.e("news", "getItemPosition channelKey " + i);
                return i;
            }
        }
        return 0;
    }

    /**
     * Only marks a page that already exists in the cache; if the channel at id has no page yet,
     * nothing happens.
     */
    public void loadPage(int id) {
        ChannelEntity channelEntity = channelEntities.get(id);
        for (int i = 0; i < recyclerViews.size(); i++) {
            NewsView recyclerView = recyclerViews.get(i);
            if (recyclerView.getChannelKey().equals(channelEntity.getC())) {
                recyclerView.setParentUserVisible(true);
                recyclerView.setUserVisibleHint(true);
                Log.e("news", "force loadPage!!!!");
                break;
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.e("news", "instantiateItem position " + position);
        NewsView recyclerView = null;
        // Reusing the cached page with the same key keeps its loaded content instead of building a
        // new view.
        for (int i = 0; i < recyclerViews.size(); i++) {
            NewsView pageView = recyclerViews.get(i);
            if (pageView.getChannelKey().equals(channelEntities.get(position).getC())) {
                recyclerView = pageView;
                recyclerView.setParentUserVisible(true);
                Log.e("news", "instantiateItem view in list!");
                break;
            }
        }

        if (recyclerView == null) {
            ChannelEntity channelEntity = channelEntities.get(position);
            // The page class depends only on the channel key: "local" and "youlike" get their own
            // views, every other key gets the info-flow view.
            if ("local".equals(channelEntity.getC())) {
                recyclerView = new NewsLocalView(mContext);
            } else if ("youlike".equals(channelEntity.getC())) {
                recyclerView = new NewsHomeView(mContext);
            } else {
                recyclerView = new NewsInfoFlowView(mContext);
            }
            recyclerView.setChannel(channelEntity.getName(), channelEntity.getC());
            recyclerView.setFirstChannel(position == 0);
            // The first page at position 0 is not marked parent-visible here; every page created
            // afterwards is.
            if (!(position == 0 && firstLoad)) {
                recyclerView.setParentUserVisible(true);
            } else {
                firstLoad = false;
            }
            recyclerViews.add(recyclerView);
        }
        container.addView(recyclerView);
        // Pages start with the hint off unless already primary; setPrimaryItem turns it on.
        if (recyclerView != mCurrentPrimaryItem) {
            recyclerView.setUserVisibleHint(false);
        }
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.e("news", "destroyItem position " + position);
        NewsView recyclerView = (NewsView) object;
        container.removeView(recyclerView);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        NewsView recyclerView = (NewsView) object;

        if (recyclerView != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (recyclerView != null) {
                Log.e("news", "setPrimaryItem  true position=" + position);
                recyclerView.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = recyclerView;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Gives an empty title when no list is set, the position is past the end, or the entry is
        // null.
        if (channelEntities != null && position < channelEntities.size()) {
            ChannelEntity channelEntity = channelEntities.get(position);
            if (channelEntity != null) {
                return channelEntity.getName();
            }
        }
        return "";
    }

    public String getPageKey(int id) {
        if (channelEntities != null && id < channelEntities.size()) {
            ChannelEntity channelEntity = channelEntities.get(id);
            if (channelEntity != null) {
                return channelEntity.getC();
            }
        }
        return "";
    }

    @Override
    public int getCount() {
        return channelEntities == null ? 0 : channelEntities.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        int position;
        if (object != null && (object instanceof NewsView) && reloadFirstItem) {
            Log.e("news", "getItemPosition POSITION_NONE");
            position = POSITION_NONE;
        } else {
            position = super.getItemPosition(object);
        }
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

}
