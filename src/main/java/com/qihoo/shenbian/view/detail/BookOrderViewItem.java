/*
 * Builds one detail-page list item that shows a row of action buttons for a place: online
 * ordering, queueing, room booking, hospital registration, market bus, indoor map and guide. The
 * constructor copies the fields it needs out of a DefaultListBean.Poi, null-checking its detail
 * and ext parts, and then calls setViewParams. getViewExtras then builds a ViewExtra for each
 * button and for each button's icon and title. Each button's visibility comes from the category
 * and feature predicates below. Each button's click either forwards a URL through forwardUrl or
 * starts BrowerActivity. A button's extra must be created before its children, because the
 * children link to it through the stored field.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.haosou.aidl.location.RealPosition;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.activity.BrowerActivity;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.msearch.base.utils.Utils;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookOrderViewItem extends AbstactListViewItem {
    /**
     * Format template with two %s slots, filled with a hotel id and then a hotel name.
     */
    public static String BOOK_URL = "http://m.map.haosou.com/hotel/?hotelid=%s&hotelname=%s";
    public static String INDOOR_URL = "http://maps.solrotro.com/latest/?key=YOUR_RTMAP_KEY";

    private String name;
    private String address;
    private String x;
    private String y;
    private String buildid;
    private String bid;
    private String indoorX;
    private String indoorY;
    private String indoorFloor;
    private String photo_url;
    private String avg_rating;
    private String price;
    private String ordering_murl;
    private String hours;
    private String bookUrl;
    private String hospitalRegisterUrl;
    private String level;
    private String category;
    private String pguid;
    private String tel;
    private String hotelId;
    private String detailId;
    private String nowaitId;
    private String big_img;
    /**
     * Feature flags read from the detail bean. The has* checks treat only the value 1 as present,
     * so 0, 2 or -1 all read as absent, and the flags stay 0 when the bean has no detail.
     */
    private int has_wifi;
    private int has_park;
    private int has_private_rooms;
    private int has_credit_card;
    private int has_nowait;
    /**
     * Set only in the constructor, and only when the detail's bus info list is non-null and
     * non-empty.
     */
    private boolean hasMarketBus;
    private String categoryType;
    private String guideUrl;

    /**
     * Each add method assigns one of these fields, and later add methods read it as the parent for
     * their icon and title extras. The order of the calls in getViewExtras therefore matters: a
     * child added before its parent would be linked to null.
     */
    private ViewExtra orderLayoutExtra, orderIconExtra, orderTextExtra;
    private ViewExtra orderWaitLayoutExtra,orderWaitLineExtra;
    private ViewExtra waitExtra, waitIconExtra, waitTextExtra;
    private ViewExtra bookExtra, bookIconExtra, bookTextExtra;
    private ViewExtra dividerLayoutExtra;
    private ViewExtra guideLayoutExtra, guideExtra, guideIconExtra;
    private ViewExtra indoorExtra, indoorIconExtra, indoorTextExtra;

    private ViewExtra hospitalExtra, hospitalIconExtra, hospitalTextExtra;
    private ViewExtra marketBusExtra, marketBusIconExtra, marketBusTextExtra;
    private static String pattern = "dm/[\\d]+_[\\d]+_/";

    /**
     * Compares as text, not as a number. An empty price or exactly "0" gives null, while "0.0"
     * gives the unit string plus "0.0". Example: "88" gives the price_unit string followed by 88.
     */
    private String getPrice() {
        return (!TextUtils.isEmpty(price)
                && !price.equals("0")) ? context.getString(R.string.price_unit) + price
                : null;
    }

    public boolean hasBigImg(){
        return !TextUtils.isEmpty(big_img);
    }

    public boolean hasWifi() {
        return has_wifi == 1;
    }

    public boolean hasPark() {
        return has_park == 1;
    }

    public boolean hasCreditCard() {
        return has_credit_card == 1;
    }

    public boolean canOrder() {
        return !TextUtils.isEmpty(ordering_murl);
    }

    public boolean hasNowait() {
        return has_nowait == 1;
    }

    public boolean hasPrivateRoom() {
        return has_private_rooms == 1;
    }

    /**
     * The user's current position from RealPosition, not this place's x and y. The queue URL uses
     * these values.
     */
    public String getRealX() {
        return RealPosition.getInstance().getX();
    }

    public String getRealY() {
        return RealPosition.getInstance().getY();
    }

    /**
     * Turns an empty string into null, so callers only need to check for null.
     */
    public String getBookUrl() {
        return TextUtils.isEmpty(bookUrl) ? null : bookUrl;
    }

    /**
     * Checks the price numerically. "0", "0.0", an unparsable string and an empty price all give
     * false, and any other number, such as "12.5", gives true.
     */
    public boolean hasPrice() {
        boolean has = false;
        if (!TextUtils.isEmpty(price)) {
            try {
                float priceInt = Float.parseFloat(price);
                if (priceInt != 0f) {
                    has = true;
                }
            } catch (Exception ignore) {
            }
        }
        return has;
    }

    /**
     * True as soon as any one of the four amenity flags is 1. Only when none of them is set does
     * the result depend on hasPrice.
     */
    public boolean hasPriceLayout() {
        return hasWifi() || hasPark() || hasCreditCard() || hasPrivateRoom() ? true
                : hasPrice();
    }

    public boolean isHotelCat() {
        return TextUtils.isEmpty(category) ? false : category.equals("hotel");
    }

    public boolean isHouseCat() {
        return TextUtils.isEmpty(category) ? false : category.equals("house");
    }

    /**
     * Unlike the other category checks, an empty or null category counts as food. The queue button
     * can therefore show for places with no category.
     */
    public boolean isFoodCat() {
        return TextUtils.isEmpty(category) ? true : category.equals("catering");
    }

    public boolean isHospitalCat() {
        return TextUtils.isEmpty(category) ? false : category.equals("hospital");
    }

    public boolean isMarketCat() {
        return TextUtils.isEmpty(category) ? false : category.equals("market");
    }

    public boolean hasMarketBus() {
        return hasMarketBus;
    }

    /**
     * Hotel and house categories get their own suffix strings. Every other category, including an
     * empty one, gets detail_per_price.
     */
    public String getUnitText() {
        return isHotelCat() ? context.getString(R.string.hotel_price_suffix)
                : (isHouseCat() ? context.getString(R.string.detail_house_price)
                : context.getString(R.string.detail_per_price));
    }

    public String getTypeText() {
        // Hospitals show their level as the type text, and every other category shows
        // categoryType.
        return isHospitalCat() ? level : categoryType;
    }

    public boolean hasIndoor() {
        // Either id is enough to count as indoor. getIndoorUrl adds only buildid, so with only bid
        // set the URL carries no buildid parameter.
        return !TextUtils.isEmpty(bid) || !TextUtils.isEmpty(buildid);
    }

    /**
     * Appends query parameters to the base URL in a fixed order, each only when its value is
     * present; the point and center point are both set to the same indoor coordinates, and only
     * when both x and y exist. Example: buildid "B1", floor "F2", x "10", y "20" gives
     * ...&buildid=B1&floor=F2&point=10,20&centerpoint=10,20&labelstyle=circle-point.
     */
    public String getIndoorUrl() {
        String url = INDOOR_URL;
        if (!TextUtils.isEmpty(buildid)) {
            url += "&buildid=" + buildid;
        }
        if (!TextUtils.isEmpty(indoorFloor)) {
            url += "&floor=" + indoorFloor;
        }
        // The point and center point are both added only when both coordinates are present; with
        // just one of them, neither is added.
        if (!TextUtils.isEmpty(indoorX) && !TextUtils.isEmpty(indoorY)) {
            url += "&point=" + indoorX + "," + indoorY;
            url += "&centerpoint=" + indoorX + "," + indoorY;
        }
        url += "&labelstyle=circle-point";
        return url;
    }

    /**
     * If the Poi has no ext, the indoor fields stay null, and if it has no detail, every field
     * read from the detail stays null or 0. The predicates then report those features as absent.
     */
    public BookOrderViewItem(DefaultListBean.Poi detailPoi, Context context) {
        super(context);
        DefaultListBean.Poi.Detail mDetail = detailPoi.getDetail();
        DefaultListBean.Poi.Ext mExt = detailPoi.getExt();
        name = detailPoi.getName();
        categoryType = detailPoi.getCategoryType();
        category = detailPoi.getCategory();
        address = detailPoi.getAddress();
        x = detailPoi.getX();
        y = detailPoi.getY();
        pguid = detailPoi.getPguid();
        List<String> tels = detailPoi.getTels();
        // Keeps the first number that passes either the phone check or the mobile check, and stops
        // there. If no entry passes, or the list is null or empty, tel stays null.
        if (tels != null && tels.size() > 0) {
            for (String telEle : tels) {
                if (Utils.checkPhone(telEle) || Utils.checkMobile(telEle)) {
                    tel = telEle;
                    break;
                }
            }
        }
        if (mExt != null) {
            buildid = mExt.getBuildid();
            bid = mExt.getBid();
            indoorX = mExt.getIndoor_x();
            indoorY = mExt.getIndoor_y();
            indoorFloor = mExt.getIndoor_floor();
        }
        if (mDetail != null) {
            photo_url = mDetail.getPhoto_url();
            avg_rating = mDetail.getAvgRating();
            price = mDetail.getAvgPrice();
            has_wifi = mDetail.getHas_wifi();
            has_park = mDetail.getHas_park();
            has_private_rooms = mDetail.getHas_private_rooms();
            has_credit_card = mDetail.getHas_credit_card();
            ordering_murl = mDetail.getOrdering_murl();
            has_nowait = mDetail.getHas_nowait();
            hours = mDetail.getHours();
            bookUrl = mDetail.getBook_url();
            hospitalRegisterUrl = mDetail.getHospital_register_url();
            level = mDetail.getLevel();
            if (!TextUtils.isEmpty(bookUrl)) {
                // Takes the digits after the first "hotelid=". Example: a book URL containing
                // "hotelid=123&x=1" gives group(2) "123", while group(1) would be "hotelid=123".
                // Without a match, hotelId stays null.
                Pattern pattern = Pattern.compile("(hotelid=(\\d+))");
                Matcher matcher = pattern.matcher(bookUrl);
                if (matcher.find()) {
                    hotelId = matcher.group(2);
                }
            }
            detailId = mDetail.getId();
            // Both levels are null-checked before the id is read. If either is missing, nowaitId
            // stays null and is later passed as null to getNowaitUrl.
            if (mDetail.getSource() != null && mDetail.getSource().getMeiwei_nowait() != null) {
                nowaitId = mDetail.getSource().getMeiwei_nowait().getId();
            }
            if (mDetail.getBus_info() != null && !mDetail.getBus_info().isEmpty()) {
                hasMarketBus = true;
            }
            guideUrl = mDetail.getGuide_url();
        }
        // Runs last, once every field has been read from the bean.
        setViewParams();
    }


    @Override
    public int getLayoutId() {
        return R.layout.detail_bookorder_item;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        // Each button's extra is added right before its icon and title extras, so the field those
        // children link to is already assigned. The divider comes last, and its visibility is
        // computed from the same predicates as the buttons.
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        addOrderLayoutExtra(viewExtras);
        addOrderIconExtra(viewExtras);
        addOrderTextExtra(viewExtras);
        addOrderWaitLayoutExtra(viewExtras);
        addOrderWaitLineExtra(viewExtras);
        addWaitExtra(viewExtras);
        addWaitTextExtra(viewExtras);
        addWaitIconExtra(viewExtras);
        addBookExtra(viewExtras);
        addBookIconExtra(viewExtras);
        addBookTextExtra(viewExtras);
        addHospitalExtra(viewExtras);
        addHospitalIconExtra(viewExtras);
        addHospitalTextExtra(viewExtras);
        addMarketBusExtra(viewExtras);
        addMarketBusIconExtra(viewExtras);
        addMarketBusTextExtra(viewExtras);
        addIndoorExtra(viewExtras);
        addIndoorIconExtra(viewExtras);
        addIndoorTextExtra(viewExtras);
        addGuideLayoutExtra(viewExtras);
        addGuideExtra(viewExtras);
        addGuideIconExtra(viewExtras);
        addDividerExtra(viewExtras);
        return viewExtras;
    }

    public void addDividerExtra(List<ViewExtra> viewExtras) {
        dividerLayoutExtra = new ViewExtra() {
        };
        // The divider shows when at least one of these buttons can show: booking, order, queue,
        // market bus, indoor or guide.
        dividerLayoutExtra.setVisible((isHotelCat() && (!TextUtils.isEmpty(getBookUrl())))
                || canOrder() || hasNowait() || (isMarketCat() && hasMarketBus())
                || hasIndoor() || !TextUtils.isEmpty(guideUrl)).setResId(R.id.detail_top_divider);
        viewExtras.add(dividerLayoutExtra);
    }

    public void addOrderLayoutExtra(List<ViewExtra> viewExtras) {
        orderLayoutExtra = new ViewExtra() {
            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                String url = ordering_murl;
                try {
                    String city = RealPosition.getInstance().getCityname();
                    if (!TextUtils.isEmpty(city) && !city.contains("市")) {
                        city = city + "市";
                    }
                    if (!TextUtils.isEmpty(city)) {
                        URLEncoder.encode(city, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtils.d(e.toString());
                }
                // The URL forwarded is ordering_murl, passed through UrlConfig.getQTokenUrl with
                // the code 26.
                url = UrlConfig.getQTokenUrl(26, url);
                forwardUrl(url);
            }
        };
        // The order button shows only when ordering_murl is non-empty, so the click handler always
        // has a URL to wrap.
        orderLayoutExtra.setVisible(canOrder()).setResId(R.id.order);
        viewExtras.add(orderLayoutExtra);
    }

    public void addOrderIconExtra(List<ViewExtra> viewExtras) {
        orderIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.filtration_book, view);
            }
        };
        // Several extras reuse detail_column_icon and detail_column_title. In this class they are
        // told apart only by the parent extra each one is linked to.
        orderIconExtra.setVisible(true).setResId(R.id.detail_column_icon).setParentExtra(orderLayoutExtra);
        viewExtras.add(orderIconExtra);
    }

    public void addOrderTextExtra(List<ViewExtra> viewExtras) {
        orderTextExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_reserve, view);
            }
        };
        orderTextExtra.setVisible(true).setResId(R.id.detail_column_title).setParentExtra(orderLayoutExtra);
        viewExtras.add(orderTextExtra);
    }

    public void addOrderWaitLayoutExtra(List<ViewExtra> viewExtras) {
        orderWaitLayoutExtra = new ViewExtra() {
        };
        // The shared column container shows if either the order button or the queue button can
        // show.
        orderWaitLayoutExtra.setResId(R.id.detail_columns_layout).setVisible(canOrder() || hasNowait());
        viewExtras.add(orderWaitLayoutExtra);
    }

    public void addOrderWaitLineExtra(List<ViewExtra> viewExtras) {
        orderWaitLineExtra = new ViewExtra() {
        };
        // The separator line between the two columns needs both buttons, so with just one column
        // there is no line.
        orderWaitLineExtra.setResId(R.id.detail_columns_line).setVisible(canOrder() && hasNowait());
        viewExtras.add(orderWaitLineExtra);
    }

    private void addWaitExtra(List<ViewExtra> viewExtras) {
        waitExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                // Builds the queue URL from the queue id, the place id and the user's real
                // position, not the place's coordinates.
                String url = UrlConfig.getNowaitUrl(nowaitId, pguid, getRealX(), getRealY());
                forwardUrl(url);
            }
        };
        // Needs a food category, which includes an empty category, as well as has_nowait equal to
        // 1. For other categories the container may still show because of the order button.
        waitExtra.setResId(R.id.lineup).setVisible(isFoodCat() && hasNowait());
        viewExtras.add(waitExtra);
    }

    public void addWaitTextExtra(List<ViewExtra> viewExtras) {
        waitTextExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_wait, view);
            }
        };
        waitTextExtra.setResId(R.id.detail_column_title).setVisible(true).setParentExtra(waitExtra);
        viewExtras.add(waitTextExtra);
    }

    public void addWaitIconExtra(List<ViewExtra> viewExtras) {
        waitIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.filtration_no_wait, view);
            }
        };
        waitIconExtra.setResId(R.id.detail_column_icon).setVisible(true).setParentExtra(waitExtra);
        viewExtras.add(waitIconExtra);
    }

    public void addBookExtra(List<ViewExtra> viewExtras) {
        bookExtra = new ViewExtra() {
            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                // Visibility requires a non-empty book URL, so getBookUrl does not return null
                // here.
                forwardUrl(getBookUrl());
            }
        };
        bookExtra.setResId(R.id.detail_book)
                .setVisible(isHotelCat() && !TextUtils.isEmpty(getBookUrl()));
        viewExtras.add(bookExtra);
    }

    public void addBookIconExtra(List<ViewExtra> viewExtras) {
        bookIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.book_icon, view);
            }
        };
        bookIconExtra.setResId(R.id.detail_column_icon).setVisible(true).setParentExtra(bookExtra);
        viewExtras.add(bookIconExtra);
    }

    public void addBookTextExtra(List<ViewExtra> viewExtras) {
        bookTextExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_book_room, view);
            }
        };
        bookTextExtra.setResId(R.id.detail_column_title).setVisible(true).setParentExtra(bookExtra);
        viewExtras.add(bookTextExtra);
    }

    public void addHospitalExtra(List<ViewExtra> viewExtras) {
        hospitalExtra = new ViewExtra() {
            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                // Register URLs that do not contain this host string are forwarded unchanged. URLs
                // that do contain it are first passed through UrlConfig.getQTokenUrl with the code
                // 21.
                if (!hospitalRegisterUrl.contains("91160.com")) {
                    forwardUrl(hospitalRegisterUrl);
                    return;
                }

                String url = hospitalRegisterUrl;
                url = UrlConfig.getQTokenUrl(21, url);
                forwardUrl(url);
            }
        };
        hospitalExtra.setResId(R.id.detail_hospital_date).setVisible(false);
        viewExtras.add(hospitalExtra);
    }

    public void addHospitalIconExtra(List<ViewExtra> viewExtras) {
        hospitalIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.hospital_register, view);
            }
        };
        hospitalIconExtra.setResId(R.id.detail_column_icon).setVisible(true).setParentExtra(hospitalExtra);
        viewExtras.add(hospitalIconExtra);
    }

    public void addHospitalTextExtra(List<ViewExtra> viewExtras) {
        hospitalTextExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_hospital_register, view);
            }
        };
        hospitalTextExtra.setResId(R.id.detail_column_title).setVisible(true).setParentExtra(hospitalExtra);
        viewExtras.add(hospitalTextExtra);
    }

    public void addMarketBusExtra(List<ViewExtra> viewExtras) {
        marketBusExtra = new ViewExtra() {
            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                String busUrl = UrlConfig.getMarketBusUrl(pguid);
                forwardUrl(busUrl);
            }
        };
        // Shows only for the market category with non-empty bus info. The click builds its URL
        // from pguid alone.
        marketBusExtra.setResId(R.id.detail_market_bus).setVisible(isMarketCat() && hasMarketBus());
        viewExtras.add(marketBusExtra);
    }

    public void addMarketBusIconExtra(List<ViewExtra> viewExtras) {
        marketBusIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.icon_market_bus, view);
            }
        };
        marketBusIconExtra.setResId(R.id.detail_column_icon).setVisible(true).setParentExtra(marketBusExtra);
        viewExtras.add(marketBusIconExtra);
    }

    public void addMarketBusTextExtra(List<ViewExtra> viewExtras) {
        marketBusTextExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_market_bus, view);
            }
        };
        marketBusTextExtra.setResId(R.id.detail_column_title).setVisible(true).setParentExtra(marketBusExtra);
        viewExtras.add(marketBusTextExtra);
    }

    public void addIndoorExtra(List<ViewExtra> viewExtras) {
        indoorExtra = new ViewExtra() {
            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                // Instead of going through forwardUrl, this starts BrowerActivity directly and
                // passes the indoor URL and the raw buildid as extras. buildid may be null when
                // only bid was present.
                String url = getIndoorUrl();
                Intent intent = new Intent(context, BrowerActivity.class);
                intent.putExtra("buildid", buildid);
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        };
        indoorExtra.setResId(R.id.detail_indoor).setVisible(hasIndoor());
        viewExtras.add(indoorExtra);
    }

    public void addIndoorIconExtra(List<ViewExtra> viewExtras) {
        indoorIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.indoor_detail, view);
            }
        };
        indoorIconExtra.setResId(R.id.detail_column_icon).setVisible(true).setParentExtra(indoorExtra);
        viewExtras.add(indoorIconExtra);
    }

    public void addIndoorTextExtra(List<ViewExtra> viewExtras) {
        indoorTextExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_indoor, view);
            }
        };
        indoorTextExtra.setResId(R.id.detail_column_title).setVisible(true).setParentExtra(indoorExtra);
        viewExtras.add(indoorTextExtra);
    }

    public void addGuideLayoutExtra(List<ViewExtra> viewExtras) {
        guideLayoutExtra = new ViewExtra() {
            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                forwardUrl(guideUrl);
            }
        };
        // Shows only for a non-empty guide URL, which the click forwards unchanged.
        guideLayoutExtra.setResId(R.id.detail_guide_layout).setVisible(!TextUtils.isEmpty(guideUrl));
        viewExtras.add(guideLayoutExtra);
    }

    public void addGuideExtra(List<ViewExtra> viewExtras) {
        guideExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(R.string.detail_scene_guide, view);
            }
        };
        guideExtra.setResId(R.id.detail_column_title).setVisible(true).setParentExtra(guideLayoutExtra);
        viewExtras.add(guideExtra);
    }

    public void addGuideIconExtra(List<ViewExtra> viewExtras) {
        guideIconExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                loadImage(R.drawable.guide, view);
            }
        };
        guideIconExtra.setResId(R.id.detail_column_icon).setVisible(true).setParentExtra(guideLayoutExtra);
        viewExtras.add(guideIconExtra);
    }

    @Override
    public int getViewType() {
        return 20;
    }
}
