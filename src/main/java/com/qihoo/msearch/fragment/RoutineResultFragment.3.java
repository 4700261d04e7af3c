package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import java.util.List;

@SuppressLint("NewApi")
public class RoutineResultFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        RoutineResultListener, QHTransitRouteSearch.OnTransitRouteListener,
        CarReferPolicyController.onCarReferPolicyOnConfirmLister,
        View.OnLayoutChangeListener, MapCtrl.OnMapClickListener,
        MapCtrl.OnMarkerClickListener, MapCtrl.OnMapLongClickListener,
        Search.SearchListener,AdapterView.OnItemClickListener, BusPolicySettingChangeListener,MapCtrl.OnCameraChangeListener
{
	/**
	 * This is static, so the selected route tab is shared by every instance of this fragment.
	 */
	public static int currentRouteType = -1;
	private LinearLayout rg_setting;

	private LinearLayout ll_bus_group;
	private ImageView iv_more_arrow;
	private TextView tv_middle;
	private TextView tv_middle2;
	private TextView tv_middle3;
	private TextView tv_more_line;
	private TextView tv_travel_time;
	private RelativeLayout rl_train_routine;
	private LinearLayout ll_train_routine;
	private LinearLayout ll_train_routine2;
	private LinearLayout ll_train_routine3;


	private LinearLayout ll_plain_group;
	private ImageView iv_more_plain_arrow;
	private TextView tv_plain_middle;
	private TextView tv_plain_middle2;
	private TextView tv_plain_middle3;
	private TextView tv_more_plain;
	private TextView tv_plane_time;
	private RelativeLayout rl_plain_routine;
	private RelativeLayout routineFail;
	private LinearLayout ll_bus_routine_result;

	private RelativeLayout ll_bus_header;
	private RelativeLayout rl_bus_routine;
	private LinearLayout ll_plain_routine;
	private LinearLayout ll_plain_routine2;
	private LinearLayout ll_plain_routine3;
	private ListView lv_bus;
	private View v_padding;
	private ImageView iv_more_bus_arrow;
	private TextView tv_more_bus;
	/**
	 * The start and end points are static and are read by the same-city checks below.
	 */
	public static SearchResult.PoiInfo start_poi;
	public static SearchResult.PoiInfo end_poi;
	private double distance;

	private View taxiPriceFooter;

	/**
	 * Fills one result section from a transit search result. type "train" or "plane" selects that
	 * section, and any other value fills the bus list. A null result hides only the train or plane
	 * section. For the bus branch a null result leaves the section visible but unfilled.
	 */
	private void refreshBusResult(QHTransitRouteResult transitRouteResult, String type) {
		LogUtils.d("RoutineResultFragment refreshBusResult ");
		// The bus list stays hidden unless the bus tab is the current selection.
		if(currentRouteType != R.id.rb_gongjiao) {
			ll_bus_routine_result.setVisibility(View.GONE);
		}

		// No result for the train or plane section: hide it
		if(transitRouteResult == null && TextUtils.equals("train",type)) {
			rl_train_routine.setVisibility(View.GONE);
			rl_bus_routine.setVisibility(View.GONE);
			rg_setting.setVisibility(View.GONE);
			// A missing train result also hides the bus section and the settings row.
			return;
		}else if(transitRouteResult == null && TextUtils.equals("plane",type)) {
			rl_plain_routine.setVisibility(View.GONE);
			return;
		}

		//显示路线部分
		if (TextUtils.equals("train",type)) {
			rl_train_routine.setVisibility(View.VISIBLE);
			final List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
			if (routeList == null || routeList.size() == 0) {
				rl_train_routine.setVisibility(View.GONE);
			}
			if (routeList.size() > 1) {
				tv_more_line.setVisibility(View.VISIBLE);
				iv_more_arrow.setVisibility(View.VISIBLE);
				tv_more_line.setText(String.format("查看更多(约%s条方案)", "" + routeList.size()));
				tv_more_line.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The last argument is 0 for the train list and 1 for the plane list.
						mapManager.go2CityToCity(RoutineResultFragment.class.getSimpleName(), transitRouteResult, 0);
					}
				});
			} else {
				tv_more_line.setVisibility(View.GONE);
				iv_more_arrow.setVisibility(View.GONE);
			}
			if (routeList.size() == 1) {
				QHTransitRoute publicRoute = routeList.get(0);
				// A single route whose total distance equals its walking distance is hidden here.
				// The next block shows the section again whenever there is at least one route.
				if (publicRoute.getDistance() == publicRoute.getWalkDistance()) {
					rl_train_routine.setVisibility(View.GONE);
				}
			}
			// Only the first route is summarised in the card. The other routes are reached through
			// the "more" link.
			if (routeList.size() >= 1) {
				rl_train_routine.setVisibility(View.VISIBLE);
				final QHTransitRoute transitRoute = routeList.get(0);
				ll_bus_group.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mapManager.go2cityCrossDetail(transitRoute);
					}
				});
				List<QHTransitSegment> segmentList = transitRoute.getSegmentList();
				String timeDesc = String.format("%s", MapUtil.getTimeStr2(transitRoute.getTravelTime()));
				tv_travel_time.setText(timeDesc);
				StringBuilder string = new StringBuilder();
				StringBuilder middle = new StringBuilder();
				StringBuilder middle3 = new StringBuilder();
				int temp = 0;
				// Segments before the first train
				for (int i = 0; i < segmentList.size(); i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("火车".equals(transitType)) {
							temp = i ;
							LogUtils.d("RoutineResultFragment" + " transitItem.temp = " + temp);
							break;
						} else if ("公交".equals(transitType) ||
								"快速公交".equals(transitType) ||
								"市内换乘".equals(transitType) ||
								"长途大巴".equals(transitType)) {
							// Only the text before the first "(" is kept, e.g. "1路(东站-西站)" shows
							// as "1路".
							string.append(transitItem.getName().split("\\(")[0]);
							string.append("→");
						} else if ("地铁".equals(transitType) ||
								"磁悬浮".equals(transitType) ||
								"索道".equals(transitType)) {
							string.append(transitItem.getName().split("\\(")[0]);
							string.append("→");
						} else if ("轮渡".equals(transitType)) {
							string.append(transitItem.getName().split("\\(")[0]);
						}
					}
				}
				// Ferry names are appended without an arrow, so a row whose last leg is a ferry
				// fails the endsWith check and is hidden.
				if (!TextUtils.isEmpty(string.toString()) && string.toString().endsWith("→")) {
					// This drops the trailing arrow and greys the rest, e.g. "A→B→" becomes "A→B",
					// and each remaining arrow is wrapped in a grey font tag for Html.fromHtml.
					String busString = string.toString().substring(0, string.toString().length() - 1);
					busString = busString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_middle.setText(Html.fromHtml(busString));
					ll_train_routine.setVisibility(View.VISIBLE);
				} else {
					ll_train_routine.setVisibility(View.GONE);
				}

				// This pass runs only when temp is at least 1, meaning the first train was found
				// after index 0. If no train segment was found, or it is the first segment, temp
				// stays 0 and this row stays empty.
				for (int i = temp; i < segmentList.size()&& temp - 1 >= 0; i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("火车".equals(transitType)) {
							middle.append(transitItem.getName());
							middle.append("→");
							tv_middle2.setText(middle.toString());
						}
					}
				}

				if (!TextUtils.isEmpty(middle.toString()) && middle.toString().endsWith("→")) {
					String busString = middle.toString().substring(0, middle.toString().length() - 1);
					busString = busString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_middle2.setText(Html.fromHtml(busString));
					ll_train_routine2.setVisibility(View.VISIBLE);
				} else {
					ll_train_routine2.setVisibility(View.GONE);
				}

				// The pass starts at temp. If no train segment was found, temp is 0 and this pass
				// covers every segment again, including those already listed in the first row.
				for (int i = temp; i < segmentList.size(); i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("公交".equals(transitType) ||
								"快速公交".equals(transitType) ||
								"市内换乘".equals(transitType) ||
								"长途大巴".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
							middle3.append("→");
						} else if ("地铁".equals(transitType) ||
								"磁悬浮".equals(transitType) ||
								"索道".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
							middle3.append("→");
						}else if ("轮渡".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
						}
					}
				}
				if (!TextUtils.isEmpty(middle3.toString()) && middle3.toString().endsWith("→")) {
					String busString = middle3.toString().substring(0, middle3.toString().length() - 1);
					busString = busString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_middle3.setText(Html.fromHtml(busString));
					ll_train_routine3.setVisibility(View.VISIBLE);
				} else {
					ll_train_routine3.setVisibility(View.GONE);
				}
			}
		} else if (TextUtils.equals("plane",type)) {
			rl_plain_routine.setVisibility(View.VISIBLE);
			final List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
			LogUtils.d("RoutineResultFragment" + " plane routeList.size() " + routeList.size());
			if (routeList == null || routeList.size() == 0) {
				rl_plain_routine.setVisibility(View.GONE);
			}
			if (routeList.size() > 1) {
				tv_more_plain.setVisibility(View.VISIBLE);
				iv_more_plain_arrow.setVisibility(View.VISIBLE);
				tv_more_plain.setText(String.format("查看更多(约%s条方案)", "" + routeList.size()));
				tv_more_plain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 1 selects the plane list in the city-to-city screen.
						mapManager.go2CityToCity(RoutineResultFragment.class.getSimpleName(), transitRouteResult, 1);
					}
				});
			} else {
				tv_more_plain.setVisibility(View.GONE);
				iv_more_plain_arrow.setVisibility(View.GONE);
			}
			if (routeList.size() == 1) {
				QHTransitRoute publicRoute = routeList.get(0);
				if (publicRoute.getDistance() == publicRoute.getWalkDistance()) {
					rl_plain_routine.setVisibility(View.GONE);
				}
			}
			if (routeList.size() >= 1) {
				rl_plain_routine.setVisibility(View.VISIBLE);
				final QHTransitRoute transitRoute = routeList.get(0);
				ll_plain_group.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mapManager.go2cityCrossDetail(transitRoute);
					}
				});
				List<QHTransitSegment> segmentList = transitRoute.getSegmentList();
				String timeDesc = String.format("%s", MapUtil.getTimeStr2(transitRoute.getTravelTime()));
				tv_plane_time.setText(timeDesc);
				StringBuilder string = new StringBuilder();
				StringBuilder middle = new StringBuilder();
				StringBuilder middle3 = new StringBuilder();
				int temp = 0;
				// Segments before the first flight
				for (int i = 0; i < segmentList.size(); i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " plain transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("飞机".equals(transitType)) {
							temp = i;
							break;
						} else if ("公交".equals(transitType) ||
								"快速公交".equals(transitType) ||
								"市内换乘".equals(transitType) ||
								"长途大巴".equals(transitType)) {
							string.append(transitItem.getName().split("\\(")[0]);
							string.append("→");
						} else if ("地铁".equals(transitType) ||
								"磁悬浮".equals(transitType) ||
								"索道".equals(transitType)) {
							string.append(transitItem.getName().split("\\(")[0]);
							string.append("→");
						} else if ("轮渡".equals(transitType)) {
							string.append(transitItem.getName().split("\\(")[0]);
						}
					}
				}
				if (!TextUtils.isEmpty(string.toString()) && string.toString().endsWith("→")) {
					String plainString = string.toString().substring(0, string.toString().length() - 1);
					plainString = plainString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_plain_middle.setText(Html.fromHtml(plainString));
					ll_plain_routine.setVisibility(View.VISIBLE);
				} else {
					ll_plain_routine.setVisibility(View.GONE);
				}
				// This is the same rule as for trains: only a flight found after index 0 fills the
				// second row.
				for (int i = temp; i < segmentList.size() && temp - 1 >= 0; i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("飞机".equals(transitType)) {
							middle.append(transitItem.getName());
							middle.append("→");
						}
					}
				}
				if (!TextUtils.isEmpty(middle.toString()) && middle.toString().endsWith("→")) {
					String plainString = middle.toString().substring(0, middle.toString().length() - 1);
					plainString = plainString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_plain_middle2.setText(Html.fromHtml(plainString));
					ll_plain_routine2.setVisibility(View.VISIBLE);
				} else {
					ll_plain_routine2.setVisibility(View.GONE);
				}

				for (int i = temp; i < segmentList.size(); i++) {
					List<QHTransitSegment.QHTransitItem> transit = segmentList.get(i).getTransit();
					if (transit != null && transit.size() > 0) {
						QHTransitSegment.QHTransitItem transitItem = transit.get(0);
						String transitType = transitItem.getTransitType();
						LogUtils.d("RoutineResultFragment" + " plain transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
						if ("公交".equals(transitType) ||
								"快速公交".equals(transitType) ||
								"市内换乘".equals(transitType) ||
								"长途大巴".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
							middle3.append("→");
						} else if ("地铁".equals(transitType) ||
								"磁悬浮".equals(transitType) ||
								"索道".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
							middle3.append("→");
						}else if ("轮渡".equals(transitType)) {
							middle3.append(transitItem.getName().split("\\(")[0]);
						}
					}
				}
				if (!TextUtils.isEmpty(middle3.toString()) && middle3.toString().endsWith("→")) {
					String plainString = middle3.toString().substring(0, middle3.toString().length() - 1);
					plainString = plainString.replaceAll("→", "<font color='#999999'> → </font>");
					tv_plain_middle3.setText(Html.fromHtml(plainString));
					ll_plain_routine3.setVisibility(View.VISIBLE);
				} else {
					ll_plain_routine3.setVisibility(View.GONE);
				}
			}
		} else {
			//公交部分
			LogUtils.d("fragment bus result start ");
			rl_bus_routine.setVisibility(View.VISIBLE);
			v_padding.setVisibility(View.VISIBLE);
			// The settings row appears only for same-city trips or when distance is below 25000.
			if (MapUtil.isSameCity(start_poi, end_poi) || distance < 25000){
				rg_setting.setVisibility(View.VISIBLE);
			}
			lv_bus.setVisibility(View.VISIBLE);

			if (transitRouteResult != null) {
				final List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
				if (routeList == null || routeList.size() == 0) {
					displayRouteFail();
				} else {
					// A single route that is walking only counts as no route
					if (routeList.size() == 1) {
						QHTransitRoute publicRoute = routeList.get(0);
						if (publicRoute.getDistance() == publicRoute.getWalkDistance()) {
							displayRouteFail();
							return;
						}
					}
					LogUtils.d("fragment routeList.size() " + routeList.size());
					// The bus branch offers the "more" link only above three routes. The train and
					// plane branches offer it above one.
					if (routeList.size() > 3) {
						ll_bus_header.setVisibility(View.VISIBLE);
						tv_more_bus.setVisibility(View.VISIBLE);
						iv_more_bus_arrow.setVisibility(View.VISIBLE);
						tv_more_bus.setText(String.format("查看更多(约%s条方案)", "" + routeList.size()));
						tv_more_bus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mapManager.go2BusRoutineResultDetail(RoutineResultFragment.class.getSimpleName(), transitRouteResult);
							}
						});
					} else {
						tv_more_bus.setVisibility(View.GONE);
						iv_more_bus_arrow.setVisibility(View.GONE);
					}
					// routineFail may be null when the fail view was never shown, hence the check.
					if (routineFail != null)
						routineFail.setVisibility(View.GONE);
					List<QHTransitRoute> subRouteList = routeList;

					// Near trips list every route with no header and wider dividers. Far trips are
					// capped at three rows with the header shown.
					if(MapUtil.isSameCity(start_poi, end_poi) || distance < 25000){
						ll_bus_header.setVisibility(View.GONE);
						lv_bus.setDividerHeight(DisplayUtils.dp2px(5));
					}else {
						if(routeList.size() > 3) {
							// subList returns a view over routeList, so the adapter sees the first
							// three routes of that list.
							subRouteList = subRouteList.subList(0, 3);
						}
						LogUtils.d("fragment null != ll_bus_header " + (null != ll_bus_header));
						ll_bus_header.setVisibility(View.VISIBLE);
						lv_bus.setDividerHeight(1);
						LogUtils.d("fragment ll_bus_header " + ll_bus_header.isShown());
					}

					BusListAdapter busListAdapter = new BusListAdapter();
					busListAdapter.setRouteList(subRouteList);

					// The fare footer is managed only for near trips. For far trips any earlier
					// footer is left on the list.
					if (MapUtil.isSameCity(start_poi, end_poi) || distance < 25000){
						// The cast to int turns NaN into 0, so the iCost != 0 test is what filters
						// out a missing fare. A fare below 1 also gives 0 and hides the footer.
						int iCost = (int) transitRouteResult.getTaxiCost();
						String costStr = String.valueOf(iCost);
						if (!costStr.equalsIgnoreCase("NaN") && iCost != 0) {
							String text = "打车约" + costStr + "元";
							SpannableString spanableInfo = new SpannableString(text);
							ForegroundColorSpan span = new ForegroundColorSpan(0xFFFF9600);
							// The span colors only the number, e.g. in "打车约35元" it covers "35".
							// indexOf finds the first match, and the prefix holds no digits, so it
							// lands on the fare.
							spanableInfo.setSpan(span, text.indexOf(costStr), text.indexOf(costStr) + costStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

							// The old footer is removed before a new one is added, so repeated
							// refreshes never stack several fare footers.
							if (taxiPriceFooter != null) {
								lv_bus.removeFooterView(taxiPriceFooter);
								taxiPriceFooter = null;
							}

							taxiPriceFooter = getTaxiPriceFooter(lv_bus);
							TextView tv_taxi_price = (TextView) (taxiPriceFooter.findViewById(R.id.taxi_price));
							tv_taxi_price.setText(spanableInfo);

							lv_bus.addFooterView(taxiPriceFooter);
						} else {
							if (taxiPriceFooter != null){
								lv_bus.removeFooterView(taxiPriceFooter);
								taxiPriceFooter = null;
							}
						}
					}
					// The adapter is set after the footer is added, because on older Android a
					// ListView only accepts footers added before setAdapter.
					lv_bus.setAdapter(busListAdapter);
					// The list height is measured from its rows only after both the adapter and
					// the footer are in place, so the footer counts toward the height.
					setMeasureListViewHeight(lv_bus);
				}
			}
		}
	}
}
