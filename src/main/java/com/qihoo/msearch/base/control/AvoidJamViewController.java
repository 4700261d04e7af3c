/*
 * Shows an avoid-jam prompt in a dialog during navigation, offering a new route that saves the
 * minutes given through setArgs. initAfterSetMainView wires the buttons, opens the dialog and
 * starts a once-per-second Handler countdown that updates the no-use button and dismisses the
 * dialog when it runs out. Confirming, cancelling or dismissing switches navigation to the
 * avoid-jam route unless the no-use button was pressed. onLightChanged restyles the views for dark
 * or light mode.
 */
package com.qihoo.msearch.base.control;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.dialog.AutoAvoidJamDialog;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHNavi;

public class AvoidJamViewController extends ViewController<LinearLayout>{

	private AutoAvoidJamController mAutoAvoidJamHandler;
	private Activity mContext;
	private TextView tv_jam_hint;
	private LinearLayout bottombar;
	private TextView tv_jam_hint_detail;
	private TextView tv_jam_confirm;
	private TextView tv_no_use;
	private AutoAvoidJamDialog autoAvoidJamDialog;
	/**
	 * Minutes saved, shown in the hint; set it through setArgs before the main view is set,
	 * because the text is formatted then.
	 */
	private int time;
	private final int COUNT_TIMER = 2;
	private final int DELAY_TIME = 1000;
	/**
	 * Seconds shown on the no-use button; each tick shows the value and then decrements it.
	 */
	private int counter = 15;
	/**
	 * Set to 1 by the no-use button so that onDismiss skips the route switch; reset to 0 after
	 * each dismissal.
	 */
	private int no_use_flag = 0;

	protected boolean isDark;
	public AvoidJamViewController(Activity context) {
		mContext = context;
	}
	
	public void setArgs(int arg0){
		time = arg0;
	}

	@Override
	protected void initAfterSetMainView(LinearLayout avoidJam) {
		mAutoAvoidJamHandler =new AutoAvoidJamController();
		// Starts the countdown; the Handler uses the looper of the thread that creates it, so the
		// first tick runs DELAY_TIME later on that thread and updates tv_no_use, which is found
		// below.
		Message msg = mAutoAvoidJamHandler.obtainMessage(COUNT_TIMER);
        mAutoAvoidJamHandler.sendMessageDelayed(msg,DELAY_TIME);

		tv_jam_hint = (TextView) avoidJam.findViewById(R.id.tv_jam_hint);
		bottombar = (LinearLayout) avoidJam.findViewById(R.id.bottombar);
		tv_jam_hint_detail = (TextView) avoidJam.findViewById(R.id.tv_jam_hint_detail);
		tv_jam_hint_detail.setText(String.format("新路线可节省%s分钟，是否换路？", time));
		
		tv_jam_confirm = (TextView) avoidJam.findViewById(R.id.tv_change_line);
		tv_jam_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QHNavi mNavi = mapMediator.getMapViewController().getNaviControl();
				mNavi.switchAvoidJamRoute();
				releaseController();
			}
		});

		tv_no_use = (TextView) avoidJam.findViewById(R.id.tv_no_use);
		tv_no_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {;
				no_use_flag = 1;
				releaseController();
			}
		});
		autoAvoidJamDialog = new AutoAvoidJamDialog();
		autoAvoidJamDialog.buildAndShow(mContext,avoidJam);
		autoAvoidJamDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				QHNavi mNavi = mapMediator.getMapViewController().getNaviControl();
				mNavi.switchAvoidJamRoute();
				releaseController();
			}
		});
		//设置back键关闭状态
		autoAvoidJamDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean used = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 监听到返回按钮点击事件
					//如果返回false则事件将会被继续分发，如果返回true则本次事件就终止于此
					releaseController();
					used = true;
				}
				return used;
			}
		});

		//设置dialog消失事件
		autoAvoidJamDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				// When the no-use button did not set the flag, the dismissal switches the route,
				// including when the countdown runs out; resetting the flag keeps it from carrying
				// into a later dialog.
				if (no_use_flag != 1) {
					//防止点击no_use却进入
					QHNavi mNavi = mapMediator.getMapViewController().getNaviControl();
					mNavi.switchAvoidJamRoute();
				}
				no_use_flag = 0;
				releaseController();
			}
		});
	}

	/**
	 * Safe to call repeatedly: removes pending ticks so the countdown stops, then dismisses and
	 * clears the dialog only if it is still set.
	 */
	private void releaseController(){
		if(mAutoAvoidJamHandler != null){
			mAutoAvoidJamHandler.removeMessages(COUNT_TIMER);
		}
		if (autoAvoidJamDialog != null){
			autoAvoidJamDialog.dismiss();
			autoAvoidJamDialog = null;
		}
	}

	@Override
	public void releaseRefs() {
		// Only drops the view and mediator references; it does not stop the countdown or close the
		// dialog.
		mainView = null;
		mapMediator = null;
	}

	private class AutoAvoidJamController extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case COUNT_TIMER:
					// Shows the current value and then decrements it, so starting at 15 the button
					// reads 15 down to 0 over 16 ticks, and the dialog is dismissed on the tick
					// that shows 0, about 16 seconds after the start.
					tv_no_use.setText(String.format("不用了 (%s %s)", counter--, "秒"));
					if (counter < 0) {
						if (null != autoAvoidJamDialog) {
							autoAvoidJamDialog.dismiss();
							autoAvoidJamDialog = null;
						}
					} else {
						Message message = mAutoAvoidJamHandler.obtainMessage(COUNT_TIMER);
						mAutoAvoidJamHandler.sendMessageDelayed(message, DELAY_TIME);
					}
					break;
				default:
					break;
			}
		}
	}

	public void onLightChanged(boolean isDark) {

		setDark(isDark);
		if(mainView != null){
			// Posted to the view's queue so the colour changes run on the UI thread; the views
			// found in initAfterSetMainView must already be set.
			mainView.post(new Runnable() {
				@Override
				public void run() {
					if(isDark){
						mainView.setBackgroundColor(mainView.getResources().getColor(R.color.black));
						tv_jam_hint_detail.setBackgroundColor(mainView.getResources().getColor(R.color.black));
						tv_jam_hint_detail.setTextColor(mainView.getResources().getColor(R.color.white));
						tv_jam_hint.setBackgroundColor(mainView.getResources().getColor(R.color.black));
						tv_jam_hint.setTextColor(mainView.getResources().getColor(R.color.white));
						bottombar.setBackgroundColor(mainView.getResources().getColor(R.color.black));
					}else {
						mainView.setBackgroundColor(mainView.getResources().getColor(R.color.white));
						tv_jam_hint_detail.setBackgroundColor(mainView.getResources().getColor(R.color.white));
						tv_jam_hint_detail.setTextColor(mainView.getResources().getColor(R.color.black));
						tv_jam_hint.setBackgroundColor(mainView.getResources().getColor(R.color.white));
						tv_jam_hint.setTextColor(mainView.getResources().getColor(R.color.black));
						bottombar.setBackgroundColor(mainView.getResources().getColor(R.color.white));
					}
				}
			});

		}
	}

	public boolean isDark() {
		return isDark;
	}

	public void setDark(boolean dark) {
		isDark = dark;
	}
}
