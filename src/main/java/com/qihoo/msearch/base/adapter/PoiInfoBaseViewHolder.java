/*
 * Binds one POI search result to the views of a list row and sizes the row's title and right-hand
 * area. A caller sets isSingleItem, and subclasses set isNormalItem, before bindView. bindView
 * looks up the child views, computes the paddings and shows either the photo or the go-here
 * button. bindData then fills the name, distance, address, warning text and bus-line chips, and
 * fixTitleMaxWidth and displayImageIfNeeded finish the title width and the photo, whose URL
 * setBig_img rewrites to a fixed size. The paddings, icon widths and isImageItem are static, so
 * all holders share them, and whichever holder last ran initStaticContants decides the paddings
 * for every row.
 */
package com.qihoo.msearch.base.adapter;

import android.location.Location;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.FlowLayout;
import com.qihoo.msearch.view.NonScrollableGridView;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PoiInfoBaseViewHolder {
    public static final String CURRENCY_SIGN = "¥";

    public TextView poiName;
    public TextView dist;
    public TextView address;
    public TextView suspicious;
    /**
     * The icon widths are read from resources only while still 0, so once set they stay fixed. The
     * paddings are recomputed on every call from this holder's isSingleItem and isNormalItem.
     */
    public void initStaticContants(View convertView) {
        if (iconWidth == 0)
            iconWidth = convertView.getResources().getDimensionPixelSize(R.dimen.list_item_icon_side);
        if (iconDividerWidth == 0)
            iconDividerWidth = convertView.getResources().getDimensionPixelSize(R.dimen.list_item_icon_between);
        if (rightImgWidth == 0)
            rightImgWidth = convertView.getResources().getDimensionPixelSize(R.dimen.list_item_uncommon_right_width);

        if (isSingleItem) { // 单条poi记录时
            leftPadding = convertView.getResources().getDimensionPixelSize(R.dimen.list_item_margin_left);
            if (isNormalItem) {
                rightPadding = leftPadding;
            } else {
                // Single items that are not normal reserve an extra control_side width on the
                // right.
                rightPadding = leftPadding + convertView.getResources().getDimensionPixelSize(R.dimen.control_side);
            }
        } else {
            rightPadding = leftPadding = convertView.getResources().getDimensionPixelSize(R.dimen.list_item_margin_left);
        }
    }

    /**
     * Static: written by initStaticContants and read by switchImgModel and fixTitleMaxWidth in
     * every holder.
     */
    public static int leftPadding = 0;
    public static int rightPadding = 0;
    public static int iconWidth = 0;
    public static int iconDividerWidth = 0;
    public static int rightImgWidth = 0;
    public boolean isSingleItem = false;
    /**
     * Static, unlike isSingleItem, so changing it switches photo mode for all holders at their
     * next switchImgModel or displayImageIfNeeded.
     */
    public static boolean isImageItem = false;

    public View rightFrameContainer;
    public LinearLayout poiInfoPanel;
    public View convertView;

    public LinearLayout childListContainer;
    public NonScrollableGridView childList;
    public ImageView childListSwitcher;

    public FlowLayout busline;
    // 到这去 按钮
    public TextView goHere;

    public ImageView img;

    public boolean isNormalItem = false;

    public int scrollState;

    /**
     * Keys for View.setTag(int, Object) on goHere; a click handler can read the PoiInfo and the
     * row position back with getTag(KEY_ENTITY) and getTag(KEY_POSITION).
     */
    private static final int KEY_ENTITY = 0x0FFFFFF0;
    private static final int KEY_POSITION = 0x0FFFFFF1; //Integer

    /**
     * Must run before bindData and the sizing methods, which use the fields it fills. suspicious
     * and busline can be absent from the layout, and bindData null-checks them.
     */
    public void bindView(View convertView) {
        this.convertView = convertView;
        poiName = (TextView) convertView.findViewById(R.id.poi_name);
        dist = (TextView) convertView.findViewById(R.id.poi_dist);
        address = (TextView) convertView.findViewById(R.id.poi_addr);
        suspicious = (TextView) convertView.findViewById(R.id.poi_suspicious);
        busline = (FlowLayout) convertView.findViewById(R.id.poi_busline);
        goHere = (TextView) convertView.findViewById(R.id.daozhequ);
        img = (ImageView) convertView.findViewById(R.id.list_item_img);
        rightFrameContainer = convertView.findViewById(R.id.rl_right_button);
        poiInfoPanel = (LinearLayout) convertView.findViewById(R.id.poi_info_panel);
        initStaticContants(convertView);
        switchImgModel();
    }

    /**
     * Empty here; subclasses such as ParkingPoiInfoViewHolder override it to turn a
     * SingleAndDetailInfo into a PoiInfo and call the overload below.
     */
    public void bindData(SingleAndDetailInfo info, LatLng myPt, int position,
                         MapListIndexInfo mapListIndexInfo, AdapterView.OnItemClickListener itemClickListener, OnBuslineClickListener buslineClickListener){}

    public void bindData(final SearchResult.PoiInfo poiInfo, LatLng myPt, final int position,
                         MapListIndexInfo mapListIndexInfo, AdapterView.OnItemClickListener itemClickListener, final OnBuslineClickListener buslineClickListener) {
        poiName.setText(poiInfo.name);

        String distanceInfo;
        // A missing user location gives null and the own-location entry gives an empty string;
        // both hide the distance view below.
        if (myPt == null){
            distanceInfo = null;
        } else if ("我的位置".equals(poiInfo.name)) {
            distanceInfo = "";
        } else {
            float[] result = new float[3];
            // y is passed as latitude and x as longitude; result[0] receives the distance in
            // metres.
            Location.distanceBetween(myPt.latitude, myPt.longitude, poiInfo.y,
                    poiInfo.x, result);

            // 距离超过500公里时不显示
            if (result[0] > 500000)
                distanceInfo = "";
            else {
                distanceInfo = MapUtil
                        .getDistInstr3((int) result[0]);
            }
        }

        if (!TextUtils.isEmpty(distanceInfo)) {
            dist.setText(distanceInfo);
            dist.setVisibility(View.VISIBLE);
        } else
            dist.setVisibility(View.GONE);

        address.setText(MapUtil.buildShortAddr(poiInfo));

        // 可疑商户及营业状态提示
        if (suspicious != null) {
            // The ext flag only sets the warning text. The suspend check below runs afterwards and
            // shows its status text when there is one.
            if (poiInfo.ext != null) {
                // Values 1 to 3 set a warning and show it; 0 or any other value hides the view.
                switch (poiInfo.ext.suspicious) {
                    case 1:
                        suspicious.setText("该商户未经验证，可能存在风险，请谨慎选择");
                        suspicious.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        suspicious.setText("开锁业务需在派出所备案，请查验该商户资质并谨慎选择");
                        suspicious.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        suspicious.setText("请核实国家正规医疗资质，就医需谨慎");
                        suspicious.setVisibility(View.VISIBLE);
                        break;
                    default:
                        suspicious.setVisibility(View.GONE);
                        break;
                }
            }

            // A suspend value other than -1 or 0 forces the view visible. For 1 to 3 its text
            // replaces any ext warning; other values keep the text the view already holds.
            if (poiInfo.suspend != -1 && poiInfo.suspend != 0) {
                switch (poiInfo.suspend) {
                    case 1:
                        suspicious.setText("该点已搬迁或关闭");
                        break;
                    case 2:
                        suspicious.setText("即将开业，请确认后前往");
                        break;
                    case 3:
                        suspicious.setText("该点营业状态或位置可能有变化，请确认后前往");
                        break;
                    default:
                        break;
                }
                suspicious.setVisibility(View.VISIBLE);
            } else if (poiInfo.ext == null) {
                suspicious.setVisibility(View.GONE);
            }
        }

        // The untagged slot and KEY_ENTITY both hold the PoiInfo, so either getTag() or
        // getTag(KEY_ENTITY) returns it.
        goHere.setTag(poiInfo);
        goHere.setTag(KEY_POSITION, position);
        goHere.setTag(KEY_ENTITY, poiInfo);


        if(busline != null) {
            // Cleared on every bind so a recycled row does not keep chips from its previous item.
            busline.removeAllViews();
            if (poiInfo.busline != null && poiInfo.busline.size() > 0) {
                List<SearchResult.Busline> listBusline = poiInfo.busline;
                // Entries with the same name share one chip, and the LinkedHashMap keeps chips in
                // first-seen order. For lines A (id 1), B (id 2), A (id 3), two chips A and B are
                // added, and tapping A passes the entries for ids 1 and 3.
                final HashMap<String, List<BuslineParam>> mapBusline = new LinkedHashMap<String, List<BuslineParam>>();

                int paddingTmp = DisplayUtils.toPixel(2);
                final int margins = DisplayUtils.toPixel(4);
                busline.removeAllViews();

                for(int i = 0; i < listBusline.size(); i++) {
                    // This local shadows the field, which is why the FlowLayout is reached through
                    // this.busline below.
                    SearchResult.Busline busline = (SearchResult.Busline) (listBusline.get(i));
                    final String name = busline.name;
                    BuslineParam buslineInfo = new BuslineParam();
                    buslineInfo.pid = busline.id;
                    // cityCode comes from the POI, not the bus line, so every entry built in one
                    // bind gets the same value.
                    buslineInfo.cityCode = poiInfo.cityCode;
                    if(mapBusline.containsKey(name)){
                        List<BuslineParam> listInfo = mapBusline.get(name);
                        listInfo.add(buslineInfo);
                    } else {
                        List<BuslineParam> listInfo = new ArrayList<BuslineParam>();
                        listInfo.add(buslineInfo);
                        mapBusline.put(name, listInfo);

                        TextView tv_bus = new TextView(convertView.getContext());
                        tv_bus.setText(name);
                        tv_bus.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        tv_bus.setPadding(paddingTmp, paddingTmp, paddingTmp, paddingTmp);
                        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(margins,0,margins,0);
                        tv_bus.setLayoutParams(lp);
                        // This call replaces the setPadding a few lines up, leaving margins
                        // horizontally and 3 px vertically.
                        tv_bus.setPadding(margins,3,margins,3);
                        tv_bus.setBackgroundResource(R.drawable.selector_main_color_round);
                        tv_bus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        tv_bus.setTextColor(convertView.getContext().getResources().getColor(R.color.default_map_color));
                        tv_bus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (buslineClickListener  != null){
                                    // The map is read at click time, so the listener receives
                                    // every entry grouped under this name, including those added
                                    // after the chip was created.
                                    List<BuslineParam> listInfo = mapBusline.get(name);
                                    buslineClickListener.onBuslineClick(name, listInfo);
                                }
                            }
                        });
                        this.busline.setTailMore(true);
                        this.busline.addView(tv_bus);
                    }
                }
            }
        }
    }

    /**
     * One bus-line entry handed to OnBuslineClickListener: the line id and the POI's city code,
     * which stays 0 when never set.
     */
    public static class BuslineParam {
        public String pid;
        public int cityCode = 0;
    }

    public interface OnBuslineClickListener {
        public void onBuslineClick(String buslinename, List<BuslineParam> buslineInfo);
    }

    /**
     * Single-item rows collapse the right frame to zero width and give the info panel rightPadding
     * as its right margin. List rows show either the photo or the go-here button, depending on the
     * static isImageItem. It reads rightPadding, so initStaticContants must run first, as bindView
     * does.
     */
    public void switchImgModel() {
        if (isSingleItem) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightFrameContainer
                    .getLayoutParams();
            layoutParams.width = 0;
            rightFrameContainer.setLayoutParams(layoutParams);
            layoutParams = (RelativeLayout.LayoutParams) poiInfoPanel.getLayoutParams();
            layoutParams.rightMargin = rightPadding;
            poiInfoPanel.setLayoutParams(layoutParams);
        } else {
            if (isImageItem) {
                img.setVisibility(View.VISIBLE);
                goHere.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.GONE);
                goHere.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caps the title at the screen width minus the left padding, the icon reserve and the right
     * side. The reserve is (iconWidth + iconDividerWidth) per icon plus one divider: with
     * iconWidth 40, divider 8 and 2 icons it is 104. A 1080 px screen with 30 px paddings then
     * leaves 1080 − 30 − 104 − 30 = 916. List rows subtract rightImgWidth instead of rightPadding.
     */
    public void fixTitleMaxWidth(int displayImageCount) {
        if (isSingleItem) {
            int rightPlaceReserve = (iconWidth + iconDividerWidth) * displayImageCount + iconDividerWidth;
            int titleAvailableWith = DisplayUtils.screenWidth() - leftPadding - rightPlaceReserve - rightPadding;
            poiName.setMaxWidth(titleAvailableWith);
        } else {
            int rightPlaceReserve = (iconWidth + iconDividerWidth) * displayImageCount + iconDividerWidth;
            int titleAvailableWith = DisplayUtils.screenWidth() - leftPadding - rightPlaceReserve - rightImgWidth;
            poiName.setMaxWidth(titleAvailableWith);
        }
    }

    /**
     * Only list rows in image mode load a photo. The default drawable is set first so a recycled
     * row does not keep the previous item's picture when there is no URL. The sized URL from
     * setBig_img is used when there is one, otherwise the original URL. The tag holds big_img,
     * which may be null.
     */
    public void displayImageIfNeeded(SearchResult.PoiInfo poiInfo, int defaultImgId) {
        if (!isSingleItem && isImageItem) {
            ImageLoader mImageLoader = HttpManager.getInstance().getImageLoader();
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setImageResource(defaultImgId);
            if (poiInfo.detail != null && poiInfo.detail.photo_url != null && mImageLoader != null && !TextUtils.isEmpty(poiInfo.detail.photo_url)) {
                setBig_img(poiInfo.detail.photo_url);
                img.setTag(big_img);
                String url = poiInfo.detail.photo_url;
                if(!TextUtils.isEmpty(big_img)){
                    url = big_img;
                }
                mImageLoader.get(url,
                        new ListItemFadeInImageListener(img, QihooApplication.getInstance(), ImageView.ScaleType.CENTER_CROP,
                                false, defaultImgId, big_img), 0, 0);
            }
        }
    }

    /**
     * pattern3 is a regex for a dm/<digits>_<digits>_/ size segment. pattern and pattern2 are host
     * suffixes used with contains and also as regexes in replaceFirst, where their dots match any
     * character.
     */
    private static String pattern3="dm/[\\d]+_[\\d]+_/";
    private static String pattern=".qhimg.com";
    private static String pattern2=".qhimgs3.com";
    /**
     * This field is cleared on each call. If a URL matches neither host, it stays null.
     */
    private String big_img;
    /**
     * Rewrites a photo URL on either host to ask for a 140_140 size. An existing size segment is
     * removed first: a path /dm/200_100_/a.jpg after the host becomes /a.jpg. Then /dm/140_140_ is
     * inserted right after the host, giving /dm/140_140_/a.jpg. A URL without a segment gets the
     * same insert.
     */
    public void setBig_img(String photo_url){
        big_img = null;
        if(!TextUtils.isEmpty(photo_url) && (photo_url.contains(pattern) || photo_url.contains(pattern2))){
            String tmp_img = null;
            // The patterns are compiled anew on each call.
            Pattern patternCompiled3=Pattern.compile(pattern3);
            Matcher matcher3=patternCompiled3.matcher(photo_url);
            if(matcher3.find()){
                tmp_img = photo_url.replaceFirst(pattern3, "");
                if(!TextUtils.isEmpty(tmp_img)){
                    if(tmp_img.contains(pattern)){
                        big_img = tmp_img.replaceFirst(pattern, ".qhimg.com/dm/140_140_");
                        // Returning here keeps the fallback below from inserting a second size
                        // segment.
                        return;
                    }else if(tmp_img.contains(pattern2)){
                        big_img = tmp_img.replaceFirst(pattern2, ".qhimgs3.com/dm/140_140_");
                        return;
                    }
                }
            }

            // Reached when no size segment was found; the first host that matches is the one
            // rewritten.
            Pattern patternCompiled=Pattern.compile(pattern);
            Matcher matcher=patternCompiled.matcher(photo_url);
            if(matcher.find()){
                big_img = photo_url.replaceFirst(pattern, ".qhimg.com/dm/140_140_");
            }else {
                Pattern patternCompiled2=Pattern.compile(pattern2);
                Matcher matcher2=patternCompiled2.matcher(photo_url);
                if(matcher2.find()){
                    big_img = photo_url.replaceFirst(pattern2, ".qhimgs3.com/dm/140_140_");
                }
            }

        }
    }

    /**
     * The shared listener can tell rows apart through the tags bindData puts on goHere.
     */
    public void bindOnClicks(View.OnClickListener onClickListener) {
        goHere.setOnClickListener(onClickListener);
    }

}
