/*
 * Fills a route-result info panel for the route at selectIndex and routes its buttons to
 * navigation, route detail, segment view, simulated navigation or a taxi web page.
 * initAfterSetMainView wires the click handlers, clears the text fields and, if mapMediator has a
 * route for selectIndex, fills time, distance and the extra-info line. displayRedAndTraffic builds
 * that extra line from traffic-light counts, congestion lengths and taxi fee for car routes, or
 * from crossing counts otherwise. getFormatBuilder colours each number inside it. setIndex and
 * setShowIcon must be called before the main view is set, because initialisation reads both.
 */
package com.qihoo.msearch.base.control;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;

import java.util.ArrayList;

public class RoutineResultInfoController extends ViewController<RelativeLayout> implements View.OnClickListener {
	private TextView tv_time_dist;
	private TextView info_distance;
	/**
	 * Route index passed to every mapMediator lookup; -1 means no route is chosen, and the icon
	 * branch is then skipped.
	 */
	private int selectIndex = -1;
	private boolean showIcon ; // 是否显示最左边的icon图标
	private String Tag;
	/**
	 * Time in milliseconds of the last accepted detail click, used to drop repeated taps within
	 * one second.
	 */
	private long lastXiangClicked;

	/**
	 * One icon per route slot, so when showIcon is true selectIndex must be 0, 1 or 2.
	 */
	private static final int[] iconIndex = new int[] { R.drawable.lu1, R.drawable.lu2, R.drawable.lu3 };
	private TextView tv_simu_navi;
	private TextView tv_extra_info;

	@Override
	protected void initAfterSetMainView(RelativeLayout view) {
		View navigate = view.findViewById(R.id.tv_navigate);
		if(navigate!=null){
		    navigate.setOnClickListener(this);
		    // Posted so the hit rectangle is read after layout; before layout getHitRect would
		    // return an empty rectangle.
		    mainView.post(new Runnable() {
		        @Override
		        public void run() {
		            Rect rc=new Rect();
		            navigate.getHitRect(rc);
		            // The navigate button's touch area grows 10dp on every side, plus another 150
		            // pixels at the bottom, and the parent forwards touches in that area to the
		            // button.
		            int dp = DisplayUtils.toPixel(10);
		            rc.inset(-dp, -dp);
		            rc.bottom+=150;
		            mainView.setTouchDelegate(new TouchDelegate(rc, navigate));
		        }
		    });
		}
		
		 View xiangqing = view.findViewById(R.id.tv_xiangqing);
		 if(xiangqing!=null){
		     xiangqing.setOnClickListener(this);
		 }
		
		 View fenduan = view.findViewById(R.id.tv_fenduan);
		 if(fenduan!=null){
		     fenduan.setOnClickListener(this);
		 }
		
		 View didi = view.findViewById(R.id.tv_didi);
		 if(didi!=null){
		     didi.setOnClickListener(this);
		 }
		
		tv_time_dist = (TextView) view.findViewById(R.id.info_time_distance);
		info_distance = (TextView) view.findViewById(R.id.info_distance);
		// The route icon sits to the left of the time text, with 5dp padding, only when a route is
		// selected and icons are enabled.
		if (selectIndex != -1&&showIcon) { // 是否有图标
			tv_time_dist.setCompoundDrawablePadding(DisplayUtils.toPixel(5));
			tv_time_dist.setCompoundDrawablesRelativeWithIntrinsicBounds(iconIndex[selectIndex], 0, 0, 0);
		}
		tv_extra_info = (TextView) view.findViewById(R.id.tv_extra_info);
		//默认情况，清空显示
		tv_extra_info.setText("");
		if(info_distance !=null)info_distance.setText("");
		// A missing route leaves the time, distance and extra-info fields empty, as cleared just
		// above.
		QHRouteInfo routeInfo = mapMediator.getRouteInfo(selectIndex);
		if (routeInfo != null) {
			displayTimeAndDistance(routeInfo.getTotalTime(), routeInfo.getTotalDistance());
			int redNum = mapMediator.getTrafficLightNum(selectIndex);
			QHNaviTrafficStatus[] trafficStatus = mapMediator.getTrafficStatus(selectIndex);
			displayTimeAndDistance(routeInfo.getTotalTime(), routeInfo.getTotalDistance());
			displayRedAndTraffic(redNum, trafficStatus);
		}

		
		tv_simu_navi = (TextView) view.findViewById(R.id.tv_simu_navi);
		tv_simu_navi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEmulateNavigate();
			}
		});

		// Simulated navigation is offered only for car travel; any other mode hides the button
		// entirely.
		if (mapMediator.getNaviData().travelMode == QHNavi.kTravelByCar) {
			tv_simu_navi.setVisibility(View.VISIBLE);
		} else {
			tv_simu_navi.setVisibility(View.GONE);
		}


	}

	@Override
	public void onClick(View v) {
		// showIcon picks the driving or walking analytics event for each button, then the shared
		// handler runs.
		if (v.getId() == R.id.tv_navigate) {
			if(showIcon){
				DotUtils.onEvent("snav_driving_route");
			}else{
				DotUtils.onEvent("snav_walking_route");
			}
			onNavigateClicked();
		} else if (v.getId() == R.id.tv_xiangqing) {
			if(showIcon){
				DotUtils.onEvent("xq_driving_route");
			}else{
				DotUtils.onEvent("xq_walking_route");
			}
			onXiangqingClicked();
		} else if (v.getId() == R.id.tv_fenduan) {
			if(showIcon){
				DotUtils.onEvent("fdview_driving_route");
			}else{
				DotUtils.onEvent("fdview_walking_route");
			}
			onFenDuanClicked();
		} else if (v.getId() == R.id.tv_didi) {
			if (NavigationActivity.dotUtils != null) {
				NavigationActivity.dotUtils.markTaxi();
			}
			// The taxi page is opened only when the activity holds a fragment tagged
			// "RoutineFragment", since its start and end POIs build the URL.
			RoutineFragment routineFragment = (RoutineFragment) ((FragmentActivity) v.getContext())
					.getSupportFragmentManager().findFragmentByTag("RoutineFragment");
			if (routineFragment != null) {
				mapMediator.getMapManager().go2Web(
						getTag(),
						MapUtil.getDiDiUrl(routineFragment.getStartPoi(),
								routineFragment.getEndPoi()), "开始打车");
			}
		}
	}

	private void onFenDuanClicked() {
		MapManager mapManager = mapMediator.getMapManager();
		mapMediator.switchRoutine(selectIndex);
		ArrayList<QHRouteSegment> arrSegments = mapMediator.getRouteLines();
		mapManager.go2CarFenduan(arrSegments);
	}

	private void onXiangqingClicked() {
		long current = System.currentTimeMillis();
		// Example: with taps at t and t+600 ms, the second is ignored; lastXiangClicked is only
		// updated by accepted taps, so a tap at t+1000 ms is accepted.
		if(current - lastXiangClicked < 1000)
			return;
		lastXiangClicked = current;
		mapMediator.switchRoutine(selectIndex);
		mapMediator.startRoutineVisible();
		MapManager mapManager = mapMediator.getMapManager();
		mapMediator.switchRoutine(selectIndex);
		ArrayList<QHRouteSegment> arrSegments = mapMediator.getRouteLines();
		if (arrSegments != null) {
			if (mapMediator.getNaviData().travelMode == QHNavi.kTravelByCar) {
				mapManager.go2CarRoutineDetail(arrSegments, selectIndex);
			} else {
				mapManager.go2WalkRoutineDetail(arrSegments, selectIndex);
			}
		}
	}

	private void onEmulateNavigate() {
		MapManager mapManager = mapMediator.getMapManager();
		mapManager.go2EmulateNavi("CarDetailInfoViewController");
	}

	private void onNavigateClicked() {
		mapMediator.switchRoutine(selectIndex);
		MapManager mapManager = mapMediator.getMapManager();
		mapManager.go2navigate("RoutineResultFragment");
	}

	/**
	 * Does nothing until a main view is set; MapUtil formats the time and distance.
	 */
	public void displayTimeAndDistance(int totalTime, int totalDistance) {

		if (mainView == null) {
			return;
		}

		if (tv_time_dist != null) {
			String stime = MapUtil.getTimeInstr(totalTime);
			tv_time_dist.setText(String.format("%s", stime));

		}
		if (info_distance != null) {
			String sdist = MapUtil.getDistInstr3(totalDistance);
			info_distance.setText(String.format("%s", sdist));
		}
	}

	public void displaySegmentInfo(ArrayList<QHRouteSegment> routeSegList) {
		int redLightCount = 0;

		if (null == routeSegList) {
			tv_extra_info.setText("");
			return;
		}

		for (QHRouteSegment routeSegment : routeSegList) {
			if (routeSegment != null)
				redLightCount += routeSegment.getRedLightNum();
		}

	}

	public void displayTrafficStatus(QHNaviTrafficStatus[] trafficStatus) {

	}

	/**
	 * @param nTrafficLightNum
	 *            -1该路线红绿灯数据未知
	 */
	public void displayRedAndTraffic(int nTrafficLightNum, QHNaviTrafficStatus[] trafficStatus) {
		String strInfo = "";
		
		if (tv_extra_info == null) {
			return;
		}

		// Blocked and very-slow stretches are summed together; trafficStatus must not be null,
		// while null entries are skipped.
		int blockedLength = 0;
		for (QHNaviTrafficStatus naviTrafficStatus : trafficStatus) {
			if (null != naviTrafficStatus
					&& (naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusBlocked || naviTrafficStatus
							.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusVerySlow)) {
				blockedLength += naviTrafficStatus.getLength();
			}
		}

		// Only stretches marked slow count here, so each length lands in at most one of the two
		// sums.
		int slowLength = 0;
		for (QHNaviTrafficStatus naviTrafficStatus : trafficStatus) {
			if (null != naviTrafficStatus
					&& naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusSlow) {
				slowLength += naviTrafficStatus.getLength();
			}
		}
		int currentTravelMode = mapMediator.getCurrentTravelMode();

		String strRedValue = null;
		String strBlockValue = null;
		String strSlowValue = null;
		String traxiFeeVale = null;

		SpannableStringBuilder builder = null;
		StringBuilder infoBuilder = new StringBuilder();

		// Car mode joins up to three parts with two spaces. Example: 3 lights, 300 blocked plus
		// 200 very slow, and 500 slow gives "红绿灯3个  拥堵" plus the formatted 500; the slow part is
		// shown only when nothing is blocked.
		if (currentTravelMode == QHNavi.kTravelByCar) { // 计算车.获取红灯和拥堵数据
			// 如果红绿灯的个数大于0 则显示红绿灯
			if (nTrafficLightNum > 0) {
				strRedValue = String.format("%s", String.valueOf(nTrafficLightNum));
				String strRed = String.format("红绿灯%s个", strRedValue);
				infoBuilder.append(strRed);
				strInfo = infoBuilder.toString();
			}

			// 显示拥堵数据
			if (blockedLength > 0) { // 有拥堵
				String sTraffic = MapUtil.getDistInstr3(blockedLength);
				strBlockValue = sTraffic;
				String strBlock = String.format("拥堵%s", strBlockValue);
				if (infoBuilder.length() != 0)
					infoBuilder.append("  ");
				infoBuilder.append(strBlock);
				strInfo = infoBuilder.toString();
			} else { // 如果没有拥堵则显示缓慢
				if (slowLength > 0) {// 没有拥堵,有缓慢
					String sTraffic = MapUtil.getDistInstr3(slowLength);
					strSlowValue = sTraffic;
					String strSlow = String.format("缓慢%s", strSlowValue);
					if (infoBuilder.length() != 0)
						infoBuilder.append("  ");
					infoBuilder.append(strSlow);
					strInfo = infoBuilder.toString();
				}
			}
			
			// 添加打车费数据
			QHRouteInfo[] routes = mapMediator.getMapViewController().getRoutes();
			// The taxi fee is appended only while the map holds at least one route and the fee
			// lies strictly between 0 and 1000.
			if(routes.length>0){
				QHRouteInfo routeInfo = mapMediator.getRouteInfo(selectIndex);
				if (routeInfo.getTaxiFee() > 0 && routeInfo.getTaxiFee() < 1000) {
					traxiFeeVale = String.valueOf(routeInfo.getTaxiFee());
					String strTaxiFee = String.format("打车%s元", traxiFeeVale);
					if (infoBuilder.length() != 0)
						infoBuilder.append("  ");
					infoBuilder.append(strTaxiFee);
					strInfo = infoBuilder.toString();
				}
			}
			// 开始创建SpannableStringBuilder对象
			if (strRedValue != null) {
				builder = getFormatBuilder(builder, strInfo, strRedValue);
			}

			if (strBlockValue != null) {
				builder = getFormatBuilder(builder, strInfo, strBlockValue);
			}

			if (strSlowValue != null) {
				builder = getFormatBuilder(builder, strInfo, strSlowValue);
			}
			
			if (traxiFeeVale != null) {
				builder = getFormatBuilder(builder, strInfo, traxiFeeVale);
			}

		} else { // 计算短程步行

			// 如果红绿灯数据小于耶0,不显示数据
			int nCrossNum = mapMediator.getMapViewController()
					.getTrafficCross(selectIndex);
			// Non-car modes show only the crossing count, followed by "。" when present; an empty
			// builder gives an empty line.
			if (nCrossNum > 0) {
				strRedValue = String.format("%s", String.valueOf(nCrossNum));
				infoBuilder.append(String.format("路口%s个", strRedValue));
			}

			if (infoBuilder.length() != 0)
				infoBuilder.append("。");
			strInfo = infoBuilder.toString();
			builder = new SpannableStringBuilder(strInfo);
			if (strRedValue != null) {
				int beginIndex = strInfo.indexOf(strRedValue);
				// The count follows the two-character "路口" prefix, so a match is at index 2 or
				// later.
				if (beginIndex > 0) {
					ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
							0xFF333333);
					builder.setSpan(foregroundSpan, beginIndex,
							beginIndex + strRedValue.length(),
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
		}

		//动态修改View,刷新显示
		tv_extra_info.setText(builder);
	}

	/**
	 * Creates a builder from strInfo when given null, then colours the first occurrence of value
	 * in dark grey. If value is not in strInfo, it returns null instead, and the caller gets no
	 * spans from earlier calls.
	 */
	private SpannableStringBuilder getFormatBuilder(
			SpannableStringBuilder builder, String strInfo, String value) {
		if (builder == null) {
			builder = new SpannableStringBuilder(strInfo);
		}
		ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(0xFF333333);
		int beginIndex = strInfo.indexOf(value);
		if (beginIndex == -1) {
			builder = null;
		} else {
			builder.setSpan(foregroundSpan, beginIndex,
					beginIndex + value.length(),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return builder;
	}

	public int getIndex() {
		return selectIndex;
	}

	public void setIndex(int index) {
		this.selectIndex = index;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	public boolean isShowIcon() {
		return showIcon;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}
}
