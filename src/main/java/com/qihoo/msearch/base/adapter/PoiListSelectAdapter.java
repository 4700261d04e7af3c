/*
 * Lists candidate places with name and address, plus a confirm area whose label depends on mode.
 * Tapping the confirm area reports the row position through OnConfirmClickListener. The row at
 * defaultSelection gets a highlighted background. setSelectPosition moves the highlight and
 * refreshes the list, while setPoiInfoList sets the list and mode without refreshing.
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

public class PoiListSelectAdapter extends BaseAdapter {

    private List<SearchResult.PoiInfo> poiInfoList;
    /**
     * Chooses the confirm label in getView; values not listed there get the generic label.
     */
    private int mode;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int defaultSelection = -1;
    private MapManager mapManager;
    private OnConfirmClickListener confirmClickListener;

    public List<SearchResult.PoiInfo> getPoiInfoList() {
        return poiInfoList;
    }

    public void setPoiInfoList(List<SearchResult.PoiInfo> poiInfoList, int mode) {
        this.poiInfoList = poiInfoList;
        this.mode = mode;
    }

    public void setSelectPosition(int position) {
        defaultSelection = position;
        notifyDataSetChanged();
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener){
        this.confirmClickListener = listener;
    }

    @Override
    public int getCount() {
        // Unlike PoiListSearchAdapter there is no cap, so every entry gets a row.
        return poiInfoList == null ? 0 : poiInfoList.size();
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

        SearchResult.SubPoi poiInfo = poiInfoList.get(position);
        if(convertView == null){
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.poi_info_panel_very_simple_select, null);
        }

        final TextView tv_poi_name = (TextView) convertView.findViewById(R.id.poi_name);
        tv_poi_name.setText(poiInfo.name);

        final TextView tv_poi_address = (TextView) convertView.findViewById(R.id.poi_address);
        tv_poi_address.setText(poiInfo.address);

        View right_view = convertView.findViewById(R.id.right_view);

        // Only the right-hand area reports confirmation, with the position captured for this bind;
        // the rest of the row has no click listener here.
        right_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmClickListener != null){
                    confirmClickListener.onConfirmClick(position);
                }
            }
        });

        final TextView tv_confirm = (TextView) convertView.findViewById(R.id.tv_confirm);

        // Several mode values share one label. 42, 16, 4, 8 and 10 give 设为家, and 43, 17, 5, 9 and
        // 11 give 设为公司. 21, 1 and 101 give the start label, and 22, 2 and 102 the end label. For
        // example, mode 102 shows 设为终点 and mode 0 falls through to the default.
        if(mode == 42
                || mode == 16
                || mode == 4
                || mode == 8
                || mode == 10){
            tv_confirm.setText("设为家");
        }else if(mode == 43
                || mode == 17
                || mode == 5
                || mode == 9
                || mode == 11){
            tv_confirm.setText("设为公司");
        }else if(mode == 21
                || mode == 1
                || mode == 101){
            tv_confirm.setText("设为起点");
        }else if(mode == 22
                || mode == 2
                || mode == 102){
            tv_confirm.setText("设为终点");
        }else if(mode == 23){
            tv_confirm.setText("设为途经点");
        }else if(mode == 12){
            tv_confirm.setText("加为收藏");
        }else if(mode == 41){
            tv_confirm.setText("加为常驻点");
        }else{
            // The spaces pad the generic label so it is wider than its two characters.
            tv_confirm.setText("  确定  ");
        }

        // The background is set on both branches, so a recycled row drops a highlight left from an
        // earlier position.
        if(position == defaultSelection) {
            convertView.setBackgroundResource(R.drawable.selector_history_pressed);
        }else {
            convertView.setBackgroundResource(R.drawable.selector_routine_history);
        }

        return convertView;
    }

    public interface OnConfirmClickListener{
        public void onConfirmClick(int position);
    }

    public MapManager getMapManager() {
        return mapManager;
    }

    public void setMapManager(MapManager mapManager) {
        this.mapManager = mapManager;
    }

}
