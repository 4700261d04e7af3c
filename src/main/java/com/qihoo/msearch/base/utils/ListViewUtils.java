package com.qihoo.msearch.base.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Heights and scrolling of the result lists. */
public class ListViewUtils {

    /** The height in pixels that the list needs to show all its items and dividers. */
    public static int measureListViewHeightIfFitAllItems(ListView listView) {
        if (listView == null) {
            return 0;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int width = listView.getWidth();
        int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        if (count > 1) {
            height += listView.getDividerHeight() * (count - 1);
        }
        return height + listView.getPaddingTop() + listView.getPaddingBottom();
    }

    /** Sets the list's height to show all its items (a list inside a scrolling view). */
    public static void setMeasureListViewHeight(ListView listView) {
        if (listView == null) {
            return;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = measureListViewHeightIfFitAllItems(listView);
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        listView.setLayoutParams(params);
    }

    /** Scrolls smoothly until the item at position is at the top of the list. */
    public static void smoothScrollToPositionFromTop(ListView listView, int position) {
        if (listView != null) {
            listView.smoothScrollToPositionFromTop(position, 0);
        }
    }
}
