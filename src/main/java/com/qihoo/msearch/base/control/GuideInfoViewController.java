/*
 * Drives the turn-guidance panel shown during navigation. Each guidance update enters through
 * showGuideInfoInView, which reports speed, time and distance to the mediator, speaks the start
 * prompt once, and posts message codes to mHandler. mHandler then loads the junction image, picks
 * the turn icon, verb and road name, and formats the distance. Route yaw, user hide or reshow, and
 * day/night switches also act by sending codes to mHandler. Shared flags (isUserHideShijing,
 * mClickCrossClose, isSetShijingDisplay, isShijingAutualExist, isRoutePlanSucess) decide whether
 * the junction image may show. switchShiJingGuideInfoViews moves the displayed state between the
 * normal panel and the junction-image panel, and reinitMainView rebuilds a new layout from the
 * cached fields.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.GuideResource;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.MyLocationData;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHLaneInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.navi.QHSignInfo;

/**
 * 导航中，左上角转向箭头界面的相关控制
 * 
 */
@SuppressLint("NewApi")
public class GuideInfoViewController extends ViewController<RelativeLayout>
		implements ShijingConstant, View.OnClickListener {
	/**
	 * Message code for mHandler. Handling it hides the GPS loading text when isGPSavailable is
	 * true, and otherwise sets the loading string.
	 */
	private static final int LOADING_GPS = 5; // gps loading
	private static final int COUNT_MAX = 7;
	/**
	 * Message code for mHandler. arg1 carries the turn icon resource and obj carries the
	 * QHGuideInfo that supplies the road name and distance.
	 */
	private static final int CHANGE_TRUN = 6;
	/**
	 * Message code for mHandler. obj carries a Boolean that is true for the dark (night) style.
	 */
	private static final int ON_LIGHT_CHANGED = 7;
	private ImageView viewCrossClose;// 路口放大图的关闭控件
	private ImageView viewCrossImg;// 路口放大图
	private ImageView viewTurnType;// 转向控件
	private ImageView iv_turn_voice;// 重播导航提示
	private TextView textViewCrossDist;// 到下一路口的距离
	private TextView textViewRoadName;// 道路名称
	private TextView tv_enter;// 进入
	private TextView tv_exit_card;// 出口名称
	private TextView tv_zai;// 位置
	private ImageView iv_battery_charging;// 电池电量标志
	private TextView loading_GPS;// gps loading相关
	private TextView tv_battery_per;// 电池电量百分比
	private TextView tv_navi_time;// 导航运行的时间
	private ImageView iv_satelite;// 卫星状态
	private TextView tv_satelite;// 卫星状态
	private ImageView iv_voice_hint;// 静音的标志
	private View guidePanelContainer;// 底部整个条的取色
	private RelativeLayout rl_guide;// 转向框
	private RelativeLayout rl_my_titlebar;// 地点条
	/**
	 * Selects the simulated-navigation wording in palyStratGuideInfo.
	 */
	private boolean isMoni;// 是否是模拟导航
	/**
	 * Latest guidance update. It is stored before the mainView check, so getGuideInfo returns it
	 * even when no view is bound.
	 */
	QHGuideInfo guideInfo;
	/**
	 * Formatted distance last shown in textViewCrossDist. reinitMainView puts it back on a new
	 * layout.
	 */
	private SpannableString guideDistString;
	/**
	 * Road name after the CHANGE_TRUN substitutions (tunnel, toll station, direction text,
	 * fallbacks). reinitMainView shows it again.
	 */
	private String nextRoadName;
	private SpannableString nextRoadNameTemp;
	/**
	 * Junction background image with rounded corners. Together with arrowImg it is drawn into
	 * viewCrossImg, as background and foreground.
	 */
	private Drawable crossImg;
	private Drawable arrowImg;
	/**
	 * Icon resource for the satellite view, chosen by signal strength, theme and panel.
	 * reinitMainView and switchShiJingGuideInfoViews reapply it.
	 */
	private int sateliteIcon;
	private String sateliteNum;
	/**
	 * Turn icon resource after the CHANGE_TRUN substitutions. Views rebound in reinitMainView and
	 * switchShiJingGuideInfoViews reuse it.
	 */
	private int resTurn;
	private String strEnter;
	/**
	 * File path of the last loaded junction image. SHOW_SHIJING reloads and re-rounds the image
	 * only when the incoming path differs.
	 */
	private String strCrossRes;
	private String strArrowRes;
	/**
	 * 是否到达路口
	 */
	private boolean isCrossingVisible;
	/**
	 * 是否处于手动关闭
	 */
	private boolean mClickCrossClose;
	/**
	 * When true, a LOADING_GPS message hides the loading text. initVars resets it to true.
	 */
	private boolean isGPSavailable;
	/**
	 * GPS Loading是否显示
	 */
	private boolean isGPSLoadingVisible;
	/**
	 * User setting read once in initAfterSetMainView, defaulting to true. Each path that shows the
	 * junction image requires it.
	 */
	private boolean isSetShijingDisplay;
	/**
	 * Set to false by onYawn and to true by onStartNavigate or onRoutePlanSuccess. While false, no
	 * junction image is requested and lane info stays hidden.
	 */
	private boolean isRoutePlanSucess;

	private int progressDist;

	private int totalDist;

	private boolean isDistance = true;// 是否处于距离状态

	/**
	 * Optional helper that sizes the junction panel and offsets the camera. Every use checks it
	 * for null, and most uses also check isNaviExit.
	 */
	private ShiJingDisplayHandler shiJingDisplayHandler;
	/**
	 * 用戶是否手動隱藏實景
	 */
	private boolean isUserHideShijing = false;
	/**
	 * True when the latest update carried a junction image while the route plan was valid.
	 * RESHOW_SHIJING shows the image again only in that case.
	 */
	private boolean isShijingAutualExist = false;

	/**
	 * Holds the junction image. Its visibility is what isShiJingImageExist reports.
	 */
	private View mViewCrossImgContainer;

	/**
	 * Looked up with the same view id as guidePanelDivider.
	 */
	private View guidepaneldivider;

	private View guidePanelDivider;// 底部分界线

	/**
	 * 是否正在退出导航。比如点了退出导航按钮。
	 */
	private boolean isNaviExit=false;
	
	/**
	 * Static, so all instances share it and it outlives a recreated controller. It is cleared
	 * after the start prompt plays, so the prompt is spoken once per process.
	 */
	public static boolean isFistplay=true;
	/**
	 * Current theme. It changes only when ON_LIGHT_CHANGED is handled, so a read made right after
	 * onLightChanged still sees the old value.
	 */
	boolean isDark = false;
	/**
	 * Raw satellite count. A count of 3 or more colours the number text green, fewer colours it
	 * red.
	 */
	private int satelliteNum;
	private int satehint_green = 0xff3ed488;
	private int satehint_red = 0xffdd0000;

	/**
	 * Id of the selected travel tab. Only the driving tab gets the long-distance and time-of-day
	 * tips in the start prompt.
	 */
	private int routeUIID = R.id.rb_jiache;

	/**
	 * Returns a new ARGB_8888 bitmap the same size as the input. It draws an anti-aliased
	 * rounded-rect mask with radius roundPx, then draws the source with SRC_IN, so source pixels
	 * survive only inside the mask. The input bitmap is not drawn into.
	 */
	public Bitmap setRoundedCorner(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears the new canvas to fully transparent, so the corners outside the mask stay
		// transparent after SRC_IN.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	@Override
	protected void initAfterSetMainView(RelativeLayout mainView) {
		isSetShijingDisplay = SettingManager.getInstance().getBoolean(
				"shijingdisplay", true);
		viewCrossClose = (ImageView) mainView
				.findViewById(R.id.iv_guidecross_close);
		viewCrossClose.setOnClickListener(this);
		viewCrossImg = (ImageView) mainView.findViewById(R.id.iv_guidecross);
		mViewCrossImgContainer = mainView
				.findViewById(R.id.navi_cross_container);
		viewTurnType = (ImageView) mainView.findViewById(R.id.iv_guide_turntype);
		iv_turn_voice=(ImageView)mainView.findViewById(R.id.iv_turn_voice);
		// Tapping either the voice icon or the turn icon asks the map view controller to replay
		// the current instruction.
		iv_turn_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapMediator.getMapViewController().replayForwardInstruction();
			}
		});
		viewTurnType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapMediator.getMapViewController().replayForwardInstruction();
			}
		});
		textViewCrossDist = (TextView) mainView
				.findViewById(R.id.tv_guide_crossdist);
		textViewRoadName = (TextView) mainView.findViewById(R.id.tv_road_name);
		tv_enter = (TextView) mainView
				.findViewById(R.id.enter_tv);
		tv_exit_card = (TextView) mainView.findViewById(R.id.tv_road_card);
		// The exit card and its preposition stay hidden until showGuideInfo sees a nearby highway
		// exit.
		tv_exit_card.setVisibility(View.GONE);
		tv_zai = (TextView) mainView.findViewById(R.id.tv_zai);
		tv_zai.setVisibility(View.GONE);
		rl_guide = (RelativeLayout) mainView.findViewById(R.id.rl_guide);
		rl_my_titlebar = (RelativeLayout) mainView
				.findViewById(R.id.rl_my_titlebar);
		iv_battery_charging = (ImageView) mainView
				.findViewById(R.id.iv_battery_charging);
		loading_GPS = (TextView) mainView.findViewById(R.id.tv_loading_gps);
		tv_battery_per = (TextView) mainView.findViewById(R.id.tv_battery_per);
		tv_navi_time = (TextView) mainView.findViewById(R.id.tv_navi_time);
		guidepaneldivider = mainView.findViewById(R.id.guidepaneldivider);
		iv_satelite = (ImageView) mainView.findViewById(R.id.satelite_icon);
		tv_satelite = (TextView) mainView.findViewById(R.id.satelite_num);
		iv_voice_hint = (ImageView) mainView.findViewById(R.id.iv_voice_hint);
		guidePanelContainer = mainView
				.findViewById(R.id.relative_guideinfoview);
		isGPSLoadingVisible = true;// 开始导航时显示gps loading
		guidePanelDivider = mainView.findViewById(R.id.guidepaneldivider);
		initVars();
	}

	/**
	 * Shows the mute indicator with the drawable for the current theme. It does nothing before the
	 * views are bound.
	 */
	public void showVoiceHintOff() {
		if (iv_voice_hint != null) {
			if (isDark)
				iv_voice_hint
						.setBackgroundDrawable(mainView
								.getContext()
								.getResources()
								.getDrawable(R.drawable.status_bar_volume_night));
			else
				iv_voice_hint
						.setBackgroundDrawable(mainView
								.getContext()
								.getResources()
								.getDrawable(R.drawable.status_bar_volume_day));
			iv_voice_hint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the mute indicator. Its drawable is still updated to the current theme first, so a
	 * later show already has the right style.
	 */
	public void showVoiceHintOn() {
		if (iv_voice_hint != null) {
			if (isDark)
				iv_voice_hint
						.setBackgroundDrawable(mainView
								.getContext()
								.getResources()
								.getDrawable(R.drawable.status_bar_volume_night));
			else
				iv_voice_hint
						.setBackgroundDrawable(mainView
								.getContext()
								.getResources()
								.getDrawable(R.drawable.status_bar_volume_day));
			iv_voice_hint.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	public void reinitMainView(RelativeLayout mainView) {
		this.mainView = mainView;
		viewCrossClose = (ImageView) mainView
				.findViewById(R.id.iv_guidecross_close);
		viewCrossClose.setOnClickListener(this);
		viewTurnType = (ImageView) mainView.findViewById(R.id.iv_guide_turntype);
		viewTurnType.setImageResource(resTurn);
		viewTurnType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapMediator.getMapViewController().replayForwardInstruction();
			}
		});
		iv_turn_voice=(ImageView)mainView.findViewById(R.id.iv_turn_voice);
		iv_turn_voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapMediator.getMapViewController().replayForwardInstruction();
			}
		});
		textViewCrossDist = (TextView) mainView
				.findViewById(R.id.tv_guide_crossdist);
		textViewCrossDist.setText(guideDistString);
		textViewRoadName = (TextView) mainView.findViewById(R.id.tv_road_name);
		textViewRoadName.setText(nextRoadName);
		tv_exit_card = (TextView) mainView.findViewById(R.id.tv_road_card);
		tv_exit_card.setVisibility(View.GONE);
		tv_zai = (TextView) mainView.findViewById(R.id.tv_zai);
		tv_zai.setVisibility(View.GONE);
		tv_enter = (TextView) mainView
				.findViewById(R.id.enter_tv);
		tv_enter.setText(strEnter);
		rl_my_titlebar = (RelativeLayout) mainView
				.findViewById(R.id.rl_my_titlebar);
		iv_satelite = (ImageView) mainView.findViewById(R.id.satelite_icon);
		if (iv_satelite != null) {
			iv_satelite.setImageResource(sateliteIcon);
		}
		iv_battery_charging = (ImageView) mainView
				.findViewById(R.id.iv_battery_charging);
		iv_voice_hint = (ImageView) mainView.findViewById(R.id.iv_voice_hint);
		tv_satelite = (TextView) mainView.findViewById(R.id.satelite_num);
		// The satellite label is filled only when it is on screen. Otherwise only the icon set
		// above reflects the signal.
		if (tv_satelite != null && tv_satelite.isShown()) {
			tv_satelite.setText(sateliteNum);
			tv_satelite.setTextColor((satelliteNum >= 3 ? satehint_green
					: satehint_red));
		}
		tv_navi_time = (TextView) mainView.findViewById(R.id.tv_navi_time);
		tv_battery_per = (TextView) mainView.findViewById(R.id.tv_battery_per);
		guidePanelContainer = mainView
				.findViewById(R.id.relative_guideinfoview);
		guidePanelDivider = mainView.findViewById(R.id.guidepaneldivider);
		MapView mapView = mapMediator.getMapViewController().getMapView();
		mViewCrossImgContainer = mainView
				.findViewById(R.id.navi_cross_container);
		viewCrossImg = (ImageView) mainView.findViewById(R.id.iv_guidecross);
		// The junction image is restored only if it was visible, the user had not closed it, and
		// the setting allows it.
		if (isCrossingVisible && !mClickCrossClose && isSetShijingDisplay) {
			mViewCrossImgContainer.setVisibility(View.VISIBLE);
			switchShiJingGuideInfoViews(mViewCrossImgContainer, true);
			mapMediator.reshowWholeLaneInfo();
			mapMediator.setTmcBarVisibility(View.GONE);
			viewCrossImg.setImageDrawable(arrowImg);
			viewCrossImg.setBackgroundDrawable(crossImg);
			if (shiJingDisplayHandler != null && !isNaviExit)
				shiJingDisplayHandler
						.adjustShijingSize(mViewCrossImgContainer, mapView);
		} else {
			mViewCrossImgContainer.setVisibility(View.GONE);
			switchShiJingGuideInfoViews(mViewCrossImgContainer, false);
			mapMediator.reshowWholeLaneInfo();
			// In the hidden case, the traffic bar is shown only when the location mode is not
			// NORMAL and the hide-buttons state is off.
			if (mapMediator.getMLocationMode() != MyLocationConfiguration.LocationMode.NORMAL
					&& !mapMediator.isHideButtonsShow())
				mapMediator.setTmcBarVisibility(View.VISIBLE);
		}
		
		// 延时调整视角，并将地图中心移到当前位置
		mapView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (shiJingDisplayHandler != null) {
					if (!isNaviExit)
					shiJingDisplayHandler.adjustCameraOffset(
							mViewCrossImgContainer, isCrossingVisible,
							mapMediator.getMapViewController().getMapView(),
							mapMediator.getMapCtrl());
				}
				MyLocationData data = mapMediator.getMapCtrl().getLocationData();
				if (data != null) {
					mapMediator.getMapCtrl().moveTo(data.longitude, data.latitude, 0);
				}
			}
		}, 300);
		
		loading_GPS = (TextView) mainView.findViewById(R.id.tv_loading_gps);
		loading_GPS.setVisibility(isGPSLoadingVisible ? View.VISIBLE
				: View.GONE);
		// Reapplies the day or night colours to the new views through an ON_LIGHT_CHANGED message.
		onLightChanged(isDark);
	}

	/**
	 * Resets the per-route flags. It runs at navigation start and after each successful plan,
	 * which clears a previous user hide.
	 */
	private void initVars() {
		isGPSavailable = true;
		isUserHideShijing = false;
		isShijingAutualExist = false;
	}

	/**
	 * Entry point for each guidance update. It reports the speed limit and time/distance,
	 * refreshes the GPS text, speaks the start prompt once, then hands display work to
	 * showGuideInfo and mHandler.
	 */
	public void showGuideInfoInView(QHGuideInfo guideInfo) {
		this.guideInfo = guideInfo;
		// Without a bound layout, only the stored info is updated.
		if (null == mainView) {
			return;
		}
		if ( mapMediator != null) {
			mapMediator.onMaxSpeedReceived(guideInfo.getMaxRoadVelocity());
		}
		if (mHandler != null)
			mHandler.sendEmptyMessage(LOADING_GPS);
		int turnType = guideInfo.getTurnType();
		int roundNum = guideInfo.getRoundaboutOutlet();
		guideInfo.getCrossDist();

		int targetDist = guideInfo.getTargetDist();
		int needTime = guideInfo.getArrivalTime();
		guideInfo.getNextRoadName();
		QHLaneInfo lanInfo = guideInfo.getLaneInfo();
		// Defaults to car mode when there is no mediator to ask.
		int travelMode = QHNavi.kTravelByCar;
		if (mapMediator != null) {
			mapMediator.displayTimeAndDist(guideInfo.getArrivalTime(),
					guideInfo.getTargetDist());
			travelMode = mapMediator.getNaviData().travelMode;
		}
		QHSignInfo sign = guideInfo.getTrafficSign();
		if(LogUtils.DEBUG){
			LogUtils.d("GuideInfoViewController:showGuideInfoInView", "sign.speedlimit:" + sign.speedLimit);
		}
		// Turn icon resource chosen from the guide type, turn type and roundabout outlet.
		// CHANGE_TRUN may replace it with another icon.
		int resTurn = GuideResource.getTurnIconRes1(guideInfo.getGuideType(),
				turnType, roundNum);
		String temp = MapUtil.getTimeInstr(needTime);
		// Shortens whole hours, e.g. "2小时0分钟" becomes "2小时整".
		temp = temp.replace("小时0分钟", "小时整");
		String guideDestInfo = "全程"
				+ MapUtil.getDistInstr(targetDist) + " 大约需要" + temp;
		// Whole-kilometre distance to the destination. A value of 200 or more selects the
		// long-distance tip in the start prompt.
		int dis = MapUtil.getDistKilometer(targetDist);
		LogUtils.d("isFistplay", " isFistplay = " + isFistplay);
		// Speaks only on the first update in the process, and not when navigation was entered from
		// fly navigation.
		if (isFistplay&&!mapMediator.getFromFlyNavi()) {
			isFistplay = false;
			mapMediator.setFromFlyNavi(false);
			palyStratGuideInfo(travelMode,targetDist,guideDestInfo,dis>=200?true:false);
		}
		showGuideInfo(resTurn, guideDestInfo, guideInfo);
		// Lane guidance is shown only while the route plan is valid. After a yaw it stays hidden
		// until the next success.
		if (isRoutePlanSucess) {
			mapMediator.showLaneInfo(lanInfo, guideInfo);
		} else {
			mapMediator.hideLaneInfo();
		}
		// The traffic bar is kept hidden whenever the junction image is on screen.
		if (isShiJingImageExist()) {
			mapMediator.setTmcBarVisibility(View.GONE);
		}

	}

	/**
	 * Builds and speaks the start prompt. Simulated runs get a simulated prefix. Driving routes of
	 * 200 km or more get a range tip. Shorter drives get the first matching tip for early morning,
	 * late morning, or very early morning/night. Other travel modes get the plain prefix. For
	 * example, a 250 km drive speaks "导航开始," plus the destination summary plus "长途开车请关注续航里程".
	 */
	private void palyStratGuideInfo(int travelMode, int targetDist,
			String guideDestInfo,boolean disMore200) {
		if (mapMediator != null) {
			String speakStr = null;
			int role = mapMediator.getSpeakRole();
			if (isMoni) {
				speakStr = String.format("模拟导航开始,%s", guideDestInfo);
			} else {
				if (routeUIID == R.id.rb_jiache) {
					if (disMore200) {
						speakStr = String.format(
								"导航开始,%s",guideDestInfo + "长途开车请关注续航里程");
					} else {
						if (MapUtil.isEarlyMoring()) {
							speakStr = String.format(
									"导航开始,%s",guideDestInfo +
									"清晨开车会注意力不集中,请一定要注意安全");
						} else if (MapUtil.isLateMoring()) {
							speakStr = String.format(
									"导航开始,%s",guideDestInfo +
									"上午时段容易堵车,请注意安全");
						} else if ((MapUtil.isEarliestMoring())
								|| (MapUtil.isNight())) {
							speakStr = String.format(
									"导航开始,%s",guideDestInfo +
									"晚上开车光线较暗,请注意安全");
						} else
							speakStr = String.format(
									"导航开始,%s",guideDestInfo);
					}
				} else {
					speakStr = String.format("导航开始,%s",guideDestInfo);
				}
			}
			mapMediator.playText(speakStr, role);
		}
	}

	/**
	 * Requests the junction image to be shown or hidden, updates the highway exit card, and sends
	 * CHANGE_TRUN last, so mHandler applies the image message before the turn and name update.
	 */
	private void showGuideInfo(int resTurn, String guideDestInfo,
			QHGuideInfo guideInfo) {
		boolean hasGuideImg = guideInfo.hasGuideImg();
		// These locals shadow the fields of the same name. Here they are only logged; the fields
		// are updated in mHandler.
		String strCrossRes = guideInfo.getCrossImgName();
		String strArrowRes = guideInfo.getArrowImgName();
		int crossDist = guideInfo.getCrossDist();
		String guideRoadName = guideInfo.getNextRoadName();
		String exitName = guideInfo.getExitName();
		if (TestValue.getInstance().isPrintLog()) {
			String message = "resTurn:" + resTurn + ",guideDist:" + crossDist
					+ ",guideRoadName:" + guideRoadName + ",guideDestInfo:"
					+ guideDestInfo + ",hasGuideImg:" + hasGuideImg
					+ ",strArrowRes:" + strArrowRes + ",strCrossRes:"
					+ strCrossRes + ",isRoutePlanSucess:" + isRoutePlanSucess
					+ ",isUserHideShijing:" + isUserHideShijing;
			NavigateLogUtil.log("fragment", message);
		}
		// A junction image is requested only when the update has one and the route plan is valid.
		// isShijingAutualExist records this outcome for a later RESHOW_SHIJING.
		if (hasGuideImg && isRoutePlanSucess) {
			Message msg = Message.obtain();
			msg.what = SHOW_SHIJING;
			msg.obj = guideInfo;
			if (mHandler != null)
				mHandler.sendMessage(msg);
			isShijingAutualExist = true;
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(HIDE_SHIJING);
			}
			isShijingAutualExist = false;
		}
		// The exit card shows only for a named highway exit whose cross distance is below 5000.
		if (!TextUtils.isEmpty(exitName) && guideInfo.isHighwayExit()
				&& guideInfo.getCrossDist() < 5000) {
			MapUtil.buildSpanableOneParams(
					exitName,
					mainView.getContext().getResources()
							.getColor(R.color.white), 20);
			tv_exit_card.setVisibility(View.VISIBLE);
			tv_zai.setVisibility(View.VISIBLE);
			
			// tv_zai was just made visible, so this branch hides the enter verb; the else branch
			// below makes it visible.
			if (tv_zai != null && tv_zai.getVisibility() == View.VISIBLE)
				tv_enter.setVisibility(View.GONE);
			else
				tv_enter.setVisibility(View.VISIBLE);
			
			tv_exit_card.setGravity(Gravity.CENTER_VERTICAL);
			tv_exit_card.setText(exitName);
			
		} else {
			tv_exit_card.setVisibility(View.GONE);
			tv_zai.setVisibility(View.GONE);
			
			if (tv_zai != null && tv_zai.getVisibility() == View.VISIBLE)
				tv_enter.setVisibility(View.GONE);
			else
				tv_enter.setVisibility(View.VISIBLE);
			
		}

		Message msg = Message.obtain();
		msg.what = CHANGE_TRUN;
		msg.arg1 = resTurn;
		msg.obj = guideInfo;
		if (mHandler != null)
			mHandler.sendMessage(msg);
	}

	/**
	 * 是否竖屏图层是可见的，实景图
	 * 
	 * @return
	 */
	public boolean isShiJingImageExist() {
		// True when the junction container is VISIBLE. It reflects user hides and closes, not just
		// whether data exists.
		return mViewCrossImgContainer.getVisibility() == View.VISIBLE;
	}

	public void onProviderServiceChanged(int status) {
	}

	public void onRoutePlanFail(int type, int errno) {
		LogUtils.d("onRoutePlanFail:QHRouteInfo.kPlanTypeUser:"
				+ QHRouteInfo.kPlanTypeUser + "errorcode:" + errno);
		LogUtils.d("onRoutePlanFail:type:" + type + "errorcode:" + errno);
	}

	/**
	 * Called when the route is left. It marks the plan invalid and posts the "finding way" text to
	 * the UI thread. It also hides the junction image, lane info and traffic bar and clears
	 * isCrossingVisible, so no stale junction stays on screen while rerouting.
	 */
	public void onYawn() {
		isRoutePlanSucess = false;
		if (null != mainView) {
			mainView.post(new Runnable() {
				@Override
				public void run() {
					loading_GPS.setText(R.string.gps_finding_way);
					loading_GPS.setVisibility(View.VISIBLE);
					isGPSLoadingVisible = true;
				}
			});
			if (mapMediator != null) {
				mViewCrossImgContainer.setVisibility(View.GONE);
				switchShiJingGuideInfoViews(mViewCrossImgContainer, false);
				mapMediator.reshowWholeLaneInfo();
				mapMediator.setTmcBarVisibility(View.GONE);
				isCrossingVisible = false;
				mapMediator.hideLaneInfo();
			}
		}
	}

	/**
	 * Marks the plan valid and resets the per-route flags at the start of navigation.
	 */
	public void onStartNavigate() {
		isRoutePlanSucess = true;
		initVars();
	}

	private MapMediator.onGpsSatelliteStatusListener gpsListener = null;

	public void setOnGpsSatelliteStatusListener(
			MapMediator.onGpsSatelliteStatusListener listener) {
		gpsListener = listener;
	}

	/**
	 * Posts to the UI thread so the views are changed there. The icon and the strong/weak label
	 * follow MapUtil.isGpsWeak, while the label colour follows the raw count against 3. The
	 * external listener is notified before the views change, and only when both satellite views
	 * are bound.
	 */
	public void onGpsSatelliteStatusChanged(final int num) {
		if (mainView != null) {
			mainView.post(new Runnable() {

				@Override
				public void run() {
					if (iv_satelite != null && tv_satelite != null) { // 卫星状态

						satelliteNum = num;
						boolean isGpsWeak = MapUtil
								.isGpsWeak(num);
						if (isDark)
							sateliteIcon = (!isGpsWeak ? R.drawable.status_bar_gps_strong_night
									: R.drawable.status_bar_gps_weak_night);
						else
							sateliteIcon = (!isGpsWeak ? R.drawable.status_bar_gps_strong_day
									: R.drawable.status_bar_gps_weak_day);

						if (gpsListener != null) {
							gpsListener.onGpsSatelliteStatusChanged(num);
						}

						// When the number label is on screen, the coloured satellite icons replace
						// the status-bar icons chosen above.
						if (tv_satelite != null && tv_satelite.isShown()) {
							sateliteIcon = (!isGpsWeak ? R.drawable.satelite_green
									: R.drawable.satelite_red);
							sateliteNum = (!isGpsWeak ? "强" : "弱");
							iv_satelite.setImageResource(sateliteIcon);
							tv_satelite.setText(sateliteNum);
							tv_satelite
									.setTextColor((satelliteNum >= 3 ? satehint_green
											: satehint_red));
						} else {
							iv_satelite.setImageResource(sateliteIcon);
						}
					}
				}

			});
		}
	}

	/**
	 * Resizes the junction panel to the freshly drawn map, unless navigation is exiting.
	 */
	public void onMapViewDrawFinished(MapView mapView) {

		if (viewCrossImg != null && shiJingDisplayHandler != null && !isNaviExit) {
			shiJingDisplayHandler.adjustShijingSize(mViewCrossImgContainer,
					mapView);
		}
	}

	public void continueNavigate() {// 继续导航
		showShiJing();
	}

	public void onBackMyLocation() {// 回到我的位置
		showShiJing();
	}

	public void onLeaveMyLocation() {// 离开我的位置
		hideShijing();
	}

	/**
	 * Hides the junction image on the user's behalf. The flag is set at once and the view work
	 * runs in mHandler. Repeated calls send only one message until showShiJing clears the flag.
	 */
	public void hideShijing() {
		if (!isUserHideShijing) {
			isUserHideShijing = true;
			mHandler.sendEmptyMessage(USER_HIDE_SHIJING);
		}
	}

	/**
	 * Undoes a user hide. RESHOW_SHIJING shows the image again only if the latest update still
	 * carries one.
	 */
	public void showShiJing() {
		if (isUserHideShijing) {
			isUserHideShijing = false;
			mHandler.sendEmptyMessage(RESHOW_SHIJING);
		}
	}

	public void seeWholeRoutine() {// 全览路线
		hideShijing();
	}

	/**
	 * After a re-plan caused by yaw, the camera offset is recomputed for the current junction
	 * state. Any successful plan marks the route valid and resets the per-route flags.
	 */
	public void onRoutePlanSuccess(long routeID, int planTpe, QHRouteInfo[] routeinfos) {
		if (planTpe == QHRouteInfo.kPlanTypeYawed && shiJingDisplayHandler != null && !isNaviExit) {
			shiJingDisplayHandler.adjustCameraOffset(viewCrossImg,
					isCrossingVisible,
					mapMediator.getMapViewController().getMapView(),
					mapMediator.getMapCtrl());
		}
		isRoutePlanSucess = true;
		initVars();
	}

	public ShiJingDisplayHandler getShiJingDisplayHandler() {
		return shiJingDisplayHandler;
	}

	public void setShiJingDisplayHandler(
			ShiJingDisplayHandler shiJingDisplayHandler) {
		this.shiJingDisplayHandler = shiJingDisplayHandler;
	}

	public void seeLandWholeRoutine() {
		hideShijing();
	}

	/**
	 * Forwards the scale to the display helper together with the junction state, so it can adjust
	 * for the junction panel.
	 */
	public void updateRuler(int maxscale, int scale) {
		if (shiJingDisplayHandler != null) {
			shiJingDisplayHandler.updateRuler(isCrossingVisible, maxscale,
					scale, mapMediator);
		}
	}

	public void updateCompass(int localX, int localY) {
		if (shiJingDisplayHandler != null) {
			shiJingDisplayHandler.updateCompass(isCrossingVisible, localX,
					localY, mapMediator);
		}

	}

	public boolean isNaviExit() {
		return isNaviExit;
	}

	public void setNaviExit(boolean isNaviExit) {
		this.isNaviExit = isNaviExit;
	}

	/**
	 * Sends the theme change through mHandler, so it is applied in order with the pending display
	 * messages.
	 */
	public void onLightChanged(boolean isDark) {
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = ON_LIGHT_CHANGED;
			msg.obj = isDark;
			mHandler.sendMessage(msg);
		}
	}

	public boolean isMoni() {
		return isMoni;
	}

	public void setMoni(boolean isMoni) {
		this.isMoni = isMoni;
	}

	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Resizes the panel, loads and rounds the junction and arrow images when their paths
			// change, binds them, then shows the panel if allowed. A failed image load returns
			// early and skips the visibility step.
			if (msg.what == SHOW_SHIJING) {
				try {
					QHGuideInfo info = (QHGuideInfo) msg.obj;
					MapView mapView = mapMediator.getMapViewController()
							.getMapView();
					if (shiJingDisplayHandler != null && !isNaviExit) {
						shiJingDisplayHandler.adjustShijingSize(
								mViewCrossImgContainer, mapView);
					}
					try {
						if (TextUtils.isEmpty(strCrossRes)

								|| !strCrossRes.equals(info.getCrossImgName())) {
							crossImg = Drawable.createFromPath(info
									.getCrossImgName());
							if (crossImg == null) {
								return;
							}
							BitmapDrawable bd;
							bd = (BitmapDrawable) crossImg;
							if (bd == null) {
								LogUtils.d("bd is null");
								return;
							}
							Bitmap bitmap = bd.getBitmap();
							// Rounds the junction image corners with a radius of 3 dp.
							Bitmap roundedBitmap = setRoundedCorner(bitmap,
									DisplayUtils.dp2px(3));
							crossImg = new BitmapDrawable(roundedBitmap);
							// The path is recorded only after a successful load, so a failed load
							// is retried on the next message.
							strCrossRes = info.getCrossImgName();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (TextUtils.isEmpty(strArrowRes)
								|| !strArrowRes.equals(info.getArrowImgName())) {
							arrowImg = Drawable.createFromPath(info
									.getArrowImgName());
							LogUtils.d("crossImg3"
									+ info.getArrowImgName());
							BitmapDrawable bd;
							bd = (BitmapDrawable) crossImg;
							if (bd == null) {
								LogUtils.d("bd is null");
								return;
							}
							Bitmap bitmap = bd.getBitmap();
							Bitmap roundedBitmap = setRoundedCorner(bitmap,
									DisplayUtils.dp2px(3));
							crossImg = new BitmapDrawable(roundedBitmap);
							strArrowRes = info.getArrowImgName();
							// A new arrow image clears the user's manual close, so the next
							// junction can show again.
							mClickCrossClose = false;
						}
						// Both images are required. Without them the handler returns before
						// changing visibility.
						if (crossImg != null && arrowImg != null) {
							viewCrossImg.setBackgroundDrawable(crossImg);
							viewCrossImg.setImageDrawable(arrowImg);
						} else {
							return;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						if (!isUserHideShijing  && !mClickCrossClose
								&& isSetShijingDisplay) {
							mViewCrossImgContainer.setVisibility(View.VISIBLE);
							switchShiJingGuideInfoViews(
									mViewCrossImgContainer, true);
							mapMediator.reshowWholeLaneInfo();
							mapMediator.cancelRecommentParkingView();
							isCrossingVisible = true;
							if (shiJingDisplayHandler != null && !isNaviExit) {
								shiJingDisplayHandler.adjustCameraOffset(
										viewCrossImg, isCrossingVisible,
										mapView, mapMediator.getMapCtrl());
							}

						}
						mapMediator.setTmcBarVisibility(View.GONE);
					} catch (Throwable e3) {
						e3.printStackTrace();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

			} else if (msg.what == HIDE_SHIJING) {
				// Hides the panel because the update has no image or the plan is invalid. The
				// traffic bar returns only when not in NORMAL location mode and the hide-buttons
				// state is off.
				try {
					mViewCrossImgContainer.setVisibility(View.GONE);
					switchShiJingGuideInfoViews(mViewCrossImgContainer, false);
					mapMediator.reshowWholeLaneInfo();
					if (mapMediator.getMLocationMode() != MyLocationConfiguration.LocationMode.NORMAL
							&& !mapMediator.isHideButtonsShow())
						mapMediator.setTmcBarVisibility(View.VISIBLE);
					isCrossingVisible = false;
					isDistance = true;
					if (shiJingDisplayHandler != null && !isNaviExit) {
						shiJingDisplayHandler.adjustCameraOffset(viewCrossImg,
								isCrossingVisible,
								mapMediator.getMapViewController().getMapView(),
								mapMediator.getMapCtrl());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (msg.what == USER_HIDE_SHIJING) {// 实景------>全览状态
				// The user-driven hide leaves the traffic bar as it is, unlike HIDE_SHIJING.
				try {
					mViewCrossImgContainer.setVisibility(View.GONE);
					switchShiJingGuideInfoViews(mViewCrossImgContainer, false);
					mapMediator.reshowWholeLaneInfo();
					isCrossingVisible = false;
					isDistance = true;
					if (shiJingDisplayHandler != null && !isNaviExit) {
						shiJingDisplayHandler.adjustCameraOffset(viewCrossImg,
								isCrossingVisible,
								mapMediator.getMapViewController().getMapView(),
								mapMediator.getMapCtrl());
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if (msg.what == RESHOW_SHIJING) {// 全览状态------------>实景
				try {
					// Reshows only if the latest update carried a junction image, and then still
					// respects the manual close and the setting.
					if (isShijingAutualExist) {
						MapView mapView = mapMediator.getMapViewController()
								.getMapView();
						if (shiJingDisplayHandler != null && !isNaviExit)
							shiJingDisplayHandler.adjustShijingSize(
									mViewCrossImgContainer, mapView);
						if (!mClickCrossClose && isSetShijingDisplay) {
							isCrossingVisible = true;
							mViewCrossImgContainer.setVisibility(View.VISIBLE);
							switchShiJingGuideInfoViews(
									mViewCrossImgContainer, true);
							mapMediator.reshowWholeLaneInfo();
							mapMediator.cancelRecommentParkingView();
							if (shiJingDisplayHandler != null && !isNaviExit) {
								shiJingDisplayHandler.adjustCameraOffset(
										viewCrossImg,
										isCrossingVisible,
										mapMediator.getMapViewController()
												.getMapView(),
										mapMediator.getMapCtrl());
							}
						}
						mapMediator.setTmcBarVisibility(View.GONE);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

			} else if (msg.what == LOADING_GPS) {
				if (isGPSavailable) {
					loading_GPS.setVisibility(View.GONE);
					isGPSLoadingVisible = false;
				} else {
					loading_GPS.setText(R.string.gps_isloading);
					isGPSLoadingVisible = true;
				}
			} else if (msg.what == CHANGE_TRUN) {
				// Applies the turn icon, the verb before the road name, the road name and the
				// distance. Special icons are rewritten. Tunnel: at 1000 or more it becomes icon 9
				// with "进入", otherwise "经过 隧道". Toll station: above 3000 it becomes icon 9 with
				// "进入", otherwise "经过 收费站". Service area and ferry become "经过" plus their names.
				// For example, a toll station at 2000 shows "经过 收费站".
				try {
					if (tv_zai != null && tv_zai.getVisibility() == View.VISIBLE)
						tv_enter.setVisibility(View.GONE);
					else
						tv_enter.setVisibility(View.VISIBLE);
					
					resTurn = msg.arg1;
					QHGuideInfo info = (QHGuideInfo) msg.obj;
					nextRoadName = info.getNextRoadName();
					int guideDist = info.getCrossDist();
					textViewRoadName.setSelected(true);
					if (resTurn == R.drawable.navi_icon_16) {
						if (guideDist >= 1000) {
							if (tv_enter != null) {
								strEnter = "进入";
								tv_enter.setText(strEnter);
							}
							resTurn = R.drawable.navi_icon_9;
						} else {
							if (tv_enter != null) {
								String strEnter = "经过";
								tv_enter.setText(strEnter);
							}
							nextRoadName = "隧道";
						}
					} else if (resTurn == R.drawable.navi_icon_17) {
						if (tv_enter != null) {
							String strEnter = "经过";
							tv_enter.setText(strEnter);
						}
						nextRoadName = "服务区";
					} else if (resTurn == R.drawable.navi_icon_19) {
						if (tv_enter != null) {
							String strEnter = "经过";
							tv_enter.setText(strEnter);
						}
					} else if (resTurn == R.drawable.navi_icon_18) {
						if (guideDist > 3000) {
							if (tv_enter != null) {
								strEnter = "进入";
								tv_enter.setText(strEnter);
							}
							resTurn = R.drawable.navi_icon_9;
						} else {
							if (tv_enter != null) {
								String strEnter = "经过";
								tv_enter.setText(strEnter);
							}
							nextRoadName = "收费站";
						}
					} else if (resTurn == R.drawable.navi_icon_21) {
						if (tv_enter != null) {
							String strEnter = "经过";
							tv_enter.setText(strEnter);
						}
						nextRoadName = "轮渡";
					} else {
						if (tv_enter != null) {
							strEnter = "进入";
							tv_enter.setText(strEnter);
						}
					}
					
					// For guide types 6 to 8, signpost text wins and shows as "去往" plus the split
					// exit name, e.g. "A" becomes "A 方向". Otherwise a non-ramp next road uses
					// "进入", and failing that the current road is shown with "离开".
					if(info.getGuideType() == 6 || (info.getGuideType() == 7 || info.getGuideType() == 8)){
						if (!TextUtils.isEmpty(info.getSignPostText())) {
							if (tv_enter != null) {
								strEnter = "去往";
								tv_enter.setText(strEnter);
							}
							String temp = NaviOutletViewController.splitExitName(info.getSignPostText());
							LogUtils.d("GuideInfoViewController", "temp = " + temp);
							nextRoadName = TextUtils.isEmpty(temp) || temp.contains("方向")?temp:temp+" 方向";
						}else if(!TextUtils.isEmpty(nextRoadName) && !nextRoadName.contains("匝道")){
							if (tv_enter != null) {
								strEnter = "进入";
								tv_enter.setText(strEnter);
							}
						}else if(!TextUtils.isEmpty(info.getCurRoadName())){
							if (tv_enter != null) {
								strEnter = "离开";
								tv_enter.setText(strEnter);
							}
							nextRoadName = info.getCurRoadName();
						}
					}
					
					if(info.getGuideType() == 9){
						if (!TextUtils.isEmpty(info.getSignPostText())) {
							if (tv_enter != null) {
								strEnter = "进入";
								tv_enter.setText(strEnter);
							}
						}
					}
					
					// Fallbacks for an empty name. Type 3 with outlet 0 shows "环岛", or
					// "环岛（第2出口驶离）" when the next outlet is 2. Type 20 shows "到达 目的地". Anything
					// else shows "无名道路".
					boolean isRoadNameEmpty = TextUtils.isEmpty(nextRoadName);
					if (isRoadNameEmpty) {
						if (info.getRoundaboutOutlet() == 0 && info.getGuideType() == 3) {
							nextRoadName = "环岛";
							if (info.getNextRoundaboutOutlet() != 0)
								nextRoadName = "环岛（第"
										+ info.getNextRoundaboutOutlet()
										+ "出口驶离）";
						} else if(info.getGuideType() == 20){
							nextRoadName = "目的地";
							if (tv_enter != null) {
								strEnter = "到达";
								tv_enter.setText(strEnter);
							}
						} else {
							nextRoadName = "无名道路";
						}
					}
					viewTurnType.setImageResource(resTurn);
					try {
						if (textViewRoadName != null) {
							// For type 9 with a signpost, the road name is followed by the
							// direction. With nextRoadName "X" and temp "Y", value is "X（Y）方向)"
							// and the substring gives "（Y）". The three spans are white "X", green
							// "（Y）" and grey " 方向".
							if(info.getGuideType() == 9 && !TextUtils.isEmpty(NaviOutletViewController.splitExitName(info.getSignPostText()))){
								String temp = NaviOutletViewController.splitExitName(info.getSignPostText());
								LogUtils.d("GuideInfoViewController", "temp = " + temp);
								String value = nextRoadName + "（" + (TextUtils.isEmpty(temp) || temp.contains("方向")?temp:temp+"）方向") + ")";
								temp = value.substring(nextRoadName.length(), value.lastIndexOf("方向"));
								nextRoadNameTemp = MapUtil.buildSpanable1(
										nextRoadName, temp, " 方向",
										Color.parseColor("#ffffffff"),
										Color.parseColor("#01cb98"),
										Color.parseColor("#999999"), 20, 20,
										20);
								textViewRoadName.setText(nextRoadNameTemp);
							}else {
								// A name containing "方向" loses its last two characters, which are
								// then re-added as a grey " 方向" after the green remainder.
								if (nextRoadName.contains("方向")) {
									nextRoadNameTemp = MapUtil.buildSpanable(
											nextRoadName.substring(0,
													nextRoadName.length() - 2),
											" 方向", Color.parseColor("#01cb98"),
											Color.parseColor("#999999"), 20, 20);
									textViewRoadName.setText(nextRoadNameTemp);
								} else {
									textViewRoadName.setText(nextRoadName);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Above 10, the distance is split into a number part (size 40) and a unit part
					// (size 20). At 10 or less it shows "现在", e.g. a distance of 8 shows "现在".
					if (guideDist > 10) {
						String[] distArr = MapUtil
								.getDistInstr5(guideDist);
						if (null != distArr && distArr.length > 0) {
							guideDistString = MapUtil.buildSpanable(
									distArr[0], distArr[1], -1, -1, 40, 20);
							textViewCrossDist.setText(guideDistString);
							TextPaint paint = textViewCrossDist.getPaint();
							paint.setFakeBoldText(true);
						}
					} else {
						guideDistString = MapUtil.buildSpanable("现在",
								" ", -1, -1, 40, 20);
						textViewCrossDist.setText(guideDistString);
						TextPaint paint = textViewCrossDist.getPaint();
						paint.setFakeBoldText(true);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}else if (msg.what == ON_LIGHT_CHANGED) {
				// Stores the theme and recolours the status and guidance views. The container
				// stays transparent and the loading text keeps the same colours in both themes.
				isDark = (Boolean) msg.obj;
				try {
					if (isDark) {
						guidePanelContainer.setBackgroundColor(mainView
								.getResources().getColor(R.color.transparent));
						loading_GPS
								.setBackgroundColor(mainView
										.getResources()
										.getColor(
												R.color.text_color_FF1B2026));
						loading_GPS.setTextColor(mainView.getResources()
								.getColor(R.color.white));
						if (tv_battery_per != null) {
							tv_battery_per.setTextColor(mainView
									.getResources().getColor(R.color.white));
						}
						if (iv_battery_charging != null) {
							iv_battery_charging
									.setBackground((mainView
											.getResources()
											.getDrawable(
													R.drawable.status_bar_battery_charging_night)));
						}
						if (tv_navi_time != null) {
							tv_navi_time.setTextColor(mainView.getResources()
									.getColor(R.color.white));
						}
						loading_GPS.setTextColor(mainView.getResources()
								.getColor(R.color.white));
						tv_enter.setTextColor(mainView.getResources().getColor(
								R.color.tv_enter_night));
						textViewCrossDist.setTextColor(mainView.getResources()
								.getColor(R.color.white));
						if (guidePanelDivider != null) {
							guidePanelDivider
									.setBackgroundColor(mainView
											.getResources()
											.getColor(
													R.color.bottom_bar_divider_night_bg));
						}
						if (rl_guide != null) {
							rl_guide.setBackground(mainView
									.getResources()
									.getDrawable(
											R.drawable.navi_guide_info_btn_dark_style));
						}
						if (rl_my_titlebar != null) {
							rl_my_titlebar
									.setBackground(mainView
											.getResources()
											.getDrawable(
													R.drawable.navi_titlebar_dark_bg));
						}
						if (iv_voice_hint != null) {
							iv_voice_hint
									.setBackgroundDrawable(mainView
											.getContext()
											.getResources()
											.getDrawable(
													R.drawable.status_bar_volume_night));
						}
					} else {
						guidePanelContainer.setBackgroundColor(mainView
								.getResources().getColor(R.color.transparent));
						if (tv_battery_per != null) {
							tv_battery_per
									.setTextColor(mainView
											.getResources()
											.getColor(R.color.card_text_333));
						}
						if (iv_battery_charging != null) {
							iv_battery_charging
									.setBackground((mainView
											.getResources()
											.getDrawable(
													R.drawable.status_bar_battery_charging_day)));
						}
						if (tv_navi_time != null) {
							tv_navi_time
									.setTextColor(mainView
											.getResources()
											.getColor(R.color.card_text_333));
						}
						loading_GPS
								.setBackgroundColor(mainView
										.getResources()
										.getColor(
												R.color.text_color_FF1B2026));
						loading_GPS.setTextColor(mainView.getResources()
								.getColor(R.color.white));
						tv_enter.setTextColor(mainView.getResources().getColor(
								R.color.lightfontblackcolor));
						textViewCrossDist.setTextColor(mainView.getResources()
								.getColor(R.color.white));
						if (guidePanelDivider != null) {
							guidePanelDivider
									.setBackgroundColor(mainView
											.getResources()
											.getColor(
													R.color.bottom_bar_divider_light_bg));
						}
						rl_guide.setBackground(mainView.getResources()
								.getDrawable(
										R.drawable.navi_guide_info_btn_style));
						if (rl_my_titlebar != null) {
							rl_my_titlebar.setBackground(mainView.getResources()
									.getDrawable(R.drawable.navi_titlebar_bg));
						}
						if (iv_voice_hint != null) {
							iv_voice_hint.setBackgroundDrawable(mainView
									.getContext().getResources()
									.getDrawable(R.drawable.status_bar_volume_day));
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Any message delivered here resets count to 0.
	 */
	private Handler counterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			count = 0;
		}

	};

	private int count = 0;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_guidecross_close) {// 关闭路口放大图
			mClickCrossClose = true;
			mViewCrossImgContainer.setVisibility(View.GONE);
			LaneInfoController laneInfoController = mapMediator
					.getLaneInfoController();
			laneInfoController.reShowWholeLaneInfo();
			switchShiJingGuideInfoViews(mViewCrossImgContainer, false);
		}
	}

	/**
	 * Copies the current icon, texts, colours and visibility into the target view set: the
	 * junction panel's "1" ids when isOpen is true, the normal panel otherwise. It then rebinds
	 * viewTurnType, textViewCrossDist, tv_zai, iv_satelite and tv_satelite to that set, so later
	 * updates go to it. The exit card, enter verb, road name and loading text are copied but stay
	 * bound to their earlier views. Nothing happens if the junction guide container is absent from
	 * the layout.
	 */
	void switchShiJingGuideInfoViews(View crossImg, boolean isOpen) {
		View shijingGuideInfoContainer = mainView
				.findViewById(R.id.navi_shijing_guide_info_container);
		if (null != shijingGuideInfoContainer) {
			ImageView iv_guide_turntype;
			TextView tv_guide_crossdist;
			TextView guide_tv_zai;
			TextView guide_tv_road_card;
			TextView guide_enter_tv;
			TextView guide_tv_road_name;
			TextView guide_satelite_num;
			ImageView guide_satelite_icon;
			TextView guide_loading_gps;

			if (isOpen) {
				iv_guide_turntype = (ImageView) shijingGuideInfoContainer
						.findViewById(R.id.iv_guide_turntype1);
				tv_guide_crossdist = (TextView) shijingGuideInfoContainer
						.findViewById(R.id.tv_guide_crossdist1);
				guide_tv_zai=(TextView)shijingGuideInfoContainer
						.findViewById(R.id.tv_zai1);
				guide_tv_road_card = (TextView) shijingGuideInfoContainer
						.findViewById(R.id.tv_road_card1);
				guide_enter_tv = (TextView) shijingGuideInfoContainer
						.findViewById(R.id.enter_tv1);
				guide_tv_road_name = (TextView) shijingGuideInfoContainer
						.findViewById(R.id.tv_road_name1);
				guide_satelite_num = (TextView) shijingGuideInfoContainer
						.findViewById(R.id.satelite_num1);
				guide_satelite_icon = (ImageView) shijingGuideInfoContainer
						.findViewById(R.id.satelite_icon1);
				guide_loading_gps = (TextView) shijingGuideInfoContainer
						.findViewById(R.id.tv_loading_gps1);
			} else {
				View normalScreenContainer = mainView
						.findViewById(R.id.turner_info_container);
				iv_guide_turntype = (ImageView) normalScreenContainer
						.findViewById(R.id.iv_guide_turntype);
				tv_guide_crossdist = (TextView) normalScreenContainer
						.findViewById(R.id.tv_guide_crossdist);
				guide_tv_zai=(TextView)normalScreenContainer
						.findViewById(R.id.tv_zai);
				guide_tv_road_card = (TextView) normalScreenContainer
						.findViewById(R.id.tv_road_card);
				guide_enter_tv = (TextView) normalScreenContainer
						.findViewById(R.id.enter_tv);
				guide_tv_road_name = (TextView) normalScreenContainer
						.findViewById(R.id.tv_road_name);
				guide_satelite_num = (TextView) normalScreenContainer
						.findViewById(R.id.satelite_num);
				guide_satelite_icon = (ImageView) normalScreenContainer
						.findViewById(R.id.satelite_icon);
				guide_loading_gps = (TextView) normalScreenContainer
						.findViewById(R.id.tv_loading_gps);
			}

			// Each rebinding happens only if a view was bound before, so an unbound view is never
			// replaced.
			if (viewTurnType != null) {
				iv_guide_turntype.setImageResource(resTurn);
				viewTurnType = iv_guide_turntype;
			}
			if (textViewCrossDist != null) {
				CharSequence text = textViewCrossDist.getText();
				tv_guide_crossdist.setText(text);
				ColorStateList colorStateList = textViewCrossDist
						.getTextColors();
				tv_guide_crossdist.setTextColor(colorStateList);
				textViewCrossDist = tv_guide_crossdist;
			}
			if(tv_zai!=null){
	 			guide_tv_zai.setVisibility(tv_zai.getVisibility());
	 			tv_zai = guide_tv_zai;
	 		}
			if (tv_exit_card != null) {
				guide_tv_road_card.setVisibility(tv_exit_card.getVisibility());
				guide_tv_road_card.setText(tv_exit_card.getText());
				guide_tv_road_card.setGravity(tv_exit_card.getGravity());
			}
			if (tv_enter != null) {
				guide_enter_tv.setText(tv_enter.getText());
			}
			if (textViewRoadName != null) {
				guide_tv_road_name.setText(textViewRoadName.getText());
				guide_tv_road_name.setSelected(true);
				guide_tv_road_name.setText(textViewRoadName.getText());
			}

			if (iv_satelite != null) {
				guide_satelite_icon.setImageResource(sateliteIcon);
				iv_satelite = guide_satelite_icon;
			}
			if (tv_satelite != null) {
				guide_satelite_num.setText(tv_satelite.getText());
				guide_satelite_num.setTextColor(tv_satelite.getTextColors());
				tv_satelite = guide_satelite_num;
			}
			if (loading_GPS != null) {
				guide_loading_gps.setVisibility(loading_GPS.getVisibility());
				guide_loading_gps.setText(loading_GPS.getText());
			}

		}

	}

	/**
	 * Plain holder for the two image paths and a distance; it has no behaviour of its own.
	 */
	public static class GuideInfo {
		public String strCrossRes;
		public String strArrowRes;
		public int guideDist;
	}

	/**
	 * Returns the most recent update passed to showGuideInfoInView, or null before the first one.
	 */
	public QHGuideInfo getGuideInfo() {
		return guideInfo;
	}

	/**
	 * In this class it only affects which start prompt palyStratGuideInfo speaks.
	 */
	public void setRouteUIID(int routeUIID) {
		this.routeUIID = routeUIID;
	}
}
