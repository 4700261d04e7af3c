/*
 * Builds a horizontal row of text cells, each with an optional left icon, separated by short
 * vertical divider lines. addTextView adds a divider before every cell except the first, then adds
 * the cell and records it in textLayouts. The size of textLayouts decides whether a divider is
 * needed. Cells carry weight 1, so they split the row's spare width evenly.
 */
package com.qihoo.shenbian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

import java.util.ArrayList;
import java.util.List;

public class TextViewGroup extends LinearLayout{

	private List<View> textLayouts = new ArrayList<View>();
	private Context context;

	@SuppressLint("NewApi")
	public TextViewGroup(Context context,AttributeSet attrs,int defStyle) {

		super(context, attrs, defStyle);
		init(context);
	}

	public TextViewGroup(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TextViewGroup(Context context) {
		super(context);
		init(context);
	}
	
	public void init(Context context){
		this.context = context;
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Padding is module_padding on the left, top
		// and right, with none at the bottom.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,-2);
		setLayoutParams(lp);
		setOrientation(LinearLayout.HORIZONTAL);
		int paddingLR = this.getResources().getDimensionPixelSize(R.dimen.module_padding);
		this.setPadding(paddingLR, paddingLR, paddingLR, 0);
	}
	/**
	 *  添加Text
	 */
	public void addTextView(String costString,int drawableId){
		// Three calls give the children cell, line, cell, line, cell, which is 2n - 1 views for n
		// texts, while textLayouts holds only the three cells.
		if(textLayouts.size()>0){
			View line = getLine(context, true);
			addView(line);
		}
		View view = getTextView(context, costString, drawableId); 
		addView(view);
		textLayouts.add(view);
	}
	/**
	 * 获取分隔线
	 */
	private View getLine(Context context,boolean isVertical){
		LinearLayout.LayoutParams layoutParam;
		View line = new View(context);
		
		int divider = getResources().getDimensionPixelSize(R.dimen.divider);
		int heightSplit = getResources().getDimensionPixelSize(R.dimen.shop_info_split_line_height);
		// Vertical lines are divider wide and shop_info_split_line_height tall; horizontal lines
		// span the full width at divider height. Both are centred vertically in the row.
		if(isVertical){
			layoutParam = new LinearLayout.LayoutParams(divider,heightSplit);
		}else {
			layoutParam = new LinearLayout.LayoutParams(-1,divider);
		}
		layoutParam.gravity = Gravity.CENTER_VERTICAL;
		line.setLayoutParams(layoutParam);
		line.setBackgroundColor(getResources().getColor(R.color.main_bg));
		return line;
	}
	
	/**
	 *  获取TextView带图片
	 */
	private View getTextView(Context context,String costString,int drawableId){
		Resources res = context.getResources();
		RelativeLayout layout = new RelativeLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				-2, -2, 1);
		params.gravity = Gravity.CENTER;
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		TextView textView = new TextView(context);
		// The text size is set in pixels straight from the dimension resource, so no further
		// scaling is applied.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.around_small_textsize));
		textView.setText(costString);
		textView.setTextColor(getResources().getColor(R.color.normal_text));
		LinearLayout.LayoutParams params_arrow = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_arrow.gravity = Gravity.LEFT;
		textView.setLayoutParams(params_arrow);
		textView.setGravity(Gravity.LEFT);
		// A drawableId of 0 means no icon. Otherwise the drawable sits to the left of the text
		// with 15 px of padding.
		if (drawableId != 0) {
			textView.setCompoundDrawablesWithIntrinsicBounds(
					res.getDrawable(drawableId), null, null, null);
			textView.setCompoundDrawablePadding(15);
		}
		layout.addView(textView);
		return layout;
	}
	
}
