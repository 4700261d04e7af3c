/*
 * A centered dialog that lists LimitsNumberParam key/value pairs as rows, with a confirm button
 * that closes it and notifies OnCallback. setData must come before the dialog is first created,
 * because rows are built once in onCreate from mValues; later calls do not rebuild them. The first
 * row is drawn in orange. Each row, the last one included, is followed by a 1-pixel gray line.
 */
package com.qihoo.msearch.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.LimitsNumberUtils.LimitsNumberParam;
import com.qihoo.msearch.map.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆限行信息弹窗
 */

public class CustomLimitsDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {

	public interface OnCallback {
		public void onClick();
	}

	private Context context;
	/**
	 * Starts as an empty list so onCreate can run without setData. setData replaces the reference
	 * with the caller's list.
	 */
	private List<LimitsNumberParam> mValues = new ArrayList<LimitsNumberParam>();
	private TextView confirmBtn;

	public CustomLimitsDialog(Context context, OnCallback callback) {
		super(context, R.style.mystyle);
		this.context = context;
		this.callback = callback;
	}

	public void setData(List<LimitsNumberParam> values) {
		mValues = values;
	}

	protected void setStyle() {
		Window win = getWindow();
		win.setGravity(Gravity.CENTER);
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setBackgroundDrawableResource(R.drawable.custom_dialog_bg);
		win.setWindowAnimations(R.style.dialogZoomAnim);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_limits_dialog);
		setStyle();
		confirmBtn = (TextView) findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(this);
		initView();
	}

	private void initView() {
		LinearLayout group = (LinearLayout) findViewById(R.id.ll_popup);
		// Runs from onCreate after setContentView, so ll_popup exists. An empty list leaves only
		// the confirm button.
		for (int i = 0; i < mValues.size(); i++) {
			LimitsNumberParam param = mValues.get(i);
			addItemView(group, i, param);
			addSeparate(group);
		}
	}

	private void addItemView(LinearLayout group, int position, LimitsNumberParam param) {
		View item_view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_item_view, null);
		TextView text1 = (TextView) item_view.findViewById(R.id.text1);
		TextView text2 = (TextView) item_view.findViewById(R.id.text2);
		text1.setText(param.key);
		text2.setText(param.val);
		// Only the row at index 0 gets the orange text colour.
		if (position == 0) {
			text1.setTextColor(context.getResources().getColor(R.color.orange_text));
			text2.setTextColor(context.getResources().getColor(R.color.orange_text));
		}
		group.addView(item_view);
	}

	private void addSeparate(LinearLayout group) {
		View v = new View(context);
		// The height is 1 raw pixel, not converted from dp.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				1);
		v.setLayoutParams(lp);
		v.setBackgroundColor(0xffd1d1d1);
		group.addView(v);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.confirm_btn) {
			// The dialog is closed before the callback runs.
			dismiss();
			callback.onClick();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		return false;
	}

	private OnCallback callback;
}
