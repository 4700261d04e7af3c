package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.dialog.AddRoutinePassPointsDialog;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.ListViewUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class RoutineResultFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, RoutineResultListener, QHTransitRouteSearch.OnTransitRouteListener, CarReferPolicyController.onCarReferPolicyOnConfirmLister, View.OnLayoutChangeListener, MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, MapCtrl.OnMapLongClickListener, Search.SearchListener, AdapterView.OnItemClickListener, BusPolicySettingChangeListener, MapCtrl.OnCameraChangeListener {
    private static ImageButton btnAddPassPoint;
    public static int currentRouteType = -1;
    public static AddRoutinePassPointsDialog addPassPointDialog;
    private static TextView tv_start;
    private static RelativeLayout rl_pass_points;
    private static TextView tv_end;
    private static View v_margin;
    private static Activity mContext;
    private RadioGroup rg_routine_type;

    public static ArrayList<SearchResult.PoiInfo> passPointsPoiInfo = new ArrayList<>();
    public static SearchResult.PoiInfo start_poi;
    public static SearchResult.PoiInfo end_poi;

    /** 是否可以查询 */
    private boolean check;

    // 起终点距离小于该值时切换为步行
    private static final int DISTANCE = 400;

    @SuppressLint("HandlerLeak")
    private Handler handler;
    @SuppressLint("HandlerLeak")
    private Handler chaxunHandler;

    private boolean isReplanBus; // 是否重新规划

    @SuppressLint("HandlerLeak")
    private final Handler mHandler;


    /**
     * 获取listview 的固有高度
     */
    public void setMeasureListViewHeight(ListView listView) {
        // Sets the list to its full content height, so the list itself does not scroll inside the
        // parent.
        int totalHeight = ListViewUtils.measureListViewHeightIfFitAllItems(listView);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * listview 的展开的总高
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private View getTaxiPriceFooter(View rootView) {
        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
        View header = inflater.inflate(R.layout.taxi_footer, null);
        header.findViewById(R.id.taxi_didi_container).setOnClickListener(this);
        return header;
    }

    private void onQidianClicked() {
        if (mapManager != null) {
            mapManager.go2SearchOftenWithHint("请输入起点", null, "RoutineResultFragment", 21, 0);
        }
    }

    private void onZhongdianClicked() {
        if (mapManager != null) {
            mapManager.go2SearchOftenWithHint("请输入终点", null, "RoutineResultFragment", 22, 0);
        }
    }

    private void setStartEndPoi(){
        if (end_poi!=null){
            addPassPointDialog.setEndPoi(end_poi);
        }
        if (start_poi!=null){
            addPassPointDialog.setStartPoi(start_poi);
        }
    }

    /**
     * 起点重复
     */
    private boolean startDuplicate(SearchResult.PoiInfo poiInfo){
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {// 起点不能与经途点相同
            // Points count as the same when x and y match after scaling by 1000 and truncating to
            // int. For example, 116.3971 and 116.3979 both become 116397 and are equal. The
            // truncation rounds toward zero, so values just either side of a boundary can differ.
            if (((int) (passPointsPoiInfo.get(i).x * 1000) == (int) (poiInfo.x * 1000) && ((int) (passPointsPoiInfo.get(i).y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                    addPassPointDialog.show();
                    setStartEndPoi();
                }
                return true;
            }
        }
        if (end_poi != null) { // 起点不能与终点相同
            if (((int) (end_poi.x * 1000) == (int) (poiInfo.x * 1000) && ((int) (end_poi.y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "起点与终点不能相同");
                return true;
            }
        }
        return false;
    }

    /**
     *     终点重复
     */
    private boolean endDuplicate(SearchResult.PoiInfo poiInfo){
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {// 终点不能与经途点相同
            if (((int) (passPointsPoiInfo.get(i).x * 1000) == (int) (poiInfo.x * 1000) && ((int) (passPointsPoiInfo.get(i).y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                    addPassPointDialog.show();
                    setStartEndPoi();
                }
                return true;
            }
        }
        if (start_poi != null) { // 终点不能与起点相同
            if (((int) (start_poi.x * 1000) == (int) (poiInfo.x * 1000) && ((int) (start_poi.y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "起点与终点不能相同");
                return true;
            }
        }
        return false;
    }

    /**
     * 经途点重复判断
     */
    private boolean passPointsDuplicate(SearchResult.PoiInfo poiInfo){
        for (int i = 0; i < passPointsPoiInfo.size(); i++) {// 途经点不能重复
            if (((int) (passPointsPoiInfo.get(i).x * 1000) == (int) (poiInfo.x * 1000) && ((int) (passPointsPoiInfo.get(i).y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "途经点不能相同");
                if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                    addPassPointDialog.show();
                    setStartEndPoi();
                }
                return true;
            }
        }
        if (end_poi != null) { // 途经点不能与终点相同
            if (((int) (end_poi.x * 1000) == (int) (poiInfo.x * 1000) && ((int) (end_poi.y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                    addPassPointDialog.show();
                    setStartEndPoi();
                }
                return true;
            }
        }
        if (start_poi != null) { // 途经点不能与起点相同
            if (((int) (start_poi.x * 1000) == (int) (poiInfo.x * 1000) && ((int) (start_poi.y * 1000) == (int) (poiInfo.y * 1000)))) {
                ToastUtils.show(mContext, "途经点与起终点不能相同");
                if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                    addPassPointDialog.show();
                    setStartEndPoi();
                }
                return true;
            }
        }

        return false;
    }


    /**
     * type 21 sets the start, 22 sets the end and 23 adds or modifies a pass point. With a driving
     * route, setting the start or end opens the pass-point dialog instead of marking a query for
     * the next onResume.
     */
    public void setPoiInfo(SearchResult.PoiInfo poiInfo, int type) {
        isReplanBus = true;
        // An x or y of 0 means there is no coordinate. The address is then resolved on a worker
        // thread, and the result comes back to mHandler as message 2, so this call returns without
        // changing any point.
        if (poiInfo.x == 0 || poiInfo.y == 0) {
            // 坐标无效时按屏幕中心反查地址
            showProgress();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Both coordinates use screenWidth, so the point sampled is on the diagonal,
                    // not the vertical centre of the screen.
                    Point screen_center = new Point(DisplayUtils.screenWidth() / 2, DisplayUtils.screenWidth() / 2);
                    LatLng geoPoint = mapManager.getMapMediator().getScreenCoor(screen_center);
                    Geocoder geocoder = new Geocoder(null);
                    MapUtil.initGeoSignature(mContext.getApplicationContext());
                    RegeocodeResult results = geocoder.getResultFromLocation(geoPoint.latitude, geoPoint.longitude);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = results;
                    mHandler.sendMessage(msg);
                }
            });
            thread.start();
            return;
        }
        // String.replaceAll returns a new string, and the result is discarded here, so name keeps
        // any newlines.
        poiInfo.name.replaceAll("\n", "");
        if (type == 21) {
            if (startDuplicate(poiInfo)){
                return;
            }

            RoutineResultFragment.start_poi = poiInfo;

            RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
            if (routineFragment != null) {
                routineFragment.setStartPoi(start_poi);
            }

            if (tv_start != null) {
                refreshStartPoiTv();
            }
            if (currentRouteType == R.id.rb_jiache) {
                if (addPassPointDialog!=null && !addPassPointDialog.isShowing()){
                    addPassPointDialog.show();
                    setStartEndPoi();
                    addPassPointDialog.resetPassPointViewItem();
                } else {
                    LogUtils.d("fragment isResume 0 =  check = " + check );
                    check = true;
                }
            } else {
                check = true;
            }
        } else if (type == 22) {
            if (endDuplicate(poiInfo)){
                return;
            }
            RoutineResultFragment.end_poi = poiInfo;

            RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
            if (routineFragment != null) {
                routineFragment.setEndPoi(end_poi);
            }
            if (tv_end != null) {
                refreshEndPoiTv();
            }
            if (currentRouteType == R.id.rb_jiache) {
                if (addPassPointDialog!=null && !addPassPointDialog.isShowing()){
                    addPassPointDialog.show();
                    setStartEndPoi();
                    addPassPointDialog.resetPassPointViewItem();
                } else {
                    LogUtils.d("fragment isResume 1 =  check = " + check );

                    check = true;
                }
            } else {
                check = true;
            }
        } else if (type == 23 && poiInfo != null) {
            if (passPointsDuplicate(poiInfo)){
                return;
            }

            // The first pass point creates the shared static dialog and adds itself directly,
            // skipping the three-point limit, which is safe since the list is assumed empty at
            // that moment.
            if (RoutineResultFragment.addPassPointDialog == null) {

                RoutineResultFragment.addPassPointDialog = new AddRoutinePassPointsDialog(getActivity(), start_poi, end_poi, mapManager, "RoutineResultFragment");
                RoutineResultFragment.addPassPointDialog.setOnBackListener(new AddRoutinePassPointsDialog.OnBackListener() {
                    @Override
                    public void onBack() {
                        addPassPointDialog.dismiss();
                    }
                });

                addPassPointsPoiInfo(poiInfo);
                addPassPointNameList(poiInfo.name);

                RoutineResultFragment.addPassPointDialog.resetPassPointViewItem();
                RoutineResultFragment.addPassPointDialog.show();


            } else {
                try {
                    if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
                        addPassPointDialog.show();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                if (addPassPointDialog!=null){
                    if (end_poi!=null){
                        addPassPointDialog.setEndPoi(end_poi);
                    }
                    if (start_poi!=null){
                        addPassPointDialog.setStartPoi(start_poi);
                    }
                }

                // A non-null tempPoiInfo means the dialog is editing an existing item, so the
                // point replaces it instead of being appended.
                if (addPassPointDialog != null && AddRoutinePassPointsDialog.tempPoiInfo != null) {
                    addPassPointDialog.modifyPassPointItem(poiInfo);
                    return;
                } else {
                    // At most 3 pass points are allowed. The add button is hidden once the limit
                    // is hit.
                    if (passPointsPoiInfo.size() == 3) {// 途经点最多3个
                        ToastUtils.show(mContext, "最多设置3个途经点");
                        if (addPassPointDialog!=null && !addPassPointDialog.isShowing()){
                            addPassPointDialog.show();
                            setStartEndPoi();
                        }
                        btnAddPassPoint.setVisibility(View.GONE);
                        return;
                    }

                    // 经途点添加
                    if(addPassPointDialog!=null){
                        addPassPointsPoiInfo(poiInfo);
                        addPassPointNameList(poiInfo.name);

                        addPassPointDialog.resetPassPointViewItem();
                    }
                }



            }

        }
        setPassPointsContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("fragment onResume + check = " + check );
        // check is set by setPoiInfo when a start or end arrives while this fragment is not
        // showing the dialog, and the query is deferred until the fragment resumes. It is reset
        // after one run.
        if (check) {
            preChaxunClicked();
            check = false;
        }

        // The stored route type, defaulting to 1, decides the selected tab. Only driving shows the
        // pass-point row.
        int roottype = SettingManager.getInstance().getInt("routetype", 1);
        currentRouteType = MapUtil.getRouteUIID(roottype);
        if (currentRouteType == R.id.rb_jiache) { // 驾车途径点字体
        	setPassPointsContent();
        } else {// 设置经途点不显示
            if (rl_pass_points != null){
            	rl_pass_points.setVisibility(View.GONE);
            }
            if (v_margin != null) {
                v_margin.setVisibility(View.VISIBLE);
            }
            setTextSize15();
        }

        //更新里程牌
        resetMilestoneMarkers();

		// When returning from the fly-navigation page, any pending message 2 is dropped and the
		// drive route is redrawn once.
		if (mapManager.getMapMediator().getFromFlyNaviPage()){
			handler.removeMessages(2);
			refreshRoutineDrive();
			mapManager.getMapMediator().setFromFlyNaviPage(false);
		}
        setUserVisibleHint(true);
    }

    /**
     * 起终点都已设置时发起查询
     */
    public void preChaxunClicked() {

        // The query is posted rather than run inline so that it runs after the current resume or
        // layout pass. Nothing happens until both start and end are set.
        if (start_poi != null && end_poi != null) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    int valid = onChaxunClicked(start_poi, end_poi);
                    showError(valid);

                }
            });
        }

    }

    public void showError(int valid) {
        if (valid == 1) {
            ToastUtils.show(mContext, "请设置起点");
        } else if (valid == 2) {
            ToastUtils.show(mContext, "请设置终点");
        } else if (valid == 3) {
            ToastUtils.show(mContext, "起终点相同");
        } else if (valid == 4) {
            ToastUtils.show(mContext, "无效的起点");
        } else if (valid == 5) {
            ToastUtils.show(mContext, "无效的终点");
        }
    }

    /**
     * 查询按钮响应
     */
    public int onChaxunClicked(SearchResult.PoiInfo start_poi, SearchResult.PoiInfo end_poi) {
        // This dereferences both arguments before the null checks below, so a null start_poi or
        // end_poi throws here instead of returning 1 or 2.
        LogUtils.d("fragment start_poi = " + start_poi.name + " end_poi = " + end_poi.name);
        // Code 6 has no branch in showError, so a missing network returns without any toast.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            return 6;
        }

        if (start_poi == null) {
            return 1;
        }

        if (end_poi == null) {
            return 2;
        }

        if (start_poi.name.equals("我的位置") && start_poi.name.equals(end_poi.name)) {
            return 3;
        }
        if (start_poi.name.equals("我的位置") && start_poi.name.equals(end_poi.name)) {
            return 3;
        }

        // Exact double comparison is used here, unlike the duplicate checks, which compare
        // coordinates truncated to three decimals.
        if (start_poi.x == end_poi.x && start_poi.y == end_poi.y) {
            return 3;
        }
        // A coordinate of exactly 0 on either axis is treated as unset, the same rule setPoiInfo
        // uses to start a reverse geocode.
        if (start_poi.x == 0 || start_poi.y == 0) {
            return 4;
        }
        if (end_poi.x == 0 || end_poi.y == 0) {
            return 5;
        }
        if (mapManager != null) {
            if (currentRouteType == R.id.rb_buxing) {
                float[] result1 = new float[3];
                // Location.distanceBetween takes latitude first, so y is passed as latitude and x
                // as longitude; result1[0] is the distance in metres.
                Location.distanceBetween(start_poi.y, start_poi.x, end_poi.y, end_poi.x, result1);
                // A walking route longer than 2000 metres switches the selection to driving before
                // the query is sent, so the query runs with the new route type.
                if (result1[0] > 2000) {
                    ((RadioButton) rg_routine_type.findViewById(R.id.rb_jiache)).setChecked(true);
                    setPassPointsContent();
                }
            } else {
                float[] result = new float[3];
                Location.distanceBetween(start_poi.y, start_poi.x, end_poi.y, end_poi.x, result);
                // With any non-walking type, start and end closer than DISTANCE (400 metres)
                // switch to walking, and the pass-point row is hidden because pass points are
                // shown only for driving.
                if (result[0] < DISTANCE) {
                    ((RadioButton) rg_routine_type.findViewById(R.id.rb_buxing)).setChecked(true);
                    rl_pass_points.setVisibility(View.GONE);
                    ToastUtils.show(mContext, R.string.busswitch2walk);
                }
            }

            // The query itself runs from chaxunHandler's message 0, after any route-type switch
            // above has been applied.
            Message msg = Message.obtain();
            msg.what = 0;
            chaxunHandler.sendMessage(msg);
        } else {
            return -1;
        }
        // Return codes: 0 means the query was sent, -1 means there is no mapManager, 1 to 5 map to
        // the messages in showError, and 6 means no network.
        return 0;
    }

}
