/*
 * Concrete channel adapter showing a list of HomeNewsBean records, where each record's app view
 * type picks its row layout and holder. onCreateViewHolder maps a type code to a layout and holder
 * class. onBindViewHolder looks up the bean at the position and hands it to the matching holder's
 * refreshData. The footer row is bound from the adapter's stored footer state instead of its bean.
 * The list is replaced wholesale with setData and shrunk with removeData or RemoveItem. The
 * loading, clear and error hooks from the base class do nothing here, and getViewTypeString turns
 * a type code into a short text label.
 */
package com.qihoo.souplugin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.tabhome.HomeHotwordViewHolder;
import com.qihoo.souplugin.tabhome.HomeImg0ViewHolder;
import com.qihoo.souplugin.tabhome.HomeImg3ViewHolder;
import com.qihoo.souplugin.tabhome.HomeImgBigViewHolder;
import com.qihoo.souplugin.tabhome.HomeImgSmallViewHolder;
import com.qihoo.souplugin.tabhome.HomeMsgAdapter;
import com.qihoo.souplugin.tabhome.HomeRefreshViewHolder;
import com.qihoo.souplugin.tabhome.HomeVideoViewHolder;
import com.qihoo.souplugin.tabhome.QushiViewHolder;
import com.qihoo.souplugin.tabhome.json.HomeNewsBean;
import com.qihoo.souplugin.view.news.NewsFooterHolder;

import java.util.ArrayList;

public class ChannelHomeAdapter extends ChannelBaseAdapter {
    /**
     * Null until setData is called; getItemCount then reports 0, so RecyclerView asks for no
     * positions and the bind and view-type methods are not reached.
     */
    private ArrayList<HomeNewsBean> mData;
    private LayoutInflater mInflater;
    /**
     * Handed unchanged to the footer holder on every bind, so changing it affects only the footer
     * row.
     */
    private int mFooterState = 4;
    /**
     * Passed to the news, video, footer and refresh holders so their clicks and actions reach the
     * owner.
     */
    private NewsInfoFlowListener newsInfoFlowListener;

    public ChannelHomeAdapter(Context c,NewsInfoFlowListener newsListener) {
        super(c);
        mInflater = (LayoutInflater) LayoutInflater.from(c);
        newsInfoFlowListener=newsListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // A type code with no branch below leaves the holder null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == HomeMsgAdapter.TYPE_QUSHI) {
            View hotView = mInflater.inflate(R.layout.tab_home_list_qushi, viewGroup, false);
            holder = new QushiViewHolder(hotView);
        }else if(viewType == HomeMsgAdapter.TYPE_NEWS_ONE_BIG){
            View hotView = mInflater.inflate(R.layout.tab_home_list_img_big, viewGroup, false);
            holder = new HomeImgBigViewHolder(hotView,mContext,newsInfoFlowListener,true);
        }else if(viewType == HomeMsgAdapter.TYPE_NEWS_NO_IMG){
            View hotView = mInflater.inflate(R.layout.tab_home_list_img0, viewGroup, false);
            holder = new HomeImg0ViewHolder(hotView,newsInfoFlowListener,true);
        }else if(viewType == HomeMsgAdapter.TYPE_NEWS_ONE_SMALL){
            View hotView = mInflater.inflate(R.layout.tab_home_list_img_small, viewGroup, false);
            holder = new HomeImgSmallViewHolder(hotView,mContext,newsInfoFlowListener,true);
        }else if(viewType == HomeMsgAdapter.TYPE_NEWS_THREE){
            View hotView = mInflater.inflate(R.layout.tab_home_list_img3, viewGroup, false);
            holder = new HomeImg3ViewHolder(hotView,mContext,newsInfoFlowListener,true);
        }else if (viewType == HomeMsgAdapter.TYPE_NEWS_FOOTER) {
            View footer = mInflater.inflate(R.layout.news_list_footer, viewGroup, false);
            holder = new NewsFooterHolder(footer);
            ((NewsFooterHolder)holder).setFooterListener(newsInfoFlowListener);
        } else if (viewType == HomeMsgAdapter.TYPE_NEWS_REFRESH) {
            View refreshView = mInflater.inflate(R.layout.tab_home_list_refresh, viewGroup, false);
            holder = new HomeRefreshViewHolder(refreshView,newsInfoFlowListener);
        }else if (viewType == HomeMsgAdapter.TYPE_VIDEO) {
            // This row inflates from the parent's context rather than the stored inflater.
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tab_home_list_video, viewGroup, false);
            holder= new HomeVideoViewHolder(v,mContext,newsInfoFlowListener,true);
        } else if (viewType == HomeMsgAdapter.TYPE_HOTWORD){
            View hotView = mInflater.inflate(R.layout.tab_home_list_hotword, viewGroup, false);
            holder = new HomeHotwordViewHolder(hotView,mContext);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Each cast relies on getItemViewType returning this same bean type, so the holder created
        // for that type is the one bound here.
        HomeNewsBean bean=mData.get(i);
        switch (bean.getApp_view_type()){
            case HomeMsgAdapter.TYPE_QUSHI:
                QushiViewHolder qushiViewHolder=(QushiViewHolder)viewHolder;
                qushiViewHolder.refreshData(bean,i,false);
                break;
            case HomeMsgAdapter.TYPE_NEWS_ONE_BIG:
                HomeImgBigViewHolder homeImgBigViewHolder=(HomeImgBigViewHolder)viewHolder;
                homeImgBigViewHolder.refreshData(bean,i);
                break;
            case HomeMsgAdapter.TYPE_NEWS_ONE_SMALL:
                HomeImgSmallViewHolder homeImgSmallViewHolder=(HomeImgSmallViewHolder) viewHolder;
                homeImgSmallViewHolder.refreshData(bean,i);
                break;
            case HomeMsgAdapter.TYPE_NEWS_THREE:
                HomeImg3ViewHolder homeImg3ViewHolder=(HomeImg3ViewHolder) viewHolder;
                homeImg3ViewHolder.refreshData(bean,i);
                break;
            case HomeMsgAdapter.TYPE_NEWS_NO_IMG:
                HomeImg0ViewHolder homeImg0ViewHolder=(HomeImg0ViewHolder) viewHolder;
                homeImg0ViewHolder.refreshData(bean,i);
                break;
            case HomeMsgAdapter.TYPE_NEWS_FOOTER:
                NewsFooterHolder newsFooterHolder=(NewsFooterHolder) viewHolder;
                // The footer ignores its bean and shows the adapter's current footer state.
                newsFooterHolder.refreshData(mFooterState);
                break;
            case HomeMsgAdapter.TYPE_VIDEO:
                ((HomeVideoViewHolder)viewHolder).refreshData(bean,i);
                break;
            case HomeMsgAdapter.TYPE_HOTWORD:
                ((HomeHotwordViewHolder)viewHolder).refreshData(bean,i,false);
                break;
            // Types with no case here, such as the refresh row, get no bind step.
            default:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getApp_view_type();
    }


    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Clear, loading, animation and error hooks do nothing in this adapter; isLoadingMode and
     * isLoadingAnimation always report false.
     */
    @Override
    public void clearData() {

    }

    @Override
    public void setLoadingMode(boolean isLoadingMode) {

    }

    @Override
    public boolean isLoadingMode() {
        return false;
    }

    @Override
    public boolean isLoadingAnimation() {
        return false;
    }

    @Override
    public void setLoadingAnimation(boolean loadingAnimation) {

    }

    @Override
    public void showError() {

    }



    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes appear
     * only after another notify call.
     */
    public void setData(ArrayList<HomeNewsBean> newsBeans){
        mData=newsBeans;
        notifyDataSetChanged();
    }

    public HomeNewsBean getItemBean(int position) {
        // Returns null when there is no data or the position is outside 0 to size-1, instead of
        // throwing.
        if (mData != null && position >= 0 && position < mData.size()) {
            HomeNewsBean bean = mData.get(position);
            return bean;
        } else {
            return null;
        }
    }

    public void removeData(int position) {
        try{
            mData.remove(position);
            // notifyItemRemoved animates the removal. The range rebind then refreshes holders that
            // stored their old position: removing position 2 from 5 items rebinds positions 0 to
            // 3.
            notifyItemRemoved(position);
            notifyItemRangeChanged(0, mData.size()); //删除后，剩下的view发生变化，必须用此方法，否则viewholder内容发生错乱
        }catch (Exception e){

        }
    }

    @Override
    public void setFooterState(int state) {
        // The state is always stored, but the list is redrawn only when rows exist; otherwise the
        // next bind picks it up.
        mFooterState = state;
        if (mData != null && mData.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 移除指定位置的数据并刷新列表
     */
    public void RemoveItem(int position) {
        // Redraws the whole list with no removal animation, and unlike removeData it lets a null
        // list or bad position throw.
        mData.remove(position);
        notifyDataSetChanged();
    }
    public String getViewTypeString(int viewType){
        // Types with no label, such as the footer and refresh rows, yield an empty string;
        // TYPE_NEWS_THREE, for example, yields "3pic".
        String typeString="";
        switch (viewType){
            case HomeMsgAdapter.TYPE_QUSHI:
                typeString="now";
                break;
            case HomeMsgAdapter.TYPE_NEWS_ONE_BIG:
                typeString="largepic";
                break;
            case HomeMsgAdapter.TYPE_NEWS_ONE_SMALL:
                typeString="1pic";
                break;
            case HomeMsgAdapter.TYPE_NEWS_THREE:
                typeString="3pic";
                break;
            case HomeMsgAdapter.TYPE_NEWS_NO_IMG:
                typeString="text";
                break;
            case HomeMsgAdapter.TYPE_VIDEO:
                typeString="video";
                break;
            case HomeMsgAdapter.TYPE_HOTWORD:
                typeString="hot";
                break;

        }
        return typeString;
    }
}
