/*
 * Controls a TextView passed in from outside that pops in with a fade. showText makes it appear
 * 300 ms later if it is not already visible, and logs a click event when it is tapped; hideText
 * cancels pending runnables and hides it at once. onDestroy removes both runnables from the
 * handler, so none of them runs after the owner is gone.
 */
package com.qihoo.souplugin.view.news;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.souplugin.R;

public class LocationPopText {

    private TextView mTextView;

    /**
     * Bound to the looper of the thread that builds this object, so the runnables run on that
     * thread.
     */
    private Handler mPopTextHandler = new Handler();
    private Animation showAnim;
    private Animation hideAnim;

    public LocationPopText(TextView tv) {
        this.mTextView = tv;
        showAnim = AnimationUtils.loadAnimation(tv.getContext(), R.anim.fade_in);
        hideAnim = AnimationUtils.loadAnimation(tv.getContext(), R.anim.fade_out);
    }


    public void onDestroy() {
        if (mPopTextHandler != null) {
            mPopTextHandler.removeCallbacks(mPopTextShowRunnable);
            mPopTextHandler.removeCallbacks(mPopTextHideRunnable);

        }
    }

    public void showText(Context context) {
        if (mTextView.getVisibility() != View.VISIBLE) {
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QdasManager.getInstance().onEvent("news_page_ask_clk");
                }
            });
            mPopTextHandler.postDelayed(mPopTextShowRunnable, 300);
        }
    }

    public void hideText() {
        if (mPopTextHandler != null && mPopTextShowRunnable != null && mTextView != null) {
            mPopTextHandler.removeCallbacks(mPopTextShowRunnable);
            mPopTextHandler.removeCallbacks(mPopTextHideRunnable);
            mTextView.setVisibility(View.GONE);
        }
    }
    /**
     * Though declared below the methods, field initializers run before the constructor body, so
     * both runnables exist by the time any method can use them.
     */
    private Runnable mPopTextShowRunnable = new Runnable() {
        @Override
        public void run() {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.startAnimation(showAnim);
        }
    };
    private Runnable mPopTextHideRunnable = new Runnable() {
        @Override
        public void run() {
            mTextView.setVisibility(View.GONE);
            mTextView.startAnimation(hideAnim);
        }
    };

}
