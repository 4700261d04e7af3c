/*
 * Turns several kinds of nearby-offer data into one mixed ListView: coupons grouped by shop,
 * activities, shows, feature articles and card offers. Callers fill the public bean lists and then
 * call getFilter().filter with one of the type keys from the getters. performFiltering flattens
 * the matching beans into row objects, and publishResults swaps those rows into mPromotionItems
 * and refreshes the list. getItemViewType maps each row's class to a view type. getView inflates
 * or reuses a row through a per-type holder, binds its text, distance and image, and attaches a
 * click handler that mostly posts a URL load on the event bus. mPromotionMoreItems is state shared
 * by the filter and the "more" row: clicking that row records the shop name and re-runs the
 * promotion pass, so every coupon of that shop is then listed.
 */
package com.qihoo.shenbian.adapter.nativelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.activity.CreditCardActivity;
import com.qihoo.shenbian.bean.ActivitiesBean;
import com.qihoo.shenbian.bean.ActivitiesBean.ActivitiesPoi;
import com.qihoo.shenbian.bean.ActivitiesBean.ActivitiesPoi.Depth;
import com.qihoo.shenbian.bean.CreCardBean;
import com.qihoo.shenbian.bean.CreCardBean.CreCardPoi;
import com.qihoo.shenbian.bean.FeatureBean;
import com.qihoo.shenbian.bean.FeatureBean.Feature.FeatureDetail;
import com.qihoo.shenbian.bean.PromotionBean;
import com.qihoo.shenbian.bean.PromotionBean.Poi.Detail;
import com.qihoo.shenbian.bean.PromotionBean.Poi.Detail.Coupons;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.qihoo.shenbian.properties.Config;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.msearch.base.utils.Utils;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.FadeInImageListener;
import com.qihoo.shenbian.view.MaskImageView;
import com.qihoo.shenbian.view.promotion.ActivitiesItem;
import com.qihoo.shenbian.view.promotion.CreCardItem;
import com.qihoo.shenbian.view.promotion.CreCardTitle;
import com.qihoo.shenbian.view.promotion.FeatureItem;
import com.qihoo.shenbian.view.promotion.PromotionBottom;
import com.qihoo.shenbian.view.promotion.PromotionItem;
import com.qihoo.shenbian.view.promotion.PromotionMore;
import com.qihoo.shenbian.view.promotion.PromotionTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Content reaches mPromotionItems through the filter built in the constructor. Besides the
 * filter's publishResults, only clearData writes that list inside this class.
 */
public class PromotionAdapter extends BaseAdapter implements Filterable{

	/**
	 * Source lists are public and filled by callers. Each filter pass reads one of them, chosen by
	 * the query key, and only reads it.
	 */
	public List<PromotionBean>mPromotionBeanList = new ArrayList<PromotionBean>();
	public List<ActivitiesBean>mActivitiesBeanList = new ArrayList<ActivitiesBean>();
    public List<FeatureBean>mFeatureBeanList = new ArrayList<FeatureBean>();
    public List<CreCardBean>mCreCardBeanList = new ArrayList<CreCardBean>();
    /**
     * Shows use the same bean type as activities. The show pass differs only in how it builds the
     * photo and detail URLs.
     */
    public List<ActivitiesBean>mShowBeanList = new ArrayList<ActivitiesBean>();
	/**
	 * Rows currently displayed, in list order. getCount, getItem, getItemViewType and getView all
	 * index this list. publishResults replaces it and then calls notifyDataSetChanged.
	 */
	public List<AbstactListViewItem> mPromotionItems = new ArrayList<AbstactListViewItem>();
	/**
	 * Names of shops whose coupon list the user expanded through a more row; the promotion pass
	 * lists every coupon for these names. In this class entries are only added and looked up,
	 * never removed, so clearData keeps them.
	 */
	private List<String> mPromotionMoreItems = new ArrayList<String>();
	
	/**
	 * Trimmed copy of the last filter query. The branch tests in performFiltering compare the
	 * untrimmed query, not this field.
	 */
	private String mQuery = "";
	private ImageLoader mImageLoader;
	private Filter mFilter;
	private Context mContext;
	
	/**
	 * View type codes returned by getItemViewType. They run from 0 through 8, so getViewTypeCount
	 * returns PROMOTION_ITEM_COUNT (9); the list requires every type to be below the count.
	 */
	private final int PROMOTION_ITEM = 0;
	private final int PROMOTION_TITLE = 1;
	private final int PROMOTION_DOOM = 2;
	private final int PROMOTION_MORE = 3;
	private final int ACTIVITIES_ITEM = 4;
	private final int FEATURE_ITEM = 5; 
	private final int CRECARD_ITEM = 6; 
	private final int CRECARD_TITLE = 7; 
	private final int PROMOTION_OTHER = 8;
	private final int PROMOTION_ITEM_COUNT = 9;

    /**
     * Query keys the filter recognises, exposed to callers through the getters below.
     */
    private final String PROMOTION_TYPE = "promotion";
    private final String ACTIVITIES_TYPE = "activities";
    private final String CRECARD_TYPE = "creCard";
    private final String FEATURE_TYPE = "feature";
    private final String SHOW_TYPE = "show";

	/**
	 * Distances at or below this value are shown as whole numbers in the small unit. Larger ones
	 * are divided by 1000 and shown with one decimal in the large unit.
	 */
	private final int LARGE_DISTANCE = 1000;
	
	/**
	 * These strings are read from the application singleton's resources when the adapter is
	 * constructed, so that instance must already exist before this adapter is created.
	 */
	private final String PROMOTION_DISCOUNT_UNIT = QihooApplication.getInstance().getResources().getString(R.string.promotion_discount_unit);
	private final String PRICE_UNIT = QihooApplication.getInstance().getResources().getString(R.string.price_unit);
	private final String DISTANCE_UNIT = QihooApplication.getInstance().getResources().getString(R.string.distance_unit);
	private final String DISTANCE_UNIT_LARGE = QihooApplication.getInstance().getResources().getString(R.string.distance_unit_large);
	private final String DISTANCE_NEAR = QihooApplication.getInstance().getResources().getString(R.string.distance_near);
	private final String PROMOTION_DISCOUNT_BELOW = QihooApplication.getInstance().getResources().getString(R.string.discount_below_1);

	/**
	 * Selects which click counter, and which tracking tags, the coupon and shop-title rows report.
	 * Callers set it from outside.
	 */
	public boolean GrouponUrlCountFlag = false;
	public boolean FeatureUrlCountFlag = false;
	public boolean CreCardUrlCountFlag = false;
	public boolean ActivityUrlCountFlag = false;

	public PromotionAdapter(Context context){
	    super();
	    mContext = context;
		// The image loader is fetched once from the shared HttpManager. If it is null, rows are
		// still bound, but no image request is started.
		mImageLoader = HttpManager.getInstance().getImageLoader();
		// As with android.widget.Filter, performFiltering runs on a worker thread and
		// publishResults runs on the UI thread. The pass therefore reads the public bean lists
		// from that worker thread.
		mFilter = new Filter() {

			@Override
			protected void publishResults(CharSequence arg0, FilterResults result) {
				// An empty result clears the current list in place instead of installing the new
				// empty list. Any other result replaces the list reference with the freshly built
				// one.
				if(result.count==0)
					mPromotionItems.clear();
				else
					mPromotionItems = (List<AbstactListViewItem>)result.values;
                // The loading view is hidden before the refresh, so it is dismissed whether or not
                // the pass produced any rows.
                QEventBus.getEventBus().post(new ApplicationEvents.ShowLoadingView(false));
				notifyDataSetChanged();
			}
			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence query) {
				// Every pass builds a brand-new row list; rows from the previous result are not
				// reused.
				FilterResults result = new FilterResults();
				List<AbstactListViewItem> mPromotionTempList = new ArrayList<AbstactListViewItem>();
				mQuery = query.toString();
				mQuery = mQuery.trim();
                // An empty query, or one matching none of the five keys, skips every branch and
                // yields zero rows, which publishResults turns into an empty list.
                if(!TextUtils.isEmpty(query)){
                    // Promotion pass: for each shop that has a detail object, it emits a title row
                    // and then the shop's coupon rows, capped at two unless the shop name was
                    // expanded.
                    if(query.equals(getPromitonType())){
                        // Brackets the promotion pass with a tracer, which is closed by kick()
                        // after the loops.
                        LogUtils.FunctionTracer enter = LogUtils.FunctionTracer.enter();
                        if(mPromotionBeanList != null){
                            for(PromotionBean mPromotionBean: mPromotionBeanList){
                                List<PromotionBean.Poi> mPois = mPromotionBean.getPoi();
                                if(mPois!=null&&!mPois.isEmpty()){
                                    for(PromotionBean.Poi mPoi: mPois){
                                        if(mPoi==null)
                                            continue;
                                        String id = mPoi.getPguid();
                                        String name = mPoi.getName();
                                        String distance = mPoi.getDistance();
                                        Detail mDetail = mPoi.getDetail();
                                        // Rating and categories default to 0 and null. Everything
                                        // below sits inside the detail check, so a shop without a
                                        // detail object adds no rows at all, not even a title.
                                        float avag_rating = 0.0f;
                                        List<String> categories = null;
                                        if(mDetail!=null){
                                            avag_rating = mDetail.getAvg_rating();
                                            categories = mDetail.getCategory();
                                            // A shop with no name gets no title row, but its
                                            // coupons are still added, directly after the previous
                                            // shop's rows.
                                            if(!TextUtils.isEmpty(name)){
                                                PromotionTitle mPromotionTitle = new PromotionTitle(id,name,distance,avag_rating,categories);
                                                mPromotionTempList.add(mPromotionTitle);
                                            }
                                            List<Coupons> mCoupons = mDetail.getCoupons();
                                            // Expanded shops skip the cap. Example, for a shop
                                            // that is not expanded and has five coupons: coupons 1
                                            // and 2 become PromotionItem rows (count goes 0→2),
                                            // the third finds count == 2, adds one PromotionMore
                                            // row, and the loop stops. With exactly two coupons
                                            // the loop ends before a third is seen, so no more row
                                            // appears.
                                            boolean isContain = mPromotionMoreItems.contains(name);
                                            int count = 0;
                                            if(mCoupons!=null){
                                                for(Coupons mCoupon : mCoupons){
                                                    // Null coupons are skipped and do not count toward
                                                    // the cap of two.
                                                    if(mCoupon != null){
                                                        if(isContain||count!=2){
                                                            PromotionItem mPromotionItem = new PromotionItem(mCoupon);
                                                            mPromotionTempList.add(mPromotionItem);
                                                            count++;
                                                        }
                                                        else{
                                                            PromotionMore mPromotionMore = new PromotionMore(name);
                                                            mPromotionTempList.add(mPromotionMore);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else{
                                    PromotionBottom mPromotionBottom = new PromotionBottom();
                                    mPromotionTempList.add(mPromotionBottom);
                                }
                            }
                        }
                        enter.kick();
                    }
                    else if(query.equals(getActivitiesType())){

                        // Activities pass: each poi becomes one ActivitiesItem, with photo, show
                        // date and price read from its depth object and the poi's own URL used for
                        // clicks. A bean with no pois adds a bottom row.
                        if(mActivitiesBeanList != null){
                            for(ActivitiesBean activitiesBean : mActivitiesBeanList){
                                List<ActivitiesPoi> mPois = activitiesBean.getPoi();
                                if(mPois!=null&&!mPois.isEmpty()){
                                    for(ActivitiesPoi mPoi: mPois){
                                        String name = mPoi.getName();
                                        float distance = mPoi.getDistance();
                                        String addr = mPoi.getAddr();
                                        Depth mDepth =  mPoi.getDepth();
                                        String photo_url = mDepth.getPhoto_url();
                                        String url = mPoi.getUrl();
                                        String time = mDepth.getShowdate();
                                        String price = mDepth.getPrice();
                                        ActivitiesItem mActivitiesItem = new ActivitiesItem(name,addr,url,photo_url,time,price,distance);
                                        mPromotionTempList.add(mActivitiesItem);
                                    }
                                }
                                else{
                                    PromotionBottom mPromotionBottom = new PromotionBottom();
                                    mPromotionTempList.add(mPromotionBottom);
                                }
                            }

                        }
                    }
                    else if(query.equals(getShowType())){
                        // Show pass: same shape as the activities pass, with two differences. The
                        // photo URL is replaced by a clipped variant from Utils.getClipImageUrl,
                        // and the detail URL is built from the depth id instead of the poi's own
                        // URL.
                        if(mShowBeanList != null){
                            for(ActivitiesBean mActivitiesBean : mShowBeanList){
                                List<ActivitiesPoi> mPois = mActivitiesBean.getPoi();
                                if(mPois!=null&&!mPois.isEmpty()){
                                    for(ActivitiesPoi mPoi: mPois){
                                        String name = mPoi.getName();
                                        float distance = mPoi.getDistance();
                                        String addr = mPoi.getAddr();
                                        Depth depth =  mPoi.getDepth();
                                        String photoUrl = depth.getPhoto_url();
                                        photoUrl = Utils.getClipImageUrl(photoUrl, "dm", 80, 120);
                                        String url = "http://map.example/app/tickets/detail?id=" + depth.getId();
                                        String time = depth.getShowdate();
                                        String price = depth.getPrice();
                                        ActivitiesItem mActivitiesItem = new ActivitiesItem(name,addr,url,photoUrl,time,price,distance);
                                        mPromotionTempList.add(mActivitiesItem);
                                    }
                                }
                                else{
                                    PromotionBottom mPromotionBottom = new PromotionBottom();
                                    mPromotionTempList.add(mPromotionBottom);
                                }
                            }

                        }
                    }
                    else if(query.equals(getFeatureType())){
                        // Feature pass: each non-null FeatureDetail becomes one FeatureItem. A
                        // bean whose result is null, or whose data is null or empty, adds a bottom
                        // row.
                        if(mFeatureBeanList != null){
                            for(FeatureBean mFeatureBean : mFeatureBeanList){
	                            FeatureBean.Feature mFeature = mFeatureBean.getResult();
	                            if(mFeature != null && mFeature.getData() != null && !mFeature.getData().isEmpty()){
	                            	for(FeatureDetail mFeatureDetail : mFeature.getData()){
	                            		if(mFeatureDetail != null){
				                            String breif = mFeatureDetail.getBrief();
				                            float distance = mFeatureDetail.getDistance();
				                            String poiName = mFeatureDetail.getPoi_name();
				                            String title = mFeatureDetail.getTitle();
				                            List<String>imgUrls = mFeatureDetail.getImgs();
				                            String url = mFeatureDetail.getUrl();
				                            int viewId = mFeatureDetail.getViewed();
				                            FeatureItem mFeatureItem = new FeatureItem(title,breif,url,poiName,imgUrls,viewId,distance);
				                            mPromotionTempList.add(mFeatureItem);
	                            		}
	                            	}
	                            }
	                            else{
	                            	PromotionBottom mPromotionBottom = new PromotionBottom();
	                                mPromotionTempList.add(mPromotionBottom);
	                            }
                            }
                        }
                    }
                    else if(query.equals(getCreCardType())){
                        // Card pass: one CreCardTitle leads the rows when
                        // Config.isCreditCardShow() is true. It is added even if every bean then
                        // turns out empty. After it comes one CreCardItem per poi, or a bottom row
                        // for each null or empty bean.
                        if(mCreCardBeanList != null){
							if(Config.isCreditCardShow()){
								CreCardTitle mCreCardTitle = new CreCardTitle();
								mPromotionTempList.add(mCreCardTitle);
							}
                            for(CreCardBean mCreCardBean : mCreCardBeanList){
                                if(mCreCardBean != null && mCreCardBean.getPoi() != null && !mCreCardBean.getPoi().isEmpty()){
                                    for(CreCardPoi mCreCardPoi : mCreCardBean.getPoi()){
                                        CreCardItem mCreCardItem = new CreCardItem(mCreCardPoi);
                                        mPromotionTempList.add(mCreCardItem);
                                    }
                                }
                                else{
                                    PromotionBottom mPromotionBottom = new PromotionBottom();
                                    mPromotionTempList.add(mPromotionBottom);
                                }
                            }
                        }
                    }
                }
				// The row count decides what publishResults does: zero clears the displayed list.
				result.count = mPromotionTempList.size();
				LogUtils.d("PromotionAdapter: result.count :  " + result.count);
				result.values = mPromotionTempList;
				return result;
			}
		};

	}

    /**
     * Empties the displayed rows and every source list. It does not call notifyDataSetChanged and
     * does not clear the expanded shop names; a later filter call or notify refreshes the view.
     */
    public void clearData(){
        mPromotionItems.clear();
        mPromotionBeanList.clear();
        mActivitiesBeanList.clear();
        mFeatureBeanList.clear();
        mCreCardBeanList.clear();
        mShowBeanList.clear();
    }

    /**
     * Getters for the filter query keys. Passing one of them to getFilter().filter selects which
     * pass runs.
     */
    public String getPromitonType(){
        return PROMOTION_TYPE;
    }

    public String getActivitiesType(){
        return ACTIVITIES_TYPE;
    }

    public String getCreCardType(){
        return CRECARD_TYPE;
    }

    public String getFeatureType(){
        return FEATURE_TYPE;
    }

    public String getShowType(){
        return SHOW_TYPE;
    }
    
	/**
	 * Always returns the single filter created in the constructor, so every filter call shares
	 * mQuery and the expanded-name state.
	 */
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	/**
	 * Maps a row's class to its view type through instanceof tests in a fixed order; any class not
	 * listed gets PROMOTION_OTHER. Each test calls get(position), so position must be inside
	 * mPromotionItems.
	 */
	@Override
	public int getItemViewType(int position) {
		return (mPromotionItems.get(position) instanceof PromotionItem ? PROMOTION_ITEM : (
				mPromotionItems.get(position) instanceof PromotionTitle ? PROMOTION_TITLE : (
						mPromotionItems.get(position) instanceof PromotionMore ? PROMOTION_MORE :(
								mPromotionItems.get(position) instanceof PromotionBottom ? PROMOTION_DOOM :( 
										mPromotionItems.get(position) instanceof ActivitiesItem ? ACTIVITIES_ITEM :(
												mPromotionItems.get(position) instanceof FeatureItem ? FEATURE_ITEM :(
														mPromotionItems.get(position) instanceof CreCardItem ? CRECARD_ITEM :(
															mPromotionItems.get(position) instanceof CreCardTitle ? CRECARD_TITLE :PROMOTION_OTHER
														)
												)
										)
								)
						)
				)
		));
	}
	
	/**
	 * Must cover every code getItemViewType can return, 0 through 8.
	 */
	@Override
	public int getViewTypeCount() {
		return PROMOTION_ITEM_COUNT;
	}
	
	@Override
	public int getCount() {
		return mPromotionItems.size();
	}
	
	@Override
	public Object getItem(int posisiton) {
		return mPromotionItems.get(posisiton);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Holders cache the child views of one inflated row. Each holder is stored as the row's tag
	 * and read back when the list hands the row over for reuse.
	 */
	class PromotionItemViewHolder{
		View rootView;
		MaskImageView promotionPhotoImageView;
		TextView promotionSourceTextView;
		TextView promotionPriceTextView;
		TextView promotionMarketPriceTextView;
		TextView promotionDiscountTextView;
	}

    class ActivitiesItemViewHolder{
        View rootView;
        MaskImageView activitiesPhotoImageView;
        TextView activitiesSourceTextView;
        TextView activitiesPriceTextView;
        TextView activitiesAddrTextView;
        TextView activitiesTimeTextView;
        TextView activitiesDistanceTextView;
    }

    class FeatureItemViewHolder{
        View rootView;
        /**
         * Kept as a list: the inflation step adds one image view, and binding hides every entry
         * before it shows the first.
         */
        List<MaskImageView> featurePhotoImageView;
        TextView featureBreifTextView;
        TextView featurePoiNameTextView;
        TextView featureTitleTextView;
        TextView featureDistanceTextView;
    }

    class CreCardItemViewHolder{
        View rootView;
        MaskImageView crecardPhotoImageView;
        TextView crecardDatasiteTextView;
        TextView crecardMarketPriceTextView;
        TextView crecardNameTextView;
        TextView crecardDescriptionTextView;
        TextView crecardDistanceTextView;
    }
    
    /**
     * Binding keeps the first child of categorys and replaces any views after it, so repeated
     * binds do not pile up category labels.
     */
    class PromotionTitleViewHolder{
    	View rootView;
    	TextView promotionTitleTextView;
		View titleDivider;
    	TextView promotionDistanceTextView;
    	LinearLayout categorys; 
    	RatingBar ratingBar;
    }
    
    class PromotionBottomViewHolder{
    	View rootView;
    	TextView bottomTextView;
    }
    
    class CrecardTitleViewHolder{
    	View rootView;
    	TextView crecardTitleTextView;
    }
    
    class PromotionMoreViewHolder{
    	View rootView;
    	TextView moreTextView;
    }

	/**
	 * Works in two stages. First it obtains a holder, either by inflating and tagging a new row or
	 * by reading the tag of a recycled row, which ListView only hands back for the same view type.
	 * Then it binds the item at position through that holder.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		int type = getItemViewType(position);
		PromotionItemViewHolder promotionItemViewHolder = null;
		ActivitiesItemViewHolder activitiesItemViewHolder = null;
        FeatureItemViewHolder featureItemViewHolder = null;
        CreCardItemViewHolder creCardItemViewHolder = null;
        PromotionTitleViewHolder promotionTitleViewHolder = null;
		PromotionBottomViewHolder promotionBottomViewHolder = null;
		PromotionMoreViewHolder promotionMoreViewHolder = null;
        CrecardTitleViewHolder crecard_title_viewholder = null;
		if (convertView == null) {
			// Each case inflates the layout for its type, looks up the child views once and stores
			// the holder as the row's tag.
			switch (type){
			case PROMOTION_ITEM:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.promotion_listview_item, null);
				promotionItemViewHolder = new PromotionItemViewHolder();
				promotionItemViewHolder.rootView = convertView;
				promotionItemViewHolder.promotionPhotoImageView = (MaskImageView) convertView.findViewById(R.id.promotion_listview_logo);
				promotionItemViewHolder.promotionSourceTextView = (TextView) convertView.findViewById(R.id.promotion_listview_source);
				promotionItemViewHolder.promotionPriceTextView = (TextView) convertView.findViewById(R.id.promotion_listview_price);
				promotionItemViewHolder.promotionMarketPriceTextView = (TextView) convertView.findViewById(R.id.promotion_listview_market_price);
				promotionItemViewHolder.promotionDiscountTextView = (TextView) convertView.findViewById(R.id.promotion_listview_discount);
				convertView.setTag(promotionItemViewHolder);
				break;
			case PROMOTION_TITLE:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.promotion_listview_title, null);
				promotionTitleViewHolder = new PromotionTitleViewHolder();
				promotionTitleViewHolder.rootView = convertView;
				promotionTitleViewHolder.promotionTitleTextView = (TextView) convertView.findViewById(R.id.promotion_title);
				promotionTitleViewHolder.titleDivider = convertView.findViewById(R.id.title_divider);
				promotionTitleViewHolder.promotionDistanceTextView = (TextView) convertView.findViewById(R.id.promotion_distance);
				promotionTitleViewHolder.categorys = (LinearLayout)convertView.findViewById(R.id.title_categiry_container);
				promotionTitleViewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.title_ratingbar);
				convertView.setTag(promotionTitleViewHolder);
				break;
			case PROMOTION_DOOM:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.promotion_boom_item, null);
				promotionBottomViewHolder = new PromotionBottomViewHolder();
				promotionBottomViewHolder.rootView = convertView;
				promotionBottomViewHolder.bottomTextView = (TextView) convertView.findViewById(R.id.promotion_boom_button);
				convertView.setTag(promotionBottomViewHolder);
				break;
			case PROMOTION_MORE:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.promotion_more_item, null);
				promotionMoreViewHolder = new PromotionMoreViewHolder();
				promotionMoreViewHolder.rootView = convertView;
				promotionMoreViewHolder.moreTextView = (TextView) convertView.findViewById(R.id.promotion_more_button);
				convertView.setTag(promotionMoreViewHolder);
				break;
			case ACTIVITIES_ITEM:
			    convertView = LayoutInflater.from(mContext).inflate(R.layout.activities_listview_item, null);
                activitiesItemViewHolder = new ActivitiesItemViewHolder();
                activitiesItemViewHolder.rootView = convertView;
                activitiesItemViewHolder.activitiesPhotoImageView = (MaskImageView) convertView.findViewById(R.id.activities_listview_logo);
                activitiesItemViewHolder.activitiesSourceTextView = (TextView) convertView.findViewById(R.id.activities_listview_source);
                activitiesItemViewHolder.activitiesPriceTextView = (TextView) convertView.findViewById(R.id.activities_listview_price);
                activitiesItemViewHolder.activitiesAddrTextView = (TextView) convertView.findViewById(R.id.activities_listview_addr);
                activitiesItemViewHolder.activitiesTimeTextView = (TextView) convertView.findViewById(R.id.activities_listview_time);
                activitiesItemViewHolder.activitiesDistanceTextView = (TextView) convertView.findViewById(R.id.activities_listview_distance);
                convertView.setTag(activitiesItemViewHolder);
                break;
            case FEATURE_ITEM:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.feature_listview_item, null);
                featureItemViewHolder = new FeatureItemViewHolder();
                featureItemViewHolder.featurePhotoImageView = new ArrayList<MaskImageView>();
                featureItemViewHolder.rootView = convertView;
                MaskImageView feature_listview_log1 = (MaskImageView) convertView.findViewById(R.id.feature_listview_logo1);
                featureItemViewHolder.featurePhotoImageView.add(feature_listview_log1);
                featureItemViewHolder.featureBreifTextView = (TextView) convertView.findViewById(R.id.feature_listview_brief);
                featureItemViewHolder.featureDistanceTextView = (TextView) convertView.findViewById(R.id.feature_listview_distance);
                featureItemViewHolder.featurePoiNameTextView = (TextView) convertView.findViewById(R.id.feature_listview_poiName);
                featureItemViewHolder.featureTitleTextView = (TextView) convertView.findViewById(R.id.feature_listview_title);
                convertView.setTag(featureItemViewHolder);
                break;
            case CRECARD_ITEM:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.crecard_listview_item, null);
                creCardItemViewHolder = new CreCardItemViewHolder();
                creCardItemViewHolder.rootView = convertView;
                creCardItemViewHolder.crecardPhotoImageView = (MaskImageView) convertView.findViewById(R.id.crecard_listview_logo);
                creCardItemViewHolder.crecardDatasiteTextView = (TextView) convertView.findViewById(R.id.crecard_listview_datasite);
                creCardItemViewHolder.crecardMarketPriceTextView = (TextView) convertView.findViewById(R.id.crecard_listview_market_price);
                creCardItemViewHolder.crecardNameTextView = (TextView) convertView.findViewById(R.id.crecard_listview_name);
                creCardItemViewHolder.crecardDescriptionTextView = (TextView) convertView.findViewById(R.id.crecard_listview_description);
                creCardItemViewHolder.crecardDistanceTextView = (TextView) convertView.findViewById(R.id.crecard_listview_distance);
                convertView.setTag(creCardItemViewHolder);
                break;
            case CRECARD_TITLE:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.crecard_listview_title, null);
                crecard_title_viewholder = new CrecardTitleViewHolder();
                crecard_title_viewholder.rootView = convertView;
                crecard_title_viewholder.crecardTitleTextView = (TextView) convertView.findViewById(R.id.crecard_title_tips);
                convertView.setTag(crecard_title_viewholder);
                break;
			}
		} else {
			// The tag was set when this row was inflated for the same type, so the cast to that
			// type's holder matches.
			switch (type){
			case PROMOTION_ITEM:
				promotionItemViewHolder = (PromotionItemViewHolder) convertView.getTag();
				break;
			case PROMOTION_TITLE:
				promotionTitleViewHolder = (PromotionTitleViewHolder) convertView.getTag();
				break;
			case PROMOTION_DOOM:
				promotionBottomViewHolder = (PromotionBottomViewHolder) convertView.getTag();
				break;
			case PROMOTION_MORE:
				promotionMoreViewHolder = (PromotionMoreViewHolder) convertView.getTag();
				break;
			case PROMOTION_OTHER:
				break;
			case ACTIVITIES_ITEM:
				activitiesItemViewHolder = (ActivitiesItemViewHolder) convertView.getTag();
                break;
            case FEATURE_ITEM:
                featureItemViewHolder = (FeatureItemViewHolder) convertView.getTag();
                break;
            case CRECARD_ITEM:
                creCardItemViewHolder = (CreCardItemViewHolder) convertView.getTag();
                break;
            case CRECARD_TITLE:
                crecard_title_viewholder = (CrecardTitleViewHolder) convertView.getTag();
                break;
            default:
                break;
			}
		}
		
		// Binding stage. Each case re-checks the item's class before casting. Each text field gets
		// a value, or an empty string, on every bind, because a recycled row still shows the
		// previous item's content.
		switch (type) {
		case PROMOTION_ITEM:
			if(mPromotionItems.get(position) instanceof PromotionItem){
				final Coupons mCoupons = ((PromotionItem)(mPromotionItems.get(position))).mCoupons;
				// The placeholder is set first, so a recycled row does not show the last item's
				// photo while the new one loads.
				promotionItemViewHolder.promotionPhotoImageView.getImageView().setImageResource(R.drawable.default_groupon_list);
				// The title is the coupon name, prefixed by the source name in corner brackets
				// when a source exists. With no coupon name the field is blanked, even if a source
				// is present.
				if(!TextUtils.isEmpty(mCoupons.getName())){
				    if(!TextUtils.isEmpty(mCoupons.getSrc_name())){
				        promotionItemViewHolder.promotionSourceTextView.setText("【" + mCoupons.getSrc_name() + "】" + mCoupons.getName());
				    }else {
				        promotionItemViewHolder.promotionSourceTextView.setText(mCoupons.getName());
				    }
				}else{
					promotionItemViewHolder.promotionSourceTextView.setText("");
				}
				// A market price of exactly zero blanks the field. Otherwise it is shown with the
				// price unit and a strike-through paint flag.
				if(mCoupons.getMarket_price() == 0f){
					promotionItemViewHolder.promotionMarketPriceTextView.setText("");
				}else{
					promotionItemViewHolder.promotionMarketPriceTextView.setText(PRICE_UNIT + String.valueOf(mCoupons.getMarket_price()));
                    promotionItemViewHolder.promotionMarketPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}
				// A zero price blanks the field; any other price is shown with the price unit.
				if(mCoupons.getPrice() == 0f){
					promotionItemViewHolder.promotionPriceTextView.setText("");
				}else{
					promotionItemViewHolder.promotionPriceTextView.setText(PRICE_UNIT + String.valueOf(mCoupons.getPrice()));
				}
				// A discount of zero hides the label. Values strictly between 0 and 1 show the
				// fixed "below" text. Anything else shows the number followed by the discount
				// unit; for example, 8.5 shows as 8.5 and the unit.
				if(mCoupons.getDiscount()==0.0f){
					promotionItemViewHolder.promotionDiscountTextView.setText("");
					promotionItemViewHolder.promotionDiscountTextView.setVisibility(View.GONE);
				}
				else if((mCoupons.getDiscount() > 0.0f)&&(mCoupons.getDiscount() < 1.0f)){
					promotionItemViewHolder.promotionDiscountTextView.setVisibility(View.VISIBLE);
					promotionItemViewHolder.promotionDiscountTextView.setText(PROMOTION_DISCOUNT_BELOW);
				}
				else{
					promotionItemViewHolder.promotionDiscountTextView.setVisibility(View.VISIBLE);
					promotionItemViewHolder.promotionDiscountTextView.setText( String.valueOf(mCoupons.getDiscount()) + PROMOTION_DISCOUNT_UNIT);
				}
				// The image view is tagged with the URL about to be requested, and the same URL is
				// passed to FadeInImageListener. Exceptions raised here are logged.
				try{
					if(mImageLoader != null){
						if(promotionItemViewHolder.promotionPhotoImageView.getImageView() != null){
							promotionItemViewHolder.promotionPhotoImageView.getImageView().setTag(mCoupons.getPhoto_url());
						}
						if(!TextUtils.isEmpty(mCoupons.getPhoto_url())){
							mImageLoader.get(mCoupons.getPhoto_url(), new FadeInImageListener(promotionItemViewHolder.promotionPhotoImageView,
									QihooApplication.getInstance(), ImageView.ScaleType.CENTER_CROP,false, mCoupons.getPhoto_url()), 0, 0);
						}
					}
				}catch(Exception e){
					LogUtils.e(e.getMessage());
				}
				// The listener is replaced on every bind because the row may be recycled; it
				// captures this coupon. On click it loads murl_q when present, otherwise murl. It
				// then counts the click as a groupon item or a promotion item, according to
				// GrouponUrlCountFlag, even when no URL was loaded.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(!TextUtils.isEmpty(mCoupons.getMurl_q())){
							QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(mCoupons.getMurl_q(), false, null, false));
						}else if(!TextUtils.isEmpty(mCoupons.getMurl())){
							QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(mCoupons.getMurl(), false, null, false));
						}
						if(GrouponUrlCountFlag){
							UrlCount.functionCount(UrlCount.FunctionCount.GrouponItem);
						}
						else{
							UrlCount.functionCount(UrlCount.FunctionCount.PromotionItem);
						}
					}
				});
			}
			break;
		case PROMOTION_TITLE:
			if(mPromotionItems.get(position) instanceof PromotionTitle){
				final PromotionTitle mPromotionTitle = (PromotionTitle)(mPromotionItems.get(position));
				if(!TextUtils.isEmpty(mPromotionTitle.name)){
					promotionTitleViewHolder.promotionTitleTextView.setText(mPromotionTitle.name);
				}else{
					promotionTitleViewHolder.promotionTitleTextView.setText("");
				}
				// The distance arrives as text and is truncated to whole units. Example: "1234.7"
				// → 1234, above the threshold, so 1234/1000 = 1.234 prints as 1.2 with the large
				// unit. "850.9" → 850 with the small unit.
				if(!TextUtils.isEmpty(mPromotionTitle.distance)){
					int distance = (int) Double.parseDouble(mPromotionTitle.distance);
					if(distance <= LARGE_DISTANCE){
						promotionTitleViewHolder.promotionDistanceTextView.setText(distance + DISTANCE_UNIT);
					}else{
						promotionTitleViewHolder.promotionDistanceTextView.setText(String.format("%.1f" + DISTANCE_UNIT_LARGE, (float)distance/1000));
					}
				}else{
					promotionTitleViewHolder.promotionDistanceTextView.setText("");
				}
				// Opens the shop's detail entry page. The tracking tags added by UrlCount depend
				// on GrouponUrlCountFlag, and nothing is posted if the resulting URL is empty.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String urlString = UrlConfig.getDetailEntryUrl(mPromotionTitle.id);
						if(GrouponUrlCountFlag){
							urlString = UrlCount.getUserInfoURLCount(mContext, urlString, "groupon_list", "item_title");
						}else{
							urlString = UrlCount.getUserInfoURLCount(mContext, urlString, "home_tab", "promotion");
						}
						if(!TextUtils.isEmpty(urlString)){
							QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(urlString, false, null, false));
						}
					}
				});
				// The rating is set on every bind, so a recycled title row never keeps the
				// previous shop's stars.
				promotionTitleViewHolder.ratingBar.setRating(mPromotionTitle.avg_rating);
				int categoryNo = 0; 
				if(mPromotionTitle.category != null){
					categoryNo = mPromotionTitle.category.size();
				}
				// The container keeps its first child and drops any views added by an earlier bind
				// of this row. It then adds one label holding the last category, but only when
				// there are at least two. Example: categories [a, b, c] show c; a single category
				// adds no label.
				int countChild = promotionTitleViewHolder.categorys.getChildCount();
				if(countChild > 1){
					promotionTitleViewHolder.categorys.removeViews(1, countChild-1);
				}
				if(categoryNo > 1){
					TextView categotyTv = new TextView(mContext);
					categotyTv.setTextColor(mContext.getResources().getColorStateList(R.color.grey_text));
					categotyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.around_very_small_textsize));
					categotyTv.setPadding(0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.tab_item_margin), 0);
					categotyTv.setText(mPromotionTitle.category.get(categoryNo-1));
					promotionTitleViewHolder.categorys.addView(categotyTv);
				}
				// The divider above a title row is hidden only when that title is the first row of
				// the list.
				if(position != 0){
					promotionTitleViewHolder.titleDivider.setVisibility(View.VISIBLE);
				}else{
					promotionTitleViewHolder.titleDivider.setVisibility(View.GONE);
				}
			}
			break;
		case PROMOTION_DOOM:
			// The bottom row gets an empty click handler, so taps land on the row and do nothing.
			if(mPromotionItems.get(position) instanceof PromotionBottom){
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
			break;
		case PROMOTION_MORE:
			if(mPromotionItems.get(position) instanceof PromotionMore){
				final PromotionMore mPromotionMore = (PromotionMore)(mPromotionItems.get(position));
				final String name = mPromotionMore.name;  
				// The label text comes from resources; the more row carries no data of its own
				// except the shop name used on click.
				promotionMoreViewHolder.moreTextView.setText(mContext.getString(R.string.promotion_more));
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Records the shop as expanded and re-runs the promotion pass. That shop's
						// coupons then all appear, and its more row is no longer generated.
						// Clicking again adds a duplicate name, which contains() treats the same
						// way.
						mPromotionMoreItems.add(name);
						getFilter().filter(PROMOTION_TYPE);
					}
				});
			}
			break;
			
		case ACTIVITIES_ITEM:
		    if(mPromotionItems.get(position) instanceof ActivitiesItem){
		        final ActivitiesItem mActivitiesItem = (ActivitiesItem) mPromotionItems.get(position);
		        activitiesItemViewHolder.activitiesPhotoImageView.getImageView().setImageResource(R.drawable.default_download);
		        if(!TextUtils.isEmpty(mActivitiesItem.getName())){
		            // Activity names may carry HTML markup and are rendered through Html.fromHtml.
		            activitiesItemViewHolder.activitiesSourceTextView.setText(Html.fromHtml(mActivitiesItem.getName()));
		        }else{
		            activitiesItemViewHolder.activitiesSourceTextView.setText("");
		        }
		        if(!TextUtils.isEmpty(mActivitiesItem.getAddr())){
		            activitiesItemViewHolder.activitiesAddrTextView.setText(mActivitiesItem.getAddr());
		        }else{
		            activitiesItemViewHolder.activitiesAddrTextView.setText("");
		        }
		        if(!TextUtils.isEmpty(mActivitiesItem.getTime())){
		            activitiesItemViewHolder.activitiesTimeTextView.setText(mActivitiesItem.getTime());
		        }else{
                    activitiesItemViewHolder.activitiesTimeTextView.setText("");
                }
		        if(!TextUtils.isEmpty(mActivitiesItem.getPrice())){
                    activitiesItemViewHolder.activitiesPriceTextView.setText(mActivitiesItem.getPrice());
                }else{
                    activitiesItemViewHolder.activitiesPriceTextView.setText("");
                }
		        // The near label is chosen from the raw float, before truncation. For example, 4.9
		        // shows the near text, 5.0 shows 5 with the small unit, and 2500 shows 2.5 with
		        // the large unit.
		        int distance = (int) mActivitiesItem.getDistance();
		        if(mActivitiesItem.getDistance() < 5){
		        	activitiesItemViewHolder.activitiesDistanceTextView.setText(DISTANCE_NEAR);
		        }else if(distance <= LARGE_DISTANCE){
					activitiesItemViewHolder.activitiesDistanceTextView.setText(distance + DISTANCE_UNIT);
				}else{
					activitiesItemViewHolder.activitiesDistanceTextView.setText(String.format("%.1f" + DISTANCE_UNIT_LARGE, (float)distance/1000));
				}
                activitiesItemViewHolder.activitiesPriceTextView.setText(mActivitiesItem.getPrice());
		        // Same tag-then-load sequence as the coupon row, but the image is scaled with
		        // FIT_XY instead of CENTER_CROP.
		        if(mImageLoader != null){
		            if(activitiesItemViewHolder.activitiesPhotoImageView.getImageView() != null){
		                activitiesItemViewHolder.activitiesPhotoImageView.getImageView().setTag(mActivitiesItem.getPhoto_url());
		            }
		            if(!TextUtils.isEmpty(mActivitiesItem.getPhoto_url())){
		                mImageLoader.get(mActivitiesItem.getPhoto_url(), new FadeInImageListener(activitiesItemViewHolder.activitiesPhotoImageView,QihooApplication.getInstance()
		                        ,ScaleType.FIT_XY, false, mActivitiesItem.getPhoto_url()),0,0);
		            }
		        }

		        // Opens the item's URL with home-tab tracking tagged by the activities key; a row
		        // without a URL ignores taps. Show rows are ActivitiesItem objects too, so their
		        // clicks carry the activities tag as well.
		        convertView.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		                if(!TextUtils.isEmpty(mActivitiesItem.getUrl())){
		                	String url = mActivitiesItem.getUrl();
                            url =  UrlCount.getUserInfoURLCount(mContext, url, "home_tab", ACTIVITIES_TYPE);
		                    QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(url, false, null, false));
		                }
		            }
		        });
		    }
		    break;
        case FEATURE_ITEM:
            if(mPromotionItems.get(position) instanceof FeatureItem){
                final FeatureItem mFeatureItem = (FeatureItem) mPromotionItems.get(position);
                // Resets the first image to a placeholder and hides every image view. Only a
                // non-empty first URL makes the first view visible again, so a feature with no
                // images shows no picture.
                featureItemViewHolder.featurePhotoImageView.get(0).getImageView().setImageResource(R.drawable.default_download);
                for(int i = 0; i < featureItemViewHolder.featurePhotoImageView.size(); i++){
                    featureItemViewHolder.featurePhotoImageView.get(i).setVisibility(View.GONE);
                }
                if(!TextUtils.isEmpty(mFeatureItem.getBreif())){
                    // The brief is converted from HTML to plain text, so any markup styling is
                    // dropped.
                    String breif = Html.fromHtml(mFeatureItem.getBreif()).toString();
                    featureItemViewHolder.featureBreifTextView.setText(breif);
                }else{
                    featureItemViewHolder.featureBreifTextView.setText("");
                }
                if(!TextUtils.isEmpty(mFeatureItem.getPoiName())){
                    featureItemViewHolder.featurePoiNameTextView.setText(mFeatureItem.getPoiName());
                }else{
                    featureItemViewHolder.featurePoiNameTextView.setText("");
                }
                if(!TextUtils.isEmpty(mFeatureItem.getTitle())){
                    featureItemViewHolder.featureTitleTextView.setText(mFeatureItem.getTitle());
                }else{
                    featureItemViewHolder.featureTitleTextView.setText("");
                }
				// No near label for features: 3 shows as 3 with the small unit, 1500 as 1.5 with
				// the large unit.
				int distance = (int) mFeatureItem.getDistance();
				if(distance <= LARGE_DISTANCE){
					featureItemViewHolder.featureDistanceTextView.setText(distance + DISTANCE_UNIT);
				}else{
					featureItemViewHolder.featureDistanceTextView.setText(String.format("%.1f" + DISTANCE_UNIT_LARGE, (float)distance/1000));
				}
				// Only the first image URL is used, matching the single image view that the holder
				// holds.
				List<String> imgUrls = mFeatureItem.getImgUrls();
				if((imgUrls != null) && (imgUrls.size() > 0)){
					if(mImageLoader != null){
						MaskImageView maskImageView = featureItemViewHolder.featurePhotoImageView.get(0);
						if(maskImageView != null && maskImageView.getImageView() != null){
							maskImageView.getImageView().setTag(imgUrls.get(0));
						}
						if(!TextUtils.isEmpty(imgUrls.get(0))){
							try{
								featureItemViewHolder.featurePhotoImageView.get(0).setVisibility(View.VISIBLE);
								mImageLoader.get(imgUrls.get(0), new FadeInImageListener(featureItemViewHolder.featurePhotoImageView.get(0),QihooApplication.getInstance()
			                                ,ScaleType.CENTER_CROP, false, imgUrls.get(0)),0,0);
							}catch(Exception e){
								LogUtils.e(e.getMessage());
							}
						}
						
					}
				}
                // Opens the feature URL with home-tab tracking tagged by the feature key; an empty
                // URL ignores the tap.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	LogUtils.d("mFeatureItem.getUrl():  " + mFeatureItem.getUrl());
                        if(!TextUtils.isEmpty(mFeatureItem.getUrl())){
                        	String url = mFeatureItem.getUrl();
                            url =  UrlCount.getUserInfoURLCount(mContext, url, "home_tab", FEATURE_TYPE);
                            QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(url, false, null, false));
                        }
                    }
                });
            }
            break;
        case CRECARD_ITEM:
        	if(mPromotionItems.get(position) instanceof CreCardItem){
        		// Card rows wrap a CreCardPoi. The same reset-then-bind pattern applies:
        		// placeholder first, then every text field set or blanked.
        		final CreCardPoi mCreCardPoi = ((CreCardItem) mPromotionItems.get(position)).getmCreCardPoi();
        		creCardItemViewHolder.crecardPhotoImageView.getImageView().setImageResource(R.drawable.default_download);
        		if(!TextUtils.isEmpty(mCreCardPoi.getName())){
        			creCardItemViewHolder.crecardNameTextView.setText(mCreCardPoi.getName());
        		}else{
        			creCardItemViewHolder.crecardNameTextView.setText("");
        		}
				if(!TextUtils.isEmpty(mCreCardPoi.getDatasite())){
					creCardItemViewHolder.crecardDatasiteTextView.setText(mCreCardPoi.getDatasite());
				}else{
					creCardItemViewHolder.crecardDatasiteTextView.setText("");
				}
				if(!TextUtils.isEmpty(mCreCardPoi.getDescription())){
					creCardItemViewHolder.crecardDescriptionTextView.setText(mCreCardPoi.getDescription());
				}else{
					creCardItemViewHolder.crecardDescriptionTextView.setText("");
				}
				// Same distance rule as features: whole units up to the threshold, otherwise one
				// decimal in the large unit.
				int distance = (int) mCreCardPoi.getDistance();
				if(distance <= LARGE_DISTANCE){
					creCardItemViewHolder.crecardDistanceTextView.setText(distance + DISTANCE_UNIT);
				}else{
					creCardItemViewHolder.crecardDistanceTextView.setText(String.format("%.1f" + DISTANCE_UNIT_LARGE, (float)distance/1000));
				}

        		try{
        			if(mImageLoader != null){
        				if(creCardItemViewHolder.crecardPhotoImageView.getImageView() != null){
        					creCardItemViewHolder.crecardPhotoImageView.getImageView().setTag(mCreCardPoi.getPhoto_url());
        				}
        				// With no photo URL, the placeholder is picked from the poi's category
        				// code cast to int. Codes that are not listed keep the generic default set
        				// at the start of this case.
        				if(!TextUtils.isEmpty(mCreCardPoi.getPhoto_url())){
        					mImageLoader.get(mCreCardPoi.getPhoto_url(), new FadeInImageListener(creCardItemViewHolder.crecardPhotoImageView,
        							QihooApplication.getInstance(), ImageView.ScaleType.CENTER_CROP,false, mCreCardPoi.getPhoto_url()), 0, 0);
        				}else{
							switch((int) mCreCardPoi.getCat()){
								case(40) :
									creCardItemViewHolder.crecardPhotoImageView.getImageView().setImageResource(R.drawable.default_gas_list);
									break;
								case(7) :
									creCardItemViewHolder.crecardPhotoImageView.getImageView().setImageResource(R.drawable.default_relax_list);
									break;
								case(31):
									creCardItemViewHolder.crecardPhotoImageView.getImageView().setImageResource(R.drawable.default_hotel_list);
									break;
								case(39):
								case(38):
									creCardItemViewHolder.crecardPhotoImageView.getImageView().setImageResource(R.drawable.default_business_list);
									break;
								case(3):
									creCardItemViewHolder.crecardPhotoImageView.getImageView().setImageResource(R.drawable.default_food_list);
									break;
								case(2):
									creCardItemViewHolder.crecardPhotoImageView.getImageView().setImageResource(R.drawable.default_movie_list);
									break;
								default:
									break;
							}
        				}
        			}
        		}catch(Exception e){
        			LogUtils.e(e.getMessage());
        		}
        		
        		// Opens the card detail URL with home-tab tracking tagged by the card key; an
        		// empty URL ignores the tap.
        		convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(!TextUtils.isEmpty(mCreCardPoi.getDetail_url())){
							String url = mCreCardPoi.getDetail_url();
                            url =  UrlCount.getUserInfoURLCount(mContext, url, "home_tab", CRECARD_TYPE);
							QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(url, false, null, false));
						}	
					}
				});
        	}
            break;
        case CRECARD_TITLE:
        	if(mPromotionItems.get(position) instanceof CreCardTitle){
        		// The card title row opens CreditCardActivity, started from the context given to
        		// the constructor.
        		convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent =new Intent(mContext, CreditCardActivity.class);
						mContext.startActivity(intent);
					}
				});
        	}
            break;
		}
		return convertView;
	}
}
