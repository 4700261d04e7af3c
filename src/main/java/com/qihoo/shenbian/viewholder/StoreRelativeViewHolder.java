/*
 * Binds a StoreRelativeBean into item_store_relative_query. The name has the query's words
 * highlighted, the district line is hidden when empty, and a row click goes to OnDoSearch. The
 * name TextView is cached in tv at construction so the highlighter can style it directly.
 */
package com.qihoo.shenbian.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.historyandrelative.BaseItem;
import com.qihoo.shenbian.bean.historyandrelative.StoreRelativeBean;
import com.qihoo.shenbian.util.ShenbianWidgetUtils;

public class StoreRelativeViewHolder extends _ViewHolderBase {

	private TextView tv;
	/**
	 * Parsed once per holder and passed to the highlighter as the colour for query matches.
	 */
	private int SUGESSTION_HIGH_LINE_COLOR = Color.parseColor("#4c4c4c");


	public StoreRelativeViewHolder(Context cxt) {
		super(cxt, R.layout.item_store_relative_query);
		AddCtrl(R.id.item_store_relative_iv, ImageView.class);
		AddCtrl(R.id.item_store_relative_name_tv, TextView.class);
		AddCtrl(R.id.item_store_relative_dist_tv, TextView.class);
		// GetView finds this control only because AddCtrl registered it just above; before that it
		// returns null.
		tv = GetView(R.id.item_store_relative_name_tv);
	}

	@Override
	public boolean updataContent(final int position, BaseItem sugitem,
			String query, final OnEventTrigger callback) {

		final StoreRelativeBean relativeBean = (StoreRelativeBean) sugitem;

		SetText(R.id.item_store_relative_name_tv, TextView.class, relativeBean.name);
		// Highlighting must follow SetText, because it works on the text already in tv.
		if (null != tv) {
			// Highlighting styles the name just set.
			ShenbianWidgetUtils.HighLightWords(tv, query, SUGESSTION_HIGH_LINE_COLOR);
		}
		SetText(R.id.item_store_relative_dist_tv, TextView.class, relativeBean.district);
		// Both branches are needed because rows are reused. For example, a bind with "" sets GONE,
		// and the next bind with a non-empty district must set VISIBLE again.
		if (TextUtils.isEmpty(relativeBean.district)) {//地址为空时隐藏地址控件
			setVisibility(R.id.item_store_relative_dist_tv, View.GONE);
		} else {
			setVisibility(R.id.item_store_relative_dist_tv, View.VISIBLE);
		}
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback !=null) {
					callback.OnDoSearch(position, v, relativeBean);
				}
			}
		});

		return true;
	}

}
