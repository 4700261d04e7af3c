/*
 * Controls collapsing and expanding a TextView rather than being a view itself. Collapsed text is
 * clamped to a line count with an end ellipsis, and the arrow group toggles between that and the
 * full text. status is -1 when the arrow group is hidden for short text, 1 when collapsed and 0
 * when expanded. Call initStretch after the text is set, since the first state is chosen from the
 * current text.
 */
package com.qihoo.msearch.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;

public class StretchTextView {
    private TextView textView;
    private int arrowUpId = R.drawable.arrow_more_up;
    private int arrowDownId = R.drawable.arrow_more_down;
    private View arrowGroup;
    private TextView arrowText;
    private ImageView arrowImage;
    private int lines = 3;
    private int status = -1;// [0]展开 [1]收起 [-1]未显示

    public StretchTextView(TextView textView, int lines, View arrowGroup) {
        this.textView = textView;
        this.lines = lines;
        this.arrowGroup = arrowGroup;
        // arrowGroup must contain a TextView tv_arrow and an ImageView iv_arrow.
        arrowText = (TextView) this.arrowGroup.findViewById(R.id.tv_arrow);
        arrowImage = (ImageView) this.arrowGroup.findViewById(R.id.iv_arrow);
    }

    /**
     * 初始化展开收起控件
     */
    public void initStretch() {
        initStretchStatus();
        arrowGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks only switch between 0 and 1; in state -1 the group is hidden.
                if (status == 0) {
                    setStretch(1);
                } else if (status == 1) {
                    setStretch(0);
                }
            }
        });
    }

    /**
     * 初始化展开收起文字以及图标
     */
    private void initStretchStatus() {
        if (isMoreLines()) {
            setStretch(1);
        } else {
            setStretch(-1);
        }

    }

    /**
     * 获取控件的宽度
     */
    private int getMeasuredWidth(View v) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        return v.getMeasuredWidth();
    }

    /**
     * 该字符串是否超过lines行
     */
    private boolean isMoreLines() {
        // Estimates overflow from the text's single-line width against the screen width, less the
        // TextView's padding, times lines, ignoring word breaks and newlines: with a 1080 px
        // screen, no padding and 3 lines, text wider than 3240 px counts as long.
        int maxWidth = DisplayUtils.screenWidth();
        float currentTextLen = textView.getPaint().measureText(textView.getText()
                .toString());
        float maxTextLen = (maxWidth - textView.getPaddingLeft() - textView.getPaddingRight()) * lines;
        return currentTextLen > maxTextLen;
    }

    private void setStretch(int status) {
        // -1 未展开（展开按钮隐藏）
        if (status == -1) {
            arrowGroup.setVisibility(View.GONE);
            // 0 已展开（显示收起）
        } else if (status == 0) {
            arrowGroup.setVisibility(View.VISIBLE);
            arrowText.setText("收起");
            arrowImage.setImageResource(arrowUpId);
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
            // 1 未展开（显示展开）
        } else if (status == 1) {
            arrowGroup.setVisibility(View.VISIBLE);
            arrowText.setText("全文");
            arrowImage.setImageResource(arrowDownId);
            textView.setMaxLines(lines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        this.status = status;
    }


}
