/*
 * Binds list rows for hospital results. Under a non-null detail it shows the category name and the
 * level text, hiding each view whose text is empty. The coupon badge is hidden in every case.
 * bindView must run first so the type, level and badge views are found, and the image is loaded
 * with the general default drawable.
 */
package com.qihoo.msearch.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

public class HospitalPoiInfoViewHolder extends PoiInfoBaseViewHolder {
    public static final String TYPE_FOOD = "12";
    TextView type;
    TextView level;
    ImageView huiicon;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        this.type = (TextView) view.findViewById(R.id.poi_type);
        this.level = (TextView) view.findViewById(R.id.poi_level);
        this.huiicon = (ImageView) view.findViewById(R.id.coupon_icon);
    }

    @Override
    public void bindData(SearchResult.PoiInfo info, LatLng pointObj, int pos, MapListIndexInfo data, AdapterView.OnItemClickListener gridClickListener, OnBuslineClickListener clickListener) {
        super.bindData(info, pointObj, pos, data, gridClickListener, clickListener);
        // Hidden up front on every call, so a hospital row never shows the coupon badge even when
        // card offers exist.
        this.huiicon.setVisibility(View.GONE);
        if (info.detail != null) {
            String typeString = null;
            // Example: a cat_new_name of exactly "医院(人)" is shown as "医院". Any other non-empty
            // name is shown unchanged, and a null or empty name hides the type view.
            if ("医院(人)".equals(info.cat_new_name)) {
                typeString = "医院";
            } else if (!TextUtils.isEmpty(info.cat_new_name)) {
                typeString = info.cat_new_name;
            }
            if (!TextUtils.isEmpty(typeString)) {
                this.type.setVisibility(View.VISIBLE);
                this.type.setText(typeString);
            } else {
                this.type.setVisibility(View.GONE);
            }
            // The level comes from the detail object, not the top-level result, and an empty value
            // hides the view.
            String levelString = info.detail.level;
            if (!TextUtils.isEmpty(levelString)) {
                this.level.setVisibility(View.VISIBLE);
                this.level.setText(levelString);
            } else {
                this.level.setVisibility(View.GONE);
            }
        } else {
            // With no detail both text views are hidden, since the badge was already hidden above.
            this.type.setVisibility(View.GONE);
            this.level.setVisibility(View.GONE);
        }
        displayImageIfNeeded(info, R.drawable.general_default);
    }
}
