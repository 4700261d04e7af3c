package com.qihoo.msearch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A-Z bar beside a list: touching a letter shows it large (the given TextView) and brings the
 * first entry of that letter into view (the list's SectionIndexer finds it; the list may sit at
 * full height in a ScrollView).
 */
public class SideBar extends View {

    public interface OnListSelectionListener {
        void onListSelection();
    }

    private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView letterView;
    private ScrollView scrollView;
    private ListView listView;
    private OnListSelectionListener listener;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setListSelectionListerner(OnListSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                select(LETTERS[index]);
                return true;
            default:
                if (letterView != null) {
                    letterView.setVisibility(View.INVISIBLE);
                }
                return true;
        }
    }

    private void select(char letter) {
        if (letterView != null) {
            letterView.setText(String.valueOf(letter));
            letterView.setVisibility(View.VISIBLE);
        }
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        int position = ((SectionIndexer) adapter).getPositionForSection(letter);
        if (position < 0) {
            return;
        }
        View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (scrollView != null && child != null) {
            scrollView.scrollTo(0, listView.getTop() + child.getTop());
        } else {
            listView.setSelection(position);
        }
        if (listener != null) {
            listener.onListSelection();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, step * (i + 1) - step / 4, paint);
        }
    }
}
