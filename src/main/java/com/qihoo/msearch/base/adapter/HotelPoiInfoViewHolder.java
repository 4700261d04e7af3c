/*
 * Binds list rows for hotel results. With a detail object it toggles three badges (group deal,
 * card offers, bookable rooms), counting the visible ones for fixTitleMaxWidth. It also builds one
 * styled extra line: rating and starting price in a colour span, then review count plus star and
 * category text in a smaller size. Without a detail the badges are hidden and the line is cleared.
 * bindView must run before bindData so the four views are found.
 */
package com.qihoo.msearch.base.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

public class HotelPoiInfoViewHolder extends PoiInfoBaseViewHolder {

    ImageView tuanicon;
    ImageView huiicon;
    ImageView dingIcon;
    TextView hotelExtra;
    @Override
    public void bindView(View view) {
        super.bindView(view);
        this.tuanicon = (ImageView) view.findViewById(R.id.groupon_icon);
        this.huiicon = (ImageView) view.findViewById(R.id.coupon_icon);
        this.dingIcon = (ImageView) view.findViewById(R.id.book_icon);
        this.hotelExtra = (TextView) view.findViewById(R.id.hotel_extra);
    }

    @Override
    public void bindData(SearchResult.PoiInfo info, LatLng pointObj, int pos, MapListIndexInfo data, AdapterView.OnItemClickListener gridClickListener, OnBuslineClickListener clickListener) {
        super.bindData(info, pointObj, pos, data, gridClickListener, clickListener);
        int iconCount = 0;
        if (info.detail != null) {
            // has_deal and rooms_can_book count only when they are exactly the string "1". Each
            // visible badge adds one, so iconCount ends between 0 and 3.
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
            if (info.detail.rooms_can_book != null && "1".equals(info.detail.rooms_can_book)) {
                this.dingIcon.setVisibility(View.VISIBLE);
                iconCount++;
            } else {
                this.dingIcon.setVisibility(View.GONE);
            }
            // Example: avg_rating "4.5" and avg_price "300" build "4.5分   ¥300起   " before the
            // review and type text. Parts are split by three spaces, and a trailing separator
            // follows whenever either part exists.
            StringBuilder strBuilder = new StringBuilder();
            String grade = null;
            if (!TextUtils.isEmpty(info.avg_rating)) {
                grade = info.avg_rating + "分";
                strBuilder.append(grade);
            }
            String fee = null;
            if (!TextUtils.isEmpty(info.avg_price)) {
                fee = String.format("%s%s起", "¥", info.avg_price);
                if (strBuilder.length() != 0) {
                    strBuilder.append("   ");
                }
                strBuilder.append(fee);
            }
            if (strBuilder.length() != 0) {
                strBuilder.append("   ");
            }
            String others = "";
            // Review text is added only when reviews is non-empty and review_count is a non-empty,
            // all-digit, positive value. The digit check runs before Integer.valueOf, so letters
            // or signs never reach the parse.
            if (!(info.detail.reviews == null || info.detail.reviews.isEmpty() || TextUtils.isEmpty(info.detail.review_count) || !TextUtils.isDigitsOnly(info.detail.review_count) || Integer.valueOf(info.detail.review_count).intValue() <= 0)) {
                others = String.format("%s条评论", new Object[]{info.detail.review_count});
                others = others + "   ";
            }
            // With a star value the type text is the star plus the category, or the star plus "酒店"
            // when the category is empty. Without a star only the category is used, and with
            // neither nothing is added.
            if (!TextUtils.isEmpty(info.detail.hotel_star)) {
                others = others + info.detail.hotel_star;
                if (!TextUtils.isEmpty(info.cat_new_name)) {
                    others = others + info.cat_new_name;
                } else {
                    others = others + "酒店";
                }
            } else if (!TextUtils.isEmpty(info.cat_new_name)) {
                others = others + info.cat_new_name;
            }
            strBuilder.append(others);
            String strDetail = strBuilder.toString();
            // Each span starts at the indexOf position of its piece in the finished string and
            // ends at that start plus the piece's length.
            SpannableStringBuilder spannableString = new SpannableStringBuilder(strDetail);
            if (grade != null) {
                int index = strDetail.indexOf(grade);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(-45796);
                spannableString.setSpan(colorSpan, index, grade.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (fee != null) {
                int index = strDetail.indexOf(fee);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(-45796);
                spannableString.setSpan(colorSpan, index, fee.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // others starts as "" and is never set to null, so this span is always applied. When
            // others is empty it covers zero characters.
            if (others != null) {
                int index = strDetail.indexOf(others);
                // The smaller size is the list_item_price_textsize_small dimension, read in pixels
                // from the row view's resources.
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(convertView.getContext().getResources().getDimensionPixelSize(R.dimen.list_item_price_textsize_small));
                spannableString.setSpan(sizeSpan, index, others.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            hotelExtra.setText(spannableString);
        } else {
            tuanicon.setVisibility(View.GONE);
            huiicon.setVisibility(View.GONE);
            dingIcon.setVisibility(View.GONE);
            // Clearing the text keeps a recycled row from showing another hotel's line.
            hotelExtra.setText("");
        }
        // Receives the badge count from either branch: 0 to 3 with a detail, 0 without.
        super.fixTitleMaxWidth(iconCount);
        super.displayImageIfNeeded(info, R.drawable.hotel_default);
    }
}
