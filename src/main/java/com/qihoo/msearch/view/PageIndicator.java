package com.qihoo.msearch.view;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a ViewPager. It receives page changes itself and passes them on to the
 * listener it is given.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * <p>Bind the indicator to a ViewPager.</p>
     *
     * @see #notifyDataSetChanged()
     */
    void setViewPager(ViewPager view);

    /**
     * <p>Bind the indicator to a ViewPager.</p>
     *
     * @see #notifyDataSetChanged()
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the current page of both this indicator and the bounded ViewPager.<p>
     */
    void setCurrentItem(int item);

    /**
     * <p>Set a page change listener that will be invoked whenever
     * the indicator reports a page change.</p>
     *
     * @param listener The page change listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * <p>Notify the indicator that the data set has changed.</p>
     */
    void notifyDataSetChanged();

}
