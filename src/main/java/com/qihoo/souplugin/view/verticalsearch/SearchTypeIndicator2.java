/*
 * Shows a horizontally scrolling row of text tabs, one per channel of a SearchTypeModel, with a
 * stretched bitmap underline beneath the selected tab and an optional red dot on the first tab.
 * notifyDataSetChanged rebuilds the tabs and calls setCurrentItem, which recolours them, marks the
 * chosen one selected and posts a Runnable that scrolls it to the centre. A tab click moves the
 * underline through scroll and passes the clicked index, and whether it equals the current index,
 * to the OnSearchTypeClickListener. scroll stores the underline's x in mLineLeft and
 * mLineLeftScroll, and onDraw paints it there, placing it under the first tab while mLineLeft is
 * not yet positive.
 */
package com.qihoo.souplugin.view.verticalsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.souplugin.R;

@SuppressLint("NewApi")
public class SearchTypeIndicator2 extends HorizontalScrollView {
    public static interface OnTabSelectedListener {
        public void onTabSelected(boolean isSameTab, int position);
    }

    /**
     * Called from the tab click handler with the clicked index and whether that index equals
     * getCurrentItem().
     */
    public static interface OnSearchTypeClickListener
    {
        void onclick(int position,boolean isSameTab);
    }

	/**
	 * A single tab that knows its position and can draw a red dot near its top-right corner; it
	 * reads the outer colorNormal, mMarginLeft and mPadding, so the outer constructor must set
	 * those before any tab is built.
	 */
	private class TabView extends TextView {
        private int mIndex;
        private Boolean mShowTip = false;

        private Paint mPaint;
        private float cx;
        private float cy;
        private float radius;

		public TabView(Context context, int index) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            setTextColor(colorNormal);
            mIndex = index;
            // Only the first tab gets the extra left padding mMarginLeft, which is why scroll and
            // onDraw subtract mMarginLeft for position 0 to keep the underline centred under the
            // text.
            if(mIndex == 0) {
               this.setPadding(mMarginLeft, 0, mPadding, 0);
            } else {
                this.setPadding(0, 0, mPadding, 0);
            }
            initPaint(context);
		}

        private void initPaint(Context context) {
            mPaint = new Paint();
            mPaint.setColor(Color.RED);
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The dot's centre is measured from the right edge: at density 2 it sits 36px left of
            // the right edge and 40px down, with a 6px radius.
            cx = ResolutionUtil.dip2px(context, 18);
            cy = ResolutionUtil.dip2px(context, 20);
            radius = ResolutionUtil.dip2px(context, 3);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // mMaxTabWidth comes from the outer onMeasure; a tab wider than it is measured again
            // at exactly that width, and -1 turns the cap off.
            if (mMaxTabWidth > 0 && getMeasuredWidth() > mMaxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(mMaxTabWidth,
                        MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }

        public int getIndex() {
            return mIndex;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if(mShowTip){
                int width = this.getWidth();
                canvas.drawCircle(width - cx, cy, radius, mPaint);
            }
        }

        public void setTipsVisibility(boolean visibility){
            mShowTip = visibility;
            invalidate();
        }
	}

	private final OnClickListener mTabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TabView tabView = (TabView) v;
			int oldSelected = getCurrentItem();
			int newSelected = tabView.getIndex();
			if (Math.abs(newSelected - oldSelected) == 1) {
			}

			// Offset 0 puts the underline directly under the clicked tab; clicking the current tab
			// leaves it where it is.
			if (oldSelected != newSelected) {
				scroll(newSelected, 0);
			}
            if (searchTypeClickListener != null){
                // Any exception from the tab lookup or the analytics report is swallowed, so the
                // listener call below still runs.
                try {
                    TabView channelTab = (TabView) mTabLayout.getChildAt(newSelected);
                    QdasManager.getInstance().onTopNavClick(channelTab.getText().toString());
                }catch (Exception e){}

                // This handler does not change mSelectedTabIndex or the tab colours; those change
                // only through setCurrentItem.
                searchTypeClickListener.onclick(newSelected,oldSelected == newSelected);
            }
		}
	};

	private final LinearLayout mTabLayout;
	private int mSelectedTabIndex = 0;
	private OnTabSelectedListener mTabReselectedListener;
    private OnSearchTypeClickListener searchTypeClickListener;
	private int mMaxTabWidth;
	/**
	 * Pending centring Runnable, kept so a newer request or a detach can cancel it; it clears
	 * itself after running.
	 */
	private Runnable mTabSelector;

	private int colorSelected;
	private int colorNormal;

    private Paint mPaint;
    private int mLineWidth;
    private int mLineHeight;
    private int mLineTop;
    private int mPadding;
    private int mMarginLeft;
    /**
     * mLineLeft is the underline's x under the selected tab at rest; mLineLeftScroll is the x
     * actually drawn, which adds the swipe offset.
     */
    private int mLineLeftScroll;
    private int mLineLeft;

    private Bitmap mBitmap;

	public SearchTypeIndicator2(Context context) {
        this(context, null);
	}

	public SearchTypeIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        // The tab row wraps its content, so it can grow wider than this view and be scrolled.
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        colorNormal = context.getResources().getColor(R.color.text_title);
        colorSelected = context.getResources().getColor(R.color.green_normal);

        Resources resources = context.getResources();
        mPaint = new Paint();
        mPaint.setColor(context.getResources()
                .getColor(R.color.green_normal));
        mPaint.setAntiAlias(true);
        mLineWidth = ResolutionUtil.dip2px(context, 24);
        mLineHeight = resources
                .getDimensionPixelSize(R.dimen.news_tab_indicator_line_h);
        mLineTop = resources
                .getDimensionPixelSize(R.dimen.web_tab_indicator_line_top);
        mPadding = ResolutionUtil.dip2px(context, 23);
        mMarginLeft = ResolutionUtil.dip2px(context, 20);


        Drawable drawable = resources.getDrawable(R.drawable.news_indicator);
        // The news_indicator drawable must be a BitmapDrawable for this cast to succeed.
        mBitmap = ((BitmapDrawable)drawable).getBitmap();
    }

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mTabReselectedListener = listener;
	}

    public void setOnSearchTypeClickListener(OnSearchTypeClickListener listener){
        searchTypeClickListener = listener;
    }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Fill-viewport is on only for an exact width, so a few tabs stretch to fill the bar.
		final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
		setFillViewport(lockedExpanded);

		final int childCount = mTabLayout.getChildCount();
		// With more than one tab, each tab is capped at 40% of the available width, so a 720px bar
		// allows tabs of at most 288px.
		if (childCount > 1
				&& (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
			mMaxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
		} else {
			mMaxTabWidth = -1;
		}

		final int oldWidth = getMeasuredWidth();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int newWidth = getMeasuredWidth();
	}

	/**
	 * The scroll position is computed when the Runnable runs, after layout, so the widths are
	 * real: a tab at left 600 and width 120 in a 720px view scrolls to 600 - (720 - 120) / 2 =
	 * 300, centring it.
	 */
	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			@Override
			public void run() {
				final int scrollPos = tabView.getLeft()
						- (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A centring request that is still pending is posted again when the view attaches, so it
		// runs once the view is on screen.
		if (mTabSelector != null) {
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	/**
	 * An iconResId of 0 means no left icon; each tab is as wide as its content and as tall as the
	 * row.
	 */
	private TabView addTab(int index, CharSequence text, int iconResId) {
		final TabView tabView = new TabView(getContext(), index);
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		if (iconResId != 0) {
			tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return tabView;
	}
	
	/**
	 * A null model, null channel list or empty channel list leaves the strip with no tabs; a
	 * channel with a null name gets an empty label.
	 */
	public void notifyDataSetChanged(SearchTypeModel searchTypeModel,int currentItem) {
		mTabLayout.removeAllViews();
		TabView tabView;
		if(searchTypeModel != null&&searchTypeModel.getChannels()!=null&&searchTypeModel.getChannels().size()>0){
			for (int i = 0; i < searchTypeModel.getChannels().size(); i++) {
				final String tabTitle = searchTypeModel.getChannels()
						.get(i).getChannel_name();
				tabView = addTab(i, tabTitle != null ? tabTitle : "", 0);
                // The colours are set here because SetChildState recolours only on a selection
                // change: new tabs start unselected, so only the chosen tab is recoloured there.
                tabView.setTextColor(currentItem == i?colorSelected:colorNormal);
			}
		}

		mSelectedTabIndex = currentItem;
		// If currentItem is out of range, no tab is marked selected and no centring is posted.
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, false);
	}

	/**
	 * broadcast true also moves the underline to the item through scroll; with false only the
	 * colours, the selected state and the centring change.
	 */
	public void setCurrentItem(int item, boolean broadcast) {
		mSelectedTabIndex = item;
		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			// This must run before setSelected, because SetChildState compares against the child's
			// previous selected state.
			SetChildState(child, isSelected);
			child.setSelected(isSelected);
			if (isSelected) {
				animateToTab(item);
			}
		}

		if (broadcast) {
			scroll(item, 0);
		}
	}

	public int getCurrentItem() {
		return mSelectedTabIndex;
	}

	public int getItemCount() {
		return mTabLayout.getChildCount();
	} 

	public void SetChildState(View child, boolean isChecked) {
		if (isChecked != child.isSelected()) {
            ((TabView)child).setTextColor(isChecked ? colorSelected :colorNormal);
		}
	}

    /**
     * The dot exists only on the first tab; with no tabs, the resulting exception is caught and
     * logged.
     */
    public void setTipsVisibility(boolean visibility){
        try {
            TabView tabView = (TabView) mTabLayout.getChildAt(0);
            tabView.setTipsVisibility(visibility);
        }catch (Exception e){
            LogUtils.e(e);
        }

    }

    /**
     * The underline is centred over the tab's text area, which is the tab width minus the right
     * padding and, for tab 0, the left margin: a tab at left 300 and width 150, with mPadding 46
     * and a 48px line, gives 300 + (150 - 46 - 48) / 2 = 328.
     */
    @SuppressLint("NewApi")
	public void scroll(int position, float offset) {
        final View selectedChild = mTabLayout.getChildAt(position);
        if (selectedChild != null) {

            int currentWidth = selectedChild.getWidth();
            // 移动距离
            int targetWidth = 0;
            // targetWidth is half the width difference to the next tab and stays 0 for the last
            // tab.
            if (position < mTabLayout.getChildCount() - 1) {
                View view = mTabLayout.getChildAt(position + 1);
                targetWidth = (view.getWidth() - currentWidth) / 2;
            }
            if(position == 0){
                mLineLeft = selectedChild.getLeft()
                        + (currentWidth - mPadding - mLineWidth - mMarginLeft) / 2 + mMarginLeft;
            } else {
                mLineLeft = selectedChild.getLeft()
                        + (currentWidth - mPadding - mLineWidth) / 2;
            }

            // offset is the fraction of the way to the next tab: with the current tab 150px and
            // the next 200px, offset 1 adds 150 + 25 = 175, exactly the distance between their
            // underline positions.
            if (offset == 0) {
                mLineLeftScroll = mLineLeft;
            } else {
                mLineLeftScroll = mLineLeft
                        + (int) ((currentWidth + targetWidth) * offset);
            }
            invalidate();
        }
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before any scroll call, the underline goes under the first tab; only its width is used
		// because it begins at the row's left edge, and with no tabs mLineLeft keeps its value.
		if (mLineLeft <= 0) {
			final View selectedChild = mTabLayout.getChildAt(0);
			if (selectedChild != null) {
				mLineLeft = (selectedChild.getWidth() - mPadding - mLineWidth - mMarginLeft) / 2 + mMarginLeft;
			}
			mLineLeftScroll = mLineLeft;
		}

        // The whole bitmap is stretched into a mLineWidth by mLineHeight box that starts mLineTop
        // pixels from the top.
        RectF rectF = new RectF(mLineLeftScroll, mLineTop, mLineLeftScroll + mLineWidth, mLineTop
                + mLineHeight);
        canvas.drawBitmap(mBitmap, null, rectF ,mPaint);
	}

}
