/*
 * Sizes the pager's height to its current page. onMeasure asks the adapter for the current item's
 * view and measures it with the pager's width spec and no height limit. It then hands that height
 * to ViewPager as an exact spec.
 */
package com.qihoo.msearch.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.msearch.base.utils.ToastLogs;

public class AutoContentViewPager extends ViewPager {

    public AutoContentViewPager(Context context) {
        super(context);
    }

    public AutoContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            int index = getCurrentItem();
            int height = 0;
            PagerAdapter adapter = getAdapter();
            if (adapter != null) {
                int childCount = getChildCount();
                // instantiateItem may add the page as a new child; the child count taken just
                // before lets the check below tell whether it did.
                View v = (View) adapter.instantiateItem(AutoContentViewPager.this, index);
                if (v != null) {
                    v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = v.getMeasuredHeight();
                } else {
                    ToastLogs.show("v is null");
                }
                // A page view that was added only for this measure pass is removed again.
                if (getChildCount() > childCount) {
                    adapter.destroyItem(AutoContentViewPager.this, index, v);
                }
            }
            // With no adapter or a null view the height stays 0, so the pager is measured exactly
            // 0 tall; if anything above throws, the parent's original spec is kept.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
