/*
 * Shows a splash ad view supplied through setConfig, with a skip label that counts down from 3
 * seconds. onCreateView builds the handler and views, then calls addAdView. addAdView attaches the
 * ad, wires the skip click and posts mainPageRunnable one second later; the runnable then reposts
 * itself each second until the count reaches zero. Both the end of the countdown and the skip
 * click call the host activity's startMainPage. onDestroyView drops pending callbacks so no tick
 * fires after the view is gone.
 */
package com.qihoo.msearch.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.activity.SplashActivity;
import com.qihoo.msearch.map.R;

/**
 * 开屏广告页，展示传入的广告视图，倒计时结束或点击跳过后进入主页
 */
public class QikuAdFragment extends Fragment{
    public static final String Tag = "SplashActivity";
    private FragmentActivity mActivity;
    private TextView skipTextView;
    private Handler mHandler;
    private ViewGroup imageView;
    /**
     * Seconds left on the countdown; addAdView resets it to 3, so each display starts a full
     * countdown.
     */
    private int mSkipSecond = 3;
    private View mAdView;


    /**
     * Runs once per second on mHandler. Starting from 3, the first tick shows 2s and the second
     * shows 1s. The third tick reaches 0 and opens the main page without reposting, about 3
     * seconds after addAdView.
     */
    private Runnable mainPageRunnable = new Runnable() {
        @Override
        public void run() {
            mSkipSecond--;
            if (mSkipSecond == 0) {
                startMainPage();
            } else {
                skipTextView.setText("跳过(" + mSkipSecond + "s)");
                mHandler.postDelayed(mainPageRunnable, 1000);
            }
        }
    };

    public QikuAdFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called before onCreateView, because addAdView reads mAdView there; if it is null,
     * the container shows empty but the countdown still runs.
     */
    public void setConfig(View child) {
        mAdView = child;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mHandler = new Handler();
        View view = inflater.inflate(R.layout.fragment_qiku_ad, container, false);
        imageView = (ViewGroup) view.findViewById(R.id.splash_img);
        skipTextView = (TextView) view.findViewById(R.id.splash_skip);
        addAdView();

        return view;
    }

    /**
     * Shows the ad view if there is one (it is taken from the layout of an earlier view first), then
     * starts the countdown and the skip button. Any exception is caught and only logged.
     */
    public void addAdView() {
        try {
            if (mAdView != null) {
                // A view can have only one parent, so it is detached from any earlier container
                // before being added here.
                if (mAdView.getParent() != null) {
                    ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                }
                imageView.addView(mAdView);
            }
            imageView.setVisibility(View.VISIBLE);
            mSkipSecond = 3;
            skipTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMainPage();
                }
            });
            skipTextView.setText("跳过(" + mSkipSecond + "s)");
            skipTextView.setVisibility(View.VISIBLE);
            mHandler.postDelayed(mainPageRunnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        removeMainPageRunnable();
        super.onDestroyView();
    }

    private void removeMainPageRunnable() {
        if (mHandler != null && mainPageRunnable != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    private void startMainPage() {
        if (mActivity != null) {
            ((SplashActivity) mActivity).startMainPage();
        }
    }
}
