/*
 * Turns a transit route into a vertical list of rows for a ListView. setQHTransitRoute finds the
 * fragment tagged "RoutineFragment" to get the start and end points. It then walks the route's
 * segments, emitting a start row, an optional walk row and an optional bus row per segment, and an
 * end row, and installs an adapter over that list. The adapter picks one layout per row type. Walk
 * rows can start walking navigation to the row's destination, and clicks on views with ids
 * starting from 1 open the matching route segment through the map manager. When the fragment is
 * missing, the route is stored but the list is left unchanged.
 */
package com.qihoo.msearch.base.control;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHWalkRoute;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 公交详情
 */
@Deprecated
public class CityBusInfoViewController extends ViewController<ListView> implements View.OnClickListener {

    /**
     * Prefix for this controller's debug log lines.
     */
    public static final String Tag = "BusDetailInfoViewController1";
    /**
     * Route from the last setQHTransitRoute call; segment clicks pass it, with the segment index,
     * to the map manager.
     */
    private QHTransitRoute transitRoute;

    @Override
    protected void initAfterSetMainView(ListView mainView) {

    }

    public void setQHTransitRoute(QHTransitRoute transitRoute) {
        LogUtils.d(Tag + " setQHTransitRoute ");
        this.transitRoute = transitRoute;
        // The cast assumes mainView was created by a FragmentActivity.
        FragmentActivity hostActivity = (FragmentActivity) mainView.getContext();
        FragmentManager supportFragmentManager = hostActivity.getSupportFragmentManager();
        RoutineFragment routineFragment = (RoutineFragment) supportFragmentManager.findFragmentByTag("RoutineFragment");
        if (null != routineFragment) {
            SearchResult.PoiInfo startPoi = routineFragment.getStartPoi();
            SearchResult.PoiInfo endPoi = routineFragment.getEndPoi();
            // Rows are kept in display order: start, then per segment an optional walk followed by
            // an optional bus, then end.
            ArrayList<BusItemInfo> busItemInfos = new ArrayList<BusItemInfo>();
            BusItemInfo start = new StartItemInfo();
            ((StartItemInfo) start).poiInfo = startPoi;
            busItemInfos.add(start);
            // Ids are handed out from 1 upward, staying far below resource ids, which is how
            // onClick recognizes them.
            int id = 1;
            TextView tvStart = new TextView(mainView.getContext());
            tvStart.setId(id++);
            tvStart.setPadding(0, DisplayUtils.toPixel(15), DisplayUtils.toPixel(10), DisplayUtils.toPixel(15));
            tvStart.setTextColor(Color.parseColor("#999999"));
            tvStart.setText(startPoi.name);
            tvStart.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            tvStart.setSingleLine();
            tvStart.setEllipsize(TextUtils.TruncateAt.END);
            tvStart.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvStart.setLayoutParams(params);
            //显示时光标在中间对齐
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            ImageView imageView = new ImageView(mainView.getContext());
            imageView.setImageResource(R.drawable.qidian);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setLayoutParams(params);
            // Segments are handled in order; each can add up to two rows.
            List<QHTransitSegment> segmentList = transitRoute.getSegmentList();
            for (int i = 0; i < segmentList.size(); i++) {
                QHTransitSegment qhTransitSegment = segmentList.get(i);
                QHTransitSegment.QHWalkItem walk = qhTransitSegment.getWalk();
                List<QHTransitSegment.QHTransitItem> transit = qhTransitSegment.getTransit();

                // 起点、终点处不到1米的步行不是换乘，不显示
                if (null != walk && walk.getWalkRoute() != null
                        && (walk.getWalkRoute().getDistance() > 1 || (i > 0 && i < segmentList.size() - 1))) {
                    QHWalkRoute walkRoute = walk.getWalkRoute();
                    BusItemInfo walkInfo = new WalkInfo();
                    ((WalkInfo) walkInfo).walkDist = walkRoute.getDistance();
                    ((WalkInfo) walkInfo).dest = null;
                    // The final walk segment leads to the end point when it has no transit, and
                    // otherwise to the boarding station.
                    if (i == segmentList.size() - 1) {//末尾步行，终点
                        String stationName = null;
                        // A final segment with no transit means the walk ends at the route's end
                        // point.
                        if (null == transit || transit.size() == 0) {
                            stationName = endPoi.name;
                            ((WalkInfo) walkInfo).dest = endPoi;
                        } else {
                            // The walk leads to the departure station of the segment's last
                            // transit item, named with a "站" suffix and placed at the first point
                            // of that item's polyline, so that polyline must not be empty.
                            stationName = transit.get(transit.size() - 1).getDepartureStation().getStationName();
                            stationName = dealstationName(stationName);
                            List<LatLng> polyline = transit.get(transit.size() - 1).getPolyline();
                            ((WalkInfo) walkInfo).dest = MapUtil.getPoiInfo(polyline.get(0), stationName);
                        }
                        busItemInfos.add(walkInfo);
                    } else {
                        // A walk in an earlier segment with no transit gets no row at all; only
                        // walks that lead to a boarding station are listed.
                        if (transit == null || transit.size() == 0) {

                        } else {
                            String stationName = transit.get(transit.size() - 1).getDepartureStation().getStationName();
                            stationName = dealstationName(stationName);
                            List<LatLng> polyline = transit.get(transit.size() - 1).getPolyline();
                            ((WalkInfo) walkInfo).dest = MapUtil.getPoiInfo(polyline.get(0), stationName);
                            busItemInfos.add(walkInfo);
                        }
                    }
                }

                // All transit items of a segment share one bus row: the first is drawn as the main
                // line and up to two more as alternatives.
                if (null != transit && transit.size() > 0) {
                    BusItemInfo busItemInfo = new BusTransitInfo();
                    ((BusTransitInfo) busItemInfo).transitItems = transit;
                    busItemInfos.add(busItemInfo);
                }
            }

            // The end row is always appended last, after every segment.
            BusItemInfo end = new EndItemInfo();
            ((EndItemInfo) end).poiInfo = endPoi;
            busItemInfos.add(end);
            // The adapter is an inner class so its walk button can reach this controller's
            // mapMediator.
            BusItemInfoAdapter busItemInfoAdapter = this.new BusItemInfoAdapter();
            busItemInfoAdapter.setBusItemInfos(busItemInfos);
            mainView.setAdapter(busItemInfoAdapter);
        }


    }

    @Override
    public void onClick(View view) {
        // ids below the resource id range are the ones assigned in setQHTransitRoute
        if (view.getId() < 2130706432) {
            DotUtils.onEvent("fdview_busing_route");
            // Ids start at 1, so subtracting 1 gives the segment index: id 1 maps to segment 0.
            onBusDetailItemClicked(view.getId() - 1);
        }
    }

    private void onBusDetailItemClicked(int i) {
        MapManager mapManager = mapMediator.getMapManager();
        mapManager.go2BusFenduan(transitRoute, i);
    }

    /**
     * Appends "站" only when missing, e.g. "西单" becomes "西单站" while "西单站" is unchanged; a null name
     * throws a NullPointerException.
     */
    private String dealstationName(String stationName) {
        if (!stationName.endsWith("站")) {
            stationName += "站";
        }
        return stationName;
    }

    /**
     * Adapter over the flat row list, choosing a layout and binder from each row's type.
     */
    public class BusItemInfoAdapter extends BaseAdapter {
        private ArrayList<BusItemInfo> busItemInfos;

        @Override
        public int getItemViewType(int position) {
            // Maps types 1 to 4 onto 0 to 3, which must stay below getViewTypeCount. ListView
            // therefore recycles a view only into a row of the same type, which the binders rely
            // on when reusing the convertView.
            if (busItemInfos == null) return 0;
            BusItemInfo busItemInfo = busItemInfos.get(position);
            return busItemInfo.type - 1;
        }

        @Override
        public int getViewTypeCount() {
            // One view type for each of the four TYPE constants in BusItemInfo.
            return 4;
        }

        @Override
        public int getCount() {
            return busItemInfos == null ? 0 : busItemInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return busItemInfos != null ? busItemInfos.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Dispatches on the row type; a type matching no constant yields null.
            BusItemInfo busItemInfo = busItemInfos.get(i);
            LogUtils.d(Tag + " getView ");
            View result = null;
            if (busItemInfo.type == BusItemInfo.TYPE_BUS) {
                result = bindBusItem(busItemInfo, view, viewGroup);
            } else if (busItemInfo.type == BusItemInfo.TYPE_WALK) {
                result = bindWalkItem(busItemInfo, view, viewGroup);
            } else if (busItemInfo.type == BusItemInfo.TYPE_END) {
                result = bindEndBusItem(busItemInfo, view, viewGroup);
            } else if (busItemInfo.type == BusItemInfo.TYPE_START) {
                result = bindStartBusItem(busItemInfo, view, viewGroup);
            }
            return result;
        }

        public ArrayList<BusItemInfo> getBusItemInfos() {
            return busItemInfos;
        }

        public void setBusItemInfos(ArrayList<BusItemInfo> busItemInfos) {
            this.busItemInfos = busItemInfos;
        }

        /**
         * The start layout's root is cast straight to a TextView, so that layout must be a single
         * TextView.
         */
        private View bindStartBusItem(BusItemInfo busItemInfo, View view, ViewGroup viewGroup) {
            StartItemInfo startItemInfo = (StartItemInfo) busItemInfo;
            TextView tv;
            if (null == view) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.bus_detail_qidian, null);
            }
            tv = (TextView) view;
            tv.setText(startItemInfo.poiInfo.name);
            return tv;
        }

        /**
         * Same pattern as the start row, using the end layout and end point name.
         */
        private View bindEndBusItem(BusItemInfo busItemInfo, View view, ViewGroup viewGroup) {
            EndItemInfo endItemInfo = (EndItemInfo) busItemInfo;
            TextView tv;
            if (null == view) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.bus_detail_zhongdian, null);
            }
            tv = (TextView) view;
            tv.setText(endItemInfo.poiInfo.name);
            return tv;
        }

        private View bindWalkItem(BusItemInfo busItemInfo, View view, ViewGroup viewGroup) {
            WalkInfo walkInfo = (WalkInfo) busItemInfo;
            if (null == view) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.bus_detail_walking, null);
            }
            TextView walkingDesc = (TextView) view.findViewById(R.id.walking_desc);

            View walkButton = view.findViewById(R.id.walk_button);
            String description;
            // Walks over 1 m show the distance and a navigation button; shorter ones read "同站换乘"
            // and hide the button.
            if (walkInfo.walkDist > 1) {

                description = String.format("步行约%s", MapUtil.getDistInstr3((int) walkInfo.walkDist));
                walkButton.setVisibility(View.VISIBLE);
                // The current row is stored as the button's tag so that a recycled button
                // navigates to this row's destination, not an earlier one.
                walkButton.setTag(walkInfo);
                walkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WalkInfo tag = (WalkInfo) view.getTag();
                        SearchResult.PoiInfo myPoi = mapMediator.getMyPoi();
                        // Starts walking navigation from the user's position to the destination
                        // chosen when the list was built.
                        mapMediator.getMapManager().go2quicknavigate("BusDetailInfoViewController1", myPoi, tag.dest, QHNavi.kTravelByWalking);
                    }
                });
            } else {
                description = "同站换乘";
                walkButton.setVisibility(View.GONE);
            }
            walkingDesc.setText(description);
            return view;
        }

        private View bindBusItem(BusItemInfo busItemInfo, View view, ViewGroup viewGroup) {
            BusTransitInfo busTransitInfo = (BusTransitInfo) busItemInfo;
            TextView tv_shang_zhan;
            TextView tv_xia_zhan;
            if (null == view) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.bus_detail_transit_item, null);
            }
            tv_shang_zhan = (TextView) view.findViewById(R.id.shang_zhan);
            tv_xia_zhan = (TextView) view.findViewById(R.id.xia_zhan);
            // The first transit item is the main line shown with its boarding and alighting
            // stations.
            QHTransitSegment.QHTransitItem transitItem = busTransitInfo.transitItems.get(0);
            tv_shang_zhan.setText(transitItem.getDepartureStation().getStationName());
            tv_xia_zhan.setText(transitItem.getArrivalStation().getStationName());
            TextView tv_pass_stations = (TextView) view.findViewById(R.id.pass_stations);
            int passStationNum = transitItem.getPassStationNum();
            // Shows one more than getPassStationNum; for example, 5 is shown as "经6站".
            String pass_desc = String.format("经%s站", String.valueOf(passStationNum + 1));
            tv_pass_stations.setText(pass_desc);
            TextView tv_bus_name = (TextView) view.findViewById(R.id.bus_name);
            // The line name is cut before its first '('; a name without '(' is kept whole.
            tv_bus_name.setText(String.format("乘坐%s", transitItem.getName().split("\\(")[0]));
            TextView tv_bus_more = (TextView) view.findViewById(R.id.bus_alter);
            LinkedList<String> stringLinkedList = new LinkedList<String>();
            // Looks at most at indices 1 and 2, so no more than two alternatives are listed.
            for (int k = 1; k < 3 && k < busTransitInfo.transitItems.size(); k++) {
                QHTransitSegment.QHTransitItem alternativeItem = busTransitInfo.transitItems.get(k);
                if (null != alternativeItem) {
                    // For the "公交" and "快速公交" types the name is cut before '(' like the main line;
                    // other names are kept whole.
                    if ("公交".equals(alternativeItem.getTransitType()) || "快速公交".equals(alternativeItem.getTransitType()) || ("市内换乘".equals(alternativeItem.getTransitType()) && "长途大巴".equals(alternativeItem.getTransitType()))) {
                        stringLinkedList.add(alternativeItem.getName().split("\\(")[0]);
                    } else {
                        stringLinkedList.add(alternativeItem.getName());
                    }
                }
            }
            // With no alternatives the joined text is empty and the line is hidden; otherwise the
            // names are shown after "或", separated by " ● ".
            String join = TextUtils.join(" ● ", stringLinkedList);
            if (TextUtils.isEmpty(join)) {
                tv_bus_more.setVisibility(View.GONE);
            } else {
                tv_bus_more.setVisibility(View.VISIBLE);
                tv_bus_more.setText("或" + join);
            }
            LogUtils.d(Tag + " transitItem.getTransitType() = " + transitItem.getTransitType());
            LogUtils.d(Tag + " transitItem.getName() = " + transitItem.getName());
            ImageView imageView = (ImageView) view.findViewById(R.id.transit_icon);

            // The icon is chosen from the main item's transit type.
            imageView.setImageResource(MapUtil.getTransitIcon(transitItem.getTransitType()));
            return view;
        }
    }

    /**
     * Row for a walking leg: its distance and where it leads, used by the navigation button.
     */
    public class WalkInfo extends BusItemInfo {

        public WalkInfo() {
            type = BusItemInfo.TYPE_WALK;
        }

        /**
         * 步行距离
         */
        public float walkDist;
        /**
         * 步行目的地
         */
        public SearchResult.PoiInfo dest;

    }

    /**
     * Row for the route's start point.
     */
    public class StartItemInfo extends BusItemInfo {

        public StartItemInfo() {
            this.type = BusItemInfo.TYPE_START;
        }

        /**
         * 起点
         */

        public SearchResult.PoiInfo poiInfo;

    }

    /**
     * Row for the route's end point.
     */
    public class EndItemInfo extends BusItemInfo {

        public EndItemInfo() {
            type = BusItemInfo.TYPE_END;
        }

        /**
         * 终点
         */

        public SearchResult.PoiInfo poiInfo;

    }

    /**
     * Row for one segment's transit options.
     */
    public class BusTransitInfo extends BusItemInfo {

        public BusTransitInfo() {
            type = BusItemInfo.TYPE_BUS;
        }

        /**
         * 该路段的公交线路，第一条为主线路
         */

        public List<QHTransitSegment.QHTransitItem> transitItems;

    }

    /**
     * Base of all row kinds. Each subclass constructor sets type; the values must stay 1 to 4 and
     * contiguous because getItemViewType subtracts 1 from them.
     */
    public class BusItemInfo {
        public final static int TYPE_START = 1;
        public final static int TYPE_END = 2;
        public final static int TYPE_WALK = 3;
        public final static int TYPE_BUS = 4;

        /**
         * Left at 0 unless a subclass constructor sets it, and 0 would give view type -1.
         */
        protected int type;

    }

}
