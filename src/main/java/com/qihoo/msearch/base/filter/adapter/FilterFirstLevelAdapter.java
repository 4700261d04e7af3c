/*
 * Lists first-level filter categories by name, each row a freshly inflated text view. The row at
 * selectIndex gets a shaded background to mark the chosen category. The index defaults to 0 and is
 * not validated, so an index outside the list leaves every row with the plain background.
 */
package com.qihoo.msearch.base.filter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.base.filter.bean.FilterFirstLevelBean;
import com.qihoo.msearch.map.R;

public class FilterFirstLevelAdapter extends BaseListAdapter<FilterFirstLevelBean> {

    private int selectIndex = 0;


    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final FilterFirstLevelBean filterFirstLevelBean = getItem(i);
        TextView itemView = getItemView(viewGroup, filterFirstLevelBean, i);
        return itemView;
    }

    private TextView getItemView(ViewGroup parent, FilterFirstLevelBean filterFirstLevelBean, int position) {
        TextView item = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_default_item, parent, false);
        item.setText(filterFirstLevelBean.name);
        // Example: with selectIndex 2, row 2 gets 0xfff5f5f5 and rows 0, 1 and 3 get 0xffffffff.
        item.setBackgroundColor(position == selectIndex ? 0xfff5f5f5 : 0xffffffff);
        return item;
    }
}
