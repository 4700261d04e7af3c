/*
 * Binds list rows for gas-station results. After the base holder fills the common fields, it shows
 * the category name and the level text when present, and shows a coupon badge when the detail
 * carries card offers. bindView must run before bindData so the three views exist when they are
 * used. The count of visible badges is passed to fixTitleMaxWidth, and the image is loaded with
 * the general default drawable.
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

public class GasPoiInfoViewHolder extends PoiInfoBaseViewHolder {
    public static final String TYPE_FOOD = "12";
    TextView type;
    TextView level;
    ImageView huiicon;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // These ids must exist in the inflated row, and ListItemTypeInfo gives this category the
        // hospital layout.
        this.type = (TextView) view.findViewById(R.id.poi_type);
        this.level = (TextView) view.findViewById(R.id.poi_level);
        this.huiicon = (ImageView) view.findViewById(R.id.coupon_icon);
    }

    @Override
    public void bindData(SearchResult.PoiInfo info, LatLng pointObj, int pos, MapListIndexInfo data, AdapterView.OnItemClickListener gridClickListener, OnBuslineClickListener clickListener) {
        super.bindData(info, pointObj, pos, data, gridClickListener, clickListener);
        String typeString;
        String levelString;
        int iconCount = 0;
        // Without a detail object all three views are hidden, so a recycled row keeps nothing from
        // an earlier item.
        if (info.detail != null) {
            typeString = null;
            if (!TextUtils.isEmpty(info.cat_new_name)) {
                typeString = info.cat_new_name;
            }
            if (!TextUtils.isEmpty(typeString)) {
                this.type.setVisibility(View.VISIBLE);
                this.type.setText(typeString);
            } else {
                this.type.setVisibility(View.GONE);
            }
            levelString = info.detail.level;
            if (!TextUtils.isEmpty(levelString)) {
                this.level.setVisibility(View.VISIBLE);
                this.level.setText(levelString);
            } else {
                this.level.setVisibility(View.GONE);
            }
            // A null or empty card_offers list hides the badge. Otherwise iconCount becomes 1, the
            // only badge this holder counts.
            if (info.detail.card_offers == null || info.detail.card_offers.size() <= 0) {
                this.huiicon.setVisibility(View.GONE);
            } else {
                this.huiicon.setVisibility(View.VISIBLE);
                iconCount = 0 + 1;
            }
        } else {
            this.type.setVisibility(View.GONE);
            this.level.setVisibility(View.GONE);
            this.huiicon.setVisibility(View.GONE);
        }
        // Runs on both branches, with 0 or 1, once the badge visibility is settled.
        super.fixTitleMaxWidth(iconCount);
        displayImageIfNeeded(info, R.drawable.general_default);
    }
}
