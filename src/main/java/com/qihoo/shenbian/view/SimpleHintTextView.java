/*
 * Shows a green hint strip with a leading check icon and white 14 dip text that slides up into
 * place, waits, then slides down and removes itself from its parent. popupAndCountDown starts the
 * slide-up and calls startCountDown as that animation begins; startCountDown posts the slide-out
 * runnable on the handler. onDetachedFromWindow cancels that runnable if it is still pending.
 */
package com.qihoo.shenbian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.DrawableCenterTextView;

public class SimpleHintTextView extends DrawableCenterTextView {

	Runnable runnable;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public SimpleHintTextView(Context context) {
		super(context);
		init(context);

	}

	public SimpleHintTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SimpleHintTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		setBackgroundColor(context.getResources().getColor(R.color.check_green));
		setCompoundDrawablesWithIntrinsicBounds(R.drawable.hint_correct, 0, 0, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(DisplayUtils.toPixel(15), 0, 0, 0);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		setCompoundDrawablePadding(DisplayUtils.toPixel(10));
	}

	/**
	 * The delay counts from the start of the slide-up: popupAndCountDown(3) finishes sliding up at
	 * 1 s, starts sliding down at 3 s and removes the view at about 4 s.
	 */
	public void startCountDown(final int second) {
		runnable = new Runnable(){
			@Override
			@SuppressLint("NewApi")
			public void run() {
				// Removal waits for the slide-down to end, and a null parent is skipped when the
				// view is already out of the hierarchy.
				SimpleHintTextView.this.animate().translationYBy(DisplayUtils.toPixel(50)).setDuration(1000).withEndAction(new Runnable() {
					@Override
					public void run() {
						ViewGroup parent = (ViewGroup)SimpleHintTextView.this.getParent();
						if (parent != null) parent.removeView(SimpleHintTextView.this);
					}
				}).start();
			}
		};
		// Multiplying by 1000L does the arithmetic in long, so a large second count does not
		// overflow int.
		handler.postDelayed(runnable, second * 1000L);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Dropping the pending runnable keeps a detached view from being animated or removed
		// later.
		if (runnable != null)
			handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	@SuppressLint("NewApi")
	public void popupAndCountDown(final int second) {
		// The view starts shifted down by toPixel(50) and animates back by the same amount to its
		// laid-out position over 1000 ms.
		setTranslationY(DisplayUtils.toPixel(50));
		animate().translationYBy(-DisplayUtils.toPixel(50)).setDuration(1000).withStartAction(new Runnable() {
			@Override
			public void run() {
				startCountDown(second);
			}
		}).start();
	}
}
