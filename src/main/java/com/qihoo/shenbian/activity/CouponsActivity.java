/*
 * Shows the signed-in user's coupons, fetched page by page from the coupon host with the user's Q
 * and T cookies. onCreate wires a ListView (footer spinner, empty view) to an adapter that reads
 * mListBean directly, and a WaitingPage whose retry tap calls requestData again. Each successful
 * response appends to mListBean and refreshes the adapter. An idle scroll onto the footer advances
 * page and requests again, with loadingNet letting only one request run at a time. A page shorter
 * than ten sets hasMore false and removes the footer; rows are styled by coupon status, and only
 * status 0 opens its link.
 */
package com.qihoo.shenbian.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.android.volley.toolbox.ImageLoader;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.shenbian._public.http.CookieMgr;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.bean.gson.CouponBean;
import com.qihoo.shenbian.properties.Config;
import com.qihoo.msearch.base.utils.Utils;
import com.qihoo.shenbian.view.WaitingPage;
import com.qihoo.shenbian.view.dialog.CouponsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponsActivity extends BaseActivity implements View.OnClickListener ,AbsListView.OnScrollListener{
	private TextView mTitle;
	private RelativeLayout mBackLayout;
	private CouponsDialog.Builder mCouponsDialog = null;
	private WaitingPage mWaitingPage;
	private ListView mListView;
	private Context mContext = this;
	private CouponsListViewAdapter mCouponsAdapter;
	private List<CouponBean.Data> mListBean;
	/**
	 * Template with three %s slots filled in requestData: the encoded Q cookie, the encoded T
	 * cookie and the page number. The user-info parameters are appended once, when the activity is
	 * constructed; page_size=10 matches the size check in the response handler.
	 */
	private String listUrl = Config.COUPON_HOST + "/coupon/getUserList?q=%s&t=%s&page=%s&page_size=10" + UrlCount.getUserInfoParam(QihooApplication.getInstance());
	/**
	 * 1-based number of the page to request; onScrollStateChanged increments it before requesting,
	 * and a network error rolls it back.
	 */
	private int page = 1;
	private int loginBack = 0 ;
	private boolean hasMore = true;
	private static final int REQUEST_CODE_FOR_GOUPON = 21;
	private View bottomLoading;
	/**
	 * True from the start of requestData until either listener runs; it blocks both duplicate
	 * requests and scroll-triggered paging.
	 */
	private boolean loadingNet = false;
	
	@Override
	public void onResume(){
		QihooApplication.getInstance().setStartActivityCommandCenter(this); 
		// A loginBack of 2 finishes the activity; a value of 1 is advanced to 2, so the following
		// resume finishes it, and 0 does nothing.
		if(loginBack==2){
			finish();
		}
		if(loginBack==1){
			loginBack ++;
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons_list);	
		mListBean = new ArrayList<CouponBean.Data>();
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getResources().getString(R.string.my_coupons));
		
		// The footer is built once and reused: removed when paging ends and re-added by
		// showBottomLoadingView, so its spinner animation is started only here.
		bottomLoading = View.inflate(this, R.layout.card_loading_footer, null);
		ImageView mLoadingImageFooter = (ImageView) bottomLoading.findViewById(R.id.card_loading_img_footer);
		Animation mAnimation = AnimationUtils.loadAnimation(
				 QihooApplication.getInstance(), R.anim.loading_rotate);
		mLoadingImageFooter.startAnimation(mAnimation);
		
		mWaitingPage = (WaitingPage) findViewById(R.id.coupons_waiting_around);
		mBackLayout = (RelativeLayout) findViewById(R.id.backlayout);
		mBackLayout.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.coupons_listview_around);
		mCouponsAdapter = new CouponsListViewAdapter();
		View emptyView = findViewById(R.id.coupon_empty);
		mListView.setEmptyView(emptyView);
		// The footer is added before setAdapter, which older Android releases require for header
		// and footer views.
		mListView.addFooterView(bottomLoading);
		mListView.setAdapter(mCouponsAdapter);
		mListView.setOnScrollListener(this);
		
		mWaitingPage.setOnClickCallbck(new WaitingPage.WaitingPageCallback(){
			@Override
			public void onClick() {
				requestData();
			}
		});
		// The spinner covers the list until the first successful response dismisses it.
		mWaitingPage.showLoading();
		requestData();
		UrlCount.functionCount(UrlCount.FunctionCount.CouponActivity);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.backlayout){
			finish();
		}
	}
	
	
	/**
	 * The builder is created on first use and reused; confirming resets paging to page 1, empties
	 * the list and reloads from the start.
	 */
	private void showCouponsDialog() {
		if(mCouponsDialog ==null){
			mCouponsDialog = new CouponsDialog.Builder(this);
		}
		mCouponsDialog
		.setPositiveButton(R.string.ensure, new CouponsDialog.Builder.MyDialogInterface() {

			@Override
			public void onClick(String iv, int position) {
				page = 1;
				hasMore = true;
				mListBean.clear();
				mCouponsAdapter.notifyDataSetChanged();
				mWaitingPage.showLoading();
				requestData();
			}
		}).show();
	}
	
	/**
	 * Counts only mListBean, so position mListBean.size() in the ListView is the footer.
	 */
	private class CouponsListViewAdapter extends BaseAdapter {
		
		private int defaultImageRID = R.drawable.ic_launcher;
		
		@Override
		public int getCount() {
			return mListBean.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(CouponsActivity.this, R.layout.item_coupon_list, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.coupon_tile);
				viewHolder.subTtile = (TextView) convertView.findViewById(R.id.coupon_sub_tile);
				viewHolder.period = (TextView) convertView.findViewById(R.id.coupon_period);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.coupon_left_image);
				viewHolder.background = (LinearLayout) convertView.findViewById(R.id.coupon_layout);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Null or empty name, description and end date are written as "" so a recycled row
			// never keeps another coupon's text.
			CouponBean.Data bean = (CouponBean.Data) mListBean.get(position); 
			if (TextUtils.isEmpty(bean.getCoupon_name())) {
				viewHolder.title.setText("");
			}else {
				viewHolder.title.setText(bean.getCoupon_name());
			}
			if (TextUtils.isEmpty(bean.getCoupon_desc())) {
				viewHolder.subTtile.setText("");
			}else {
				viewHolder.subTtile.setText(bean.getCoupon_desc());
			}
			if (TextUtils.isEmpty(bean.getEnd_time())) {
				viewHolder.period.setText("");
			}else {
				viewHolder.period.setText(mContext.getResources().getString(R.string.coupon_end_time) +bean.getEnd_time());
			}
			final int type = bean.getStatus();
			final String url = bean.getCoupon_url();
			// Every branch sets a new click listener because a recycled row would otherwise keep
			// the previous coupon's listener; status 0 is the only clickable one, 9 gets the past
			// background, and 1 and any other value get the used background.
			switch (type) {
			case 0:
				viewHolder.period.setTextColor(CouponsActivity.this.getResources().getColor(R.color.coupon_period));
				viewHolder.background.setBackgroundResource(R.drawable.coupon_selector_bg);
				final String title = bean.getCoupon_name();
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (url != null) {
							QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(url, true, title, false));
						}
					}
				});
				break;
			case 1:
				viewHolder.period.setTextColor(CouponsActivity.this.getResources().getColor(R.color.coupon_title));
				viewHolder.background.setBackgroundResource(R.drawable.coupon_used);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
				break;
			case 9:
				viewHolder.period.setTextColor(CouponsActivity.this.getResources().getColor(R.color.coupon_title));
				viewHolder.background.setBackgroundResource(R.drawable.coupon_past);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
				break;
			default:
				viewHolder.period.setTextColor(CouponsActivity.this.getResources().getColor(R.color.coupon_title));
				viewHolder.background.setBackgroundResource(R.drawable.coupon_used);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
				break;
			}
			final String imageUrl = bean.getImage();
			final ImageView imageView = viewHolder.image;
			// Tagging the ImageView with its URL lets the callbacks below drop results for a
			// request made before this recycled row was rebound.
			viewHolder.image.setTag(imageUrl);
			if (!TextUtils.isEmpty(imageUrl)) {
				ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						if (!imageUrl.equals(imageView.getTag())) {
							return;
						}
						// A failed download falls back to the launcher icon, greyed out like any
						// other non-zero status.
						Drawable drawable = getResources().getDrawable(defaultImageRID);
						setImage(type, imageView, ((BitmapDrawable)drawable).getBitmap());
					}
					@Override
					public void onResponse(ImageLoader.ImageContainer container, boolean border) {
						if (!imageUrl.equals(imageView.getTag())) {
							return;
						}
							// setImage ignores a null bitmap, which covers the callback Volley's
							// ImageLoader makes before an uncached image has arrived.
							setImage(type, imageView, container.getBitmap());
					}
				};
				HttpManager.getInstance().getImageLoader().get(imageUrl,listener,
						mContext.getResources().getDimensionPixelSize(R.dimen.coupon_item_image_width),
						mContext.getResources().getDimensionPixelSize(R.dimen.coupon_item_content_height));
			}else {
				Drawable drawable = getResources().getDrawable(defaultImageRID);
				setImage(type, imageView, ((BitmapDrawable)drawable).getBitmap());
			}
			return convertView; 
		}
		
		/**
		 * Status 0 shows the bitmap as is, every other status shows the result of
		 * Utils.convertToBlackWhite; a null bitmap leaves whatever image the row already had.
		 */
		private void setImage(int type, ImageView imageView,Bitmap bitmap){
			if (bitmap != null) {
				if (type == 0 ) {
					imageView.setImageBitmap(bitmap);
				}else{
					imageView.setImageBitmap(Utils.convertToBlackWhite(bitmap));
				}
			}
		}
		
	}
	
	public class ViewHolder{
		public LinearLayout background;
		public TextView title;
		public TextView subTtile;
		public TextView period;
		public ImageView image;
	}

	/**
	 * Loads the next page of the user's coupons (10 a page, signed in with the Q and T cookies); a
	 * short page ends the paging.
	 */
	public void requestData() {
		if (loadingNet) {
			return;
		}
		loadingNet = true;
		Map<String, String> qt = CookieMgr.getQTCookie(this);
		// For example, page 3 fills the last slot as "page=3" after the two encoded cookie values.
		String url = String.format(listUrl, Uri.encode(qt.get("Q")), Uri.encode(qt.get("T")), page);
		HttpManager.getInstance().addToRequestQueue(new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingNet = false;
						CouponBean bean = null;
						try {
							bean = new Gson().fromJson(response, CouponBean.class);
						} catch (Exception e) {
							// unreadable answer: handled as a failure below
						}
						// A body Gson cannot parse and an answer that reports no success are both
						// handled as a failure.
						if (bean == null || !bean.success()) {
							onRequestFailed();
							return;
						}
						List<CouponBean.Data> data = bean.getData();
						if (data != null) {
							mListBean.addAll(data);
						}
						// A full page of 10 keeps paging on; 7 items, or no data list, ends it.
						hasMore = data != null && data.size() >= 10;
						if (!hasMore) {
							mListView.removeFooterView(bottomLoading);
						}
						mWaitingPage.dismiss();
						mCouponsAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingNet = false;
						// Rolling back page means the next scroll's increment asks for the same
						// page again; for example, failing on page 3 leaves page at 2, and the
						// next scroll retries page 3.
						if (page > 1) {
							page--;
						}
						onRequestFailed();
					}
				}));
	}

	private void onRequestFailed() {
		// The failure page is shown only when nothing is listed; a failed later page leaves the
		// loaded coupons visible.
		if (mListBean.isEmpty()) {
			mWaitingPage.showFailure();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore
				&& !loadingNet && view.getLastVisiblePosition() == mListBean.size()){
			page ++;
			requestData();
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so this fires once at least ten rows exist and the
		// user is within one row of the end.
		if(totalItemCount>=10 && (firstVisibleItem + visibleItemCount+1)>=totalItemCount && hasMore){
			showBottomLoadingView();
		}
	}
	
	private void showBottomLoadingView(){
		// Adding only when no footer is present keeps the spinner from being attached twice.
		if(mListView.getFooterViewsCount()==0){
			mListView.addFooterView(bottomLoading);
		}
		
	}
	
}
