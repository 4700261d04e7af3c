/*
 * Feeds a ListView with point-of-interest search results and turns each Poi into one of five row
 * layouts, picked from its category string. getView first asks getItemViewType for the row type.
 * That call also stores the category's placeholder drawable in defaultImageRID, which
 * defaultItemCommon and getDefaultItem read later in the same getView pass, so the two calls must
 * stay in that order. Hotel, spot, default and food rows use holders derived from BaseViewHolder
 * and share defaultItemCommon for title, address, distance, price and image. Life rows (toilet,
 * bank, hospital, gas, car_park) use their own holder and attach click handlers that dial a
 * number, open a route or post a browser-load event.
 */
package com.qihoo.shenbian.adapter.nativelist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.haosou.aidl.location.RealPosition;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.base.permission.PermissionsManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.plugin.core.PluginManager;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian._public.jump.OpenAppUtils;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.HotDetailMovies;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.Promotion.Poster;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.msearch.base.utils.Utils;
import com.qihoo.shenbian.util.ViewHolder;
import com.qihoo.shenbian.view.FadeInImageListener;
import com.qihoo.shenbian.view.WaitingPageForList;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {
    /**
     * Row type ids returned by getItemViewType. They must stay between 0 and TYPE_COUNT - 1,
     * because ListView keeps one pool of recycled views per id and getViewTypeCount reports
     * TYPE_COUNT.
     */
    private static final int DEFAULT_TYPE = 0;
    private static final int SCENE_TYPE = 1;
    private static final int LIFE_TYPE = 2;
    private static final int FOOD_TYPE = 3;
    private static final int HOTEL_TYPE = 4;
    /**
     * Reported by getViewTypeCount. It must be at least one more than the largest type id, so
     * adding a row type means raising this value too.
     */
    private static final int TYPE_COUNT = 5;

    private Context mContext;
    /**
     * Starts as an empty list so getView and getCount work before setPoiList is called. setPoiList
     * may later store null, which getCount turns into zero rows.
     */
    private List<Poi> mPoiList = new ArrayList<>();
    /**
     * Placeholder drawable for the row being built. It is not kept per row: each getItemViewType
     * call overwrites it, and defaultItemCommon and getDefaultItem read whatever value the latest
     * call left. It therefore matches a row only when getItemViewType ran for that row just
     * before.
     */
    private int defaultImageRID = R.drawable.default_download;

    public SearchResultListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list object itself rather than a copy, so later changes the caller makes to
     * it show up on the next redraw. notifyDataSetChanged makes the ListView query getCount again
     * and rebind the visible rows.
     */
    public void setPoiList(List<Poi> newPoiList) {
        mPoiList = newPoiList;
        notifyDataSetChanged();
    }

    /**
     * A null list counts as zero rows, so the ListView never asks getView for a position in it.
     */
    @Override
    public int getCount() {
        return mPoiList == null ? 0 : mPoiList.size();
    }

    /**
     * Returns null for an index at or past the end. Negative indexes are not checked and reach
     * List.get.
     */
    @Override
    public Object getItem(int i) {
        return (mPoiList != null && mPoiList.size() > i) ? mPoiList.get(i) : null;
    }

    /**
     * Row ids are just positions, so they change whenever setPoiList replaces or reorders the
     * data.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Maps the row's category to a row type and, as a side effect, to a placeholder drawable in
     * defaultImageRID. For example, "gas" gives LIFE_TYPE with the generic download drawable, and
     * "cinema" gives DEFAULT_TYPE with the movie drawable. An unknown, null or empty category
     * falls back to DEFAULT_TYPE with the generic drawable. Several categories share DEFAULT_TYPE
     * and differ only in their drawable.
     */
    @Override
    public int getItemViewType(int position) {
        int itemType = 0;
        // Indexes mPoiList directly, so it expects a non-null list and a valid position, which
        // getView supplies.
        String category = mPoiList.get(position).getCategory();
        if(!TextUtils.isEmpty(category)) {
            if(category.equals("hotel")) {//酒店
                itemType = HOTEL_TYPE;
                defaultImageRID = R.drawable.default_hotel_list;
            } else if(category.equals("spot")) {//景点
                itemType = SCENE_TYPE;
                defaultImageRID = R.drawable.default_scene_list;
            } else if(category.equals("catering")) {//餐饮
                itemType = FOOD_TYPE;
                defaultImageRID = R.drawable.default_food_list;
            }
            else if(category.equals("toilet") || category.equals("bank") || category.equals("hospital") || category.equals("gas") || category.equals("car_park")) {//厕所, 银行
                // Five categories share the life layout. getLifeItem later checks the category
                // again to choose widgets inside it, for example the route button only for
                // "toilet" and the level label only for "hospital".
                itemType = LIFE_TYPE;
                defaultImageRID = R.drawable.default_download;
            } else if (category.equals("culture")) {// 文化
                itemType = DEFAULT_TYPE;
                defaultImageRID = R.drawable.default_culture_list;
            } else if (category.equals("leisure")) {// 休闲娱乐
                itemType = DEFAULT_TYPE;
                defaultImageRID = R.drawable.default_relax_list;
            } else if (category.equals("cinema")) {// 电影院
                itemType = DEFAULT_TYPE;
                defaultImageRID = R.drawable.default_movie_list;
            } else if (category.equals("house")) {//楼盘
                itemType = DEFAULT_TYPE;
                defaultImageRID = R.drawable.house_default;
            } else {//其他
                // Any other non-empty category uses the default layout with the generic drawable.
                // In that combination defaultItemCommon hides the image when no photo URL is
                // available.
                itemType = DEFAULT_TYPE;
                defaultImageRID = R.drawable.default_download;
            }
        } else {
            itemType = DEFAULT_TYPE;
            defaultImageRID = R.drawable.default_download;
        }
        return itemType;
    }

    /**
     * Must be at least the number of distinct ids getItemViewType can return; here it is exactly
     * five.
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Calls getItemViewType first so that defaultImageRID holds this row's placeholder before the
     * builder runs. ListView hands back only views previously built for the same type id, so each
     * builder may cast the recycled view's tag to its own holder.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(i);

        switch (type) {
            // The default label shares the DEFAULT_TYPE branch, so an unexpected type id still
            // produces a default row.
            default:
            case DEFAULT_TYPE:
                convertView = getDefaultItem(type, i, convertView);
                break;

            case SCENE_TYPE:
                convertView = getSceneItem(type, i, convertView);
                break;

            case LIFE_TYPE:
                convertView = getLifeItem(type, i, convertView);
                break;
            case FOOD_TYPE:
                convertView = getFoodItem(type, i, convertView);
                break;
            case HOTEL_TYPE:
                convertView = getHotelItem(type, i, convertView);
                break;
        }
        return convertView;
    }
    /******************
     *LIFE_TYPE
     ******************/
    public class LifeItemView {
        /**
         * Holds the widgets of one life row. They are found once when the row is inflated and
         * stored as the view's tag, so recycled rows skip findViewById. The three gas price views
         * are looked up inside the gas layout, not the whole row.
         */
        public TextView title;
        public TextView distance;
        public TextView arrd;
        public TextView hospitalLevel;
        public ImageView coupon;
        public ImageView sign;
        public ImageView atm;
        public ImageView business;
        public LinearLayout mLayoutGoThere;
        public RelativeLayout mLayoutGoTel;
        public RelativeLayout mLayoutGoOrder;
        public LinearLayout mLayoutGas;
        public TextView priceGas92;
        public TextView priceGas95;
        public TextView priceGas0;
    }
    /**
     * Builds a row for the toilet, bank, hospital, gas and car_park categories. It inflates
     * life_list_item only when no view is offered and otherwise casts the tag to LifeItemView. It
     * then fills name, distance and address, toggles icons and buttons from the Poi's type,
     * category and detail, and attaches click handlers that look the Poi up again in mPoiList when
     * clicked.
     */
    private View getLifeItem(int type, int i, View convertView) {
        LifeItemView listItemView = null;
        // Final copy of the position for the click listeners below. They read mPoiList at click
        // time, so the list must still contain this index then.
        final int item = i;
        if (convertView == null) {
            listItemView = new LifeItemView();
            // Inflates with a null parent, so the layout root's own layout parameters are not
            // applied here; the ListView supplies parameters when it adds the row.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.life_list_item, null);
            listItemView.title = (TextView) convertView
                    .findViewById(R.id.life_listview_source);
            listItemView.arrd = (TextView) convertView
                    .findViewById(R.id.life_listview_add);
            listItemView.distance = (TextView) convertView
                    .findViewById(R.id.life_listview_distance);
            listItemView.hospitalLevel = (TextView) convertView
                    .findViewById(R.id.hospital_level);
            listItemView.coupon = (ImageView) convertView
                    .findViewById(R.id.life_listview_coupon);
            listItemView.sign = (ImageView) convertView
                    .findViewById(R.id.life_listview_sign);
            listItemView.atm = (ImageView) convertView
                    .findViewById(R.id.life_listview_atm);
            listItemView.business = (ImageView) convertView
                    .findViewById(R.id.life_listview_business_mall);
            listItemView.mLayoutGoThere = (LinearLayout) convertView.findViewById(R.id.layout_gothere);
            listItemView.mLayoutGoTel = (RelativeLayout) convertView.findViewById(R.id.life_go_tel);
            listItemView.mLayoutGoOrder = (RelativeLayout) convertView.findViewById(R.id.life_go_order);
            listItemView.mLayoutGas = (LinearLayout) convertView.findViewById(R.id.gas_price_layout);
            // The gas price views are searched within mLayoutGas, so in life_list_item they must
            // be descendants of gas_price_layout.
            listItemView.priceGas92 = (TextView) listItemView.mLayoutGas.findViewById(R.id.gas_92_price);
            listItemView.priceGas95 = (TextView) listItemView.mLayoutGas.findViewById(R.id.gas_95_price);
            listItemView.priceGas0 = (TextView) listItemView.mLayoutGas.findViewById(R.id.gas_0_price);
            // The recycle branch below casts this tag back, so every life row must be tagged here.
            convertView.setTag(listItemView);
        } else {
            listItemView = (LifeItemView) convertView.getTag();
        }

        // With an empty list the view is returned unfilled. With a non-empty list the position is
        // assumed to be valid.
        if (mPoiList.size() > 0) {
            listItemView.title.setText(mPoiList.get(i).getName());
            if (!TextUtils.isEmpty(mPoiList.get(i).getDistance())) {
                // Distance arrives as a numeric string. Float.valueOf parses it and
                // Utils.getDistance formats it; text that is not a number makes Float.valueOf
                // throw NumberFormatException.
                listItemView.distance.setText(Utils.getDistance(Float.valueOf(mPoiList.get(i).getDistance())));
            }
            listItemView.arrd.setText(mPoiList.get(i).getAddress());
            // The atm and business icons show when the Poi's type text contains the matching
            // localized string resource, so the match depends on the current locale. A type that
            // contains both strings shows both icons.
            if(!TextUtils.isEmpty(mPoiList.get(i).getType())) {
                if (mPoiList.get(i).getType().contains(mContext.getString(R.string.bank_atm)))
                    listItemView.atm.setVisibility(View.VISIBLE);
                else
                    listItemView.atm.setVisibility(View.GONE);

                if (mPoiList.get(i).getType().contains(mContext.getString(R.string.bank_business)))
                    listItemView.business.setVisibility(View.VISIBLE);
                else
                    listItemView.business.setVisibility(View.GONE);
            }

            // Only "toilet" rows show the route button. getCategory cannot be empty here, because
            // getItemViewType returns LIFE_TYPE only for one of the five named categories.
            if(mPoiList.get(i).getCategory().equals("toilet"))
                listItemView.mLayoutGoThere.setVisibility(View.VISIBLE);
            else
                listItemView.mLayoutGoThere.setVisibility(View.GONE);
            listItemView.mLayoutGoThere.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses between two routing paths. If the "map" plugin is installed and the
                    // device runs API 14 (ICE_CREAM_SANDWICH) or later, it builds a link and opens
                    // it through OpenAppUtils. Otherwise it builds a web route page URL and posts
                    // it as a LoadUrl event.
                    boolean isMapPluginExist = PluginManager.getInstance().isInstalled("map");
                    final int sdk = android.os.Build.VERSION.SDK_INT;
                    boolean is4_0up = false;
                    if(sdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        is4_0up = true;
                    }
                    if(isMapPluginExist && is4_0up) {
                        // The start name is a fixed label and the end name is the Poi's name. Both
                        // are URL-encoded because they go into a link. The coordinates come from
                        // RealPosition for the start and from the Poi for the end, and they are
                        // inserted unencoded.
                        String scn = "我的位置";
                        String sclon = RealPosition.getInstance().getX();
                        String sclat = RealPosition.getInstance().getY();
                        String ecn = mPoiList.get(item).getName();
                        String eclon = mPoiList.get(item).getX();
                        String eclat = mPoiList.get(item).getY();
                        String action = "topoi";
                        String from = "360map_list";
                        String version = DeviceUtils.getVersionName();
                        try {
                            // If encoding fails, the exception is only logged and the unencoded
                            // names go into the link.
                            scn = URLEncoder.encode(scn, "UTF-8");
                            ecn = URLEncoder.encode(ecn, "UTF-8");
                        } catch (Exception e) {
                            LogUtils.d(e.toString());
                        }
                        // API_ITEM_TOTHERE_URL is filled with nine arguments in this order: start
                        // name, RealPosition x, RealPosition y, Poi name, Poi x, Poi y, the action
                        // "topoi", the source tag and the app version name.
                        String app_url = String.format(UrlConfig.API_ITEM_TOTHERE_URL,
                                scn,
                                sclon,
                                sclat,
                                ecn,
                                eclon,
                                eclat,
                                action,
                                from,
                                version);
                        LogUtils.d("app_url--------------: " + app_url);
                        if (!TextUtils.isEmpty(app_url)) {
                            OpenAppUtils mOpenApp = new OpenAppUtils();
                            mOpenApp.openApp(mContext, app_url, null);
                        }
                    } else {
                        // In the fallback, each end is one string of the form name$$x,y; a start
                        // at x 116.3 and y 39.9, for example, becomes the fixed label followed by
                        // $$116.3,39.9. Each whole string is URL-encoded and then passed to
                        // API_LIFE_ITEM_TEL_URL as its two arguments.
                        String start = "我的位置" + "$$" + RealPosition.getInstance().getX() + "," + RealPosition.getInstance().getY();
                        String end = mPoiList.get(item).getName() + "$$" + mPoiList.get(item).getX() + "," + mPoiList.get(item).getY();
                        try{
                            start = URLEncoder.encode(start, "UTF-8");
                            end = URLEncoder.encode(end, "UTF-8");
                        } catch (Exception e) {
                            LogUtils.d(e.toString());
                        }
                        String destUrl = String.format(UrlConfig.API_LIFE_ITEM_TEL_URL, start, end);
                        if (!TextUtils.isEmpty(destUrl)) {
                            // The page is not opened here. The LoadUrl event goes on the shared
                            // QEventBus for a subscriber to handle, and its three extra
                            // constructor arguments are fixed at false, null and false.
                            QEventBus.getEventBus().post(
                                    new BrowserEvents.LoadUrl(destUrl, false,
                                            null, false));
                        }
                    }
                }
            });
            // The call button is active only when the Poi has at least one phone number, and a
            // click dials only the first one.
            if (mPoiList.get(i).getTels() != null && mPoiList.get(i).getTels().size() > 0) {
                listItemView.mLayoutGoTel.setSelected(true);
                listItemView.mLayoutGoTel.setBackgroundResource(R.drawable.setting_selector);
                listItemView.mLayoutGoTel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requests a permission through PermissionsManager on each click before
                        // the call is attempted. The whole attempt sits in a try block, so any
                        // failure only prints a stack trace.
                        PermissionsManager.getInstance().requestPermission(13);
                        try {
                            String phoneTo1 = mPoiList.get(item).getTels().get(0);
                            String phoneTo = "";
                            try {
                                // MapUtil.dealFenjiNo reworks the number. If it throws or returns
                                // an empty string, the raw first number is dialled instead.
                                phoneTo = MapUtil.dealFenjiNo(phoneTo1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // ACTION_CALL places the call directly. The resolveActivity check
                            // skips startActivity when no installed app handles the intent;
                            // without it, startActivity would throw ActivityNotFoundException.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                    + (!TextUtils.isEmpty(phoneTo) ? phoneTo : phoneTo1)));
                            if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                                mContext.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Without numbers the layout is unselected, loses its listener and gets a plain
                // white background. This replaces the selector and listener a recycled row may
                // still carry.
                listItemView.mLayoutGoTel.setSelected(false);
                listItemView.mLayoutGoTel.setOnClickListener(null);
                listItemView.mLayoutGoTel.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }

            // The detail-driven widgets below are updated only when the Poi has a detail object.
            if(mPoiList.get(i).getDetail() != null){
                if(!TextUtils.isEmpty(mPoiList.get(i).getDetail().getLevel())) {
                    // The level label is visible only for "hospital" rows with a non-empty level.
                    // Its text is set even when the label is hidden.
                    if(mPoiList.get(i).getCategory().equals("hospital"))
                        listItemView.hospitalLevel.setVisibility(View.VISIBLE);
                    else
                        listItemView.hospitalLevel.setVisibility(View.GONE);
                    listItemView.hospitalLevel.setText(mPoiList.get(i).getDetail().getLevel());
                } else
                    listItemView.hospitalLevel.setVisibility(View.GONE);

                // A registration URL shows both the order button and the sign icon. A click posts
                // a LoadUrl event with the URL read again from mPoiList at click time.
                if(!TextUtils.isEmpty(mPoiList.get(i).getDetail().getHospital_register_url())) {
                    listItemView.mLayoutGoOrder.setVisibility(View.VISIBLE);
                    listItemView.sign.setVisibility(View.VISIBLE);
                    listItemView.mLayoutGoOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QEventBus.getEventBus().post(
                                    new BrowserEvents.LoadUrl(mPoiList.get(item).getDetail().getHospital_register_url(), false,
                                            null, false));
                        }
                    });
                } else {
                    listItemView.mLayoutGoOrder.setVisibility(View.GONE);
                    listItemView.sign.setVisibility(View.GONE);
                }
                // The coupon icon depends only on card_offers being non-null, not on what it
                // contains.
                if(mPoiList.get(i).getDetail().getCard_offers() != null)
                    listItemView.coupon.setVisibility(View.VISIBLE);
                else
                    listItemView.coupon.setVisibility(View.GONE);
                // Each fuel price shows as RMB plus its value, or as the "no price" hint when
                // empty. The gas layout is hidden when gasprice is null.
                if(mPoiList.get(i).getDetail().getGasprice() != null) {
                    listItemView.mLayoutGas.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(mPoiList.get(i).getDetail().getGasprice().getGas_price_92())) {
                        listItemView.priceGas92.setText(mContext.getString(R.string.RMB) + mPoiList.get(i).getDetail().getGasprice().getGas_price_92());
                    } else {
                        listItemView.priceGas92.setText(mContext.getString(R.string.gas_price_non_hint));
                    }
                    if(!TextUtils.isEmpty(mPoiList.get(i).getDetail().getGasprice().getGas_price_95())) {
                        listItemView.priceGas95.setText(mContext.getString(R.string.RMB) + mPoiList.get(i).getDetail().getGasprice().getGas_price_95());
                    } else {
                        listItemView.priceGas95.setText(mContext.getString(R.string.gas_price_non_hint));
                    }
                    if(!TextUtils.isEmpty(mPoiList.get(i).getDetail().getGasprice().getGas_price_0())) {
                        listItemView.priceGas0.setText(mContext.getString(R.string.RMB) + mPoiList.get(i).getDetail().getGasprice().getGas_price_0());
                    } else {
                        listItemView.priceGas0.setText(mContext.getString(R.string.gas_price_non_hint));
                    }
                } else {
                    listItemView.mLayoutGas.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

//*******************
//HOTEL_TYPE
//*******************

    // 酒店
    class HotelViewHolder extends BaseViewHolder {
        /**
         * Adds the hotel-only widgets to the shared BaseViewHolder fields. getHotelItem fills
         * every field right after inflating item_hotel_list.
         */
        TextView mStars;
        TextView mRating;
        ImageView mHourImageView;
        ImageView mBookImageView;
        ImageView mWifiImageView;
        ImageView mParkImageView;
        LinearLayout mBottomLL;
        TextView mGrouponTextView;
        TextView mPromotionTextView;
    }

    /**
     * Builds a hotel row. It inflates a new view when none is offered or when the offered view is
     * a WaitingPageForList, and otherwise casts the tag to HotelViewHolder. defaultItemCommon
     * fills the shared fields and returns the detail. Rating, price, booking, groupon and
     * promotion, stars, Wi-Fi and parking are then set from that detail.
     */
    private View getHotelItem(int type, int i, View convertView) {
        HotelViewHolder mViewHolder;
        if (convertView == null || convertView instanceof WaitingPageForList) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_list, null);
            mViewHolder = new HotelViewHolder();

            mViewHolder.mTitleTextView = (TextView) ViewHolder.get(convertView, R.id.item_hotel_title);
            mViewHolder.mMainImageView = (ImageView) ViewHolder.get(convertView, R.id.item_hotel_image);
            mViewHolder.mHourImageView = (ImageView) ViewHolder.get(convertView, R.id.item_hotel_hour_icon);
            mViewHolder.mBookImageView = (ImageView) ViewHolder.get(convertView, R.id.item_hotel_book_icon);
            mViewHolder.mPriceTextView = (TextView) ViewHolder.get(convertView, R.id.item_hotel_price);
            mViewHolder.mPriceUnitTextView = (TextView) ViewHolder.get(convertView, R.id.item_hotel_price_unit);
            mViewHolder.mAddrTextView = (TextView) ViewHolder.get(convertView, R.id.item_hotel_address);
            mViewHolder.mDistanceTextView = (TextView) ViewHolder.get(convertView, R.id.item_hotel_distance);
            mViewHolder.mGrouponTextView = (TextView) ViewHolder.get(convertView, R.id.item_hotel_inform_groupon);
            mViewHolder.mBottomLL = (LinearLayout) ViewHolder.get(convertView, R.id.item_hotel_inform_ll);
            mViewHolder.mStars = (TextView) ViewHolder.get(convertView, R.id.item_hotel_stars);
            mViewHolder.mRating = (TextView) ViewHolder.get(convertView, R.id.item_hotel_rating);
            mViewHolder.mWifiImageView = (ImageView) ViewHolder.get(convertView, R.id.item_hotel_wifi_icon);
            mViewHolder.mParkImageView = (ImageView) ViewHolder.get(convertView, R.id.item_hotel_park_icon);
            mViewHolder.mPromotionTextView = (TextView) ViewHolder.get(convertView, R.id.item_hotel_inform_promotion);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (HotelViewHolder) convertView.getTag();
        }

        Poi.Detail detail;
        if (mPoiList != null) {
            // defaultItemCommon depends on getView having just run getItemViewType for this row,
            // which set defaultImageRID.
            detail = defaultItemCommon(type, i, mViewHolder);
            if (detail != null) {

                // 评分
                if (TextUtils.isEmpty(detail.getAvgRating()) || detail.getAvgRating().equals("null")) {
                    // A missing or literal "null" rating becomes an empty string here, so the
                    // later rating check hides the view instead of showing a bare suffix. That
                    // later check replaces the text set on the next line either way.
                    detail.setAvgRating("");
                }
                mViewHolder.mRating.setText(detail.getAvgRating() + "分");
                // 专享价
                if (detail.getSource() != null && detail.getSource().getYoujianfang() != null) {
                    // With a youjianfang source, the hour icon shows only while
                    // Utils.inRangeTime(8, 18) holds. The price line then shows that source's
                    // price with the fixed "/4小时" unit instead of the average price.
                    if (Utils.inRangeTime(8, 18))
                        mViewHolder.mHourImageView.setVisibility(View.VISIBLE);
                    else
                        mViewHolder.mHourImageView.setVisibility(View.GONE);
                    mViewHolder.mPriceTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mPriceUnitTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mPriceTextView.setText(mContext.getString(R.string.RMB) + detail.getSource().getYoujianfang().getPrice());
                    mViewHolder.mPriceUnitTextView.setText("/4小时");
                } else if (!TextUtils.isEmpty(detail.getAvgPrice())) {
                    mViewHolder.mHourImageView.setVisibility(View.GONE);
                    mViewHolder.mPriceTextView.setText(mContext.getString(R.string.RMB) + detail.getAvgPrice());
                    mViewHolder.mPriceUnitTextView.setText("起");
                } else {
                    mViewHolder.mPriceTextView.setText("");
                }

                // 可预订
                if (mPoiList.get(i).getDetail().getRooms_can_book() == 1) {
                    // The bookable icon shows only when rooms_can_book is exactly 1; any other
                    // value hides it.
                    mViewHolder.mBookImageView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mBookImageView.setVisibility(View.GONE);
                }

                // 团购promotion,poster
                List<Poster> poster = null;
                // The bottom strip hides only when groupon text, promotion text and posters are
                // all absent; any one of them shows it.
                if (detail.getPromotion() != null) {
                    poster = detail.getPromotion().getPosters();
                }
                String grouponString = mPoiList.get(i).getGroupon();
                String promotionString = mPoiList.get(i).getPromotion();
                if (TextUtils.isEmpty(grouponString) && TextUtils.isEmpty(promotionString) && (poster == null || poster.size() <= 0)) {
                    mViewHolder.mBottomLL.setVisibility(View.GONE);
                } else {
                    mViewHolder.mBottomLL.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(grouponString)) {
                    mViewHolder.mGrouponTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mGrouponTextView.setText(grouponString);
                } else {
                    mViewHolder.mGrouponTextView.setVisibility(View.GONE);
                }
                // Promotion text takes precedence. The poster label appears only when the
                // promotion string is empty and at least one poster exists.
                if (!TextUtils.isEmpty(promotionString)) {
                    mViewHolder.mPromotionTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mPromotionTextView.setText(promotionString);
                } else if (poster != null && poster.size() > 0) {
                    mViewHolder.mPromotionTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mPromotionTextView.setText(mContext.getResources().getString(R.string.poster));
                } else {
                    mViewHolder.mPromotionTextView.setVisibility(View.GONE);
                }

                // 点评
                String rating = mPoiList.get(i).getDetail().getAvgRating();
                // The visible rating is the value followed by the hotel_rating string. The value
                // is empty whenever the earlier step found it missing or "null", and then the view
                // is hidden.
                if (!TextUtils.isEmpty(rating)) {
                    mViewHolder.mRating.setText(rating + mContext.getResources().getString(R.string.hotel_rating));
                    mViewHolder.mRating.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mRating.setVisibility(View.GONE);
                }

                // 星级
                String hotelStar = mPoiList.get(i).getDetail().getHotel_star();
                // The star text is set as given and the view is always shown, whatever the star
                // value is.
                mViewHolder.mStars.setText(hotelStar);
                mViewHolder.mStars.setVisibility(View.VISIBLE);

                // wifi
                if (mPoiList.get(i).getDetail().getHas_wifi() == 1) {
                    // Wi-Fi and parking follow the same rule as booking: the icon shows only for
                    // the value 1.
                    mViewHolder.mWifiImageView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mWifiImageView.setVisibility(View.GONE);
                }

                // 停车场
                if (mPoiList.get(i).getDetail().getHas_park() == 1) {
                    mViewHolder.mParkImageView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mParkImageView.setVisibility(View.GONE);
                }
            } else {// 无Detail项,处理隐藏
                // Without detail all hotel extras are hidden. The price views were already hidden
                // by defaultItemCommon.
                mViewHolder.mRating.setVisibility(View.GONE);
                mViewHolder.mHourImageView.setVisibility(View.GONE);
                mViewHolder.mBookImageView.setVisibility(View.GONE);
                mViewHolder.mBottomLL.setVisibility(View.GONE);

                mViewHolder.mStars.setVisibility(View.GONE);
                mViewHolder.mWifiImageView.setVisibility(View.GONE);
                mViewHolder.mParkImageView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    //*******************
    //SCENE_TYPE
    //*******************

    class SceneViewHolder extends BaseViewHolder {

        /**
         * Spot rows never assign mPriceTextView or mPriceUnitTextView, so both stay null and
         * defaultItemCommon skips its price logic. mRatingUnitTextView instead points at the
         * layout's price-unit view.
         */
        TextView mRatingTextView;
        TextView mRatingUnitTextView;//评论单位如分
        ImageView mTicketImageView;
        ImageView mGuideImageView;
        TextView mCouponTextView;
        ImageView mDividerLineImageView;
    }

    /**
     * Builds a spot row. defaultItemCommon fills the shared fields, then the level is shown as a
     * run of A letters, the ticket and guide icons are set, and a groupon line with its divider is
     * shown or hidden.
     */
    private View getSceneItem(int type, int i, View convertView) {
        SceneViewHolder mViewHolder;
        if (convertView == null || convertView instanceof WaitingPageForList) {
            mViewHolder = new SceneViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_scene_list, null);

            mViewHolder.mTitleTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_title);
            mViewHolder.mTicketImageView = (ImageView) ViewHolder.get(convertView, R.id.item_default_ticket);
            mViewHolder.mGuideImageView = (ImageView) ViewHolder.get(convertView, R.id.item_default_guide_icon);
            mViewHolder.mMainImageView = (ImageView) ViewHolder.get(convertView, R.id.item_default_image);
            mViewHolder.mRatingTextView = (TextView) ViewHolder.get(convertView, R.id.item_scene_ratingtext);
            mViewHolder.mRatingUnitTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_price_unit);
            mViewHolder.mAddrTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_address);
            mViewHolder.mDistanceTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_distance);
            mViewHolder.mCouponTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_inform_coupon);
            mViewHolder.mDividerLineImageView = (ImageView) ViewHolder.get(convertView, R.id.item_default_divide_line);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (SceneViewHolder) convertView.getTag();
        }

        Poi.Detail detail;
        if (mPoiList != null) {
            // Made visible before the detail check so that a recycled row which hid it shows it
            // again. The no-detail branch hides it again.
            mViewHolder.mRatingUnitTextView.setVisibility(View.VISIBLE);

            detail = defaultItemCommon(type, i, mViewHolder);
            if (detail != null) {
                mViewHolder.mRatingTextView.setVisibility(View.VISIBLE);
                // 景点级别
                if (TextUtils.isEmpty(detail.getLevel()) || detail.getLevel().equals("null") || detail.getLevel().equals("0")) {
                    detail.setLevel("0");
                    // A missing, "null" or "0" level is stored back as "0" and shows an empty
                    // string. Otherwise a level n takes the first n letters of "AAAAA", so "4"
                    // shows AAAA. A non-numeric level makes Integer.parseInt throw.
                    mViewHolder.mRatingTextView.setText(new String("AAAAA".toCharArray(), 0
                            , Integer.parseInt(detail.getLevel())));
                } else {
                    mViewHolder.mRatingTextView.setText(new String("AAAAA".toCharArray(), 0
                            , Integer.parseInt(detail.getLevel())));
                }

                // 门票
                if (detail.getTickets() != null) {
                    // The ticket icon reflects only whether a tickets object exists.
                    mViewHolder.mTicketImageView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mTicketImageView.setVisibility(View.GONE);
                }

                // 语音导览
                if (!TextUtils.isEmpty(detail.getGuide_url())) {
                    // The guide icon shows for any non-empty guide_url.
                    mViewHolder.mGuideImageView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mGuideImageView.setVisibility(View.GONE);
                }

                // This check tests for null, not emptiness: any non-null groupon string, including
                // an empty one, shows the divider and the coupon line.
                if (mPoiList.get(i).getGroupon() != null) {
                    mViewHolder.mDividerLineImageView.setVisibility(View.VISIBLE);
                    mViewHolder.mCouponTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mCouponTextView.setText(mPoiList.get(i).getGroupon());
                } else {
                    mViewHolder.mDividerLineImageView.setVisibility(View.GONE);
                    mViewHolder.mCouponTextView.setVisibility(View.GONE);
                }
            } else {// 无Detail项,处理隐藏
                mViewHolder.mRatingUnitTextView.setVisibility(View.GONE);
                mViewHolder.mRatingTextView.setVisibility(View.GONE);
                mViewHolder.mTicketImageView.setVisibility(View.GONE);
                mViewHolder.mCouponTextView.setVisibility(View.GONE);
                mViewHolder.mDividerLineImageView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

//*******************
//DEFAULT_TYPE
//*******************

    class BaseViewHolder {
        /**
         * Fields every templated row shares. The row builders fill them and defaultItemCommon
         * reads them. mPriceTextView and mPriceUnitTextView may stay null for a row type, and
         * defaultItemCommon checks mPriceTextView before touching either one.
         */
        TextView mTitleTextView;
        ImageView mMainImageView;
        TextView mPriceTextView;
        TextView mPriceUnitTextView;
        TextView mAddrTextView;
        TextView mDistanceTextView;
    }

    // 默认、景点、餐饮、酒店Item的公共部分
    private Poi.Detail defaultItemCommon(int type, int i, BaseViewHolder mViewHolder) {
        // Fills the parts shared by default, spot, food and hotel rows and returns the Poi's
        // detail, or null, so the caller can branch on it. The image is hidden first each time and
        // becomes visible again only in branches that set a placeholder or start a load.
        mViewHolder.mMainImageView.setVisibility(View.GONE);
        mViewHolder.mTitleTextView.setText(mPoiList.get(i).getName());
        mViewHolder.mAddrTextView.setText(mPoiList.get(i).getAddress());

        String distanceString = mPoiList.get(i).getDistance();
        // A null distance hides the view. Otherwise distances of 1000 m and up show in km with one
        // decimal, and shorter ones in whole meters: "1234.5" gives 1.2km and "850.7" gives 850m,
        // because the int cast truncates. A non-numeric string makes Float.parseFloat throw.
        if (distanceString != null) {
            mViewHolder.mDistanceTextView.setVisibility(View.VISIBLE);
            float distance = Float.parseFloat(distanceString);
            if (distance >= 1000.0f) {
                mViewHolder.mDistanceTextView.setText(String.format("%#.1fkm", distance / 1000));
            } else {
                mViewHolder.mDistanceTextView.setText(String.format("%dm", (int) distance));
            }
        } else {
            mViewHolder.mDistanceTextView.setVisibility(View.GONE);
        }

        Poi.Detail detail = mPoiList.get(i).getDetail();
        if (detail != null) {
            String mImgUrl = detail.getPhoto_url();
            if (mViewHolder.mPriceTextView != null) {// 景点没有价格
                // A price counts as absent when it is empty, "null", "0" or "0.0". It is then
                // written back to the detail as "0.0" and both price views are hidden, so the
                // caller later sees "0.0" in the same object. Otherwise the text is the RMB string
                // plus the value, and getPriceTextUnit supplies the unit, for example the
                // per-person text for food rows.
                if (TextUtils.isEmpty(detail.getAvgPrice()) || detail.getAvgPrice().equals("null") || detail.getAvgPrice().equals("0") || detail.getAvgPrice().equals("0.0")) {
                    detail.setAvgPrice("0.0");
                    mViewHolder.mPriceTextView.setVisibility(View.GONE);
                    mViewHolder.mPriceUnitTextView.setVisibility(View.GONE);
                } else {
                    mViewHolder.mPriceTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mPriceUnitTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mPriceUnitTextView.setText(getPriceTextUnit(mPoiList.get(i).getCategory()));
                    mViewHolder.mPriceTextView.setText(mContext.getString(R.string.RMB) + detail.getAvgPrice());
                }
            }
            ImageLoader mImageLoader = HttpManager.getInstance().getImageLoader();
            // The photo URL is stored as the image view's tag before either branch, so a recycled
            // view always carries the current row's URL. FadeInImageListener also receives the URL
            // and the placeholder.
            mViewHolder.mMainImageView.setTag(mImgUrl);
            if (mImageLoader == null || TextUtils.isEmpty(mImgUrl)) {
                // With no loader or no URL, a default row whose placeholder is the generic
                // drawable shows no image at all; any other row shows its category placeholder.
                // For example, a cinema row without a photo shows the movie placeholder, while an
                // uncategorised row has no image.
                if (type == DEFAULT_TYPE && defaultImageRID == R.drawable.default_download)
                    mViewHolder.mMainImageView.setVisibility(View.GONE);
                else {
                    mViewHolder.mMainImageView.setVisibility(View.VISIBLE);
                    mViewHolder.mMainImageView.setImageResource(defaultImageRID);
                }
            } else {
                mViewHolder.mMainImageView.setVisibility(View.VISIBLE);
                mViewHolder.mMainImageView.setTag(mImgUrl);
                // Volley's ImageLoader fetches the image asynchronously. Passing 0 for both
                // maximum width and height requests no downscaling, and FadeInImageListener gets
                // the view, scale type, placeholder and URL it applies the result with.
                mImageLoader.get(mImgUrl, new FadeInImageListener(
                        mViewHolder.mMainImageView,
                        QihooApplication.getInstance(),
                        ImageView.ScaleType.FIT_XY,
                        false,
                        defaultImageRID, mImgUrl), 0, 0);
            }
        } else {// 无Detail项,处理隐藏

            // Without detail, only a category-specific placeholder makes the image visible. The
            // generic drawable is still set as the image, but the view stays hidden from the reset
            // at the top of this method.
            if (defaultImageRID != R.drawable.default_download)
                mViewHolder.mMainImageView.setVisibility(View.VISIBLE);
            mViewHolder.mMainImageView.setImageResource(defaultImageRID);

            if (mViewHolder.mPriceTextView != null) {
                mViewHolder.mPriceTextView.setVisibility(View.GONE);
                mViewHolder.mPriceUnitTextView.setVisibility(View.GONE);
            }
        }

        // Returns the same detail object the Poi holds, including any price rewritten above.
        return detail;
    }

    /**
     * Adds the default template's rating bar, order, no-wait, mInnerHouse and bus icons, promotion
     * strips and house price prefix to the shared fields.
     */
    class DefaultViewHolder extends BaseViewHolder {
        RatingBar mRatingBar;
        ImageView mOrderImageView;
        ImageView mNoWaitImageView;
        ImageView mInnerHouse;
        ImageView mBus;
        LinearLayout mBottomLL;
        LinearLayout mPromotionLL;
        TextView mGrouponTextView;
        TextView mPromotionTextView;
        ImageView mDividerLineImageView;
        TextView mPricePrefixTextView;//楼盘，价格前缀文字
    }

    // default 默认模板
    private View getDefaultItem(int type, int i, View convertView) {
        // Builds rows for the default template: culture, leisure, cinema, house and unknown
        // categories. After defaultItemCommon it sets the rating bar, price prefix, the order,
        // no-wait, bus and mInnerHouse icons and the promotion strip from the detail. Without
        // detail it hides these extras and keeps mBottomLL's space when an image is showing.
        DefaultViewHolder mViewHolder;
        if (convertView == null || convertView instanceof WaitingPageForList) {
            mViewHolder = new DefaultViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_default_list, null);

            mViewHolder.mTitleTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_title);
            mViewHolder.mMainImageView = (ImageView) ViewHolder.get(convertView, R.id.item_default_image);
            mViewHolder.mOrderImageView = (ImageView) ViewHolder.get(convertView, R.id.item_default_order_icon);
            mViewHolder.mNoWaitImageView = (ImageView) ViewHolder.get(convertView, R.id.item_default_deal_icon);
            mViewHolder.mInnerHouse = (ImageView) ViewHolder.get(convertView, R.id.item_default_inner_house_icon);
            mViewHolder.mBus = (ImageView) ViewHolder.get(convertView, R.id.item_default_bus_icon);
            mViewHolder.mBottomLL = (LinearLayout) ViewHolder.get(convertView, R.id.item_default_ll);//第三个保护条
            mViewHolder.mPromotionLL = (LinearLayout) ViewHolder.get(convertView, R.id.item_default_inform_ll);//团购折扣保护条
            mViewHolder.mRatingBar = (RatingBar) ViewHolder.get(convertView, R.id.item_default_ratingbar);
            mViewHolder.mPriceTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_price);
            mViewHolder.mPriceUnitTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_price_unit);
            mViewHolder.mAddrTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_address);
            mViewHolder.mDistanceTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_distance);
            mViewHolder.mGrouponTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_inform_coupon);
            mViewHolder.mPromotionTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_inform_promotion);
            mViewHolder.mDividerLineImageView = (ImageView) ViewHolder.get(convertView, R.id.item_default_divide_line);
            mViewHolder.mPricePrefixTextView = (TextView) ViewHolder.get(convertView, R.id.item_default_price_prefix);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (DefaultViewHolder) convertView.getTag();
        }

        Poi.Detail detail;
        if (mPoiList != null) {
            detail = defaultItemCommon(type, i, mViewHolder);
            if (detail != null) {
                // 评分
                mViewHolder.mRatingBar.setVisibility(View.VISIBLE);
                // A missing or "null" rating is stored as "0.0" so the setRating parse below gets
                // a number. In that case the rating bar is also hidden when the row has the
                // generic placeholder and no photo, the same combination in which
                // defaultItemCommon hides the image.
                if (TextUtils.isEmpty(detail.getAvgRating()) || detail.getAvgRating().equals("null")) {
                    detail.setAvgRating("0.0");
                    String mImgUrl = detail.getPhoto_url();
                    if (defaultImageRID == R.drawable.default_download && TextUtils.isEmpty(mImgUrl))
                        mViewHolder.mRatingBar.setVisibility(View.GONE);
                }

                // The bottom strip is shown whenever the price is visible; the price's visibility
                // here is what defaultItemCommon left.
                if (mViewHolder.mPriceTextView.getVisibility() == View.VISIBLE)
                    mViewHolder.mBottomLL.setVisibility(View.VISIBLE);

                // 是否显示相应前缀
                if (mPoiList.get(i).getCategory() != null) {
                    // Only house rows get a prefix, and only while the price is visible.
                    // getPricePrefix returns null for every other category, and TextUtils.isEmpty
                    // treats that as empty.
                    String prefix = getPricePrefix(mPoiList.get(i).getCategory());
                    if (!TextUtils.isEmpty(prefix) && mViewHolder.mPriceTextView.getVisibility() == View.VISIBLE) {
                        mViewHolder.mPricePrefixTextView.setVisibility(View.VISIBLE);
                        mViewHolder.mPricePrefixTextView.setText(prefix);
                    } else {
                        mViewHolder.mPricePrefixTextView.setVisibility(View.GONE);
                    }
                } else {
                    mViewHolder.mPricePrefixTextView.setVisibility(View.GONE);
                }

                // For house rows the rating bar is either removed (GONE) or left as blank space
                // (INVISIBLE), depending on whether an average price text is present. This runs
                // after the earlier rating decisions and overrides them.
                if (mPoiList.get(i).getCategory() != null && mPoiList.get(i).getCategory().equals("house")) {
                    if (!TextUtils.isEmpty(detail.getAvgPrice())) {
                        mViewHolder.mRatingBar.setVisibility(View.GONE);
                    } else {
                        mViewHolder.mRatingBar.setVisibility(View.INVISIBLE);
                    }
                }

                // Parses the stored rating. Missing and "null" values were replaced by "0.0"
                // above, but any other non-numeric text makes Float.parseFloat throw.
                mViewHolder.mRatingBar.setRating(Float.parseFloat(detail.getAvgRating()));

                // 是否可预约
                if (detail.getCanOrdering() == 1) {
                    mViewHolder.mOrderImageView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mOrderImageView.setVisibility(View.GONE);
                }

                // 是否可预约（影院）
                List<HotDetailMovies> temp = detail.getMovies();
                // The cinema check runs after the canOrdering check and sets the same icon, so the
                // order icon ends up visible only when some movie has online_seat equal to 1.
                Boolean hasSeat = false;

                if (temp != null && temp.size() > 0) {
                    // Stops at the first movie with online_seat equal to 1. A null or empty movie
                    // list leaves hasSeat false.
                    for (HotDetailMovies hotDetailMovies : temp) {
                        if (hotDetailMovies.getOnline_seat() == 1) {
                            hasSeat = true;
                            break;
                        }
                    }
                }
                if (hasSeat) {
                    mViewHolder.mOrderImageView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mOrderImageView.setVisibility(View.GONE);
                }

                // 是否免排队
                if (detail.getHas_nowait() == 1) {
                    // The no-wait icon shows only when has_nowait is exactly 1.
                    mViewHolder.mNoWaitImageView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mNoWaitImageView.setVisibility(View.GONE);
                }

                // 交通详情
                if (detail.getBus_info() != null) {
                    // The bus icon reflects only whether bus_info is non-null.
                    mViewHolder.mBus.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mBus.setVisibility(View.GONE);
                }

                // 团购promotion,poster
                List<Poster> poster = null;
                if (detail.getPromotion() != null) {
                    poster = detail.getPromotion().getPosters();
                }
                String grouponString = mPoiList.get(i).getGroupon();
                String promotionString = mPoiList.get(i).getPromotion();
                // When groupon text, promotion text or posters exist, the promotion strip, the
                // bottom strip and the divider are shown. When none exists, the strip and divider
                // hide, but mBottomLL keeps whatever the price check set.
                if (TextUtils.isEmpty(grouponString) && TextUtils.isEmpty(promotionString) && (poster == null || poster.size() <= 0)) {
                    mViewHolder.mPromotionLL.setVisibility(View.GONE);
                    mViewHolder.mDividerLineImageView.setVisibility(View.GONE);
                } else {
                    mViewHolder.mPromotionLL.setVisibility(View.VISIBLE);
                    mViewHolder.mBottomLL.setVisibility(View.VISIBLE);
                    mViewHolder.mDividerLineImageView.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(grouponString)) {
                    mViewHolder.mGrouponTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mGrouponTextView.setText(grouponString);
                } else {
                    mViewHolder.mGrouponTextView.setVisibility(View.GONE);
                }
                // As in hotel rows, promotion text takes precedence, and the poster label appears
                // only when the promotion text is empty and posters exist.
                if (!TextUtils.isEmpty(promotionString)) {
                    mViewHolder.mPromotionTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mPromotionTextView.setText(promotionString);
                } else if (poster != null && poster.size() > 0) {
                    mViewHolder.mPromotionTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mPromotionTextView.setText(mContext.getResources().getString(R.string.poster));
                } else {
                    mViewHolder.mPromotionTextView.setVisibility(View.GONE);
                }

                // 内景看房
                Poi.Ext ext = mPoiList.get(i).getExt();
                // The mInnerHouse icon needs an ext object with a non-empty bid or buildid; either
                // one is enough.
                if (ext != null) {
                    String bid = ext.getBid();
                    String buildid = ext.getBuildid();
                    if (!TextUtils.isEmpty(bid) || !TextUtils.isEmpty(buildid)) {
                        mViewHolder.mInnerHouse.setVisibility(View.VISIBLE);
                    } else {
                        mViewHolder.mInnerHouse.setVisibility(View.GONE);
                    }
                } else {
                    mViewHolder.mInnerHouse.setVisibility(View.GONE);
                }


            } else {// 无Detail项,处理隐藏
                mViewHolder.mBus.setVisibility(View.GONE);
                mViewHolder.mOrderImageView.setVisibility(View.GONE);
                mViewHolder.mNoWaitImageView.setVisibility(View.GONE);
                mViewHolder.mInnerHouse.setVisibility(View.GONE);
                // Without detail, mBottomLL becomes INVISIBLE when the image is showing, which
                // keeps its space in the layout, and GONE otherwise, which removes the space.
                if (mViewHolder.mMainImageView.getVisibility() == View.VISIBLE) {
                    mViewHolder.mBottomLL.setVisibility(View.INVISIBLE);
                } else {
                    mViewHolder.mBottomLL.setVisibility(View.GONE);
                }
                mViewHolder.mGrouponTextView.setVisibility(View.GONE);
                mViewHolder.mPromotionTextView.setVisibility(View.GONE);
                mViewHolder.mPromotionLL.setVisibility(View.GONE);
                mViewHolder.mDividerLineImageView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    //*******************
    //FOOD_TYPE
    //*******************

    // 餐饮
    class FoodViewHolder extends BaseViewHolder {
        /**
         * Food rows add a rating bar, order and no-wait icons, a category-type text and a groupon
         * and promotion strip to the shared fields.
         */
        RatingBar mRatingBar;
        ImageView mOrderImageView;
        ImageView mNoWaitImageView;
        TextView mTypeTextView;
        LinearLayout mBottomLL;
        TextView mGrouponTextView;
        TextView mPromotionTextView;
    }

    /**
     * Builds a catering row. defaultItemCommon fills the shared fields, then the category type,
     * rating, ordering, no-wait and the groupon and promotion strip are set. Without detail the
     * rating resets to zero and every extra is hidden.
     */
    private View getFoodItem(int type, int i, View convertView) {
        FoodViewHolder mViewHolder;
        if (convertView == null || convertView instanceof WaitingPageForList) {
            mViewHolder = new FoodViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_food_list, null);

            mViewHolder.mTitleTextView = (TextView) ViewHolder.get(convertView, R.id.item_food_title);
            mViewHolder.mMainImageView = (ImageView) ViewHolder.get(convertView, R.id.item_food_image);
            mViewHolder.mOrderImageView = (ImageView) ViewHolder.get(convertView, R.id.item_food_order_icon);
            mViewHolder.mNoWaitImageView = (ImageView) ViewHolder.get(convertView, R.id.item_food_deal_icon);
            mViewHolder.mRatingBar = (RatingBar) ViewHolder.get(convertView, R.id.item_food_ratingbar);
            mViewHolder.mPriceTextView = (TextView) ViewHolder.get(convertView, R.id.item_food_price);
            mViewHolder.mPriceUnitTextView = (TextView) ViewHolder.get(convertView, R.id.item_food_price_unit);
            mViewHolder.mTypeTextView = (TextView) ViewHolder.get(convertView, R.id.item_food_type);
            mViewHolder.mAddrTextView = (TextView) ViewHolder.get(convertView, R.id.item_food_address);
            mViewHolder.mDistanceTextView = (TextView) ViewHolder.get(convertView, R.id.item_food_distance);
            mViewHolder.mGrouponTextView = (TextView) ViewHolder.get(convertView, R.id.item_food_inform_groupon);
            mViewHolder.mPromotionTextView = (TextView) ViewHolder.get(convertView, R.id.item_food_inform_promotion);
            mViewHolder.mBottomLL = (LinearLayout) ViewHolder.get(convertView, R.id.item_food_inform_ll);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (FoodViewHolder) convertView.getTag();
        }

        Poi.Detail detail;
        if (mPoiList != null) {
            detail = defaultItemCommon(type, i, mViewHolder);
            if (detail != null) {
                // The category-type text is written only for a non-null value.
                if (mPoiList.get(i).getCategoryType() != null)
                    mViewHolder.mTypeTextView.setText(mPoiList.get(i).getCategoryType());

                // 评分
                if (TextUtils.isEmpty(detail.getAvgRating()) || detail.getAvgRating().equals("null")) {
                    // A missing or "null" rating becomes "0.0" before parsing, so such rows show
                    // an empty rating bar.
                    detail.setAvgRating("0.0");
                }
                mViewHolder.mRatingBar.setRating(Float.parseFloat(detail.getAvgRating()));


                // 是否可预约
                if (!TextUtils.isEmpty(detail.getOrdering_murl())) {
                    // Food rows decide the order icon from a non-empty ordering_murl, whereas
                    // default rows use canOrdering and cinema seats.
                    mViewHolder.mOrderImageView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mOrderImageView.setVisibility(View.GONE);
                }

                // 是否免排队
                if (detail.getHas_nowait() == 1) {
                    mViewHolder.mNoWaitImageView.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mNoWaitImageView.setVisibility(View.GONE);
                }

                // 团购promotion,poster
                List<Poster> poster = null;
                if (detail.getPromotion() != null) {
                    poster = detail.getPromotion().getPosters();
                }
                String grouponString = mPoiList.get(i).getGroupon();
                String promotionString = mPoiList.get(i).getPromotion();
                // Same rule as hotel rows: the strip hides only when groupon text, promotion text
                // and posters are all absent.
                if (TextUtils.isEmpty(grouponString) && TextUtils.isEmpty(promotionString) && (poster == null || poster.size() <= 0)) {
                    mViewHolder.mBottomLL.setVisibility(View.GONE);
                } else {
                    mViewHolder.mBottomLL.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(grouponString)) {
                    mViewHolder.mGrouponTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mGrouponTextView.setText(grouponString);
                } else {
                    mViewHolder.mGrouponTextView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(promotionString)) {
                    mViewHolder.mPromotionTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mPromotionTextView.setText(promotionString);
                } else if (poster != null && poster.size() > 0) {
                    mViewHolder.mPromotionTextView.setVisibility(View.VISIBLE);
                    mViewHolder.mPromotionTextView.setText(mContext.getResources().getString(R.string.poster));
                } else {
                    mViewHolder.mPromotionTextView.setVisibility(View.GONE);
                }
            } else {// 无Detail项,处理隐藏
                // Resets the rating to 0 so that a recycled row does not keep the previous row's
                // stars.
                mViewHolder.mRatingBar.setRating(0.0f);
                mViewHolder.mOrderImageView.setVisibility(View.GONE);
                mViewHolder.mNoWaitImageView.setVisibility(View.GONE);
                mViewHolder.mBottomLL.setVisibility(View.GONE);
                mViewHolder.mGrouponTextView.setVisibility(View.GONE);
                mViewHolder.mPromotionTextView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 根据楼盘和非楼盘，设置price后的单位不同
     */
    public String getPriceTextUnit(String mCategory) {
        // Only the exact string "house" selects the house unit. Every other category, null
        // included, gets the per-person unit. defaultItemCommon calls this only when a price is
        // shown.
        if (mCategory != null && mCategory.equals("house")) {
            return mContext.getString(R.string.house_avg_price_unit);
        } else {
            return mContext.getString(R.string.per_person);
        }
    }

    /**
     * 根据楼盘和非楼盘，设置price的文字前缀
     */
    public String getPricePrefix(String mCategory) {
        // Returns the house price prefix only for "house" and null otherwise. getDefaultItem shows
        // the prefix view only for a non-empty result.
        if (mCategory != null && mCategory.equals("house")) {
            return mContext.getString(R.string.house_avg_price);
        } else {
            return null;
        }
    }
}
