/*
 * Binds a RecyclerView of image tiles whose items, layout ids and highlight drawable all come from
 * a caller-supplied IData, and tracks one selected position. onCreateViewHolder records each
 * holder, and onBindViewHolder loads the image and paints the mask for the selected or unselected
 * state. click updates the selection, calls the listener, and repaints every recorded holder
 * through setBackground. A trailing run of padding positions, counted by IData, is laid out but
 * kept invisible.
 */
package com.qihoo.shenbian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.view.FadeInImageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Common Adapter for horizontal list
 * 
 */
public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListAdapter.ViewHolder> {

    /**
     * Collects every holder ever created, in creation order. Selection and click code look up a
     * position's holder by the position it is currently bound to.
     */
    private List<ViewHolder> viewHolders = new ArrayList<HorizontalListAdapter.ViewHolder>();
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * This is the selected position. -1 means none yet, in which case the first visible item bound
     * claims position 0.
     */
    public int mSelectId;
    private IData mIData;
    private ImageLoader mImageLoader;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The layout named by IData must contain both the image id and the mask id, since the
        // holder's views come only from these lookups.
        View view = mInflater.inflate(mIData.getLayoutId(), viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(mIData.getImageViewId());
        viewHolder.mMask = (FrameLayout) view.findViewById(mIData.getMaskViewId());
        viewHolders.add(viewHolder);
        return viewHolder;
    }

    private LayoutInflater mInflater;

    public HorizontalListAdapter(Context context, IData listData) {
        mSelectId = -1;
        mInflater = LayoutInflater.from(context);
        mIData = listData;
        mImageLoader = HttpManager.getInstance().getImageLoader();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImg;
        private FrameLayout mMask;

        public ViewHolder(View view) {
            super(view);

        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int pos) {

        // The URL is fetched before the padding check, so IData must answer getItemUrl for padding
        // positions too.
        String url = mIData.getItemUrl(pos);

        // trailing padding items stay invisible
        if(pos >= mIData.getListData().size() - this.mIData.getEmptyPaddingCount()) {
            // With 10 entries and 2 of them padding, positions 8 and 9 are hidden and not bound
            // any further.
            viewHolder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // Visibility is restored because a holder that last showed padding may be reused for a
        // real item.
        viewHolder.itemView.setVisibility(View.VISIBLE);
        loadImage(url, viewHolder.mImg);
        
        final int position = pos;
        // With nothing selected, the first visible item bound gets the clicked background and the
        // selection becomes 0; otherwise only the selected position is highlighted and every other
        // item gets white.
        if (pos == mSelectId || mSelectId == -1) {
            if (mSelectId == -1) {
                mSelectId = 0;
            }
            viewHolder.mMask.setBackgroundResource(mIData.getClickedBackgroundResource());
        }else {
            viewHolder.mMask.setBackgroundColor(Color.WHITE);
        }

        // A fresh listener is set on each bind, and the position it passes to click is the one
        // this holder was bound with.
        viewHolder.itemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                click(position);
            }
        });
    }

    public Object getItemData(int pos) {
        return mIData.getListData().get(pos);
    }

    @Override
    public int getItemCount() {
        // Padding entries are counted too; the result is 0 when IData or its list is null.
        return mIData != null  && mIData.getListData() != null? mIData.getListData().size() : 0;
    }
    
    public int getUnBlankListSize() {
        // Counts real entries only, so 10 entries with 2 of them padding gives 8.
        return mIData != null  && mIData.getListData() != null? mIData.getListData().size() - mIData.getEmptyPaddingCount() : 0;
    }
    
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, Object object);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void loadImage(String url, ImageView imageView) {

        if (mImageLoader != null && !TextUtils.isEmpty(url)) {
            if(imageView != null) {
                imageView.setTag(url);
            }
            mImageLoader.get(url, new FadeInImageListener(imageView, QihooApplication.getInstance(), ScaleType.FIT_XY,
                    false, url), 0, 0);
        }
    }

    /**
     * When no listener is set, nothing happens, and the selection does not change either.
     */
    public void click(int pos) {
        if (mOnItemClickLitener != null) {
            mSelectId = pos;
            // The view passed is that of the holder bound to pos, or null when none is.
            View view = null;
            for (ViewHolder holder : viewHolders) {
                if (holder.getPosition() == pos) {
                    view = holder.itemView;
                }
            }
            mOnItemClickLitener.onItemClick(view, pos, getItemData(pos));
            setBackground();
        }
    }

    public void setBackground() {
       // A zero resource id means no highlight is wanted, so the masks are left unchanged.
       if(mIData.getClickedBackgroundResource() == 0) {
           return;
       }
       for(ViewHolder holder : viewHolders) {
           // A holder is highlighted when the position it is currently bound to is the selected one.
           if(holder.getPosition() == mSelectId) {
               holder.mMask.setBackgroundResource(mIData.getClickedBackgroundResource());
           }else{
               holder.mMask.setBackgroundColor(Color.WHITE);
           }
       }
    }
    
    /**
     * Supplies everything the adapter binds. The padding entries are the last getEmptyPaddingCount
     * items of getListData.
     */
    public interface IData {
        List<? extends Object> getListData();

        String getItemUrl(int pos);

        int getLayoutId();
        
        int getImageViewId();
        
        int getMaskViewId();

        int getClickedBackgroundResource();
        
        int getEmptyPaddingCount();

    }
    
}
