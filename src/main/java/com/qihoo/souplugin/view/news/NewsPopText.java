/*
 * Shows a short text hint in a TextView using one Handler and two runnables. showText sets the
 * text and posts the show step after 300 ms. The show step fades the view in and schedules the
 * hide step 1600 ms later, which fades it out and notifies the dismiss listener. hideText cancels
 * both steps, hides the view at once and also notifies the listener. onDestroy only cancels
 * pending steps.
 */
package com.qihoo.souplugin.view.news;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.qihoo.souplugin.R;

public class NewsPopText {
    private Handler mPopTextHandler = new Handler();
    private TextView mTextView;
    private Animation showAnim;
    private Animation hideAnim;
    private Runnable mPopTextShowRunnable = new Runnable() {

        @Override
        public void run() {
            // How long, in milliseconds, the hint stays on screen after it appears.
            int delayedTime = 1600;
                mTextView.setVisibility(View.VISIBLE);
                mTextView.startAnimation(showAnim);
                mPopTextHandler.postDelayed(mPopTextHideRunnable, delayedTime);
            }
    };
    private Runnable mPopTextHideRunnable = new Runnable() {

        @Override
        public void run() {
                mTextView.setVisibility(View.GONE);
                mTextView.startAnimation(hideAnim);
                // The listener runs on the normal timeout as well as on hideText.
                if(mDismissListener != null){
                    mDismissListener.dismiss();
                }
            }
    };
    private PopTextDismissListener mDismissListener;

    public NewsPopText(TextView textView) {
        mTextView = textView;
        showAnim = AnimationUtils.loadAnimation(mTextView.getContext(), R.anim.fade_in);
        hideAnim = AnimationUtils.loadAnimation(mTextView.getContext(), R.anim.fade_out);
    }

    public void onDestroy() {
        if(mPopTextHandler != null) {
            mPopTextHandler.removeCallbacks(mPopTextShowRunnable);
            mPopTextHandler.removeCallbacks(mPopTextHideRunnable);
        }
    }

    public void showText(String text) {
        // A call made while the hint is visible is ignored. During the 300 ms wait the view is not
        // yet visible, so a second call replaces the text and posts another show step.
        if(mTextView.getVisibility()!=View.VISIBLE){
        mTextView.setText(text);
        // Clears any click listener left on the view, so the hint does not respond to taps.
        mTextView.setOnClickListener(null);
        mPopTextHandler.postDelayed(mPopTextShowRunnable, 300);
        }
    }

    public void hideText(){
        if(mPopTextHandler != null && mPopTextShowRunnable != null && mTextView != null) {
            mPopTextHandler.removeCallbacks(mPopTextShowRunnable);
            mPopTextHandler.removeCallbacks(mPopTextHideRunnable);
            mTextView.setVisibility(View.GONE);
            // Notifies the listener even if nothing was showing, so every hideText call triggers
            // the dismissal reaction.
            if(mDismissListener != null){
                mDismissListener.dismiss();
            }
        }
    }

    public void setDismissListener(PopTextDismissListener dismissListener){
        mDismissListener = dismissListener;
    }

    /**
     * Receives a call each time the hint closes, whether on timeout or through hideText.
     */
    public interface PopTextDismissListener{
        void dismiss();
    }
}
