/*
 * Draws a full-height orange bar under the selected tab and animates it between tabs. Each tab is
 * screen width divided by the tab count, and the bar is centred in its tab. setTabPage records the
 * target span and the signed distances from the current span, then starts a handler loop that
 * redraws every 8 ms for loopNum frames. onDraw eases the bar along that path with an
 * accelerate-decelerate curve. When the loop ends, the target becomes the current span for the
 * next move.
 */
package com.qihoo.shenbian.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.qihoo.msearch.map.R;

public class MyLineView extends View {
	private final static int UPDATEVIEW = 0;
	private final static int STOPVIEW = 1;

	private Context mContext;
	/**
	 * Frame counter, running from 0 up to loopNum during an animation.
	 */
	private int times = 0;

	private int currIndex = 0;
	private int currLeftPix = 0;
	private int currTextWidth = 0;

	private int mSelectedTabIndex = 0;
	private int selectedLeftPix;
	private int selectedTextWidth;
	private float mLeftDistance = 0;
	private float mRightDistance = 0;
	private float lineLeft;
	private float lineRight;

	private int tabWidth;
	private float bottom = 0;

	private int mScreenWidth;
	private int loopNum = 20;
	private int mTabNum = 5;
	private Paint mPaint;
	private Interpolator mInterpolator;

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dropping pending updates keeps a single redraw chain alive even when setTabPage is
			// called again mid-animation.
			if(this.hasMessages(UPDATEVIEW)) {
				this.removeMessages(UPDATEVIEW);
			}
			switch (msg.what) {
			case UPDATEVIEW:
				
				// With 20 frames posted 8 ms apart, a move lasts roughly 160 ms plus drawing time.
				if(times < loopNum) {
					invalidate();
					times++;
					this.sendEmptyMessageDelayed(UPDATEVIEW, 8);
				} else {
					// Committing the target as current makes the next setTabPage measure its
					// distances from where the bar now rests.
					times = 0;
					currIndex = mSelectedTabIndex;
					currLeftPix = selectedLeftPix;
					currTextWidth = selectedTextWidth;
				}
				break;
			case STOPVIEW:
				
				break;
			}
			super.handleMessage(msg);
		}
	};

	public MyLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews(context);
	}

	public MyLineView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.mContext = context;
		initViews(context);
	}

	public MyLineView(Context context) {
		super(context);
		this.mContext = context;
		initViews(context);
	}
	
	private void initViews(Context context) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		// Five tabs are assumed until setTabNum changes the count.
		tabWidth = mScreenWidth / mTabNum;
		bottom = context.getResources().getDimensionPixelSize(
				R.dimen.tab_item_height);
		
		mInterpolator = new AccelerateDecelerateInterpolator();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(0xffff6600);
		mPaint.setStyle(Paint.Style.FILL);
		
		// For example, frame 10 of 20 gives 0.5, which this curve maps to 0.5, so the bar is
		// halfway there.
		float rate = mInterpolator.getInterpolation((float)times / (float)loopNum);
		// Both edges start from the current span and move by their own distance, so the bar can
		// change width while sliding.
		lineLeft = mLeftDistance * rate + currLeftPix;
		lineRight = mRightDistance * rate + currLeftPix + currTextWidth;
		canvas.drawRect(lineLeft, 0, lineRight, getHeight(), mPaint);
	}

	public void setTabPage(int num,int textWidth) {
		mSelectedTabIndex = num;
		selectedTextWidth = textWidth;
		// With a 1080px screen and 2 tabs, tabWidth is 540; tab 1 with text width 168 gives 540 +
		// (540 - 168) / 2 = 726.
		selectedLeftPix =  mSelectedTabIndex * tabWidth + (tabWidth - textWidth) / 2;
		// The distances are signed, so a move to a tab on the left gives negative values.
		mLeftDistance = selectedLeftPix - currLeftPix;
		mRightDistance = selectedLeftPix + textWidth - currLeftPix - currTextWidth;
		// Resetting the counter restarts the ease from the last committed position.
		times = 0;
		myHandler.sendEmptyMessage(UPDATEVIEW);
	}
	
	/**
	 * Places the bar at once, with no animation, by setting the current span directly.
	 */
	public void initLine(int num, int textWidth) {
		currIndex = num;
		currTextWidth = textWidth;
		currLeftPix = currIndex * tabWidth + (tabWidth - textWidth) / 2;
		invalidate();
	}

	public void onResume() {
		invalidate();
	}

	/**
	 * num must be nonzero, since it divides the screen width.
	 */
	public void setTabNum(int num) {
		mTabNum = num;
		tabWidth = mScreenWidth / mTabNum;
		invalidate();
	}
}
