/*
 * Shows a row of up to ten lane images during navigation, one ImageView per lane, inside a
 * container that is hidden while an outlet hint view is visible. showLaneInfo stores the latest
 * lane and guide data and decides from guide type and crossing distance whether lanes appear. It
 * posts the view changes to the UI thread. isLaneInfoAutualHas records that decision, so that
 * blockByOutletIfNeed and reShowWholeLaneInfo can restore visibility later. reinitMainView rebinds
 * to a new layout and replays the stored data.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.msearch.base.bean.GuideResource;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHLaneInfo;

import java.util.ArrayList;

/**
 * removeRule on RelativeLayout.LayoutParams needs API 17, which is why this target and lint
 * suppression are here.
 */
@TargetApi(17)
@SuppressLint("NewApi")
public class LaneInfoController extends ViewController<LinearLayout> {

	/**
	 * The array order maps lane index to view. showLaneInfo expects at most ten lanes, matching
	 * this length and the literal 10 it uses.
	 */
	private static final int[] LaneInfoIds = new int[] {R.id.laneInfo1,R.id.laneInfo2,R.id.laneInfo3,R.id.laneInfo4,R.id.laneInfo5,R.id.laneInfo6,R.id.laneInfo7,R.id.laneInfo8,R.id.laneInfo9,R.id.laneInfo10};
	private ArrayList<ImageView> laneInfoViewList;
	private LinearLayout laneinfoContainer;
	
	private QHLaneInfo laneinfo;
	private QHGuideInfo guideInfo;
	
	/**
	 * Set true only after valid lane data is shown, and false when showLaneInfo decides to hide.
	 * hideLaneInfo and hideWholeLaneInfo leave it unchanged, so a later reshow can bring the lanes
	 * back.
	 */
	protected boolean isLaneInfoAutualHas;
	
	/**
	 * Set through setOrientation; only the value 1 is checked, in reShowWholeLaneInfo.
	 */
	private int orientation;
	
	@Override
	protected void initAfterSetMainView(LinearLayout view) {
		view.setClickable(true);
		laneinfoContainer = (LinearLayout)view.findViewById(R.id.laneinfo_container);
		if (laneInfoViewList != null && laneInfoViewList.size() > 0) {
			laneInfoViewList.clear();
		}
		// A fresh list keeps each index aligned with LaneInfoIds for the current layout.
		laneInfoViewList = new ArrayList<ImageView>();
		for (int i = 0; i < LaneInfoIds.length; i++) {
			ImageView laneView = (ImageView)mainView.findViewById(LaneInfoIds[i]);
			laneInfoViewList.add(laneView);
		}
	}

	public void reinitMainView(LinearLayout pMainView) {
		mainView = pMainView;
		pMainView.setClickable(true);
		laneinfoContainer = (LinearLayout)pMainView.findViewById(R.id.laneinfo_container);
		if (laneInfoViewList != null && laneInfoViewList.size() > 0) {
			laneInfoViewList.clear();
		}
		laneInfoViewList = new ArrayList<ImageView>();
		for (int i = 0; i < LaneInfoIds.length; i++) {
			ImageView laneView = (ImageView)mainView.findViewById(LaneInfoIds[i]);
			laneInfoViewList.add(laneView);
		}
		
		// Replays the last data so the new layout shows the same lanes. Nothing is shown if
		// showLaneInfo has never been called.
		if (laneinfo != null && guideInfo != null) {
			showLaneInfo(laneinfo, guideInfo);
		}
	}

	public void showLaneInfo(final QHLaneInfo laneInfo, final QHGuideInfo guideInfo) {
		// Stored before any check, so reinitMainView can replay data even when it ended up hidden.
		laneinfo = laneInfo;
		this.guideInfo = guideInfo;
		int type = guideInfo.getGuideType();
		int dist  = guideInfo.getCrossDist();
		int kZoomDistHighway = 600;
		// Types 6 and 7 show lanes within 600 of the crossing, and any type shows within 300. Type
		// 6 at 500 shows, type 3 at 500 hides, type 3 at 250 shows, and type 6 at 700 hides.
		if (dist <= kZoomDistHighway && (type == 6 || type == 7)) {
			if (laneInfo.isValid()) {
				mapMediator.getHostActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The flag is set on the UI thread before blockByOutletIfNeed, which reads
						// it to make the container visible.
						isLaneInfoAutualHas = true;
						blockByOutletIfNeed();
						
						int laneNum = laneInfo.getLaneNum();
						for (int i = 0; i < laneNum; i++) {
							QHLaneInfo.QHLane lane = laneInfo.getLane(i);
							showLaneInfo(i, lane, laneInfo);
						}
						// Hides views left over from an earlier, longer lane list.
						for (int i = laneNum; i < 10; i++) {
							laneInfoViewList.get(i).setVisibility(View.GONE);
						}						
					}
				});
			} else {
				isLaneInfoAutualHas = false;
				hideLaneInfo();
			}
		} else if (dist <= 300) {
			if (laneInfo.isValid()) {
				mapMediator.getHostActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						isLaneInfoAutualHas = true;
						blockByOutletIfNeed();
						
						int laneNum = laneInfo.getLaneNum();
						for (int i = 0; i < laneNum; i++) {
							QHLaneInfo.QHLane lane = laneInfo.getLane(i);
							showLaneInfo(i, lane, laneInfo);
						}
						for (int i = laneNum; i < 10; i++) {
							laneInfoViewList.get(i).setVisibility(View.GONE);
						}						
					}
				});
			} else {
				isLaneInfoAutualHas = false;
				hideLaneInfo();
			}
		} else {
			isLaneInfoAutualHas = false;
			hideLaneInfo();
		}
	}

	private void showLaneInfo(int id, QHLaneInfo.QHLane lane, QHLaneInfo laneInfo) {
		ImageView laneView = laneInfoViewList.get(id);
		Drawable drawable = GuideResource.getLaneRes(mainView.getContext(), lane, laneInfo);
		// A lane without an image is hidden on its own, while the rest of the row still shows.
		if (drawable == null) {
			laneView.setVisibility(View.GONE);
		} else {
			laneView.setVisibility(View.VISIBLE);
			laneView.setImageDrawable(drawable);
			laneView.setScaleType(ImageView.ScaleType.CENTER);
		}
	}
	
	/**
	 * Hides only the container and keeps the stored data and flag. Posting to the UI thread lets
	 * callers use it from any thread.
	 */
	public void hideLaneInfo() {
		mapMediator.getHostActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				laneinfoContainer.setVisibility(View.GONE);				
			}
		});
	}
	
	public void hideWholeLaneInfo() {
		hideWholeLaneInfo(false);
	}
	
	/**
	 * 不允许显示车道线
	 */
	public void hideWholeLaneInfo(boolean isUserNeedLaneInfo) {
		// Same effect as hideLaneInfo; the flag stays set so reShowWholeLaneInfo can bring the
		// lanes back.
		mapMediator.getHostActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				laneinfoContainer.setVisibility(View.GONE);	
			}
		});
	}
	
	@SuppressLint("NewApi")
	public void reShowWholeLaneInfo() {
		// This runs on the calling thread and edits views directly, so call it on the UI thread.
		// With orientation 1, the container aligns to the bottom of the guide info view when
		// isShiJingImageExist is true; otherwise it goes below that view with a 10 dp top margin.
		if (orientation == 1) {
			RelativeLayout.LayoutParams laneInfoContainerLp = (RelativeLayout.LayoutParams)mainView.getLayoutParams();
			if (mapMediator.isShiJingImageExist()) {
				laneInfoContainerLp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.relative_guideinfoview);
				laneInfoContainerLp.removeRule(RelativeLayout.BELOW);
				if (isLaneInfoAutualHas) {
					// In this branch the outlet view is not consulted, and visibility follows the
					// flag alone.
					laneinfoContainer.setVisibility(View.VISIBLE);
				}
			} else {
				laneInfoContainerLp.addRule(RelativeLayout.BELOW, R.id.relative_guideinfoview);
				laneInfoContainerLp.removeRule(RelativeLayout.ALIGN_BOTTOM);
				laneInfoContainerLp.topMargin = DisplayUtils.dp2px(10);
				blockByOutletIfNeed();
			}
		} else {
			blockByOutletIfNeed();
		}
	}
	
	// 被出口提示块住
	private void blockByOutletIfNeed() {
		// Assumes the container has a parent View. The outlet view is looked up among its siblings
		// by ID, and while it is visible it takes precedence over lane data.
		View parent = (View)laneinfoContainer.getParent();
		final View navi_chukou = parent.findViewById(R.id.navi_chukou);
		if (navi_chukou != null && navi_chukou.getVisibility() == View.VISIBLE) {
			laneinfoContainer.setVisibility(View.GONE);
		} else {
			if (isLaneInfoAutualHas) {
				laneinfoContainer.setVisibility(View.VISIBLE);
			} else {
				laneinfoContainer.setVisibility(View.GONE);
			}
		}
	}  

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

}
