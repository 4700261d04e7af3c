package com.qihoo.souplugin.view.wordbreaks;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.souplugin.R;

/**
 * The words of a segmented text as chips in flowing rows: a tap selects or unselects a word; while
 * any word is selected the buttons show instead of the tip, and a search looks for the selected
 * words in their order.
 */
public class BigBangLayout extends ViewGroup {
    public interface BigBangListener {
        void onSearch(String text);
    }

    private final TextView mTipView;
    private final View mButtonLayout;
    private final View mCancelButton;
    private final int mSpacing;
    private BigBangListener mListener;
    private boolean mScrolling;

    public BigBangLayout(Activity activity, TextView tipView, View buttonLayout, View cancelButton) {
        super(activity);
        mTipView = tipView;
        mButtonLayout = buttonLayout;
        mCancelButton = cancelButton;
        mSpacing = ResolutionUtil.dip2px(activity, 6);
        updateButtons();
    }

    public void setBigBangListener(BigBangListener listener) {
        mListener = listener;
    }

    /** While the list scrolls, taps do not select. */
    public void setScoll(boolean scrolling) {
        mScrolling = scrolling;
    }

    /** Adds a word as a chip; a word that is only spacing or punctuation cannot be selected. */
    public void addTextItem(SegmentBean bean, boolean loadMore) {
        final TextView chip = new TextView(getContext());
        chip.setText(TextUtils.isEmpty(bean.display) ? bean.word : bean.display);
        chip.setTag(bean.word == null ? "" : bean.word);
        chip.setGravity(Gravity.CENTER);
        chip.setPadding(mSpacing * 2, mSpacing, mSpacing * 2, mSpacing);
        setChipSelected(chip, false);
        if (!TextUtils.isEmpty(bean.word) && bean.word.trim().length() > 0) {
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mScrolling) {
                        setChipSelected(chip, !chip.isSelected());
                        updateButtons();
                    }
                }
            });
        }
        addView(chip);
    }

    private void setChipSelected(TextView chip, boolean selected) {
        chip.setSelected(selected);
        chip.setBackgroundColor(selected ? getResources().getColor(R.color.green_normal) : Color.parseColor("#FFEEEEEE"));
        chip.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.text_title));
    }

    /** The selected words, joined in their order. */
    public String getSelectedText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            View chip = getChildAt(i);
            if (chip.isSelected()) {
                text.append(chip.getTag());
            }
        }
        return text.toString();
    }

    /** Searches the selected words. */
    public void onSearch() {
        String text = getSelectedText();
        if (mListener != null && !TextUtils.isEmpty(text)) {
            mListener.onSearch(text);
        }
    }

    /** Drops every word, ready for a new text. */
    public void reset() {
        removeAllViews();
        updateButtons();
    }

    private void updateButtons() {
        boolean any = getSelectedText().length() > 0;
        if (mButtonLayout != null) {
            mButtonLayout.setVisibility(any ? VISIBLE : GONE);
        }
        if (mTipView != null) {
            mTipView.setVisibility(any ? GONE : VISIBLE);
        }
        if (mCancelButton != null) {
            mCancelButton.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(y + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
