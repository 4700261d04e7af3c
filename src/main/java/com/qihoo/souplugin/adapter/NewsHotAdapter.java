/*
 * Feeds a RecyclerView with hot-news rows whose layout and holder come from each NewsHotBean's
 * news view type. getItemViewType can rewrite a bean's type 0 to 1 or 5 from its image URL and
 * lightbox flag; onBindViewHolder then switches on that stored value, so creation and binding
 * agree. setData merges a batch at the top or bottom and keeps a single footer last.
 * setLoadingMode replaces the list with four placeholder rows until real data arrives. The isHome
 * flag is handed to most holders, and the footer state and loadingAnimation are read on each bind.
 */
package com.qihoo.souplugin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.NewsHotBean;
import com.qihoo.souplugin.view.news.NewsBigImgViewHolder;
import com.qihoo.souplugin.view.news.NewsFooterHolder;
import com.qihoo.souplugin.view.news.NewsImgViewHolder;
import com.qihoo.souplugin.view.news.NewsTextViewHolder;
import com.qihoo.souplugin.view.news.NewsTujiViewHolder;
import com.qihoo.souplugin.view.news.NewsVideoViewHolder;

import java.util.ArrayList;

public class NewsHotAdapter extends ChannelBaseAdapter {

    /**
     * Rows in display order: real items, up to four type-3 placeholders and one trailing type-2
     * footer.
     */
    private ArrayList<NewsHotBean> mDataList;
    /**
     * Handed to the footer holder on each bind; it starts at 4 and clearData resets it to 4.
     */
    private int mFooterState = 4;
    /**
     * A footer row is appended only when the list holds more than this many rows.
     */
    private final int FOOTER_VISIBLE_MIN_SIZE = 4;
    private boolean isHome;

    private NewsInfoFlowListener newsInfoFlowListener;
    /**
     * Declared here, so the loading-mode methods below read and write this field rather than any
     * inherited one.
     */
    private boolean isLoadingMode;
    private boolean isHidden;

    public NewsHotAdapter(Context context, NewsInfoFlowListener newsInfoFlowListener, boolean isHome) {
        super(context);
        setHasStableIds(true);
        this.isHome = isHome;
        mDataList = new ArrayList<NewsHotBean>();
        this.newsInfoFlowListener = newsInfoFlowListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        // Every type getItemViewType can return (0 to 6) has a case; any other number yields null.
        switch (i) {
            case 0: // image
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item_img, viewGroup, false);
                viewHolder = new NewsImgViewHolder(v, mContext, newsInfoFlowListener, isHome);
                break;
            case 1: // text
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item_text, viewGroup, false);
                viewHolder = new NewsTextViewHolder(v, mContext, newsInfoFlowListener, isHome);
                break;
            case 2: // footer
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_list_footer, viewGroup, false);
                viewHolder = new NewsFooterHolder(v, isHome);
                ((NewsFooterHolder) viewHolder).setFooterListener(newsInfoFlowListener);
                break;
            case 3: // loading placeholder
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item_loading, viewGroup, false);
                viewHolder = new NewsLoadingViewHolder(v);
                break;
            case 4: // image gallery
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item_tuji, viewGroup, false);
                viewHolder = new NewsTujiViewHolder(v, mContext, newsInfoFlowListener, isHome);
                break;
            case 5: // big image
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item_big, viewGroup, false);
                viewHolder = new NewsBigImgViewHolder(v, mContext, newsInfoFlowListener, isHome);
                break;
            case 6: // video
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item_video, viewGroup, false);
                viewHolder = new NewsVideoViewHolder(v, newsInfoFlowListener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        NewsHotBean model = mDataList.get(i);
        // The switch reads the type that getItemViewType may already have rewritten, so the holder
        // created for a row always matches the cast here.
        switch (model.getNews_view_type()) {
            case 0:
                NewsImgViewHolder imgViewHolder = (NewsImgViewHolder) viewHolder;
                imgViewHolder.refreshData(model, i);
                break;
            case 1:
                NewsTextViewHolder textViewHolder = (NewsTextViewHolder) viewHolder;
                textViewHolder.refreshData(model, i);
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
                NewsTujiViewHolder tujiViewHolder = (NewsTujiViewHolder) viewHolder;
                tujiViewHolder.refreshData(model, i);
                break;
            case 5:
                NewsBigImgViewHolder bigViewHolder = (NewsBigImgViewHolder) viewHolder;
                bigViewHolder.refreshData(model, i);
                break;
            case 6:
                NewsVideoViewHolder videoViewHolder = (NewsVideoViewHolder) viewHolder;
                videoViewHolder.refreshData(model, i);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Rewrites a type-0 bean in place, so the change sticks for later binds. Example: type 0
        // with an empty image URL becomes 1; type 0 with an image and is_lightbox 1 becomes 5;
        // type 0 with an image and any other lightbox value stays 0.
        NewsHotBean newsBean = mDataList.get(position);
        // image items fall back to text without an image, or become big images when shown in a lightbox
        if (newsBean.getNews_view_type() == 0) {
            if (TextUtils.isEmpty(newsBean.getImage_url())) {
                newsBean.setNews_view_type(1);
            } else if (newsBean.getIs_lightbox() == 1) {
                newsBean.setNews_view_type(5);
            }
        }
        return newsBean.getNews_view_type();
    }

    @Override
    public int getItemCount() {
        if (mDataList == null) {
            mDataList = new ArrayList<NewsHotBean>();
        }
        return mDataList.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so a row's id shifts when rows are inserted above it.
        return i;
    }

    public NewsHotBean getItemBean(int position) {
        // Returns null for a position outside the list instead of throwing.
        if (mDataList != null && position >= 0 && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    /**
     * Merges a fetched batch: pullDown puts it on top and returns -1, otherwise it is appended and
     * the index of its first new row is returned. A null or empty batch changes nothing and also
     * returns -1. Example: 8 items plus a footer (9 rows), pull down 3: the footer is dropped (8),
     * the new rows go in front (11) and a footer makes 12.
     */
    public int setData(boolean pullDown, ArrayList<NewsHotBean> dataList, boolean cleanData) {
        int listIndex = -1;
        if (dataList != null && dataList.size() > 0) {
            if (cleanData) {
                mDataList.clear();
            }
            // Leaving loading mode clears the placeholders first; outside loading mode this does
            // nothing.
            setLoadingMode(false);
            //去掉FOOTER
            if (mDataList.size() > 1) {
                NewsHotBean footerModel = mDataList.get(mDataList.size() - 1);
                if (2 == footerModel.getNews_view_type()) {
                    mDataList.remove(mDataList.size() - 1);
                }
            }
            if (pullDown) {
                mDataList.addAll(0, dataList);
            } else {
                listIndex = mDataList.size();
                mDataList.addAll(dataList);
            }
            if (mDataList.size() > FOOTER_VISIBLE_MIN_SIZE) {
                NewsHotBean footerModel = new NewsHotBean();
                footerModel.setNews_view_type(2);
                mDataList.add(footerModel);
            }
            notifyDataSetChanged();
        }
        return listIndex;
    }

    @Override
    public void clearData() {
        if (mDataList != null) {
            // Keeps the same list object and does not notify; the callers that refill the list
            // notify afterward.
            mDataList.clear();
        }
        mFooterState = 4;
    }

    @Override
    public void setLoadingMode(boolean isLoadingMode) {
        // Entering loading mode replaces all rows with four type-3 placeholders and resets the
        // footer state through clearData.
        if (isLoadingMode) {
            this.isLoadingMode = true;
            clearData();
            for (int i = 0; i < 4; i++) {
                NewsHotBean loadingBean = new NewsHotBean();
                loadingBean.setNews_view_type(3);
                mDataList.add(loadingBean);
            }
            notifyDataSetChanged();
        } else {
            // Clears only when leaving loading mode, so a call while real rows are shown keeps
            // them.
            if (this.isLoadingMode) {
                this.isLoadingMode = false;
                clearData();
            }
        }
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
    public void setLoadingAnimation(boolean loadingAnimation) {
        // Rebinds every row so placeholders pick up the new animation flag.
        this.loadingAnimation = loadingAnimation;
        notifyDataSetChanged();
    }

    @Override
    public void showError() {
        // Rebinds only while placeholders are shown.
        if (isLoadingMode) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void setFooterState(int state) {
        mFooterState = state;
        // The footer holder reads mFooterState on bind, so a rebind is needed for the new state to
        // show.
        if (mDataList.size() > 0) {
            notifyDataSetChanged();
        }
    }
}
