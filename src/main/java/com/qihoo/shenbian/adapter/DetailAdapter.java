package com.qihoo.shenbian.adapter;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.CommonAdapter;
import com.qihoo.shenbian.adapter.nativedetail.source.DetailSourceFilter;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.Promotion.Poster;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Detail data
 * @see com.qihoo.shenbian.bean.DefaultListBean
 * 
 */
public class DetailAdapter extends CommonAdapter {

    /**
     * Must cover every value getViewType can return, which has to fall in 0 to 20. A larger value
     * breaks view recycling.
     */
    private static final int VIEW_TYPE_COUNT = 21;

    private DetailSourceFilter filter = new DetailSourceFilter(this);

    public DetailAdapter(Context context) {
        super(context);
        contextInfo = new DetailContextInfo();
    }

    public DetailSourceFilter getFilter() {
        return filter;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each item, so all items in datas must give a type below
        // VIEW_TYPE_COUNT.
        return datas.get(position).getViewType();
    }

    /**
     * when refresh, clear the pass data of this contextInfo
     */
    public void clearContextInfo() {
        ((DetailContextInfo)(contextInfo)).favored = false;
        ((DetailContextInfo)(contextInfo)).posters.clear();
    }
    
    /**
     * Rows are drawn again so that child views reading the favored state pick up the new value.
     */
    public void setFavored(boolean favored) {
        ((DetailContextInfo)contextInfo).favored = favored;
        this.notifyDataSetChanged();
    }
    
    /**
     * No refresh is done here; the poster shows only when the views are next drawn.
     */
    public void addPoster(Poster poster) {
        ((DetailContextInfo)contextInfo).posters.add(poster);
    }
    
    /**
     * this contextInfo stores data which will pass between child Views,
     * when create child view, it can be got contextInfo from its adapter,
     * and be empowered to create poster (or banner)
     */
    public class DetailContextInfo extends ContextInfo {
        /**
         * State shared by the child views of one detail page. clearContextInfo resets it on
         * refresh, so it is not carried from one page to the next.
         */
        public boolean favored;
        public List<Poster> posters = new ArrayList<Poster>();
    }
}
