/*
 * Extends the base POI list row with scenic-spot extras: three icons for a deal, a guide link and
 * a booking link, plus one summary line. bindView must run before bindData, since bindData writes
 * to the views it looks up. The summary joins rating, price, review count and A level with
 * three-space gaps, colours rating and price, and shrinks the review part. The number of visible
 * icons is passed to fixTitleMaxWidth.
 */
package com.qihoo.msearch.base.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class SceneryPoiInfoViewHolder extends PoiInfoBaseViewHolder {

    private ImageView tuanicon;
    private ImageView daoicon;
    private ImageView piaoicon;
    private TextView sceneryExtra;

    @Override
    public void bindView(View mainView) {
        super.bindView(mainView);
        tuanicon = (ImageView) mainView.findViewById(R.id.groupon_icon);
        daoicon = (ImageView) mainView.findViewById(R.id.dao_icon);
        piaoicon = (ImageView) mainView.findViewById(R.id.piao_icon);
        sceneryExtra = (TextView) mainView.findViewById(R.id.scenery_extra);
    }

    @Override
    public void bindData(SearchResult.PoiInfo poi, LatLng centralLatLng,
                         int position, MapListIndexInfo controllerInfo, AdapterView.OnItemClickListener onItemClickListener,
                         OnBuslineClickListener onBuslineClickListener) {
        super.bindData(poi, centralLatLng, position, controllerInfo, onItemClickListener, onBuslineClickListener);
        // Counts the visible icons, from 0 to 3, and stays 0 when detail is null.
        int icon = 0;
        if (poi.detail != null) {
            // Each icon is set in both branches so that no state from an earlier bind remains.
            if ("1".equals(poi.detail.has_deal)) {
                tuanicon.setVisibility(View.VISIBLE);
                icon += 1;
            } else {
                tuanicon.setVisibility(View.GONE);
            }
            if (poi.detail.guide_url != null && poi.detail.guide_url.length() > 0) {
                daoicon.setVisibility(View.VISIBLE);
                icon += 1;
            } else {
                daoicon.setVisibility(View.GONE);
            }
            if (poi.detail.book_list_url != null && poi.detail.book_list_url.length() > 0) {
                piaoicon.setVisibility(View.VISIBLE);
                icon += 1;
            } else {
                piaoicon.setVisibility(View.GONE);
            }
            StringBuilder extra1 = new StringBuilder();
            String scence = null;
            String price = null;
            // Example: avg_rating 4.5 and avg_price 80 build '4.5分   ¥80起   ' before any review
            // text is added.
            if (!TextUtils.isEmpty(poi.avg_rating)) {
                scence = poi.avg_rating + "分";
                extra1.append(scence);
            }
            if (!TextUtils.isEmpty(poi.avg_price)) {
                price = String.format("%s%s起", "¥", poi.avg_price);
                if (extra1.length() != 0) {
                    extra1.append("   ");
                }
                extra1.append(price);
            }
            if (extra1.length() != 0) {
                extra1.append("   ");
            }
            String review ="";
            // The review count is used only when reviews exist and review_count is a positive
            // digit string, so 12 gives '12条评论   '.
            if(poi.detail.reviews!=null&&!poi.detail.reviews.isEmpty()&&!TextUtils.isEmpty(poi.detail.review_count)&&TextUtils.isDigitsOnly(poi.detail.review_count)&&(Integer.valueOf(poi.detail.review_count)>0))
            {
                 review = String.format("%s条评论",poi.detail.review_count);
                review += "   ";
            }
            if (!TextUtils.isEmpty(poi.detail.level)) {
                // A level written as letters is counted by its length, so 'AAAA' gives 4A级景区. A
                // plain digit from 1 to 5 is used directly, and any other value adds nothing.
                if (poi.detail.level.startsWith("A")){
                    review+=String.format("%sA级景区",String.valueOf(poi.detail.level.length()));
                }
                else if(TextUtils.isDigitsOnly(poi.detail.level))
                {
                    int level = Integer.valueOf(poi.detail.level);
                    if(level>0&&level<6)
                    review+=String.format("%sA级景区",String.valueOf(level));
                }

            }
            extra1.append(review);
            // The category name is used only as a fallback when nothing else was added.
            if (extra1.length() == 0 && !TextUtils.isEmpty(poi.cat_new_name)) {
                extra1.append(poi.cat_new_name);
            }
            String x = extra1.toString();
            SpannableStringBuilder builder = new SpannableStringBuilder(x);
            // Spans are located with indexOf on the joined text, and rating and price get the same
            // colour.
            if (scence != null) {
                int index = x.indexOf(scence);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFF4D1C);
                builder.setSpan(colorSpan, index, index + scence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (price != null) {
                int index = x.indexOf(price);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFF4D1C);
                builder.setSpan(colorSpan, index, index + price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The review part, including any level text, is drawn at the small price text size.
            if (review != null) {
                int index = x.indexOf(review);
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(
                        convertView.getContext().getResources().getDimensionPixelSize(R.dimen.list_item_price_textsize_small));
                builder.setSpan(span, index, index + review.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sceneryExtra.setText(builder);
        } else {
            tuanicon.setVisibility(View.GONE);
            daoicon.setVisibility(View.GONE);
            piaoicon.setVisibility(View.GONE);
            sceneryExtra.setText("");
        }
        // Runs after the icons are set, so the title width accounts for how many of them are
        // visible.
        super.fixTitleMaxWidth(icon);
        // Passes scene_default as the default drawable for the POI image.
        super.displayImageIfNeeded(poi, R.drawable.scene_default);

    }

}
