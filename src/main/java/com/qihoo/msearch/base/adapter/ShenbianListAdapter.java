/*
 * Shows one list row per sort category from a SortBean. Each row has a title cell a quarter of the
 * screen wide, coloured and iconed from the category, next to a table of that category's detail
 * entries laid out three per row. A tap on an entry is handled by childItemClickHandler, which
 * reads the category and the detail stored as view tags and passes them through the internal
 * ShenBianListItemHandler to the external listener, if one is set. getCount reads mSortBean
 * directly, so the constructor and setSortBean need a non-null bean.
 */
package com.qihoo.msearch.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.gson.SortBean;

import java.util.List;

public class ShenbianListAdapter extends BaseAdapter {
    private Context mContext;
    private SortBean mSortBean;
    private ShenBianItemOnClickListener shenBianItemOnClickListener;

    /**
     * Forwards taps to the external listener, read at click time, and looks up a category by
     * position with a cast from getSort_cates.
     */
    private ShenBianListItemHandler shenBianListItemHandler = new ShenBianListItemHandler() {
        @Override
        public void onItemClicked(SortBean.SortCatesType catesItem, SortBean.DetailType subCatesItem) {
            if (shenBianItemOnClickListener != null) {
                shenBianItemOnClickListener.onItemClicked(catesItem, subCatesItem);
            }
        }

        @Override
        public SortBean.SortCatesType getCateItem(int pos) {
            return (SortBean.SortCatesType) mSortBean.getSort_cates().get(pos);
        }
    };

    public ShenbianListAdapter(Context context, SortBean sortBean) {
        this.mContext = context;
        this.mSortBean = sortBean;
    }

    public void setSortBean(SortBean sortBean) {
        this.mSortBean = sortBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSortBean.getSort_cates() != null ? mSortBean.getSort_cates().size() : 0;
    }

    /**
     * Rows are addressed only by position through getCateItem; getItem and getItemId carry no
     * data.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        public RelativeLayout title_container;
        public TextView tv_title;
        public TableLayout table_shenbian_container;
    }

    /**
     * The holder lets a recycled row skip findViewById, but its table is still rebuilt on every
     * binding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //获取数据
        ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.zhoubian_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title_container = (RelativeLayout) convertView.findViewById(R.id.title_container);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.table_shenbian_container = (TableLayout) convertView.findViewById(R.id.table_shenbian_container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        onHandleSingleSort(viewHolder, shenBianListItemHandler, layoutInflater, position);
        return convertView;
    }

    @SuppressLint("NewApi")
    void onHandleSingleSort(ViewHolder viewHolder, ShenBianListItemHandler shenBianListItemHandler, LayoutInflater layoutInflater, int pos) {
        RelativeLayout title_container = viewHolder.title_container;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title_container.getLayoutParams();
        // The cast assumes the title container sits in a LinearLayout.
        lp.width = DisplayUtils.screenWidth() / 4;
        title_container.setLayoutParams(lp);
        SortBean.SortCatesType cateItem = shenBianListItemHandler.getCateItem(pos);
        String title = cateItem.getType();
        String titleColor = cateItem.getColor();
        int titleIcon = MapUtil.getLocalResId(cateItem.getImg_name());

        TextView tv_title = viewHolder.tv_title;
        tv_title.setText(title);
        // Color.parseColor throws IllegalArgumentException unless the category colour is a form it
        // accepts, such as "#RRGGBB".
        tv_title.setTextColor(Color.parseColor(titleColor));
        // Zero means no drawable, so only the top slot shows an icon, above the title text.
        tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, titleIcon, 0, 0);

        TableLayout table_shenbian_container = viewHolder.table_shenbian_container;
        // Cleared because a recycled holder still has the previous category's rows.
        table_shenbian_container.removeAllViews();
        List<SortBean.DetailType> items = cateItem.getDetail();
        // Ceiling division by 3: 7 items give 6/3+1 = 3 rows and 3 items give 1. With 0 items,
        // -1/3 truncates to 0, so one row of blank cells is still added.
        int countOfRow = (items.size() - 1) / 3 + 1;//默认每行有个三个child
        for (int i = 0; i < countOfRow; i++) {
            TableRow tableRow = (TableRow) layoutInflater.inflate(R.layout.shenbian_single_item, null);
            //假如item一行最后一个，需要用空白占满
            for (int j = 0; j < 3; j++) {
                int index = i * 3 + j;
                // Only the even-index children, 0, 2 and 4, are treated as cells.
                View childAt = tableRow.getChildAt(j * 2);
                if (childAt instanceof TextView) {
                    TextView child = (TextView) childAt;
                    if (index < items.size()) {
                        child.setText(items.get(index).getTitle());
                        child.setTag(R.id.cate_item, cateItem);
                        child.setTag(R.id.sub_cate_item, items.get(index));
                        child.setTextColor(mContext.getResources().getColor(R.color.card_text_333));
                        child.setOnClickListener(childItemClickHandler);
                    } else {
                        // Blank cells get no tags and no listener, so tapping them reports
                        // nothing.
                        child.setBackgroundColor(Color.WHITE);
                    }
                }
            }
            tableRow.setBackgroundColor(mContext.getResources().getColor(R.color.divide_color));

            table_shenbian_container.addView(tableRow, new TableLayout.LayoutParams());
            if (i != countOfRow - 1) {
                View lineView = new View(mContext);
                lineView.setBackgroundColor(mContext.getResources().getColor(R.color.divide_color));
                table_shenbian_container.addView(lineView, new TableLayout.LayoutParams(0, 1));
            }

        }
    }

    /**
     * Reads the tags R.id.cate_item and R.id.sub_cate_item that onHandleSingleSort set on each
     * filled cell.
     */
    private View.OnClickListener childItemClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (shenBianListItemHandler != null) {
                SortBean.SortCatesType catesItem = (SortBean.SortCatesType) v.getTag(R.id.cate_item);
                SortBean.DetailType subCatesItem = (SortBean.DetailType) v.getTag(R.id.sub_cate_item);
                shenBianListItemHandler.onItemClicked(catesItem, subCatesItem);
            }
        }
    };


    public interface ShenBianItemOnClickListener {
        void onItemClicked(SortBean.SortCatesType catesItem, SortBean.DetailType subCatesItem);
    }

    /**
     * Adds lookup of a category by position to the click callback.
     */
    public interface ShenBianListItemHandler extends ShenBianItemOnClickListener {
        SortBean.SortCatesType getCateItem(int pos);
    }

    public static class ItemInfo {
        public String name;
        public int radius;
    }


    public ShenBianItemOnClickListener getShenBianItemOnClickListener() {
        return shenBianItemOnClickListener;
    }

    public void setShenBianItemOnClickListener(ShenBianItemOnClickListener shenBianItemOnClickListener) {
        this.shenBianItemOnClickListener = shenBianItemOnClickListener;
    }
}
