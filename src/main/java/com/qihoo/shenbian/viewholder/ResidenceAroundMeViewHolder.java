/*
 * Fills the three registered TextViews of item_residence_around_me with a ResidentAroundMeBean's
 * name, address and distance. A row click reports the position and bean through OnItemSelected.
 * The controls are registered once in the constructor so that SetText can find them on every bind.
 */
package com.qihoo.shenbian.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.historyandrelative.BaseItem;
import com.qihoo.shenbian.bean.historyandrelative.ResidentAroundMeBean;

public class ResidenceAroundMeViewHolder extends _ViewHolderBase {

	public ResidenceAroundMeViewHolder(Context cxt) {
		super(cxt, R.layout.item_residence_around_me);
		AddCtrl(R.id.item_residence_name,TextView.class);
		AddCtrl(R.id.item_residence_adress,TextView.class);
		AddCtrl(R.id.item_residence_distance,TextView.class);
	}

	@Override
	public boolean updataContent(final int position, BaseItem sugitem,
			String query, final OnEventTrigger callback) {

		// The cast throws ClassCastException if the adapter passes any other BaseItem type here.
		final ResidentAroundMeBean baseBean = (ResidentAroundMeBean) sugitem;


		SetText(R.id.item_residence_name, TextView.class, baseBean.name);
		SetText(R.id.item_residence_adress, TextView.class, baseBean.address);
		SetText(R.id.item_residence_distance, TextView.class, baseBean.distance);

		// A new listener replaces the earlier one on each bind, so a reused row reports its
		// current position and bean.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback!=null) {
					callback.OnItemSelected(position, v, baseBean);
				}
			}
		});

		return true;
	}

}
