/*
 * Feeds a list screen with an optional banner card on top followed by one row per place of
 * interest. Callers pass the raw banner and place list through the two setters, then run the
 * filter. performFiltering wraps them into banner and list items, and publishResults swaps those
 * into mBeautyItems and refreshes the list. getView picks a layout per item type, reuses row views
 * through their tags, binds text and images through the shared Volley ImageLoader, and installs
 * click listeners that post LoadUrl events on the event bus. Only an empty constraint produces
 * rows; any other text empties the list.
 */
package com.qihoo.shenbian.adapter.nativelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.aidl.location.AgreedPosition;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.properties.Constant;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.util.ViewHolder;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.FadeInImageListener;
import com.qihoo.shenbian.view.WaitingPageForList;
import com.qihoo.shenbian.view.beauty.BeautyBannerItem;
import com.qihoo.shenbian.view.beauty.BeautyListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose displayed rows live in mBeautyItems; the setters only store source data, and rows
 * change only when the filter publishes a result.
 */
public class BeautyListAdapter extends BaseAdapter implements Filterable{
    /**
     * Used to inflate layouts and read string resources while binding rows.
     */
    protected Context mContext;

    /**
     * Source data for the banner row; when null, no banner item is built by the filter.
     */
    protected DefaultListBean.BeautyContent.ServiceCard mBeautyBanner;
    /**
     * Source places; each non-null entry becomes one list row the next time the filter runs with
     * an empty constraint.
     */
    protected List<DefaultListBean.Poi> mBeautyPoiList = new ArrayList<>();

    /**
     * Placeholder image shown when there is no photo URL or no ImageLoader, and passed to the
     * fade-in listener as its fallback.
     */
    protected int defaultImageRID = R.drawable.default_beauty_list;

    /**
     * View type ids returned by getItemViewType; they must stay within 0 to BEAUTY_ITEM_COUNT - 1,
     * because the list view uses them as indexes into its recycling pools.
     */
    private final int BEAUTY_BANNER_ITEM = 0;
    private final int BEAUTY_LIST_ITEM = 1;
    private final int BEAUTY_OTHER = 2;
    /**
     * Returned by getViewTypeCount; it must stay greater than the largest type id.
     */
    private final int BEAUTY_ITEM_COUNT = 3;

    /**
     * Holds the trimmed text of the last constraint passed to the filter.
     */
    private String mQuery = "";

    /**
     * Section and item names handed to UrlCount.getUserInfoURLCount when a place row is tapped.
     */
    protected String countSection;
    protected String countItem;

    /**
     * The rows currently shown; getCount, getItemViewType and getView all read this list, and
     * publishResults replaces or clears it.
     */
    public List<AbstactListViewItem> mBeautyItems = new ArrayList<>();

    /**
     * The two count strings are kept as is and only used in the row click listener.
     */
    public BeautyListAdapter(Context context, String countSec, String countI) {
        mContext = context;
        countSection = countSec;
        countItem = countI;
    }

    /**
     * Stores the reference without rebuilding rows, so the list changes only after the filter runs
     * again.
     */
    public void setBeautyList(List<DefaultListBean.Poi> mbeautyList) {
        mBeautyPoiList = mbeautyList;
    }

    /**
     * Same as setBeautyList: the banner appears only after the next filter pass.
     */
    public void setBeautyBanner(DefaultListBean.BeautyContent.ServiceCard mServiceCard) {
        mBeautyBanner = mServiceCard;
    }

    /**
     * Builds the row list off the main thread in performFiltering, then installs it on the main
     * thread in publishResults, as Android's Filter does.
     */
    private Filter mFilter = new Filter() {
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // An empty result clears the current list in place instead of installing the empty
            // list from the results.
            if (results.count == 0) {
                mBeautyItems.clear();
            } else {
                // Replaces the field with the freshly built list, so the adapter never shares a
                // list with the worker thread afterwards.
                mBeautyItems = (List<AbstactListViewItem>) results.values;
            }
            // Must run after the swap so the list view re-queries getCount and getView against the
            // new rows.
            notifyDataSetChanged();
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A new local list that shadows the field, so building rows never touches the list the
            // UI is currently reading.
            List<AbstactListViewItem> mBeautyItems = new ArrayList<>();
            mQuery = constraint.toString();
            mQuery = mQuery.trim();

            // Rows are built only for an empty constraint; any typed text leaves the local list
            // empty, and publishResults then clears the display.
            if (TextUtils.isEmpty(constraint)) {
                // The banner is added first, so when present it is always at position 0, ahead of
                // every place row.
                if (mBeautyBanner != null) {
                    BeautyBannerItem mBeautyBannerItem = new BeautyBannerItem(mBeautyBanner);
                    mBeautyItems.add(mBeautyBannerItem);
                }
                if (mBeautyPoiList != null) {
                    for (DefaultListBean.Poi mPoi : mBeautyPoiList) {
                        // Null places are skipped, so every BeautyListItem built here holds a
                        // non-null Poi.
                        if (mPoi != null) {
                            BeautyListItem mBeautyListItem = new BeautyListItem(mPoi);
                            mBeautyItems.add(mBeautyListItem);
                        }
                    }
                }
            }

            // count drives the clear-or-replace choice in publishResults.
            results.count = mBeautyItems.size();
            results.values = mBeautyItems;
            return results;
        }
    };

    @Override
    public Filter getFilter() {
        // Always the same Filter instance, so every filter call builds rows from the latest setter
        // values.
        return mFilter;
    }

    @Override
    public int getCount() {
        // Returns 0 if the row list is null.
        return mBeautyItems == null ? 0 : mBeautyItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row object; callers that need the row must
        // read mBeautyItems.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Banner rows map to 0, place rows to 1, and any other AbstactListViewItem to 2, for which
        // getView inflates nothing.
        return mBeautyItems.get(position) instanceof BeautyBannerItem ? BEAUTY_BANNER_ITEM : (mBeautyItems.get(position) instanceof BeautyListItem ? BEAUTY_LIST_ITEM : BEAUTY_OTHER);
    }

    @Override
    public int getViewTypeCount() {
        return BEAUTY_ITEM_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        BeautyBannerViewHolder beautyBannerViewHolder = null;
        BeautyListViewHolder beautyListViewHolder = null;

        // A fresh layout is inflated when there is no view to reuse or the offered view is a
        // WaitingPageForList, whose tag holds no view holder.
        if (convertView == null || convertView instanceof WaitingPageForList) {
            switch (type) {
                case BEAUTY_BANNER_ITEM:
                    // Each new view stores its holder as its tag, so a later reuse can find its
                    // child views without searching again.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.beauty_banner, null);
                    beautyBannerViewHolder = new BeautyBannerViewHolder();
                    beautyBannerViewHolder.rootView = convertView;
                    beautyBannerViewHolder.mBeautyBannerLogo = (ImageView) convertView.findViewById(R.id.beauty_banner_logo);
                    beautyBannerViewHolder.mBeautyBannerTitle = (TextView) convertView.findViewById(R.id.beauty_banner_title);
                    beautyBannerViewHolder.mBeautyBannerMerchants = (LinearLayout) convertView.findViewById(R.id.beauty_banner_merchants);
                    beautyBannerViewHolder.mBeautyBannerPrice = (TextView) convertView.findViewById(R.id.beauty_banner_price);
                    beautyBannerViewHolder.mBeautyBannerDetail = (TextView) convertView.findViewById(R.id.beauty_banner_detail);
                    convertView.setTag(beautyBannerViewHolder);
                    break;
                case BEAUTY_LIST_ITEM:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default_list, null);
                    beautyListViewHolder = new BeautyListViewHolder();
                    beautyListViewHolder.rootView = convertView;
                    // ViewHolder.get is used here instead of calling findViewById directly on the
                    // new view.
                    beautyListViewHolder.mTitleTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_title);
                    beautyListViewHolder.mMainImageView = (ImageView) ViewHolder.get(convertView, R.id.item_default_image);
                    beautyListViewHolder.mRatingBar = (RatingBar) ViewHolder.get(convertView, R.id.item_default_ratingbar);
                    beautyListViewHolder.mPriceTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_price);
                    beautyListViewHolder.mPriceUnitTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_price_unit);
                    beautyListViewHolder.mAddrTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_address);
                    beautyListViewHolder.mDistanceTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_distance);
                    beautyListViewHolder.mCouponTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_inform_coupon);
                    beautyListViewHolder.mDividerLineImageView = (ImageView) ViewHolder.get(convertView, R.id.item_default_divide_line);
                    convertView.setTag(beautyListViewHolder);
                    break;
            }

        } else {
            // The list view only offers a recycled view of the same type, so the tag cast matches
            // the holder class created for that type.
            switch (type) {
                case BEAUTY_BANNER_ITEM:
                    beautyBannerViewHolder = (BeautyBannerViewHolder) convertView.getTag();
                    break;
                case BEAUTY_LIST_ITEM:
                    beautyListViewHolder = (BeautyListViewHolder) convertView.getTag();
                    break;
            }

        }

        switch (type) {
            case BEAUTY_BANNER_ITEM:

                // Re-checks the item class before casting, although the type already came from the
                // same test.
                if (mBeautyItems.get(position) instanceof BeautyBannerItem) {
                    BeautyBannerItem mBeautyBannerItem = (BeautyBannerItem) mBeautyItems.get(position);
                    final DefaultListBean.BeautyContent.ServiceCard mServiceCard = mBeautyBannerItem.mServiceCard;

                    if (mServiceCard != null) {

                        // Title and detail are only written when non-empty; otherwise the view
                        // keeps whatever text it had.
                        if (!TextUtils.isEmpty(mServiceCard.getTitle())) {
                            beautyBannerViewHolder.mBeautyBannerTitle.setText(mServiceCard.getTitle());
                        }

                        if (!TextUtils.isEmpty(mServiceCard.getInfo())) {
                            beautyBannerViewHolder.mBeautyBannerDetail.setText(mServiceCard.getInfo());
                        }

                        String mImgUrl = mServiceCard.getPhoto_url();
                        ImageLoader mImageLoader = HttpManager.getInstance().getImageLoader();
                        // The image view is tagged with the URL, and the same URL is passed to the
                        // fade-in listener.
                        beautyBannerViewHolder.mBeautyBannerLogo.setTag(mImgUrl);
                        // With no loader or no URL, the placeholder is set right away so a reused
                        // view does not show another row's image.
                        if (mImageLoader != null && !TextUtils.isEmpty(mImgUrl)) {
                            mImageLoader.get(mImgUrl, new FadeInImageListener(beautyBannerViewHolder.mBeautyBannerLogo, QihooApplication.getInstance(), ImageView.ScaleType.FIT_XY, true, defaultImageRID, mImgUrl), 0, 0);
                        } else {
                            beautyBannerViewHolder.mBeautyBannerLogo.setImageResource(defaultImageRID);
                        }

                        // Tracks the lowest service price, with 0.0 meaning none found yet;
                        // services priced 58, 39 and 45 leave 39, shown as the RMB string plus
                        // 39.0.
                        float price = 0.0f;
                        if (mServiceCard.getServices() != null && mServiceCard.getServices().size() != 0) {
                            // Old merchant rows are removed only when there are services to add;
                            // with a null or empty service list the previous rows remain.
                            beautyBannerViewHolder.mBeautyBannerMerchants.removeAllViews();
                            List<DefaultListBean.BeautyContent.ServiceCard.Services> mServices = mServiceCard.getServices();
                            // Counts the merchant rows actually added, since null services are
                            // skipped.
                            int i = 0;
                            for (final DefaultListBean.BeautyContent.ServiceCard.Services mService : mServices) {
                                if (mService != null) {
                                    // One row is inflated per service and added to the merchants
                                    // container; a click on the row opens that service's URL.
                                    View RLayout = LayoutInflater.from(mContext).inflate(R.layout.beauty_banner_merchants, null);
                                    TextView view = (TextView) RLayout.findViewById(R.id.beauty_banner_merchants_btn);
                                    TextView titleTextView = (TextView) RLayout.findViewById(R.id.beauty_banner_merchants_title);
                                    TextView infoTextView = (TextView) RLayout.findViewById(R.id.beauty_banner_merchants_info);
                                    View dividerTextView = RLayout.findViewById(R.id.beauty_banner_merchants_divider);

                                    if (!TextUtils.isEmpty(mService.getName())) {
                                        titleTextView.setText("[" + mService.getName() + "]");
                                    }

                                    if (!TextUtils.isEmpty(mService.getIntro())) {
                                        infoTextView.setText(mService.getIntro());
                                    }

                                    // The listener captures this loop's final mService, so each
                                    // merchant row opens its own service.
                                    RLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String url = mService.getUrl();
                                            if (!TextUtils.isEmpty(url)) {

                                                // Default city code, replaced by the current city's code when known
                                                String cityCode = "110000";
                                                // The current city name from AgreedPosition, with
                                                // the character 市 removed, is looked up in
                                                // Constant.cityMap; if it is absent, the default
                                                // code stays.
                                                if (Constant.cityMap != null) {
                                                    String cityTemp = AgreedPosition.getInstance().getCityname().replace("市", "");
                                                    if (Constant.cityMap.containsKey(cityTemp)) {
                                                        cityCode = Constant.cityMap.get(cityTemp);
                                                    }
                                                }

                                                // A non-zero pid means the URL gets a citycode
                                                // parameter added by UrlCount.mergeParams, then is
                                                // wrapped by UrlConfig.getQTokenUrl with that pid.
                                                if (mService.getPid() != 0) {
                                                    String param = "citycode=" + cityCode;
                                                    if (!TextUtils.isEmpty(param)) {
                                                        url = UrlCount.mergeParams(url, param);
                                                    }
                                                    url = UrlConfig.getQTokenUrl(mService.getPid(), url);
                                                }
                                                LogUtils.d("BeautyListAdapter: destUrl---------> :  " + url);

                                                // Opening the page is done by posting a LoadUrl
                                                // event rather than starting a browser directly.
                                                QEventBus.getEventBus().post(
                                                        new BrowserEvents.LoadUrl(url, true, null, false));

                                                // Usage counting happens only after the load event
                                                // is posted, and only when the service has a count
                                                // name.
                                                if (!TextUtils.isEmpty(mService.getCount_name())) {
                                                    UrlCount.functionCount(mService.getCount_name());
                                                }
                                            }
                                        }
                                    });

                                    float priceTp = mService.getPrice();
                                    // A price of 0.0 is treated as unset, so the next service's
                                    // price replaces it whatever its value.
                                    if (price == 0.0f || priceTp < price) {
                                        price = priceTp;
                                    }

                                    // Hides the divider on the row whose counter equals the last
                                    // index of the service list, so the final row has no trailing
                                    // divider.
                                    if (i == mServices.size() - 1) {
                                        dividerTextView.setVisibility(View.GONE);
                                    }

                                    beautyBannerViewHolder.mBeautyBannerMerchants.addView(RLayout);
                                    i++;
                                }
                            }

                        }

                        // The price line is written only when some service had a non-zero price.
                        if (price != 0.0f) {
                            beautyBannerViewHolder.mBeautyBannerPrice.setText(mContext.getString(R.string.RMB) + String.valueOf(price));
                        }
                    }
                }

                break;

            case BEAUTY_LIST_ITEM:
                if (mBeautyItems.get(position) instanceof BeautyListItem) {
                    BeautyListItem mBeautyListItem = (BeautyListItem) mBeautyItems.get(position);
                    // Items built by the filter always hold a non-null Poi, so mPoi is read here
                    // without a check.
                    final DefaultListBean.Poi mPoi = mBeautyListItem.mPoi;


                    if (!TextUtils.isEmpty(mPoi.getName())) {
                        beautyListViewHolder.mTitleTextView.setText(mPoi.getName());
                    }
                    if (!TextUtils.isEmpty(mPoi.getAddress())) {
                        beautyListViewHolder.mAddrTextView.setText(mPoi.getAddress());
                    }
                    // Distance is read as a number of meters: "1530" gives 1.53, formatted as
                    // "1.5km"; "850.7" is cut to the int 850 and shown as "850m".
                    if (!TextUtils.isEmpty(mPoi.getDistance())) {
                        String distanceString = mPoi.getDistance();
                        beautyListViewHolder.mDistanceTextView.setVisibility(View.VISIBLE);
                        // A distance string that is not a number makes parseFloat throw
                        // NumberFormatException out of getView.
                        float distance = Float.parseFloat(distanceString);
                        if (distance >= 1000) {
                            beautyListViewHolder.mDistanceTextView.setText(String.format("%#.1fkm", distance / 1000));
                        } else {
                            beautyListViewHolder.mDistanceTextView.setText(String.format("%dm", (int) distance));
                        }
                    } else {
                        beautyListViewHolder.mDistanceTextView.setVisibility(View.GONE);
                    }
                    final DefaultListBean.Poi.Detail mDetail = mPoi.getDetail();
                    if (mDetail != null) {
                        // An empty or literal "null" rating is written back into the Detail bean
                        // as "0.0" before parsing, so the shared data is changed too.
                        if (TextUtils.isEmpty(mDetail.getAvgRating()) || mDetail.getAvgRating().equals("null")) {
                            mDetail.setAvgRating("0.0");
                        }
                        beautyListViewHolder.mRatingBar.setRating(Float.parseFloat(mDetail.getAvgRating()));

                        // The coupon text and its divider line are shown or hidden together, based
                        // on the place's groupon text.
                        if (!TextUtils.isEmpty(mPoi.getGroupon())) {
                            beautyListViewHolder.mCouponTextView.setVisibility(View.VISIBLE);
                            beautyListViewHolder.mDividerLineImageView.setVisibility(View.VISIBLE);
                            beautyListViewHolder.mCouponTextView.setText(mPoi.getGroupon());
                        } else {
                            beautyListViewHolder.mDividerLineImageView.setVisibility(View.GONE);
                            beautyListViewHolder.mCouponTextView.setVisibility(View.GONE);
                        }
                        // The average price is shown only if it is non-empty and not "null", "0"
                        // or "0.0"; otherwise it is reset to "0.0" in the bean and both price
                        // views are hidden.
                        if (!TextUtils.isEmpty(mDetail.getAvgPrice()) && !mDetail.getAvgPrice().equals("null") && !mDetail.getAvgPrice().equals("0") && !mDetail.getAvgPrice().equals("0.0")) {
                            beautyListViewHolder.mPriceTextView.setVisibility(View.VISIBLE);
                            beautyListViewHolder.mPriceUnitTextView.setVisibility(View.VISIBLE);
                            beautyListViewHolder.mPriceTextView.setText(mContext.getString(R.string.RMB) + mDetail.getAvgPrice());
                        } else {
                            mDetail.setAvgPrice("0.0");
                            beautyListViewHolder.mPriceTextView.setVisibility(View.GONE);
                            beautyListViewHolder.mPriceUnitTextView.setVisibility(View.GONE);
                        }


                        String mImgUrl = mDetail.getPhoto_url();
                        ImageLoader mImageLoader = HttpManager.getInstance().getImageLoader();
                        beautyListViewHolder.mMainImageView.setTag(mImgUrl);
                        // Same image handling as the banner: tag the view with the URL, load
                        // through Volley when possible, otherwise show the placeholder.
                        if (mImageLoader != null && !TextUtils.isEmpty(mImgUrl)) {
                            mImageLoader.get(mImgUrl, new FadeInImageListener(beautyListViewHolder.mMainImageView, QihooApplication.getInstance(), ImageView.ScaleType.FIT_XY, true, defaultImageRID, mImgUrl), 0, 0);
                        } else {
                            beautyListViewHolder.mMainImageView.setImageResource(defaultImageRID);
                        }
                    } else {
                        // Without Detail data, every detail view is reset to its empty state so a
                        // reused row shows no leftover rating, price, coupon or image.
                        beautyListViewHolder.mMainImageView.setImageResource(defaultImageRID);
                        if(beautyListViewHolder.mPriceTextView != null) {
                            beautyListViewHolder.mPriceTextView.setVisibility(View.GONE);
                            beautyListViewHolder.mPriceUnitTextView.setVisibility(View.GONE);
                        }

                        beautyListViewHolder.mRatingBar.setRating(0.0f);
                        beautyListViewHolder.mDividerLineImageView.setVisibility(View.GONE);
                        beautyListViewHolder.mCouponTextView.setVisibility(View.GONE);
                    }


                    // The listener is set again on every bind so a reused row opens the place it
                    // shows now; the detail URL built from pguid is wrapped with the count
                    // parameters before posting.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = UrlConfig.getDetailEntryUrl(mPoi.getPguid());

                            if (!TextUtils.isEmpty(url)) {
                                String countUrl = UrlCount.getUserInfoURLCount(mContext, url, countSection, countItem);
                                QEventBus.getEventBus().post(
                                        new BrowserEvents.LoadUrl(countUrl, true, null, false));
                            }
                        }
                    });
                }


                break;
        }


        // For the other view type, the view passed in is returned unchanged, which may be null.
        return convertView;
    }

    /**
     * Caches the banner's child views; it is stored as the tag of a banner_layout view and read
     * back when that view is reused.
     */
    class BeautyBannerViewHolder {
        ImageView mBeautyBannerLogo;
        TextView mBeautyBannerTitle;
        LinearLayout mBeautyBannerMerchants;
        TextView mBeautyBannerPrice;
        TextView mBeautyBannerDetail;
        View rootView;
    }

    /**
     * Caches the child views of a place row, stored as the row view's tag the same way as the
     * banner holder.
     */
    class BeautyListViewHolder {
        TextView mTitleTextView;
        ImageView mMainImageView;
        RatingBar mRatingBar;
        TextView mPriceTextView;
        TextView mPriceUnitTextView;
        TextView mAddrTextView;
        TextView mDistanceTextView;
        TextView mCouponTextView;
        ImageView mDividerLineImageView;
        View rootView;
    }
}
