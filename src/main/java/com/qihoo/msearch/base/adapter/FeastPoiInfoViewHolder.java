/*
 * Binds restaurant rows on top of the shared POI row binding. bindView looks up the rating bar,
 * price, type line, three badge icons and the review-tag flow layout. bindData lets the base class
 * bind the common fields first and then fills these views from poiInfo and its detail. The number
 * of visible badges is passed to fixTitleMaxWidth, and displayImageIfNeeded runs last with a food
 * placeholder. bindView must run before bindData, because bindData uses the views it stores.
 */
package com.qihoo.msearch.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.FlowLayout;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

public class FeastPoiInfoViewHolder extends PoiInfoBaseViewHolder {

    public static final String TYPE_FOOD = "12";

    RatingBar ratingBar;
    TextView price;
    TextView foodType;
    ImageView tuanicon;
    ImageView huiicon;
    ImageView paiicon;
    FlowLayout flowLayout;

    @Override
    public void bindView(View view) {
        // The base views are bound first; flowLayout is null when the layout has no
        // poi_review_tags view, and bindData checks for that.
        super.bindView(view);
        ratingBar = (RatingBar) view.findViewById(R.id.item_food_ratingbar);
        price = (TextView) view.findViewById(R.id.item_food_price);
        foodType = (TextView) view.findViewById(R.id.item_food_type);
        tuanicon = (ImageView) view.findViewById(R.id.groupon_icon);
        huiicon = (ImageView) view.findViewById(R.id.coupon_icon);
        paiicon = (ImageView) view.findViewById(R.id.deal_icon);
        flowLayout = (FlowLayout) view.findViewById(R.id.poi_review_tags);
    }

    @Override
    public void bindData(SearchResult.PoiInfo poiInfo, LatLng endLatLng, int position,
                         MapListIndexInfo mapListIndexInfo, AdapterView.OnItemClickListener gridClickListener,
                         PoiInfoBaseViewHolder.OnBuslineClickListener buslineClickListener) {
        // The base binding runs first, so the views below are set after the shared fields.
        super.bindData(poiInfo, endLatLng, position, mapListIndexInfo, gridClickListener,
                buslineClickListener);
        float rate;
        // An empty rating counts as 0, and a rating below 0.01 hides the bar instead of showing
        // zero stars; a non-numeric value makes Float.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(poiInfo.avg_rating)) {
            rate = 0.0f;
        } else {
            rate = Float.valueOf(poiInfo.avg_rating);
        }
        if (rate < 0.01f) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(rate);
        }

        if (TextUtils.isEmpty(poiInfo.avg_price)) {
            price.setVisibility(View.GONE);
        } else {
            price.setVisibility(View.VISIBLE);
            // avg_price "50" is shown as "¥50/人".
            price.setText(String.format("%s%s/人", "¥", poiInfo.avg_price));
        }

        // Number of visible badges, 0 to 3, passed later to fixTitleMaxWidth.
        int count = 0;
        if (poiInfo.detail != null) {
            if ("1".equals(poiInfo.detail.has_deal)) {
                tuanicon.setVisibility(View.VISIBLE);
                count++;
            } else {
                tuanicon.setVisibility(View.GONE);
            }

            if (poiInfo.detail.card_offers != null && poiInfo.detail.card_offers.size() > 0) {
                huiicon.setVisibility(View.VISIBLE);
                count++;
            } else {
                huiicon.setVisibility(View.GONE);
            }

            if ("1".equals(poiInfo.detail.has_nowait)) {
                paiicon.setVisibility(View.VISIBLE);
                count++;
            } else {
                paiicon.setVisibility(View.GONE);
            }
            StringBuilder sb = new StringBuilder();
            if (poiInfo.detail.reviews != null && !poiInfo.detail.reviews.isEmpty()) {
                // A review label is added only when reviews exist and review_count is a positive
                // digit string; isDigitsOnly runs before Integer.valueOf. Example: "12" gives
                // "12条评论".
                if (!TextUtils.isEmpty(poiInfo.detail.review_count)
                        && TextUtils.isDigitsOnly(poiInfo.detail.review_count)
                        && (Integer.valueOf(poiInfo.detail.review_count) > 0)) {
                    String labelName = String.format("%s条评论", poiInfo.detail.review_count);
                    sb.append(labelName);
                }
            }

            // The category follows after three spaces, or stands alone when there is no review
            // label; if both are empty, the type line is hidden.
            if (!TextUtils.isEmpty(poiInfo.cat_new_name)) {
                if (sb.length() != 0) {
                    sb.append("   ");
                }
                sb.append(poiInfo.cat_new_name);
            }

            String cateout = sb.toString();

            if (!TextUtils.isEmpty(cateout)) {
                foodType.setVisibility(View.VISIBLE);
                foodType.setText(cateout);
            } else {
                foodType.setVisibility(View.GONE);
            }

            if (poiInfo.detail.review_tags != null && poiInfo.detail.review_tags.size() > 0) {
                if (flowLayout != null) {
                    // Cleared first because the holder is reused across rows; each tag is shown as
                    // "tag (count)".
                    flowLayout.removeAllViews();
                    for (int i = 0; i < poiInfo.detail.review_tags.size(); i++) {
                        SearchResult.UserReviewTags tags = poiInfo.detail.review_tags
                                .get(i);
                        TextView textView = getItemTextView(tags.tag + " (" + tags.count + ")");
                        flowLayout.addView(textView);
                    }
                    flowLayout.setTailMore(true);
                    flowLayout.setTailBkResId(R.drawable.ic_more_gray);
                    flowLayout.setVisibility(View.VISIBLE);
                }
            } else if (flowLayout != null) {
                flowLayout.setVisibility(View.GONE);
            }
        } else {
            // Without detail, every view that depends on it is hidden and count stays 0.
            tuanicon.setVisibility(View.GONE);
            huiicon.setVisibility(View.GONE);
            paiicon.setVisibility(View.GONE);
            foodType.setVisibility(View.GONE);
            if (flowLayout != null) {
                flowLayout.setVisibility(View.GONE);
            }
        }
        super.fixTitleMaxWidth(count);
        super.displayImageIfNeeded(poiInfo, R.drawable.food_default);
    }

    /* 获取标签 */
    private TextView getItemTextView(String text) {
        // Builds one rounded gray tag chip with 12dp text. It has toPixel(3) padding on every side
        // and a toPixel(5) right margin, which spaces it from the next chip in the flow.
        Context context = flowLayout.getContext();
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setBackgroundResource(R.drawable.selector_gray_color_round);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setTextColor(convertView.getContext().getResources().getColor(R.color.clr_999999));
        textView.setPadding(DisplayUtils.toPixel(3), DisplayUtils.toPixel(3),
                DisplayUtils.toPixel(3), DisplayUtils.toPixel(3));
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        margin.rightMargin = DisplayUtils.toPixel(5);
        textView.setLayoutParams(margin);
        return textView;
    }
}
