package com.qihoo.msearch.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.map.R;

/**
 * Binds rows of housing estates: the category and the latest price of second-hand homes per square
 * metre, each hidden when it is unknown.
 */
public class CommunityPoiInfoViewHolder extends PoiInfoBaseViewHolder {
    TextView type;
    TextView price;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        type = (TextView) view.findViewById(R.id.community_type);
        price = (TextView) view.findViewById(R.id.community_price);
    }

    @Override
    public void bindData(SearchResult.PoiInfo info, LatLng pointObj, int pos, MapListIndexInfo data,
                         AdapterView.OnItemClickListener gridClickListener, OnBuslineClickListener clickListener) {
        super.bindData(info, pointObj, pos, data, gridClickListener, clickListener);
        if (!TextUtils.isEmpty(info.cat_new_name)) {
            type.setText(info.cat_new_name);
            type.setVisibility(View.VISIBLE);
        } else {
            type.setVisibility(View.GONE);
        }
        int latest = info.detail != null && info.detail.esf != null ? info.detail.esf.getLatestPrice() : 0;
        if (latest > 0) {
            price.setText(String.format("%s%d/㎡", CURRENCY_SIGN, latest));
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }
        fixTitleMaxWidth(0);
        displayImageIfNeeded(info, R.drawable.general_default);
    }
}
