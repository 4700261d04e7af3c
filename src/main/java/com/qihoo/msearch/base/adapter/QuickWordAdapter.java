/*
 * Binds a list of QuickWord entries to quick_item rows. Each row shows the word text and shows the
 * quick_tag view only when the entry's type is 1. Rows are recycled through a ViewHolder kept as
 * the view's tag, so the findViewById lookups run only when a new row is inflated.
 */
package com.qihoo.msearch.base.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.map.R;

/**
 * 快捷词adapter
 */
public class QuickWordAdapter extends BaseListAdapter<QuickWordAdapter.QuickWord> {

	public static class QuickWord {
		public int type;
		public String word;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public View getView(int position, View convertView, ViewGroup parent) {
		final QuickWord item = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.quick_item, null);
			viewHolder.quick_word = (TextView) convertView
					.findViewById(R.id.quick_word);
			viewHolder.quick_tag = convertView.findViewById(R.id.quick_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.quick_word.setText(item.word);
		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's tag state.
		if (item.type == 1) {
			viewHolder.quick_tag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.quick_tag.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView quick_word;
		public View quick_tag;
	}
}
