/*
 * Drives the guidance panel of a bus-navigation screen. refreshBusGuideInfoView takes each
 * QHTransitGuideInfo update, picks a walk or bus icon from segmentType, and posts both to
 * mHandler, which writes the action, arrival and remaining-station texts and asks BusNaviFragment
 * for a dialog near a stop. Last-shown strings are cached so unchanged text is not set again. A
 * second Handler, AnimTimmerController, re-arms itself every five seconds to swap the tips line
 * with the station line. initAfterSetMainView binds views once; reinitMainView rebinds them to a
 * new layout and restores the cached icon and satellite state.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.BusNaviFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.navi.QHTransitGuideInfo;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View references are looked up again whenever the layout is replaced, while resTurn,
 * sateliteIcon, sateliteNum and satelliteNum outlive the swap so reinitMainView can restore them.
 */
@SuppressLint("NewApi")
public class BusGuideInfoViewController extends ViewController<RelativeLayout>{
	
	private RelativeLayout rl_guide_bus;
	private TextView tv_guide_crossdist;
	/**
	 * Drawable id of the current segment icon; the handler takes it from msg.arg1 and
	 * reinitMainView reapplies it.
	 */
	private int resTurn;
	private RelativeLayout rl_my_titlebar;
	private RelativeLayout rl_guide_left_station_hint; 

	private TextView tv_guide_left_info;
	private TextView tv_weak_gps;
	private TextView tv_guide_tips_info;
	private ImageView iv_battery_charging, iv_satelite, iv_voice_hint;
	
	private TextView loading_GPS;
	private TextView tv_battery_per;
	private TextView tv_navi_time;

	/**
	 * Raw satellite count; 3 or more gives green text and hides the weak-GPS banner.
	 */
	private int satelliteNum;
	private int sateliteIcon;
	private ImageView viewTurnType;
	private TextView tv_satelite;
	private TextView tv_road_name;
	/**
	 * Strength label shown in tv_satelite, kept so a rebuilt layout can show it again.
	 */
	private String sateliteNum;
	private boolean isFistplay = true;
	private AnimTimmerController mAnimTimmerController;
	private boolean isCrossingVisible;
	private boolean isGPSavailable;
	private boolean isGPSLoadingVisible;

	/**
	 * Message code for the tips/station toggle, fired DELAY_CANCEL_TIME (5000 ms) after each
	 * arming.
	 */
	private final int ANIM_TIMER = 3;
	private final int DELAY_CANCEL_TIME = 1000 * 5;
	private SearchResult.PoiInfo endPoi;

	/**
	 * ARGB colors for the satellite label: green at 3 or more satellites, red below.
	 */
	private int satehint_green = 0xff3ed488;
	private int satehint_red = 0xffdd0000;
	/**
	 * Matches a single digit, so each digit gets its own span: "120" yields three spans.
	 */
	private static Pattern sPattern = Pattern.compile("[0-9]");
	
	private View rl_guideinfo_bus;
	
	public void setEndPoi(SearchResult.PoiInfo endPoi)
	{
		this.endPoi = endPoi;
	}
	
	/**
	 * Converts the pixel margins to dp for the left and bottom logo margins, keeps top and right
	 * at 10, and enables the scale control.
	 */
	public void updateRuler(int margin, int delta) {
		mapMediator.getMapCtrl().getUiSettings()
				.setLogoMargin(DisplayUtils.px2dp(margin), 10, 10, DisplayUtils.px2dp(delta));
		mapMediator.getMapCtrl().getUiSettings().setLogoPosition(0);
		mapMediator.getMapCtrl().getUiSettings().setScaleControlsEnabled(true);
	}

	/**
	 * Creates and arms the timer only when none exists, so calls from both view-setup paths never
	 * queue a second toggle cycle.
	 */
	public void initHintChangeTimmer() {
		if (mAnimTimmerController == null) {
			mAnimTimmerController = new AnimTimmerController();
			mAnimTimmerController.removeCallbacksAndMessages(null);
			Message msg = mAnimTimmerController.obtainMessage(ANIM_TIMER);
			mAnimTimmerController.sendMessageDelayed(msg, DELAY_CANCEL_TIME);
		}
	}

	/**
	 * Cancels any pending toggle and drops the handler; a later resetAnimTimmer or
	 * initHintChangeTimmer builds a new one.
	 */
	public void removeHintChangeTimmer() {
		if (mAnimTimmerController != null) {
			mAnimTimmerController.removeCallbacksAndMessages(null);
			mAnimTimmerController = null;
		}
	}

	/**
	 * Clears pending messages before scheduling, so at most one toggle is queued; handleMessage
	 * calls this itself, which makes the cycle repeat.
	 */
	public void resetAnimTimmer() {
		if (mAnimTimmerController == null)
			mAnimTimmerController = new AnimTimmerController();

		mAnimTimmerController.removeCallbacksAndMessages(null);
		Message msg = mAnimTimmerController.obtainMessage(ANIM_TIMER);
		mAnimTimmerController.sendMessageDelayed(msg, DELAY_CANCEL_TIME);
	}

	/**
	 * If the tips line is visible it is hidden and the station line shown, and the reverse; with
	 * neither visible nothing changes. Exceptions are printed, and the result is always false.
	 */
	public boolean tipsHideOrShow() {
		try {
			if (tv_guide_tips_info != null && tv_guide_tips_info.getVisibility() == View.VISIBLE) {
				tv_guide_tips_info.setVisibility(View.GONE);
				tv_guide_left_info.setVisibility(View.VISIBLE);
			} else if (tv_guide_left_info != null && tv_guide_left_info.getVisibility() == View.VISIBLE) {
				tv_guide_tips_info.setVisibility(View.VISIBLE);
				tv_guide_left_info.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Reschedules before toggling, so the five-second swap keeps running until
	 * removeHintChangeTimmer cancels it.
	 */
	private class AnimTimmerController extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ANIM_TIMER:
				resetAnimTimmer();
				tipsHideOrShow();
				break;
			}
		}
	}
	
	/**
	 * Finds the navigation fragment by its tag; if it is not attached, no dialog is shown.
	 */
	private void showNaviHintDlg(QHTransitGuideInfo info) {
		FragmentActivity fragmentActivity = mapMediator.getHostActivity();
		BusNaviFragment busNavi = (BusNaviFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("BusNaviFragment");
		if (busNavi != null) {
			busNavi.showBusNaviDlg(info);
		}
	}

	/**
	 * Styles every digit with viewStyle; for "步行120米" the spans cover "1", "2" and "0".
	 */
	private SpannableString getSpannableHint(String string, int viewStyle) {
		SpannableString s = new SpannableString(string);
		Matcher m = sPattern.matcher(s);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			TextAppearanceSpan span = new TextAppearanceSpan(mainView.getContext(), viewStyle);
			s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return s;
	}

	/**
	 * Keeps the bus panel and station hint hidden until the first guidance update, marks GPS as
	 * loading and available, and starts the toggle timer.
	 */
	@Override
	protected void initAfterSetMainView(RelativeLayout view) {
		viewTurnType = (ImageView) view.findViewById(R.id.iv_guide_turntype);
		tv_guide_crossdist = (TextView) view.findViewById(R.id.tv_guide_crossdist);
		tv_road_name = (TextView) view.findViewById(R.id.tv_road_name);
		rl_guide_bus = (RelativeLayout) view.findViewById(R.id.rl_guide_bus);
		rl_guide_bus.setVisibility(View.GONE);
		
		rl_my_titlebar = (RelativeLayout) view.findViewById(R.id.rl_my_titlebar);

		rl_guide_left_station_hint = (RelativeLayout) view.findViewById(R.id.rl_guide_left_station_hint);
		rl_guide_left_station_hint.setVisibility(View.GONE);
		tv_guide_left_info = (TextView) view.findViewById(R.id.tv_guide_left_info);

		tv_weak_gps = (TextView) view.findViewById(R.id.tv_weak_gps);
		tv_guide_tips_info = (TextView) view.findViewById(R.id.tv_guide_tips_info);
		iv_battery_charging = (ImageView) view.findViewById(R.id.iv_battery_charging);
		loading_GPS = (TextView) view.findViewById(R.id.tv_loading_gps);

		tv_battery_per = (TextView) view.findViewById(R.id.tv_battery_per);
		tv_navi_time = (TextView) view.findViewById(R.id.tv_navi_time);
		iv_satelite = (ImageView) view.findViewById(R.id.satelite_icon);
		tv_satelite = (TextView) view.findViewById(R.id.satelite_num);
		iv_voice_hint = (ImageView) view.findViewById(R.id.iv_voice_hint);
		
		rl_guideinfo_bus = view.findViewById(R.id.rl_guideinfo_bus);
		
		isGPSLoadingVisible = true;
		initVars();
		initHintChangeTimmer();
	}
	
	/**
	 * Shows the speaker icon to signal that voice is off; showVoiceHintOn hides the same icon.
	 */
	public void showVoiceHintOff()
	{
		if (iv_voice_hint != null) {
			iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_day));
			iv_voice_hint.setVisibility(View.VISIBLE);
		}
	}
	public void showVoiceHintOn()
	{
		if (iv_voice_hint != null) {
			
			iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_day));
			iv_voice_hint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Swaps in a new layout and rebinds every view, restoring the turn icon and satellite state;
	 * tapping the icon replays the current instruction. Unlike the first setup, the bus panel's
	 * visibility is left as the layout has it.
	 */
	public void reinitMainView(RelativeLayout view) {
		mainView = view;
		viewTurnType = (ImageView) view.findViewById(R.id.iv_guide_turntype);
		viewTurnType.setImageResource(resTurn);
		viewTurnType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapMediator.getMapViewController().replayForwardInstruction();
			}
		});
		tv_guide_crossdist = (TextView) view.findViewById(R.id.tv_guide_crossdist);
		tv_road_name = (TextView) view.findViewById(R.id.tv_road_name);

		rl_my_titlebar = (RelativeLayout) view.findViewById(R.id.rl_my_titlebar);

		rl_guide_bus = (RelativeLayout) view.findViewById(R.id.rl_guide_bus);
		rl_guide_left_station_hint = (RelativeLayout) view.findViewById(R.id.rl_guide_left_station_hint);
		tv_guide_left_info = (TextView) view.findViewById(R.id.tv_guide_left_info);
		tv_weak_gps = (TextView) view.findViewById(R.id.tv_weak_gps);
		tv_guide_tips_info = (TextView) view.findViewById(R.id.tv_guide_tips_info);

		iv_satelite = (ImageView) view.findViewById(R.id.satelite_icon);
		if (iv_satelite != null)
			iv_satelite.setImageResource(sateliteIcon);

		iv_battery_charging = (ImageView) view.findViewById(R.id.iv_battery_charging);

		iv_voice_hint = (ImageView) view.findViewById(R.id.iv_voice_hint);

		tv_satelite = (TextView) view.findViewById(R.id.satelite_num);
		// Label text is restored only while visible, matching the shown-branch of
		// onGpsSatelliteStatusChanged.
		if (tv_satelite != null && tv_satelite.isShown()) {
			tv_satelite.setText(sateliteNum);
			tv_satelite.setTextColor(satelliteNum >= 3 ? satehint_green : satehint_red);
		}

		tv_navi_time = (TextView) view.findViewById(R.id.tv_navi_time);

		tv_battery_per = (TextView) view.findViewById(R.id.tv_battery_per);
		
		rl_guideinfo_bus = view.findViewById(R.id.rl_guideinfo_bus);

		loading_GPS = (TextView) view.findViewById(R.id.tv_loading_gps);
		loading_GPS.setVisibility(View.GONE);
		
		initHintChangeTimmer();
	}


	private void initVars() {
		isGPSavailable = true;
	}
	
	/**
	 * Stations to the destination at the first bus segment; the final-stop branch shows "get off
	 * now" wording only when this exceeds 1.
	 */
	private int busAllStationsNum = 0;
	
	public int getBusAllStationsNum() {
		return busAllStationsNum;
	}
	
	/**
	 * Needs initAfterSetMainView first, since rl_guide_bus is used unchecked. segmentType 1 means
	 * walk and 0 means bus; any other value posts -1, which skips both text branches and leaves
	 * only the proximity checks. Rendering happens later, when mHandler handles the message.
	 */
	public void refreshBusGuideInfoView(QHTransitGuideInfo busGuideInfo)
	{
		rl_guide_bus.setVisibility(View.VISIBLE);
		guideInfo = busGuideInfo;
				
		if (mainView != null) {
			int turnType = guideInfo.segmentType;
			int resTurnIcon = -1;
			if(turnType == 1)
			{
				resTurnIcon = R.drawable.ic_bus_navi_walk;
			}
			else if (turnType == 0)
			{
				resTurnIcon = R.drawable.ic_bus_navi;
			}
			
			String guideTextDestInfo = "";
			showGuideInfo(resTurnIcon, guideInfo);
			
			guideTextDestInfo = "距离目的地共有" + guideInfo.stationsToDestination + "站(" + guideInfo.distToDestination + "米)"; 

			if (isFistplay) {
				isFistplay = false;
			}
		}
	}
	
	/**
	 * The first walk text includes "from my location" and the bus flag records the starting
	 * station count; the temp strings hold the last text set on each view so the handler skips an
	 * identical setText.
	 */
	private boolean isFirstEnter = true;
	private boolean isBusFirstEnter = true;
	private String infoAction_walk = "";
	private String arrivalInfo_walk = "";
	private String tempInfoAction_walk = "";
	private String tempArrivalInfo_walk = "";
	private String infoAction_bus = "";
	private String arrivalInfo_bus = "";
	private String tempInfoAction_bus = "";
	private String tempArrivalInfo_bus = "";
	
	/**
	 * Latest update passed to refreshBusGuideInfoView, returned by getBusGuideInfo.
	 */
	private QHTransitGuideInfo guideInfo;
	
	private static final int CHANGE_BUS_GUIDE_INFO = 6;
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			try {
			switch (what) {
			case CHANGE_BUS_GUIDE_INFO:
				resTurn = msg.arg1;
				// Shadows the field with the update carried by this message.
				QHTransitGuideInfo guideInfo = (QHTransitGuideInfo)msg.obj;
				
				if(resTurn == R.drawable.ic_bus_navi_walk)
				{
					rl_guide_left_station_hint.setVisibility(View.GONE);
					// Only the first walk message names the start point; later ones clamp the
					// distance to at least 1, so 0 m shows as "步行1米".
					if(isFirstEnter)
					{
						infoAction_walk = "从我的位置，步行" + guideInfo.distToAction + "米";
					}
					else 
					{
						int tempDist = guideInfo.distToAction <= 1 ? 1 : guideInfo.distToAction;
						infoAction_walk = "步行" + tempDist + "米";
					}
					isFirstEnter = false;
					viewTurnType.setImageResource(resTurn);
					if(!TextUtils.equals(tempInfoAction_walk, infoAction_walk))
					{
						tempInfoAction_walk = infoAction_walk;
						SpannableString s = getSpannableHint(infoAction_walk, R.style.folat_view_style_size);
						tv_guide_crossdist.setText(s);
					}
					
					String arrivalName = guideInfo.arrivalName;
					// When the walk ends at the destination the end POI name is shown instead;
					// BusNaviFragment sets endPoi once initBusNaviLine has read it.
					if(TextUtils.equals(arrivalName, "目的地"))
						arrivalName = endPoi.name;
					else
					{
						// Before a bus leg the arrival text names the stop plus the line to board;
						// a destination arrival uses endPoi's name instead.
						arrivalName = guideInfo.arrivalName + "，乘坐" + guideInfo.transitName;
					}
					arrivalInfo_walk = "到" + arrivalName;
					if(!TextUtils.equals(tempArrivalInfo_walk, arrivalInfo_walk))
					{
						tempArrivalInfo_walk = arrivalInfo_walk;
						SpannableString road_name = getSpannableHint(arrivalInfo_walk, R.style.style_bus_navi_guide);
						tv_road_name.setText(road_name);
					}
				} 
				else if(resTurn == R.drawable.ic_bus_navi)
				{
					// Captures the station count once, on the first bus segment.
					if(isBusFirstEnter)
					{
						busAllStationsNum = guideInfo.stationsToDestination;
						isBusFirstEnter = false;
					}
					rl_guide_left_station_hint.setVisibility(View.VISIBLE);
					infoAction_bus = "乘坐" + guideInfo.transitName;
					arrivalInfo_bus = "到 " + guideInfo.arrivalName + " 下车";
					viewTurnType.setImageResource(resTurn);
					
					if(!TextUtils.equals(tempInfoAction_bus, infoAction_bus))
					{
						tempInfoAction_bus = infoAction_bus;
						SpannableString transitName = getSpannableHint(infoAction_bus, R.style.folat_view_style_size);
						tv_guide_crossdist.setText(transitName);
					}
					
					if(!TextUtils.equals(tempArrivalInfo_bus, arrivalInfo_bus))
					{
						tempArrivalInfo_bus = arrivalInfo_bus;
						SpannableStringBuilder road_name = new SpannableStringBuilder(arrivalInfo_bus);
						// The span starts at the first space, after "到", and covers the space plus
						// the stop name: for "到 ABC 下车" it spans indexes 1 to 5, " ABC".
						int fstrLenth = arrivalInfo_bus.indexOf(" ");
						ForegroundColorSpan  color = new ForegroundColorSpan(mainView.getContext().getResources().getColor(R.color.white)); 
						road_name.setSpan(color, fstrLenth, fstrLenth + guideInfo.arrivalName.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						tv_road_name.setText(road_name);
					}
					
					
					// With 2 or more stations left: one station and 60 m or less says get off;
					// otherwise over 100 m counts the stations, called terminal when the action
					// stop is the destination and transfer if not, and 100 m or less names the
					// next stop. Example: 5 to destination, 3 to action, 500 m gives "离换乘还有3站". A
					// stationsToAction of 0 leaves the line unchanged.
					if(guideInfo.stationsToDestination >= 2)
					{
						String stationInfo = "";
						if(guideInfo.stationsToAction == 1 && guideInfo.distToAction <= 60){
							
							stationInfo = "即将到达 " + guideInfo.nextStation + "，准备下车";
							tv_guide_left_info.setText(stationInfo);
						} 
						else if(guideInfo.stationsToAction >= 1)
						{
							if(guideInfo.distToAction > 100)
							{
								if(guideInfo.stationsToDestination == guideInfo.stationsToAction)
									stationInfo = "距离终点还有" + guideInfo.stationsToAction + "站";
								else
									stationInfo = "离换乘还有" + guideInfo.stationsToAction + "站";
							}
							else
							{
								stationInfo = "即将到达" + guideInfo.nextStation + "站";
							}
							SpannableString s = getSpannableHint(stationInfo, R.style.style_bold);
							tv_guide_left_info.setText(s);
						}
					} 
					else if(guideInfo.stationsToDestination == 1)
					{
						String stationInfo = "还有1站，准备下车";
						
						if(guideInfo.stationsToDestination == 1 && guideInfo.distToAction <= 80)
						{
							stationInfo = "即将到达" + guideInfo.nextStation + "，准备下车";
							removeHintChangeTimmer();
						}
						SpannableString s = getSpannableHint(stationInfo, R.style.style_bold);
						tv_guide_left_info.setText(s);						
					}
				}
				
				//距离下一个下车站点还剩1站且在20到70米之间时，弹出提示
				if(guideInfo != null && guideInfo.stationsToDestination > 1 && guideInfo.stationsToAction == 1
						&& (guideInfo.distToAction <= 70 
						&& guideInfo.distToAction >= 20))
				{
					showNaviHintDlg(guideInfo);
				}
				
				//即将到达终点站时，更新下车提示并弹出提示
				if(guideInfo != null && guideInfo.stationsToDestination == 1 && guideInfo.distToAction <= 70 
						&& guideInfo.distToAction >= 20)
				{
					removeHintChangeTimmer();
					if(busAllStationsNum > 1)
					{
						infoAction_bus = "现在下车，注意安全";
						arrivalInfo_bus = "到达 " + guideInfo.nextStation;
						tv_guide_crossdist.setText(infoAction_bus);
					}
					else
					{
						infoAction_bus = "乘坐" + guideInfo.transitName;
						arrivalInfo_bus = "到 " + guideInfo.arrivalName + " 下车";
						tv_guide_crossdist.setText(infoAction_bus);
					}
					
					SpannableStringBuilder road_name = new SpannableStringBuilder(arrivalInfo_bus);
					int fstrLenth = arrivalInfo_bus.indexOf(" ");
					ForegroundColorSpan  color = new ForegroundColorSpan(mainView.getContext().getResources().getColor(R.color.white)); 
					road_name.setSpan(color, fstrLenth, fstrLenth + guideInfo.nextStation.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					tv_road_name.setText(road_name);
					
					showNaviHintDlg(guideInfo);
					
					// Emptying the caches makes the next update rewrite every text, replacing the
					// final-stop wording.
					tempInfoAction_walk = "";
					tempArrivalInfo_walk = "";
					tempInfoAction_bus = "";
					tempArrivalInfo_bus = "";
				}
				break;
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	};
	
	/**
	 * Speaks "导航开始," followed by the destination text, using the mediator's current speak role.
	 */
	private void palyBusGuideInfo(int travalMode, int targetDist,
			String guideTextDestInfo) {
		if (mapMediator != null) {
			int speakRole = mapMediator.getSpeakRole();
			String playText = String.format("导航开始,%s", guideTextDestInfo);
			mapMediator.playText(playText, speakRole);
		}
	}

	/**
	 * Carries the icon id in arg1 and the update in obj; the handler runs after this returns, on
	 * mHandler's looper.
	 */
	private void showGuideInfo(int resTurn, QHTransitGuideInfo guideInfo) {
		Message msg = Message.obtain();
		msg.what = CHANGE_BUS_GUIDE_INFO;
		msg.arg1 = resTurn;
		msg.obj = guideInfo;
		if (mHandler != null)
			mHandler.sendMessage(msg);
	}
	
	/**
	 * Only logs the plan type and error code; no view state changes.
	 */
	public void onRoutePlanFail(int type, int errorcode)
	{
		LogUtils.d("onRoutePlanFail:QHRouteInfo.kPlanTypeUser:" + QHRouteInfo.kPlanTypeUser + "errorcode:" + errorcode);
		LogUtils.d("onRoutePlanFail:type:" + type + "errorcode:" + errorcode);
	}
	
	/**
	 * Posts to the main view's queue and returns at once; the update is dropped if there is no
	 * main view or the satellite views are not bound. isGpsWeak picks the icon, red/green when the
	 * label is shown and the status-bar icons otherwise, while the text color and banner use the
	 * fixed threshold of 3.
	 */
	public void onGpsSatelliteStatusChanged(final int num) {
		if(mainView != null)
		mainView.post(new Runnable() {
			@Override
			public void run() {
				if(iv_satelite == null || tv_satelite == null)
					return;
				satelliteNum = num;
				boolean isWeak = MapUtil.isGpsWeak(num);
				sateliteIcon = isWeak ? R.drawable.status_bar_gps_weak_day : R.drawable.status_bar_gps_strong_day;

				if (tv_satelite != null && tv_satelite.isShown()) {

					sateliteIcon = isWeak ? R.drawable.satelite_red
							: R.drawable.satelite_green;
					sateliteNum = isWeak ? "弱" : "强";

					iv_satelite.setImageResource(sateliteIcon);
					tv_satelite.setText(sateliteNum);
					tv_satelite.setTextColor(satelliteNum >= 3 ? satehint_green : satehint_red);
				} else {
					iv_satelite.setImageResource(sateliteIcon);
				}
				
				if(satelliteNum >= 3)
					tv_weak_gps.setVisibility(View.GONE);
				else
					tv_weak_gps.setVisibility(View.VISIBLE);

			}
		});

		
	}
	
	public QHTransitGuideInfo getBusGuideInfo(){
		return guideInfo;
	}

}
