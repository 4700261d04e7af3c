/*
 * Binds the fallback row for results with no more specific holder. It marks the holder as a normal
 * item and relies on the base holder for every field, adding only the general default image.
 */
package com.qihoo.msearch.base.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

public class GeneralPoiInfoViewHolder extends PoiInfoBaseViewHolder {

    @Override
    public void bindView(View convertView) {
        // Set before the base bindView runs, so that call already sees it.
        isNormalItem = true;
        super.bindView(convertView);
    }

    @Override
    public void bindData(SearchResult.PoiInfo info, LatLng pointObj, int pos, MapListIndexInfo data, AdapterView.OnItemClickListener gridClickListener, OnBuslineClickListener clickListener) {
        super.bindData(info, pointObj, pos, data, gridClickListener, clickListener);
        displayImageIfNeeded(info, R.drawable.general_default);
    }
}
