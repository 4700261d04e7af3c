/*
 * Shows a StoreHistoryBean's mName in the item_store_history layout. A row click hands the
 * position and bean to OnDoSearch rather than OnItemSelected.
 */
package com.qihoo.shenbian.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.historyandrelative.BaseItem;
import com.qihoo.shenbian.bean.historyandrelative.StoreHistoryBean;

public class StoreHistoryViewHolder extends _ViewHolderBase {

	public StoreHistoryViewHolder(Context cxt) {
		super(cxt, R.layout.item_store_history);
		AddCtrl(R.id.item_store_history_iv, ImageView.class);
		AddCtrl(R.id.item_store_history_tv, TextView.class);
	}

	@Override
	public boolean updataContent(final int position, final BaseItem sugitem,
			String query, final OnEventTrigger callback) {

		// The cast assumes a StoreHistoryBean, and any other BaseItem type throws
		// ClassCastException.
		final StoreHistoryBean getHistoryNames = (StoreHistoryBean) sugitem;

		SetText(R.id.item_store_history_tv, TextView.class, getHistoryNames.mName);
		// A new listener is set on each bind, so a reused row searches with its current bean.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback !=null) {
					callback.OnDoSearch(position, v, getHistoryNames);
				}
			}
		});

		return true;
	}

}
