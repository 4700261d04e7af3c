/*
 * Lays out recommended dish names as clickable text chips that wrap onto new rows, a flow layout
 * built from nested LinearLayouts. setRecommends keeps the non-empty names. populate clears the
 * rows, shows the view and builds one TextView per name, adding each through addView(View,
 * boolean), which fills a horizontal row until the measured widths reach the screen width minus
 * padding. The view starts GONE and becomes visible only when populate has at least one name.
 */
package com.qihoo.shenbian.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;

import java.util.ArrayList;
import java.util.List;

public class RangableView extends LinearLayout {
    private List<String> recommends;
    private Context context;
    private int maxWidth;
    private int widthSoFar = 0; // 已经排好的宽度
    private onItemClickListener listener;
    private LinearLayout layoutRow;

    public RangableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setVisibility(View.GONE);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    public RangableView(Context context) {
        this(context, null);
    }

    public void populate() {
        removeAllViews();
        // An empty or unset list clears the rows but leaves visibility as it was.
        if (recommends == null || recommends.size() == 0) {
            return;
        }

        setVisibility(View.VISIBLE);

        initViews(context);
    }

    public void setRecommends(List<DefaultListBean.Poi.Detail.Dish> recommends) {
        List<String> dishes = new ArrayList<String>();
        if (recommends != null) {
            for (DefaultListBean.Poi.Detail.Dish info : recommends) {
                if (info != null && !TextUtils.isEmpty(info.getName())) {
                    dishes.add(info.getName());
                }
            }
        }
        this.recommends = dishes;
    }

    private void init(Context context) {
        // maxWidth is the full screen width minus the left padding, not this view's own width.
        maxWidth = getResources().getDisplayMetrics().widthPixels;
        widthSoFar = 0;
        layoutRow = new LinearLayout(context);
        layoutRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layoutRow.setOrientation(LinearLayout.HORIZONTAL);

        int paddingSize = getResources().getDimensionPixelSize(R.dimen.module_padding);
        maxWidth = maxWidth - paddingSize;
        setPadding(paddingSize, 0, 0, paddingSize / 2);
    }

    public void addView(View view, boolean end) {
        // measure(0, 0) asks for the view's natural size with no constraint, so getMeasuredWidth
        // is the chip's full text width plus padding.
        view.measure(0, 0);
        widthSoFar += view.getMeasuredWidth();
        // When the running width reaches maxWidth the current row is committed and this view
        // starts the next one: with maxWidth 1050 and chips of 400, 400 and 300, the first two
        // share a row (800) and the third wraps because 1100 >= 1050.
        if (widthSoFar >= maxWidth) {

            addView(layoutRow);
            layoutRow = new LinearLayout(context);
            layoutRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            layoutRow.setOrientation(LinearLayout.HORIZONTAL);

            layoutRow.addView(view);
            widthSoFar = view.getMeasuredWidth();

        } else {
            layoutRow.addView(view);
        }

        // Only a call with end true commits the last, partly filled row.
        if (end) {
            addViewFinish();
        }
    }

    public void addViewFinish() {
        addView(layoutRow);
    }

    @Override
    public void removeAllViews() {
        // Every clear also resets the row state through init, so the next addView starts on a
        // fresh row.
        super.removeAllViews();
        init(context);
    }

    private void initViews(Context context) {
        init(context);
        // The last name is added separately with end true so the final row gets attached.
        for (int i = 0; i < recommends.size() - 1; i++) {
            TextView recView = getTextView(context, recommends.get(i));
            addView(recView, false);
            registerListener(recView, i);
        }
        TextView recView = getTextView(context, recommends.get(recommends.size() - 1));
        addView(recView, true);
        registerListener(recView, recommends.size() - 1);

    }

    private TextView getTextView(Context context, String text) {
        TextView textView = new TextView(context);
        Resources resources = context.getResources();
        int tbPaddingSize = getResources().getDimensionPixelSize(R.dimen.detail_dish_text_line_spacing) / 2;
        int rPaddingSize = getResources().getDimensionPixelSize(R.dimen.detail_dish_texts_spacing);
        // Half the line spacing above and below, plus the dish spacing on the right, separates
        // chips in both directions.
        textView.setPadding(0, tbPaddingSize, rPaddingSize, tbPaddingSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.icon_text_size));
        textView.setText(text);
        textView.setTextColor(resources.getColor(R.color.detail_address_color));
        textView.setBackgroundDrawable(resources.getDrawable(R.drawable.setting_selector));
        return textView;
    }

    private void registerListener(View view, int pos) {
        // The listener is captured when each chip is built, so setOnItemClickListener must be
        // called before populate to reach those chips.
        final onItemClickListener listener = this.listener;
        final int posFinal = pos;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, posFinal);
                }
            }
        });
    }

    public static interface onItemClickListener {
        void onItemClick(View view, int pos);
    }
}
