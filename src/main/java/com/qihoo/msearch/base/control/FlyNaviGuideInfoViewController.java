/*
 * Drives the turn-by-turn guide panel for a fly-navigation screen. It turns each guidance update
 * into a turn icon, an action verb, a road label and a distance text, and decides whether a
 * junction image is shown. showGuideInfoInView is the entry point: it forwards speed, time and
 * distance to the mediator, then showGuideInfo queues show or hide and CHANGE_TRUN messages on
 * mHandler, whose handleMessage writes the views. Route-plan, yaw and start callbacks set
 * isRoutePlanSucess, which controls whether the junction image and lane info appear.
 * switchShiJingGuideInfoViews points the view fields at one of two layouts and copies the current
 * texts across, and reinitMainView rebinds everything to a new root view from the cached fields.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.GuideResource;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.MyLocationData;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHLaneInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.navi.QHSignInfo;

/**
 * 路线规划完成之后显示导航引导信息
 */
@SuppressLint("NewApi")
public class FlyNaviGuideInfoViewController extends ViewController<RelativeLayout> implements ShijingConstant,
        OnClickListener {
    /**
     * Message codes handled by mHandler next to the show and hide codes taken from the implemented
     * constants interface; their values must not collide with those.
     */
    private static final int LOADING_GPS = 5;
    /**
     * CHANGE_TRUN carries the turn icon resource id in arg1 and the QHGuideInfo in obj.
     */
    private static final int CHANGE_TRUN = 6;
    /**
     * ON_LIGHT_CHANGED carries a Boolean in obj, where true selects the dark styling.
     */
    private static final int ON_LIGHT_CHANGED = 7;
    private ImageView viewCrossImg;
    private ImageView viewCrossClose;
    private View mViewCrossImgContainer;
    private ImageView viewTurnType;
    private TextView textViewCrossDist;
    private TextView textViewRoadName;
    /**
     * Latest guide info passed to showGuideInfoInView. It is stored even when no view is bound
     * yet, so getGuideInfo always returns the newest update.
     */
    private QHGuideInfo guideInfo;
    /**
     * Rounded copy of the junction background image. It is kept across messages so reinitMainView
     * can put it back without decoding the file again.
     */
    private Drawable crossImg;
    /**
     * Arrow overlay, drawn as the foreground of viewCrossImg on top of crossImg.
     */
    private Drawable arrowImg;
    /**
     * File path of the junction image last decoded. A match with the incoming path skips decoding,
     * and an empty value forces a decode.
     */
    private String strCrossRes;
    /**
     * Last action verb written into tv_enter; reinitMainView restores it.
     */
    private String strEnter;
    /**
     * File path of the arrow image last loaded. A new path marks a new junction and clears
     * mClickCrossClose.
     */
    private String strArrowRes;
    /**
     * Road label produced by CHANGE_TRUN. It may be replaced by a fixed label for tunnels, toll
     * stations, roundabouts and similar points.
     */
    private String nextRoadName;

    /**
     * Spannable distance text, kept so reinitMainView can restore it on a new view.
     */
    private SpannableString guideDistString;
    private SpannableString nextRoadNameTemp;
    /**
     * Static, so it is shared by every instance. The first guidance update plays the start
     * announcement, and nothing in this class sets it back to true.
     */
    public static boolean isFlyFistplay = true;
    private boolean isDistance = true;
    /**
     * Gates the junction image and the lane info. onStartNavigate and onRoutePlanSuccess set it to
     * true, and onYawn sets it to false.
     */
    private boolean isRoutePlanSucess;
    /**
     * Whether the junction layout is meant to be active. It is passed to the camera offset and
     * compass adjustments and read by reinitMainView.
     */
    private boolean isCrossingVisible;
    /**
     * Blocks SHOW_SHIJING while true; initVars resets it to false.
     */
    private boolean isUserHideShijing = false;
    /**
     * Set by the close button. It is cleared only when a new arrow path arrives, so a closed
     * junction image stays closed for the current junction only.
     */
    private boolean mClickCrossClose;
    /**
     * True when the last update had a junction image on a planned route. RESHOW_SHIJING acts only
     * while this is set.
     */
    private boolean isShijingAutualExist = false;
    /**
     * initVars sets this to true and nothing else in the class changes it, so LOADING_GPS messages
     * after init hide the loading text.
     */
    private boolean isGPSavailable;
    /**
     * Mirrors the loading text's visibility so reinitMainView can restore it.
     */
    private boolean isGPSLoadingVisible;

    /**
     * Turn icon resource currently shown, after CHANGE_TRUN has made its substitutions. Used again
     * by reinitMainView and switchShiJingGuideInfoViews.
     */
    private int resTurn;
    private RelativeLayout rl_guide;
    private RelativeLayout rl_my_titlebar;
    private ImageView iv_guide_back;
    private ImageView iv_battery_charging;
    private TextView tv_battery_per;
    /**
     * Both divider fields are bound to the same view id in initAfterSetMainView; only
     * guidePanelDivider is restyled for day and night.
     */
    private View guidePanelDivider;
    private View guidepaneldivider;
    private TextView tv_navi_time;
    private TextView loading_GPS;
    private ImageView iv_satelite;
    private ImageView iv_voice_hint;
    private TextView tv_satelite;
    private TextView tv_enter;
    /**
     * Once true, every camera offset and junction resize call in this class is skipped.
     */
    private boolean isNaviExit;
    /**
     * Read from the "shijingdisplay" setting (default true) when the view is set. While false, the
     * junction layout is never switched in.
     */
    private boolean isSetShijingDisplay;
    private boolean isMoni;
    /**
     * Last value from ON_LIGHT_CHANGED. Night resources are used only when this is true and the
     * mediator is not in fly-navi state.
     */
    private boolean isDark;
    /**
     * ARGB colours for the satellite text: green when the count is at least 3, red otherwise.
     */
    private int satehint_green = 0xff3ed488;
    private int satehint_red = 0xffdd0000;
    /**
     * Satellite state cached for view rebinding: text label, raw count and icon resource.
     */
    private String sateliteNum;
    private int satelliteNum;
    private int sateliteIcon;
    private View guidePanelContainer;
    /**
     * Every use is guarded by a null check. It sizes the junction container and shifts the map
     * camera.
     */
    private ShiJingDisplayHandler shiJingDisplayHandler;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Branches are chosen by msg.what. Every branch except LOADING_GPS catches its own
        // exceptions, so one failing update does not stop later messages.
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_SHIJING) {
                try {
                    // This local takes the snapshot carried by the message and hides the guideInfo
                    // field inside this branch.
                    QHGuideInfo guideInfo = (QHGuideInfo) msg.obj;
                    MapView mapView = mapMediator.getMapViewController().getMapView();
                    // Resizes the container against the map view before deciding visibility.
                    if(shiJingDisplayHandler != null && !isNaviExit) {
                        shiJingDisplayHandler.adjustShijingSize(mViewCrossImgContainer, mapView);
                    }
                    if (TextUtils.isEmpty(strCrossRes) || !strCrossRes.equals(guideInfo.getCrossImgName())) {
                        // createFromPath returns null when the file cannot be read or decoded. The
                        // branch then returns and leaves the previous images in place.
                        crossImg = Drawable.createFromPath(guideInfo.getCrossImgName());
                        if(crossImg == null){
                            return;
                        }
                        final BitmapDrawable bd = (BitmapDrawable)crossImg;
                        if(bd == null){
                            LogUtils.d("bd is null");
                            return;
                        }
                        final Bitmap bm = bd.getBitmap();
                        // Corner radius is 3 dp in pixels; for example, at a density of 2 it is 6
                        // px.
                        Bitmap deal = setRoundedCorner(bm, DisplayUtils.dp2px(3));
                        crossImg = new BitmapDrawable(deal);
                        // The path is recorded only after a successful decode, so a failed file is
                        // tried again on the next message.
                        strCrossRes = guideInfo.getCrossImgName();
                    }
                    if (TextUtils.isEmpty(strArrowRes) || !strArrowRes.equals(guideInfo.getArrowImgName())) {
                        arrowImg = Drawable.createFromPath(guideInfo.getArrowImgName());
                        LogUtils.d("crossImg3"+guideInfo.getArrowImgName());
                        final BitmapDrawable bd = (BitmapDrawable)crossImg;
                        if(bd == null){
                            LogUtils.d("bd is null");
                            return;
                        }
                        final Bitmap bm = bd.getBitmap();
                        Bitmap deal = setRoundedCorner(bm, DisplayUtils.dp2px(3));
                        crossImg = new BitmapDrawable(deal);
                        // Records the arrow path. A change means a new junction, so the close flag
                        // is reset below and the image may show again.
                        strArrowRes = guideInfo.getArrowImgName();
                        mClickCrossClose = false;
                    }
                    // Both images are needed because the arrow is drawn as the foreground over the
                    // junction background.
                    if (crossImg != null && arrowImg != null) {
                        viewCrossImg.setBackgroundDrawable(crossImg);
                        viewCrossImg.setImageDrawable(arrowImg);
                        // The image is shown only if the user has not hidden it, it was not closed
                        // for this junction, and the setting allows it.
                        if (!isUserHideShijing && !mClickCrossClose && isSetShijingDisplay) {
                            // The container view itself stays GONE. What changes is which set of
                            // guide views the fields point to, through the switch call below.
                            mViewCrossImgContainer.setVisibility(View.GONE);
                            switchShiJingGuideInfoViews(mViewCrossImgContainer, true);
                            mapMediator.reshowWholeLaneInfo();
                            mapMediator.cancelRecommentParkingView();
                            // Must be set before adjustCameraOffset reads it on the next line.
                            isCrossingVisible = true;
                            if(shiJingDisplayHandler != null && !isNaviExit) {
                                shiJingDisplayHandler.adjustCameraOffset(viewCrossImg,isCrossingVisible,mapView,mapMediator.getMapCtrl());
                            }
                        }

                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            } else if (msg.what == HIDE_SHIJING) {
                try {
                    mViewCrossImgContainer.setVisibility(View.GONE);
                    switchShiJingGuideInfoViews(mViewCrossImgContainer, false);
                    mapMediator.reshowWholeLaneInfo();
                    isCrossingVisible = false;
                    isDistance = true;
                    if(shiJingDisplayHandler != null && !isNaviExit) {
                        shiJingDisplayHandler.adjustCameraOffset(viewCrossImg, isCrossingVisible, mapMediator.getMapViewController().getMapView(), mapMediator.getMapCtrl());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (msg.what == RESHOW_SHIJING) {
                try {
                    if (isShijingAutualExist) {
                        MapView mapView = mapMediator.getMapViewController().getMapView();
                        if(shiJingDisplayHandler != null && !isNaviExit) {
                            shiJingDisplayHandler.adjustShijingSize(mViewCrossImgContainer, mapView);
                        }
                        if (!mClickCrossClose && isSetShijingDisplay) {
                            isCrossingVisible = true;
                            mViewCrossImgContainer.setVisibility(View.GONE);
                            switchShiJingGuideInfoViews(mViewCrossImgContainer, true);
                            mapMediator.reshowWholeLaneInfo();
                            mapMediator.cancelRecommentParkingView();
                            if(shiJingDisplayHandler != null && !isNaviExit) {
                                shiJingDisplayHandler.adjustCameraOffset(viewCrossImg,isCrossingVisible,mapMediator.getMapViewController().getMapView(),mapMediator.getMapCtrl());
                            }
                        }
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            } else if (msg.what == USER_HIDE_SHIJING) {
                try {
                    mViewCrossImgContainer.setVisibility(View.GONE);
                    switchShiJingGuideInfoViews(mViewCrossImgContainer, false);
                    mapMediator.reshowWholeLaneInfo();
                    isCrossingVisible = false;
                    isDistance = true;
                    if(shiJingDisplayHandler != null && !isNaviExit) {
                        shiJingDisplayHandler.adjustCameraOffset(viewCrossImg, isCrossingVisible, mapMediator.getMapViewController().getMapView(), mapMediator.getMapCtrl());
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }

            } else if(msg.what == LOADING_GPS){
                if(isGPSavailable){
                    loading_GPS.setVisibility(View.GONE);
                    isGPSLoadingVisible = false;
                }else{
                    loading_GPS.setText(R.string.gps_isloading);
                    isGPSLoadingVisible = true;
                }
            }else if(msg.what == CHANGE_TRUN){
                try {
                    tv_enter.setVisibility(View.VISIBLE);
                    // Starts from the icon chosen in showGuideInfoInView; the branches below may
                    // replace it.
                    resTurn = msg.arg1;
                    QHGuideInfo guideInfo = (QHGuideInfo) msg.obj;
                    nextRoadName = guideInfo.getNextRoadName();
                    int guideDist = guideInfo.getCrossDist();

                    // A TextView must be selected for its marquee scrolling to run when the layout
                    // enables it.
                    textViewRoadName.setSelected(true);

                    // Tunnel icon: at 1000 m or more it is shown as the generic icon 9 with "进入"
                    // and the real road name. Example: 1500 m gives icon 9, while 800 m keeps the
                    // tunnel icon with "经过" and the label "隧道".
                    if (resTurn == R.drawable.fly_navi_icon_16) {
                        if (guideDist >= 1000) {
                            if (tv_enter != null) {
                                strEnter = "进入";
                                tv_enter.setText(strEnter);
                            }

                            resTurn = R.drawable.fly_navi_icon_9;
                        } else {
                            if (tv_enter != null) {
                                String strEnter = "经过";
                                tv_enter.setText(strEnter);
                            }
                            nextRoadName = "隧道";
                        }
                    } else if (resTurn == R.drawable.fly_navi_icon_17) { // 服务区
                        if (tv_enter != null) {
                            String strEnter = "经过";
                            tv_enter.setText(strEnter);
                        }


                        nextRoadName = "服务区";
                    } else if (resTurn == R.drawable.fly_navi_icon_19) {
                        if (tv_enter != null) {
                            String strEnter = "经过";
                            tv_enter.setText(strEnter);
                        }

                    } else if (resTurn == R.drawable.fly_navi_icon_18) { // 收费站
                        // Toll station check uses strictly more than 3000 m. Example: 3001 m gives
                        // icon 9 with "进入", while exactly 3000 m gives "经过" and the label "收费站".
                        if (guideDist > 3000) {
                            if (tv_enter != null) {
                                strEnter = "进入";
                                tv_enter.setText(strEnter);
                            }

                            resTurn = R.drawable.fly_navi_icon_9;
                        } else {
                            if (tv_enter != null) {
                                String strEnter = "经过";
                                tv_enter.setText(strEnter);
                            }
                            nextRoadName = "收费站";
                        }

                    } else if (resTurn == R.drawable.fly_navi_icon_21) { // 轮渡
                        if (tv_enter != null) {
                            String strEnter = "经过";
                            tv_enter.setText(strEnter);
                        }
                        nextRoadName = "轮渡";

                    } else {

                        if (tv_enter != null) {
                            strEnter = "进入";
                            tv_enter.setText(strEnter);
                        }

                    }
                    // Guide types 6 to 8 choose the label in this order. Sign-post text gives "去往"
                    // with the split name, which gets " 方向" appended unless it is empty or already
                    // contains 方向. Otherwise a next road name without "匝道" gives "进入". Otherwise
                    // the current road name gives "离开" and becomes the label.
                    if(guideInfo.getGuideType() == 6
                            || guideInfo.getGuideType() == 7
                            || guideInfo.getGuideType() == 8){
                        if (!TextUtils.isEmpty(guideInfo.getSignPostText())) {
                            if (tv_enter != null) {
                                strEnter = "去往";
                                tv_enter.setText(strEnter);
                            }

                            String temp = NaviOutletViewController.splitExitName(guideInfo.getSignPostText());
                            LogUtils.d("GuideInfoViewController", "temp = " + temp);
                            nextRoadName =  (TextUtils.isEmpty(temp) || temp.contains("方向")) ? temp : (temp + " 方向");
                        } else if (!TextUtils.isEmpty(nextRoadName)
                                && !nextRoadName.contains("匝道")) {

                            if (tv_enter != null) {
                                strEnter = "进入";
                                tv_enter.setText(strEnter);
                            }

                        } else if (!TextUtils.isEmpty(guideInfo.getCurRoadName())) {
                            if (tv_enter != null) {
                                strEnter = "离开";
                                tv_enter.setText(strEnter);
                            }
                            nextRoadName = guideInfo.getCurRoadName();
                        }
                    }
                    // Type 9 changes only the verb here; its three-part label is built further
                    // down.
                    if(guideInfo.getGuideType() == 9){
                        if (!TextUtils.isEmpty(guideInfo.getSignPostText())) {
                            if (tv_enter != null) {
                                strEnter = "进入";
                                tv_enter.setText(strEnter);
                            }
                        }
                    }
                    // Fallback labels when the name is still empty. Type 3 with outlet 0 gives
                    // "环岛", and if the next outlet is 2 it gives "环岛（第2出口驶离）". Type 20 gives "目的地"
                    // with "到达". Every other case gives "无名道路".
                    if (TextUtils.isEmpty(nextRoadName)) {
                        if(guideInfo.getRoundaboutOutlet() == 0 && guideInfo.getGuideType() == 3){
                            nextRoadName = "环岛";
                            if(guideInfo.getNextRoundaboutOutlet() != 0){
                                nextRoadName = "环岛（第" + guideInfo.getNextRoundaboutOutlet() + "出口驶离）";
                            }
                        }else if(guideInfo.getGuideType() == 20){
                            nextRoadName = "目的地";
                            if (tv_enter != null) {
                                strEnter = "到达";
                                tv_enter.setText(strEnter);
                            }
                        }else {
                            nextRoadName = "无名道路";
                        }

                    }
                    // Set after all substitutions so the icon matches the final resTurn.
                    viewTurnType.setImageResource(resTurn);
                    try{
                        if(textViewRoadName != null){
                            // Three spans for type 9: road name in dark grey, the exit part in
                            // green and " 方向" in light grey, all at size 20.
                            if(guideInfo.getGuideType() == 9){
                                String temp = NaviOutletViewController.splitExitName(guideInfo.getSignPostText());
                                LogUtils.d("GuideInfoViewController", "temp = " + temp);
                                // The middle span is taken as nextName minus the road-name prefix
                                // and minus the trailing ")" with any "方向" before it. Example: road "R" and temp
                                // "A" give "R（A）方向)", and the middle span is "（A）". The ") " and
                                // "方向" are cut off because " 方向" is added as a separate grey span.
                                String nextName = nextRoadName + "（" + (TextUtils.isEmpty(temp) || temp.contains("方向") ? temp : (temp + "）方向")) + ")";
                                nextRoadNameTemp = MapUtil.buildSpanable1(nextRoadName,nextName.substring(nextRoadName.length(),nextName.length() - (nextName.endsWith("方向)") ? 3 : 2)), " 方向",Color.parseColor("#ff333333"), Color.parseColor("#01cb98"), Color.parseColor("#999999"), 20 ,20,20);
                                textViewRoadName.setText(nextRoadNameTemp);
                            }else if (nextRoadName.contains("方向")) {
                                // 去掉末尾的“方向”两字，单独着色
                                nextRoadNameTemp = MapUtil.buildSpanable(nextRoadName.substring(0,nextRoadName.length() - 2), " 方向", Color.parseColor("#01cb98"), Color.parseColor("#999999"), 20 ,20);
                                textViewRoadName.setText(nextRoadNameTemp);
                            }else {
                                textViewRoadName.setText(nextRoadName);

                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Above 10 m, getDistInstr5's first two strings become the value and unit
                    // spans. At 10 m or less the text is "现在". Example: 10 gives "现在", and 11 goes
                    // through the formatter.
                    if (guideDist > 10) {
                        String[] tipS = MapUtil.getDistInstr5(guideDist);
                        if ( tipS != null && tipS.length > 0) {
                            guideDistString = MapUtil.buildSpanable(tipS[0], tipS[1], 0xff333333, 0xff333333, 20 ,20);
                            textViewCrossDist.setText(guideDistString);
                            // Fake bold is set on the view's paint, so it applies to all of the
                            // distance text and stays set afterwards.
                            TextPaint tp = textViewCrossDist.getPaint();
                            tp.setFakeBoldText(true);
                        }

                    } else {
                        guideDistString = MapUtil.buildSpanable("现在", " ", 0xff333333, 0xff333333, 20 ,20);
                        textViewCrossDist.setText(guideDistString);
                        TextPaint tp = textViewCrossDist.getPaint();
                        tp.setFakeBoldText(true);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }else if(msg.what == ON_LIGHT_CHANGED){//昼夜模式切换
                // Stored before the try so the flag is updated even if restyling fails.
                isDark = (Boolean) msg.obj;
                try {
                    // Night resources are used only when dark and not in fly-navi state; otherwise
                    // the day resources apply even when isDark is true.
                    if (isDark && !mapMediator.getFlyNaviState()) {
                        guidePanelContainer.setBackgroundColor(mainView.getResources().getColor(R.color.transparent));
                        loading_GPS.setBackgroundColor(mainView.getResources().getColor(R.color.text_color_FF1B2026));
                        loading_GPS.setTextColor(mainView.getResources().getColor(R.color.white));
                        if (tv_battery_per != null) {
                            tv_battery_per.setTextColor(mainView.getResources().getColor(R.color.white));
                        }
                        if (iv_battery_charging != null) {
                            iv_battery_charging.setBackground(mainView.getResources().getDrawable(R.drawable.status_bar_battery_charging_night));
                        }
                        if (tv_navi_time != null) {
                            tv_navi_time.setTextColor(mainView.getResources().getColor(R.color.white));
                        }
                        loading_GPS.setTextColor(mainView.getResources().getColor(R.color.white));
                        tv_enter.setTextColor(mainView.getResources().getColor(R.color.tv_enter_night));
                        textViewCrossDist.setTextColor(mainView.getResources().getColor(R.color.white));

                        if (guidePanelDivider != null) {
                            guidePanelDivider.setBackgroundColor(mainView.getResources().getColor(R.color.bottom_bar_divider_night_bg));
                        }

                        if (rl_guide != null) {
                            rl_guide.setBackground(mainView.getResources().getDrawable(R.drawable.navi_guide_info_btn_dark_style));
                        }
                        if (rl_my_titlebar != null) {
                            rl_my_titlebar.setBackground(mainView.getResources().getDrawable(R.drawable.navi_titlebar_dark_bg));
                        }
                        if (iv_voice_hint != null) {
                            iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_night));
                        }

                    } else {
                        // Day branch. The loading text keeps the same dark background and white
                        // text as at night.
                        guidePanelContainer.setBackgroundColor(mainView.getResources().getColor(R.color.transparent));
                        if (tv_battery_per != null) {
                            tv_battery_per.setTextColor(mainView.getResources().getColor(R.color.card_text_333));
                        }
                        if (iv_battery_charging != null) {
                            iv_battery_charging.setBackground(mainView.getResources().getDrawable(R.drawable.status_bar_battery_charging_day));
                        }
                        if (tv_navi_time != null) {
                            tv_navi_time.setTextColor(mainView.getResources().getColor(R.color.card_text_333));
                        }
                        loading_GPS.setBackgroundColor(mainView.getResources().getColor(R.color.text_color_FF1B2026));
                        loading_GPS.setTextColor(mainView.getResources().getColor(R.color.white));
                        tv_enter.setTextColor(mainView.getResources().getColor(R.color.lightfontblackcolor));
                        textViewCrossDist.setTextColor(mainView.getResources().getColor(R.color.white));
                        if (guidePanelDivider != null) {
                            guidePanelDivider.setBackgroundColor(mainView.getResources().getColor(R.color.bottom_bar_divider_light_bg));
                        }

                        rl_guide.setBackground(mainView.getResources().getDrawable(R.drawable.navi_guide_info_btn_style));

                        if (rl_my_titlebar != null) {
                            rl_my_titlebar.setBackground(mainView.getResources().getDrawable(R.drawable.navi_titlebar_bg));
                        }
                        if (iv_voice_hint != null) {
                            iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_day));
                        }
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }

        }

    };

    /**
     * Returns a new ARGB_8888 bitmap the size of the source, with corners of radius roundPX pixels
     * cut to transparent. The source bitmap is only read.
     */
    public Bitmap setRoundedCorner(Bitmap bitmap, float roundPX){
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so the cut corners stay empty.
        canvas.drawARGB(0,0,0,0);
        canvas.drawRoundRect(rectF, roundPX, roundPX, paint);
        // With SRC_IN, the source is drawn only where the rounded rectangle has already put opaque
        // pixels, which masks the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap,rect,rect,paint);
        return  output;
    }

    @Override
    protected void initAfterSetMainView(RelativeLayout view) {
        isSetShijingDisplay = SettingManager.getInstance().getBoolean("shijingdisplay", true);
        viewCrossClose = (ImageView) view.findViewById(R.id.iv_guidecross_close);
        viewCrossClose.setOnClickListener(this);
        viewCrossImg = (ImageView) view.findViewById(R.id.iv_guidecross);
        mViewCrossImgContainer = view.findViewById(R.id.navi_cross_container);
        viewTurnType = (ImageView) view.findViewById(R.id.iv_guide_turntype);
        iv_guide_back = (ImageView) view.findViewById(R.id.iv_guide_back);
        iv_guide_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mapMediator.getMapManager().back2Tag("RoutineResultFragment");
                QHStatAgent.onEvent(mainView.getContext(), "cl_discov_back");
            }
        });
        viewTurnType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapMediator.getMapViewController().replayForwardInstruction();
            }
        });
        textViewCrossDist = (TextView) view.findViewById(R.id.tv_guide_crossdist);
        textViewRoadName = (TextView) view.findViewById(R.id.tv_road_name);
        tv_enter = (TextView) view.findViewById(R.id.enter_tv);
        rl_guide = (RelativeLayout) view.findViewById(R.id.rl_guide);
        rl_my_titlebar = (RelativeLayout) view.findViewById(R.id.rl_my_titlebar);
        iv_battery_charging = (ImageView) view.findViewById(R.id.iv_battery_charging);
        loading_GPS = (TextView) view.findViewById(R.id.tv_loading_gps);
        tv_battery_per = (TextView) view.findViewById(R.id.tv_battery_per);
        tv_navi_time = (TextView) view.findViewById(R.id.tv_navi_time);
        guidepaneldivider = view.findViewById(R.id.guidepaneldivider);
        iv_satelite = (ImageView) view.findViewById(R.id.satelite_icon);
        tv_satelite = (TextView) view.findViewById(R.id.satelite_num);
        iv_voice_hint = (ImageView) view.findViewById(R.id.iv_voice_hint);
        guidePanelContainer = view.findViewById(R.id.relative_guideinfoview);
        // The loading text is treated as visible until the first LOADING_GPS message.
        isGPSLoadingVisible = true;

        guidePanelDivider = view.findViewById(R.id.guidepaneldivider);
        initVars();
    }


    /**
     * Shows the voice hint icon, styled for the current day or night state.
     */
    public void showVoiceHintOff() {
        if(iv_voice_hint != null){
            if(isDark && !mapMediator.getFlyNaviState()){
                iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_night));
            }else{
                iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_day));
            }
            iv_voice_hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restyles the voice hint icon for the current mode, then hides it.
     */
    public void showVoiceHintOn() {
        if(iv_voice_hint != null){
            if(isDark && !mapMediator.getFlyNaviState()){
                iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_night));
            }else{
                iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_day));
            }
            iv_voice_hint.setVisibility(View.GONE);
        }
    }

    /**
     * Rebinds to a new root view and restores cached state: icon, distance, label, verb, satellite
     * icon and text, junction images and the loading text. Its back button does not record the
     * stat event that initAfterSetMainView's does.
     */
    public void reinitMainView(RelativeLayout view) {
        mainView = view;
        viewCrossClose = (ImageView) view.findViewById(R.id.iv_guidecross_close);
        viewCrossClose.setOnClickListener(this);

        viewTurnType = (ImageView) view.findViewById(R.id.iv_guide_turntype);
        viewTurnType.setImageResource(resTurn);
        viewTurnType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapMediator.getMapViewController().replayForwardInstruction();
            }
        });
        iv_guide_back = (ImageView) view.findViewById(R.id.iv_guide_back);
        iv_guide_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mapMediator.getMapManager().back2Tag("RoutineResultFragment");
            }
        });
        textViewCrossDist = (TextView) view.findViewById(R.id.tv_guide_crossdist);
        textViewCrossDist.setText(guideDistString);
        textViewRoadName = (TextView) view.findViewById(R.id.tv_road_name);
        // The label is restored as plain text, without the coloured spans used for type 9 or
        // direction labels.
        textViewRoadName.setText(nextRoadName);
        tv_enter = (TextView) view.findViewById(R.id.enter_tv);
        tv_enter.setText(strEnter);


        rl_my_titlebar = (RelativeLayout) view.findViewById(R.id.rl_my_titlebar);
        iv_satelite = (ImageView) view.findViewById(R.id.satelite_icon);
        if(iv_satelite != null){
            iv_satelite.setImageResource(sateliteIcon);
        }

        iv_battery_charging = (ImageView) view.findViewById(R.id.iv_battery_charging);
        iv_voice_hint = (ImageView) view.findViewById(R.id.iv_voice_hint);

        tv_satelite = (TextView) view.findViewById(R.id.satelite_num);
        // Satellite text and colour are restored only when the view is shown.
        if(tv_satelite != null && tv_satelite.isShown()){
            tv_satelite.setText(sateliteNum);
            tv_satelite.setTextColor(satelliteNum >= 3 ? satehint_green : satehint_red);
        }

        tv_navi_time = (TextView) view.findViewById(R.id.tv_navi_time);
        tv_battery_per = (TextView) view.findViewById(R.id.tv_battery_per);
        guidePanelContainer = view.findViewById(R.id.relative_guideinfoview);
        guidePanelDivider = view.findViewById(R.id.guidepaneldivider);
        MapView mapView = mapMediator.getMapViewController().getMapView();
        mViewCrossImgContainer = view.findViewById(R.id.navi_cross_container);
        viewCrossImg = (ImageView) view.findViewById(R.id.iv_guidecross);
        // The junction layout is restored only if it was active, not closed and allowed by the
        // setting; otherwise the normal layout is selected.
        if (isCrossingVisible && !mClickCrossClose && isSetShijingDisplay) {
            mViewCrossImgContainer.setVisibility(View.GONE);
            switchShiJingGuideInfoViews(mViewCrossImgContainer, true);
            mapMediator.reshowWholeLaneInfo();
            viewCrossImg.setImageDrawable(arrowImg);
            viewCrossImg.setBackgroundDrawable(crossImg);
            if(shiJingDisplayHandler != null && !isNaviExit) {
                shiJingDisplayHandler.adjustShijingSize(mViewCrossImgContainer, mapView);
            }
        } else {
            mViewCrossImgContainer.setVisibility(View.GONE);
            switchShiJingGuideInfoViews(mViewCrossImgContainer, false);
            mapMediator.reshowWholeLaneInfo();
        }
        // Deferred by 300 ms on the map view's queue. It then applies the camera offset for the
        // new container and recentres the map on the last known location, if there is one.
        mapView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(shiJingDisplayHandler != null && !isNaviExit) {
                    shiJingDisplayHandler.adjustCameraOffset(mViewCrossImgContainer, isCrossingVisible, mapMediator.getMapViewController().getMapView(), mapMediator.getMapCtrl());
                }
                MyLocationData locationData = mapMediator.getMapCtrl().getLocationData();
                if (locationData != null) {
                    mapMediator.getMapCtrl().moveTo(locationData.longitude, locationData.latitude, 0);
                }
            }
        }, 300);
        loading_GPS = (TextView) view.findViewById(R.id.tv_loading_gps);
        // Restores the loading text's visibility from the mirrored flag.
        loading_GPS.setVisibility(isGPSLoadingVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets to: GPS available, junction not hidden by the user, no junction image present.
     */
    private void initVars() {
        isGPSavailable = true;
        isUserHideShijing = false;
        isShijingAutualExist = false;

    }

    /**
     * Always stores the info. With no bound view it returns before any mediator call or message,
     * so nothing is shown for that update.
     */
    public void showGuideInfoInView(QHGuideInfo guideInfo) {
        this.guideInfo = guideInfo;
        if (mainView == null) {
            return;
        }

        if(mapMediator != null) {
            mapMediator.onMaxSpeedReceived(guideInfo.getMaxRoadVelocity());
        }

        if(mHandler != null) {
            // Queued first, so the loading text is updated before the junction and turn messages.
            mHandler.sendEmptyMessage(LOADING_GPS);
        }

        int turnType = guideInfo.getTurnType();

        int outlet = guideInfo.getRoundaboutOutlet();
        int targetDist = guideInfo.getTargetDist();
        int arrivalTime = guideInfo.getArrivalTime();
        QHLaneInfo laneInfo = guideInfo.getLaneInfo();
        // Defaults to car travel and is replaced by the mediator's travel mode when a mediator
        // exists.
        int travalMode = QHNavi.kTravelByCar;

        if(mapMediator != null) {
            mapMediator.displayTimeAndDist(guideInfo.getArrivalTime(), guideInfo.getTargetDist());
            travalMode = mapMediator.getNaviData().travelMode;
        }

        // The traffic sign is read only for the debug log line.
        QHSignInfo sign = guideInfo.getTrafficSign();
        if (LogUtils.DEBUG) {
            LogUtils.d("GuideInfoViewController:showGuideInfoInView", "sign.speedlimit:" + sign.speedLimit);
        }

        // Icon chosen from guide type, turn type and roundabout outlet.
        int resTurnIcon = GuideResource.getTurnIconFlyRes(guideInfo.getGuideType(), turnType, outlet);

        // Whole hours read better this way. Example: if getTimeInstr gives "1小时0分钟", the text
        // becomes "1小时整".
        String formatted = MapUtil.getTimeInstr(arrivalTime).replace("小时0分钟", "小时整");
        String guideTextDestInfo = "全程" + MapUtil.getDistInstr(targetDist) + " 大约需要" + formatted;

        // Runs only on the first update across all instances, since the flag is static.
        if(isFlyFistplay){
            isFlyFistplay = false;
            palyStratGuideInfo(travalMode, targetDist, guideTextDestInfo);
        }

        showGuideInfo(resTurnIcon, guideTextDestInfo, guideInfo);
        // Lane info is shown only after a successful plan and hidden otherwise, for example after
        // a yaw.
        if (isRoutePlanSucess) {
            mapMediator.showLaneInfo(laneInfo, guideInfo);
        } else {
            mapMediator.hideLaneInfo();
        }
    }

    /**
     * Speaks a fixed phrase through the mediator with its current speak role; nothing is spoken
     * without a mediator.
     */
    private void palyStratGuideInfo(int travalMode, int targetDist, String guideTextDestInfo) {
        if (mapMediator != null) {
            int speakRole = mapMediator.getSpeakRole();
            String guideText = isMoni ? String.format("模拟导航开始,%s", guideTextDestInfo) : String.format("导航开始,%s", guideTextDestInfo);
            mapMediator.playText("开启探索路况模式，为您播报前方路况", speakRole);
        }
    }


    /**
     * These locals share names with the cache fields and hide them, so this method does not change
     * the cached paths or resTurn; only the handler updates those.
     */
    private void showGuideInfo(int resTurn, String guideDestInfo, QHGuideInfo guideInfo) {

        boolean hasGuideImg = guideInfo.hasGuideImg();
        String strCrossRes = guideInfo.getCrossImgName();
        String strArrowRes = guideInfo.getArrowImgName();
        int guideDist = guideInfo.getCrossDist();
        String guideRoadName = guideInfo.getNextRoadName();

        String exitName = guideInfo.getExitName();

        // Dumps the update to the navigation log only when test logging is on.
        if (TestValue.getInstance().isPrintLog()) {

            String guideInfoStr = "resTurn:" + resTurn + ",guideDist:" + guideDist + ",guideRoadName:" + guideRoadName
                    + ",guideDestInfo:" + guideDestInfo + ",hasGuideImg:" + hasGuideImg + ",strArrowRes:"
                    + strArrowRes + ",strCrossRes:" + strCrossRes + ",isRoutePlanSucess:" + isRoutePlanSucess
                    + ",isUserHideShijing:" + isUserHideShijing;
            NavigateLogUtil.log("fragment", guideInfoStr);
        }

        // A junction image is shown only when the update has one and the route plan succeeded. The
        // flag records this so RESHOW_SHIJING knows whether there is anything to restore.
        if (hasGuideImg && isRoutePlanSucess) {
            Message msg = Message.obtain();
            msg.what = SHOW_SHIJING;
            msg.obj = guideInfo;
            if(mHandler != null) {
                mHandler.sendMessage(msg);
            }
            isShijingAutualExist = true;
        } else {
            if(mHandler != null) {
                mHandler.sendEmptyMessage(HIDE_SHIJING);
            }
            isShijingAutualExist = false;
        }

        if (!TextUtils.isEmpty(exitName) && guideInfo.isHighwayExit() && guideInfo.getCrossDist() < 5000) {
            tv_enter.setVisibility(View.VISIBLE);
        }else {
            tv_enter.setVisibility(View.VISIBLE);

        }
        // Queued after the show or hide message, so the turn texts go into whichever layout that
        // message selected.
        Message obtain = Message.obtain();
        obtain.what = CHANGE_TRUN;
        obtain.arg1 = resTurn;
        obtain.obj = guideInfo;
        if(mHandler != null) {
            mHandler.sendMessage(obtain);
        }
    }

    /**
     * Only logs the plan type and error code; no view changes.
     */
    public void onRoutePlanFail(int type, int errorcode) {
        LogUtils.d("onRoutePlanFail:QHRouteInfo.kPlanTypeUser:" + QHRouteInfo.kPlanTypeUser + "errorcode:"
                + errorcode);
        LogUtils.d("onRoutePlanFail:type:" + type + "errorcode:" + errorcode);
    }

    /**
     * Off-route: clears the plan flag so later updates hide the junction and lanes. The GPS view
     * shows the way-finding text, and the junction layout and lane info are dropped right away.
     */
    public void onYawn() {
        isRoutePlanSucess = false;
        if (mainView != null) {
            mainView.post(new Runnable() {
                @Override
                public void run() {

                    loading_GPS.setText(R.string.gps_finding_way_fly);
                    loading_GPS.setVisibility(View.VISIBLE);
                    isGPSLoadingVisible = true;
                }
            });
            if (mapMediator != null) {
                mViewCrossImgContainer.setVisibility(View.GONE);
                switchShiJingGuideInfoViews(mViewCrossImgContainer, false);
                mapMediator.reshowWholeLaneInfo();
                isCrossingVisible = false;
                mapMediator.hideLaneInfo();
            }
        }
    }

    /**
     * Marks the route as planned and resets the GPS and junction flags.
     */
    public void onStartNavigate() {
        isRoutePlanSucess = true;

        initVars();
    }

    /**
     * Receives every satellite count reported to onGpsSatelliteStatusChanged.
     */
    private MapMediator.onGpsSatelliteStatusListener gpsListener = null;

    public void setOnGpsSatelliteStatusListener(MapMediator.onGpsSatelliteStatusListener listener){
        this.gpsListener = listener;
    }

    /**
     * Runs on the main view's queue. It picks a day or night GPS icon by isDark and forwards the
     * count to the listener. If the count text is shown, it replaces the icon with red or green
     * and the text with "弱" or "强". Example: 2 satellites give red text, because the colour test
     * is count at least 3, while the icon follows MapUtil.isGpsWeak.
     */
    public void onGpsSatelliteStatusChanged(final int num) {
        if(mainView != null) {
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    if (iv_satelite == null || tv_satelite == null) {
                        return;
                    }
                    satelliteNum = num;
                    boolean isGpsWeak = MapUtil.isGpsWeak(num);
                    if (isDark) {
                        sateliteIcon = isGpsWeak ? R.drawable.status_bar_gps_weak_night : R.drawable.status_bar_gps_strong_night;
                    } else {
                        sateliteIcon = isGpsWeak ? R.drawable.status_bar_gps_weak_day : R.drawable.status_bar_gps_strong_day;
                    }
                    if(gpsListener != null) {
                        gpsListener.onGpsSatelliteStatusChanged(num);
                    }

                    if (tv_satelite != null && tv_satelite.isShown()) {
                        sateliteIcon = isGpsWeak ? R.drawable.satelite_red : R.drawable.satelite_green;
                        sateliteNum = isGpsWeak ? "弱" : "强";
                        iv_satelite.setImageResource(sateliteIcon);
                        tv_satelite.setText(sateliteNum);
                        tv_satelite.setTextColor(satelliteNum >= 3 ? satehint_green : satehint_red);

                    } else {
                        iv_satelite.setImageResource(sateliteIcon);
                    }
                }
            });
        }
    }

    /**
     * After a yaw re-plan the camera offset is applied again for the current junction state. Every
     * plan type then sets the plan flag and resets the flags.
     */
    public void onRoutePlanSuccess(long sender, int type, QHRouteInfo[] routes) {
        if (type == QHRouteInfo.kPlanTypeYawed) {
            if(shiJingDisplayHandler != null && !isNaviExit) {
                shiJingDisplayHandler.adjustCameraOffset(viewCrossImg,isCrossingVisible,mapMediator.getMapViewController().getMapView(),mapMediator.getMapCtrl());
            }

        }
        isRoutePlanSucess = true;

        initVars();

    }


    /**
     * Offsets arrive in pixels and are converted to dp for the logo margin. The top and right
     * margins are fixed at 10, and the scale control is enabled.
     */
    public void updateRuler(int hoffset, int voffset) {
        mapMediator.getMapCtrl().getUiSettings().setLogoMargin(DisplayUtils.px2dp(hoffset), 10, 10, DisplayUtils.px2dp(voffset));
        mapMediator.getMapCtrl().getUiSettings().setLogoPosition(0);
        mapMediator.getMapCtrl().getUiSettings().setScaleControlsEnabled(true);

    }

    /**
     * Passes the junction state so the compass can be positioned around it.
     */
    public void updateCompass(int hoffset, int voffset) {
        if(shiJingDisplayHandler != null) {
            shiJingDisplayHandler.updateCompass(isCrossingVisible, hoffset, voffset, mapMediator);
        }
    }

    public boolean isNaviExit() {
        return isNaviExit;
    }

    /**
     * Setting true stops every later camera and size adjustment in this class.
     */
    public void setNaviExit(boolean isNaviExit) {
        this.isNaviExit = isNaviExit;
    }

    public QHGuideInfo getGuideInfo() {
        return guideInfo;
    }

    /**
     * The close button hides the junction, shows the full lane info and points the fields back at
     * the normal layout. mClickCrossClose keeps it closed until a new arrow path arrives.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_guidecross_close) {
            mClickCrossClose = true;
            mViewCrossImgContainer.setVisibility(View.GONE);
            LaneInfoController mlane = mapMediator.getLaneInfoController();
            mlane.reShowWholeLaneInfo();
            switchShiJingGuideInfoViews(mViewCrossImgContainer, false);
        }
    }

    /**
     * Does nothing when the layout has no land junction container. With crossVisible it targets
     * the views with suffix 1 inside that container; otherwise it targets the normal turn info
     * container. Each non-null field copies its text, colour or icon into the target view and is
     * then pointed at it, so later updates go to the active layout.
     */
    void switchShiJingGuideInfoViews(View crossImg, boolean crossVisible) {
        View land_shijing_guide_container = ((RelativeLayout) mainView)
                .findViewById(R.id.navi_shijing_guide_info_container);
        View normal_container = null;
        if (land_shijing_guide_container != null) {
            ImageView iv_guide_turntype1;
            TextView tv_guide_crossdist1;
            TextView enter_tv1;
            TextView tv_road_name1;
            ImageView satelite_icon1;
            TextView satelite_num1;
            TextView tv_loading_gps1;
            if (crossVisible) {

                iv_guide_turntype1 = (ImageView) land_shijing_guide_container.findViewById(R.id.iv_guide_turntype1);
                tv_guide_crossdist1 = (TextView) land_shijing_guide_container
                        .findViewById(R.id.tv_guide_crossdist1);
                enter_tv1 = (TextView) land_shijing_guide_container.findViewById(R.id.enter_tv1);
                tv_road_name1 = (TextView) land_shijing_guide_container
                        .findViewById(R.id.tv_road_name1);
                satelite_num1 = (TextView) land_shijing_guide_container.findViewById(R.id.satelite_num1);
                satelite_icon1 = (ImageView) land_shijing_guide_container
                        .findViewById(R.id.satelite_icon1);
                tv_loading_gps1 = (TextView) land_shijing_guide_container
                        .findViewById(R.id.tv_loading_gps1);
            } else {
                normal_container = ((RelativeLayout) mainView).findViewById(R.id.turner_info_container);
                iv_guide_turntype1 = (ImageView) normal_container.findViewById(R.id.iv_guide_turntype);
                tv_guide_crossdist1 = (TextView) normal_container.findViewById(R.id.tv_guide_crossdist);
                enter_tv1 = (TextView) normal_container.findViewById(R.id.enter_tv);
                tv_road_name1 = (TextView) normal_container.findViewById(R.id.tv_road_name);
                satelite_num1 = (TextView) normal_container.findViewById(R.id.satelite_num);
                satelite_icon1 = (ImageView) normal_container.findViewById(R.id.satelite_icon);
                tv_loading_gps1 = (TextView) normal_container.findViewById(R.id.tv_loading_gps);
            }

            // The icon comes from resTurn rather than from the old view.
            if (viewTurnType != null) {
                iv_guide_turntype1.setImageResource(resTurn);
                viewTurnType = iv_guide_turntype1;
            }
            if (textViewCrossDist != null) {
                CharSequence text = textViewCrossDist.getText();
                tv_guide_crossdist1.setText(text);
                ColorStateList textColors = textViewCrossDist.getTextColors();
                tv_guide_crossdist1.setTextColor(textColors);

                textViewCrossDist = tv_guide_crossdist1;
            }
            if (tv_enter != null) {
                enter_tv1.setText(tv_enter.getText());
                tv_enter = enter_tv1;
            }
            if (textViewRoadName != null) {
                tv_road_name1.setText(textViewRoadName.getText());
                tv_road_name1.setSelected(true);
                tv_road_name1.setText(textViewRoadName.getText());
                textViewRoadName = tv_road_name1;
            }
            if (iv_satelite != null) {
                satelite_icon1.setImageResource(sateliteIcon);
                iv_satelite = satelite_icon1;
            }
            if (tv_satelite != null) {
                satelite_num1.setText(tv_satelite.getText());
                satelite_num1.setTextColor(tv_satelite.getTextColors());
                tv_satelite = satelite_num1;
            }

            // The loading view's state is copied, but the loading_GPS field is not pointed at the
            // new view, so later LOADING_GPS messages still update the original one.
            if(loading_GPS != null){
                tv_loading_gps1.setVisibility(loading_GPS.getVisibility());
                tv_loading_gps1.setText(loading_GPS.getText());
            }

        }
    }
}
