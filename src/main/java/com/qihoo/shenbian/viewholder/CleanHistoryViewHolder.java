/*
 * Row holder for the item_clean_history layout. A click anywhere on the row asks the callback to
 * clear history. Position, item and query are ignored, and no child controls are registered.
 */
package com.qihoo.shenbian.viewholder;

import android.content.Context;
import android.view.View;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.historyandrelative.BaseItem;

public class CleanHistoryViewHolder extends _ViewHolderBase {

	public CleanHistoryViewHolder(Context cxt) {
		super(cxt, R.layout.item_clean_history);
	}

	@Override
	public boolean updataContent(final int position, final BaseItem sugitem,
			String query, final OnEventTrigger callback) {


		View view = GetRootView();
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback!=null) {
					callback.OnCleanHistory(v);
				}
			}
		});

		return true;
	}
}
