/*
 * A bottom-anchored, full-width dialog that turns each string in the given list into a button
 * DisplayUtils.toPixel(55) tall, each followed by a thin separator. Tapping a button closes the
 * dialog, then reports the button's index through ClickOk. Rows are built once in onCreate from
 * the list passed to the constructor.
 */
package com.qihoo.msearch.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框popup弹窗，自定义按钮颜色样式背景，可根据list设置对应的content
 */

public class CustomPopupDialog extends Dialog implements View.OnTouchListener {

	public interface ClickOk {
		void onClick(int type);
	}

	private Context mContext;
	private ClickOk mClickOk;
	/**
	 * The constructor replaces it with the caller's list. initView calls size() on it, so it must
	 * not be null.
	 */
	private List<String> mValues = new ArrayList<String>();

	public CustomPopupDialog(Context context, List<String> values, ClickOk clickOk) {
		super(context, R.style.popuwindow_dialog);
		mContext = context;
		mValues = values;
		mClickOk = clickOk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setStyle();
	}

	private void initView() {
		setContentView(R.layout.item_popup_view);
		LinearLayout group = (LinearLayout) findViewById(R.id.ll_popup);
		// position always equals i, so the callback gets the zero-based list index: with
		// ["A","B"], tapping B reports 1.
		int position = 0;
		for (int i = 0; i < mValues.size(); i++) {
			String key = mValues.get(i);
			addButton(group, key, position++);
			addSeparate(group);
		}
	}

	/**
	 * Anchors the window to the bottom edge, stretches it to full width and lets its height wrap
	 * the buttons.
	 */
	private void setStyle() {
		Window win = getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setWindowAnimations(R.style.dialogPopupAnim);
	}

	private void addButton(LinearLayout group, String text, final int position) {
		Button btn = new Button(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtils.toPixel(55));
		btn.setLayoutParams(lp);
		btn.setText(text);
		btn.setTextSize(18f);
		btn.setTextColor(0xff585858);
		btn.setBackgroundResource(R.drawable.selector_routine_history);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses first. With a null ClickOk the tap only closes the dialog.
				dismiss();
				if(mClickOk != null) {
					mClickOk.onClick(position);
				}
			}
		});
		group.addView(btn);
	}

	private void addSeparate(LinearLayout group){
		View v = new View(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtils.toPixel(1));
		v.setLayoutParams(lp);
		v.setBackgroundColor(0xfff3f3f3);
		group.addView(v);
	}

	/**
	 * Dismisses on any touch it receives and returns false, so the event is not consumed.
	 */
	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouch(View view, MotionEvent point) {
		dismiss();
		return false;
	}
}
