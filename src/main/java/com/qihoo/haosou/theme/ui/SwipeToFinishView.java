package com.qihoo.haosou.theme.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msearch.base.utils.QSRSwipeBackLayout;

/** Lets the user close an activity by swiping its page to the right (the swipe-back layout of the map part). */
public class SwipeToFinishView extends QSRSwipeBackLayout {

    public SwipeToFinishView(Activity activity) {
        super(activity);
    }

    /** Puts the activity's page inside this view; a swipe far enough to the right finishes the activity. */
    public void bindActivity(final Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0) {
            return;
        }
        View page = decor.getChildAt(0);
        decor.removeView(page);
        addView(page);
        onFinishInflate();
        decor.addView(this);
        setSwipeBackListener(new SwipeBackListener() {
            @Override
            public void onFinish() {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }
}
