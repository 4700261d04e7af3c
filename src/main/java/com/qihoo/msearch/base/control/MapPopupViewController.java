/*
 * Turns the icon into a toggle for a drop-down menu. Binding inflates the menu into a focusable
 * PopupWindow. A click on the popup_menu view shows the window below that view and switches to the
 * close icon, and dismissal restores the layer icon.
 */
package com.qihoo.msearch.base.control;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.qihoo.msearch.map.R;

public class MapPopupViewController extends ViewController<ImageView> implements PopupWindow.OnDismissListener,View.OnClickListener {
	
	
	private View popupView;
	private PopupWindow mPopupWindow;

	@Override
	protected void initAfterSetMainView(ImageView mainview) {
		LayoutInflater inflater = LayoutInflater.from(mainview.getContext());
		popupView = inflater.inflate(R.layout.map_popup_menu, null);

		// The final true makes the window focusable, so it takes input until dismissed.
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		
		// Setting a background, here a BitmapDrawable with no bitmap, is what lets outside touches
		// and back dismiss the window on older Android versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mainview.getContext().getResources(), (Bitmap)null));
		mPopupWindow.setOnDismissListener(this);
		mainview.setOnClickListener(this);
	}

	@Override
	public void onDismiss() {
		mainView.setImageResource(R.drawable.tuceng);
	}

	@Override
	public void onClick(View v) {
		int id =  v.getId();
		if (id == R.id.popup_menu) {
			onPopupMenuClicked(v);
		}
	}

	private void onPopupMenuClicked(View v) {
		mainView.setImageResource(R.drawable.icon_navi_left_close);
		mPopupWindow.showAsDropDown(v, 0, 0);
	}
	
}
