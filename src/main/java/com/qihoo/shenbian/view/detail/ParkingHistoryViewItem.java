/*
 * Builds a list row for one parking record. The row lists up to five other saved parking records
 * that lie closer than BaseDist to the selected one, each labelled with its parking time. Tapping
 * a label opens that record's detail page through the map manager. The constructor takes the map
 * manager from the hosting context. getViewExtras then computes the nearby list once and hands it
 * to a ListView adapter when the row's view is bound.
 */
package com.qihoo.shenbian.view.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明：处理 停车历史的item
 */
public class ParkingHistoryViewItem extends AbstactListViewItem {

    // 多少米算临近
    public static float BaseDist = 100;
    /**
     * Kept for the row's lifetime; the constructor casts it to MapMediatorContainer to reach the
     * map manager.
     */
    private Context context;
    private DefaultListBean.Poi poi;
    protected MapManager mapManager;             //地图代理

    /**
     * setViewParams runs before the map manager lookup. If the context is not a
     * MapMediatorContainer, the cast fails and is caught, mapManager stays null, and taps on
     * history entries then do nothing.
     */
    public ParkingHistoryViewItem(DefaultListBean.Poi poi, Context context) {
        super(context);
        this.context = context;
        this.poi = poi;
        setViewParams();
        try {
            mapManager = ((MapMediatorContainer) context).getMapMediator().getMapManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_listview;
    }

    @Override
    public int getViewType() {
        return 19;
    }

    @Override
    public boolean uniqueInContext() {
        return false;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();

        // Final so the anonymous ViewExtra below can capture it; it is filled once per
        // getViewExtras call, not on every bind.
        final List<ParkingHistoryItem> listDetail = new ArrayList<ParkingHistoryViewItem.ParkingHistoryItem>();
        try {
            // If parkingItems is null or parkingIndex is out of range, this throws, the catch
            // below swallows it, and the list stays empty.
            FavoritesItem curItem = poi.parkingItems.get(poi.parkingIndex);
            int index = 0;
            // index counts accepted entries, not scanned ones, so at most five nearby records are
            // shown, taken in parkingItems order.
            for (int i = 0; i < poi.parkingItems.size() && index < 5; i++) {
                // The selected record is always at distance zero from itself, so it is skipped
                // rather than listed as its own neighbour.
                if (i == poi.parkingIndex) {
                    continue;
                }
                FavoritesItem item = poi.parkingItems.get(i);
                // Points are built with y as latitude and x as longitude for both records.
                float dist = MapUtil.calDistance(new LatLng(curItem.poiInfo.y, curItem.poiInfo.x), new LatLng(item.poiInfo.y, item.poiInfo.x));
                // Strictly less than: with BaseDist 100, a record 80 away is listed and one
                // exactly 100 away is not.
                if (dist < BaseDist) {
                    ParkingHistoryItem historyItem = new ParkingHistoryItem();
                    historyItem.title = String.format("%s : %s", "停车时间", item.poiDate);
                    // Stores the position in parkingItems, not in listDetail. Example: with
                    // parkingIndex 0 and records 1 and 3 nearby, rows 0 and 1 point back to
                    // indices 1 and 3.
                    historyItem.index = i; //parkingItems中的位置
                    listDetail.add(historyItem);
                    index++;
                }
            }
        } catch (Exception e) {
            // Entries added before a failure are kept, so a bad record part-way through still
            // leaves the earlier neighbours shown.
            e.printStackTrace();
        }

        ViewExtra listViewExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                ListView listView = (ListView) view;
                if (listView != null) {
                    // A fresh adapter is created on every bind over the same precomputed list.
                    ParkingHistoryAdapter adapter = new ParkingHistoryAdapter();
                    adapter.setItems(listDetail);
                    listView.setAdapter(adapter);
                }
            }
        };
        listViewExtra.setResId(R.id.detail_listView01).setVisible(true);
        viewExtras.add(listViewExtra);


        return viewExtras;
    }

    /**
     * One label row: the formatted parking-time title plus the record's position in
     * poi.parkingItems.
     */
    public class ParkingHistoryItem {

        public String title;
        public int index; //在收藏夹中的位置

    }

    /**
     * getView ignores convertView and builds a new TextView for every position.
     */
    public class ParkingHistoryAdapter extends BaseListAdapter<ParkingHistoryItem> {

        @TargetApi(16)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ParkingHistoryItem historyItem = (ParkingHistoryItem) getItem(position);
            TextView word = new TextView(parent.getContext());
            word.setText(historyItem.title);

            word.setTextColor(parent.getResources().getColor(R.color.normal_text));

            word.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            word.setPadding(DisplayUtils.toPixel(15), DisplayUtils.toPixel(4), 0, DisplayUtils.toPixel(1));
            word.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Fixed 44-unit row height, with padding 15 left, 4 top and 1 bottom in the same
            // units.
            word.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(44)));
            word.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Re-checks the stored index against the current list size at tap time,
                        // since the list is read again here rather than captured.
                        if (poi.parkingItems != null && historyItem.index < poi.parkingItems.size()) {
                            FavoritesItem item = poi.parkingItems.get(historyItem.index);
                            // Without a map manager nothing happens, and the click event is not
                            // logged either.
                            if (mapManager != null) {
                                DotUtils.onEvent("cl_parkhistory_parkdetail");
                                // The detail page is built from the tapped parking record itself,
                                // not from the selected one.
                                SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithFrequencyAddress(item);
                                mapManager.go2SingleAndDetail("ClickAndDetailFragment", singleAndDetailInfo);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return word;
        }
    }

}
