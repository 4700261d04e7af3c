/*
 * Adds an overview toggle icon, placed beside the middle section, to the landscape navigation
 * bottom bar. The inherited state button tracks the mode: 1 means the whole route is shown and the
 * icon uses its light image, and 0 means normal following. Clicking toggles the mode through the
 * map mediator, which also gets a delayed order to continue navigating. Leave- and return-location
 * callbacks only swap the icon image, and light changes repaint the icon background.
 */
package com.qihoo.msearch.base.control;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.CameraPosition;

public class LandcapeBottomBarController extends BottomBarController {
	private ImageView iv_seeallway;
	@Override
	protected void initMiddle(LinearLayout view) {
		// The icon is a child of the middle view's RelativeLayout parent, not of the LinearLayout
		// itself, so the cast assumes that layout shape.
		RelativeLayout parent = (RelativeLayout) view.getParent();
		this.setIvSeeallway((ImageView)parent.findViewById(R.id.iv_seeall));
		getIvSeeallway().setVisibility(visible ? View.VISIBLE : View.GONE);
		getIvSeeallway().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
						onClickMiddle();
						if (mapMediator != null)
							mapMediator.sendDelay10sOrderToContinueNavigate();
			}
		});		

		// Applies the current day or night background and restores the icon image that matches the
		// saved state, so a new view picks up the mode already in effect.
		onLightChange(isDark);
		if(getStateButton() == 1){
			getIvSeeallway().setImageResource(R.drawable.seeallway_light);
		}else if(getStateButton() == 0){
			getIvSeeallway().setImageResource(R.drawable.seeallway);
		}
	
	}
	
	@Override
	protected void onClickMiddle() {
		if(NavigationActivity.dotUtils != null){
			NavigationActivity.dotUtils.onQuanLanClick(getClass().getSimpleName());
		}
		// Leaving overview sets the state to 0 and the mediator resumes following. Entering
		// overview centers the camera offset at (0.5, 0.5) and records 3D as on unless the current
		// overlook is exactly 90. The mediator then shows the whole route and schedules its
		// delayed return.
		if (getStateButton() == 1) {
			getIvSeeallway().setImageResource(R.drawable.seeallway);
			setStateButton(0);
			// 退出全览
			if (mapMediator != null) {
				mapMediator.onContinueNavigate();
			}
		} else if (getStateButton() == 0) {
			getIvSeeallway().setImageResource(
					R.drawable.seeallway_light);
			setStateButton(1);
			if(NavigationActivity.dotUtils != null){
				NavigationActivity.dotUtils.markOverView();
			}
			if (mapMediator != null) {
				// 缩放比例设置为居中
				mapMediator.getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
				CameraPosition position = mapMediator.getMapCtrl()
						.getCameraPosition();
				LogUtils.d("ThreeDimensController:onActionPoint2Up:overlook"
						+ position.overlook);

				setNavigate3D(position.overlook == 90 ? false : true);
			}
			if (mapMediator != null) {
				mapMediator.seeLandWholeRoutine();
				mapMediator.sendDelay10sOrderToContinueNavigate();
			}

		}
	}
	@Override
	protected void onLeaveMyLocationForChild() {
		if (getIvSeeallway() != null){
			getIvSeeallway().setImageResource(R.drawable.seeallway_light);
		}
	}

	@Override
	protected void returnMyLocationForChild() {
		if (getIvSeeallway() != null)
			getIvSeeallway().setImageResource(R.drawable.seeallway);
	}
	@Override
	public void continueToNavigateForChild() {
		if (getIvSeeallway() != null)
			getIvSeeallway().setImageResource(R.drawable.seeallway);
	}

	public ImageView getIvSeeallway() {
		return iv_seeallway;
	}

	public void setIvSeeallway(ImageView iv_seeallway) {
		this.iv_seeallway = iv_seeallway;
	}
	
	@Override
	public void setIconHide(){
		super.setIconHide();
		if(this.iv_seeallway!=null){
			this.iv_seeallway.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setIconShow(){
		super.setIconShow();
		if(this.iv_seeallway!=null){
			this.iv_seeallway.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLightChange(final boolean isDark) {
		super.onLightChange(isDark);
		if (mainView != null){
			// Posted to the main view's queue so the background change runs on the UI thread. Any
			// throwable raised inside is printed and swallowed.
			mainView.post(new Runnable() {
				
				@Override
				public void run() {
					try {
						if(isDark){
							iv_seeallway.setBackground(ContextCompat.getDrawable(AppGlobal.getBaseApplication(), R.drawable.control_bg_night));
						}else{
							iv_seeallway.setBackground(ContextCompat.getDrawable(AppGlobal.getBaseApplication(), R.drawable.traffic_control_bg));
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * Binds the icon the same way as initMiddle, but for a rebuilt layout. When overview mode was
	 * active, it also requests the whole-route view again 300 ms later through the new view's
	 * queue, so the map goes back to overview after the rebuild.
	 */
	@Override
	protected void reinitMiddle(LinearLayout view) {
		RelativeLayout parent = (RelativeLayout) view.getParent();
		this.setIvSeeallway((ImageView)parent.findViewById(R.id.iv_seeall));
		getIvSeeallway().setVisibility(visible ? View.VISIBLE : View.GONE);
		getIvSeeallway().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
						onClickMiddle();
						if (mapMediator != null)
							mapMediator.sendDelay10sOrderToContinueNavigate();
			}
		});		

		onLightChange(isDark);
		if(getStateButton() == 1){
			getIvSeeallway().setImageResource(R.drawable.seeallway_light);
			
			view.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mapMediator != null) {
						mapMediator.seeLandWholeRoutine();
					}
				}
			
			}, 300);
		}else if(getStateButton() == 0){
			getIvSeeallway().setImageResource(R.drawable.seeallway);
		}
		
	}
}
