/*
 * Builds a horizontal strip of tabs whose widths follow their labels. Each tab is a column with a
 * label above a thin underline, and vertical separators sit between tabs. addNewTab creates a
 * TabView holding the tab's views plus the caller's shows, hint and showed values, and observe
 * then attaches click handlers to every tab added so far. A click runs refresh, which restyles the
 * old and new selection and passes the new tab's data to the OnItemClickListener. removeAllViews
 * resets the tab list and the selection along with the children.
 */
package com.qihoo.shenbian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.util.ShenbianWidgetUtils;

import java.util.ArrayList;
import java.util.List;

public class VariLengthTab extends LinearLayout {

	public static final int HORIZONTAL_LINE_HEIGHT = 2;
	public static final int VERTICAL_LINE_WIDTH = 1;
	public static final int TEXT_SIZE = 5;
	private static float LAYOUT_WEIGHT = 1;
	private List<TabView> tabViews = new ArrayList<TabView>();
	private OnItemClickListener onItemClickListener;
	private Context context;
	/**
	 * The currently selected tab; null before the first refresh and after removeAllViews.
	 */
	private TabView selected;

	/**
	 * Holder that pairs a tab's views with the caller's data, which is handed back unchanged on
	 * click.
	 */
	public class TabView {
		LinearLayout tabLayout;
		TextView textView;
		View line;
		List<?> shows;
		Object hint;
		boolean showed;
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position, List<?> shows, Object hint,
				boolean showed);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {

		onItemClickListener = listener;
	}

	@SuppressLint("NewApi")
	public VariLengthTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VariLengthTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VariLengthTab(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		int paddingLR = this.getResources().getDimensionPixelSize(
				R.dimen.module_padding);
		this.setPadding(paddingLR, 0, paddingLR, 0);
		setLayoutParams(lp);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public TabView addNewTab(String name, List<?> shows, Object hint,
			boolean showed) {
		LinearLayout tabLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				LAYOUT_WEIGHT);
		tabLayout.setLayoutParams(lp);
		tabLayout.setOrientation(LinearLayout.VERTICAL);
		tabLayout.setGravity(Gravity.CENTER);
		TextView textView = getTextView(context, name);
		View line = getLine(context, false);
		tabLayout.addView(textView);
		tabLayout.addView(line);
		tabLayout.setBackgroundColor(getResources().getColor(
				R.color.detail_movie_tab_bg));
		TabView tabView = new TabView();
		tabView.line = line;
		tabView.textView = textView;
		tabView.tabLayout = tabLayout;
		tabView.shows = shows;
		tabView.hint = hint;
		tabView.showed = showed;

		// Separators go only between tabs, so n tabs give 2n - 1 children.
		if (tabViews.size() > 0) {
			View lineVertical = getLine(context, true);
			addView(lineVertical);

		}
		addView(tabLayout);
		tabViews.add(tabView);
		return tabView;
	}

	private TextView getTextView(Context context, String name) {
		TextView textView = new TextView(context);
		textView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(
						R.dimen.around_small_textsize));
		textView.setText(name);
		textView.setTextColor(getResources().getColor(R.color.normal_text));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) context.getResources()
						.getDimension(R.dimen.detail_item_height));
		textView.setLayoutParams(lp);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	private View getLine(Context context, boolean isVertical) {
		LinearLayout.LayoutParams layoutParam;
		View line = new View(context);
		if (isVertical) {
			// VERTICAL_LINE_WIDTH and HORIZONTAL_LINE_HEIGHT pass through
			// ShenbianWidgetUtils.convertDpToPixel. This gives a separator 1 unit wide and an
			// underline 2 units tall.
			int strokeWidth = ShenbianWidgetUtils.convertDpToPixel(context,
					VERTICAL_LINE_WIDTH);
			layoutParam = new LinearLayout.LayoutParams(strokeWidth,
					(int) context.getResources().getDimension(
							R.dimen.detail_item_height));
		} else {
			int strokeHeight = ShenbianWidgetUtils.convertDpToPixel(context,
					HORIZONTAL_LINE_HEIGHT);
			layoutParam = new LinearLayout.LayoutParams(-1, strokeHeight);
		}
		line.setLayoutParams(layoutParam);
		line.setBackgroundColor(getResources().getColor(R.color.main_bg));
		return line;
	}

	public void observe() {
		// Only tabs that exist at the time get a handler, so observe has to run again after more
		// tabs are added; running it again replaces each tab's earlier listener.
		for (int i = 0; i < tabViews.size(); i++) {
			TabView tabView = tabViews.get(i);
			final int pos = i;
			tabView.tabLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// refresh calls the listener once for the click.
					refresh(pos);
				}
			});
		}
	}

	public void refresh(int pos) {
		// The previous tab gets its tab background and underline back before the new one turns
		// white with its underline hidden, so at most one tab looks selected. An out-of-range pos
		// makes tabViews.get throw, after the old tab has already been restored.
		if (selected != null) {
			selected.tabLayout.setBackgroundColor(getResources().getColor(
					R.color.detail_movie_tab_bg));
			selected.line.setVisibility(View.VISIBLE);
		}
		selected = tabViews.get(pos);
		selected.tabLayout.setBackgroundColor(Color.WHITE);
		selected.line.setVisibility(View.GONE);
		if (onItemClickListener != null) {
			TabView tabView = tabViews.get(pos);
			onItemClickListener.onItemClick(tabView.tabLayout, pos,
					tabView.shows, tabView.hint, tabView.showed);
		}
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Clearing the list and the selection together with the children restarts tab indices at
		// 0. It also keeps refresh from restyling views that are no longer shown.
		tabViews.clear();
		selected = null;
	}
}
