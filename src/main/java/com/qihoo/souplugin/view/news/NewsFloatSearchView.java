/*
 * Search bar that inflates news_float_search into itself and forwards a caller's click listener to
 * its news_header_edit text field.
 */
package com.qihoo.souplugin.view.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.souplugin.R;

public class NewsFloatSearchView extends RelativeLayout {

    private TextView mSearchView;

    private ImageView mCodeButton;
    private ImageView mVoiceButton;

    public NewsFloatSearchView(Context context) {
        super(context);
        initView(context);
    }

    public NewsFloatSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setImageAlpha(int alpha) {
    }

    private void initView(Context context) {
        inflate(getContext(), R.layout.news_float_search, this);
        mSearchView = (TextView) findViewById(R.id.news_header_edit);
    }

    /**
     * Both constructors run initView first, so mSearchView is already set whenever this can be
     * called.
     */
    public void setSearchViewClickListener(View.OnClickListener onclickListener) {
        mSearchView.setOnClickListener(onclickListener);
    }

}
