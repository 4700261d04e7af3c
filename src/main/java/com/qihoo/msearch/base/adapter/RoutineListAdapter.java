/*
 * Feeds route result panels to a Gallery that wraps around the routes. With more than one route,
 * getCount reports size times SCALE_TIMES_FOR_LOOP, and each position maps back to a route through
 * position % size. Every getView call builds a new RoutineResultInfoController bound to the row
 * and to the mediator from mapManager. setSize and setMapManager must therefore be called before
 * views are requested.
 */
package com.qihoo.msearch.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.qihoo.msearch.base.control.RoutineResultInfoController;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;

public class RoutineListAdapter extends BaseAdapter {
    private int size;
    public final static int SCALE_TIMES_FOR_LOOP = 1000000;

    @Override
    public int getCount() {
        // A single route gives exactly one item with no wrapping, while size 3 gives 3,000,000
        // positions.
        return size == 1 ? 1 : size*SCALE_TIMES_FOR_LOOP;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.routine_result_panel, null);
        }
        RoutineResultInfoController routineResultInfoController = new RoutineResultInfoController();
        routineResultInfoController.setIndex(position%size);
        routineResultInfoController.setMediator (mapManager.getMapMediator() );
        routineResultInfoController.setTag("RoutineResultFragment");
        // The icon is shown only when there is more than one route to scroll between.
        routineResultInfoController.setShowIcon(getSize() == 1 ? false:true);
        routineResultInfoController.setMainView((RelativeLayout) convertView);
        // Each panel spans the screen width less toPixel(10) on each side, at a fixed height of
        // toPixel(90).
        int w = DisplayUtils.screenWidth()- DisplayUtils.toPixel(10)*2;
        int h = DisplayUtils.toPixel(90);
        convertView.setLayoutParams(new Gallery.LayoutParams(w, h));
        return convertView;
    }

    private MapManager mapManager;

    public MapManager getMapManager() {
        return mapManager;
    }

    public void setMapManager(MapManager mapManager) {
        this.mapManager = mapManager;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
