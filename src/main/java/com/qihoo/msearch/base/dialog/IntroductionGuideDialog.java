/*
 * Shows a two-page swipeable introduction with a dot indicator and a close button. onCreate builds
 * the pages, attaches them to the ViewPager through IntroductionAdapter and styles the
 * CirclePageIndicator. Close dismisses and runs the cancel callback, while the go-setting text on
 * each page dismisses and runs the OK callback. Both callbacks are checked for null, so either may
 * be omitted.
 */
package com.qihoo.msearch.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.activity.IntroductionAdapter;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IntroductionGuideDialog extends MainBaseDialog {
    protected Context mContext;
    private OnOkCallback callback;
    private OnCancelBack cancel;
    IntroductionAdapter adapter;
    ViewPager mPager;
    private ImageView iv_notice_dialog_close;
    /**
     * Overwritten by each createPageView call, so after onCreate it holds the last page built.
     */
    private View routinePanel;

    public interface OnOkCallback {
        public void onClick();
    }

    public interface OnCancelBack {
        public void onCancelClick();
    }

    public IntroductionGuideDialog(Context context, OnOkCallback callback, OnCancelBack cancel) {
        super(context, R.style.shortcutDialog);
        mContext = context;
        this.callback = callback;
        this.cancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_introduction_guide);
        adapter = new IntroductionAdapter();
        adapter.setData(createPageList());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);

        // Sizes are scaled by screen density: at density 3 the dots get a 15 px radius and a 3 px
        // stroke.
        final float density =
                mContext.getResources().getDisplayMetrics().density;
        indicator.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        indicator.setRadius(5 * density);
        // Unselected dots are opaque grey and the selected dot is white.
        indicator.setPageColor(0xFF888888);
        indicator.setFillColor(mContext.getResources().getColor(R.color.white));
        indicator.setStrokeColor(mContext.getResources().getColor(R.color.transparent));
        indicator.setStrokeWidth(1 * density);

        iv_notice_dialog_close = (ImageView) findViewById(R.id.iv_notice_dialog_close);
        iv_notice_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancel!=null){
                    cancel.onCancelClick();
                }
            }
        });
        // Tapping outside dismisses the dialog without calling the cancel callback.
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected int getDialogType() {
         // Returns type 2, whereas the notice dialogs in this package return 1.
         return 2;
    }

    @NonNull
    private List<View> createPageList() {
        // Pages appear in list order: guide_page_four first, then guide_page_three, both using the
        // same page layout.
        List<View> total = new ArrayList<View>();
        total.add(createPageView(R.layout.view_dialog_introduction_page, R.drawable.guide_page_four));
        total.add(createPageView(R.layout.view_dialog_introduction_page, R.drawable.guide_page_three));
        return total;
    }

    @NonNull
    private View createPageView(int resId, int imgResId) {
        routinePanel = LayoutInflater.from(mContext).inflate(resId, null);
        ImageView iv = (ImageView) routinePanel.findViewById(R.id.iv_introduction_guide_page);
        // The image is set as the view's background, so it is stretched to the ImageView's bounds
        // rather than scaled as a source image.
        iv.setBackground(mContext.getResources().getDrawable(imgResId));

        TextView tv= (TextView)routinePanel.findViewById(R.id.tv_go_setting);
        // Each page gets its own listener, so tapping the text on either page closes the dialog
        // and runs the OK callback.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback!=null){
                    callback.onClick();
                }
            }
        });

        return routinePanel;
    }
}
