/*
 * Static helpers for a map and navigation app: route-option lookups, map marker factories, Chinese
 * distance and time text, sharing, phone calls, address and admin-code checks, and saving
 * navigation state so it can be continued later. Radio-button IDs become travel modes and route
 * policies, and back again, through paired SparseIntArray tables that static initializers fill
 * once when the class loads. Geometry goes through Location.distanceBetween. Its metre result
 * feeds the getDistInstr family, and its bearing rotates a view. Navigation state is written as
 * Gson JSON to one cache file, which a later read restores and a delete removes. Apart from those
 * tables, the pattern fields and a lazily filled hotel style map, the methods share no state.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galmerel.module.share.info.ShareEntity;
import com.galmerel.module.share.view.ShareViewDialog;
import com.google.gson.Gson;
import com.qihoo.msearch.base.adapter.SearchPoiListMarkerImageListener;
import com.qihoo.msearch.base.bean.AddressInfo;
import com.qihoo.msearch.base.bean.ContinueNaviBean;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MarkerInfo;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.bean.VoiceHelperNaviInfo;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.impl.SearchResultList;
import com.qihoo.msearch.base.impl.ShareInfoImpl;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.permission.PermissionsManager;
import com.qihoo.msearch.debug.TestWebActivity;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.geocoder.GeocodeSearch;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationData;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHLaneInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.solrotro.demo.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds no instance state. Every public member is static, and the lookup tables below are filled
 * by static initializers that run in textual order when the class loads.
 */
public class MapUtil {

    /**
     * Bit flags for the car route policy. They are OR-ed into one int, so 1|4 = 5 means avoid jams
     * and avoid fees, and showShareRoute tests each flag with a bitwise AND.
     */
    public static final int MASK_CAR_POLICY_AVOIDJAM = 1;       // 避开拥堵，默认不选
    public static final int MASK_CAR_POLICY_AVOIDHIGHWAY = 2;   // 避免高速默认不选
    public static final int MASK_CAR_POLICY_AVOIDFEE = 4;       // 避免收费,默认不选
    public static final int NUM_OF_BATCH = 30;
    /**
     * Same file name that the continue-navigation methods near the end of the class spell out as a
     * literal, so a rename must touch both places.
     */
    private static final String NaviInfoFileName = "Navi.data";

    /**
     * 由UI ID -> request policy
     */
    private static SparseIntArray busUI2PolicyMap = new SparseIntArray();

    static {
        // Keys are radio button resource IDs and values are bus request policies. The values must
        // stay distinct, because the next block inverts this table and a duplicate value would
        // overwrite an earlier reverse entry.
        busUI2PolicyMap.put(R.id.rb_policy_lesstime, 0); // 最快捷
        busUI2PolicyMap.put(R.id.rb_policy_lesswalk, 3); // 最少步行
        busUI2PolicyMap.put(R.id.rb_policy_lesstransfer, 2); // 最少换乘
        busUI2PolicyMap.put(R.id.rb_policy_lessmetro, 5); // 不坐地铁
    }

    /**
     * 由policy -> UI ID
     */
    private static SparseIntArray busPolicy2UIMap = new SparseIntArray();

    static {
        // This block must stay after the one that fills busUI2PolicyMap. Static initializers run
        // in textual order, and an empty source table would leave the reverse map empty.
        int size = busUI2PolicyMap.size();
        for (int i = 0; i < size; ++i) {
            int key = busUI2PolicyMap.keyAt(i);
            int value = busUI2PolicyMap.get(key);
            busPolicy2UIMap.put(value, key);
        }
    }

    /**
     * 由UI ID -> request policy
     */
    private static SparseIntArray nonBusUI2PolicyMap = new SparseIntArray();

    /**
     * 由policy -> UI ID
     */
    private static SparseIntArray nonBusPolicy2UIMap = new SparseIntArray();

    static {
        // Car options are single-bit masks, so the reverse table maps 1, 2 and 4 back to their
        // option IDs. A combined mask such as 3 has no entry.
        nonBusUI2PolicyMap.put(R.id.rl_policy_avoidjam, MASK_CAR_POLICY_AVOIDJAM);
        nonBusUI2PolicyMap.put(R.id.rl_policy_avoidhighway, MASK_CAR_POLICY_AVOIDHIGHWAY);
        nonBusUI2PolicyMap.put(R.id.rl_policy_avoidfee, MASK_CAR_POLICY_AVOIDFEE);
        int carPolicyCount = nonBusUI2PolicyMap.size();
        for (int i = 0; i < carPolicyCount; ++i) {
            int key = nonBusUI2PolicyMap.keyAt(i);
            nonBusPolicy2UIMap.put(nonBusUI2PolicyMap.get(key), key);
        }
    }

    // 路线规划
    private static SparseIntArray UI2travelmode = new SparseIntArray();
    private static SparseIntArray travelmode2UI = new SparseIntArray();

    static {
        // Four route-type buttons map to travel modes 0 to 3, and the loop below builds the
        // inverse so a stored mode can restore the selected button.
        UI2travelmode.put(R.id.rb_gongjiao, 0);
        UI2travelmode.put(R.id.rb_jiache, 1);
        UI2travelmode.put(R.id.rb_buxing, 2);
        UI2travelmode.put(R.id.rb_qixing, 3);

        int travelModeCount = UI2travelmode.size();
        for (int i = 0; i < travelModeCount; ++i) {
            int key = UI2travelmode.keyAt(i);
            int value = UI2travelmode.get(key);
            travelmode2UI.put(value, key);
        }
    }


    /**
     * Get the corresponding voice resource file or directory according to the
     * input parameter of user preference.
     *
     * @param subWay the speaker role
     * @return If succeed, the file name with full path is returned;
     * if failed, null is returned.
     */
    public static String getVoiceStrPath(int subWay) {
        // Each of the four known speaker constants picks one voice data file under the directory
        // from getVoiceDir. Any other value leaves the result null.
        String strRet = null;
        if (subWay == QHNavi.kSpeakerFemaleChinese) {
            strRet = getVoiceDir() + "backend_xuanxuan_lpc2wav_22k_pf_mixed_v1.1.0";
        } else if (subWay == QHNavi.kSpeakerMaleChinese) {
            strRet = getVoiceDir() + "backend_xiaofeng_lpc2wav_22k_pf_mixed_v1.1.0";
        } else if (subWay == QHNavi.kSpeakerBoyChinese) {
            strRet = getVoiceDir() + "backend_tiantian_lpc2wav_22k_pf_mixed_v1.0.0";
        } else if (subWay == QHNavi.kSpeakerGirlChinese) {
            strRet = getVoiceDir() + "backend_tangtang_lpc2wav_22k_pf_mixed_v1.3.0";
        }
        return strRet;
    }

    /**
     * Picks the directory from the build configuration. Any build whose debug field is not exactly
     * "release" uses the debug path. Release builds choose by channel name and get null for an
     * unlisted channel.
     */
    public static String getVoiceDir() {
        QdasConfig config = QdasConfig.getInstance();
        String voiceDir = null;
        if (!TextUtils.equals(config.debug, "release")) {
            voiceDir = Constant.VOICE_PATH_DEBUG;
        } else {
            if (TextUtils.equals(config.channel_en, "360msearch")) {
                voiceDir = Constant.VOICE_PATH_MSEARCH;
            } else if (TextUtils.equals(config.channel_en, "360map")) {
                voiceDir = Constant.VOICE_PATH_MSEARCH_MAP;
            } else if ("360_voice_helper".equals(config.channel_en)) {
                voiceDir = "Android/data/com.qihoo.osassistant/cache/orate/";
            }
        }
        return voiceDir;
    }

    /**
     * Returns the first substring that the pattern field matches, or null when none does. For "lng
     * 116.40 lat" the scan yields "116.40".
     */
    public static String extractFloat(String src) {
        String strType = null;
        Matcher matcher = pattern.matcher(src);
        if (matcher.find()) {
            strType = matcher.group();
        }
        return strType;
    }

    /**
     * 获取UI ID 转化出travel mode
     */
    public static int gettravelMode(int routetypeUIID) {
        // SparseIntArray.get returns 0 for an unknown key, so an unmapped ID reads as travel mode
        // 0 instead of failing.
        return UI2travelmode.get(routetypeUIID);
    }

    /**
     * 由travel mode获取到routetypeUIID
     */
    public static int getRouteUIID(int travelMode) {
        // An unknown travel mode yields 0, which is not a valid resource ID.
        return travelmode2UI.get(travelMode);
    }

    /**
     * 获取UI ID 转化出policy
     */
    public static int getBusPolicyID(int uiID) {
        // An unmapped ID yields 0, which is also the policy of the first bus option, so callers
        // cannot tell the two apart.
        return busUI2PolicyMap.get(uiID);
    }

    /**
     * 获取policy 转化出UI ID
     */
    public static int getBusUIID(int busPolicy) {
        // An unmapped policy yields 0, which is not a valid resource ID.
        return busPolicy2UIMap.get(busPolicy);
    }

    /**
     * 获取UI ID 转化出policy
     */
    public static int getCarPolicy(int uiID) {
        // Returns the single-bit mask for one option button. An unmapped ID gives 0, which sets no
        // flag when OR-ed into a policy.
        return nonBusUI2PolicyMap.get(uiID);
    }

    /**
     * 获取policy 转化出UI ID
     */
    public static int getCarUIID(int carPolicy) {
        // Only the single-bit values 1, 2 and 4 resolve. A combined mask or 0 returns 0.
        return nonBusPolicy2UIMap.get(carPolicy);
    }

    /**
     * Parking icon marker with the same z-index 255 and label mode 2 as the titled highlight pin,
     * and with the given title set.
     */
    public static Marker getParkingMarker(Context context, LatLng point, String title) {
        Marker mParkingMarker = new Marker();
        mParkingMarker.setPosition(point);
        mParkingMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.parking_car));
        mParkingMarker.setAnchorX(0.5f);
        mParkingMarker.setAnchorY(1.0f);
        mParkingMarker.setzIndex(255);
        mParkingMarker.setLabelMode(2);
        mParkingMarker.setTitle(title);
        return mParkingMarker;
    }

    /**
     * The bubble string is passed to Volley's ImageLoader as the request URL. The marker is
     * returned at once, and the listener later receives the loaded image together with this
     * marker. With an empty string or no loader, only the pin icon stays.
     */
    public static Marker getHighLightMarker(Context context, LatLng point, String bubleInfoJson, String title) {
        Marker mHighLightMarker = new Marker();
        mHighLightMarker.setPosition(point);
        mHighLightMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinbig));
        mHighLightMarker.setAnchorX(0.5f);
        mHighLightMarker.setAnchorY(0.9f);
        mHighLightMarker.setzIndex(255);
        mHighLightMarker.setLabelMode(2);
        mHighLightMarker.setTitle(title);
        if (!TextUtils.isEmpty(bubleInfoJson)) {
            ImageLoader mImageLoader = com.qihoo.msearch.base.utils.HttpManager.getInstance().getImageLoader();
            if (mImageLoader != null) {
                mImageLoader.get(bubleInfoJson, new SearchPoiListMarkerImageListener(QihooApplication.getInstance(),
                        mHighLightMarker));
            }
        }
        return mHighLightMarker;
    }

    /**
     * Same as the titled overload above, except that no title or label mode is set.
     */
    public static Marker getHighLightMarker(Context context, LatLng point, String bubleInfoJson) {
        Marker mHighLightMarker = new Marker();
        mHighLightMarker.setPosition(point);
        mHighLightMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinbig));
        mHighLightMarker.setAnchorX(0.5f);
        mHighLightMarker.setAnchorY(0.9f);
        mHighLightMarker.setzIndex(255);
        if (!TextUtils.isEmpty(bubleInfoJson)) {
            ImageLoader mImageLoader = com.qihoo.msearch.base.utils.HttpManager.getInstance().getImageLoader();
            if (mImageLoader != null) {
                mImageLoader.get(bubleInfoJson, new SearchPoiListMarkerImageListener(QihooApplication.getInstance(),
                        mHighLightMarker));
            }
        }
        return mHighLightMarker;
    }

    /**
     * Ordinary pin with z-index 65, lower than the 255 of highlight pins. The optional bubble
     * image loads asynchronously through the shared ImageLoader, as in getHighLightMarker.
     */
    public static Marker getMarker(Context context, LatLng point, String bubleInfoJson) {
        Marker mMarker = new Marker();
        mMarker.setPosition(point);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
        mMarker.setAnchorX(0.5f);
        mMarker.setAnchorY(0.5f);
        mMarker.setzIndex(65);
        if (!TextUtils.isEmpty(bubleInfoJson)) {
            ImageLoader mImageLoader = com.qihoo.msearch.base.utils.HttpManager.getInstance().getImageLoader();
            if (mImageLoader != null) {
                mImageLoader.get(bubleInfoJson, new SearchPoiListMarkerImageListener(QihooApplication.getInstance(),
                        mMarker));
            }
        }
        return mMarker;
    }

    /**
     * Plain pin with the same icon, anchor and z-index as the three-argument getMarker, but
     * without a bubble image request.
     */
    public static Marker getMarker(Context context, LatLng point) {
        Marker mMarker = new Marker();
        mMarker.setPosition(point);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
        mMarker.setAnchorX(0.5f);
        mMarker.setAnchorY(0.5f);
        mMarker.setzIndex(65);
        return mMarker;
    }


    /**
     * Marker with the madian icon, centred on the point by a 0.5/0.5 anchor and with no z-index
     * set.
     */
    public static Marker getMaDian(Context context, LatLng point) {
        Marker mMarker = new Marker();
        mMarker.setPosition(point);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.madian));
        mMarker.setAnchorX(0.5f);
        mMarker.setAnchorY(0.5f);
        return mMarker;
    }


    /**
     * The entrance and parking sub-POI markers enable collision, which the other marker builders
     * here leave unset.
     */
    public static Marker getSubPoiEntrance(Context context, LatLng point) {
        Marker mMarker = new Marker();
        mMarker.setPosition(point);
        mMarker.setAnchorX(0.5f);
        mMarker.setAnchorY(0.5f);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.subpoi_door));
        mMarker.setCollisionEnable(true);
        return mMarker;
    }

    public static Marker getSubPoiPark(Context context, LatLng point) {
        Marker mMarker = new Marker();
        mMarker.setPosition(point);
        mMarker.setAnchorX(0.5f);
        mMarker.setAnchorY(0.5f);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.subpoi_park));
        mMarker.setCollisionEnable(true);
        return mMarker;
    }

    /**
     * Highlighted sub-POI marker with anchor Y 1 and z-index 68, between the 65 of ordinary pins
     * and the 255 of highlight pins.
     */
    public static Marker getSubPoiHightLight(Context context, LatLng point) {

        Marker mMarker = new Marker();
        mMarker.setPosition(point);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.subpoi_hightlight));
        mMarker.setAnchorX(0.5f);
        mMarker.setAnchorY(1f);
        mMarker.setzIndex(68);

        return mMarker;
    }

    /**
     * Same icon, anchor and z-index as the other highlight overloads, with no title and no bubble
     * image.
     */
    public static Marker getHighLightMarker(Context context, LatLng point) {

        Marker mMarker = new Marker();
        mMarker.setPosition(point);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pinbig));
        mMarker.setAnchorX(0.5f);
        mMarker.setAnchorY(0.9f);
        mMarker.setzIndex(255);

        return mMarker;
    }

    public static Marker getAroundCenterMarker(Context context, LatLng point) {
        Marker mMarker = new Marker();
        mMarker.setPosition(point);
        mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.around_center));
        mMarker.setAnchorX(0.5f);
        mMarker.setAnchorY(1f);

        return mMarker;
    }

    /**
     * Turns a zero-based index into a one-based label, so index 0 gives "1".
     */
    public static String getTag(int i) {
        return String.valueOf(i + 1);
    }

    /**
     * Values below 1 are clamped to 1 metre. From 1000 to 9999 metres, 0.05 is added before the
     * one-decimal format, so 1200 becomes 1.25 and prints "1.3公里". From 10 km up it prints
     * truncated whole kilometres, so 12345 gives "12公里".
     */
    public static String getSegmentInstr(int dist) {
        String strDist;
        if (dist < 1) {
            dist = 1;
        }
        if (dist < 1000) {
            strDist = dist + "米";
        } else if (dist / 1000.0 < 10.0) {
            strDist = String.format("%.1f公里", dist / 1000.0 + 0.05f);
        } else {
            strDist = String.format("%d公里", dist / 1000);
        }
        return strDist;
    }

    /**
     * Rounds metres to kilometres with the cut at .6 instead of .5: 1599 gives 1 and 1600 gives 2.
     */
    public static int getDistKilometer(int dist) {
        int strtKilometer;
        strtKilometer = (dist + 400) / 1000;
        return strtKilometer;
    }

    /**
     * Shows metres below 1000 and one decimal strictly between 1000 and 10000. Anything else gets
     * whole kilometres by the +400 rule of getDistKilometer. Exactly 1000 takes the last branch
     * and yields "1公里", and 10600 yields "11公里".
     */
    public static String getDistInstr(int dist) {
        String strDist;
        if (dist < 1) {
            dist = 1;
        }
        if (dist < 1000) {
            strDist = dist + "米";
        } else if (dist > 1000 && dist < 10000) {
            strDist = String.format("%.1f公里", dist / 1000.0);
        } else {
            strDist = (dist + 400) / 1000 + "公里";
        }
        return strDist;
    }

    /**
     * Latin units without a rounding tweak: 999 gives "999m" and 1500 gives "1.5km". There is no
     * whole-kilometre branch, so 25000 gives "25.0km".
     */
    public static String getDistInstr2(int dist) {
        String strDist;
        if (dist < 1) {
            dist = 1;
        }
        if (dist < 1000) {
            strDist = dist + "m";
        } else {
            strDist = String.format("%.1fkm", dist / 1000.0);
        }
        return strDist;
    }

    /**
     * Drops a trailing ".0" so that round kilometres read cleanly: 2000 gives "2公里" and 2345 gives
     * "2.3公里". At one million metres or more it switches to truncated whole kilometres.
     */
    public static String getDistInstr3(int dist) {
        String strDist;
        if (dist < 1) {
            dist = 1;
        }
        if (dist < 1000) {
            strDist = dist + "米";
        } else if (dist / 1000.0 < 1000.0) {
            strDist = String.format("%.1f", dist / 1000.0);
            if (strDist.endsWith(".0")) {
                strDist = strDist.substring(0, strDist.length() - 2);
            }
            strDist = String.format("%s公里", strDist);
        } else {
            strDist = String.format("%d公里", dist / 1000);
        }
        return strDist;
    }

    /**
     * 9999 formats as 9.999 and prints "10.0公里", and 10000 switches to whole kilometres as "10公里".
     * At 500 km or more it returns an empty string, so no distance is shown.
     */
    public static String getSuggInstr3(int dist) {
        String strDist;
        if (dist < 1) {
            dist = 1;
        }
        if (dist < 1000) {
            strDist = dist + "米";
        } else if (dist / 1000.0 < 10.0) {
            strDist = String.format("%.1f公里", dist / 1000.0);
        } else if (dist / 1000.0 < 500.0) {
            strDist = String.format("%d公里", dist / 1000);
        } else {
            strDist = "";
        }
        return strDist;
    }

    // 是否搜索点在我的位置附近
    public static boolean isNearBy(SearchResult.PoiInfo myLatLng, SearchHistoryItem poiInfo) {
        // A missing search point counts as near, and an unknown own position counts as far.
        // Otherwise the cut is 500 metres of great-circle distance, with y passed as latitude and
        // x as longitude.
        if (poiInfo == null) {
            return true;
        }

        if (myLatLng != null) {
            float[] distance = new float[3];
            Location.distanceBetween(myLatLng.y, myLatLng.x, poiInfo.poiInfo.y, poiInfo.poiInfo.x, distance);
            if (distance[0] < 500) {
                return true;
            }
        }

        return false;
    }

    // 是否搜索点在我的位置附近
    public static boolean isNearBy(SearchResult.PoiInfo myLatLng, SearchResult.PoiInfo poiInfo) {
        // Same rule as the history-item overload, reading the coordinates straight from the
        // PoiInfo.
        if (poiInfo == null) {
            return true;
        }

        if (myLatLng != null) {
            float[] distance = new float[3];
            Location.distanceBetween(myLatLng.y, myLatLng.x, poiInfo.y, poiInfo.x, distance);
            if (distance[0] < 500) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 when either point is null, so a caller cannot tell a missing point from two equal
     * points.
     */
    public static float calDistance(SearchResult.PoiInfo curPoi, SearchResult.PoiInfo destPoi) {
        if (curPoi != null && destPoi != null) {
            return calDistance(new LatLng(curPoi.y, curPoi.x), new LatLng(destPoi.y, destPoi.x));
        }
        return 0;
    }

    /**
     * distanceBetween writes the distance in metres to slot 0 and the bearings to slots 1 and 2.
     * That is why the array has three elements, even though only slot 0 is read here.
     */
    public static float calDistance(LatLng sourceLatLng, LatLng destLatlng) {
        float[] results = new float[3];
        Location.distanceBetween(sourceLatLng.latitude, sourceLatLng.longitude, destLatlng.latitude, destLatlng.longitude, results);
        return results[0];
    }

    /**
     * 计算x,y之间的距离
     */
    public static String calDist(LatLng curPoi, LatLng destPoi) {
        // A null point gives an empty string. Otherwise the formatting of getSuggInstr3 applies,
        // including its empty result at 500 km or more.
        String juli = "";
        if (curPoi != null && destPoi != null) {
            float[] result = new float[3];
            Location.distanceBetween(curPoi.latitude, curPoi.longitude, destPoi.latitude, destPoi.longitude, result);
            // The value is meters, truncated to a whole number.
            int meters = (int) result[0];
            juli = getSuggInstr3(meters);
        }
        return juli;
    }

    /**
     * 计算两点间距离
     */
    public static String calDist(SearchResult.PoiInfo curPoi, SearchResult.PoiInfo destPoi) {
        // Converts both PoiInfo values with y as latitude and x as longitude, then delegates to
        // the LatLng overload.
        String juli = "";
        if (curPoi != null && destPoi != null) {
            juli = MapUtil.calDist(new LatLng(curPoi.y, curPoi.x), new LatLng(destPoi.y, destPoi.x));
        }
        return juli;
    }

    /**
     * Returns the number without a unit, so the caller must choose metres or kilometres by the
     * same 1000 threshold: 850 gives "850" and 2345 gives "2.3".
     */
    public static String getDistInstrNumOnly(int dist) {
        String strDist;
        if (dist < 1) {
            dist = 1;
        }
        if (dist < 1000) {
            strDist = "" + dist;
        } else if (dist / 1000.0 < 1000.0) {
            strDist = String.format("%.1f", dist / 1000.0);
        } else {
            strDist = String.format("%d", dist / 1000);
        }
        return strDist;
    }

    /**
     * @param time minutes.
     */
    public static String getTimeInstr(int time) {
        // Anything below 1 shows as one minute. Hours keep the leftover minutes only when they are
        // non-zero, so 125 gives "2小时5分钟" and 120 gives "2小时".
        String strTime;
        if (time < 1) {
            strTime = "1分钟";
        } else if (time < 60) {
            strTime = time + "分钟";
        } else {
            int hour = time / 60;
            int min = time % 60;
            strTime = hour + "小时";
            if (min > 0) {
                strTime += min + "分钟";
            }
        }
        return strTime;
    }

    /**
     * Takes seconds and truncates the fraction first. Under 60 seconds shows one minute, and 3720
     * seconds gives "1小时2分钟".
     */
    public static String getTimeStr2(float time) {
        String strTime;
        int iTime = (int) time;
        if (iTime < 60) {
            strTime = "1分钟";
        } else if (iTime < 3600) {
            strTime = (int) time / 60 + "分钟";
        } else {
            int hour = iTime / 3600;
            strTime = hour + "小时";
            int min = (iTime - hour * 3600) / 60;
            if (min > 0) {
                strTime += min + "分钟";
            }
        }
        return strTime;
    }

    /**
     * Hour of day, 0 to 23, in the default time zone.
     */
    public static int getHour() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        return hour;
    }

    // 获得星期几(0-6分别表示周日~周六)
    public static int getWeekDay() {
        Time now = new Time();
        now.setToNow();
        int weekDay = now.weekDay;
        return weekDay;
    }

    /**
     * Does nothing for a null place or context. Otherwise it passes the building ID, floor and x/y
     * floats as extras to MainActivity.
     */
    public static void startRTMapActivity(Context context, FavoritesItem.QParkPlace result) {
        if (result == null || context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("buildingId", result.buildingId);
        bundle.putString("curfloor", result.floor);
        bundle.putFloat("x", result.x);
        bundle.putFloat("y", result.y);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens TestWebActivity with the URL under the "url" extra. An empty URL or a null context is
     * ignored.
     */
    public static void startWebActivity(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Intent intent = new Intent();
        intent.setClass(context, TestWebActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Reports whether the package manager knows the package. GET_UNINSTALLED_PACKAGES also counts
     * packages removed with their data kept, and a null or empty name returns false without a
     * lookup.
     */
    public static boolean checkApp(Context context, String packageName) {
        if ((packageName == null) || "".equals(packageName)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Uses the ClipboardManager from android.text, hence the deprecation suppression. Any
     * exception is printed and ignored.
     */
    @SuppressWarnings("deprecation")
    public static void copyClipboard(Context context, String text) {
        try {
            ClipboardManager copyContent = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            copyContent.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on single spaces, so "a b" gives two numbers and a chooser dialog, while one number
     * dials at once. Two adjacent spaces produce an empty entry, and an empty or null string does
     * nothing.
     */
    @TargetApi(11)
    public static void callPhone(final Context context, String phoneNO) {
        if (!TextUtils.isEmpty(phoneNO)) {
            ArrayList<String> phoneNOs = null;
            String[] split = phoneNO.split("\\ ");
            phoneNOs = new ArrayList<String>(split.length);
            for (String s : split) {
                phoneNOs.add(s);
            }
            callPhone(context, phoneNOs);
        }
    }

    /**
     * findText is compiled as a regular expression, not taken literally, and non-overlapping
     * matches are counted: "010-1234-56" with "-" gives 2.
     */
    public static int appearSubString(String srcText, String findText) {
        int count = 0;
        Pattern p = Pattern.compile(findText);
        Matcher m = p.matcher(srcText);
        while (m.find()) {
            count++;
        }
        return count;
    }

    /**
     * Returns the start index of the count-th match of modelStr. With fewer matches, or a count of
     * zero or less, the final find fails and start() throws IllegalStateException.
     */
    private int getFromIndex(String str, String modelStr, int count) {
        Matcher slashMatcher = Pattern.compile(modelStr).matcher(str);
        int index = 0;
        while (slashMatcher.find()) {
            index++;
            if (index == count) {
                break;
            }
        }
        return slashMatcher.start();
    }

    /**
     * With two or more hyphens, the last one becomes a comma, so "010-1234-5678" turns into
     * "010-1234,5678". One hyphen or none leaves the number unchanged.
     */
    public static String dealFenjiNo(String phoneNo) {
        int count = appearSubString(phoneNo, "-");
        if (count > 1) {
            int lastIndex = phoneNo.lastIndexOf("-");
            String n1 = phoneNo.substring(0, lastIndex);
            String n2 = phoneNo.substring(lastIndex + 1);
            phoneNo = n1 + "," + n2;
        }
        return phoneNo;
    }

    /**
     * The two-argument AlertDialog.Builder that takes a theme exists from API 11, which the
     * annotation declares. An empty list returns without any dialog or call.
     */
    @TargetApi(11)
    public static void callPhone(final Context context, final List<String> phoneNO) {

        // The permission request is issued on every call, before the null and size checks.
        PermissionsManager.getInstance().requestPermission(13);
        if (phoneNO != null) {
            try {
                if (phoneNO.size() <= 0) {
                    return;
                }

                // Several numbers open a list dialog. The tapped row index selects the number from
                // the same list, so the adapter must be filled in list order.
                if (phoneNO.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setTitle("请选择电话号码");
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.simple_list_item);
                    for (String ph : phoneNO) {
                        arrayAdapter.add(ph);
                    }
                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                String phoneTo = phoneNO.get(which);
                                // If the extension rewrite throws, dealPhoneTo stays empty and the
                                // raw number is dialled instead.
                                String dealPhoneTo = "";
                                try {
                                    dealPhoneTo = MapUtil.dealFenjiNo(phoneTo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, so it needs call permission at run time.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (TextUtils.isEmpty(dealPhoneTo) ? phoneTo : dealPhoneTo)));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } else {
                    String phoneTo = phoneNO.get(0);

                    // Same fallback as in the dialog branch: an empty rewrite result dials the
                    // number as given.
                    String dealPhoneTo = "";

                    try {
                        dealPhoneTo = MapUtil.dealFenjiNo(phoneTo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + (TextUtils.isEmpty(dealPhoneTo) ? phoneTo : dealPhoneTo)));
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure while building or starting the call is printed and swallowed, so the
                // caller never sees an exception.
                e.printStackTrace();
            }
        }
    }

    /**
     * 分享图片
     */
    public static ShareViewDialog showShareImage(Activity activity, Bitmap bitmap) {
        // Wraps an in-memory bitmap as an image share entity and shows the share dialog at once.
        // The dialog is returned so the caller can dismiss it.
        ShareEntity entity = new ShareEntity();
        entity.mType = ShareEntity.SHARE_TYPE.IMAGE;
        entity.mBitmap = bitmap;
        ShareInfoImpl impl = new ShareInfoImpl(activity);
        impl.setShareEntity(entity);
        ShareViewDialog mShareView = new ShareViewDialog(activity, "分享");
        mShareView.setShareInfo(impl);
        mShareView.setShareType(ShareEntity.SHARE_TYPE.IMAGE);
        mShareView.show();
        return mShareView;
    }

    public static ShareViewDialog showShareImage(Activity activity, String imgUrl) {
        // Same dialog for an image given by URL. An empty URL returns null and shows nothing.
        if (TextUtils.isEmpty(imgUrl)) {
            return null;
        }
        ShareEntity entity = new ShareEntity();
        entity.mType = ShareEntity.SHARE_TYPE.IMAGE;
        entity.mImgUrl = imgUrl;
        ShareInfoImpl impl = new ShareInfoImpl(activity);
        impl.setShareEntity(entity);
        ShareViewDialog mShareView = new ShareViewDialog(activity, "分享");
        mShareView.setShareInfo(impl);
        mShareView.setShareType(ShareEntity.SHARE_TYPE.IMAGE);
        mShareView.show();
        return mShareView;
    }

    /**
     * 分享停车地点
     */
    public static ShareViewDialog showShareParking(Activity activity, PoiInfo poiInfo, long hash_id) {
        if (poiInfo == null) {
            return null;
        }
        // The source tag comes from the app's package name and stays "qmap" for any unlisted
        // package.
        QdasConfig config = QdasConfig.getInstance(activity);
        String src = "qmap";
        if (config.pn.equals("com.qihoo.msearch.osmap")) {
            src = "osmap";
        } else if (config.pn.equals("com.qihoo.msearch.qmap")) {
            src = "qmap";
        } else if (config.pn.equals("com.qihoo.around")) {
            src = "around";
        }
        ShareEntity entity = new ShareEntity();
        entity.mTitle = "停车地点(" + poiInfo.name + "附近)";
        entity.mContent = poiInfo.address;
        // The link carries the point as latitude then longitude in q, hash_id as t, and a fixed
        // style of 1.
        entity.mShareUrl = "https://m.map.so.com/?src=" + src + "&q=" + poiInfo.y + "," + poiInfo.x + "&t=" + hash_id + "&style=1";

        ShareInfoImpl impl = new ShareInfoImpl(activity);
        impl.setShareEntity(entity);
        ShareViewDialog mShareView = new ShareViewDialog(activity, "分享");
        mShareView.setShareInfo(impl);
        mShareView.show();
        return mShareView;
    }

    /**
     * 分享poi地点
     */
    public static ShareViewDialog showSharePoi(Activity activity, PoiInfo poiInfo, String bubbleInfo) {
        if (poiInfo == null) {
            return null;
        }
        QdasConfig config = QdasConfig.getInstance(activity);
        String src = "qmap";
        if (config.pn.equals("com.qihoo.msearch.osmap")) {
            src = "osmap";
        } else if (config.pn.equals("com.qihoo.msearch.qmap")) {
            src = "qmap";
        } else if (config.pn.equals("com.qihoo.around")) {
            src = "around";
        }
        ShareEntity entity = new ShareEntity();
        entity.mTitle = poiInfo.name;
        entity.mContent = bubbleInfo;
        // A POI with a pguid is shared by that ID. Without one, the link falls back to its y,x
        // coordinates.
        if (TextUtils.isEmpty(poiInfo.pguid())) {
            entity.mShareUrl = "https://ditu.so.com/?src=" + src + "&q=" + poiInfo.y + "," + poiInfo.x;
        } else {
            entity.mShareUrl = "https://ditu.so.com/?pid=" + poiInfo.pguid() + "&src=" + src;
        }
        ShareInfoImpl impl = new ShareInfoImpl(activity);
        impl.setShareEntity(entity);
        ShareViewDialog mShareView = new ShareViewDialog(activity, "分享");
        mShareView.setShareInfo(impl);
        mShareView.show();
        return mShareView;
    }

    /**
     * 分享路线
     */
    public static ShareViewDialog showShareRoute(Activity activity, int routetype, PoiInfo start, PoiInfo end, String content) {
        ShareEntity entity = new ShareEntity();
        String url = "https://m.map.so.com/?_modeType=map";
        if (routetype == QHNavi.kTravelByCar) {
            // Reads the stored car policy mask, which is 0 when unset, and adds one avoid
            // parameter per set bit. A mask of 5 gives avoid_jam and avoid_fee.
            int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
            boolean avoidjam = (policy & MapUtil.MASK_CAR_POLICY_AVOIDJAM) > 0;
            boolean avoidhighway = (policy & MapUtil.MASK_CAR_POLICY_AVOIDHIGHWAY) > 0;
            boolean avoidfee = (policy & MapUtil.MASK_CAR_POLICY_AVOIDFEE) > 0;
            String condition = "";
            if (avoidjam) {
                condition += "&avoid_jam=true";
            }
            if (avoidhighway) {
                condition += "&avoid_highway=true";
            }
            if (avoidfee) {
                condition += "&avoid_fee=true";
            }
            entity.mTitle = "驾车：从起点（" + start.name + "）到终点（" + end.name + "）";
            entity.mContent = content;
            // Route links carry each end as name$$x,y, longitude first, unlike the parking and POI
            // links above.
            entity.mShareUrl = url + "#drive/map/start=" + start.name + "$$" + start.x + "," + start.y + "&end=" + end
                    .name + "$$" + end.x + "," + end.y + condition + "&src=qr";
        } else if (routetype == QHNavi.kTravelByWalking) {
            entity.mTitle = "步行：从起点（" + start.name + "）到终点（" + end.name + "）";
            entity.mContent = content;
            entity.mShareUrl = url + "#walk/map/start=" + start.name + "$$" + start.x + "," + start.y + "&end=" + end
                    .name + "$$" + end.x + "," + end.y + "&src=qr";
        } else {
            // Every route type other than car and walking, including any other travel mode value,
            // is shared as a bus route.
            entity.mTitle = "公交：从起点（" + start.name + "）到终点（" + end.name + "）";
            entity.mContent = content;
            entity.mShareUrl = url + "#bus/map/start=" + start.name + "$$" + start.x + "," + start.y + "&end=" + end
                    .name + "$$" + end.x + "," + end.y + "&src=qr";
        }
        ShareInfoImpl impl = new ShareInfoImpl(activity);
        impl.setShareEntity(entity);
        ShareViewDialog mShareView = new ShareViewDialog(activity, "分享");
        mShareView.setShareInfo(impl);
        mShareView.show();
        return mShareView;
    }

    /**
     * 由Poi点获取经纬度坐标
     */
    public static LatLng getLatLng(SearchResult.PoiInfo pi) {
        // Null-tolerant conversion in which y is the latitude and x the longitude.
        if (pi == null) {
            return null;
        }
        return new LatLng(pi.y, pi.x);
    }

    public static LatLng getLatLng(SearchResult.SubPoi pi) {
        if (pi == null) {
            return null;
        }
        return new LatLng(pi.y, pi.x);
    }

    public static SearchResult.PoiInfo getPoiInfo(JSONObject jsonObject) {
        PoiInfo poiInfo = new SearchResult.PoiInfo();
        String fullName = jsonObject.optString("name");
        poiInfo.name = fullName;
        poiInfo.x = StringUtils.toDouble(jsonObject.optString("lon"));
        poiInfo.y = StringUtils.toDouble(jsonObject.optString("lat"));
        return poiInfo;
    }

    /**
     * Copies the LatLng into a new PoiInfo, with longitude as x and latitude as y, and sets the
     * given name.
     */
    public static PoiInfo makePoiInfo(LatLng currentLatLng, String nearBeishanFullName) {
        PoiInfo poiInfo = new PoiInfo();
        poiInfo.name = nearBeishanFullName;
        poiInfo.x = currentLatLng.longitude;
        poiInfo.y = currentLatLng.latitude;
        return poiInfo;
    }


    public static String displayDistanceAndSplit(MapMediator mapMediator, LatLng poi, View poi_split, TextView poi_distance) {

        // Measures from the map's current location data to the point and formats the result with
        // getDistInstr. The split view is shown only together with the distance view, and only
        // when that view is non-null.
        MyLocationData myLoc = mapMediator.getMapCtrl().getLocationData();
        LatLng currentLatLng = new LatLng(myLoc.latitude, myLoc.longitude);
        float[] result = new float[3];
        Location.distanceBetween(currentLatLng.latitude, currentLatLng.longitude, poi.latitude, poi.longitude, result);
        RotateAnimation iv_zhishinanAnimation = new RotateAnimation(0f + 0f, result[1], Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        iv_zhishinanAnimation.setDuration(0);// 设置动画持续时间
        iv_zhishinanAnimation.setFillAfter(true);
        String juli = getDistInstr((int) result[0]);
        if (poi_distance != null) {
            poi_split.setVisibility(View.VISIBLE);
            poi_distance.setVisibility(View.VISIBLE);
            poi_distance.setText(juli);
        }
        return juli;
    }

    public static String displayDisplayAndBearing(MapMediator mapMediator, LatLng poi, View iv_juli, TextView poi_distance) {

        // Rotates the view around its own centre to the initial bearing from the current location
        // to the point, in degrees east of true north.
        MyLocationData myLoc = mapMediator.getMapCtrl().getLocationData();
        LatLng currentLatLng = new LatLng(myLoc.latitude, myLoc.longitude);
        float[] result = new float[3];
        Location.distanceBetween(currentLatLng.latitude, currentLatLng.longitude, poi.latitude, poi.longitude, result);
        RotateAnimation iv_zhishinanAnimation = new RotateAnimation(0f + 0f, result[1], Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        // With zero length and fillAfter set to true, the view jumps to the bearing and keeps it
        // after the animation ends.
        iv_zhishinanAnimation.setDuration(0);// 设置动画持续时间
        iv_zhishinanAnimation.setFillAfter(true);
        // The rotation starts even when poi_distance is null. Only the visibility changes depend
        // on it.
        iv_juli.startAnimation(iv_zhishinanAnimation);
        String juli = getDistInstr((int) result[0]);
        if (poi_distance != null) {
            iv_juli.setVisibility(View.VISIBLE);
            poi_distance.setVisibility(View.VISIBLE);
            poi_distance.setText(juli);
        }
        return juli;
    }

    public static String displayDisplayAndBearing1(MapMediator mapMediator, LatLng poi, ImageView iv_juli, TextView poi_distance) {

        MyLocationData myLoc = mapMediator.getMapCtrl().getLocationData();
        LatLng currentLatLng = new LatLng(myLoc.latitude, myLoc.longitude);
        float[] result = new float[3];
        Location.distanceBetween(currentLatLng.latitude, currentLatLng.longitude, poi.latitude, poi.longitude, result);
        Matrix matrix = new Matrix();
        // An ImageView applies its image matrix only with scale type MATRIX, so the type is set
        // before the matrix.
        iv_juli.setScaleType(ImageView.ScaleType.MATRIX);
        // The drawable must be a BitmapDrawable. Its intrinsic size, halved with integer division,
        // gives the pivot of the rotation.
        BitmapDrawable bmpDraw = (BitmapDrawable) iv_juli.getDrawable();
        matrix.postRotate(result[1], bmpDraw.getIntrinsicWidth() / 2, bmpDraw.getIntrinsicHeight() / 2);
        iv_juli.setImageMatrix(matrix);
        String juli = getDistInstr((int) result[0]);
        if (poi_distance != null) {
            iv_juli.setVisibility(View.VISIBLE);
            poi_distance.setVisibility(View.VISIBLE);
            poi_distance.setText(juli);
        }
        return juli;
    }

    /**
     * Builds an external web link with start and end as latitude and longitude. Names are
     * URL-encoded with the platform default charset, and the current time in milliseconds is added
     * as d.
     */
    public static String getDiDiUrl(PoiInfo start, PoiInfo end) {
        StringBuilder urlBuilder = new StringBuilder("http://webapp.diditaxi.com.cn/?channel=1204&maptype=soso&");
        urlBuilder.append("fromlat=").append(start.y);
        urlBuilder.append("&fromlng=").append(start.x);
        urlBuilder.append("&fromname=").append(URLEncoder.encode(start.name));
        urlBuilder.append("&tolat=").append(end.y);
        urlBuilder.append("&tolng=").append(end.x);
        urlBuilder.append("&toname=").append(URLEncoder.encode(end.name));
        urlBuilder.append("&d=").append(String.valueOf(System.currentTimeMillis()));
        return urlBuilder.toString();
    }

    /**
     * Returns the POI address when present, else defaultV.
     */
    public static String getPoiName4LongClick(AddressInfo addressInfo, String defaultV) {
        String result = defaultV;
        if (addressInfo != null && !TextUtils.isEmpty(addressInfo.poi_address)) {
            result = addressInfo.poi_address;
        }
        return result;
    }


    /**
     * Reads the same poi_address field as getPoiName4LongClick, with the same fallback to
     * defaultV.
     */
    public static String getPoiLocation4LongClick(AddressInfo addressInfo, String defaultV) {
        String result = defaultV;
        if (addressInfo != null && !TextUtils.isEmpty(addressInfo.poi_address)) {
            result = addressInfo.poi_address;
        }
        return result;
    }


    /**
     * Chooses the text by code. Code 2 keeps defaultV, and 1 gives dataLost. For code 0, what 2
     * formats into forMate the location if non-empty, else the neighbour's name when a neighbour
     * exists, else the address, and what 3 returns the raw address. Any other code or what keeps
     * defaultV, as does a null addressInfo.
     */
    public static String getPoiDetail(AddressInfo addressInfo, int what, String defaultV, String dataLost, String forMate) {
        String result = defaultV;
        if (addressInfo != null) {
            if (addressInfo.code == 2) {
                ;
            } else if (addressInfo.code == 1) {
                result = dataLost;
            } else if (addressInfo.code == 0) {
                if (what == 2) {
                    if (!TextUtils.isEmpty(addressInfo.poi_location)) {
                        result = String.format(forMate, addressInfo.poi_location);
                    } else {
                        if (addressInfo.poi_neibour != null) {
                            result = String.format(forMate, addressInfo.poi_neibour.name);
                        } else {
                            result = String.format(forMate, addressInfo.poi_address);
                        }
                    }
                } else if (what == 3) {
                    result = addressInfo.poi_address;
                }
            }
        }
        return result;
    }

    /**
     * Same code handling as getPoiDetail, but for what 2 the supplied poiAddress is formatted
     * instead of fields of addressInfo.
     */
    public static String getPoiAddressDetail(AddressInfo addressInfo, int what, String defaultV, String dataLost, String forMate, String poiAddress) {
        String result = defaultV;
        if (addressInfo != null) {
            if (addressInfo.code == 2) {
                ;
            } else if (addressInfo.code == 1) {
                result = dataLost;
            } else if (addressInfo.code == 0) {
                if (what == 2) {
                    // 长按只有一种
                    if (!TextUtils.isEmpty(poiAddress)) {
                        // The branch formats poiAddress only when it is not empty. Otherwise the
                        // result stays defaultV.
                        result = String.format(forMate, poiAddress);
                    }
                } else if (what == 3) {
                    result = addressInfo.poi_address;
                }
            }
        }
        return result;
    }

    /**
     * A missing point shows the network failure toast and returns false. Points closer than the
     * distance limit return false after their own toast. Only otherwise is the quick route handed
     * to the map manager, with true returned.
     */
    public static boolean quickNavigate(MapManager mapManager, String rpp, PoiInfo destPoi, PoiInfo srcPoi, Context context) {
        if (destPoi == null || srcPoi == null) {
            ToastUtils.show(context.getApplicationContext(), R.string.network_failure);
            return false;
        }
        float[] result = new float[3];
        LatLng cLatLng = MapUtil.getLatLng(destPoi);
        LatLng mLatLng = MapUtil.getLatLng(srcPoi);
        Location.distanceBetween(cLatLng.latitude, cLatLng.longitude, mLatLng.latitude, mLatLng.longitude, result);
        if (result[0] < 50) {
            // 提示小于50m 不支持快速路线规划
            ToastUtils.show(context.getApplicationContext(), "目的地就在您的附近");
            return false;
        }
        mapManager.go2quicknavigate(rpp, destPoi, srcPoi);
        return true;
    }

    /**
     * A line counts as rail only by a name prefix for metro, express rail, light rail or rail
     * transit.
     */
    public static boolean isDitie(String buslineName) {
        return (buslineName.startsWith("地铁") || buslineName.startsWith("快轨") || buslineName.startsWith("轻轨") || buslineName.startsWith("轨道")) ? true : false;
    }

    /**
     * Maps a transit mode name to an icon. Maglev and cable car share the metro icon, and any
     * unlisted name keeps the bus icon.
     */
    public static int getTransitIcon(String name) {
        int resId = R.drawable.gongjiao_checked;
        if ("公交".equals(name) || "快速公交".equals(name) || "市内换乘".equals(name) || "长途大巴".equals(name)) {
            resId = R.drawable.gongjiao_checked;
        } else if ("地铁".equals(name) || "磁悬浮".equals(name) || "索道".equals(name)) {
            resId = R.drawable.ditie;
        } else if ("轮渡".equals(name)) {
            resId = R.drawable.lundun_checked;
        } else if ("飞机".equals(name)) {
            resId = R.drawable.feiji_checked;
        } else if ("火车".equals(name)) {
            resId = R.drawable.huoche_checked;
        }
        return resId;
    }

    /**
     * Codes produced here are 0 for unknown, 1 for bus modes, 2 for train, 3 for plane or maglev,
     * 4 for ferry, and 6 for metro or cable car. This method never returns 5, though both icon
     * tables below accept it.
     */
    public static int getTransitType(String name) {
        int transitType = 0;
        if ("公交".equals(name) || "快速公交".equals(name) || "市内换乘".equals(name) || "长途大巴".equals(name)) {
            transitType = 1;
        } else if ("地铁".equals(name) || "索道".equals(name)) {
            transitType = 6;
        } else if ("轮渡".equals(name)) {
            transitType = 4;
        } else if ("飞机".equals(name) || "磁悬浮".equals(name)) {
            transitType = 3;
        } else if ("火车".equals(name)) {
            transitType = 2;
        }
        return transitType;
    }

    /**
     * Maps the codes from getTransitType to transfer icons, and unknown codes keep the walking
     * icon. This table differs from getHuanChengIcon only in the bus icon for code 1.
     */
    public static int getBusHuanChengIcon(int transitType) {
        int id = R.drawable.huancheng_buxing;
        switch (transitType) {
            case 0:
                id = R.drawable.huancheng_buxing;
                break;
            case 1:
                id = R.drawable.ic_huancheng_bus;
                break;
            case 2:
                id = R.drawable.huancheng_huoche;
                break;
            case 3:
                id = R.drawable.huancheng_feiji;
                break;
            case 4:
                id = R.drawable.huancheng_lundu;
                break;
            case 5:
                id = R.drawable.huancheng_jia;
                break;
            case 6:
                id = R.drawable.huancheng_ditieo;
                break;
        }
        return id;
    }

    public static int getHuanChengIcon(int transitType) {
        int id = R.drawable.huancheng_buxing;
        switch (transitType) {
            case 0:
                id = R.drawable.huancheng_buxing;
                break;
            case 1:
                id = R.drawable.huancheng_gongjiao;
                break;
            case 2:
                id = R.drawable.huancheng_huoche;
                break;
            case 3:
                id = R.drawable.huancheng_feiji;
                break;
            case 4:
                id = R.drawable.huancheng_lundu;
                break;
            case 5:
                id = R.drawable.huancheng_jia;
                break;
            case 6:
                id = R.drawable.huancheng_ditieo;
                break;
        }
        return id;
    }

    public static boolean isCityToCity(SearchResult.PoiInfo myPosition, SearchResult.PoiInfo destPoi) {
        // Compares the first four digits of the admin codes, so 110105 and 110108 match. A code of
        // 0 on either side means unknown and gives false.
        if (myPosition.adminCode != 0 && destPoi.adminCode != 0 && myPosition.adminCode / 100 != destPoi.adminCode / 100) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个点是不是在同一个城市
     */
    public static boolean isSameCity(SearchResult.PoiInfo myPosition, SearchResult.PoiInfo destPoi) {

        // Both codes must have six digits. For a municipality destination only the first two
        // digits are compared, otherwise the first four, so 110105 and 110229 count as one city
        // while 320102 and 320205 do not.
        if (myPosition != null && destPoi != null) {
            try {
                int num = Integer.valueOf(myPosition.adminCode);

                if (myPosition.adminCode < 100000 || myPosition.adminCode > 999999) {
                    return false;
                }

                if (destPoi.adminCode < 100000 || destPoi.adminCode > 999999) {
                    return false;
                }
                // Only the destination decides which prefix length is used.
                boolean zhixiacity = isZhiXiaCity(destPoi);
                if (zhixiacity) {
                    if (num / 10000 != destPoi.adminCode / 10000) {
                        return false;
                    }
                } else {
                    if (num / 100 != destPoi.adminCode / 100) {
                        return false;
                    }
                }
                return true;
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    /**
     * 判断是否为直辖市
     */
    public static boolean isZhiXiaCity(SearchResult.PoiInfo destPoi) {
        if (destPoi == null) {
            return false;
        }
        // Codes outside the six-digit range are never municipalities. Otherwise only the first two
        // digits are checked against the listed values.
        if (destPoi.adminCode < 100000 || destPoi.adminCode > 999999) {
            return false;
        }
        int num = destPoi.adminCode / 10000;
        switch (num) {
            case 11:
            case 12:// 北京市上海市天津市重庆市特别行政区
            case 31:
            case 50:
            case 81:
            case 82:
                return true;
            default:
                return false;
        }

    }


    /**
     * 由总分钟数计算到达时间
     */
    public static String getCarNaviArrivalTime(int totalMinute) {
        // Adds totalMinute to the current time for both the clock text and the day count. The
        // offset is int arithmetic, so it stays correct only up to 35791 minutes. At 23:30 with 90
        // minutes, the end falls one day later and the text reads "预计明天01:00到达".
        Date now = new Date();
        long nowTime = System.currentTimeMillis() + totalMinute * 60 * 1000;
        now.setTime(nowTime);
        GregorianCalendar begin = new GregorianCalendar();
        begin.setTimeInMillis(System.currentTimeMillis());
        GregorianCalendar end = new GregorianCalendar();
        end.setTimeInMillis(System.currentTimeMillis() + totalMinute * 60 * 1000);
        int start_day = getDaysBetween(begin, end);
        String dayDesc = getNaviDayDesc(start_day);

        String result = "";
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("HH:mm");
        String format_start = formatter.format(now);
        result = "预计" + dayDesc + format_start + "到达";
        return result;
    }

    /**
     * 由首班车时间，末班车时间，总秒数生成运营时间段描述
     */
    public static String getCrossTimeInfo(Date firstBusTime, Date lastBusTime, int totalTime) {
        // Mutates the caller's firstBusTime, moving it to a fixed calendar day so only its time of
        // day carries into the range. totalTime is in seconds.
        firstBusTime.setYear(2015);
        firstBusTime.setMonth(0);
        firstBusTime.setDate(0);
        long nowTime = firstBusTime.getTime();
        nowTime += totalTime * 1000;
        GregorianCalendar begin = new GregorianCalendar();
        begin.setTime(firstBusTime);
        GregorianCalendar end = new GregorianCalendar();
        end.setTimeInMillis(nowTime);
        // The day count between the first bus time and that time plus totalTime picks the suffix.
        // A span that crosses midnight once appends "(次日)" after "HH:mm-HH:mm".
        int start_day = getDaysBetween(begin, end);
        String dayDesc = getDayDesc(start_day);

        String result = "";
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("HH:mm");
        String format_start = formatter.format(firstBusTime);
        String format_end = formatter.format(lastBusTime);
        result = String.format("%s-%s%s", format_start, format_end, dayDesc);
        return result;
    }


    /**
     * 根据天数描述
     */
    public static String getNaviDayDesc(int n) {
        // 0 gives an empty string, and 1 and 2 give tomorrow and the day after. Larger counts give
        // a one-based day in Chinese numerals, so 3 becomes "(第四天)".
        String result = "";
        if (n == 0) {
        } else if (n == 1) {
            result += "明天";
        } else if (n == 2) {
            result += "后天";
        } else {
            // 计算中文
            Num2Rmb num2Rmb = new Num2Rmb();
            String han = num2Rmb.toHanStr(String.valueOf(n + 1));
            result = String.format("(第%s天)", han);
        }
        return result;
    }

    /**
     * Puts the two calendars in order, subtracts their day-of-year values and adds the length of
     * each year crossed. From the last day of a common year to the next first day this gives 1 -
     * 365 + 365 = 1. d1 is cloned before it is advanced, so the caller's calendars do not change.
     */
    public static int getDaysBetween(Calendar d1, Calendar d2) {
        if (d1.after(d2)) {
            Calendar swap = d1;
            d1 = d2;
            d2 = swap;
        }
        int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
        int y2 = d2.get(Calendar.YEAR);
        if (d1.get(Calendar.YEAR) != y2) {
            d1 = (Calendar) d1.clone();
            do {
                days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);// 得到当年的实际天数
                d1.add(Calendar.YEAR, 1);
            } while (d1.get(Calendar.YEAR) != y2);
        }
        return days;
    }

    /**
     * 根据天数描述
     */
    public static String getDayDesc(int n) {
        // Only 1 and 2 produce text, "(次日)" and "(第三天)". 0 and negative values give an empty
        // string.
        String result = "";
        if (n == 0) {
        } else if (n == 1) {
            result += "(次日)";
        } else if (n != 2) {
            // 大于两天的不在这里处理。
        } else {
            // 计算中文
            Num2Rmb num2Rmb = new Num2Rmb();
            String han = num2Rmb.toHanStr(String.valueOf(n + 1));
            result = String.format("(第%s天)", han);
        }
        return result;
    }

    /**
     * 数字转汉字
     */
    public static class Num2Rmb {
        /**
         * hanArr holds the Chinese numerals for digits 0 to 9. unitArr holds the place units,
         * indexed from the tens place upward.
         */
        private String[] hanArr = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        private String[] unitArr = {"十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千"};

        /**
         * Each digit maps through its character code minus 48, the code of '0'. Every digit except
         * the last, and except zeros, gets the unit for its place, so "123" becomes "一百二十三" and
         * "4" becomes "四". The method is private, yet the outer class can call it because nested
         * members share access.
         */
        private String toHanStr(String numStr) {
            String result = "";
            int numLen = numStr.length();
            for (int i = 0; i < numLen; i++) {
                int num = numStr.charAt(i) - 48;
                if (i != numLen - 1 && num != 0) {
                    result += hanArr[num] + unitArr[numLen - 2 - i];
                } else {
                    result += hanArr[num];
                }
            }
            return result;
        }
    } // end class Num2Rmb

    /**
     * Appends the URL unencoded after a custom scheme prefix and puts it in a VIEW intent marked
     * browsable. The caller is left to start the intent.
     */
    public static Intent getMSOIntent(String url) {
        String strUritemp = "msoapp://loadurl?url=" + url;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(strUritemp);
        intent.setData(contentUrl);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    /**
     * Marker with the kai icon at a new LatLng made from the point. No anchor or z-index is set.
     */
    public static Marker getXiaoShuiDi(LatLng point) {
        Marker mEEyeMarker = new Marker();
        mEEyeMarker.setPosition(LatLng.make(point.latitude, point.longitude));
        mEEyeMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.kai));
        return mEEyeMarker;
    }

    /**
     * Same as getXiaoShuiDi but with the jiao icon.
     */
    public static Marker getXiaoShuiDiHighlight(LatLng point) {
        Marker mEEyeMarker = new Marker();
        mEEyeMarker.setPosition(LatLng.make(point.latitude, point.longitude));
        mEEyeMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.jiao));
        return mEEyeMarker;
    }

    /**
     * Only an exact match with one of four full type strings counts. A type with other or
     * reordered segments gives false.
     */
    public static boolean isFengjing(PoiInfo poiInfo) {
        if ("风景名胜;风景名胜;省级景点#scenic|风景名胜;风景名胜".equals(poiInfo.type) || "文化/媒体;风景名胜#5A风景区#scenic|风景名胜;风景名胜".equals(poiInfo.type) || "文化/媒体;风景名胜#scenic|风景名胜;风景名胜".equals(poiInfo.type)
                || "风景名胜;风景名胜;世界遗产#scenic".equals(poiInfo.type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * write navi info to sdcard
     */
    public static void writeContinueNaviInfoToSdCard(PoiInfo naviIntent, SearchResult.PoiInfo endPoint, int naviType) {
        // Stores the start, end, travel type and current time as Gson JSON in navi/Navi.data under
        // the cache data path. The read and delete methods below build the same path on their own,
        // so all three must change together.
        ContinueNaviBean naviBean = new ContinueNaviBean();
        naviBean.startPoi = naviIntent;
        naviBean.endPoi = endPoint;
        naviBean.naviStartTime = System.currentTimeMillis();
        naviBean.type = naviType;
        String fileDir = QHAppFactory.getCacheDataPath() + File.separator + "navi" + File.separator;
        String fileName = "Navi.data";
        String fileContent = new Gson().toJson(naviBean);
        FileUtils.writeToSdCard(fileDir, fileName, fileContent);
    }

    /**
     * delete navi info file
     */
    public static void delContinueNaviInfoFromSdCard() {
        String filePath = QHAppFactory.getCacheDataPath() + File.separator + "navi" + File.separator + "Navi.data";
        FileUtils.deleteFromSdCard(filePath);
    }

    /**
     * read navi info from sdcard
     */
    public static ContinueNaviBean readContinueNaviInfoFromSdCard() {
        // Returns null when readBytes yields nothing or UTF-8 decoding fails. Malformed JSON makes
        // Gson throw, and that exception is not caught here.
        ContinueNaviBean naviBean = null;
        String filePath = QHAppFactory.getCacheDataPath() + File.separator + "navi" + File.separator + "Navi.data";
        byte[] body = FileUtils.readBytes(filePath);
        if (body != null && body.length > 0) {
            String bournBody = "";
            try {
                bournBody = new String(body, "utf-8");
            } catch (UnsupportedEncodingException e) {
                return naviBean;
            }
            Gson gson = new Gson();
            naviBean = gson.fromJson(bournBody, ContinueNaviBean.class);
        }
        return naviBean;
    }

    /**
     * A null location gives null. Otherwise x is the longitude, y the latitude, and the name and
     * address are copied.
     */
    public static PoiInfo getPoiInfo(LatLng latLng, String name, String address) {
        PoiInfo result = null;
        if (latLng == null) {
            return result;
        }
        result = new SearchResult.PoiInfo();
        result.x = latLng.longitude;
        result.y = latLng.latitude;
        result.name = name;
        result.address = address;
        return result;
    }

    public static PoiInfo getPoiInfo(LatLng latLng, String name) {
        PoiInfo result = null;
        if (latLng == null) {
            return result;
        }
        result = new SearchResult.PoiInfo();
        result.x = latLng.longitude;
        result.y = latLng.latitude;
        result.name = name;
        return result;
    }

    /**
     * Copies the SubPoi into a new PoiInfo by a Gson round trip, so only fields whose JSON names
     * match carry over. The name becomes parent(child), such as "Mall(North Gate)".
     */
    public static SearchResult.PoiInfo getSubPoiInfo(SearchResult.PoiInfo parentPoi, SearchResult.SubPoi childPoi) {
        Gson gson = new Gson();
        String json = gson.toJson(childPoi);
        SearchResult.PoiInfo subPoiInfo = gson.fromJson(json, SearchResult.PoiInfo.class);
        subPoiInfo.name = String.format("%s(%s)", parentPoi.name, childPoi.name);
        return subPoiInfo;
    }

    /**
     * Returns a new list with parking entries first, then exits. Null lists are skipped, so a POI
     * with neither gives an empty list.
     */
    public static List<SearchResult.SubPoi> getParksAndExits(PoiInfo poiInfo) {
        List<SearchResult.SubPoi> child = new ArrayList<SearchResult.SubPoi>();
        if (poiInfo.parking != null) {
            child.addAll(poiInfo.parking);
        }
        if (poiInfo.exiting != null) {
            child.addAll(poiInfo.exiting);
        }

        return child;
    }


    /**
     * Looks up by reflection the drawable field named prefix plus index, so ("icon_", 3) reads
     * R.drawable.icon_3. A missing field or any other failure returns 0.
     */
    public static int getLocalResId(String resIdPre, int indexId) {
        int icon = 0;
        try {
            icon = R.drawable.class.getField(resIdPre + indexId).getInt(null);
        } catch (Exception e) {
        }
        return icon;
    }

    public static int getLocalResId(String resId) {
        int icon = 0;
        try {
            icon = R.drawable.class.getField(resId).getInt(null);
        } catch (Exception e) {
        }
        return icon;
    }

    /**
     * Colours and sizes each part separately. The second span starts where the first ends, so "12"
     * and "km" get the ranges [0,2) and [2,4). Sizes are in dip because AbsoluteSizeSpan receives
     * true.
     */
    public static SpannableString buildSpanable(String first, String second, int firstColor, int secondColor,
                                                int firstSize, int secondSize) {
        SpannableString spannableString = new SpannableString(first + second);
        int start = 0;
        int end = first.length();
        spannableString.setSpan(new ForegroundColorSpan(firstColor), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(firstSize, true), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end = start + second.length();
        spannableString.setSpan(new ForegroundColorSpan(secondColor), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(secondSize, true), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Same as buildSpanable, with a third adjacent range after the second.
     */
    public static SpannableString buildSpanable1(String first, String second, String third, int firstColor,
                                                 int secondColor, int thirdColor, int firstSize, int secondSize, int thirdSize) {
        SpannableString spannableString = new SpannableString(first + second + third);
        int start = 0;
        int end = first.length();
        spannableString.setSpan(new ForegroundColorSpan(firstColor), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(firstSize, true), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end = start + second.length();
        spannableString.setSpan(new ForegroundColorSpan(secondColor), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(secondSize, true), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        end = start + third.length();
        spannableString.setSpan(new ForegroundColorSpan(thirdColor), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(thirdSize, true), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static SpannableString buildSpanableOneParams(String first, int firstColor, int firstSize) {
        SpannableString spannableString = new SpannableString(first);
        int start = 0;
        int end = first.length();
        spannableString.setSpan(new ForegroundColorSpan(firstColor), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(firstSize, true), start, end, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Rounds kilometres to one decimal and drops a zero decimal: 2345 gives {"2.3", " 公里后"}, and
     * 2950 rounds to 3.0 and gives "3". Distances of 1 to 999 metres stay whole. A distance of 0
     * or less leaves both elements null.
     */
    public static String[] getDistInstr5(int dist) {
        String[] strDist = new String[2];
        StringBuilder sb = new StringBuilder();

        if (dist >= 1000) {
            double tmpDis = (double) dist / 1000;
            tmpDis = (double) Math.round(tmpDis * 10) / 10;

            if (tmpDis * 10 % 10 == 0) {
                sb.append((int) tmpDis);
            } else {
                sb.append(tmpDis);
            }

            strDist[0] = sb.toString();
            strDist[1] = " 公里后";
        } else if (dist > 0 && dist < 1000) {
            sb.append(dist);

            strDist[0] = sb.toString();
            strDist[1] = " 米后";
        }

        return strDist;
    }

    /**
     * Matches an optionally signed decimal with one to five fraction digits and an integer part of
     * at most 180, the shape of a latitude or longitude value.
     */
    static Pattern pattern = Pattern.compile("[\\-\\+]?(0?\\d{1,2}\\.\\d{1,5}|1[0-7]?\\d{1}\\.\\d{1,5}|180\\.0{1,5})");

    /**
     * buildDetailUrl fills %s with the Gson JSON of a default POI, inserted without URL encoding.
     */
    public static String API_DETAIL_ENTRY = "360map://com.qihoo.shenbian.poidetail/?detail_default=%s";

    /**
     * Fills the lookup map on first use and returns null for an unlisted style. The first style
     * maps to two codes, "0,1".
     */
    public static String convertHotelStyle(String hotel_style) {
        if (hotelStyleMap == null) {
            hotelStyleMap = new HashMap<String, String>();
            hotelStyleMap.put("经济型", "0,1");
            hotelStyleMap.put("舒适型", "3");
            hotelStyleMap.put("高档型", "4");
            hotelStyleMap.put("豪华型", "5");
        }
        return hotelStyleMap.get(hotel_style);
    }

    private static HashMap<String, String> hotelStyleMap;

    public static boolean isListEmpty(List list) {
        return (list == null || list.size() == 0);
    }

    /**
     * 允许备用的地址信息
     * 商圈->thorough_fare->街道->浓缩的地址
     */
    public static String buildShortAddr(QHAddress qhAddress) {
        // Returns at the first non-empty field in the listed order. The last step returns the
        // formatted location without a check, so the result may still be empty.
        String result = "";

        if (null == qhAddress) {
            return result;
        }

        if (!TextUtils.isEmpty(qhAddress.getBusinessAreas())) {
            return qhAddress.getBusinessAreas();
        }

        if (!TextUtils.isEmpty(qhAddress.getThoroughfare())) {
            return qhAddress.getThoroughfare();
        }

        if (!TextUtils.isEmpty(qhAddress.getStreet())) {
            return qhAddress.getStreet();
        }

        return qhAddress.getFormatedLocation();
    }

    // 创建一个精简的地址信息.备用
    public static String buildShortAddr(SearchResult.PoiInfo poiInfo) {
        // A null POI gives null, and a non-empty business area name is returned as is.
        String result;
        if (poiInfo == null) {
            result = null;
            return result;
        }
        // 1:商圈
        if (!TextUtils.isEmpty(poiInfo.b_area_name)) {
            result = poiInfo.b_area_name;
            return result;
        }

        // 2:去除市区信息
        String city = null;
        // When city and area are equal, only one copy forms the prefix. Otherwise the address must
        // begin with both, city first.
        if (!TextUtils.isEmpty(poiInfo.city) && !TextUtils.isEmpty(poiInfo.area)) {
            if (poiInfo.city.equals(poiInfo.area)) {
                city = poiInfo.city;
            } else {
                city = poiInfo.city + poiInfo.area;
            }
        }
        // The prefix is removed only when the address starts with it and at least five characters
        // remain. City "北京市", area "海淀区" and address "北京市海淀区中关村大街1号" leave "中关村大街1号". A shorter
        // remainder falls back to the full address.
        if (TextUtils.isEmpty(city) || !poiInfo.address.startsWith(city)) {
            result = poiInfo.address;
            return result;
        } else {
            result = poiInfo.address.substring(city.length(), poiInfo.address.length());
            if (result.length() < 5) {
                result = poiInfo.address;
            }
            return result;
        }

    }

    // 创建一个普通的搜索的错误原因
    public static int buildFailSearchHint(SearchResult result) {
        // Returns -1 for a null result, 0 for status 1005, and a string resource otherwise.
        // showToastWhenFailIfNeed ignores values of zero or less, so the first two cases show no
        // toast.
        int message;
        if (result == null) {
            message = -1;
            return message;
        }
        if (result.getStatus() == 1005) {
            message = 0;
        } else if (result.getStatus() == 0) {
            message = R.string.search_no_result;
        } else {
            // fetch error data.
            message = R.string.search_network_fail;
        }
        return message;
    }

    /**
     * 失败时按需提示
     *
     * @param context context
     * @param hint    提示文案的资源id, 不大于0时不提示
     */
    public static void showToastWhenFailIfNeed(Context context, int hint) {
        if (context == null || hint <= 0) {
            return;
        }
        ToastUtils.show(context, hint);
    }

    /**
     * 截取原始list中前end个数据组成新的list
     *
     * @param originList 原始list
     * @param end        结束位置
     */
    public static List subList(List originList, int end) {
        // Copies the references of the first end items. An end above the list size throws
        // IndexOutOfBoundsException, and an end of zero or less gives an empty list.
        List resultList = new ArrayList();
        for (int index = 0; index < end; index++) {
            resultList.add(originList.get(index));
        }
        return resultList;

    }

    /**
     * 清空markerlist
     */
    public static void clearMarkList(List<MarkerInfo> markList) {
        // Removes each marker and default AOI from the map before clearing the list, skipping null
        // entries. A null list is ignored.
        if (markList != null) {
            for (MarkerInfo markerInfo : markList) {
                if (markerInfo != null && markerInfo.marker != null) {
                    markerInfo.marker.remove();
                }
                if (markerInfo != null && markerInfo.defaultAoi != null) {
                    markerInfo.defaultAoi.remove();
                }
            }
            markList.clear();
        }
    }

    public static boolean isNullLatLon(LatLng latLng) {
        try {
            // Either coordinate being exactly 0 counts as unset. A null latLng throws inside the
            // try and returns false.
            if (latLng.longitude == 0 || latLng.latitude == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNullAddress(String address) {
        try {
            // The literal text "null" counts as empty as well.
            if (TextUtils.isEmpty(address) || TextUtils.equals(address, "null")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isBadAddress(Context context, String address) {
        try {
            // Also rejects the network_failure, data_missing, point_on_map and fetch_data texts,
            // so an address that still shows one of them counts as bad. The empty check runs
            // first, so a null context only matters for non-empty input, where the caught
            // exception gives false.
            if (TextUtils.isEmpty(address) || TextUtils.equals(address, "null") || TextUtils.equals(address, context.getResources()
                            .getString(R.string.network_failure)) || TextUtils.equals
                    (address, context.getResources().getString
                            (R.string.data_missing)) || TextUtils.equals(address, context.getResources().getString(R.string.point_on_map))
                    || TextUtils.equals(address, context.getResources().getString(R.string.fetch_data))) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any Throwable while building or serialising the POI yields an empty URL.
     */
    public static String buildDetailUrl(SingleAndDetailInfo singleAndDetailInfo) {
        String url = "";
        try {
            DefaultListBean.Poi defaultPoi = buildDefaultPoi(singleAndDetailInfo);
            Gson gson = new Gson();
            String defaultStr = gson.toJson(defaultPoi);
            url = String.format(API_DETAIL_ENTRY, defaultStr);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * A failure midway keeps the fields already copied, because the catch returns the partly
     * filled POI.
     */
    public static DefaultListBean.Poi buildDefaultPoi(SingleAndDetailInfo singleAndDetailInfo) {
        DefaultListBean.Poi poi = new DefaultListBean.Poi();
        PoiInfo poiInfo = singleAndDetailInfo.poiInfo;
        if (poiInfo != null) {
            try {
                // construct responce
                if (singleAndDetailInfo.result != null) {
                    poi.result = singleAndDetailInfo.result;
                }

                poi.setName(poiInfo.name);
                poi.setAddress(poiInfo.address);
                poi.setX(String.valueOf(poiInfo.x));
                poi.setY(String.valueOf(poiInfo.y));
                // busline
                if (poiInfo.busline != null && poiInfo.busline.size() > 0) {
                    // Each bus line is copied field by field into a new list bean.
                    List<DefaultListBean.Poi.BusLine> buslineArr = new ArrayList();
                    for (int i = 0; i < poiInfo.busline.size(); i++) {
                        SearchResult.Busline busline = poiInfo.busline.get(i);
                        DefaultListBean.Poi.BusLine addLine = new DefaultListBean.Poi.BusLine();
                        addLine.id = busline.id;
                        addLine.name = busline.name;
                        addLine.startname = busline.startname;
                        addLine.endname = busline.endname;
                        addLine.starttime = busline.starttime;
                        addLine.endtime = busline.endtime;
                        addLine.totalprice = busline.totalprice;
                        buslineArr.add(addLine);
                    }
                    poi.setBusline(buslineArr);
                }
                // ext
                if (poiInfo.ext != null) {
                    DefaultListBean.Poi.Ext ext = new DefaultListBean.Poi.Ext();
                    ext.setSuspicious(poiInfo.ext.suspicious);
                    poi.ext = ext;
                }
                // history and park records.
                String poiAlias = singleAndDetailInfo.poiAlias;
                String poiDate = singleAndDetailInfo.poiDate;
                // Only records saved under the parking alias get the parking list and the index of
                // the entry with the matching date.
                if (TextUtils.equals(poiAlias, "停车地点")) {
                    poi.parkingIndex = HistoryManager.getHistoryManager().indexOfParkingByDate(poiDate);
                    poi.parkingItems = HistoryManager.getHistoryManager().getParkingItems();
                }

                // construct flag
                poi.suspend = poiInfo.suspend;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return poi;
    }

    /**
     * Formatting and reparsing "HH:mm" puts now and both bounds on the same base day, so only the
     * time of day is compared. The bounds are exclusive, so 03:00 itself falls in neither this
     * window nor isEarlyMoring's.
     */
    public static boolean isEarliestMoring() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
        Date now = null;
        Date beginTime = null;

        Date endTime = null;
        try {
            now = df.parse(df.format(new Date()));
            beginTime = df.parse("00:01");

            endTime = df.parse("03:00");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return belongCalendar(now, beginTime, endTime);
    }

    public static boolean isEarlyMoring() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
        Date now = null;
        Date beginTime = null;

        Date endTime = null;
        try {
            now = df.parse(df.format(new Date()));
            beginTime = df.parse("03:00");

            endTime = df.parse("06:00");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return belongCalendar(now, beginTime, endTime);
    }

    public static boolean isLateMoring() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
        Date now = null;
        Date beginTime = null;

        Date endTime = null;
        try {
            now = df.parse(df.format(new Date()));
            beginTime = df.parse("06:00");

            endTime = df.parse("10:00");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return belongCalendar(now, beginTime, endTime);
    }


    /**
     * The 23:59 end is exclusive, so that last minute before midnight does not count as night.
     */
    public static boolean isNight() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");//设置日期格式
        Date now = null;
        Date beginTime = null;

        Date endTime = null;
        try {
            now = df.parse(df.format(new Date()));
            beginTime = df.parse("20:00");

            endTime = df.parse("23:59");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return belongCalendar(now, beginTime, endTime);
    }

    /**
     * 判断时间是否在时间段内
     */
    private static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        // Both comparisons are strict, so a time equal to either bound is outside the range.
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);

        Calendar end = Calendar.getInstance();
        end.setTime(endTime);

        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Copies every result into a new SearchResultList.
     */
    public static List<PoiInfo> filterSearchList(SearchResult poiSearchResult) {
        SearchResultList<PoiInfo> temp = new SearchResultList<PoiInfo>();
        temp.addAll(poiSearchResult.getList());
        return temp;
    }


    /**
     * A POI with a pid is keyed as #pid#. Otherwise the name and coordinates form the key, such as
     * "#Cafe#116.3#39.9#". Any exception is printed and null is returned.
     */
    public static String getCachedKey(PoiInfo poiInfo) {
        String key = null;
        try {
            if (!TextUtils.isEmpty(poiInfo.pid)) {
                key = String.format("#%s#", poiInfo.pid);
            } else {
                key = String.format("#%s#%s#%s#", poiInfo.name, String.valueOf(poiInfo.x), String.valueOf(poiInfo.y));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Uses pguid instead of pid, with the same name-and-coordinates fallback as the PoiInfo
     * overload.
     */
    public static String getCachedKey(DefaultListBean.Poi poi) {
        String key;
        if (!TextUtils.isEmpty(poi.pguid)) {
            key = String.format("#%s#", poi.pguid);
        } else {
            key = String.format("#%s#%s#%s#", poi.name, String.valueOf(poi.x), String.valueOf(poi.y));
        }
        return key;
    }

    public static String getRoutineCacheKey(DefaultListBean.Poi poi) {
        // Uses only the coordinates, with no trailing '#', such as "#116.3#39.9".
        return String.format("#%s#%s", String.valueOf(poi.x), String.valueOf(poi.y));
    }


    public static String getImgSuffex(QHLaneInfo.QHLane qhLane, QHLaneInfo mQhLaneInfo) {
        // Lit lanes get "_" plus the light lane type, and other lanes get no suffix.
        return qhLane.isLight() ? String.format("_%s", String.valueOf(mQhLaneInfo.getLightLaneType())) : "";
    }

    public static String getRawDirData(Activity context, int path) {
        String strReturn = "";
        // Copies the raw resource byte by byte and decodes it with the platform default charset.
        // After an IOException the empty string is returned.
        InputStream in_s = context.getResources().openRawResource(path);
        ByteArrayOutputStream out_stream = new ByteArrayOutputStream();

        try {
            for (int ctr = in_s.read(); ctr != -1; ctr = in_s.read()) {
                out_stream.write(ctr);
            }
            in_s.close();
            strReturn = out_stream.toString();
            out_stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return strReturn;
    }

    public static HashMap<String, String> getGeneralSearchParams() {
        // Returns a new map on each call, so callers may add their own parameters.
        HashMap<String, String> pois = new HashMap<String, String>();
        pois.put("business_switch", "1");

        return pois;
    }


    public static boolean isGpsWeak(int levelNum) {
        // Levels below 3 count as weak.
        return levelNum < 3;
    }

    public static boolean isSpecialCoolPad() {
        // Matches one exact brand and product pair, ignoring case.
        if (Build.BRAND.equalsIgnoreCase("coolpad") && Build.PRODUCT.equalsIgnoreCase("coolpad8675-A")) {
            return true;
        }
        return false;
    }
    public static boolean isDefaultMe() {
        try {
            // Reads another package's shared preferences file and returns true only when its
            // amp_map entry is 3. A missing file, a missing key or any other exception returns
            // false.
            FileInputStream fis = new FileInputStream("/data/data/com.qihoo.osassistant/shared_prefs/iot_robot.xml");
            HashMap<String, ?> readMapXml = XmlUtils.readMapXml(fis);
            if (readMapXml != null && (Integer)(readMapXml.get("amp_map")) == 3) {
                return true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void popMapChooser(Context context, VoiceHelperNaviInfo naviInfo) {
        // Sends the navigation info as Gson JSON under the "poi" extra in an implicit broadcast. A
        // null context sends nothing.
        if (context != null) {
            Gson gson = new Gson();
            String naviInfoJson = gson.toJson(naviInfo);
            Intent intent = new Intent();
            intent.putExtra("poi", naviInfoJson);
            intent.setAction("intent.action.naviplugin_navi");
            intent.addCategory("android.intent.category.DEFAULT");
            context.sendBroadcast(intent);
        }
    }

    //精简后PoiInfo
    public static PoiInfo getSimplePoiInfo(PoiInfo poiInfo) {
        // New PoiInfo with only the name, address and coordinates copied.
        PoiInfo back = new PoiInfo();
        back.name = poiInfo.name;
        back.address = poiInfo.address;
        back.x = poiInfo.x;
        back.y = poiInfo.y;
        return back;
    }


    /**
     * pattern3 is a regular expression for an existing dm/width_height_/ size segment. pattern1
     * and pattern2 are host fragments, and they are also used as regular expressions by
     * replaceFirst.
     */
    private static String pattern3 = "dm/[\\d]+_[\\d]+_/";
    private static String pattern1 = ".qhimg.com";
    private static String pattern2 = ".qhimgs3.com";

    /**
     * For URLs on either image host, any size segment is stripped and a 750_400 one is inserted
     * after the host, so a path /dm/100_100_/t01.jpg becomes /dm/750_400_/t01.jpg. Without a size
     * segment the new one is inserted directly. Other URLs and empty input give null.
     */
    public static String parseBigImg(String photo_url) {
        String big_img = null;
        if (TextUtils.isEmpty(photo_url)) {
            return null;
        }
        if (photo_url.contains(pattern1) || photo_url.contains(pattern2)) {
            Pattern patternCompiled3 = Pattern.compile(pattern3);
            if (patternCompiled3.matcher(photo_url).find()) {
                String tmp_img = photo_url.replaceFirst(pattern3, "");
                if (!TextUtils.isEmpty(tmp_img)) {
                    if (tmp_img.contains(pattern1)) {
                        big_img = tmp_img.replaceFirst(pattern1, ".qhimg.com/dm/750_400_");
                        return big_img;
                    } else if (tmp_img.contains(pattern2)) {
                        big_img = tmp_img.replaceFirst(pattern2, ".qhimgs3.com/dm/750_400_");
                        return big_img;
                    }
                }
            }
            Pattern patternCompiled = Pattern.compile(pattern1);
            if (patternCompiled.matcher(photo_url).find()) {
                big_img = photo_url.replaceFirst(pattern1, ".qhimg.com/dm/750_400_");
                return big_img;
            } else {
                Pattern patternCompiled2 = Pattern.compile(pattern2);
                if (patternCompiled2.matcher(photo_url).find()) {
                    big_img = photo_url.replaceFirst(pattern2, ".qhimgs3.com/dm/750_400_");
                    return big_img;
                }
            }
        }
        return big_img;
    }

    public static boolean isLocEqual(LatLng loc1, LatLng loc2){
        // Uses exact double equality. Null on either side gives false.
        return loc1 != null && loc2 != null && loc1.latitude == loc2.latitude && loc1.longitude == loc2.longitude;
    }

    public static void initLocationSignature(Context context) {
    }

    /**
     * Initialises the search SDK with the key from SecureUtils. A null context does nothing, and
     * any exception is printed and ignored.
     */
    public static void initSearchSignature(Context context) {
        if (context != null) {
            try {
                Search.init(context, SecureUtils.getInstance().getAccessKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as initSearchSignature, but for the geocoder.
     */
    public static void initGeoSignature(Context context) {
        if (context != null) {
            try {
                GeocodeSearch.init(context, SecureUtils.getInstance().getAccessKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
