/*
 * Builds the header of a scenic-spot detail page: name, average rating, "A" level, a favorite
 * toggle, and buttons for nearby search, route-to-here and quick navigation. The constructor
 * copies fields from the POI. Along the way it rewrites the photo URL to a 750x400 variant,
 * expands a numeric level into a run of "A"s and keeps the phone only if it validates. Each
 * navigation tap builds a SearchResult.PoiInfo from the name and from x/y parsed as doubles, then
 * hands it to the MapManager taken from the MapMediatorContainer context. Favorite state is read
 * from contextInfo as a DetailAdapter.DetailContextInfo, and taps only post add or cancel events
 * on QEventBus.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.qihoo.haosou.aidl.location.RealPosition;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian.adapter.DetailAdapter;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.qihoo.msearch.base.utils.Utils;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.MaskImageView;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SceneTitleView extends AbstactListViewItem {

    /**
     * These host fragments are used both as plain text in contains and as regular expressions in
     * replaceFirst and Pattern.compile, where the dot matches any character.
     */
    private static String pattern = ".qhimg.com";
    private static String pattern2 = ".qhimgs3.com";
    /**
     * Matches a size segment such as "dm/200_150_/": "dm/", digits, "_", digits, "_/".
     */
    private static String pattern3 = "dm/[\\d]+_[\\d]+_/";
    private String level;
    private String tel;
    private String big_img;
    private String pguid;
    private String name;
    private String address;
    private String x;
    private String y;
    private String avg_rating;

    private ViewExtra nameExtra;
    private ViewExtra levelExtra;
    private ViewExtra levelTextExtra;
    private ViewExtra ratingExtra;
    private ViewExtra photoExtra;
    private ViewExtra titleLayoutExtra;
    private ViewExtra favoriteExtra;
    private ViewExtra favoriteLayoutExtra;
    private ViewExtra backLayoutExtra;
    private ViewExtra zhoubianLayoutExtra;
    private ViewExtra tohereLayoutExtra;
    private ViewExtra navigatorLayoutExtra;
    private ViewExtra ratingLayoutExtra;

    public SceneTitleView(DefaultListBean.Poi poi, Context context) {
        super(context);

        this.pguid = poi.getPguid();
        this.name = poi.getName();
        this.address = poi.getAddress();
        setTel(poi.getTel());
        this.x = poi.getX();
        this.y = poi.getY();
        DefaultListBean.Poi.Detail detail = poi.getDetail();
        // Without a detail section, big_img, avg_rating and level stay null. The rating, level and
        // rating-layout views are then hidden, and no big image is used.
        if (detail != null) {
            setBig_img(detail.getPhoto_url());
            this.avg_rating = detail.getAvgRating();
            setLevel(detail.getLevel());
        }

        setViewParams();
    }

    /**
     * Rewrites a photo URL so it requests a 750x400 image. For example,
     * "…qhimg.com/dm/200_150_/x.jpg" first loses "dm/200_150_/" and then becomes
     * "…qhimg.com/dm/750_400_/x.jpg". A URL with no size segment, such as "…qhimg.com/x.jpg", gets
     * the segment inserted after the host. URLs on neither host leave big_img unset.
     */
    public void setBig_img(String photo_url) {
        if (!TextUtils.isEmpty(photo_url))   {
            if (photo_url.contains(pattern) || photo_url.contains(pattern2)) {
                Pattern p3 = Pattern.compile(pattern3);
                Matcher m3 = p3.matcher(photo_url);
                if (m3.find()) {
                    // replaceFirst treats pattern3 as a regex, so only the first size segment is
                    // removed.
                    String tmp_img = photo_url.replaceFirst(pattern3, "");
                    if (!TextUtils.isEmpty(tmp_img)) {
                        if (tmp_img.contains(pattern)) {
                            this.big_img = tmp_img.replaceFirst(pattern, ".qhimg.com/dm/750_400_");
                            return;
                        } else if (tmp_img.contains(pattern2)) {
                            this.big_img = tmp_img.replaceFirst(pattern2, ".qhimgs3.com/dm/750_400_");
                            return;
                        }
                    }
                }

                // This fallback is reached when there is no size segment, or when removing it left
                // neither host in the URL. The segment is then inserted without removing anything.
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(photo_url);
                if (m.find()) {
                    this.big_img = photo_url.replaceFirst(pattern, ".qhimg.com/dm/750_400_");
                } else {
                    Pattern p2 = Pattern.compile(pattern2);
                    Matcher m2 = p2.matcher(photo_url);
                    if (m2.find()) {
                        this.big_img = photo_url.replaceFirst(pattern2, ".qhimgs3.com/dm/750_400_");
                    }
                }
            }
        }
    }

    /**
     * A numeric level becomes that many "A"s: "3" gives "AAA", while "0" or a negative number
     * gives "". A value that does not parse is stored unchanged. A null or empty argument leaves
     * the field as it was.
     */
    public void setLevel(String level) {
        if (!TextUtils.isEmpty(level)) {
            try {
                String levelStr = "";
                int levelInt = Integer.parseInt(level);
                for (int i = 0; i < levelInt; i++) {
                    levelStr += "A";
                }
                this.level = levelStr;
            } catch (Exception e){
                this.level = level;
            }
        }
    }

    public void setTel(String tel) {
        // The number is stored only when Utils accepts it as a mobile or landline number.
        // Otherwise tel stays null.
        if (Utils.checkMobile(tel) || Utils.checkPhone(tel)) {
            this.tel = tel;
        }
    }

    public boolean hasBigImg() {
        return !TextUtils.isEmpty(big_img);
    }

    /**
     * Reads the current position from the RealPosition singleton, not from the POI.
     */
    public String getRealX() {
        return RealPosition.getInstance().getX();
    }

    public String getRealY() {
        return RealPosition.getInstance().getY();
    }

    /**
     * Appends the score suffix, so "4.5" becomes "4.5分". An empty or null rating gives "".
     */
    public String getRating() {
        if (TextUtils.isEmpty(avg_rating)) {
            return "";
        } else {
            return avg_rating + "分";
        }
    }

    /**
     * Formats the level label. A run of "A"s gives its length, so "AAA" becomes "3A级景区", with no
     * upper bound. A digit string from 2 to 5 gives, for example, "3A级景区", and "1" gives "A级景区".
     * Any other value, including "0", gives "".
     */
    public String getLevel() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(level)) {
            if (level.startsWith("A")) {
                sb.append(String.format("%sA级景区", String.valueOf(level.length())));
            } else if (TextUtils.isDigitsOnly(level)) {
                int levelInt = Integer.valueOf(level);
                if (levelInt > 1 && levelInt < 6) {
                    sb.append(String.format("%sA级景区", String.valueOf(levelInt)));
                } else if (levelInt == 1) {
                    sb.append("A级景区");
                }
            }
        }
        return sb.toString();
    }

    /**
     * A rating is shown only when it parses as a non-zero float. Both "0" and "0.0" count as no
     * rating, and unparseable text is swallowed and also gives false.
     */
    public boolean hasRating() {
        if (!TextUtils.isEmpty(avg_rating)) {
            try {
                float f = Float.parseFloat(avg_rating);
                if (f != 0) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_scene_header;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        // The bindings are built in this order on each call. Visibility flags are computed at that
        // moment from the current fields.
        addTitleLayoutExtra(viewExtras);
        addNameExtra(viewExtras);
        addRatingExtra(viewExtras);
        addLevelExtra(viewExtras);
        addLevelTextExtra(viewExtras);
        addFavoriteExtra(viewExtras);
        addFavoriteLayoutExtra(viewExtras);
        addZhoubianLayoutExtra(viewExtras);
        addTohereLayoutExtra(viewExtras);
        addNavigatorLayoutExtra(viewExtras);
        addRatingLayoutExtra(viewExtras);
        return viewExtras;
    }

    public void addZhoubianLayoutExtra(List<ViewExtra> viewExtras) {
        zhoubianLayoutExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View v) {
                // The context cast happens before the null check on the manager. The POI
                // coordinates x and y are parsed with Double.valueOf on every tap.
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
                poiInfo.name = name;
                poiInfo.x = Double.valueOf(x);
                poiInfo.y = Double.valueOf(y);
                if (mapManager != null) {
                    // Unlike the route-to-here button, nearby search receives the PoiInfo object
                    // directly.
                    mapManager.go2zhoubian("ClickAndDetailFragment", poiInfo);
                }
            }
        };
        zhoubianLayoutExtra.setResId(R.id.detail_scene_navi_zhoubian_layout).setVisible(true);
        viewExtras.add(zhoubianLayoutExtra);
    }

    public void addBackLayoutExtra(List<ViewExtra> viewExtras) {
        backLayoutExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View v) {
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                if (mapManager != null) {
                    mapManager.back();
                }
            }
        };
        backLayoutExtra.setResId(R.id.detail_back_layout).setVisible(true);
        viewExtras.add(backLayoutExtra);
    }

    public void addTohereLayoutExtra(List<ViewExtra> viewExtras) {
        tohereLayoutExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View v) {
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
                poiInfo.name = name;
                poiInfo.x = Double.valueOf(x);
                poiInfo.y = Double.valueOf(y);

                // go2routine takes the destination as a JSON string, so the PoiInfo is serialized
                // with Gson first.
                Gson gs = new Gson();
                String poiInfo_gs= gs.toJson(poiInfo);

                if (mapManager != null) {
                    mapManager.go2routine("ClickAndDetailFragment", poiInfo_gs);
                }
            }
        };
        tohereLayoutExtra.setResId(R.id.detail_scene_navi_tohere_layout).setVisible(true);
        viewExtras.add(tohereLayoutExtra);
    }

    public void addNavigatorLayoutExtra(List<ViewExtra> viewExtras) {
        navigatorLayoutExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View v) {
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                // Nothing to navigate with until the mediator has a map manager.
                if (mapManager == null) {
                    return;
                }
                // The user's own POI from the mediator becomes the start point, and the scene POI
                // is the destination.
                SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
                poiInfo.name = name;
                poiInfo.x = Double.valueOf(x);
                poiInfo.y = Double.valueOf(y);
                MapUtil.quickNavigate(mapManager, "ClickAndDetailFragment", myPoi, poiInfo, v.getContext());
            }
        };
        navigatorLayoutExtra.setResId(R.id.detail_scene_navigator_layout).setVisible(true);
        viewExtras.add(navigatorLayoutExtra);
    }

    public void addPhotoExtra(List<ViewExtra> viewExtras) {
        photoExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                // Loads the big image only when the URL rewrite produced one. No default image is
                // shown otherwise.
                if (hasBigImg()) {
                    loadImageNoDefault(big_img, (MaskImageView)view);
                }
            }
        };
        viewExtras.add(photoExtra);
    }

    public void addNameExtra (List<ViewExtra> viewExtras) {
        nameExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(name, view);
            }
        };
        nameExtra.setResId(R.id.scene_title).setVisible(true);
        viewExtras.add(nameExtra);

    }

    public void addRatingExtra (List<ViewExtra> viewExtras) {
        ratingExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(getRating(), view);
            }
        };
        // Hidden unless the rating parses as non-zero.
        ratingExtra.setResId(R.id.scene_rating).setVisible(hasRating());
        viewExtras.add(ratingExtra);
    }

    public void addRatingLayoutExtra(List<ViewExtra> viewExtras) {
        ratingLayoutExtra = new ViewExtra() {
        };
        // The wrapper stays visible if either a level or a non-zero rating exists. It hides only
        // when both child views would be hidden.
        ratingLayoutExtra.setResId(R.id.scene_rating_layout).setVisible(hasRatingLayout());
        viewExtras.add(ratingLayoutExtra);
    }

    public boolean hasRatingLayout() {
        return !TextUtils.isEmpty(level) || hasRating();
    }

    public void addLevelExtra (List<ViewExtra> viewExtras) {
        levelExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(getLevel(), view);
            }
        };
        // The level label and its text view share the same condition, so they show and hide
        // together.
        levelExtra.setResId(R.id.scene_level).setVisible(!TextUtils.isEmpty(level));
        viewExtras.add(levelExtra);

    }

    public void addLevelTextExtra (List<ViewExtra> viewExtras) {
        levelTextExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                // The item_src_color text color is applied only when there is no big image. With a
                // photo, the layout's own color is kept.
                if (!hasBigImg()) {
                    setTextColor(context.getResources().getColor(R.color.item_src_color), view);
                }
            }
        };
        levelTextExtra.setResId(R.id.scene_level_text).setVisible(!TextUtils.isEmpty(level));
        viewExtras.add(levelTextExtra);
    }

    public void addTitleLayoutExtra (List<ViewExtra> viewExtras) {
        titleLayoutExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                if (hasBigImg()) {
                }
            }
        };
        titleLayoutExtra.setResId(R.id.scene_title_layout).setVisible(true);
        viewExtras.add(titleLayoutExtra);
    }

    public void addFavoriteExtra (List<ViewExtra> viewExtras) {
        favoriteExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                // Assumes the adapter supplied a DetailAdapter.DetailContextInfo. The icon
                // reflects its favored flag each time the binding updates.
                if (((DetailAdapter.DetailContextInfo)contextInfo).favored) {
                    loadImage(R.drawable.scene_favor_fill, view);
                } else {
                    loadImage(R.drawable.scene_favor, view);
                }
            }
        };
        favoriteExtra.setResId(R.id.poi_favorite).setVisible(true);
        viewExtras.add(favoriteExtra);

    }

    public void addFavoriteLayoutExtra(List<ViewExtra> viewExtras) {
        favoriteLayoutExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View v) {
                // The tap only posts an event. The favored flag and the icon change only when
                // other code handles the event and the header updates again.
                if (((DetailAdapter.DetailContextInfo)contextInfo).favored) {
                    QEventBus.getEventBus().post(new ApplicationEvents.CancelPoiFavor());
                } else {
                    QEventBus.getEventBus().post(new ApplicationEvents.AddPoiFavor());
                }
            }
        };
        // This tap target is built hidden.
        favoriteLayoutExtra.setResId(R.id.favorite_layout).setVisible(false);
        viewExtras.add(favoriteLayoutExtra);
    }

    @Override
    public int getViewType() {
        // Type 10 keeps the header apart from ticket rows, which report 11.
        return 10;
    }

}
