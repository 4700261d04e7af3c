/*
 * Gives the sliding-up panel library the scroll position of its scrollable view; every branch
 * returns 0, whatever the view type, child count or slide direction.
 */
package com.qihoo.msearch.base.utils;

import android.view.View;
import android.widget.ListView;

import com.sothree.slidinguppanel.ScrollableViewHelper;

public class MapPoilistScrollableViewHelper extends ScrollableViewHelper {

	@Override
	public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
		if (scrollableView instanceof ListView && ((ListView) scrollableView).getChildCount() > 0) {
			final ListView lv = (ListView) scrollableView;
			if (isSlidingUp) {
				lv.getChildAt(0);
				return 0;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

}
