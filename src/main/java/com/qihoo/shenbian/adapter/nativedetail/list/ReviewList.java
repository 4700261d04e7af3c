/*
 * Builds a detail list module from the Detail's reviews. shouldAddModule keeps non-null reviews
 * with non-empty content and caches them in reviews, and getModuleData reruns that filter before
 * returning them. maxSize caps the rows at 3 instead of the unlimited default. The title carries
 * the review count and a link taken from Detail.
 */
package com.qihoo.shenbian.adapter.nativedetail.list;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.Review;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;
import com.qihoo.shenbian.view.detail.ReviewViewItem;

import java.util.ArrayList;
import java.util.List;

public class ReviewList extends DetailListModule {

	public static String REVIEW_MODULE = "网友评论";
	/**
	 * Filled only when at least one review has content; an empty result leaves the old list,
	 * hidden by getModuleData returning null.
	 */
	private List<Review> reviews;
	public ReviewList(Poi poi, List<String> expandList) {
		super(REVIEW_MODULE, poi, expandList);
	}

	@Override
	public boolean shouldAddModule() {
		boolean result = false;
		if (data != null) {
			Poi poi = (Poi) data;
			Detail detail = poi.getDetail();
			if (detail != null && !isListEmpty(detail.getReviews())) {
				List<Review> rs = new ArrayList<Review>();
				List<Review> reviews = detail.getReviews();
				for (Review review : reviews) {
					if (review != null && !TextUtils.isEmpty(review.getContent())) {
						rs.add(review);
					}
				}
				if (!rs.isEmpty()) {
					this.reviews = rs;
					result = true;
				}
			}
		}
		return result;
	}
	
	@Override
	public int needExpandSize() {
		return -1;
	}

	@Override
	public AbstactListViewItem createItemView(AbstractDataItem data, int pos, Context mContext) {
		return new ReviewViewItem((Review)data, "", "", mContext);
	}

	@Override
	public AbstactListViewItem createTitleView(Context mContext) {
		// Detail is dereferenced without a check, so this needs a Poi for which shouldAddModule
		// returns true.
		Poi poi = (Poi)this.data;
		Detail detail = poi.getDetail();
		String url;
		// Uses the murl link unless it is null or empty, otherwise falls back to review_url.
		if (!TextUtils.isEmpty(detail.getReview_murl())) {
			url = detail.getReview_murl();
		} else {
			url = detail.getReview_url();
		}
		String reviewText = "";
		// Counts above 999 are capped in the label: 1500 gives "(999+)", while 42 gives "(42)".
		if (detail.review_count > 999) {
			reviewText = reviewText + "(999+)";
		} else {
			reviewText = reviewText + "(" + detail.review_count + ")";
		}
		return new ModuleTitleView(REVIEW_MODULE + reviewText, url, detail, true, mContext);
	}

	@Override
	public String getModuleName() {
		return REVIEW_MODULE;
	}

	@Override
	public Object getModuleData() {
		return shouldAddModule() ? reviews : null;
	}
	
	@Override
	public int maxSize() {
		return 3;
	}
}
