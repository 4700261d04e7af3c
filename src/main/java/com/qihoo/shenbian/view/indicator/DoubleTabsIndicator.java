/*
 * Two-tab header with an animated underline. Clicking a tab's layout goes through onClick to
 * setTabId, which recolours both labels, records the selected index and moves the MyLineView
 * underline. It then reports index 0 or 1 to the listener. setText relabels a tab and selects it
 * in the same way, but without notifying the listener. A one-shot pre-draw hook sets up the
 * underline for two tabs and places it under tab one before the first frame.
 */
package com.qihoo.shenbian.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.map.R;

public class DoubleTabsIndicator extends RelativeLayout implements
		android.view.View.OnClickListener {

	private TextView mTabOne;
	private TextView mTabTwo;
	private RelativeLayout mLayoutOne;
	private RelativeLayout mLayoutTwo;
	private MyLineView mMyLineView;
	private onTabClickListerner mTabClickListener;

	private Context mContext;
	/**
	 * Holds TAB_AROUND or TAB_RECOM; starts at 0.
	 */
	private int mSelectedTabIndex;

	private int tab_text_color;
	private int tab_focus_color;

	/**
	 * These values double as the tab positions passed to MyLineView.setTabPage.
	 */
	private final int TAB_AROUND = 0;
	private final int TAB_RECOM = 1;

	public DoubleTabsIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews(context);
	}

	public DoubleTabsIndicator(Context context, AttributeSet arg1) {
		super(context, arg1);
		mContext = context;
		initViews(context);
	}

	public DoubleTabsIndicator(Context context) {
		super(context);
		mContext = context;
		initViews(context);
	}

	private void initViews(Context context) {
		inflate(context, R.layout.double_tabs, this);

		tab_text_color = getResources().getColor(R.color.tab_text_color);
		tab_focus_color = getResources().getColor(R.color.tab_focus_color);

		mTabOne = (TextView) findViewById(R.id.tab_one);
		mTabTwo = (TextView) findViewById(R.id.tab_two);
		mMyLineView = (MyLineView) findViewById(R.id.tab_line);
		mLayoutOne = (RelativeLayout) findViewById(R.id.layout_tab_one);
		mLayoutTwo = (RelativeLayout) findViewById(R.id.layout_tab_two);
		mLayoutOne.setOnClickListener(this);
		mLayoutTwo.setOnClickListener(this);
		mTabOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.around_small_textsize));
		mTabTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.around_small_textsize));

		// Runs once before the first draw. setTabNum must come before setTabPage, because
		// setTabPage places the bar using the tab width that setTabNum recomputes.
		mTabOne.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// measure(0, 0) measures with UNSPECIFIED specs. The width passed on is
						// not the measured width but text size times character count, e.g. 4
						// characters at 42px give 168.
						mTabOne.measure(0, 0);
						mMyLineView.setTabNum(2);
						mMyLineView.setTabPage(
								0,
								(int) (mTabOne.getTextSize() * mTabOne
										.length()));
						// Removing the listener keeps this to a single run, and returning true
						// lets that frame draw.
						mTabOne.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return true;
					}
				});
	}

	public void setOnTabClickListener(onTabClickListerner listener) {
		mTabClickListener = listener;
	}

	@Override
	public void onClick(View view) {
		// The clicked views are the tab layouts, which is why setTabId compares against layout ids
		// rather than text view ids.
		final int id = view.getId();
		setTabId(id);
	}

	/**
	 * An id matching neither layout leaves the selection unchanged but still notifies the listener
	 * with the current index.
	 */
	public void setTabId(int id) {
		if (id == R.id.layout_tab_one) {
			mSelectedTabIndex = TAB_AROUND;
			mTabOne.setTextColor(tab_focus_color);
			mTabTwo.setTextColor(tab_text_color);
			mTabOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.around_small_textsize));
			mTabTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.around_small_textsize));
			mMyLineView
					.setTabPage(0, (int) (mTabOne.getTextSize() * mTabOne
							.length()));
		} else if (id == R.id.layout_tab_two) {
			mSelectedTabIndex = TAB_RECOM;
			mTabOne.setTextColor(tab_text_color);
			mTabTwo.setTextColor(tab_focus_color);
			mTabOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.around_small_textsize));
			mTabTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.around_small_textsize));
			mMyLineView
					.setTabPage(1, (int) (mTabTwo.getTextSize() * mTabTwo
							.length()));
		}
		// The listener fires on every call, including a reselect of the tab already chosen.
		if (mTabClickListener != null) {
			mTabClickListener.onTabClick(mSelectedTabIndex);
		}

	}

	/**
	 * 设置字段以及是否为选中状态
	 */
	public void setText(int postion, String text) {
		// Any position other than 0 is treated as the second tab; unlike setTabId, no listener is
		// called.
		if (postion == 0) {
			mTabOne.setText(text);
			mSelectedTabIndex = TAB_AROUND;
			mTabOne.setTextColor(tab_focus_color);
			mTabTwo.setTextColor(tab_text_color);
			mTabOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.around_small_textsize));
			mTabTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.around_small_textsize));
			mMyLineView
					.setTabPage(0, (int) (mTabOne.getTextSize() * mTabOne
							.length()));
		} else {
			mTabTwo.setText(text);
			mSelectedTabIndex = TAB_RECOM;
			mTabOne.setTextColor(tab_text_color);
			mTabTwo.setTextColor(tab_focus_color);
			mTabOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.around_small_textsize));
			mTabTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.around_small_textsize));
			mMyLineView
					.setTabPage(1, (int) (mTabTwo.getTextSize() * mTabTwo
							.length()));
		}

	}

	/**
	 * Forwards to the underline so it redraws at its current position.
	 */
	public void onResume() {
		if (mMyLineView != null) {
			mMyLineView.onResume();
		}
	}

	/**
	 * Receives 0 for the first tab and 1 for the second.
	 */
	public interface onTabClickListerner {
		public void onTabClick(int position);
	}
}
