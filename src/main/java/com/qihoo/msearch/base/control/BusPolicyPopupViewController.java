/*
 * Once the main view is set, builds a focusable popup window for the bus route type layout, full
 * width and wrap-content high, touchable and dismissible by outside touches, with this controller
 * as its dismiss listener.
 */
package com.qihoo.msearch.base.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.qihoo.msearch.map.R;

public class BusPolicyPopupViewController extends
		ViewController<LinearLayout> implements PopupWindow.OnDismissListener {
	
	private View popupView;
	private PopupWindow mPopupWindow;
	@Override
	protected void initAfterSetMainView(LinearLayout view) {
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		popupView = inflater.inflate(R.layout.dialog_bus_route_type, null);
		
		mPopupWindow = new PopupWindow(popupView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(this);
		
		
	

	}

	@Override
	public void onDismiss() {
	}

}
