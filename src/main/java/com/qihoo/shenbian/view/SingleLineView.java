/*
 * Inflates the detail_item layout and lets XML choose which of its parts to show. The constructors
 * that take attributes read the InnerWidget select string, split it on '|', and make each named
 * part VISIBLE through showParts; the context-only constructor skips this step. onMeasure replaces
 * the parent's height limit so that the whole content is measured.
 */
package com.qihoo.shenbian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo.msearch.map.R;

public class SingleLineView extends RelativeLayout {

	private View topDivider;
	private View normalLayout;
	private View arrow;
	private View contentLayout;
	private View services;
	private View expandLayout;
	private View bottomDivider;
	private View description;
	private View moduleTitle;

	public SingleLineView(Context context) {
		super(context);
		initView(context);
	}

	public SingleLineView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initView(context);
		// Runs after initView because showParts uses the view fields that findViews fills in.
		processAttributes(context, attrs);
	}

	public SingleLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		processAttributes(context, attrs);
	}

	public void initView(Context context) {
		inflate(context, R.layout.detail_item, this);
		findViews();

	}

	public void processAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.InnerWidget);
		String str = typedArray
				.getString(R.styleable.InnerWidget_select);
		if (!TextUtils.isEmpty(str)) {
			// The regex [|] matches a literal pipe, so "detail_item_top_divider|detail_item_arrow"
			// gives two names, and both of those views become visible.
			String[] strs = str.split("[|]");
			if (strs != null)
				showParts(strs);
		}
		// Returns the TypedArray for reuse once the string has been read; it must not be used
		// after this.
		typedArray.recycle();
	}

	public void findViews() {
		topDivider = findViewById(R.id.detail_item_top_divider);
		normalLayout = findViewById(R.id.detail_item_nomal_layout);
		arrow = findViewById(R.id.detail_item_arrow);
		contentLayout = findViewById(R.id.detail_item_content_layout);
		services = findViewById(R.id.detail_item_services);
		expandLayout = findViewById(R.id.detail_item_expand_layout);
		bottomDivider = findViewById(R.id.detail_item_bottom_divider);
		description = findViewById(R.id.detail_item_des);
		moduleTitle = findViewById(R.id.detail_module_title);

	}
	
	public void showParts(String[] strs) {
		// Names must match exactly. Unknown names are ignored and repeated names are harmless.
		// Parts are only shown here, never hidden, so parts that are not named keep the visibility
		// the layout gives them.
		for (String str : strs) {
			if (str.equals("detail_item_top_divider"))
				setVisible(topDivider, true);
			else if (str.equals("detail_item_nomal_layout"))
				setVisible(normalLayout, true);
			else if (str.equals("detail_item_arrow"))
				setVisible(arrow, true);
			else if (str.equals("detail_item_content_layout"))
				setVisible(contentLayout, true);
			else if (str.equals("detail_item_des"))
				setVisible(description, true);
			else if (str.equals("detail_item_services"))
				setVisible(services, true);
			else if (str.equals("detail_item_expand_layout"))
				setVisible(expandLayout, true);
			else if (str.equals("detail_item_bottom_divider"))
				setVisible(bottomDivider, true);
			else if (str.equals("detail_module_title"))
				setVisible(moduleTitle, true);
		}
	}

	public void setVisible(View view, boolean isVisible) {
		// false means GONE rather than INVISIBLE, so a hidden part takes no space.
		if (isVisible)
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure at the largest size a MeasureSpec can hold so all content is shown
		int height = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);

		// The incoming heightMeasureSpec is ignored. Integer.MAX_VALUE >> 2 is 536870911, and with
		// AT_MOST the layout reports its full content height whatever height the parent offered.
		super.onMeasure(widthMeasureSpec, height);
	}
}
