package com.solrotro.demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.List;

/**
 * 室内 POI 搜索结果列表：每行名称与楼层，以及"查看"与"到这去"两个按钮。
 */
public class POIAdapter extends BaseAdapter {

    public interface OnItemButtonClickListener {
        void onWatchClick(POI poi);

        void onNaviClick(POI poi);
    }

    private final Context context;
    private List<POI> pois = new ArrayList<POI>();
    private OnItemButtonClickListener listener;

    public POIAdapter(Context context) {
        this.context = context;
    }

    public void update(List<POI> pois) {
        this.pois = pois == null ? new ArrayList<POI>() : pois;
        notifyDataSetChanged();
    }

    public void setOnItemButtonClickListener(OnItemButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public POI getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.i_search_item, parent, false);
        final POI poi = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(poi.getName());
        ((TextView) view.findViewById(R.id.floor)).setText(poi.getFloor());
        view.findViewById(R.id.watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWatchClick(poi);
                }
            }
        });
        view.findViewById(R.id.navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNaviClick(poi);
                }
            }
        });
        return view;
    }
}
