/*
 * Shows a full-screen message that can appear over the lock screen and wake the display. The text
 * comes from the launching intent's "content" extra, and a second label runs a shimmer animation.
 * Tapping the main layout and completing a swipe-back both lead to finishView, which locks the
 * screen before closing the activity.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class QSRSelfActivity extends FragmentActivity implements View.OnClickListener {

    private QSRSwipeBackLayout backLayout;

    private Shimmer shimmer;
    private ShimmerTextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window show above the keyguard, switch the screen on, and keep the
        // wallpaper visible behind it.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_self);
        initView();
    }

    protected void finishView(){
        SystemUtils.lockOrUnLockScreen(this, true);// true:锁屏;
        finish();
    }

    protected void initView() {
        SystemUtils.wakeScreen(this);
        Bundle bundle = getIntent().getExtras();
        // Starts empty so the subtitle is blank when the intent carries no extras.
        String content = "";
        if(bundle != null) {
            content =  bundle.getString("content");
        }
        findViewById(R.id.main_layout).setOnClickListener(this);
        TextView sub_title = (TextView)findViewById(R.id.sub_title);
        sub_title.setText(content);
        backLayout = (QSRSwipeBackLayout)findViewById(R.id.back_layout);
        // A finished swipe takes the same exit path as a tap, so the screen is locked either way.
        backLayout.setSwipeBackListener(new QSRSwipeBackLayout.SwipeBackListener() {
            @Override
            public void onFinish() {
                finishView();
            }
        });
        tv = (ShimmerTextView) findViewById(R.id.shimmer_tv);
        shimmer = new Shimmer();
        // The shimmer is started on the label once all views are bound.
        shimmer.start(tv);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.main_layout) {
            finishView();
        }
    }
}
