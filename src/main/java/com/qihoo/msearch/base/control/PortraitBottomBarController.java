/*
 * Drives the middle area of the portrait navigation bottom bar, which has two exclusive states
 * held in the parent's state button. State 1 is the whole-route overview and shows
 * continue_navigate; state 0 is guidance and shows the distance/time and arrival labels. During
 * guidance, AlternateHandler swaps those labels with tv_seeallway on a timer that reposts itself.
 * initMiddle and reinitMiddle bind the labels from a layout, apply the current state and restart
 * the timer, while onClickMiddle toggles the state and moves the map. tv_arrival_time may be
 * missing from a layout, so every use checks it for null.
 */
package com.qihoo.msearch.base.control;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.CameraPosition;

public class PortraitBottomBarController extends BottomBarController {
	
	private TextView continue_navigate;
	private TextView navi_dist_time_displayer;
	private TextView tv_arrival_time;
	private TextView tv_seeallway;
	/**
	 * This is how long, in milliseconds, the distance/time labels stay up before tv_seeallway
	 * replaces them; DELAY_SHORT_TIME is how long tv_seeallway stays. For example, the labels show
	 * at 0 s, tv_seeallway at 8 s, the labels again at 12 s, and tv_seeallway at 20 s.
	 */
	private static int DELAY_TIME = 8000;
	private static int DELAY_SHORT_TIME = 4000;
	/**
	 * Message code for one alternation step, and the only what value the handler acts on.
	 */
	private final int ALTERNATE = 1;
	private AlternateHandler mAlternateHandler;
	private boolean isFirst = true;
	
	@Override
	protected void initMiddle(LinearLayout layout) {
		continue_navigate = (TextView) layout.findViewById(R.id.continue_navigate);
		navi_dist_time_displayer = (TextView) layout.findViewById(R.id.navi_dist_time_displayer);
		tv_arrival_time = (TextView) layout.findViewById(R.id.tv_arrival_time);
		tv_seeallway = (TextView) layout.findViewById(R.id.tv_seeallway);
		
		//互斥的两个桌面状态
		if(getStateButton() == 1) {
			tv_seeallway.setVisibility(View.INVISIBLE);
			navi_dist_time_displayer.setVisibility(View.INVISIBLE);
			if(tv_arrival_time != null) {
				tv_arrival_time.setVisibility(View.INVISIBLE);
			}
			continue_navigate.setVisibility(View.VISIBLE);
		}else if(getStateButton() == 0) {
			tv_seeallway.setVisibility(View.INVISIBLE);
			navi_dist_time_displayer.setVisibility(View.VISIBLE);
			if(tv_arrival_time != null) {
				tv_arrival_time.setVisibility(View.VISIBLE);
			}
			continue_navigate.setVisibility(View.INVISIBLE);
		}
		if (mAlternateHandler == null) {
			mAlternateHandler = new AlternateHandler();
		}
		// Pending steps are cleared first so that repeated init calls never run more than one
		// timer.
		mAlternateHandler.removeCallbacksAndMessages(null);
		Message msg = mAlternateHandler.obtainMessage(ALTERNATE);
		mAlternateHandler.sendMessageDelayed(msg, DELAY_TIME);
	}

	@Override
	protected void onClickMiddle() {
		if(NavigationActivity.dotUtils != null){
			NavigationActivity.dotUtils.onQuanLanClick(PortraitBottomBarController.this.getClass().getSimpleName());
		}
		// If either guidance label is visible, the bar is in guidance and the tap switches to the
		// overview. Otherwise the tap returns to guidance.
		if (tv_seeallway.getVisibility() == View.VISIBLE || navi_dist_time_displayer.getVisibility() == View.VISIBLE) {
			tv_seeallway.setVisibility(View.INVISIBLE);
			navi_dist_time_displayer.setVisibility(View.INVISIBLE);
			if(tv_arrival_time != null) {
				tv_arrival_time.setVisibility(View.INVISIBLE);
			}
			continue_navigate.setVisibility(View.VISIBLE);
			setStateButton(1);
			//change to overview
			if(NavigationActivity.dotUtils != null){
				NavigationActivity.dotUtils.markOverView();
			}
			// The overlook is read before seeWholeRoutine moves the camera. The result records
			// whether it differed from 90, so reinitMiddle can restore it later through enable3D.
			CameraPosition cp = mapMediator.getMapCtrl().getCameraPosition();
			setNavigate3D(cp.overlook != 90.0f);
			mapMediator.seeWholeRoutine();
			mapMediator.sendDelay10sOrderToContinueNavigate();
			// If this step fires while the overview is still shown, it finds neither alternating
			// label visible and the cycle stops.
			mAlternateHandler.removeMessages(ALTERNATE);
			Message msg = mAlternateHandler.obtainMessage(ALTERNATE);
			mAlternateHandler.sendMessageDelayed(msg, DELAY_TIME);
		} else {
			tv_seeallway.setVisibility(View.INVISIBLE);
			navi_dist_time_displayer.setVisibility(View.VISIBLE);
			if(tv_arrival_time != null) {
				tv_arrival_time.setVisibility(View.VISIBLE);
			}
			continue_navigate.setVisibility(View.INVISIBLE);
			setStateButton(0);
			// No timer step is posted on this branch, so alternation resumes only if a step is
			// still pending.
			mapMediator.onContinueNavigate();
			if(isFirst){
				isFirst = false;
			}
		}
	}

	@Override
	protected void onLeaveMyLocationForChild() {
		tv_seeallway.setVisibility(View.INVISIBLE);
		navi_dist_time_displayer.setVisibility(View.INVISIBLE);
		if(tv_arrival_time != null) {
			tv_arrival_time.setVisibility(View.INVISIBLE);
		}
		continue_navigate.setVisibility(View.VISIBLE);
	}

	@Override
	protected void returnMyLocationForChild() {
		tv_seeallway.setVisibility(View.INVISIBLE);
		navi_dist_time_displayer.setVisibility(View.VISIBLE);
		if(tv_arrival_time != null) {
			tv_arrival_time.setVisibility(View.VISIBLE);
		}
		continue_navigate.setVisibility(View.INVISIBLE);
	}

	@Override
	public void continueToNavigateForChild() {
		tv_seeallway.setVisibility(View.INVISIBLE);
		navi_dist_time_displayer.setVisibility(View.VISIBLE);
		if(tv_arrival_time != null) {
			tv_arrival_time.setVisibility(View.VISIBLE);
		}
		continue_navigate.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void reinitMiddle(LinearLayout layout) {
		continue_navigate = (TextView) layout.findViewById(R.id.continue_navigate);
		navi_dist_time_displayer = (TextView) layout.findViewById(R.id.navi_dist_time_displayer);
		tv_arrival_time = (TextView) layout.findViewById(R.id.tv_arrival_time);
		tv_seeallway = (TextView) layout.findViewById(R.id.tv_seeallway);

        
		//互斥的两个桌面状态
		if(getStateButton() == 1) {
			tv_seeallway.setVisibility(View.INVISIBLE);
			navi_dist_time_displayer.setVisibility(View.INVISIBLE);
			if(tv_arrival_time != null) {
				tv_arrival_time.setVisibility(View.INVISIBLE);
			}
			continue_navigate.setVisibility(View.VISIBLE);
            // In the overview state, the whole route is shown again after 300 ms on the layout's
            // queue. mapMediator is checked again at the moment the task runs.
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( mapMediator != null){
                        mapMediator.seeWholeRoutine();
			        }
                }
            }, 300);
		} else if(getStateButton() == 0) {
			tv_seeallway.setVisibility(View.INVISIBLE);
			navi_dist_time_displayer.setVisibility(View.VISIBLE);
			if(tv_arrival_time != null) {
				tv_arrival_time.setVisibility(View.VISIBLE);
			}
			continue_navigate.setVisibility(View.INVISIBLE);
			// In the guidance state, the 3D setting recorded when the overview was entered is
			// restored.
			mapMediator.enable3D(isNavigate3D());
		}
		if (mAlternateHandler == null) {
			mAlternateHandler = new AlternateHandler();
		}
		mAlternateHandler.removeCallbacksAndMessages(null);
		Message msg = mAlternateHandler.obtainMessage(ALTERNATE);
		mAlternateHandler.sendMessageDelayed(msg, DELAY_TIME);
	}

	@Override
	public void releaseRefs() {
		super.releaseRefs();
		// The alternation reposts itself, so it is stopped with the bar it drives.
		if (mAlternateHandler != null) {
			mAlternateHandler.removeCallbacksAndMessages(null);
		}
	}
	
	private class AlternateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALTERNATE:
				// Each step flips whichever set is showing and schedules the next step. Labels
				// give way to tv_seeallway for DELAY_SHORT_TIME, and tv_seeallway gives way to the
				// labels for DELAY_TIME. If neither is visible, nothing is posted and the cycle
				// ends.
				if (navi_dist_time_displayer != null
						&& navi_dist_time_displayer.getVisibility() == View.VISIBLE) {
					navi_dist_time_displayer.setVisibility(View.INVISIBLE);
					if(tv_arrival_time != null) {
						tv_arrival_time.setVisibility(View.INVISIBLE);
					}
					tv_seeallway.setVisibility(View.VISIBLE);
					
					Message msg2 = mAlternateHandler.obtainMessage(ALTERNATE);
					mAlternateHandler.sendMessageDelayed(msg2,DELAY_SHORT_TIME);
				} else if (tv_seeallway != null && tv_seeallway.getVisibility() == View.VISIBLE) {
					navi_dist_time_displayer.setVisibility(View.VISIBLE);
					if(tv_arrival_time != null) {
						tv_arrival_time.setVisibility(View.VISIBLE);
					}
					tv_seeallway.setVisibility(View.INVISIBLE);
					
					Message msg2 = mAlternateHandler.obtainMessage(ALTERNATE);
					mAlternateHandler.sendMessageDelayed(msg2, DELAY_TIME);
				}
				break;

			}
		}

	}
	
	/**
	 * Stores the light mode, then restyles the bar on the view's own queue. Night uses the night
	 * drawable with grey dividers; day uses the light drawable with the light divider colour.
	 * View.setBackground needs API 16, which matches the annotation. Exceptions thrown while
	 * restyling are swallowed.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onLightChange(final boolean isDark) {
		setDark(isDark);
	    if(mainView != null) {
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(isDark) {
                            mainView.setBackground(
                                    mainView.getResources().getDrawable(R.drawable.navi_guide_bottom_btn_style_night));
                            divider2.setBackgroundColor(mainView.getResources().getColor(R.color.grey_text));
                            divider3.setBackgroundColor(mainView.getResources().getColor(R.color.grey_text));

                            divider_close.setBackgroundColor(mainView.getResources().getColor(R.color.grey_text));

                        } else {
                            mainView.setBackground(mainView.getResources().getDrawable(R.drawable.navi_guide_bottom_btn_style));
                            divider2.setBackgroundColor(mainView.getResources().getColor(R.color.bottom_bar_divider_light_bg));
                            divider3.setBackgroundColor(mainView.getResources().getColor(R.color.bottom_bar_divider_light_bg));
                            divider_close.setBackgroundColor(mainView.getResources().getColor(R.color.bottom_bar_divider_light_bg));
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }
	

}
