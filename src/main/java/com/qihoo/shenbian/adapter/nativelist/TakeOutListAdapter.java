/*
 * Binds takeaway shop entries to rows showing an image, a name, a rating, monthly sales, a minimum
 * order, a delivery fee, a delivery time and discount badges. setData stores the caller's list by
 * reference and refreshes the list. getView reads each field straight from that list on every bind
 * and resets every badge before showing the ones that the entry's discounts call for. The shop
 * image is loaded through the shared Volley ImageLoader and guarded by a URL tag on the ImageView,
 * so a recycled row ignores responses meant for an earlier entry.
 */
package com.qihoo.shenbian.adapter.nativelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.bean.TakeOutBean;
import com.qihoo.shenbian.util.ViewHolder;
import com.qihoo.shenbian.view.WaitingPageForList;

import java.util.ArrayList;
import java.util.List;

public class TakeOutListAdapter extends BaseAdapter {
	private Context mContext;
	private List<TakeOutBean.MData> mData = new ArrayList<TakeOutBean.MData>();

	/**
	 * Drawable shown when an entry has no image URL or its image request fails.
	 */
	private int defaultImageRID = R.drawable.default_food_list;


	class TakeOutViewHolder {
		TextView cutTv;
		LinearLayout cutLayout;

		ImageView mainImage;
		TextView title;
		
		ImageView compensateIcon;
		ImageView billIcon;
		ImageView presentIcon;

		RatingBar rating;

		TextView mouthSales;
		TextView minPrice;
		TextView freeSend;
		TextView arrivalTime;
	}

	public TakeOutListAdapter(Context mContext) {
		this.mContext = mContext;
		this.mData = new ArrayList<TakeOutBean.MData>();
	}

	/**
	 * A null argument clears the list currently held, which is the caller's own list if one was
	 * passed earlier; a non-null list replaces the held list without being copied.
	 */
	public void setData(List<TakeOutBean.MData> datas) {
		if (datas == null) {
			mData.clear();
		} else {
			mData = datas;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every position, so entries cannot be
		// fetched through these methods.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TakeOutViewHolder mViewHolder = null;

		// The waiting-page placeholder is never reused as a row.
		if (convertView == null || convertView instanceof WaitingPageForList) {
			mViewHolder = new TakeOutViewHolder();

			convertView = View.inflate(mContext, R.layout.item_take_out_list,
					null);

			mViewHolder.mainImage = (ImageView) ViewHolder.get(convertView,
					R.id.item_takeout_image);
			mViewHolder.title = (TextView) ViewHolder.get(convertView,
					R.id.item_takeout_title);
			mViewHolder.compensateIcon = (ImageView) ViewHolder.get(convertView,
					R.id.item_takeout_compensate_icon);
			mViewHolder.billIcon = (ImageView) ViewHolder.get(convertView,
					R.id.item_takeout_bill_icon);
			mViewHolder.presentIcon = (ImageView) ViewHolder.get(convertView,
					R.id.item_takeout_present_icon);
			
			mViewHolder.rating = (RatingBar) ViewHolder.get(convertView,
					R.id.item_takeout_ratingbar);
			mViewHolder.mouthSales = (TextView) ViewHolder.get(convertView,
					R.id.item_takeout_mouth_sales);
			mViewHolder.minPrice = (TextView) ViewHolder.get(convertView,
					R.id.item_takeout_min_price);
			mViewHolder.freeSend = (TextView) ViewHolder.get(convertView,
					R.id.item_takeout_free_send);
			mViewHolder.arrivalTime = (TextView) ViewHolder.get(convertView,
					R.id.item_takeout_arrival_time);


			mViewHolder.cutTv = (TextView)ViewHolder.get(convertView,R.id.item_takeout_inform_cut);
			mViewHolder.cutLayout = (LinearLayout)ViewHolder.get(convertView,R.id.item_takeout_cut_ll);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (TakeOutViewHolder) convertView.getTag();
		}

		if (mData != null) {
			final String mainImageUrl = mData.get(position).getThumb_url();
			final ImageView mainImage = mViewHolder.mainImage;
			// The tag, keyed by the image view's id, records which URL this view currently wants;
			// both listener callbacks compare against it before touching the view.
			mainImage.setTag(R.id.item_takeout_image, mainImageUrl);

			// 加载图片
			if (mainImageUrl != null) {
				// Each callback writes to the ImageView captured when it was created, but only
				// while that view is still bound to the same URL.
				ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (!mainImageUrl.equals(mainImage.getTag(R.id.item_takeout_image))) {
							return;
						}
						mainImage.setImageResource(defaultImageRID);
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
						if (!mainImageUrl.equals(mainImage.getTag(R.id.item_takeout_image))) {
							return;
						}
						// When the image is not cached, Volley first calls onResponse with a null
						// bitmap, which clears the view until the real bitmap arrives.
						mainImage.setImageBitmap(arg0.getBitmap());
					}
				};
				ImageLoader imageLoader = HttpManager.getInstance()
						.getImageLoader();
				imageLoader.get(mainImageUrl, listener);
			} else {
				mainImage.setImageResource(defaultImageRID);
			}

			// 名字,不显示空串
			String title = mData.get(position).getName();
			// A null or empty name hides the title view instead of showing blank text.
			if (!TextUtils.isEmpty(title)) {
				mViewHolder.title.setText(title);
				mViewHolder.title.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.title.setVisibility(View.GONE);
			}

			// 设置 平均分
			float rating = mData.get(position).getFood_avg_score();
			mViewHolder.rating.setRating(rating);

			int mouthSales = mData.get(position).getSales();// 月售
			// Sales of zero or less show empty text; otherwise the count fills the format string
			// from resources.
			if (mouthSales <= 0) {
				mViewHolder.mouthSales.setText("");
			} else {
				String mouthSaleString = mContext.getResources().getString(
						R.string.takeout_mouth_sales);
				mViewHolder.mouthSales.setText(String.format(mouthSaleString,
						mouthSales));
			}

			// 最低金额(起送价格)
			int minPrice = mData.get(position).getMin_price();
			// 配送费
			int freeSend = mData.get(position).getShipping_fee();

			// Amounts are shown as raw integers followed by a unit string taken from resources.
			mViewHolder.minPrice.setText(minPrice
					+ mContext.getResources().getString(
							R.string.takeout_min_price));

			// Delivery is shown as free when the shipping fee is 0.
			if (freeSend == 0) {
				mViewHolder.freeSend.setText(mContext.getResources().getString(
						R.string.takeout_free_send));
			} else {
				mViewHolder.freeSend.setText(freeSend
						+ mContext.getResources().getString(
								R.string.takeout_send));
			}

			// 到达时间
			int arrivalTime = mData.get(position).getAvg_shipping_time();
			mViewHolder.arrivalTime.setText(arrivalTime
					+ mContext.getResources().getString(
							R.string.takeout_arrive_time));

			// ////////////////取出优惠券啊什么的////////////////////////
			List<TakeOutBean.MData.Discounts> discountsArray = mData.get(position)
					.getDiscounts();
			// All badges are hidden first because a recycled row keeps the previous entry's
			// visibility; each discount then turns on only its own badge, and unknown types are
			// ignored.
			if (discountsArray != null && discountsArray.size() > 0) {
				mViewHolder.billIcon.setVisibility(View.GONE);
				mViewHolder.compensateIcon.setVisibility(View.GONE);
				mViewHolder.presentIcon.setVisibility(View.GONE);
				mViewHolder.cutLayout.setVisibility(View.GONE);

				for (TakeOutBean.MData.Discounts discount : discountsArray) {
					if (discount != null) {
						switch (discount.getType()) {
						case 15:// 红包
							mViewHolder.billIcon.setVisibility(View.VISIBLE);
							break;
						case 6://满减
							String cutString = discount.getInfo();
							// An empty info string leaves the cut layout hidden; with several type
							// 6 discounts, the last non-empty info is the one shown.
							if(!TextUtils.isEmpty(cutString)){
								mViewHolder.cutTv.setText(cutString);
								mViewHolder.cutLayout.setVisibility(View.VISIBLE);
							}
							break;
							
						case 2:// 送
							mViewHolder.presentIcon.setVisibility(View.VISIBLE);
							break;
						case 9:// 赔
							mViewHolder.compensateIcon.setVisibility(View.VISIBLE);
							break;
						}
					}

				}
			} else {
				// With no discounts, every badge stays hidden.
				mViewHolder.billIcon.setVisibility(View.GONE);
				mViewHolder.compensateIcon.setVisibility(View.GONE);
				mViewHolder.presentIcon.setVisibility(View.GONE);
				mViewHolder.cutLayout.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

}
