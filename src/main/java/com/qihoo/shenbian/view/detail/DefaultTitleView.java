/*
 * Builds the title block of a place's detail page. The constructor copies what it needs from a
 * DefaultListBean.Poi into plain fields: name, category, coordinates, the first usable phone,
 * indoor ids, detail attributes and the house price. getViewExtras later turns those fields into a
 * list of ViewExtra bindings, each tied to a layout view id with a visibility flag and,
 * optionally, update or click behavior. filterModules always adds the general extras, then at most
 * one category-specific set. Click handlers reach the map by casting context to
 * MapMediatorContainer, so this view only works inside such a context.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.haosou.aidl.location.RealPosition;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.base.control.RoundRoutineButtonViewController;
import com.qihoo.msearch.base.detail.HousePriceParser;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.shenbian.adapter.DetailAdapter;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.msearch.base.utils.Utils;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * getLayoutId, getViewType and getViewExtras are what the base class uses to inflate and bind this
 * item; context and contextInfo are inherited, not declared here.
 */
public class DefaultTitleView extends AbstactListViewItem {

    /**
     * The two %s slots are filled by getBookUrl, first with hotelId and then with the URL-encoded
     * name.
     */
    public static String BOOK_URL = "http://m.map.haosou.com/hotel/?hotelid=%s&hotelname=%s";
    /**
     * Already carries a query string, which is why getIndoorUrl appends every further parameter
     * with an ampersand.
     */
    public static String INDOOR_URL = "http://maps.solrotro.com/latest/?key=YOUR_RTMAP_KEY";
    private String bookUrl;

    private String big_img;
    private String hotel_star;
    private String photo_url;

    private String avg_rating;
    /**
     * getSuspendInfo never returns null, so after construction this holds either a warning text or
     * the empty string.
     */
    private String suspendInfo = "";
    private String category; // "hotel", "catering", "leisure" ...

    /**
     * These amenity flags count as set only when equal to 1; they stay 0 when the poi has no
     * detail, so the has* checks all return false.
     */
    private int has_wifi;
    private int has_park;
    private int has_private_rooms;
    private int has_credit_card;
    private int has_nowait;

    private String hours;
    private String ordering_murl;
    private String hospitalRegisterUrl;

    private String name;
    private String categoryType;
    private String type;
    private String address;
    private String price;
    private String x;
    private String y;
    private String pguid;
    private String buildid;
    private String bid;
    private String indoorX;
    private String indoorY;
    private String indoorFloor;
    private DefaultListBean.Poi.Detail detail;
    private DefaultListBean.Poi poi;
    private boolean hasMarketBus;
    private String level;
    private String tel;
    private String hotelId;
    private String detailId;
    private String nowaitId;

    /**
     * Every field is read once here, so later changes to the poi are not reflected; poi must not
     * be null because getDetail is called first.
     */
    public DefaultTitleView(DefaultListBean.Poi poi, Context context){
        super(context);
        this.detail = poi.getDetail();
        DefaultListBean.Poi.Ext ext = poi.getExt();
        this.poi = poi;
        name = poi.getName();
        suspendInfo = getSuspendInfo(poi);
        categoryType = poi.getCategoryType();
        type = poi.cat_new_name;
        category = poi.getCategory();
        address = poi.getAddress();
        x = poi.getX();
        y = poi.getY();
        pguid = poi.getPguid();
        // Keeps the first number that passes either the landline or the mobile check and stops
        // there; tel stays null for a null or empty list or when nothing passes.
        List<String> tels = poi.getTels();
        if (tels != null && tels.size() > 0) {
            for (String telEle : tels) {
                if (Utils.checkPhone(telEle) || Utils.checkMobile(telEle)) {
                    tel = telEle;
                    break;
                }
            }
        }
        // Without ext these indoor fields stay null, which makes hasIndoor false and leaves
        // getIndoorUrl with only its fixed parameters.
        if (ext != null) {
            buildid = ext.getBuildid();
            bid = ext.getBid();
            indoorX = ext.getIndoor_x();
            indoorY = ext.getIndoor_y();
            indoorFloor = ext.getIndoor_floor();
        }
        if (detail != null) {
            hotel_star = detail.getHotel_star();

            //COMMON
            photo_url = detail.getPhoto_url();
            avg_rating = detail.getAvgRating();
            price = detail.getAvgPrice();

            //WIFI
            has_wifi = detail.getHas_wifi();
            //PARK
            has_park = detail.getHas_park();
            has_private_rooms = detail.getHas_private_rooms();
            //CREDIT_CARD
            has_credit_card = detail.getHas_credit_card();
            //ORDER
            ordering_murl = detail.getOrdering_murl();
            has_nowait = detail.getHas_nowait();
            hours = detail.getHours();
            //BOOK
            bookUrl = detail.getBook_url();
            //HOSPITAL
            hospitalRegisterUrl = detail.getHospital_register_url();
            level = detail.getLevel();

            // Takes the digits after "hotelid=" in the book URL; for "...?hotelid=123&from=x"
            // group 2 is "123". Without a match hotelId stays null and getBookUrl formats it as
            // "null".
            if (!TextUtils.isEmpty(bookUrl)) {
                String regEx = "(hotelid=(\\d+))";
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(bookUrl);
                if (matcher.find()) {
                    hotelId = matcher.group(2);
                }
            }
            detailId = detail.getId();


            // Both the source and its nowait entry are checked, because either can be absent.
            if (detail.getSource() != null && detail.getSource().getMeiwei_nowait() != null) {
                nowaitId = detail.getSource().getMeiwei_nowait().getId();
            }

            // The flag is set only for a non-null, non-empty bus info and otherwise keeps its
            // default false.
            if (detail.getBus_info() != null && !detail.getBus_info().isEmpty()) {
                hasMarketBus = true;
            }
        }else{
            hotel_star = "";
        }

        // Only the last entry of the parsed house prices is used; with no entries housePrice stays
        // 0, and hasPrice then reports no price.
        if(isHouse()){
            HousePriceParser housePriceParser = new HousePriceParser();
            ArrayList<HousePriceParser.HousePrice> housePrices = housePriceParser.parse(poi);
            if(housePrices!=null && housePrices.size()>0){
                HousePriceParser.HousePrice housePrice = housePrices.get(housePrices.size()-1);
                this.housePrice = housePrice.local_price;
            }
        }
        // Runs after every field above is assigned, so the base class sees the finished state.
        setViewParams();
    }

    private int housePrice;

    /**
     * For housing this returns the int price as text even when it is 0, so callers check hasPrice
     * first. Other categories reject only empty or exactly "0", so "0.0" still passes here
     * although hasPrice treats it as zero.
     */
    private String getPrice(){
        if(isHouse()){
           return String.valueOf(housePrice);
        }else if(!TextUtils.isEmpty(price) && !price.equals("0")){
            return price;
        }
        return null;
    }

    /**
     * Joins prefix, value and unit; a price "120" gives the price_unit string, then "120", then
     * the category's suffix. Returns null when there is no price, and that null is handed on to
     * setText.
     */
    private String getFormatPrice(){
        String price = getPrice();
        if(!TextUtils.isEmpty(price)){
            return String.format("%s%s%s",getPricePrefix(),price,getUnitText());
        }
        return null;
    }

    public boolean hasBigImg(){
        return !TextUtils.isEmpty(big_img);
    }

    public boolean hasWifi(){
        return has_wifi == 1;
    }

    public boolean hasPark(){
        return  has_park == 1;
    }

    public boolean hasCreditCard(){
        return has_credit_card == 1;
    }

    public boolean canOrder(){
        return  !TextUtils.isEmpty(ordering_murl);
    }

    public boolean hasNowait(){
        return has_nowait == 1;
    }

    public boolean hasPrivateRoom(){
        return has_private_rooms == 1;
    }

    public String getRealX(){
        return RealPosition.getInstance().getX();
    }

    public String getRealY(){
        return RealPosition.getInstance().getY();
    }

    /**
     * Only hotelId is taken from the detail's book URL; the link itself is rebuilt from BOOK_URL.
     * If encoding throws, for example on a null name, the name part stays empty. The result is
     * wrapped by UrlCount under the "hotel_book" tag.
     */
    public String getBookUrl(){
        if(TextUtils.isEmpty(bookUrl)){
            return null;
        }
        String hotelname = "";
        try {
            hotelname = URLEncoder.encode(name, "UTF-8");
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        String url = String.format(BOOK_URL, hotelId, hotelname);
        return UrlCount.getUserInfoURLCount(context, url, "hotel_book", "");
    }

    /**
     * Non-house prices are parsed as floats, so "0", "0.0" and unparsable text all count as no
     * price; for housing any non-zero parsed price counts.
     */
    public boolean hasPrice(){
        boolean ret = false;
        if(isHouse()){
            if(housePrice!=0){
                ret = true;
            }
        }else {
            if(!TextUtils.isEmpty(price)){
                try {
                    ret = Float.parseFloat(price) != 0;
                } catch (Exception e) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Same rule as hasPrice: the rating must parse to a non-zero float, e.g. "4.5" yes, "0.0" or
     * "n/a" no.
     */
    public boolean hasRating(){
        boolean ret = false;
        if(!TextUtils.isEmpty(avg_rating)){
            try {
                ret = Float.parseFloat(avg_rating) != 0;
            } catch (Exception e) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * True for any poi with a non-empty category, even when it has no rating at all.
     */
    public boolean hasRatingLayout(){
        return !TextUtils.isEmpty(category) || hasRating();
    }

    public boolean hasPriceLayout(){
        if(hasWifi() || hasPark() || hasCreditCard() || hasPrivateRoom() || hasPrice()){
            return true;
        }
        return false;
    }

    /**
     * Appends the score suffix 分, so "4.5" becomes "4.5分"; an empty rating gives "" rather than
     * just the suffix.
     */
    public String getRating(){
        return TextUtils.isEmpty(avg_rating)?"":avg_rating+"分";
    }

    public boolean isFood(){
        return "catering".equals(category);
    }

    public boolean isLeisure(){
        return "leisure".equals(category);
    }

    public boolean isCinema(){
        return "cinema".equals(category);
    }

    public boolean isCulture(){
        return "culture".equals(category);
    }

    public boolean isMall(){
        return "mall".equals(category);
    }

    public boolean isMarket(){
        return "market".equals(category);
    }

    public boolean isSpot(){
        return "spot".equals(category);
    }

    public boolean isHotel(){
        return "hotel".equals(category);
    }

    public boolean isHospital(){
        return "hospital".equals(category);
    }

    /**
     * Unlike the other is* checks, this compares the cat_new_name type, not category, so a poi can
     * be a house and also match a category.
     */
    public boolean isHouse(){
        return "小区/楼盘/住宅区".equals(type);
    }

    public boolean hasMarketBus(){
        return hasMarketBus;
    }

    /**
     * Houses get no currency prefix, because their unit text already describes the price.
     */
    public String getPricePrefix(){
        return isHouse()?"":context.getString(R.string.price_unit);
    }

    public String getUnitText(){
        String text = "";
        if(isHotel() || isSpot()){
            text = context.getString(R.string.hotel_price_suffix);
        }else if(isHouse()){
            text = context.getString(R.string.detail_house_price);
        }else {
            text = context.getString(R.string.detail_per_price);
        }
        return text;
    }

    /**
     * Hospitals drop the "(人)" suffix, and hotels get the star text in front of the type. A spot
     * becomes a graded scenic label: "AAAA" counts its letters, giving "4A级景区"; the digit "5"
     * gives "5A级景区"; digits outside 1 to 5 or other text give just "景区". Every other category
     * returns type unchanged, which may be null.
     */
    public String getTypeText() {
        String ret = type;
        if("医院(人)".equals(type)){
            ret = "医院";
        }else if(isHotel()){
            ret = String.format("%s%s", hotel_star, type);
        }else if(isSpot()){
            StringBuilder spot = new StringBuilder();
            String spot_word = "景区";
            if(!TextUtils.isEmpty(level)){
                String level_word = "";
                if(level.startsWith("A")){
                    level_word = String.format("%sA级",String.valueOf(level.length()));
                }else if(TextUtils.isDigitsOnly(level)){
                    int l = Integer.valueOf(level);
                    if(l>0 && l<6){
                        level_word = String.format("%sA级",String.valueOf(l));
                    }
                }
                spot.append(level_word);
            }
            spot.append(spot_word);
            ret = spot.toString();
        }
        return ret;
    }

    private static String pattern = ".qhimg.com";
    private static String pattern2 = ".qhimgs3.com";
    private static String pattern3 = "dm/[\\d]+_[\\d]+_/";

    public boolean hasIndoor(){
        return !TextUtils.isEmpty(bid) || !TextUtils.isEmpty(buildid);
    }

    /**
     * Example: buildid "b1", floor "F2", indoorX "10", indoorY "20" append
     * "&buildid=b1&floor=F2&point=10,20&centerpoint=10,20&labelstyle=circle-point". Values are
     * appended unencoded, and the point pair is added only when both coordinates exist.
     */
    public String getIndoorUrl(){
        String indoorUrl = INDOOR_URL;
        if(!TextUtils.isEmpty(buildid)){
            indoorUrl = indoorUrl + "&buildid=" + buildid;
        }
        if(!TextUtils.isEmpty(indoorFloor)){
            indoorUrl = indoorUrl + "&floor=" + indoorFloor;
        }
        if(!TextUtils.isEmpty(indoorX) && !TextUtils.isEmpty(indoorY)){
            indoorUrl = indoorUrl + "&point=" + indoorX + "," + indoorY;
            indoorUrl = indoorUrl + "&centerpoint=" + indoorX + "," + indoorY;
        }
        indoorUrl = indoorUrl + "&labelstyle=circle-point";
        return indoorUrl;
    }

    /**
     * suspicious codes 1 to 3 pick a risk warning. A suspend value other than -1 and 0 may then
     * replace it, but only codes 1 to 3 do; an unknown code such as 4 keeps the earlier warning.
     * Any other combination gives "".
     */
    public String getSuspendInfo(DefaultListBean.Poi poi) {
        String showInfo = "";
        int suspend = poi.suspend;
        if (poi.ext != null) {
            int suspicious = poi.ext.getSuspicious();
            switch (suspicious) {
                case 1:{
                    showInfo = "该商户未经验证，可能存在风险，请谨慎选择";
                    break;
                }
                case 2:{
                    showInfo = "开锁业务需在派出所备案，请查验该商户资质并谨慎选择";
                    break;
                }
                case 3:{
                    showInfo = "请核实国家正规医疗资质，就医需谨慎";
                    break;
                }
                default:
                    break;
            }
        }

        // a suspend state overrides the suspicious hint
        if (suspend != -1 && suspend != 0) {
            switch (suspend) {
                case 1:{
                    showInfo = "该点已搬迁或关闭";
                    break;
                }
                case 2:{
                    showInfo = "即将开业，请确认后前往";
                    break;
                }
                case 3:{
                    showInfo = "该点营业状态或位置可能有变化，请确认后前往";
                    break;
                }
                default:
                    break;
            }
        }
        return showInfo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_default_title;
    }

    /**
     * Every instance reports type 0, so all title items share one view type.
     */
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        // A new list and new ViewExtra objects are built on every call, and the stored extra
        // fields are overwritten each time.
        List<ViewExtra> viewExtras = new ArrayList<>();
        filterModules(viewExtras);
        return viewExtras;
    }

    /**
     * The branches are exclusive and checked in order, so a poi whose type is the house label but
     * whose category is hotel gets the hotel set. A category matching none of the branches gets
     * only the general extras.
     */
    private void filterModules(List<ViewExtra> viewExtras) {
       addGeneral(viewExtras);
        if(isModuleOne()){
            addRatingExtra(viewExtras);
            addPriceExtra(viewExtras);
            addCreditIconExtra(viewExtras);
            addParkIconExtra(viewExtras);
            addWifiIconExtra(viewExtras);
        }else if(isModuleTwo()){
            addRatingNumExtra(viewExtras);
            addPriceExtra(viewExtras);
        }else if(isHospital()){
            addHospitalLevel(viewExtras);
        } else if (isHouse()) {
            addPriceExtra(viewExtras);
        }
    }

    private boolean isModuleOne(){
        return isFood() || isLeisure() || isCinema() || isCulture() || isMall() || isMarket();
    }

    private boolean isModuleTwo(){
        return isSpot() || isHotel();
    }

    /**
     * The order of addition is the order in which the extras enter the list.
     */
    private void addGeneral(List<ViewExtra> viewExtras) {
        addTitleExtra(viewExtras);
        addRoutineInfo(viewExtras);
        addFeedBackExtra(viewExtras);
        addRatingLayoutExtra(viewExtras);
        addSuspiciousExtra(viewExtras);
        addTypeExtra(viewExtras);
    }

    private ViewExtra titleExtra;
    private ViewExtra suspiciousExtra;
    private ViewExtra creditIconExtra;
    private ViewExtra wifiIconExtra;
    private ViewExtra parkIconExtra;
    private ViewExtra priceExtra;
    private ViewExtra ratingExtra;
    private ViewExtra ratingNumExtra;
    private ViewExtra typeExtra;
    private ViewExtra favoriteExtra;
    private ViewExtra favoriteLayoutExtra;
    private ViewExtra unitExtra;
    private ViewExtra photoExtra;
    private ViewExtra ratingLayoutExtra;
    private ViewExtra zhoubianLayoutExtra;
    private ViewExtra tohereLayoutExtra;
    private ViewExtra navigatorLayoutExtra;
    private ViewExtra backLayoutExtra;

    private void addRoutineInfo(List<ViewExtra> viewExtras) {
        // The view is hidden first; the routine controller then fills it only when the poi is not
        // the user's own position, so for one's own position it stays hidden.
        ViewExtra routineExtra = new ViewExtra(){
            @Override
            public void update(View view) {
                view.setVisibility(View.GONE);
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                RoundRoutineButtonViewController routineViewController = (RoundRoutineButtonViewController) mapManager.getMapMediator().getViewController(RoundRoutineButtonViewController.class.getName());
                if(!routineViewController.isMyPoi()){
                    routineViewController.getTitleRoutineInfo((TextView) view, MapUtil.getRoutineCacheKey(poi));
                }
            }


            @Override
            public boolean consumeEvent() {
                // Returning false leaves the event to be handled further, unlike the clickable
                // extras below, which return true.
                return false;
            }
        };
        routineExtra.setResId(R.id.detail_title_routine_Info).setVisible(true);
        viewExtras.add(routineExtra);
    }

    private void addFeedBackExtra(List<ViewExtra> viewExtras) {
        ViewExtra extra = new ViewExtra(){
            @Override
            public void onClick(View view){
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                // Without a pguid the generic opinion page opens, in an external viewer via
                // ACTION_VIEW when that MapUtil check is true and otherwise in the in-app web
                // view. With a pguid the shop-specific feedback URL from UrlConfig is used.
                if(TextUtils.isEmpty(pguid)){
                    if(MapUtil.isSpecialCoolPad()){
                        String url = "http://m.map.so.com/placeAndOpinion.html#opinion";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    }else{
                        mapManager.go2Webview("ClickAndDetailFragment","http://m.map.so.com/placeAndOpinion.html#opinion");
                    }
                }else{
                    String url = UrlConfig.getShopFeedBackUrl(pguid);
                    mapManager.go2Webview("ClickAndDetailFragment",url);
                }
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        extra.setResId(R.id.detail_title_feedback).setVisible(true);
        viewExtras.add(extra);
    }

    /**
     * The icon extras have no update body; they only switch their view on or off from the matching
     * amenity flag.
     */
    public void addCreditIconExtra(List<ViewExtra> viewExtras){
        creditIconExtra = new ViewExtra() {};
        creditIconExtra.setVisible(hasCreditCard()).setResId(R.id.has_card);
        viewExtras.add(creditIconExtra);
    }

    /**
     * Shows the raw level text and is visible only when level is non-empty.
     */
    public void addHospitalLevel(List<ViewExtra> viewExtras){
        ViewExtra extra = new ViewExtra(){
            @Override
            public void update(View view) {
                TextView content = (TextView) view;
                content.setText(level);
            }
        }.setResId(R.id.hospital_type).setVisible(hasHospitalLevel());
        viewExtras.add(extra);
    }

    private boolean hasHospitalLevel(){
        return !TextUtils.isEmpty(level);
    }

    public void addParkIconExtra(List<ViewExtra> viewExtras){
        parkIconExtra = new ViewExtra() {};
        parkIconExtra.setVisible(hasPark()).setResId(R.id.has_park);
        viewExtras.add(parkIconExtra);
    }

    public void addWifiIconExtra(List<ViewExtra> viewExtras){
        wifiIconExtra = new ViewExtra() {};
        wifiIconExtra.setVisible(hasWifi()).setResId(R.id.has_wifi);
        viewExtras.add(wifiIconExtra);
    }

    /**
     * The update calls getFormatPrice, but visibility follows hasPrice, so a hidden view may still
     * receive a null text.
     */
    public void addPriceExtra(List<ViewExtra> viewExtras){
        priceExtra = new ViewExtra(){
            @Override
            public void update(View view) {
                setText(getFormatPrice(), view);
            }
        };
        priceExtra.setResId(R.id.price).setVisible(hasPrice());
        viewExtras.add(priceExtra);
    }

    /**
     * Visible only for a non-zero review_count; the text reads like "12人评论".
     */
    public void addReviewCount(List<ViewExtra> viewExtras){
        ViewExtra extra = new ViewExtra(){
            @Override
            public void update(View view) {
                setText(getFormatReviewCount(), view);
            }
        }.setResId(R.id.review_count).setVisible(hasReviewCount());
        viewExtras.add(extra);
    }

    /**
     * Returns null without detail, matching hasReviewCount, which is false in that case.
     */
    protected String getFormatReviewCount(){
        String ret = null;
        if(detail!=null){
            ret = String.format("%s人评论",String.valueOf(detail.review_count));
        }
        return ret;
    }

    private boolean hasReviewCount(){
        return detail!=null && detail.review_count != 0;
    }

    private void addRatingNumExtra(List<ViewExtra> viewExtras){
        ratingNumExtra = new ViewExtra(){
            @Override
            public void update(View view) {
                setText(getRating(), view);
            }
        };
        ratingNumExtra.setResId(R.id.rating_num).setVisible(hasRating());
        viewExtras.add(ratingNumExtra);
    }

    /**
     * Feeds the parsed float rating to setRating; visibility uses the same non-zero check as
     * hasRating.
     */
    private void addRatingExtra(List<ViewExtra> viewExtras) {
        ratingExtra = new ViewExtra(){
            @Override
            public void update(View view) {
                if (!TextUtils.isEmpty(avg_rating)) {
                    setRating(Float.parseFloat(avg_rating), view);
                }
            }
        };
        ratingExtra.setResId(R.id.detail_rating).setVisible(hasRating());
        viewExtras.add(ratingExtra);
    }

    private void addTitleExtra(List<ViewExtra> viewExtras) {
        titleExtra = new ViewExtra(){
            @Override
            public void update(View view) {
                setText(name, view);
            }
        };
        titleExtra.setResId(R.id.detail_title_text).setVisible(true);
        viewExtras.add(titleExtra);
    }

    private void addSuspiciousExtra(List<ViewExtra> viewExtras){
        suspiciousExtra = new ViewExtra(){
            @Override
            public void update(View view) {
                setText(suspendInfo, view);
            }
        };
        // Both branches set the same resource id; only the visibility differs, depending on
        // whether a suspend or suspicious text exists.
        if(!TextUtils.isEmpty(suspendInfo)){
            suspiciousExtra.setResId(R.id.poi_suspicious).setVisible(true);
        }else {
            suspiciousExtra.setResId(R.id.poi_suspicious).setVisible(false);
        }
        viewExtras.add(suspiciousExtra);
    }

    private void addTypeExtra(List<ViewExtra> viewExtras) {
        typeExtra = new ViewExtra(){
            @Override
            public void update(View view) {
                setText(getTypeText(), view);
            }
        };
        // getTypeText is computed again at bind time, so the shown text and this visibility come
        // from the same unchanged fields.
        typeExtra.setResId(R.id.detail_title_type).setVisible(!TextUtils.isEmpty(getTypeText()));
        viewExtras.add(typeExtra);
    }

    public void addRatingLayoutExtra(List<ViewExtra> viewExtras){
        ratingLayoutExtra = new ViewExtra() {};
        // The shared row is shown when either the rating part or the price and amenity part has
        // content.
        ratingLayoutExtra.setResId(R.id.rating_layout).setVisible(hasRatingLayout() || hasPriceLayout());
        viewExtras.add(ratingLayoutExtra);
    }

    public void addZhoubianLayoutExtra(List<ViewExtra> viewExtras){
        zhoubianLayoutExtra = new ViewExtra(){
            @Override
            public void onClick(View view) {
                // x and y must be numeric text: Double.valueOf throws on null or non-numeric
                // values before the map manager is checked.
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
                poiInfo.name = name;
                poiInfo.x = Double.valueOf(x);
                poiInfo.y = Double.valueOf(y);
                if(mapManager!=null){
                    mapManager.go2zhoubian("ClickAndDetailFragment",poiInfo);
                }
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        zhoubianLayoutExtra.setResId(R.id.detail_title_navi_zhoubian_layout).setVisible(true);
        viewExtras.add(zhoubianLayoutExtra);
    }

    public void addTohereLayoutExtra(List<ViewExtra> viewExtras){
        tohereLayoutExtra = new ViewExtra(){
            @Override
            public void onClick(View view) {
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
                poiInfo.name = name;
                poiInfo.x = Double.valueOf(x);
                poiInfo.y = Double.valueOf(y);
                // The destination is serialized to JSON with Gson because go2routine takes a
                // string.
                String json = new Gson().toJson(poiInfo);
                if(mapManager!=null){
                    mapManager.go2routine("ClickAndDetailFragment",json);
                }
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        tohereLayoutExtra.setResId(R.id.detail_title_navi_tohere_layout).setVisible(true);
        viewExtras.add(tohereLayoutExtra);
    }

    public void addNavigatorLayoutExtra(List<ViewExtra> viewExtras){
        navigatorLayoutExtra = new ViewExtra(){
            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                // The user's current poi from the mediator is the origin and this place is the
                // destination; both are handed to MapUtil.quickNavigate.
                SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                SearchResult.PoiInfo poi = new SearchResult.PoiInfo();
                poi.name = name;
                poi.x = Double.valueOf(x);
                poi.y = Double.valueOf(y);
                MapUtil.quickNavigate(mapManager, "ClickAndDetailFragment", myPoi, poi, view.getContext());
            }
        };
        navigatorLayoutExtra.setResId(R.id.detail_title_navigator_layout).setVisible(true);
        viewExtras.add(navigatorLayoutExtra);
    }

    public void addFavoriteExtra(List<ViewExtra> viewExtras){
        favoriteExtra = new ViewExtra(){
            @Override
            public void update(View view) {
                // contextInfo must be a DetailAdapter.DetailContextInfo; its favored flag chooses
                // the filled or the outline icon. The extra starts hidden.
                boolean isFavored = ((DetailAdapter.DetailContextInfo)contextInfo).favored;
                if(isFavored){
                    loadImage(R.drawable.favor_icon_fill, view);
                }else{
                    loadImage(R.drawable.favor_icon, view);
                }
            }
        };
        favoriteExtra.setResId(R.id.poi_favorite).setVisible(false);
        viewExtras.add(favoriteExtra);
    }

    public void addFavoriteLayoutExtra(List<ViewExtra> viewExtras){
        favoriteLayoutExtra = new ViewExtra(){
            @Override
            public void onClick(View view) {
                // Only posts a cancel or add event on the bus; the favored flag itself is changed
                // by whoever handles those events, and the icon follows on the next update.
                boolean isFavored = ((DetailAdapter.DetailContextInfo)contextInfo).favored;
                if(isFavored){
                    QEventBus.getEventBus().post(new ApplicationEvents.CancelPoiFavor());
                }else {
                    QEventBus.getEventBus().post(new ApplicationEvents.AddPoiFavor());
                }
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }
        };
        favoriteLayoutExtra.setResId(R.id.favorite_layout).setVisible(false);
        viewExtras.add(favoriteLayoutExtra);
    }
}
