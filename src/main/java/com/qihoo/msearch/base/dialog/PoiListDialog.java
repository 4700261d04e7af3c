/*
 * Shows a search result as a pickable list and hands the chosen place to the route fragments. The
 * constructor builds a plain Dialog, titles it from the arg code and fills a PoiListAdapter from
 * filterSearchResult. That list holds bus and subway stations, one per kind and name, first, then
 * the ordinary places. onItemClick finds the fragments by tag in the hosting FragmentActivity and
 * passes them the chosen PoiInfo with the same arg. For arg 1 or 2 it also triggers the route
 * query. The dialog appears only once show is called.
 */
package com.qihoo.msearch.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.BusStation;
import com.norbelix.mobile.lbs.search.SearchResult.Busline;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PoiListDialog implements OnItemClickListener {

    public static final String start_title = "您要找的起点是:";

    public static final String end_title = "您要找的终点是:";

    public static final String else_title = "您要找的是:";

    private Dialog dialog;

    /**
     * Role code for the pick: 1 gives the start title and 2 the end title, and both also run the
     * query after a pick. Any other value gives the generic title. Codes 21, 22 and 23 also feed
     * RoutineResultFragment.
     */
    private int arg;

    public PoiListDialog(Activity ctx, SearchResult searchResult, int arg) {
        this.arg = arg;
        dialog = new Dialog(ctx, R.style.QihooDialogWithoutPop);

        LayoutInflater inflater = ctx.getLayoutInflater();
        // Inflated without a parent, then set as the dialog's whole content.
        View view = inflater.inflate(R.layout.dialog_poi_list, null);
        dialog.setContentView(view);

        TextView tv_title = (TextView) view.findViewById(R.id.poi_list_title);
        if (arg == 1) {
            tv_title.setText(start_title);
        } else if (arg == 2) {
            tv_title.setText(end_title);
        } else {
            tv_title.setText(else_title);
        }

        ListView lv_poi_list = (ListView) view.findViewById(R.id.lv_poi_list);
        PoiListAdapter poiListAdapter = new PoiListAdapter();
        poiListAdapter.setPoiList(filterSearchResult(searchResult));
        lv_poi_list.setAdapter(poiListAdapter);
        lv_poi_list.setOnItemClickListener(this);
    }

    /**
     * Stations from every bus line become PoiInfo entries named "station(kind)", keyed by kind
     * plus station name. A station served by several lines therefore appears once, holding the
     * coordinates of the last line that listed it. For example, two bus lines that both stop at X
     * yield a single bus-station entry for X.
     */
    private List<PoiInfo> filterSearchResult(SearchResult searchResult) {
        List<PoiInfo> result = new ArrayList<PoiInfo>();

        Map<String, PoiInfo> busStations = new HashMap<String, PoiInfo>();
        // 查询公交站结果
        List<Busline> buslineList = searchResult.getBuslineList();
        if (buslineList != null) {
            for (Busline busline : buslineList) {
                // 判断这个站是地铁站还是公交站
                String desc;
                // MapUtil.isDitie judges the line by its name and chooses the subway or bus label
                // for all of that line's stations.
                if (MapUtil.isDitie(busline.name)) {
                    desc = "地铁站";
                } else {
                    desc = "公交车站";
                }
                List<BusStation> buslineStation = busline.buslineStation;
                // Each line's station list is iterated without a null check, so every line in the
                // result must carry one.
                for (BusStation busStation : buslineStation) {
                    String key = String.format("%s%s", desc, busStation.name);
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.name = String.format("%s(%s)", busStation.name, desc);
                    poiInfo.x = busStation.x;
                    poiInfo.y = busStation.y;
                    busStations.put(key, poiInfo);
                }
            }
        }

        // HashMap iteration order is unspecified, so the stations come out in no fixed order
        // rather than line by line.
        LinkedList<PoiInfo> busResult = new LinkedList<PoiInfo>();
        Set<Entry<String, PoiInfo>> entrySet = busStations.entrySet();
        for (Entry<String, PoiInfo> entry : entrySet) {
            busResult.add(entry.getValue());
        }

        // 公交站查询结果排在最前面
        result.addAll(busResult);

        // 查询地点结果
        List<PoiInfo> list = searchResult.getList();
        // Places go after the stations. A null or empty place list leaves only stations, and with
        // no stations either the dialog shows an empty list.
        if (list != null && list.size() > 0) {
            result.addAll(list);
        }

        return result;
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's context must be a FragmentActivity hosting a fragment tagged
        // "RoutineFragment"; that fragment receives every pick, including codes 21 to 23.
        FragmentActivity fragmentActivity = (FragmentActivity) parent.getContext();
        RoutineFragment routineFragment = (RoutineFragment) fragmentActivity.getSupportFragmentManager()
                .findFragmentByTag("RoutineFragment");
        ListView listView = (ListView) parent;
        PoiListAdapter poiListAdapter = (PoiListAdapter) listView.getAdapter();
        // The position indexes straight into the adapter's list, which is the filtered list built
        // in the constructor.
        PoiInfo poiInfo = poiListAdapter.getPoiList().get(position);
        routineFragment.setPoiInfo(poiInfo, this.arg);
        // The fragment already holds the place before the dialog closes, and the query runs only
        // after the dismissal.
        dialog.dismiss();
        // 点击查询按钮
        if (this.arg == 1 || this.arg == 2) {
            routineFragment.preChaxunClicked();
        }
        // Codes 21 to 23 also update the fragment tagged "RoutineResultFragment", which must be
        // attached at that moment; it receives the same item as RoutineFragment.
        if (arg == 23 || arg == 21 || arg == 22) {
            RoutineResultFragment routineResultFragment = (RoutineResultFragment) fragmentActivity
                    .getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
            ListView listViewR = (ListView) parent;
            PoiListAdapter poiListAdapter2 = (PoiListAdapter) listViewR.getAdapter();
            PoiInfo poiInfo2 = poiListAdapter2.getPoiList().get(position);
            routineResultFragment.setPoiInfo(poiInfo2, this.arg);
        }
    }

    /**
     * Lists the PoiInfo entries given to setPoiList; with no list set it reports zero rows.
     */
    public static class PoiListAdapter extends BaseAdapter {

        private List<PoiInfo> poiList;

        @Override
        public int getCount() {
            return poiList == null ? 0 : poiList.size();
        }

        @Override
        public Object getItem(int position) {
            return poiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and only a fresh row is inflated. For that, the
            // parent's context must be an Activity.
            if (convertView == null) {
                Activity ctx = (Activity) parent.getContext();
                LayoutInflater inflater = ctx.getLayoutInflater();
                convertView = inflater.inflate(R.layout.poi_list_item, null);
            }

            PoiInfo poiInfo = poiList.get(position);
            TextView tv_poi_name = (TextView) convertView.findViewById(R.id.poi_name);
            TextView tv_poi_address = (TextView) convertView.findViewById(R.id.poi_address);
            tv_poi_name.setText(poiInfo.name);
            // Station entries built by filterSearchResult never get an address assigned, so that
            // line carries no value set by this class for them.
            tv_poi_address.setText(poiInfo.address);

            return convertView;
        }

        public List<PoiInfo> getPoiList() {
            return poiList;
        }

        public void setPoiList(List<PoiInfo> poiList) {
            this.poiList = poiList;
        }

    }
}
