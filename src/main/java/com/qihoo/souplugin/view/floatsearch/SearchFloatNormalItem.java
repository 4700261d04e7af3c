/*
 * Row view that inflates view_search_float_item into itself and keeps its left icon, right icon
 * and title. Callers set the title through setText and configure the two icons directly through
 * the returned ImageView references.
 */
package com.qihoo.souplugin.view.floatsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.souplugin.R;

public class SearchFloatNormalItem extends RelativeLayout {


    private ImageView mIvLeft;
    private ImageView mIvRight;
    private TextView mTvTitle;

    public SearchFloatNormalItem(Context context) {
        super(context);
        init(context);
    }

    public SearchFloatNormalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public SearchFloatNormalItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor routes here, so the child references are set before any getter or setText
     * runs; attachToRoot true makes the inflated views children of this row.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search_float_item, this, true);

        mIvLeft = (ImageView) findViewById(R.id.iv_item_left);
        mIvRight = (ImageView) findViewById(R.id.iv_item_right);
        mTvTitle = (TextView) findViewById(R.id.tv_item_title);

    }

    public ImageView getRightIv() {
        return mIvRight;
    }

    public ImageView getLeftIv() {
        return mIvLeft;
    }

    public void setText(CharSequence charSequence) {
        mTvTitle.setText(charSequence);
    }
}
