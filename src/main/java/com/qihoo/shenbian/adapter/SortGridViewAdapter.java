/*
 * Feeds a grid of sort header entries taken from a SortBean. The constructor and setSortBean
 * replace the list, and a null bean is ignored. getView binds each entry's title and image,
 * loading the image URL through Volley or falling back to a bundled drawable looked up by name,
 * and clears rows whose position is beyond the list.
 */
package com.qihoo.shenbian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.bean.gson.SortBean;
import com.qihoo.shenbian.view.FadeInImageListener;

import java.util.ArrayList;
import java.util.List;

public class SortGridViewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The empty default is kept when the constructor gets a null bean. getSort_header may still
     * set it to null, which getCount handles by returning 0.
     */
    private List<SortBean.SortHeadType> mSortHead = new ArrayList<SortBean.SortHeadType>();
    /**
     * Written only in getCount, where it holds the last non-empty size.
     */
    private int mTotalNum = 0;
    private ImageLoader mImageLoader;

    public SortGridViewAdapter(Context context, SortBean sortBean) {
        this.mContext = context;
        if (sortBean != null) {
            mSortHead = sortBean.getSort_header();
        }

        // The image loader is fetched once and reused for every row.
        mImageLoader = HttpManager.getInstance().getImageLoader();
    }
    
    public void setSortBean(SortBean sortBean) {
        // A null bean leaves the current list and the grid unchanged, with no refresh.
        if(sortBean != null){
            mSortHead = sortBean.getSort_header();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if ((mSortHead == null) || (mSortHead.size() == 0)) {
            return 0;
        } else {
            mTotalNum = mSortHead.size();
            return mTotalNum;
        }
    }
    
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry, so callers must look entries up by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_gridview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mMainImageView = (ImageView) view.findViewById(R.id.item_sort_griditem_image);
            viewHolder.mTitleTextView = (TextView) view.findViewById(R.id.item_sort_griditem_title);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A position past the end clears the title and image so that a recycled row shows nothing
        // stale.
        if (position >= mSortHead.size()) {
            viewHolder.mTitleTextView.setText("");
            viewHolder.mMainImageView.setImageDrawable(null);
        } else if (mSortHead != null && (mSortHead != null) && (mSortHead.size() > position)) {
            String mImgUrl = mSortHead.get(position).getImg_url();

            viewHolder.mTitleTextView.setText(mSortHead.get(position).getTitle());
            // The image view is tagged with the URL it should display, and the same URL is given
            // to the listener.
            viewHolder.mMainImageView.setTag(mImgUrl);
            if (mImageLoader != null && !TextUtils.isEmpty(mImgUrl)) {
                // Max width and height of 0 ask Volley for the image without resizing.
                mImageLoader.get(mImgUrl, new FadeInImageListener(viewHolder.mMainImageView, QihooApplication.getInstance(), ScaleType.FIT_XY, true, mImgUrl), 0, 0);
            } else {
                // This fallback runs when there is no loader or no URL. An unknown drawable name
                // resolves to 0 and leaves the image unchanged.
                String iconName = mSortHead.get(position).getImg_name();
                if (!TextUtils.isEmpty(iconName)) {
                    LogUtils.d("SortGridViewAdapter  getImg_name() :" + mSortHead.get(position).getImg_name());
                    int resId;
                    try {
                        String defPackage = QihooApplication.getInstance().getPackageName();
                        resId = QihooApplication.getInstance().getResources().getIdentifier(iconName, "drawable", defPackage);
                        LogUtils.d("SortGridViewAdapter  resId :" + resId);
                        if (resId > 0) {
                            viewHolder.mMainImageView.setImageResource(resId);
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage());
                    }
                }
            }
        }

        return view;
    }

    /**
     * Static holder cached in each row's tag so that recycled rows reuse their looked-up views.
     */
    static class ViewHolder {
        ImageView mMainImageView;
        TextView mTitleTextView;
    }

}
