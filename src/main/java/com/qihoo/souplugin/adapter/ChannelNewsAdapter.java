/*
 * Feeds a RecyclerView with a channel's news rows, picking a layout and holder from each bean's
 * app view type number. setData turns each fetched bean's style string into that number through
 * resetViewType, then merges the batch at the top (pull-down) or bottom, keeping one footer row
 * last. setLoadingMode swaps the list for four placeholder rows until real data arrives. Binding
 * reads the footer state, the loading flags and the scroll state inherited from
 * ChannelBaseAdapter. Only in the video channel does setChannel create the pre-cache map, keyed by
 * each bean's R value, and only there do scroll-state changes trigger rebinds.
 */
package com.qihoo.souplugin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.ChannelNewsBean;
import com.qihoo.souplugin.tabhome.ChannelVideoViewHolder;
import com.qihoo.souplugin.tabhome.HomeImg0ViewHolder;
import com.qihoo.souplugin.tabhome.HomeImg3ViewHolder;
import com.qihoo.souplugin.tabhome.HomeImgBigViewHolder;
import com.qihoo.souplugin.tabhome.HomeImgSmallViewHolder;
import com.qihoo.souplugin.tabhome.HomeRefreshViewHolder;
import com.qihoo.souplugin.tabhome.HomeVideoViewHolder;
import com.qihoo.souplugin.view.news.NewsFooterHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ChannelNewsAdapter extends ChannelBaseAdapter  {

    /**
     * Rows in display order: real items, up to four type-3 placeholders, a type-7 refresh hint and
     * a trailing type-2 footer all share this one list.
     */
    private ArrayList<ChannelNewsBean> mDataList;
    /**
     * Footer state handed to the footer holder on every bind; it starts at 4 and clearData resets
     * it to 4.
     */
    private int mFooterState = 4;
    /**
     * A footer row is appended only when the list holds more than this many rows, so five or more.
     */
    private final int FOOTER_VISIBLE_MIN_SIZE = 4;
    private NewsInfoFlowListener newsInfoFlowListener;
    private int videoHeight = 0;
    /**
     * Set by setChannel; only the value "video" turns on the pre-cache map and the scroll-driven
     * rebinds in setScrollState.
     */
    private String channelKey = "";

    /**
     * Passed unchanged to every type-8 holder on bind; set through setVideoPlayFormat.
     */
    private String videoPlayCurrentList;

    public ChannelNewsAdapter(Context context, NewsInfoFlowListener newsInfoFlowListener) {
        super(context);
        setHasStableIds(true);
        mDataList = new ArrayList<ChannelNewsBean>();
        this.newsInfoFlowListener = newsInfoFlowListener;
        // The height is 16:9 of the screen width less 10dp on each side. Example: a 1080px screen
        // at density 3 gives 1080 - 30 * 2 = 1020, and 1020 * 9 / 16 = 573 after integer division.
        int width = ResolutionUtil.getScreenWidth(context) - ResolutionUtil.dip2px(context, 10) * 2;
        videoHeight = width * 9 / 16;
    }

    public void setChannel(String channel) {
        this.channelKey = channel;
        if ("video".equals(channel)) {
            // Only the video channel gets a map; other channels leave it null, which makes both
            // preCache methods return at once.
            mPreCacheMap = new HashMap<>(32);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        // The view type comes from getItemViewType, which returns the bean's app view type, so
        // every number set in resetViewType, setData, addRefreshView or setLoadingMode needs a
        // case here; an unmatched number returns null.
        switch (i) {
            case 0: // small image
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_home_list_img_small, viewGroup, false);
                viewHolder = new HomeImgSmallViewHolder(v, mContext, newsInfoFlowListener, false);
                break;
            case 1: // no image
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_home_list_img0, viewGroup, false);
                viewHolder = new HomeImg0ViewHolder(v, newsInfoFlowListener, false);
                break;
            case 2: // footer
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_list_footer, viewGroup, false);
                viewHolder = new NewsFooterHolder(v, false);
                ((NewsFooterHolder) viewHolder).setFooterListener(newsInfoFlowListener);
                break;
            case 3: // loading placeholder
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item_loading, viewGroup, false);
                viewHolder = new NewsLoadingViewHolder(v);
                break;
            case 4: // multiple images
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_home_list_img3, viewGroup, false);
                viewHolder = new HomeImg3ViewHolder(v, mContext, newsInfoFlowListener, false);
                break;
            case 5: // large image
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_home_list_img_big, viewGroup, false);
                viewHolder = new HomeImgBigViewHolder(v, mContext, newsInfoFlowListener, false);
                break;
            case 6: // video
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_home_list_video, viewGroup, false);
                viewHolder = new HomeVideoViewHolder(v, mContext, newsInfoFlowListener, false);
                break;

            case 7: // refresh hint
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_home_list_refresh, viewGroup, false);
                viewHolder = new HomeRefreshViewHolder(v, newsInfoFlowListener);
                break;

            case 8: // video in the video channel
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_home_list_video_channel, viewGroup, false);
                viewHolder = new ChannelVideoViewHolder(v, mContext, newsInfoFlowListener, videoHeight);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Switches on the bean's stored type rather than on the holder's class; this matches the
        // created holder because getItemViewType reads the same field. Type 7 has no case, so
        // refresh hints keep what their holder built.
        ChannelNewsBean model = mDataList.get(i);
        switch (model.getApp_view_type()) {
            case 0:
                HomeImgSmallViewHolder imgSmallViewHolder = (HomeImgSmallViewHolder) viewHolder;
                imgSmallViewHolder.refreshData(model, i);
                break;
            case 1:
                HomeImg0ViewHolder img0ViewHolder = (HomeImg0ViewHolder) viewHolder;
                img0ViewHolder.refreshData(model, i);
                break;
            case 2:
                NewsFooterHolder footerViewHolder = (NewsFooterHolder) viewHolder;
                footerViewHolder.refreshData(mFooterState);
                break;
            case 3:
                NewsLoadingViewHolder loadingViewHolder = (NewsLoadingViewHolder) viewHolder;
                loadingViewHolder.refreshData(loadingAnimation);
                break;
            case 4:
                HomeImg3ViewHolder img3ViewHolder = (HomeImg3ViewHolder) viewHolder;
                img3ViewHolder.refreshData(model, i);
                break;
            case 5:
                HomeImgBigViewHolder imgBigViewHolder = (HomeImgBigViewHolder) viewHolder;
                imgBigViewHolder.refreshData(model, i);
                break;
            case 6:
                HomeVideoViewHolder videoViewHolder = (HomeVideoViewHolder) viewHolder;
                videoViewHolder.refreshData(model, i);
                break;
            case 8:
                ChannelVideoViewHolder video2ViewHolder = (ChannelVideoViewHolder) viewHolder;
                // The last argument is false while the scroll state is 2; setScrollState rebinds
                // every row when that state ends in the video channel.
                video2ViewHolder.refreshData(model, i, videoPlayCurrentList, mScrollState != 2);
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        ChannelNewsBean newsBean = mDataList.get(position);
        return newsBean.getApp_view_type();
    }

    @Override
    public int getItemCount() {
        if (mDataList == null) {
            mDataList = new ArrayList<ChannelNewsBean>();
        }
        return mDataList.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so a row's id shifts whenever rows are inserted or removed above
        // it.
        return i;
    }

    /**
     * Merges a fetched batch. With pullDown it goes on top and -1 is returned; otherwise it is
     * appended and the index of its first row is returned. A null or empty batch changes nothing
     * and also gives -1. Example: 10 items plus a footer (11 rows), append 5: the footer is
     * dropped (10), 10 is returned, the list grows to 15 and a new footer makes 16.
     */
    public int setData(boolean pullDown, ArrayList<ChannelNewsBean> dataList, boolean cleanData, String channelKey, int requestCount) {

        int listIndex = -1;
        if (dataList != null && dataList.size() > 0) {
            if (cleanData) {
                mDataList.clear();
            }
            // Leaving loading mode wipes the four placeholders before real rows go in; outside
            // loading mode this call does nothing.
            setLoadingMode(false);

            // Types are stamped on the new batch before the merge, so the positions 1..n it
            // records count within this batch, not within the whole list.
            resetViewType(dataList, channelKey, requestCount);
            // The old footer is dropped here so that exactly one footer ends up last after the
            // merge.
            if (mDataList.size() > 0) {
                ChannelNewsBean footerModel = mDataList.get(mDataList.size() - 1);
                if (2 == footerModel.getApp_view_type()) {
                    mDataList.remove(mDataList.size() - 1);
                }
            }
            if (pullDown) {

                // Appends a type-7 hint to the end of the new batch, so it lands between the fresh
                // rows and the older ones. With an empty list (first load or cleanData) no hint is
                // added.
                addRefreshView(dataList);

                mDataList.addAll(0, dataList);
            } else {
                listIndex = mDataList.size();
                mDataList.addAll(dataList);
            }
            if (mDataList.size() > FOOTER_VISIBLE_MIN_SIZE) {
                ChannelNewsBean footerModel = new ChannelNewsBean();
                footerModel.setApp_view_type(2);
                mDataList.add(footerModel);
            }
            notifyDataSetChanged();
        }
        return listIndex;
    }

    // maps each item's style to its view type and stamps the channel/position/refresh info
    private void resetViewType(ArrayList<ChannelNewsBean> dataList, String channelKey, int requestCount) {
        // Every bean needs a non-null style, and video beans need a non-null channelKey, because
        // equalsIgnoreCase is called on them. Any style other than the four named ones becomes
        // type 1.
        for (int i = 0; i < dataList.size(); i++) {
            ChannelNewsBean bean = dataList.get(i);
            if (bean.getStyle().equalsIgnoreCase("video")) {
                if (channelKey.equalsIgnoreCase("video")) {
                    bean.setApp_view_type(8);
                } else {
                    bean.setApp_view_type(6);
                }
                // Counts one show event per video bean in each merged batch, at merge time rather
                // than when the row scrolls into view.
                QdasManager.getInstance().onEvent("home_video_show");
            } else if (bean.getStyle().equalsIgnoreCase("large-img")) {
                bean.setApp_view_type(5);
            } else if (bean.getStyle().equalsIgnoreCase("right-img")) {
                bean.setApp_view_type(0);
            } else if (bean.getStyle().equalsIgnoreCase("multi-img")) {
                bean.setApp_view_type(4);
            } else {
                bean.setApp_view_type(1);
            }
            bean.setApp_channel(channelKey);
            bean.setApp_view_position(i + 1);
            bean.setApp_view_refresh(requestCount);
            // Every bean in the batch gets the current time as it is merged.
            bean.setApp_timestamp(String.valueOf(System.currentTimeMillis()));
        }
    }

    @Override
    public void clearData() {
        // Keeps the same list object and does not notify; setData and setLoadingMode(true) notify
        // after refilling.
        if (mDataList != null) {
            mDataList.clear();
        }
        mFooterState = 4;
    }


    public void removeData(int position) {
        try {
            // Removes one row and rebinds all remaining rows so their holders get the new
            // positions; any exception, such as one from an out-of-range position, is caught and
            // ignored.
            mDataList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(0, mDataList.size());
        } catch (Exception e) {
        }
    }

    @Override
    public void setLoadingMode(boolean isLoadingMode) {
        // Entering loading mode replaces all rows with four type-3 placeholders and resets the
        // footer state through clearData.
        if (isLoadingMode) {
            this.isLoadingMode = true;
            this.loadingAnimation = true;
            clearData();
            for (int i = 0; i < 4; i++) {
                ChannelNewsBean loadingBean = new ChannelNewsBean();
                loadingBean.setApp_view_type(3);
                mDataList.add(loadingBean);
            }
            notifyDataSetChanged();
        } else {
            // Clears only when leaving loading mode, so a call while real rows are shown keeps
            // them.
            if (this.isLoadingMode) {
                this.isLoadingMode = false;
                this.loadingAnimation = false;
                clearData();
            }
        }
    }

    @Override
    public void setLoadingAnimation(boolean loadingAnimation) {
        this.loadingAnimation = loadingAnimation;
        notifyDataSetChanged();
    }

    @Override
    public boolean isLoadingMode() {
        return isLoadingMode;
    }

    @Override
    public boolean isLoadingAnimation() {
        return loadingAnimation;
    }

    @Override
    public void showError() {
        // Rebinds only while placeholders are shown, so they pick up the current loadingAnimation
        // value.
        if (isLoadingMode) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void setScrollState(int state) {
        super.setScrollState(state);

        if ("video".equals(channelKey)) {
            // mScrollState and mPreScrollState are inherited, set by the super call above; a
            // rebind happens only on the step out of state 2.
            if (mScrollState != 2 && mPreScrollState == 2) {
                // leaving scroll state 2, refresh holders for the video player
                notifyDataSetChanged();
            }
        }
    }

    public ChannelNewsBean getItemBean(int position) {
        // Returns null for a position outside the list instead of throwing.
        if (mDataList != null && position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public void setFooterState(int state) {
        mFooterState = state;
        // The footer holder reads mFooterState on bind, so a rebind is needed for the new state to
        // show; an empty list has nothing to rebind.
        if (mDataList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    private void removeRefreshView() {
        int findPos = -1;
        // Only the first type-7 row is removed; addRefreshView calls this before adding a new
        // hint, so each pull-down moves the hint instead of adding a second one.
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getApp_view_type() == 7) {
                findPos = i;
                break;
            }
        }
        if (findPos != -1) {
            mDataList.remove(findPos);
        }
    }

    private void addRefreshView(ArrayList<ChannelNewsBean> dataList) {
        if (mDataList.size() > 0) {
            removeRefreshView();
            ChannelNewsBean headerModel = new ChannelNewsBean();
            headerModel.setApp_view_type(7);
            dataList.add(headerModel);
        }
    }

    /*cache begin*/
    private Map<String, Integer> mPreCacheMap;
    /**
     * Row index skipped by both preCache methods; the starting value -1 matches no row.
     */
    private int mCurVideIndex = -1;

    @Override
    public void setVisibleItem(int first, int last) {
        super.setVisibleItem(first, last);
    }

    /**
     * Records each row in the inclusive range that has both a play URL and an R value, mapping
     * that R to the row index. The range is clipped to the list size. The method does nothing
     * without the video-channel map or with a negative first index.
     */
    public void preCache(int firstItemIndex, int lastItemIndex) {
        Log.e("LocalServer", "preCache firstItemIndex = " + firstItemIndex);
        if (mDataList == null || mPreCacheMap == null || mDataList.size() <= 0 || firstItemIndex < 0) {
            return;
        }
        for (int i = firstItemIndex; i <= lastItemIndex && i < mDataList.size(); i++) {
            ChannelNewsBean curBean = mDataList.get(i);
            if (curBean == null || TextUtils.isEmpty(curBean.getPlayUrl()) || TextUtils.isEmpty(curBean.getR())) {
                continue;
            }
            String rid = curBean.getR();
            // An R already in the map keeps its first index, so scrolling back over the same rows
            // adds nothing.
            if (i != mCurVideIndex && mPreCacheMap.get(rid) == null) {
                mPreCacheMap.put(rid, i);
                Log.e("LocalServer", "pre cache: " + i + " rid: " + rid + " url: " + curBean.getPlayUrl());
            }
        }
    }

    /**
     * Single-row form of the range method. getItemBean returns null for an out-of-range index, and
     * that ends the call early.
     */
    public void preCache(int index) {
        if (mDataList == null || mPreCacheMap == null) {
            return;
        }
        ChannelNewsBean curBean = getItemBean(index);
        if (curBean == null || TextUtils.isEmpty(curBean.getPlayUrl()) || TextUtils.isEmpty(curBean.getR())) {
            return;
        }
        String rid = curBean.getR();
        if (index != mCurVideIndex && mPreCacheMap.get(rid) == null) {
            mPreCacheMap.put(rid, index);
            Log.e("LocalServer", "pre cache: " + index + " rid: " + rid + " url: " + curBean.getPlayUrl());
        }
    }

    /**
     * Drops the first entry whose recorded index equals the given one; other entries with that
     * index stay.
     */
    public void cancelPrecache(int index) {
        if (mPreCacheMap != null) {
            Iterator<Map.Entry<String, Integer>> iter = mPreCacheMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                int value = entry.getValue();
                if (value == index) {
                    String key = entry.getKey();
                    mPreCacheMap.remove(key);
                    Log.e("LocalServer", "cancelPrecache " + index);
                    // Stopping right after the map removal keeps the iterator from advancing over
                    // a changed map, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    /**
     * Only logs each recorded index; the map keeps all its entries.
     */
    public void cancelPrecacheAll() {
        if (mPreCacheMap != null) {
            Iterator<Map.Entry<String, Integer>> iter = mPreCacheMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                String key = entry.getKey();
                int value = entry.getValue();
                Log.e("LocalServer", "cancelPrecacheAll " + value);
            }
        }
    }

    public void preCacheImage(int i) {

    }
    /*cache end*/

    public void setVideoPlayFormat(String format) {
        videoPlayCurrentList = format;
    }

    /**
     * Sets the liked flag on the first row whose R matches video_rid ignoring case, then rebinds
     * every row. An empty or null rid does nothing and skips the rebind.
     */
    public void RefreshVideoData(String video_rid, boolean isliked) {
        if (!TextUtils.isEmpty(video_rid)) {
            for (int i = 0; i < mDataList.size(); i++) {
                String aid = mDataList.get(i).getR();
                if (video_rid.equalsIgnoreCase(aid)) {
                    mDataList.get(i).setApp_video_isLiked(isliked);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
