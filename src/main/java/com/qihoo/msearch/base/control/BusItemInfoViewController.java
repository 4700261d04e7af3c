/*
 * Fills one transit-route summary row from the route given to setTransitRoute. It builds an HTML
 * line of bus names joined by grey arrows and an extra-info line of travel time, an optional fare,
 * a station count and an optional walking distance. The route is read only when
 * initAfterSetMainView runs, so it must be set before then; if no route is set, the method only
 * logs. Any exception thrown while building the text is caught and its stack trace printed.
 */
package com.qihoo.msearch.base.control;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BusItemInfoViewController extends ViewController<LinearLayout> {
	
	private QHTransitRoute transitRoute;
	
	@Override
	protected void initAfterSetMainView(LinearLayout mainView) {
		TextView tv_bus_line = (TextView) mainView.findViewById(R.id.bus_line_info);
		TextView tv_extra_i = (TextView) mainView.findViewById(R.id.tv_extra_info);
		TextView tv_bus_status = (TextView) mainView.findViewById(R.id.tv_bus_status);
		try {
			if(transitRoute == null){
				LogUtils.d("BusItemInfoViewController[transitRoute] is null");
			}else{
				// The bus status decides whether the status view is hidden or shows one of three
				// messages. Any other status value leaves the view untouched.
				int bus_status = getTransitRoute().getBusStatus();
				if(bus_status == QHTransitRoute.kBusStatusOK){
					tv_bus_status.setVisibility(View.GONE);
				} else if(bus_status == QHTransitRoute.kMayMissTheLastBus){
					tv_bus_status.setVisibility(View.VISIBLE);
					tv_bus_status.setText(R.string.may_missing_last_bus);
				}else if(bus_status == QHTransitRoute.kMissTheLastBus){
					tv_bus_status.setText(R.string.already_missing_last_bus);
				} else if(bus_status == QHTransitRoute.kTheFirstBusNotDeparted){
					tv_bus_status.setText(R.string.first_bus_not_departured);
				}
				float cost = getTransitRoute().getTransitCost();
				String.valueOf(cost);
				// A NaN cost is shown as "0.0", the same as a real zero. The later checks against
				// "0.0元" then drop the fare from the extra line; a cost of 3.0 gives "3.0元" and is
				// kept.
				String strCost = String.format("%s元",
						Float.isNaN(cost) ? "0.0" : String.valueOf(cost));
				ArrayList<String> buses = new ArrayList<String>();
				String strTime = MapUtil
						.getTimeStr2(getTransitRoute().getTravelTime());
				int busStationNum = 0;
				float walkDist = 0;
				List<QHTransitSegment> ss = getTransitRoute().getSegmentList();
				// Every segment adds its walk distance. A segment with a null or empty transit
				// list adds only walking and no bus names.
				for (QHTransitSegment s : ss) {
					walkDist += s.getWalk().getWalkRoute().getDistance();
					List<QHTransitSegment.QHTransitItem> transit = s
							.getTransit();
					if (transit == null || transit.size() == 0) {
						continue;
					}
					// Only the first alternative item is counted, as its passed stations plus one.
					// For example, 4 passed stations add 5 to the total.
					busStationNum += transit.get(0).getPassStationNum() + 1;
					LinkedList<String> lines = new LinkedList<String>();
					for (QHTransitSegment.QHTransitItem transitItem : transit) {
						// At most three alternative line names are kept per segment, each cut
						// before its first "(". For example, "12(X-Y)" and "15" become "12/15".
						if (lines.size() < 3) {
							lines.add(transitItem.getName().split("\\(")[0]);
						}
					}
					buses.add(TextUtils.join("/", lines));
				}
				String strBusLine = TextUtils.join(" → ", buses);
				// replaceAll wraps every arrow, including any inside line names, in a grey font
				// tag for Html.fromHtml.
				strBusLine = strBusLine.replaceAll("→",
						"<font color='#999999'> → </font>");
				
				// The cast truncates the distance, so a walk of less than one whole unit becomes 0
				// and the walking part is left out.
				int actWalkDist = (int) (walkDist);
				String extra;
				// Four layouts come from two choices: whether the walk is non-zero and whether the
				// fare text is "0.0元".
				if (actWalkDist != 0) {
					String strWalk = String.format("步行%s",
							MapUtil.getDistInstr(actWalkDist));
					if (TextUtils.equals(strCost, "0.0元")) {
						extra = String.format("%s  •  %s站  •  %s", strTime,
								String.valueOf(busStationNum), strWalk);
					} else {
						extra = String.format("%s  •  %s  •  %s站  •  %s",
								strTime, strCost, String.valueOf(busStationNum),
								strWalk); 
					}
				} else {
					if (TextUtils.equals(strCost, "0.0元")) {
						extra = String.format("%s  •  %s站", strTime,
								String.valueOf(busStationNum)); 
					} else {
						extra = String.format("%s  •  %s  •  %s站", strTime, 
								strCost, String.valueOf(busStationNum)); 
					}
				}
				LogUtils.d("fragment bus transitItem.getName() = "
						+ strBusLine);
				tv_bus_line.setText(Html.fromHtml(strBusLine));
				tv_extra_i.setText(extra);
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public QHTransitRoute getTransitRoute() {
		return transitRoute;
	}

	public void setTransitRoute(QHTransitRoute transitRoute) {
		this.transitRoute = transitRoute;
	}

	
}
