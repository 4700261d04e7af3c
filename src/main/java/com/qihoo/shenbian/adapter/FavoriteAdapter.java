/*
 * Lists saved favorites as two kinds of rows, coupons and places, each with its own layout and
 * holder. The row type decides which layout is inflated, which holder is read back from a recycled
 * view, and which fields are bound. A tap either opens a page through the event bus or, in edit
 * mode, toggles the favorite's checked flag and redraws the list. The checked state lives on the
 * Favorite objects, so the edit checkboxes are always repainted from them on the next bind.
 */
package com.qihoo.shenbian.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.bean.FavoriteBean;
import com.qihoo.shenbian.bean.FavoriteBean.Favorite;
import com.qihoo.shenbian.bean.PromotionBean;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.view.FadeInImageListener;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {

    /**
     * These constants are also the getItemViewType results, so they must stay between 0 and
     * VIEW_TYPE_COUNT minus one.
     */
    public static final int TYPE_COUPON = 0;
    public static final int TYPE_POI = 1;

    public static final int VIEW_TYPE_COUNT = 2;

    private Context context;
    private List<Favorite> favorites = new ArrayList<FavoriteBean.Favorite>();
    private LayoutInflater inflater;
    /**
     * When true, rows show a checkbox and a tap toggles the checked flag instead of opening a
     * page; setEditable only stores it, so rows change only after notifyDataSetChanged.
     */
    private boolean editable = false;

    public FavoriteAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen; the Favorite objects themselves are shared, so checked flags set here are
     * visible to the caller.
     */
    public void setFavorites(List<Favorite> newData) {
        favorites.clear();
        favorites.addAll(newData);
        this.notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void clearData() {
        if(favorites != null) {
            favorites.clear();
            FavoriteAdapter.this.notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int pos) {
        return favorites.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry or any non-coupon entry falls back to the place layout.
        Favorite data = favorites.get(position);
        if (data != null && data.isCouponType()) {
            return TYPE_COUPON;
        } else {
            return TYPE_POI;
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        // The type is computed once and drives the inflate, the holder cast and the binding; the
        // list view only hands back a recycled row of the same type, so the tag cast matches.
        int type = getItemViewType(pos);
        if (convertView == null) {
            switch (type) {
            case TYPE_COUPON:
                convertView = inflater.inflate(
                        R.layout.item_favorite_coupon, null);
                mCouponHolder = new CouponHolder();
                mCouponHolder.photo = (ImageView) convertView
                        .findViewById(R.id.favorite_coupon_logo);
                mCouponHolder.title = (TextView) convertView
                        .findViewById(R.id.favorite_coupon_title);
                mCouponHolder.detail = (TextView) convertView
                        .findViewById(R.id.favorite_coupon_source);
                mCouponHolder.price = (TextView) convertView
                        .findViewById(R.id.favorite_coupon_price);
                mCouponHolder.marketPrice = (TextView) convertView
                        .findViewById(R.id.favorite_coupon_market_price);
                mCouponHolder.discount = (TextView) convertView
                        .findViewById(R.id.favorite_coupon_discount);
                mCouponHolder.editableView = (CheckBox) convertView
                        .findViewById(R.id.favorite_unused_select);
                convertView.setTag(mCouponHolder);
                break;
            case TYPE_POI:
                convertView = inflater.inflate(R.layout.item_favorite_poi, null);
                mPoiHolder = new PoiHolder();
                mPoiHolder.name = (TextView) convertView
                        .findViewById(R.id.favorite_poi_name);
                mPoiHolder.address = (TextView) convertView
                        .findViewById(R.id.favorite_poi_address);
                mPoiHolder.editableView = (CheckBox) convertView
                .findViewById(R.id.favorite_unused_select);
                convertView.setTag(mPoiHolder);
                break;
            }
        } else {
            switch (type) {
            case TYPE_COUPON:
                mCouponHolder = (CouponHolder) convertView.getTag();
                break;
            case TYPE_POI:
                mPoiHolder = (PoiHolder) convertView.getTag();
                break;

            default:
                break;
            }
        }

        final Favorite favorite = favorites.get(pos);
        CheckBox editBox = null;
        switch (type) {
        case TYPE_COUPON:
            editBox = mCouponHolder.editableView;
            final PromotionBean.Poi.Detail.Coupons coupons = favorite.getCoupon();
            // Each optional field is hidden when empty and explicitly shown otherwise, because a
            // recycled row may have hidden it for an earlier item.
            if (!TextUtils.isEmpty(coupons.getPoi_name())) {
                mCouponHolder.title.setVisibility(View.VISIBLE);
                mCouponHolder.title.setText(coupons.getPoi_name());
            } else {
                mCouponHolder.title.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(coupons.getDetail())) {
                mCouponHolder.detail.setVisibility(View.VISIBLE);
                mCouponHolder.detail.setText(coupons.getDetail());
            } else {
                mCouponHolder.detail.setVisibility(View.GONE);
            }

            // A price of zero or below counts as absent, so 0.0 hides the view while 12.5 shows
            // the RMB string followed by 12.5.
            if (coupons.getPrice() > 0.0f) {
                mCouponHolder.price.setVisibility(View.VISIBLE);
                mCouponHolder.price.setText(context.getString(R.string.RMB) + String.valueOf(coupons.getPrice()));
            } else {
                mCouponHolder.price.setVisibility(View.GONE);
            }

            if (coupons.getMarket_price() > 0.0f) {
                mCouponHolder.marketPrice.setVisibility(View.VISIBLE);
                mCouponHolder.marketPrice
                        .setText(context.getString(R.string.RMB) + String.valueOf(coupons.getMarket_price()));
                // The strike-through flag is set on this view's own paint, so it persists when the
                // row is recycled; this view only ever shows market prices.
                mCouponHolder.marketPrice.getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mCouponHolder.marketPrice.setVisibility(View.GONE);
            }

            // A discount is shown only when it is strictly between 0 and 10, so 8.5 shows as 8.5
            // plus the unit string, while 0 or 10 hides the view.
            if (coupons.getDiscount() > 0 && coupons.getDiscount() < 10) {
                mCouponHolder.discount.setVisibility(View.VISIBLE);
                mCouponHolder.discount.setText(String.valueOf(coupons
                        .getDiscount()) +
                        context.getString(R.string.promotion_discount_unit));
            } else {
                mCouponHolder.discount.setVisibility(View.GONE);
            }

            loadImage(coupons.getPhoto_url(), mCouponHolder.photo);
            
            // A new listener is set on every bind so that it captures this row's favorite and
            // coupon rather than those of an earlier item that used the recycled view.
            convertView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(editable) {
                        if(favorite.isChecked()) {
                            favorite.setChecked(false);
                        } else {
                            favorite.setChecked(true);
                        }
                        notifyDataSetChanged();
    
                    } else {

                        String murl = "";
                        // murl_q is preferred whenever it is non-empty and murl is used otherwise;
                        // when both are empty nothing is posted.
                        if(TextUtils.isEmpty(coupons.getMurl_q())) {
                            murl = coupons.getMurl();
                        } else {
                            murl = coupons.getMurl_q();
                        }
                        if (!TextUtils.isEmpty(murl)) {
                            QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(murl, false, null, false));
                        }                        
                    }
                }
            });
            
            break;
        case TYPE_POI:
            editBox = mPoiHolder.editableView;
            FavoriteBean.Poi poi = favorite.getPoi();
            if (!TextUtils.isEmpty(poi.getName())) {
                mPoiHolder.name.setVisibility(View.VISIBLE);
                mPoiHolder.name.setText(poi.getName());
            } else {
                mPoiHolder.name.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(poi.getAddress())) {
                mPoiHolder.address.setVisibility(View.VISIBLE);
                mPoiHolder.address.setText(poi.getAddress());
            } else {
                mPoiHolder.address.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new OnClickListener() {                
                @Override
                public void onClick(View v) {
                    if(editable) {
                        if(favorite.isChecked()) {
                            favorite.setChecked(false);
                        } else {
                            favorite.setChecked(true);
                        }
                        notifyDataSetChanged();
                    } else {
                        // Place rows build their page link from the favorite's pguid through
                        // UrlConfig and post it without checking for an empty value.
                        String url = UrlConfig.getDetailEntryUrl(favorite.getPguid());
                        QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(url, false, null, false));
                    }
                }
            });
            
            break;

        default:
            break;
        }
        // editBox stays null only for a type outside the two cases, which getItemViewType never
        // returns.
        if(editBox != null) {
            if(editable) {
                editBox.setVisibility(View.VISIBLE);    
                if(favorite.isChecked()) {
                    editBox.setChecked(true);
                } else {
                    editBox.setChecked(false);
                }
            } else {
                // Leaving edit mode hides and unchecks the box view, but the favorite's own
                // checked flag is kept.
                editBox.setVisibility(View.GONE);         
                editBox.setChecked(false);
            }
            
            // A checkbox is clickable and takes its own taps, so the row listener would not fire
            // for it; this listener toggles the bean, and the rebind sets the box from the bean.
            editBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(favorite.isChecked()) {
                        favorite.setChecked(false);
                    } else {
                        favorite.setChecked(true);
                    }
                    notifyDataSetChanged();                    
                }
            });
        }
        return convertView;
    }

    /**
     * These holder slots are shared scratch fields that getView overwrites for the current row's
     * type before binding, so they only point at the row being bound right now.
     */
    private CouponHolder mCouponHolder = null;
    private PoiHolder mPoiHolder = null;

    /**
     * A shared base lets the edit-mode code after the switch handle one checkbox field for both
     * row types.
     */
    public class BaseHolder {
        CheckBox editableView;
    }
    
    public class CouponHolder extends BaseHolder{
        ImageView photo;
        TextView title;
        TextView detail;
        TextView price;
        TextView marketPrice;
        TextView discount;
    }

    public class PoiHolder extends BaseHolder {
        TextView name;
        TextView address;
    }
    
    /**
     * The URL is stored as the ImageView's tag before any request, even when it is empty, so a
     * recycled view never keeps the previous row's URL as its tag. Nothing loads when the loader
     * is null or the URL is empty, and the sizes 0, 0 ask Volley's ImageLoader for no size limit.
     */
    public void loadImage(String url, ImageView imageView) {
        ImageLoader imageLoader = HttpManager.getInstance().getImageLoader();
        if(imageView != null) {
            imageView.setTag(url);
        }
        if (imageLoader != null && !TextUtils.isEmpty(url)) {
            imageLoader.get(url, new FadeInImageListener(imageView, QihooApplication.getInstance(), ScaleType.FIT_XY,
                    false, url), 0, 0);
        }
    }    
}
