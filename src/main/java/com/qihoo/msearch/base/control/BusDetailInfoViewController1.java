/*
 * Builds the rows of a transit route's detail list and binds them to a ListView. setQHTransitRoute
 * reads the start and end POIs from whichever routine fragment is attached, then flattens the
 * route's segments into a list of start, walk, transit and end items. setAdapter hands that list
 * to a new BusItemInfoAdapter, so it must run after setQHTransitRoute. The adapter inflates one
 * layout per item type, and transit rows can expand to show their intermediate stations. viewMap,
 * shared between the adapter and the controller, records which transit rows are expanded, keyed by
 * list position.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ViewHolderUtils;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHTransitSegment.QHTransitItem;
import com.norbelix.mobile.lbs.transit.QHTransitStation;
import com.norbelix.mobile.lbs.transit.QHWalkRoute;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 公交路线详情列表，按起点、步行、乘车、终点逐项展示
 */
public class BusDetailInfoViewController1 extends ViewController<ListView>
		implements OnClickListener {
	public static final String Tag = "BusDetailInfoViewController1";

	/**
	 * Copied into each new adapter by setAdapter: 1 shows every transit row's station list, 2
	 * shows only rows whose position is in viewMap, and any other value leaves the recycled view's
	 * visibility as it is.
	 */
	private int expendViewShow = -1;

	public void setExpendViewShow(int expendViewShow) {
		this.expendViewShow = expendViewShow;
	}

	/**
	 * Rebuilt by each setQHTransitRoute call in route order: one start item, then per segment an
	 * optional walk item followed by an optional transit item, then one end item.
	 */
	private ArrayList<BusItemInfo> busItemInfos;
	private QHTransitRoute transitRoute;

	/**
	 * The type constants run 1 to 4 so that type minus one gives the adapter's view-type index.
	 */
	public class BusItemInfo {
		protected int type;

		public static final int TYPE_START = 1;
		public static final int TYPE_END = 2;
		public static final int TYPE_WALK = 3;
		public static final int TYPE_BUS = 4;
	}

	public class StartItemInfo extends BusItemInfo {
		public PoiInfo poiInfo;

		public StartItemInfo() {
			type = TYPE_START;
		}
	}

	public class EndItemInfo extends BusItemInfo {
		public PoiInfo poiInfo;

		public EndItemInfo() {
			type = TYPE_END;
		}
	}

	public class WalkInfo extends BusItemInfo {
		public PoiInfo dest;
		/**
		 * Holds the route's travel time, which the walk row divides by 60 before formatting it as
		 * minutes.
		 */
		public float travelTime;
		/**
		 * A distance of 1 or less is shown as a same-station transfer with no navigation button.
		 */
		public float walkDist;

		public WalkInfo() {
			type = TYPE_WALK;
		}
	}

	public class BusTransitInfo extends BusItemInfo {
		/**
		 * The first item is the line actually shown; items 1 and 2, when present, are listed as
		 * alternatives.
		 */
		public List<QHTransitItem> transitItems;

		public BusTransitInfo() {
			type = TYPE_BUS;
		}
	}

	public class BusItemInfoAdapter extends BaseAdapter {
		public ArrayList<BusItemInfo> getBusItemInfos() {
			return busItemInfos;
		}

		/**
		 * Holds the list reference passed to setBusItemInfos, which is the controller's own list
		 * when set from setAdapter.
		 */
		private ArrayList<BusItemInfo> busItemInfos;
		
		
		/**
		 * Reset to -1 after the first tap on any row's station header, so later rebinding no
		 * longer forces rows open or closed.
		 */
		private int isExpendViewShow = -1;

		public void setExpendViewShow(int expendViewShow) {
			isExpendViewShow = expendViewShow;
		}

		/**
		 * @return 类型减一：0 起点，1 终点，2 步行，3 乘车
		 */
		@Override
		public int getItemViewType(int position) {
			// With no list, getCount returns 0, so this guard only keeps the method from throwing.
			if (busItemInfos == null) {
				return 0;
			}

			BusItemInfo busItemInfo = busItemInfos.get(position);
			return busItemInfo.type - 1;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the four item types, so a recycled convertView always has the layout of the
			// row it is reused for.
			return 4;
		}

		@Override
		public int getCount() {
			return busItemInfos == null ? 0 : busItemInfos.size();
		}

		public void setBusItemInfos(ArrayList<BusItemInfo> busItemInfos) {
			this.busItemInfos = busItemInfos;
		}

		@Override
		public Object getItem(int position) {
			return busItemInfos == null ? null : busItemInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Dispatches on the item type; the bind methods cast convertView to the layout of that
			// same type, which relies on getItemViewType keeping recycled views apart by type.
			BusItemInfo busItemInfo = busItemInfos.get(position);
			if (busItemInfo.type == BusItemInfo.TYPE_BUS) {
				return bindBusItem(busItemInfo, convertView, parent, position);
				
			}
			if (busItemInfo.type == BusItemInfo.TYPE_WALK) {
				return bindWalkItem(busItemInfo, convertView, parent);
			}
			if (busItemInfo.type == BusItemInfo.TYPE_END) {
				return bindEndBusItem(busItemInfo, convertView, parent);
			}
			if (busItemInfo.type == BusItemInfo.TYPE_START) {
				return bindStartBusItem(busItemInfo, convertView, parent);
			}

			return null;
		}

		private View bindStartBusItem(BusItemInfo busItemInfo,
				View convertView, ViewGroup parent) {
			StartItemInfo startItemInfo = (StartItemInfo) busItemInfo;
			TextView tv = (TextView) convertView;
			if (tv == null) {
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				tv = (TextView) inflater.inflate(R.layout.bus_detail_qidian,
						null);
			}
			// Assumes the start POI is non-null; setQHTransitRoute stores whatever the fragment
			// supplied.
			tv.setText("从" + startItemInfo.poiInfo.name + "出发");
			return tv;
		}

		private View bindEndBusItem(BusItemInfo busItemInfo, View convertView,
				ViewGroup parent) {
			EndItemInfo endItemInfo = (EndItemInfo) busItemInfo;
			TextView tv = (TextView) convertView;
			if (tv == null) {
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				tv = (TextView) inflater.inflate(R.layout.bus_detail_zhongdian,
						null);
			}
			tv.setText(endItemInfo.poiInfo.name);
			return tv;
		}

		/**
		 * 将分钟数老转换成x小时++分钟 的格式
		 * */
		private String getTimeInstr(int timeInSeconds) {
			String timeStr = "";
			if (timeInSeconds < 1) {
				timeStr = "1分钟";
			} else if (timeInSeconds >= 60) {
				int hour = timeInSeconds / 60;
				int minute = timeInSeconds % 60;
				timeStr = hour + "小时";
				if (minute > 0) {
					timeStr += minute + "分钟";
				}
			} else {
				timeStr = timeInSeconds + "分钟";
			}
			return timeStr;
		}

		private View bindWalkItem(BusItemInfo busItemInfo, View convertView,
				ViewGroup parent) {
			final WalkInfo walkInfo = (WalkInfo) busItemInfo;
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(parent
						.getContext());
				view = inflater.inflate(R.layout.bus_detail_walking, null);
			}

			final TextView walk_desc = (TextView) view
					.findViewById(R.id.walking_desc);
			String str = null;
			final TextView button = (TextView) view
					.findViewById(R.id.walk_button);
			// The same 1-metre threshold used in setQHTransitRoute decides whether a walk is a
			// real walk or a same-station transfer.
			if (walkInfo.walkDist > 1) {
				String distStr = String.format("步行约%s",
						MapUtil.getDistInstr3((int) walkInfo.walkDist));
				String timeStr = "（约"
						+ getTimeInstr((int) (walkInfo.travelTime / 60)) + "）";
				str = distStr + timeStr;
				button.setVisibility(View.VISIBLE);
				// The item is read back from the tag at click time, so a recycled row navigates to
				// the item it currently shows rather than the one it was first bound to.
				button.setTag(walkInfo);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						WalkInfo walkInfo = (WalkInfo) v.getTag();
						// Starts walking navigation from the user's own POI to the walk's
						// destination.
						PoiInfo mypoi = mapMediator.getMyPoi();
						mapMediator.getMapManager().go2quicknavigate(
								"BusDetailInfoViewController1", mypoi,
								walkInfo.dest, QHNavi.kTravelByWalking);
					}
				});
			} else {
				str = "同站换乘";
				// GONE also clears a button left visible by a recycled walk row.
				button.setVisibility(View.GONE);
			}
			walk_desc.setText(str);
			return view;
		}

		@SuppressLint("NewApi")
		private View bindBusItem(BusItemInfo busItemInfo, View convertView,
				ViewGroup parent, int position) {
			// Transit rows are the only ones whose inner views come through ViewHolderUtils and
			// whose station list is rebuilt on every bind.
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = null;
			if (convertView != null) {
				view = convertView;
			} else {
				view = inflater.inflate(R.layout.bus_detail_transit_item, null);
			}
			try {
				BusTransitInfo busTransitInfo = (BusTransitInfo) busItemInfo;

				TextView tv_shang_zhan = ViewHolderUtils.get(view,
						R.id.shang_zhan);
				TextView tv_xia_zhan = ViewHolderUtils.get(view, R.id.xia_zhan);
				TextView tv_first_last_bus = ViewHolderUtils.get(view,
						R.id.tv_first_last_bus);
				TextView tv_pass_stations = ViewHolderUtils.get(view,
						R.id.pass_stations);
				final ImageView iv_pass_stations = ViewHolderUtils.get(view,
						R.id.iv_pass_stations);

				final ViewGroup ll_bus_expand = ViewHolderUtils.get(view,
						R.id.ll_bus_expand);
				// The position tag is the key viewMap uses, so expanded state follows the list
				// position rather than the recycled view.
				ll_bus_expand.setTag(position);
				if (isExpendViewShow == 1) {
					ll_bus_expand.setVisibility(View.VISIBLE);
				} else if (isExpendViewShow == 2) {
					if (viewMap.containsKey(ll_bus_expand.getTag())) {
						ll_bus_expand.setVisibility(View.VISIBLE);
					} else {
						ll_bus_expand.setVisibility(View.GONE);
					}
				}
				LinearLayout ll_pass_stations = (LinearLayout) view
						.findViewById(R.id.ll_pass_stations);
				TextView tv_bus_name = ViewHolderUtils.get(view, R.id.bus_name);
				TextView bus_dest_name = ViewHolderUtils.get(view,
						R.id.bus_dest_name);
				TextView tv_bus_more = ViewHolderUtils.get(view, R.id.bus_alter);
				final ImageView transit_icon = ViewHolderUtils.get(view,
						R.id.transit_icon);

				String xia_zhan_str = "";
				String shang_zhan_str = "";

				// Only the first transit item supplies the boarding and alighting stations, times
				// and stop count.
				QHTransitItem transitItem = busTransitInfo.transitItems.get(0);
				xia_zhan_str = String.format("到 %s 下车",
						transitItem.getArrivalStation().getStationName());
				shang_zhan_str = String.format("在 %s 上车",
						transitItem.getDepartureStation().getStationName());
				tv_xia_zhan.setText(xia_zhan_str);
				tv_shang_zhan.setText(shang_zhan_str);

				String first_last_bus_str = "";
				String format_start = "";
				String format_end = "";
				// First and last departures are shown as 24-hour hours and minutes.
				SimpleDateFormat time_form = new SimpleDateFormat("HH:mm");
				format_start = time_form.format(transitItem.getStartTime());
				format_end = time_form.format(transitItem.getEndTime());
				first_last_bus_str = "首班" + format_start + "  " + "末班 "
						+ format_end;
				tv_first_last_bus.setText(first_last_bus_str);

				String pass_stations_str = "";
				int num = transitItem.getPassStationNum();
				// Shows one more than the intermediate-station count; for example, 3 pass stations
				// give 4站.
				String strNum = String.valueOf(num + 1);
				String strNumInstr = String.format("%s站", strNum);
				String timeStr = "（约"
						+ getTimeInstr((int) (transitItem.getTravelTime() / 60))
						+ "）";
				pass_stations_str = strNumInstr + timeStr;

				tv_pass_stations.setText(pass_stations_str);
				// With no intermediate stations there is nothing to expand, so the arrow is
				// hidden.
				if(num == 0){
					iv_pass_stations.setVisibility(View.GONE);
				}
				
				// Tapping the header toggles the station list through setExpandViewVisible, then
				// sets the arrow to point up when the list is open and down when it is closed.
				ll_pass_stations.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setExpandViewVisible(ll_bus_expand);
						isExpendViewShow = -1;
						if (ll_bus_expand.getVisibility() == View.VISIBLE) {
							
							iv_pass_stations.setBackground(mainView
									.getContext().getResources()
									.getDrawable(R.drawable.arrow_more_up));
							iv_pass_stations.getBackground().setAlpha(255);
						} else {
							iv_pass_stations.setBackground(mainView
									.getContext().getResources()
									.getDrawable(R.drawable.arrow_more_down));
							iv_pass_stations.getBackground().setAlpha(255);
						}
					}
				});
				// A recycled view still holds the previous row's stations, so they are cleared
				// before this row's stations are added.
				if (ll_bus_expand.getChildCount() > 0) {
					ll_bus_expand.removeAllViews();
				}

				// 现在的格式既有
				// "535内(北京南站-前姚路口西)"的长格式，也有
				// "356路(厢黄线：祁各庄南里-黄寺新居)（四惠）"的短格式
				try {
					// For example, 535内(北京南站-前姚路口西) gives the line name 535内, taken before the
					// first parenthesis, and the direction 前姚路口西, taken after the last hyphen and
					// dropping the final character. A name without these markers can throw, which
					// is caught so the rest of the row still binds.
					String stationName = transitItem.getName().split("\\(")[0];
					String subDest = transitItem.getName().substring(
							transitItem.getName().lastIndexOf("-") + 1,
							transitItem.getName().length() - 1);
					tv_bus_name.setText(String.format("乘坐%s", stationName));
					bus_dest_name.setText(String.format("(开往%s方向)", subDest));
					bus_dest_name.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				LinkedList<String> busNames = new LinkedList<String>();
				// Looks at most at items 1 and 2 as alternative lines.
				for (int i = 1; i < 3; i++) {
					if (i >= busTransitInfo.transitItems.size()) {
						break;
					}
					QHTransitItem transitItem2 = busTransitInfo.transitItems
							.get(i);
					if (transitItem2 == null) {
						continue;
					}
					// Items of type 公交 or 快速公交 go to the else branch and are listed by their name
					// up to the first parenthesis. Other items are listed by their full name.
					if (!"公交".equals(transitItem2.getTransitType())
							&& !"快速公交".equals(transitItem2.getTransitType())
							&&

							(!"市内换乘".equals(transitItem2.getTransitType()) || !"长途大巴"
									.equals(transitItem2.getTransitType()))) {
						busNames.add(transitItem2.getName());
					} else {
						try {
							String strDest = "";
							strDest = String.format("乘坐%s", transitItem2.getName()
									.split("\\(")[0]);
							String subDest2 = String.format(
									"(开往%s方向)",
									transitItem2.getName().substring(
											transitItem2.getName()
													.lastIndexOf("-") + 1,
											transitItem2.getName().length() - 1));

							strDest += subDest2;
						} catch (Exception e) {
							e.printStackTrace();
						}
						busNames.add(transitItem2.getName().split("\\(")[0] );
					}
				}
				// Alternatives are joined with a bullet and shown after 或; with none, the line is
				// hidden.
				String busOtherNames = TextUtils.join(" • ", busNames);
				if (TextUtils.isEmpty(busOtherNames)) {
					tv_bus_more.setVisibility(View.GONE);
				} else {
					tv_bus_more.setVisibility(View.VISIBLE);
					tv_bus_more.setText("或" + busOtherNames);
				}
				transit_icon.setImageResource(MapUtil.getTransitIcon(transitItem
						.getTransitType()));

				List<QHTransitStation> passStations = new ArrayList<QHTransitStation>();
				passStations = transitItem.getPassStations();
				// Adds one inflated row per intermediate station into the expandable group.
				for (int i = 0; i < passStations.size(); i++) {
					ViewGroup bus_group = (ViewGroup) LayoutInflater.from(
							mainView.getContext()).inflate(
							R.layout.bus_routine_detail_item_group,
							null);
					ImageView iv_bus_middle = (ImageView) bus_group
							.findViewById(R.id.iv_bus_middle);
					TextView bus_tv_middle = (TextView) bus_group
							.findViewById(R.id.tv_bus_middle);
					bus_tv_middle.setText(passStations.get(i)
							.getStationName());

					bus_group.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					ll_bus_expand.addView(bus_group);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	@Override
	protected void initAfterSetMainView(ListView mainView) {

	}

	/**
	 * Maps a transit row's position to its expand view while that row is open;
	 * setExpandViewVisible adds and removes entries.
	 */
	private HashMap viewMap = new HashMap();

	/**
	 * Requires mainView's context to be a FragmentActivity. If neither routine fragment is found,
	 * the method returns early and keeps the previous list and route.
	 */
	public void setQHTransitRoute(QHTransitRoute transitRoute) {
		this.transitRoute = transitRoute;

		FragmentActivity activity = (FragmentActivity) mainView.getContext();
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		RoutineFragment routineFragment = (RoutineFragment) fragmentManager
				.findFragmentByTag("RoutineFragment");
		RoutineResultFragment routineResultFragment = (RoutineResultFragment) fragmentManager
				.findFragmentByTag("RoutineResultFragment");
		PoiInfo startPoi = null;
		PoiInfo endPoi = null;
		if (routineResultFragment != null) {
			// When the result fragment is attached, its static start and end POIs take priority
			// over those of RoutineFragment.
			startPoi = RoutineResultFragment.start_poi;
			endPoi = RoutineResultFragment.end_poi;
		} else if (routineFragment != null) {
			startPoi = routineFragment.getStartPoi();
			endPoi = routineFragment.getEndPoi();
		}else{
			return;
		}
		
		busItemInfos = new ArrayList<BusItemInfo>();
		busItemInfos.clear();
		StartItemInfo startItemInfo = new StartItemInfo();
		startItemInfo.poiInfo = startPoi;
		busItemInfos.add(startItemInfo);

		int id = 1;
		// Builds a start label with code-assigned id 1, which onClick maps to segment index 0.
		TextView tv_start = new TextView(mainView.getContext());
		tv_start.setId(id++);
		tv_start.setPadding(0, DisplayUtils.toPixel(15),
				DisplayUtils.toPixel(10), DisplayUtils.toPixel(15));
		tv_start.setTextColor(mainView.getContext().getResources()
				.getColor(R.color.clr_999999));
		tv_start.setText(startPoi.name);
		tv_start.setTextSize(1, 14);
		tv_start.setSingleLine();
		tv_start.setEllipsize(TextUtils.TruncateAt.END);
		tv_start.setOnClickListener(this);
		LinearLayout.LayoutParams lp_start = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv_start.setLayoutParams(lp_start);
		LinearLayout.LayoutParams start_pics = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		start_pics.gravity = Gravity.CENTER;
		ImageView iv_start = new ImageView(mainView.getContext());
		iv_start.setImageResource(R.drawable.qidian);
		iv_start.setScaleType(ScaleType.CENTER);
		iv_start.setLayoutParams(start_pics);

		List<QHTransitSegment> list = transitRoute.getSegmentList();
		for (int i = 0; i < list.size(); i++) {
			QHTransitSegment segment = list.get(i);
			QHTransitSegment.QHWalkItem walkItem = segment.getWalk();
			List<QHTransitSegment.QHTransitItem> transitItems = segment
					.getTransit();

			// 有可能步骤的距离很短，是不显示步骤的：起点、终点处不到1米的步行不是换乘。
			if (walkItem != null && walkItem.getWalkRoute() != null
					&& (walkItem.getWalkRoute().getDistance() > 1 || (i > 0 && i < list.size() - 1))) {
				QHWalkRoute walkRoute = walkItem.getWalkRoute();
				WalkInfo walkInfo = new WalkInfo();
				walkInfo.travelTime = walkRoute.getTravelTime();
				walkInfo.walkDist = walkRoute.getDistance();
				walkInfo.dest = null;
				// 最后一段路是步行，直接跟终点匹配
				if (i == list.size() - 1) {
					String stationName = "";
					if (transitItems == null || transitItems.size() == 0) {
						stationName = endPoi.name;
					} else {
						stationName = transitItems.get(transitItems.size() - 1)
								.getDepartureStation().getStationName();
						stationName = this.dealstationName(stationName);
					}
					walkInfo.dest = endPoi;
					busItemInfos.add(walkInfo);
				} else if (transitItems != null && transitItems.size() != 0) {
					// 一般来说，有步行，这个路段一定有transitItem,有transitItems
					// 如果transitItems是null 或者size是0，显然是有问题的，在最后一站的时候，就处理这个问题
					String stationName = transitItems
							.get(transitItems.size() - 1).getDepartureStation()
							.getStationName();
					stationName = this.dealstationName(stationName);
					// For other segments, the walk destination is a POI at the first polyline
					// point of the segment's last transit item, named after its departure station
					// with 站 appended.
					List<LatLng> latLngs = transitItems
							.get(transitItems.size() - 1).getPolyline();
					walkInfo.dest = MapUtil.getPoiInfo(latLngs.get(0),
							stationName);
					busItemInfos.add(walkInfo);
				}
			}
			// Transit items are added after the segment's walk, so each walk row precedes the ride
			// it leads to.
			if (transitItems != null && transitItems.size() > 0) {
				BusTransitInfo busTransitInfo = new BusTransitInfo();
				busTransitInfo.transitItems = transitItems;
				busItemInfos.add(busTransitInfo);
			}
		}

		EndItemInfo endItemInfo = new EndItemInfo();
		endItemInfo.poiInfo = endPoi;
		busItemInfos.add(endItemInfo);
	}

	/**
	 * Each call creates a new adapter sharing the controller's list and passes it the current
	 * expendViewShow.
	 */
	public void setAdapter() {
		BusItemInfoAdapter busItemInfoAdapter = new BusItemInfoAdapter();
		busItemInfoAdapter.setExpendViewShow(expendViewShow);
		busItemInfoAdapter.setBusItemInfos(busItemInfos);

		if (mainView.getAdapter() != null) {
			mainView.setAdapter(null);
		}

		mainView.setAdapter(busItemInfoAdapter);
	}

	@SuppressLint("ResourceType")
	@Override
	public void onClick(View v) {
		// 只处理代码里分配的 id，资源 id 从 0x7F000000 开始
		if (v.getId() < 0x7F000000) {
			DotUtils.onEvent("fdview_busing_route");
			this.onBusDetailItemClicked(v.getId() - 1);
		}

	}

	private void onBusDetailItemClicked(int i) {
		MapManager mapMgr = mapMediator.getMapManager();
		// Passes the current route and a zero-based segment index to the map manager.
		mapMgr.go2BusFenduan(transitRoute, i);
	}

	private String dealstationName(String stationName) {
		// For example, 西单 becomes 西单站, while 北京南站 is left unchanged.
		if (!stationName.endsWith("站")) {
			stationName += "站";
		}
		return stationName;
	}

	/**
	 * Toggles the row's station list and keeps viewMap in step, so mode 2 can restore the open
	 * rows when views are rebound.
	 */
	private void setExpandViewVisible(ViewGroup ll_bus_expand) {
		if (ll_bus_expand.getVisibility() == View.VISIBLE) {
			ll_bus_expand.setVisibility(View.GONE);
			viewMap.remove(ll_bus_expand.getTag());
		} else {
			ll_bus_expand.setVisibility(View.VISIBLE);
			viewMap.put(ll_bus_expand.getTag(), ll_bus_expand);
		}
	}
}
