/*
 * Binds list rows for leisure results. Rating and price come straight from the result and are
 * shown or hidden on their own. Under a non-null detail it toggles three badges (group deal, card
 * offers, no-wait) and builds a type line from the review count and category name. The
 * visible-badge count goes to fixTitleMaxWidth and the image falls back to the relax default
 * drawable. bindView must run first so all six views are found.
 */
package com.qihoo.msearch.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

public class LeisurePoiInfoViewHolder extends PoiInfoBaseViewHolder {
    
    public static final String TYPE_LEISURE = "12";

    RatingBar ratingBar;
    TextView price;
    TextView foodType;
    ImageView tuanicon;
    ImageView huiicon;
    ImageView paiicon;
    
    @Override
    public void bindView(View view) {
        super.bindView(view);
        // These item_food ids come from the feast layout, which ListItemTypeInfo inflates for this
        // category.
        this.ratingBar = (RatingBar) view.findViewById(R.id.item_food_ratingbar);
        this.price = (TextView) view.findViewById(R.id.item_food_price);
        this.foodType = (TextView) view.findViewById(R.id.item_food_type);
        this.tuanicon = (ImageView) view.findViewById(R.id.groupon_icon);
        this.huiicon = (ImageView) view.findViewById(R.id.coupon_icon);
        this.paiicon = (ImageView) view.findViewById(R.id.deal_icon);
    }

    @Override
    public void bindData(SearchResult.PoiInfo info, LatLng pointObj, int pos, MapListIndexInfo data, AdapterView.OnItemClickListener gridClickListener, OnBuslineClickListener clickListener) {
        super.bindData(info, pointObj, pos, data, gridClickListener, clickListener);
        String foodTypeString;
        // An empty avg_rating counts as 0. A non-empty value must parse as a float, or
        // Float.valueOf throws.
        float rating = TextUtils.isEmpty(info.avg_rating) ? 0.0f : Float.valueOf(info.avg_rating).floatValue();
        // Ratings below 0.01, the empty case included, hide the bar rather than show zero stars.
        if (rating < 0.01f) {
            this.ratingBar.setVisibility(View.GONE);
        } else {
            this.ratingBar.setVisibility(View.VISIBLE);
            this.ratingBar.setRating(rating);
        }
        if (TextUtils.isEmpty(info.avg_price)) {
            this.price.setVisibility(View.GONE);
        } else {
            this.price.setVisibility(View.VISIBLE);
            // Example: avg_price "80" is shown as "¥80/人".
            this.price.setText(String.format("%s%s/人", new Object[] { "¥", info.avg_price }));
        }
        int iconCount = 0;
        if (info.detail != null) {
            // A badge shows only when its flag is exactly "1", or for card offers when the list is
            // non-empty. iconCount ends between 0 and 3.
            if ("1".equals(info.detail.has_deal)) {
                tuanicon.setVisibility(View.VISIBLE);
                iconCount++;
            } else {
                tuanicon.setVisibility(View.GONE);
            }
            if (info.detail.card_offers == null || info.detail.card_offers.size() <= 0) {
                huiicon.setVisibility(View.GONE);
            } else {
                huiicon.setVisibility(View.VISIBLE);
                iconCount++;
            }
            if ("1".equals(info.detail.has_nowait)) {
                paiicon.setVisibility(View.VISIBLE);
                iconCount++;
            } else {
                paiicon.setVisibility(View.GONE);
            }

            StringBuilder strBuilder = new StringBuilder();
            // Same guard as the hotel row: reviews must be non-empty and review_count a positive
            // all-digit string, or no review text is added.
            if (!(info.detail.reviews == null || info.detail.reviews.isEmpty() || TextUtils.isEmpty(info.detail.review_count) || !TextUtils.isDigitsOnly(info.detail.review_count) || Integer.valueOf(info.detail.review_count).intValue() <= 0)) {
                String strComments = String.format("%s条评论", new Object[]{info.detail.review_count});
                strBuilder.append(strComments);
            }
            if (!TextUtils.isEmpty(info.cat_new_name)) {
                if (strBuilder.length() != 0) {
                    strBuilder.append("   ");
                }
                String type = info.cat_new_name;
                // Any casing of "ktv" is shown in upper case.
                if (type.equalsIgnoreCase("ktv")) {
                	type = "KTV";
                }
                strBuilder.append(type);
            }
            // Example: review_count "25" with category "ktv" gives "25条评论   KTV". With neither
            // value the string is empty and the view is hidden.
            foodTypeString = strBuilder.toString();
            if (!TextUtils.isEmpty(foodTypeString)) {
                this.foodType.setVisibility(View.VISIBLE);
                this.foodType.setText(foodTypeString);
            } else {
                this.foodType.setVisibility(View.GONE);
            }
        } else {
            // Rating and price were set above regardless of detail, so only the detail-driven
            // views are hidden here.
            this.tuanicon.setVisibility(View.GONE);
            this.huiicon.setVisibility(View.GONE);
            this.paiicon.setVisibility(View.GONE);
            this.foodType.setVisibility(View.GONE);
        }
        super.fixTitleMaxWidth(iconCount);
        super.displayImageIfNeeded(info, R.drawable.default_relax_list);
    }
}
