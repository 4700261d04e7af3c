/*
 * Renders a list of category rows, each with a header (a type label in its own color plus an icon)
 * and a grid of up to 22 clickable sub-item cells: a first row of six followed by rows of four.
 * getView inflates the grid layout once per recycled view, caches its children in a ViewHolder,
 * then fills them from the SortBean's category list. getShowItemCount rounds the grid up to whole
 * rows, and getShowLineCount gives the matching number of row dividers. The icon comes from the
 * ImageLoader when there is a URL, otherwise from a drawable resource looked up by name, and
 * tapping a filled cell posts a browser LoadUrl event built by MyOnClickListener.
 */
package com.qihoo.shenbian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.bean.gson.SortBean;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.view.FadeInImageListener;

import java.util.List;

public class SortListViewAdapter extends BaseAdapter {
    private static String SORT_CATES = "sort_cates";

    /**
     * View ids of the 22 grid cells in display order; indexes here match indexes into
     * ViewHolder.mText, so entry i of a category's detail list always lands in cell i.
     */
    private int[]      detialTypeItemIds = {
            // 第一层
            R.id.item_sort_list_item_gridlayout_item_1, R.id.item_sort_list_item_gridlayout_item_2, R.id.item_sort_list_item_gridlayout_item_3, R.id.item_sort_list_item_gridlayout_item_4, R.id.item_sort_list_item_gridlayout_item_5, R.id.item_sort_list_item_gridlayout_item_6,
            // 第二层
            R.id.item_sort_list_item_gridlayout_item_7, R.id.item_sort_list_item_gridlayout_item_8, R.id.item_sort_list_item_gridlayout_item_9, R.id.item_sort_list_item_gridlayout_item_10,
            // 第三层
            R.id.item_sort_list_item_gridlayout_item_11, R.id.item_sort_list_item_gridlayout_item_12, R.id.item_sort_list_item_gridlayout_item_13, R.id.item_sort_list_item_gridlayout_item_14,
            // 第四层
            R.id.item_sort_list_item_gridlayout_item_15, R.id.item_sort_list_item_gridlayout_item_16, R.id.item_sort_list_item_gridlayout_item_17, R.id.item_sort_list_item_gridlayout_item_18,
            // 第五层
            R.id.item_sort_list_item_gridlayout_item_19, R.id.item_sort_list_item_gridlayout_item_20, R.id.item_sort_list_item_gridlayout_item_21, R.id.item_sort_list_item_gridlayout_item_22, };

    /**
     * Ids of the four dividers drawn between grid rows; getView shows the first
     * getShowLineCount(...) of them and hides the rest.
     */
    private int[]      mDividerLine      = { R.id.item_sort_divider_image, R.id.item_sort_divider_image1, R.id.item_sort_divider_image2, R.id.item_sort_divider_image3, };

    private Context    mContext;
    private ImageLoader mImageLoader;
    private SortBean mSortBean;

    public SortListViewAdapter(Context context, SortBean detailType) {
        mContext = context;
        mSortBean = detailType;
        // The loader comes from the HttpManager singleton; if it is null, getView falls back to
        // the named drawable for every row.
        mImageLoader = HttpManager.getInstance().getImageLoader();
    }
    
    /**
     * Replaces the whole data set and asks the list to rebind; passing null empties the list
     * because getCount then returns 0.
     */
    public void setSortBean(SortBean detailType){
        mSortBean = detailType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero when either the bean or its category list is null, so the list asks getView for no
        // rows in that case.
        return mSortBean  != null  && mSortBean.getSort_cates() != null ? mSortBean.getSort_cates().size() : 0;
    }

    /**
     * Returns the position itself, not the category object; callers needing the data must read it
     * from the SortBean.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rounds a detail count up to a whole number of grid cells, six for the first row and four per
     * extra row, capped at 22. For example, 9 details give 10 cells (6 + 4), 15 give 18, 30 give
     * 22, and 0 to 6 all give 6.
     */
    private int getShowItemCount(int size) {
        int showItemCount = 22;
        if (size > 18) {
            showItemCount = 22;
        } else if (size > 14) {
            showItemCount = 18;
        } else if (size > 10) {
            showItemCount = 14;
        } else if (size > 6) {
            showItemCount = 10;
        } else if (size > 3) {
            showItemCount = 6;
        } else {
            showItemCount = 6;
        }
        return showItemCount;
    }

    /**
     * Gives the number of row dividers for a detail count, one fewer than the rows chosen by
     * getShowItemCount. For example, 9 details give two rows and so one divider, 19 or more give
     * five rows and four dividers, and 6 or fewer give none.
     */
    private int getShowLineCount(int size) {
        int lineCount = 4;
        if (size > 18) {
            lineCount = 4;
        } else if (size > 14) {
            lineCount = 3;
        } else if (size > 10) {
            lineCount = 2;
        } else if (size > 6) {
            lineCount = 1;
        } else if (size > 3) {
            lineCount = 0;
        } else {
            lineCount = 0;
        }
        return lineCount;
    }
    @Override
    protected void finalize() throws Throwable {
        QEventBus.getEventBus().unregister(this);
        super.finalize();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        List<SortBean.SortCatesType> sortCates = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_listview_item_gridlayout, null);

            viewHolder = new ViewHolder();
            // The array length matches detialTypeItemIds, so every cell id has a slot and the
            // later loops can index mText with the same bounds.
            viewHolder.mText = new TextView[22];
            for (int i = 0; i < detialTypeItemIds.length; i++) {
                viewHolder.mText[i] = (TextView) convertView.findViewById(detialTypeItemIds[i]);
            }
            viewHolder.mDividerLine = new ImageView[4];
            for (int i = 0; i < mDividerLine.length; i++) {
                viewHolder.mDividerLine[i] = (ImageView) convertView.findViewById(mDividerLine[i]);
            }
            viewHolder.mTypeLayout = (LinearLayout) convertView.findViewById(R.id.item_sort_listview_item_headerview);
            viewHolder.mTypeTextView = (TextView) convertView.findViewById(R.id.item_sort_list_item_headerview_type);
            viewHolder.mMainImageView = (ImageView) convertView.findViewById(R.id.item_sort_list_item_headerview_image);
            // The holder is stored on the view so that a recycled convertView skips the
            // findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mSortBean != null) {
            sortCates = mSortBean.getSort_cates();
        }
        if (sortCates != null) {
            if (sortCates.size() > position) {
                String mImgUrl = sortCates.get(position).getImg_url();
                String mColor = sortCates.get(position).getColor();
                viewHolder.mTypeTextView.setText(sortCates.get(position).getType());
                try {
                    // Color.parseColor throws on a null or malformed string; the empty catch then
                    // keeps the label's previous color, which on a recycled view is the color of
                    // whichever row used it before.
                    viewHolder.mTypeTextView.setTextColor(Color.parseColor(mColor));
                } catch (Exception e) {
                }
                viewHolder.mMainImageView.setTag(mImgUrl);
                // With a loader and a non-empty URL, the image is fetched asynchronously with no
                // size limit (0, 0) and shown through FadeInImageListener; otherwise the icon name
                // is resolved to a drawable in the app's own package.
                if(mImageLoader != null && !TextUtils.isEmpty(mImgUrl)){
                    mImageLoader.get(mImgUrl, new FadeInImageListener(viewHolder.mMainImageView, QihooApplication.getInstance(), ImageView.ScaleType.FIT_XY, true, mImgUrl),0,0);
                }else{
                    String iconName = sortCates.get(position).getImg_name();
                    if(!TextUtils.isEmpty(iconName)){
                        LogUtils.d("SortGridViewAdapter  getImg_name() :" +sortCates.get(position).getImg_name());
                        try {
                            String defPackage = QihooApplication.getInstance().getPackageName();
                            int resId =QihooApplication.getInstance()
                                .getResources().getIdentifier(iconName, "drawable", defPackage);
                            LogUtils.d("SortGridViewAdapter  resId :" +resId);
                            // getIdentifier returns 0 when no drawable has that name, so an
                            // unknown name leaves whatever image the recycled view already showed.
                            if (resId > 0) {
                                viewHolder.mMainImageView.setImageResource(resId);
                            }
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage());
                        }
                    }
                }
            }
            // This line runs even when position is out of range and assumes getDetail() is
            // non-null. Details beyond the 22 cells in mText are not shown.
            List<SortBean.DetailType> detail = sortCates.get(position).getDetail();
            // number is the total count of visible cells and line the divider count; with 9
            // details, number is 10 and line is 1.
            int number = getShowItemCount(detail.size());
            int line = getShowLineCount(detail.size());

            // Fills the first min(size, 22) cells with titles. Each cell gets its own listener
            // holding its index, the shared detail list and the category's count name, and the
            // listener reads the entry only when clicked.
            for (int i = 0; i < Math.min(detail.size(), detialTypeItemIds.length); i++) {
                viewHolder.mText[i].setVisibility(View.VISIBLE);
                viewHolder.mText[i].setText(detail.get(i).getTitle());
                viewHolder.mText[i].setOnClickListener(new MyOnClickListener(i, detail, sortCates.get(position).getCount_name()));
            }
            
            // Pads the last row with blank cells that stay visible but do nothing on tap, so the
            // grid keeps its shape; with 9 details only cell 9 is blanked. When there are more
            // than 22 details, size exceeds number and this loop does not run.
            for (int i = detail.size(); i < number; i++) {
                viewHolder.mText[i].setText("");
                viewHolder.mText[i].setVisibility(View.VISIBLE);
                viewHolder.mText[i].setOnClickListener(null);
            }
            // Cells beyond the padded count are removed from layout; with 9 details, cells 10 to
            // 21 become GONE.
            for (int i = number; i < detialTypeItemIds.length; i++) {
                viewHolder.mText[i].setVisibility(View.GONE);
            }
            // This loop and the next set every divider, because a recycled view may still carry
            // another row's divider state.
            for (int i = 0; i < line; i++) {
                viewHolder.mDividerLine[i].setVisibility(View.VISIBLE);
            }
            for (int i = line; i < mDividerLine.length; i++) {
                viewHolder.mDividerLine[i].setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Click handler for one grid cell. It builds the target URL from the entry's dest_url plus a
     * location suffix from UrlConfig keyed by the entry id, lets UrlCount add counting info using
     * the category's count name and the title, and posts a LoadUrl event on the event bus.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int              i;
        List<SortBean.DetailType> detail;
        private String countName;

        /**
         * 
         * @param i
         *            index
         * @param detail
         *            数据列表
         */
        public MyOnClickListener(int i, List<SortBean.DetailType> detail, String countName) {
            this.i = i;
            this.detail = detail;
            this.countName = countName;
        }

        @Override
        public void onClick(View v) {
            String url = new StringBuffer(detail.get(i).getDest_url()).append(UrlConfig.getLocationRelateUrlSuffix(detail.get(i).getId())).toString();
            url = UrlCount.getUserInfoURLCount(mContext,url,countName,detail.get(i).getTitle());
            QEventBus.getEventBus().post(
                    new BrowserEvents.LoadUrl(url,true,detail.get(i).getTitle(),false));
        }
    }

    /**
     * Cached child views of one row; mText has one slot per grid cell and mDividerLine one per
     * divider, filled in the same order as the id arrays.
     */
    static class ViewHolder {
        LinearLayout mTypeLayout;
        ImageView    mMainImageView;
        TextView     mTypeTextView;
        TextView[]   mText;
        // 小分割线
        ImageView[]  mDividerLine;
    }

}
