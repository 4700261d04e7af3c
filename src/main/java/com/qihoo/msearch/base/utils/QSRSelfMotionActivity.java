/*
 * Full-screen notice that can appear over the lock screen, showing the intent's "content" text
 * under a shimmering title. Tapping the main layout and swiping back both go through onBackKey.
 * onBackKey calls SystemUtils.lockOrUnLockScreen(this, true) and then finishes the activity.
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

public class QSRSelfMotionActivity extends FragmentActivity implements View.OnClickListener {

	private QSRSwipeBackLayout backLayout;
	private ShimmerTextView shimmertv;
	private Shimmer shimmer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the window show above the keyguard over the wallpaper and switch the
		// screen on when the activity starts.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_self_motion);
		initView();
	}

	/**
	 * The single exit path for both the click handler and the swipe listener, so any change here
	 * applies to both ways of closing.
	 */
	protected void onBackKey() {
		SystemUtils.lockOrUnLockScreen(QSRSelfMotionActivity.this, true);
		finish();
	}

	protected void initView() {
		SystemUtils.wakeScreen(this);
		// Stays an empty string when the intent carries no extras.
		String content = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			content = bundle.getString("content");
		}
		findViewById(R.id.main_layout).setOnClickListener(this);
		TextView sub_title = (TextView) findViewById(R.id.sub_title);
		sub_title.setText(content);
		backLayout = (QSRSwipeBackLayout) findViewById(R.id.back_layout);
		backLayout.setSwipeBackListener(new com.qihoo.msearch.base.utils.QSRSwipeBackLayout.SwipeBackListener() {
			
			@Override
			public void onFinish() {
				onBackKey();
			}
		});
		shimmertv = (ShimmerTextView) findViewById(R.id.shimmer_tv);
		shimmer = new Shimmer();
		// The animation starts as soon as the view is set up.
		shimmer.start(shimmertv);

	}

	@SuppressLint("MissingPermission")
	@Override
	public void onClick(View v) {
		// 主界面
		if (v.getId() == R.id.main_layout) {
			onBackKey();
		}

	}
}
