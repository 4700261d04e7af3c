/*
 * Displays one coupon as a list row. The constructor copies the coupon's discount, prices, name,
 * source name, photo URL and two link URLs into fields. Five extras then fill the discount,
 * struck-through market price, price, photo and title views from those fields. A click opens a web
 * view on murl_q, falling back to murl. Visibility of the discount and title views is decided when
 * the extras are built.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.PromotionBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.MaskImageView;

import java.util.ArrayList;
import java.util.List;

public class CouponViewItem extends AbstactListViewItem {

    private float discount;
    private float market_price;
    private String murl_q;
    private String name;
    private String photo_url;
    private float price;
    private ViewExtra discountExtra;
    private ViewExtra marketPriceExtra;
    private ViewExtra priceExtra;
    private ViewExtra titleExtra;
    private ViewExtra photoExtra;
    private String srcName;
    private String murl;

    /**
     * Values are read from the coupon once, here; the row does not consult the coupon object
     * afterwards.
     */
    public CouponViewItem(PromotionBean.Poi.Detail.Coupons coupon, Context context) {
        super(context, true);
        discount = coupon.getDiscount();
        market_price = coupon.getMarket_price();
        murl_q = coupon.getMurl_q();
        name = coupon.getName();
        photo_url = coupon.getPhoto_url();
        price = coupon.getPrice();
        murl = coupon.getMurl();
        srcName = coupon.getSrc_name();
        setViewParams();
    }

    public String getName(){
        // A non-empty source name is prefixed in brackets, so srcName "A" and name "B" give "【A】
        // B"; otherwise name is returned alone.
        return TextUtils.isEmpty(srcName) ? name : "【" + srcName + "】 " + name;
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.promotion_listview_item;
    }

    @Override
    public void onClick() {
        // murl_q wins when non-empty; if both links are empty, the click does nothing.
        String linkUrl = TextUtils.isEmpty(murl_q) ? murl : murl_q;
        if (!TextUtils.isEmpty(linkUrl)) {
            // The context must implement MapMediatorContainer for this cast.
            MapManager mapManager = ((MapMediatorContainer) context)
                    .getMapMediator().getMapManager();
            if (mapManager != null) {
                // No navigation happens when the map manager is absent.
                mapManager.go2Webview("ZhoubianDetailFragment", linkUrl);
            }
        }
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        addDiscountExtra(viewExtras);
        addMarketPriceExtra(viewExtras);
        addPriceExtra(viewExtras);
        addPhotoExtra(viewExtras);
        addTitleExtra(viewExtras);
        return viewExtras;
    }

    public void addDiscountExtra(List<ViewExtra> viewExtras) {
        discountExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                // Values strictly between 0 and 1 show a fixed string. Anything else, including
                // negatives and values of 1 or more, is shown as the float followed by the unit,
                // so 8.5 becomes "8.5" plus the unit and 8 becomes "8.0" plus the unit.
                if (discount > 0 && discount < 1) {
                    setText(R.string.discount_below_1, view);
                } else {
                    setText(discount + context.getString(R.string.promotion_discount_unit),
                            view);
                }
            }
        };
        // Zero hides the discount view, so a visible discount view never shows 0.
        discountExtra.setResId(R.id.promotion_listview_discount).setVisible(discount != 0);
        viewExtras.add(discountExtra);
    }

    public void addMarketPriceExtra(List<ViewExtra> viewExtras) {
        marketPriceExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                // Float concatenation prints at least one decimal place, so a market price of 100
                // shows as the unit followed by "100.0", struck through.
                setTextStrikeThru(context.getString(R.string.price_unit) + market_price, view);
            }
        };
        marketPriceExtra.setResId(R.id.promotion_listview_market_price).setVisible(true);
        viewExtras.add(marketPriceExtra);
    }

    public void addPriceExtra(List<ViewExtra> viewExtras) {
        priceExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(context.getString(R.string.price_unit) + price, view);
            }
        };
        priceExtra.setResId(R.id.promotion_listview_price).setVisible(true);
        viewExtras.add(priceExtra);
    }

    public void addPhotoExtra(List<ViewExtra> viewExtras) {
        photoExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                // A null or empty URL falls back to a default drawable set as the background;
                // otherwise the image loads into the view, which must be a MaskImageView.
                if (TextUtils.isEmpty(photo_url)) {
                    view.setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.default_groupon_list));
                } else {
                    loadImage(photo_url, (MaskImageView) view);
                }
            }
        };
        photoExtra.setResId(R.id.promotion_listview_logo).setVisible(true);
        viewExtras.add(photoExtra);
    }

    public void addTitleExtra(List<ViewExtra> viewExtras) {
        titleExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(CouponViewItem.this.getName(), view);
            }
        };
        // Visibility uses getName at build time, so the title is hidden only when both name and
        // source name are empty.
        titleExtra.setResId(R.id.promotion_listview_source).setVisible(!TextUtils.isEmpty(getName()));
        viewExtras.add(titleExtra);
    }
}
