/*
 * A ListView for use inside a ScrollView. When it is given no height limit, it measures to the
 * height of all its rows, and it shares drags with the ScrollView set through setScrollView. On
 * touch down it stops the ScrollView from intercepting. During a move it hands the gesture back
 * when the list is at its top and dragged down, or at its bottom and dragged up, measured from the
 * down point.
 */
package com.qihoo.msearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollViewInnerListView extends ListView {
    private float mTouchSlop=0;
    private float downY;
    private ScrollView scrollView;

    public ScrollViewInnerListView(Context context) {
        super(context);
    }

    public ScrollViewInnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewInnerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Given no height limit (as a row of another list gives), it takes the height of all its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits, and AT_MOST with that size
            // lets ListView measure every row.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置外层ScrollView
     */
    public void setScrollView(ScrollView sv) {
        this.scrollView = sv;
    }

    /**
     * true keeps the ScrollView from intercepting, so the list scrolls; false lets the ScrollView
     * take the gesture. Does nothing before setScrollView.
     */
    private void setScrollAble(boolean flag) {
        if (scrollView != null) {
            scrollView.requestDisallowInterceptTouchEvent(flag);
        }
    }

    private boolean scrollToBottom() {
        int visibleFirstIndex = getFirstVisiblePosition();
        int visibleLastIndex = getLastVisiblePosition();
        int visibleCount = getChildCount();
        int totalCount = getCount();
        // True once the last attached row is the last item, even if it is only partly shown: first
        // 5, 10 children and 15 items give true. An empty list counts as both top and bottom.
        return visibleFirstIndex + visibleCount == totalCount;
    }

    private boolean scrollToTop() {
        int visibleFirstIndex = getFirstVisiblePosition();
        int visibleLastIndex = getLastVisiblePosition();
        int visibleCount = getChildCount();
        int totalCount = getCount();
        return visibleFirstIndex == 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://一旦有触摸，需要立即请求scrollView不要截断事件
                downY = ev.getRawY();
                setScrollAble(true);
                break;
            case MotionEvent.ACTION_MOVE:
                /*
                 * 到达顶部或底部后继续向外滑动时，交给父ScrollView处理
                 */
                float nowY = ev.getRawY();
                if (scrollToTop()) { //到达最顶
                    // mTouchSlop is 0, so any movement from downY counts; returning without super
                    // keeps this move from the list itself.
                    if ((nowY - downY) > mTouchSlop) { //往下滑
                        setScrollAble(false);
                        return flag;
                    } else if ((nowY - downY) < -mTouchSlop)//往上滑
                        setScrollAble(true);
                }
                if (scrollToBottom()) { //到达底部
                    if (nowY - downY < -mTouchSlop) { //往上滑
                        setScrollAble(false);
                        return flag;
                    } else if (nowY - downY > mTouchSlop)//往下滑
                        setScrollAble(true);
                }
        }
        flag = super.dispatchTouchEvent(ev);
        return flag;
    }
}
