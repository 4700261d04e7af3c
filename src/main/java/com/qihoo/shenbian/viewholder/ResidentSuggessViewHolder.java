/*
 * Uses the same layout and flow as the residence holders above, here for a ResidentSuggessBean. It
 * fills in the name and address, and a row click calls OnItemSelected with the position and the
 * bean.
 */
package com.qihoo.shenbian.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.historyandrelative.BaseItem;
import com.qihoo.shenbian.bean.historyandrelative.ResidentSuggessBean;

public class ResidentSuggessViewHolder extends _ViewHolderBase {

	public ResidentSuggessViewHolder(Context cxt) {
		super(cxt, R.layout.item_residence_around_me);
		AddCtrl(R.id.item_residence_name, TextView.class);
		AddCtrl(R.id.item_residence_adress, TextView.class);
		AddCtrl(R.id.item_residence_distance, TextView.class);
	}

	@Override
	public boolean updataContent(final int position, BaseItem sugitem,
			String query, final OnEventTrigger callback) {
		// The cast assumes a ResidentSuggessBean, and any other BaseItem type throws
		// ClassCastException.
		final ResidentSuggessBean baseBean = (ResidentSuggessBean) sugitem;


		SetText(R.id.item_residence_name, TextView.class, baseBean.name);
		SetText(R.id.item_residence_adress, TextView.class, baseBean.address);
		// The listener captures this bind's position and bean and replaces any earlier listener on
		// the reused row.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.OnItemSelected(position, v, baseBean);
				}
			}
		});

		return true;
	}

}
