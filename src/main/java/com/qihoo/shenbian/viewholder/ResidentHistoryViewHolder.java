/*
 * Reuses the item_residence_around_me layout for a ResidentHistoryBean. It fills in the name and
 * address, and a row click calls OnItemSelected with the position and the bean.
 */
package com.qihoo.shenbian.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.historyandrelative.BaseItem;
import com.qihoo.shenbian.bean.historyandrelative.ResidentHistoryBean;

public class ResidentHistoryViewHolder extends _ViewHolderBase {

	public ResidentHistoryViewHolder(Context cxt) {
		super(cxt, R.layout.item_residence_around_me);
		AddCtrl(R.id.item_residence_name,TextView.class);
		AddCtrl(R.id.item_residence_adress,TextView.class);
		AddCtrl(R.id.item_residence_distance,TextView.class);
	}

	@Override
	public boolean updataContent(final int position, BaseItem sugitem,
			String query, final OnEventTrigger callback) {

		// The cast assumes the adapter passes a ResidentHistoryBean, and any other type throws
		// ClassCastException.
		final ResidentHistoryBean getSendAdress = (ResidentHistoryBean) sugitem;


		SetText(R.id.item_residence_name, TextView.class, getSendAdress.name);
		SetText(R.id.item_residence_adress, TextView.class, getSendAdress.address);

		// The listener is replaced on each bind and captures this bind's final position and bean.
		// With a null callback, clicks do nothing.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback!=null) {
					callback.OnItemSelected(position, v, getSendAdress);
				}
			}
		});


		return true;
	}

}
