package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.dialog.AddRoutinePassPointsDialog;
import com.qihoo.msearch.base.dialog.RoutineLoadingDialog;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.norbelix.mobile.lbs.geocoder.PoiInfo;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.InfoWindow;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("NewApi")
public class RoutineResultFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, RoutineResultListener, QHTransitRouteSearch.OnTransitRouteListener, CarReferPolicyController.onCarReferPolicyOnConfirmLister, View.OnLayoutChangeListener, MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, MapCtrl.OnMapLongClickListener, Search.SearchListener, AdapterView.OnItemClickListener, BusPolicySettingChangeListener, MapCtrl.OnCameraChangeListener {

    private static Activity mContext;
    /* 当前路线类型 */
    public static int currentRouteType = -1;

    // PoiSearch
    private Search mSearch;

    private RoutineLoadingDialog routineLoadingDialog = null;

    /* 选择终点的时候需要显示的TIPS */
    private boolean isShowTips = false;

    /* 开始点和结束点的poi */
    public static SearchResult.PoiInfo start_poi, end_poi;

    /* 途经点区域的控件 */
    private static RelativeLayout rl_pass_points;
    private static TextView tv_pass_points;
    private static View v_margin;

    /* 途经点的信息 包括坐标和名字 */
    public static ArrayList<LatLng> passPointsLatLng = new ArrayList<LatLng>();
    public static ArrayList<SearchResult.PoiInfo> passPointsPoiInfo = new ArrayList<SearchResult.PoiInfo>();
    public static ArrayList<String> passPointsNameList = new ArrayList<String>();
    public static ArrayList<Marker> passPointMarkers = new ArrayList<Marker>();

    private View left_bottom_buttons;

    private LatLng from;

    // 路线规划Loading
    public void showRoutineLoading(final DialogInterface.OnCancelListener onCancelListener) {
        // If the dialog is already showing, only its animation is restarted, so no second dialog
        // is created and the listeners are not replaced.
        if (routineLoadingDialog != null && routineLoadingDialog.isShowing()) {
            routineLoadingDialog.startAnim();
        } else {
            if (routineLoadingDialog == null) {
                routineLoadingDialog = new RoutineLoadingDialog((NavigationActivity) getActivity());
            }

            // Both branches make the dialog non-cancelable; the only difference is that a cancel
            // listener is attached when one is given.
            if (onCancelListener == null) {
                routineLoadingDialog.setCancelable(false);
                routineLoadingDialog.setCanceledOnTouchOutside(false);
            } else {
                routineLoadingDialog.setCancelable(false);
                routineLoadingDialog.setCanceledOnTouchOutside(false);
                routineLoadingDialog.setOnCancelListener(onCancelListener);
            }
            routineLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back and search keys cancel both the POI search and the route plan
                    // before the dialog closes. Returning true consumes the key so it never
                    // reaches the activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        if (mSearch != null) mSearch.cancelSearch();
                        mapManager.getMapMediator().cancelPlan();
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
            routineLoadingDialog.show();
            routineLoadingDialog.startAnim();
        }
    }

    /**
     * This assumes routineLoadingDialog is non-null. It is called only from the key listener,
     * which exists only after the dialog has been created.
     */
    private void dismiss() {
        routineLoadingDialog.dismiss();
    }

    public void hideRoutineLoading() {
        // The dialog is not dismissed when the activity is gone or finishing.
        if (routineLoadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
            routineLoadingDialog.dismiss();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only moves of the left or top edge are handled, so changes to size alone are ignored.
        if (left != oldLeft || top != oldTop) {
            int id = v.getId();
            if (id == R.id.routine_info_panel) {
            } else if (id == R.id.left_bottom_buttons) {
                mapManager.getMapMediator().onLocationViewInflateFinished(left_bottom_buttons);
            }
        }
    }

    public void hideInfowindow() {
        mapManager.getMapMediator().getMapCtrl().hideInfoWindow();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 切换fragment转换变量
        setUserVisibleHint(false);
    }


    public static void clearPassPointsInfo() {
        hideAllPassPointsMarkers();
        passPointsLatLng.clear();
        passPointsPoiInfo.clear();
        passPointsNameList.clear();
        passPointMarkers.clear();

        // The temporary poi in the dialog is reset as well, so a pick that was still pending does
        // not come back after a clear.
        AddRoutinePassPointsDialog.tempPoiInfo = null;
    }

    /* ***********途经点集合********** */

    public static void addPassPointsPoiInfo(SearchResult.PoiInfo poiInfo) {
        passPointsPoiInfo.add(poiInfo);
    }

    public static void delPassPointsPoiInfo(String name) {
        Iterator<SearchResult.PoiInfo> iter = passPointsPoiInfo.iterator();
        while (iter.hasNext()) {
            SearchResult.PoiInfo poi = iter.next();
            // Only the first poi whose name matches is removed. If two pass points share a name,
            // the second one stays in the list.
            if (TextUtils.equals(poi.name, name)) {
                iter.remove();
                break;
            }
        }
    }

    public static void updatePassPointsPoiInfo(String name, SearchResult.PoiInfo newPoi) {
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            SearchResult.PoiInfo poi = passPointsPoiInfo.get(i);
            if (TextUtils.equals(poi.name, name)) {
                passPointsPoiInfo.set(i, newPoi);
                break;
            }
        }
    }

    /**
     * 返回途经点坐标信息列表
     */
    public static ArrayList<LatLng> getPassPointsList() {
        return passPointsLatLng;
    }

    /**
     * 返回途经点名字列表
     */
    public static ArrayList<String> getPointsNameList() {
        return passPointsNameList;
    }

    /**
     * 返回途经点Marker列表
     */
    public static ArrayList<Marker> getPassPointMarkerList() {
        return passPointMarkers;
    }

    /* 进入路线规划页面 */
    public void routineDrive() {
        // With no poi infos, everything is reset, including the markers and the temporary poi in
        // the dialog. Otherwise the coordinates, markers and names are rebuilt from
        // passPointsPoiInfo, which is the list treated as the source the others are rebuilt from.
        if (passPointsPoiInfo.size() == 0) {
            clearPassPointsInfo();
        } else {
            clearPassPoints();
            hideAllPassPointsMarkers();
            passPointsNameList.clear();
            if (passPointMarkers != null) passPointMarkers.clear();
            for (int i = 0; i < passPointsPoiInfo.size(); i++) {
                addPassPoints(MapUtil.getLatLng(passPointsPoiInfo.get(i)));
                addPassPointsMarker(MapUtil.getLatLng(passPointsPoiInfo.get(i)), passPointsPoiInfo.get(i).name);
                addPassPointNameList(passPointsPoiInfo.get(i).name);
            }
            setPassPointsContent();
            setWayPoints();
        }
        showOrHideAddPassPointBtn();
        onRouteTypeChanged(currentRouteType);
    }

    /* 进入路线规划页面 */
    public void routineCar() {
        // This is the same as routineDrive, except that passPointsNameList is not rebuilt and the
        // route type is not re-applied, so the names shown come from whatever the list already
        // held.
        if (passPointsPoiInfo.size() == 0) {
            clearPassPointsInfo();
        } else {
            clearPassPoints();
            // 需要先把原来的全部清除掉。 逻辑处理和setRoutineCarPassPoint()方法相同
            hideAllPassPointsMarkers();
            if (passPointMarkers != null) passPointMarkers.clear();
            for (int i = 0; i < passPointsPoiInfo.size(); i++) {
                addPassPoints(MapUtil.getLatLng(passPointsPoiInfo.get(i)));
                addPassPointsMarker(MapUtil.getLatLng(passPointsPoiInfo.get(i)), passPointsPoiInfo.get(i).name);
            }
            setPassPointsContent();
            setWayPoints();
        }
        showOrHideAddPassPointBtn();
    }

    public void setRoutineCarPassPoint() {
        // 需要先把原来的全部清除掉。 逻辑处理和routineCar()方法相同
        clearPassPoints();
        hideAllPassPointsMarkers();
        if (passPointMarkers != null) passPointMarkers.clear();
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            addPassPoints(MapUtil.getLatLng(passPointsPoiInfo.get(i)));
            addPassPointsMarker(MapUtil.getLatLng(passPointsPoiInfo.get(i)), passPointsPoiInfo.get(i).name);
        }
        setPassPointsContent();
        setWayPoints();
    }

    public void showInfowindowWithPoi(final LatLng latLng, final String name) {

        if (currentRouteType == R.id.rb_jiache || currentRouteType == R.id.rb_buxing || currentRouteType == R.id.rb_qixing) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View inflate;
            if (currentRouteType == R.id.rb_jiache) {
                inflate = layoutInflater.inflate(R.layout.infowindow_select, new LinearLayout(mContext), false);
            } else {
                inflate = layoutInflater.inflate(R.layout.infowindow_dest_select, new LinearLayout(mContext), false);
            }

            TextView tv_setting = (TextView) inflate.findViewById(R.id.tv_setting);
            tv_setting.setText(name);

            View ll_infowindow = inflate.findViewById(R.id.ll_infowindow);
            ll_infowindow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                }
            });
            // 自驾的时候有设置途经点按钮，步行和骑行没有
            if (currentRouteType == R.id.rb_jiache) {
                TextView tv_add_pass_points = (TextView) inflate.findViewById(R.id.tv_add_pass_points);
                tv_add_pass_points.setVisibility(View.VISIBLE);
                tv_add_pass_points.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (!NetworkUtils.isNetworkAvailable(mContext)) {
                            ToastUtils.show(mContext, getString(R.string.network_failure));
                        } else {
                            // The limit counts passPointMarkers rather than passPointsPoiInfo. A
                            // null latLng adds no marker, so that click does not count toward the
                            // limit of 3.
                            if (passPointMarkers.size() >= 3) {
                                ToastUtils.show(mContext, "最多设置3个途经点");
                                // 已经设置了3个途经点后，再点击的时候，隐藏掉infowindow
                                mapManager.getMapMediator().getMapCtrl().hideInfoWindow();
                                return;
                            }
                            // 判断新添加的点，不能与以前的途经点和终点重复。
                            if (latLng != null) {
                                SearchResult.PoiInfo poiInfo = MapUtil.makePoiInfo(latLng, name);
                                if (selectPassPointsDuplicate(poiInfo)) {
                                    return;
                                }
                            }
                            // Coordinates, names, navigation way points, markers and poi infos are
                            // separate lists that are kept in step by hand. The lists are matched
                            // by name or by exact coordinate, never by index, so two pass points
                            // with the same name affect only the first one found.
                            addPassPoints(latLng);
                            addPassPointNameList(name);
                            setPassPointsContent();
                            setWayPoints();
                            addPassPointsMarker(latLng, name);

                            if (latLng != null) {
                                SearchResult.PoiInfo makePoi = MapUtil.makePoiInfo(latLng, name);
                                addPassPointsPoiInfo(makePoi);
                            }
                            // 设置了途经点后，更新添加途经点按钮的显示
                            setAddPassPointBtnVisible();
                            onRouteTypeChanged(currentRouteType);
                        }
                    }
                });
            }

            TextView tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
            tv_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (!NetworkUtils.isNetworkAvailable(mContext)) {
                        ToastUtils.show(mContext, getString(R.string.network_failure));
                    } else {
                        // 判断新选择的终点不能与起点，途经点重合。
                        SearchResult.PoiInfo selectPoi = new SearchResult.PoiInfo();
                        // latLng is dereferenced here without a null check, unlike in the pass
                        // point handler above.
                        selectPoi.x = latLng.longitude;
                        selectPoi.y = latLng.latitude;
                        selectPoi.name = name;
                        if (selectOnMapDuplicate(selectPoi)) {
                            return;
                        }
                        // 设置一个标记，让终点的tips显示出来
                        end_poi = selectPoi;
                        RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                            "RoutineFragment");
                        if (routineFragment != null) routineFragment.setEndPoi(end_poi);
                        isShowTips = true;
                        onRouteTypeChanged(currentRouteType);
                    }
                }
            });
            // These offsets are in dp and are converted to pixels, so the info window sits up and
            // to the left of the tapped point.
            int off_x = -DisplayUtils.toPixel(120.0F);
            int off_y = -DisplayUtils.toPixel(60.0F);
            InfoWindow infoWindow = new InfoWindow(inflate, latLng, off_x, off_y);
            mapManager.getMapMediator().getMapCtrl().showInfoWindow(infoWindow);
            // 设置定位图标模式为普通模式
            mapManager.getMapMediator().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
            // 移动到指定的位置
            mapManager.getMapMediator().getMapCtrl().moveTo(latLng.longitude, latLng.latitude, 300);
        }

    }

    /**
     * 判断选择的途经点，和之前的是否重复。和终点是否重复
     */
    private boolean selectPassPointsDuplicate(SearchResult.PoiInfo poiInfo) {
        // 判断途经点是否重复
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            SearchResult.PoiInfo info = passPointsPoiInfo.get(i);
            // Two points count as the same when their coordinates, scaled by 1000 and cut to int,
            // match. For example x=116.3974 and x=116.3971 both give 116397 and clash, while
            // 116.3979 and 116.3981 give 116397 and 116398 and do not. Truncation goes toward
            // zero, so a negative value like -0.0009 and a positive value like 0.0009 both become
            // 0.
            if (((int) (info.x * 1000) == (int) (poiInfo.x * 1000))
                && ((int) (info.y * 1000) == (int) (poiInfo.y * 1000))) {
                ToastUtils.show(mContext, "途经点不能相同");
                return true;
            }
        }
        // 判断途经点和终点是否重复
        if (end_poi != null && ((int) (end_poi.x * 1000) == (int) (poiInfo.x * 1000))
            && ((int) (end_poi.y * 1000) == (int) (poiInfo.y * 1000))) {
            ToastUtils.show(mContext, "途经点与起终点不能相同");
            return true;
        }
        return false;
    }

    /**
     * 在地图上选终点结束的时候，需要判断那个点是否重复，是否已经存在了。
     */
    private boolean selectOnMapDuplicate(SearchResult.PoiInfo selectPoi) {
        // 判断是否和途经点重复
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            SearchResult.PoiInfo info = passPointsPoiInfo.get(i);
            // This uses the same thousandths-of-a-degree truncation as selectPassPointsDuplicate,
            // so a new end point counts as a duplicate when it falls in the same truncated cell as
            // any pass point.
            if (((int) (info.x * 1000) == (int) (selectPoi.x * 1000))
                && ((int) (info.y * 1000) == (int) (selectPoi.y * 1000))) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                return true;
            }
        }
        // 判断是否和起点重复
        if (start_poi != null && ((int) (start_poi.x * 1000) == (int) (selectPoi.x * 1000))
            && ((int) (start_poi.y * 1000) == (int) (selectPoi.y * 1000))) {
            ToastUtils.show(mContext, "起点与终点不能相同");
            return true;
        }
        // This also rejects a pick that matches the current end point, so choosing the same end
        // point twice shows a toast and changes nothing.
        if (end_poi != null && ((int) (end_poi.x * 1000) == (int) (selectPoi.x * 1000))
            && ((int) (end_poi.y * 1000) == (int) (selectPoi.y * 1000))) {
            ToastUtils.show(mContext, "终点不能相同");
            return true;
        }
        return false;
    }

    /* **************途经点集合*************** */

    /**
     * 设置途经点
     */
    public static void setWayPoints() {
        QHNavi mNavi = mapManager.getMapMediator().getMapViewController().getNaviControl();
        mNavi.setWayPoints(passPointsLatLng);
    }

    /**
     * 步行时，需要设置一个empty的路线点
     */
    private void setWalkWayPoints() {
        QHNavi mNavi = mapManager.getMapMediator().getMapViewController().getNaviControl();
        ArrayList<LatLng> way = new ArrayList<LatLng>();
        mNavi.setWayPoints(way);
    }

    /**
     * 添加途经点
     */
    public static void addPassPoints(LatLng latLng) {
        passPointsLatLng.add(latLng);
    }

    /**
     * 清除所有途经点坐标信息
     */
    public static void clearPassPoints() {
        passPointsLatLng.clear();
    }

    /**
     * 添加途经点名字
     */
    public static void addPassPointNameList(String name) {
        passPointsNameList.add(name);
    }

    /**
     * 删除单个途经点名字
     */
    public static void delPassPointsName(String name) {
        Iterator<String> nameIter = passPointsNameList.iterator();
        while (nameIter.hasNext()) {
            String temp = nameIter.next();
            if (TextUtils.equals(temp, name)) {
                nameIter.remove();
                break;
            }
        }
        setPassPointsContent();
    }

    public static void updatePassPointsName(String name, SearchResult.PoiInfo poiInfo) {
        for (int i = 0; i < passPointsNameList.size(); i++) {
            String temp = passPointsNameList.get(i);
            if (TextUtils.equals(temp, name)) {
                passPointsNameList.set(i, poiInfo.name);
                break;
            }
        }
        setPassPointsContent();
    }

    /**
     * 设置途经点区域的显示
     */
    public static void setPassPointsContent() {
        // With no names, the single-line destination layout is shown. With one name it is shown as
        // is; with several, a count prefix is added and the names are joined, so three names give
        // "3地：A、B、C".
        if (passPointsNameList.size() == 0) {
            // 隐藏掉途经点部分
            if (rl_pass_points != null) rl_pass_points.setVisibility(View.GONE);

            // 设置成目的地一个地址的模式
            setTextSize15();

            if (v_margin != null) v_margin.setVisibility(View.VISIBLE);

        } else {
            // 设置成两行的模式
            setTextSize12();

            // 设置需要显示的途经点名称结构
            StringBuilder pointsName = new StringBuilder(128);
            if (passPointsNameList.size() == 1) {
                pointsName.append(passPointsNameList.get(0));
            } else {
                pointsName.append(passPointsNameList.size() + "地：");
                for (int i = 0; i < passPointsNameList.size(); i++) {
                    pointsName.append(passPointsNameList.get(i));
                    if (i < passPointsNameList.size() - 1) {
                        pointsName.append("、");
                    }
                }
            }
            if (rl_pass_points != null) {
                rl_pass_points.setVisibility(View.VISIBLE);
                tv_pass_points.setText(pointsName.toString());
            }

            if (v_margin != null) v_margin.setVisibility(View.GONE);
            /* 需要设置一次途经点按钮的显示 如果已经是3个点了，那么就需要让途经点按钮隐藏掉，新的设定中，最多3个点了都 */
            if (currentRouteType == R.id.rb_jiache) {
                // 只有自驾路线的时候，需要根据点的数量来重新设置button的显示
                setAddPassPointBtnVisible();
            }
        }
    }

    /**
     * 将已经选中的marker点从列表中删除
     */
    public static void delPassPoints(LatLng latLng) {
        Iterator<LatLng> iter = passPointsLatLng.iterator();
        while (iter.hasNext()) {
            LatLng lat = iter.next();
            // The match uses exact double equality, so the LatLng passed in must hold the very
            // same coordinates that were stored, such as those taken from a marker.
            if (lat.latitude == latLng.latitude && lat.longitude == latLng.longitude) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * 每添加一个途经点，都要添加一个途经点的marker进行显示在地图上
     */
    private void addPassPointsMarker(LatLng latLng, String name) {
        // The lists are initialised when declared, so this check matters only if something has set
        // passPointMarkers to null.
        if (passPointMarkers == null) {
            passPointMarkers = new ArrayList<Marker>();
        }
        if (latLng != null) {
            // 创建途经点marker
            Marker marker = new Marker();
            marker.setPosition(latLng);
            marker.setVisible(true);
            marker.startMarkerAnimate(300);
            Bundle poiname = new Bundle();
            poiname.putString("poiname", name);
            marker.setExtraInfo(poiname);
            // 将途经点marker添加到一个集合里面，为之后的显示与隐藏做准备
            passPointMarkers.add(marker);
            // 第一个marker设置图标并添加到地图上
            if (passPointMarkers.size() == 1) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pass_point_icon));
                addOrUpdateOverlay(marker);
            }
            resetPassPointsMarker();
        }
    }
}
