package com.qihoo.msearch.base.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.qihoo.msearch.base.bean.MapListIndexInfo;

/**
 * Binds cinema rows: the rows of a restaurant (rating, price, offers, review tags), where the last
 * mark tells that seats can be chosen online.
 */
public class CenemaPoiInfoViewHolder extends FeastPoiInfoViewHolder {

    @Override
    public void bindData(SearchResult.PoiInfo info, LatLng pointObj, int pos, MapListIndexInfo data,
                         AdapterView.OnItemClickListener gridClickListener, OnBuslineClickListener clickListener) {
        super.bindData(info, pointObj, pos, data, gridClickListener, clickListener);
        if (info.detail != null && info.detail.movies_online_seat() > 0) {
            paiicon.setVisibility(View.VISIBLE);
        }
    }
}
