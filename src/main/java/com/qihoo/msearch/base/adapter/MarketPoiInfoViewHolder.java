/*
 * Binds one search-result place into a list row that, on top of the base holder's common fields,
 * shows a rating bar, three badge icons, a bus icon and a line combining review count and
 * category. bindView must run first, because it looks up these child views in the inflated row.
 * bindData then runs the base binding and sets each extra view to visible or gone from the result
 * and its detail. Last, it passes the number of visible badges to fixTitleMaxWidth and loads the
 * image with a food placeholder.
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

public class MarketPoiInfoViewHolder extends PoiInfoBaseViewHolder {
	RatingBar ratingBar;
	ImageView tuanicon, huiicon, paiicon, busicon;
	TextView price, foodType;
	public final static String TYPE_FOOD = "12"; //美食
	public MarketPoiInfoViewHolder() {}
	
	@Override
	public void bindView(View convertView){
		// Lets the base holder bind its shared views first; the row-specific views below are
		// looked up in the same row.
		super.bindView(convertView);
		ratingBar = (RatingBar) convertView.findViewById(R.id.item_food_ratingbar);
		price = (TextView) convertView.findViewById(R.id.item_food_price);
		foodType = (TextView) convertView.findViewById(R.id.item_food_type);
		tuanicon = (ImageView) convertView.findViewById(R.id.groupon_icon);
		huiicon = (ImageView) convertView.findViewById(R.id.coupon_icon);
		paiicon = (ImageView) convertView.findViewById(R.id.deal_icon);
		busicon = (ImageView) convertView.findViewById(R.id.deal_bus);
	}
	
	@Override
	public void bindData(SearchResult.PoiInfo data, LatLng latLng, int listPosition, 
				MapListIndexInfo indexInfo,AdapterView.OnItemClickListener listener, 
				OnBuslineClickListener busLineClickListener){
		super.bindData(data, latLng, listPosition, indexInfo, listener, busLineClickListener);
		// The price view is set to gone on every bind of this row type.
		price.setVisibility(View.GONE);
		
		float rate = 0.0f;
		// A null or empty rating counts as 0, which hides the bar below.
		if (TextUtils.isEmpty(data.avg_rating)) {
			rate = 0.0f;
		} else {
			rate = Float.valueOf(data.avg_rating);
		}
		
		// Ratings under 0.01 count as no rating. For example, "0" or "0.005" hides the bar, while
		// "3.5" is passed to setRating as is.
		if (rate < 0.01f) {
			ratingBar.setVisibility(View.GONE);
		} else {
			ratingBar.setVisibility(View.VISIBLE);
			ratingBar.setRating(rate);
		}

		// Counts only the three badge icons that end up visible, so the value is 0 to 3; the bus
		// icon is not counted.
		int countOfIcones = 0;
		
		// Each view is set to visible or gone in both branches, because a recycled row still
		// carries the state of the item it showed before.
		if (null != data.detail) {
			if ("1".equals(data.detail.has_deal)) {
				tuanicon.setVisibility(View.VISIBLE);
				countOfIcones += 1;
			} else {
				tuanicon.setVisibility(View.GONE);
			}

			if (null != data.detail.card_offers && data.detail.card_offers.size() > 0) {
				huiicon.setVisibility(View.VISIBLE);
				countOfIcones += 1;
			} else {
				huiicon.setVisibility(View.GONE);
			}
			
			if ("1".equals(data.detail.has_nowait)) {
				paiicon.setVisibility(View.VISIBLE);
				countOfIcones += 1;
			} else {
				paiicon.setVisibility(View.GONE);
			}
			
			StringBuilder foodTypeBuilder = new StringBuilder();
			
			// The review text is added only when the reviews list is non-empty and review_count is
			// a non-empty all-digit string above zero. The isDigitsOnly check runs before
			// Integer.valueOf. For example, "12" adds the count text, while "0" or "12a" add
			// nothing.
			if(null != data.detail.reviews && !data.detail.reviews.isEmpty() &&
					!TextUtils.isEmpty(data.detail.review_count)&&TextUtils.isDigitsOnly(data.detail.review_count)
					&&Integer.valueOf(data.detail.review_count)>0){
				String num = String.format("%s条评论", data.detail.review_count);
				foodTypeBuilder.append(num);
			}
			
			if(!TextUtils.isEmpty(data.cat_new_name)){
				// Three spaces separate the two parts only when both are present; with just the
				// category, the line is the category alone.
				if(foodTypeBuilder.length()!=0){
					foodTypeBuilder.append("   ");
				}
				foodTypeBuilder.append(data.cat_new_name);
			}
			
			String catName = foodTypeBuilder.toString();
			if(!TextUtils.isEmpty(catName)){
				foodType.setVisibility(View.VISIBLE);
				foodType.setText(catName);
			}else{
				foodType.setVisibility(View.GONE);
			}
			
			if(data.detail.hasBusInfo()){
				busicon.setVisibility(View.VISIBLE);
			}else{
				busicon.setVisibility(View.GONE);
			}
		} else {
			tuanicon.setVisibility(View.GONE);
			huiicon.setVisibility(View.GONE);
			paiicon.setVisibility(View.GONE);
			foodType.setVisibility(View.GONE);
			busicon.setVisibility(View.GONE);
		}
		
		// Runs after all badges are set, so the title width takes the final badge count into
		// account.
		super.fixTitleMaxWidth(countOfIcones);
		super.displayImageIfNeeded(data, R.drawable.food_default);
	}
}
