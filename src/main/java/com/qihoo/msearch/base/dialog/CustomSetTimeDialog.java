/*
 * Shows a centred, zoom-animated list of key/value rows built from mValues, with a confirm button.
 * onCreate sets the layout, applies the window styling and then builds the rows. Confirming
 * dismisses the dialog before invoking the callback. Rows are built during onCreate, so later
 * changes to mValues do not reach a dialog that has already been created.
 */
package com.qihoo.msearch.base.dialog;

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

import com.qihoo.msearch.base.utils.LimitsNumberUtils;
import com.qihoo.msearch.map.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSetTimeDialog extends Dialog implements View.OnClickListener,View.OnTouchListener {
	private OnCallback callback;
	private TextView confirmBtn;
	private Context context;
	private List<LimitsNumberUtils.LimitsNumberParam> mValues = new ArrayList<LimitsNumberUtils.LimitsNumberParam>();

	public interface OnCallback {
		public void onClick();
	}

	public CustomSetTimeDialog(Context context, OnCallback callback) {
		super(context, R.style.mystyle);
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Called from onCreate after setContentView. It zeroes the decor view's padding so the content
	 * reaches the edges of the custom background.
	 */
	protected void setStyle() {
		Window win = getWindow();
		win.setGravity(Gravity.CENTER);
		win.getDecorView().setPadding(0,0,0,0);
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
		//打开dialog的时候，初始化这些列表
		initView();
	}

	private void initView(){
		LinearLayout group=(LinearLayout) findViewById(R.id.ll_popup);
		// Each entry adds a row and then a separator. Two entries give row, line, row, line, so a
		// line also follows the last row. An empty list adds nothing.
		for (int i = 0; i < mValues.size(); i++) {
			LimitsNumberUtils.LimitsNumberParam param = mValues.get(i);
			addItemView(group,i,param);
			addSeparate(group);
		}
	}

	private void addItemView(LinearLayout group,int position,LimitsNumberUtils.LimitsNumberParam param){
		// Inflated with no parent, so the root's XML layout attributes are dropped and the
		// LinearLayout supplies default params when the row is added.
		View item_view =LayoutInflater.from(context).inflate(R.layout.custom_dialog_item_view,null);
		TextView text1 = (TextView) item_view.findViewById(R.id.text1);
		TextView text2 = (TextView) item_view.findViewById(R.id.text2);
		text1.setText(param.key);
		text2.setText(param.val);
		if (position == 0) {//第一个限行，要设置醒目颜色
			text1.setTextColor(context.getResources().getColor(R.color.orange_text));
			text2.setTextColor(context.getResources().getColor(R.color.orange_text));
		}
		group.addView(item_view);
	}

	private void addSeparate(LinearLayout group){
		View v = new View(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		v.setLayoutParams(lp);
		v.setBackgroundColor(0xffd1d1d1);
		group.addView(v);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.confirm_btn) {
			dismiss();
			callback.onClick();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returns false, so touch events are never consumed here.
		return false;
	}
}
