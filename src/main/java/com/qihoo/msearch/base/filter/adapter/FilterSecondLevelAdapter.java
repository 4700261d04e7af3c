/*
 * Lists a category's FilterItem options by name using the second-level row layout. The row at
 * selectIndex gets the highlight text color and all others the default color. The index starts at
 * 0 as the int default.
 */
package com.qihoo.msearch.base.filter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.base.filter.bean.FilterItem;
import com.qihoo.msearch.map.R;

/**
 * 筛选二级列表
 * 
 */
public class FilterSecondLevelAdapter extends BaseListAdapter<FilterItem> {

    /**
     * Not range-checked; an index past the last row leaves every row in the default color.
     */
    private int selectIndex;

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final FilterItem filterItem = getItem(i);
        TextView item = getItemView(viewGroup, filterItem, i);
        return item;
    }

    private TextView getItemView(ViewGroup parent, FilterItem filterItem, int pos) {

        TextView item = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_second_level_item, parent, false);
        item.setText(filterItem.name);
        item.setTextColor(pos == selectIndex ? 0xff3f8af8 : 0xff333333);

        return item;
    }

}
