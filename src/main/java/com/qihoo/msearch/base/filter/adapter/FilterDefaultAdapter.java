/*
 * Renders a flat list of FilterItem names as text rows and gives the row at selectIndex a
 * highlight text color. The color is chosen when getView builds a row, so changing the index
 * affects only rows drawn afterwards.
 */
package com.qihoo.msearch.base.filter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.base.filter.bean.FilterItem;
import com.qihoo.msearch.map.R;

public class FilterDefaultAdapter extends BaseListAdapter<FilterItem> {

	/**
	 * Starts at 0, so the first row is highlighted until set; the index is not checked against the
	 * list size.
	 */
	private int selectIndex = 0;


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

		// A fresh row is inflated on every call and the passed-in view is not reused.
		TextView item = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_default_item, parent, false);
		item.setText(filterItem.name);
		item.setTextColor(pos == selectIndex ? 0xff3f8af8 : 0xff333333);
		
		return item;
	}

}
