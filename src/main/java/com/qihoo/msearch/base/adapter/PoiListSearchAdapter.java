/*
 * Lists POI names as simple arrow rows, showing at most fold of them, and reports a tap on a row
 * by its position through OnSingleClickListener. setPoiInfoList replaces the list and the limit
 * without refreshing. Of the shown methods, only setSelectPosition calls notifyDataSetChanged.
 */
package com.qihoo.msearch.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

public class PoiListSearchAdapter extends BaseAdapter {

    private List<SearchResult.PoiInfo> poiInfoList;
    private int defaultSelection = -1;
    /**
     * Upper bound on the rows shown; 0 shows none.
     */
    private int fold;
    private MapManager mapManager;
    private OnSingleClickListener clickListener;

    public List<SearchResult.PoiInfo> getPoiInfoList() {
        return poiInfoList;
    }

    public void setPoiInfoList(List<SearchResult.PoiInfo> poiInfoList, int fold) {
        this.poiInfoList = poiInfoList;
        this.fold = fold;
    }

    public void setSelectPosition(int position) {
        defaultSelection = position;
        notifyDataSetChanged();
    }

    public void setOnSingleClickListener(OnSingleClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; otherwise the smaller of size and fold. For example, 12
        // results with fold 5 give 5 rows, and 3 results give 3.
        return poiInfoList == null ? 0 : poiInfoList.size() > fold ? fold : poiInfoList.size();
    }

    @Override
    public Object getItem(int position){
        return poiInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SearchResult.PoiInfo poiInfo = poiInfoList.get(position);
        if(convertView == null){
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated with a null parent, so the root's layout_ attributes from XML are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.poi_info_panel_very_simple_arrow, null);
        }

        final TextView tv_poi_name = (TextView) convertView.findViewById(R.id.poi_name);
        tv_poi_name.setText(poiInfo.name);

        // The listener is set again on every bind so a recycled row reports its current position,
        // not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onClick(position);
                }
            }
        });

        return convertView;
    }

    public interface OnSingleClickListener{
        public void onClick(int position);
    }

    public MapManager getMapManager() {
        return mapManager;
    }

    public void setMapManager(MapManager mapManager) {
        this.mapManager = mapManager;
    }

}
