/*
 * Drives a round route button (a TextView) and an optional title view that sit over a map with a
 * sliding-up detail panel. The class relabels the button for each selected POI, moves and fades it
 * as the panel slides or changes state, and fetches drive, walk or bus route summaries for a POI
 * id. refreshOnNewPoi should run before the route methods, because it sets the destination and
 * traMode that shouldAddRoutineModule and getTitleRoutineInfo read. A route lookup first checks
 * routineInfoCache by POI id, then attaches to a pending request in that mode's request map, and
 * only otherwise starts a new request. Clicks store the travel mode under "routetype" before
 * calling the registered click listener.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.detail.routine.BusRoutineInfo;
import com.qihoo.msearch.base.detail.routine.BusRoutineRequest;
import com.qihoo.msearch.base.detail.routine.DriveRoutineInfo;
import com.qihoo.msearch.base.detail.routine.IRoutineRequest;
import com.qihoo.msearch.base.detail.routine.OnBusModuleListener;
import com.qihoo.msearch.base.detail.routine.OnDriveModuleListener;
import com.qihoo.msearch.base.detail.routine.OnRoutineDelegate;
import com.qihoo.msearch.base.detail.routine.OnRoutineResultListener;
import com.qihoo.msearch.base.detail.routine.OnTitleBusRoutineResultListener;
import com.qihoo.msearch.base.detail.routine.OnTitleDriveRoutineResultListener;
import com.qihoo.msearch.base.detail.routine.OnTitleWalkRoutineResultListener;
import com.qihoo.msearch.base.detail.routine.OnWalkModuleListener;
import com.qihoo.msearch.base.detail.routine.RoutineInfos;
import com.qihoo.msearch.base.detail.routine.RoutineRequest;
import com.qihoo.msearch.base.detail.routine.WalkRoutineInfo;
import com.qihoo.msearch.base.handler.SlideUpViewHandler;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;

public class RoundRoutineButtonViewController extends ViewController<TextView> {

    /**
     * Raw map from POI id to RoutineInfos, passed to every OnRoutineDelegate created here and read
     * by all three lookup paths. Reads cast the value to RoutineInfos and pick an entry by the
     * info class name.
     */
    private HashMap routineInfoCache = new HashMap();

    private SlideUpViewHandler slideUpViewHandler;
    private int singlePoiItemHeight;
    private int statusBarHeightPixels;
    private int topBarHeightInPixels;
    private int detailHeaderHeight;
    private OnRoutineButtonClickListener onRoutineButtonClickListener;
    private TextView title_daozhequ;
    private SearchResult.PoiInfo destination;
    /**
     * Maps from POI id to the pending request for one mode, created lazily on the first lookup and
     * handed to each delegate. An entry lets a second caller attach its listener instead of
     * starting a duplicate request.
     */
    private HashMap<String, IRoutineRequest> busRequests;
    private HashMap<String, IRoutineRequest> driveRequest;
    private HashMap<String, IRoutineRequest> walkRequest;
    /**
     * 0 is bus, 1 is drive and 2 is walk, per the branches in getTitleRoutineInfo and
     * refreshOnNewPoi. With any other value getTitleRoutineInfo does nothing.
     */
    private int traMode;

    public int getMapViewHeight() {
        return mapViewHeight;
    }

    public void setMapViewHeight(int mapViewHeight) {
        this.mapViewHeight = mapViewHeight;
    }

    /**
     * Used by onCollapsed to place the button; it stays 0 until setMapViewHeight is called.
     */
    private int mapViewHeight;

    @Override
    protected void initAfterSetMainView(TextView mainView) {
        // The button and title_daozhequ (see setTitle_daozhequ) share onButtonClick, so both
        // behave the same.
        this.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        });
    }

    /**
     * With no listener registered nothing happens, not even saving the mode.
     */
    private void onButtonClick(View v) {
        if (onRoutineButtonClickListener != null) {
            // Only in the "到这去" state is the current traMode written to "routetype" (read with
            // default 1), and only when it differs, so the listener sees the mode shown on the
            // button. In the "路线" or "导航" state the stored value is left as it was.
            if ("到这去".equals(mainView.getText().toString())) {
                int traModle = SettingManager.getInstance().getInt("routetype", 1);
                if (getTraMode() != traModle) {
                    SettingManager.getInstance().putInt("routetype", getTraMode());
                }
            }
            onRoutineButtonClickListener.onRoutineButtonClick(v);
        }

    }

    /**
     * 当状态改变时将弹出的视图透明
     * @param v
     * @param lastState
     * @param newState
     */
    public void onPanelStateChanged(View v, SlidingUpPanelLayout.PanelState lastState, SlidingUpPanelLayout.PanelState newState, SlidingUpPanelLayout.PanelState lastNonHideState){
        // Anchored: the button is fully visible and shifted by detailHeaderHeight -
        // topBarHeightInPixels, e.g. 400 - 120 = 280 px. States other than the three handled here
        // keep the current alpha and translation.
        if(newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            mainView.setAlpha(1.0f);
            mainView.setTranslationY(detailHeaderHeight - topBarHeightInPixels);
        }else if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED){
            onCollapsed();
        }else if(newState == SlidingUpPanelLayout.PanelState.EXPANDED){
            // Expanded: the panel covers the map, so the button moves to the top and becomes
            // invisible.
            mainView.setTranslationY(0);
            mainView.setAlpha(0.0f);
        }
        // Selected is false only when collapsed, so a selector drawable swaps image whenever the
        // panel leaves the collapsed state.
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mainView.setSelected(false);
        } else {
            mainView.setSelected(true);
        }
    }

    /**
     * Unlike a click, this stores the given mode whatever the button label says, still only when a
     * listener is registered. The listener receives mainView as the clicked view.
     */
    public void goRoutine(int traMode) {
        if (onRoutineButtonClickListener != null) {
            SettingManager.getInstance().putInt("routetype", traMode);
            onRoutineButtonClickListener.onRoutineButtonClick(mainView);
        }
    }

    public static interface OnRoutineButtonClickListener {
        public void onRoutineButtonClick(View v);
    }

    /**
     * Judged only by the label text, which refreshOnNewPoi sets for a POI named "我的位置".
     */
    public boolean isMyPoi() {
        return "路线".equals(mainView.getText().toString());
    }

    /**
     * Resets position and selection first so the button starts collapsed for each new POI, then
     * picks label and icon. The channel check takes priority over the POI name, and only the "到这去"
     * branch updates destination.
     */
    public void refreshOnNewPoi(SearchResult.PoiInfo newPoi) {
        onCollapsed();
        mainView.setSelected(false);
        if("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            if (title_daozhequ != null)
                title_daozhequ.setText("导航");
            mainView.setText("导航");
            mainView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_round_navigate, 0, 0);
        }else if ("我的位置".equals(newPoi.name)) {
            if (title_daozhequ != null)
                title_daozhequ.setText("路线");
            mainView.setText("路线");
            mainView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_round_luxian, 0, 0);
        } else {
            destination = newPoi;
            if (title_daozhequ != null)
                title_daozhequ.setText("到这去");
            mainView.setText("到这去");

            // A destination closer than 1000 to the user's position (the 500000 check below stands
            // for 500 km, so the unit is meters) forces walking mode and returns before the stored
            // preference is read. With no known position this check is skipped.
            SearchResult.PoiInfo myPoi = mapMediator.getMyPoi();
            if (myPoi != null) {
                LatLng pos1 = MapUtil.getLatLng(myPoi);
                LatLng pos2 = MapUtil.getLatLng(newPoi);
                if (MapUtil.calDistance(pos1, pos2) < 1000) {
                    setTraMode(2);
                    mainView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_round_buxing, 0, 0);
                    return;
                }
            }

            // Reads "routetype_nonwalk", not the "routetype" key that clicks write. A stored value
            // outside 0 to 2 still sets traMode but leaves the previous icon in place.
            int traModle = SettingManager.getInstance().getInt("routetype_nonwalk", 1);
            setTraMode(traModle);

            if (traModle == 1) {
                mainView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_round_jiache, 0, 0);
            } else if (traModle == 0) {
                mainView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_round_gongjiao, 0, 0);
            } else if (traModle == 2) {
                mainView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_round_buxing, 0, 0);
            }
        }
    }
    /**
     * Collapsed position is mapViewHeight - singlePoiItemHeight - topBarHeightInPixels, e.g. 1600
     * - 200 - 120 = 1280 px down, fully opaque.
     */
    private void onCollapsed() {
        int newY =  getMapViewHeight() - singlePoiItemHeight - topBarHeightInPixels;
        mainView.setTranslationY(newY);
        mainView.setAlpha(1.0f);
    }

    /**
     * Does nothing until setSlideUpViewHandler has been called.
     */
    public void onPanelSlide(View v, float slideOffset){
        if (slideUpViewHandler != null) {
            float anchorPoint = slideUpViewHandler.calculateAnchorPoint();
            // Above the anchor point, alpha falls linearly to 0 at full expansion. Example: anchor
            // 0.5 and offset 0.75 give diff 0.25, fraction 0.25 / 0.5 = 0.5, alpha 0.5.
            float diff = slideOffset - anchorPoint;
            if (diff > 0) {
                //按钮渐隐
                float alpha =  diff / (1.0f - anchorPoint);
                mainView.setAlpha(1 - alpha);
                //按钮上移
                int height = slideUpViewHandler.getSlideViewFullHeight();
                // Translation follows the uncovered share of the slide view: height 1000 at offset
                // 0.75 gives 250. The clamps keep the value within 0..height for offsets outside
                // 0..1, and the status bar height is added afterwards.
                int newY = (int) (height * (1.0f - slideOffset));
                if (newY < 0)
                    newY = 0;
                if (newY > height)
                    newY = height;
                mainView.setTranslationY(statusBarHeightPixels + newY);
            } else {
                // At or below the anchor point the button stays opaque and only moves, using the
                // same formula as the branch above.
                mainView.setAlpha(1);
                //按钮上移
                int height = slideUpViewHandler.getSlideViewFullHeight();
                int newY = (int) (height * (1.0f - slideOffset));
                if (newY < 0)
                    newY = 0;
                if (newY > height)
                    newY = height;
                mainView.setTranslationY(statusBarHeightPixels + newY);

            }

        }
    }

    public SlideUpViewHandler getSlideUpViewHandler() {
        return slideUpViewHandler;
    }

    public void setSlideUpViewHandler(SlideUpViewHandler slideUpViewHandler) {
        this.slideUpViewHandler = slideUpViewHandler;
    }

    public int getSinglePoiItemHeight() {
        return singlePoiItemHeight;
    }

    public void setSinglePoiItemHeight(int singlePoiItemHeight) {
        this.singlePoiItemHeight = singlePoiItemHeight;
    }

    public void setStatusBarHeightPixels(int statusBarHeightPixels) {
        this.statusBarHeightPixels = statusBarHeightPixels;
    }

    public int getTopBarHeightInPixels() {
        return topBarHeightInPixels;
    }

    public void setTopBarHeightInPixels(int topBarHeightInPixels) {
        this.topBarHeightInPixels = topBarHeightInPixels;
    }

    public int getDetailHeaderHeight() {
        return detailHeaderHeight;
    }

    public void setDetailHeaderHeight(int detailHeaderHeight) {
        this.detailHeaderHeight = detailHeaderHeight;
    }

    public OnRoutineButtonClickListener getOnRoutineButtonClickListener() {
        return onRoutineButtonClickListener;
    }

    public void setOnRoutineButtonClickListener(OnRoutineButtonClickListener onRoutineButtonClickListener) {
        this.onRoutineButtonClickListener = onRoutineButtonClickListener;
    }

    public TextView getTitle_daozhequ() {
        return title_daozhequ;
    }

    /**
     * Registers the shared click handler on the title view. Passing null only clears the field,
     * and any listener already set on the old view stays.
     */
    public void setTitle_daozhequ(TextView title_daozhequ) {
        this.title_daozhequ = title_daozhequ;
        if (title_daozhequ != null)
            title_daozhequ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(v);
                }
            });
    }

    /**
     * True only for a POI that is not in the "路线" state, with a known user position no more than
     * 500 km away. Relies on destination having been set by refreshOnNewPoi.
     */
    public boolean shouldAddRoutineModule() {
        if (!isMyPoi()) {
            SearchResult.PoiInfo myPoi = mapMediator.getMyPoi();
            if (myPoi != null) {
                LatLng pos1 = MapUtil.getLatLng(myPoi);
                LatLng pos2 = MapUtil.getLatLng(destination);
                //超过500公里不能搜索
                if (MapUtil.calDistance(pos1, pos2) > 500000) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the listener type from traMode, so the title view shows a summary for the current
     * mode. Returns without any request when the user position is unknown or the destination is
     * more than 500 km away.
     */
    public void getTitleRoutineInfo(TextView titleInfoView, String poiId) {
        // The cache is never reassigned in this class, so this only covers a null field.
        if (routineInfoCache == null) {
            routineInfoCache = new HashMap();
        }
        SearchResult.PoiInfo myPoi = mapMediator.getMyPoi();
        if (myPoi == null) {
            return;
        }
        LatLng pos1 = MapUtil.getLatLng(myPoi);
        LatLng pos2 = MapUtil.getLatLng(destination);
        //超过500公里不能搜索
        if (MapUtil.calDistance(pos1, pos2) > 500000) {
            return;
        }
        if (getTraMode() == 0) {    //公交
            OnTitleBusRoutineResultListener onRoutineResultListener = new OnTitleBusRoutineResultListener();
            onRoutineResultListener.setView(titleInfoView);
            getBusRoutineInfo(poiId, onRoutineResultListener);
        } else if (getTraMode() == 1) {     //驾车
            OnTitleDriveRoutineResultListener onRoutineResultListener = new OnTitleDriveRoutineResultListener();
            onRoutineResultListener.setView(titleInfoView);
            getDriveRoutineInfo(poiId, onRoutineResultListener);
        } else if (getTraMode() == 2) { //步行
            OnTitleWalkRoutineResultListener onRoutineResultListener = new OnTitleWalkRoutineResultListener();
            onRoutineResultListener.setView(titleInfoView);
            getWalkRoutineInfo(poiId, onRoutineResultListener);
        }
    }

    /**
     * Cached drive info is delivered at once, with null as the second argument. Otherwise the
     * listener joins a pending request for the same poiId, or a new car request toward destination
     * is started and recorded.
     */
    private void getDriveRoutineInfo(String poiId, OnRoutineResultListener onRoutineResultListener) {
        RoutineInfos infos = (RoutineInfos) routineInfoCache.get(poiId);
        if (infos != null && infos.getInfo(DriveRoutineInfo.class.getName()) != null) {
            DriveRoutineInfo retInfo = (DriveRoutineInfo) infos.getInfo(DriveRoutineInfo.class.getName());
            onRoutineResultListener.onRoutineResult(retInfo, null);
        } else {
            //导航请求
            if (driveRequest == null)
                driveRequest = new HashMap<String, IRoutineRequest>();
            // The delegate is built before the lookup and goes unused when a request is already
            // pending. Casting the existing listener to OnRoutineDelegate holds because every
            // request stored in this map is given one.
            OnRoutineDelegate delegate = new OnRoutineDelegate(onRoutineResultListener, poiId, routineInfoCache, driveRequest);
            IRoutineRequest driveRoutineRequest = driveRequest.get(poiId);
            if (driveRoutineRequest != null) {
                OnRoutineDelegate existDelegate = (OnRoutineDelegate) driveRoutineRequest.getOnRoutineResultListener();
                existDelegate.addRoutineResultListener(onRoutineResultListener);
            } else {
                RoutineRequest request = new RoutineRequest(mapMediator, destination,
                        QHNavi.kTravelByCar);
                request.setOnRoutineResultListener(delegate);
                request.startDriveRoutine();
                driveRequest.put(poiId, request);
            }
        }
    }
    private void getWalkRoutineInfo(String poiId, OnRoutineResultListener onRoutineResultListener) {
        RoutineInfos infos = (RoutineInfos) routineInfoCache.get(poiId);
        if (infos != null && infos.getInfo(WalkRoutineInfo.class.getName()) != null) {
            WalkRoutineInfo retInfo = (WalkRoutineInfo) infos.getInfo(WalkRoutineInfo.class.getName());
            onRoutineResultListener.onRoutineResult(retInfo, null);
        } else {
            //导航请求
            if (walkRequest == null)
                walkRequest = new HashMap<String, IRoutineRequest>();

            OnRoutineDelegate delegate = new OnRoutineDelegate(onRoutineResultListener, poiId, routineInfoCache, walkRequest);
            IRoutineRequest driveRoutineRequest = walkRequest.get(poiId);
            if (driveRoutineRequest != null) {
                OnRoutineDelegate existDelegate = (OnRoutineDelegate) driveRoutineRequest.getOnRoutineResultListener();
                existDelegate.addRoutineResultListener(onRoutineResultListener);
            } else {
                RoutineRequest request = new RoutineRequest(mapMediator, destination,
                        QHNavi.kTravelByWalking);
                request.setOnRoutineResultListener(delegate);
                // The walking request is also started through startDriveRoutine; only
                // QHNavi.kTravelByWalking passed to the constructor differs from the drive path.
                request.startDriveRoutine();
                walkRequest.put(poiId, request);
            }
        }
    }

    /**
     * The getDetail methods share the cache and the pending-request maps with the title lookup. A
     * detail module and the title asking about the same POI therefore share one request per mode.
     */
    public void getDetailBusRoutineInfo(View busRoutineInfoContainer, String poiId) {
        OnBusModuleListener onRoutineResultListener = new OnBusModuleListener();
        onRoutineResultListener.setView(busRoutineInfoContainer);
        getBusRoutineInfo(poiId, onRoutineResultListener);
    }

    //驾车
    public void getDetailDriveRoutineInfo(View driveRoutineInfoContainer, String poiId) {
        OnDriveModuleListener onRoutineResultListener = new OnDriveModuleListener();
        onRoutineResultListener.setView(driveRoutineInfoContainer);
        getDriveRoutineInfo(poiId, onRoutineResultListener);
    }

    //步行
    public void getDetailWalkRoutineInfo(View view, String poiId) {
        OnWalkModuleListener onRoutineResultListener = new OnWalkModuleListener();
        onRoutineResultListener.setView(view);
        getWalkRoutineInfo(poiId, onRoutineResultListener);
    }
    /**
     * Follows the drive path, but BusRoutineRequest is configured through setters. Any Throwable,
     * including a failed cast, is printed and swallowed, and the caller then gets no result.
     */
    private void getBusRoutineInfo(String poiId, OnRoutineResultListener onRoutineResultListener) {
        try {
            RoutineInfos busRoutineInfos = (RoutineInfos) routineInfoCache.get(poiId);
            if (busRoutineInfos != null && busRoutineInfos.getInfo(BusRoutineInfo.class.getName()) != null) {
                BusRoutineInfo retInfo = (BusRoutineInfo) busRoutineInfos.getInfo(BusRoutineInfo.class.getName());
                onRoutineResultListener.onRoutineResult(retInfo, null);
            } else {
                if (busRequests == null) {
                    busRequests = new HashMap<String, IRoutineRequest>();
                }
                //公交请求
                OnRoutineDelegate delegate = new OnRoutineDelegate(onRoutineResultListener, poiId, routineInfoCache, busRequests);
                IRoutineRequest busRoutineRequest = busRequests.get(poiId);
                if (busRoutineRequest != null) {
                    OnRoutineDelegate existDelegate = (OnRoutineDelegate) busRoutineRequest.getOnRoutineResultListener();
                    existDelegate.addRoutineResultListener(onRoutineResultListener);
                } else {
                    BusRoutineRequest request = new BusRoutineRequest();
                    request.setOnRoutineResultListener(delegate);
                    request.setMapMediator(mapMediator);
                    request.setDestination(destination);
                    request.startBusRoutine();
                    busRequests.put(poiId, request);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Set by refreshOnNewPoi; read by onButtonClick and getTitleRoutineInfo.
     */
    public int getTraMode() {
        return traMode;
    }

    public void setTraMode(int traMode) {
        this.traMode = traMode;
    }
}
