/*
 * Shows the transit route options between two places as a list. It also offers a taxi-fare footer
 * and switches to car, bike or walking planning. A result arrives through a factory method or
 * through `onTransitRouteResult`. `refreshBusResult` then shows either the failure view or a
 * `BusListAdapter` with an optional fare footer. A policy or time change from the policy
 * controller starts a new transit search. A change of the route-type radio group starts
 * `MapMediator` planning instead. Both kinds of search read their start and end points from the
 * fragment tagged "RoutineFragment". The "fromTag" argument decides where back navigation returns.
 */
package com.qihoo.msearch.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.control.BusItemInfoViewController;
import com.qihoo.msearch.base.control.BusPolicySettingViewController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.Date;
import java.util.List;

@Deprecated
public class BusRoutineResultFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener,
        QHTransitRouteSearch.OnTransitRouteListener,
        RoutineResultListener, View.OnClickListener,
        AdapterView.OnItemClickListener,BusPolicySettingChangeListener{


    private ListView lv;
    private RadioGroup rg_routeType;
    private ViewStub stub;
    /**
     * Id of the last checked policy button, or -1 so the first check always counts as a change and
     * is saved.
     */
    private int currentCheckPolicy = -1;
    public static final String Tag = "BusRoutineResultFragment";
    private QHTransitRouteSearch transitRouteSearch;
    private QHTransitRouteResult transitRouteResult;
    /**
     * Static, so it is shared by every instance of this fragment.
     */
    public static SparseIntArray policyMap=new SparseIntArray();

    public static final int DEFAULT_POLICY_ID=0;
    /**
     * View id of the checked route-type radio button, used to skip repeated check events for the
     * same button.
     */
    private int currentRouteType;



    public static BusRoutineResultFragment newInstance(String fromTag) {
        BusRoutineResultFragment fragment = new BusRoutineResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromTag", fromTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Leaves the arguments unset, so `onBackKey` reads no "fromTag" and returns to
     * "RoutineFragment".
     */
    public static BusRoutineResultFragment newInstance(QHTransitRouteResult  transitRouteResult) {
        BusRoutineResultFragment fragment = new BusRoutineResultFragment();
        fragment.setTransitRouteResult(transitRouteResult);
        return fragment;
    }

    public static BusRoutineResultFragment newInstance(String fromTag,QHTransitRouteResult  transitRouteResult) {
        BusRoutineResultFragment fragment = new BusRoutineResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromTag", fromTag);
        fragment.setArguments(bundle);
        fragment.setTransitRouteResult(transitRouteResult);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_bus_routine_result,
                null);

        // The controller field outlives the view and is cleared only in `onDestroy`. On a
        // recreated view, the existing controller is bound to the new layout instead of being
        // rebuilt. It also restores the last chosen date if there is one. The change listener is
        // attached only when the controller is first created.
        if(getBusPolicySettingViewController()==null) {
            LinearLayout rg_setting = (LinearLayout) view
                    .findViewById(R.id.rg_setting);
            setBusPolicySettingViewController(new BusPolicySettingViewController());
            getBusPolicySettingViewController().setMainView(rg_setting);
            getBusPolicySettingViewController().setMediator(mapManager.getMapMediator());
            getBusPolicySettingViewController().setBusPolicySettingChangeListener(this);


        }else{
            LinearLayout rg_setting = (LinearLayout) view
                    .findViewById(R.id.rg_setting);
            getBusPolicySettingViewController().setMainView(rg_setting);
            getBusPolicySettingViewController().setMediator(mapManager.getMapMediator());
            Date date=getBusPolicySettingViewController().getLastSetDate();
            if(date!=null){
                getBusPolicySettingViewController().refreshTimeSetting(date);
            }

        }



        rg_routeType = (RadioGroup) view.findViewById(R.id.rg_routine_type);
        rg_routeType.setOnCheckedChangeListener(this);

        RadioButton rb_gongjiao= (RadioButton) view.findViewById(R.id.rb_gongjiao);
        // Set before `setChecked`, so the check event it fires carries the same id and
        // `onCheckedChanged` does not start a new plan.
        currentRouteType=R.id.rb_gongjiao;
        rb_gongjiao.setChecked(true);


        lv = (ListView) view.findViewById(R.id.result_list);
        lv.setOnItemClickListener(this);


        View btnBack = view.findViewById(R.id.routine_back);
        btnBack.setOnClickListener(this);

        stub = (ViewStub) view.findViewById(R.id.routine_fail);
        // The new view has its own uninflated stub, so any failure view kept from an earlier view
        // must be dropped.
        routineFail=null;

        // Runs with whatever result was set before the view existed; with none, the failure view
        // is shown.
        refreshBusResult(lv);

        return view;
    }


    /**
     * The fare footer currently attached to the list, or null, kept so it can be removed before a
     * new one is added.
     */
    private View taxiPriceFooter;

    /**
     * Builds a fresh footer whose taxi container sends clicks to this fragment's `onClick`.
     */
    private View getTaxiPriceFooter(View view){
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View taxi_footer = inflater.inflate(R.layout.taxi_footer, null);
        View taxi_didi_container= taxi_footer.findViewById(R.id.taxi_didi_container);
        taxi_didi_container.setOnClickListener(this);

        return taxi_footer;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        setBusPolicySettingViewController(null);
    }


    /**
     * Shows the failure view when there is no result, no routes, or a single route that is all
     * walking (its distance equals its walk distance). Otherwise it fills the list and adds a fare
     * footer only for a non-zero fare.
     */
    private void refreshBusResult(ListView lv) {


        if(transitRouteResult==null){
            displayRouteFail();
        }else{
            List<QHTransitRoute> routeList=transitRouteResult.getRouteList();
            if (routeList == null||routeList.size()==0) {
                displayRouteFail();
            }else{
                // A single route counts as "no transit" only when its total distance equals its
                // walking distance.
                if(routeList.size()==1&&routeList.get(0).getDistance()==routeList.get(0).getWalkDistance()){
                    displayRouteFail();
                }else{
                    // Hides a failure view left from an earlier empty result on this view.
                    if(routineFail!=null){
                        routineFail.setVisibility(View.GONE);
                    }
                    BusListAdapter busListAdapter=new BusListAdapter();
                    busListAdapter.setRouteList(routeList);
                    lv.setAdapter(busListAdapter);

                    // The fare is truncated to whole yuan; in Java a NaN double cast to int
                    // becomes 0, so a missing fare ends in the zero branch. For example, 23.7
                    // becomes "23".
                    int taxiCostInt=(int)transitRouteResult.getTaxiCost();
                    String taxiCost=String.valueOf(taxiCostInt);

                    if(taxiCost.equalsIgnoreCase("NaN")||taxiCostInt==0){
                        if(taxiPriceFooter!=null){
                            lv.removeFooterView(taxiPriceFooter);
                            taxiPriceFooter=null;
                        }

                    }else{

                        // With the fare "23" the text is "打车约23元". The number starts at index 3
                        // and ends at 5, and only that span is coloured orange (0xFFFF9600).
                        String taxiCostLong="打车约" + taxiCost + "元";

                        SpannableString spannable=new SpannableString(taxiCostLong);
                        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(0xFFFF9600);
                        spannable.setSpan(foregroundColorSpan,taxiCostLong.indexOf(taxiCost),taxiCostLong.indexOf(taxiCost)+taxiCost.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


                        // Removes the old footer first, so repeated refreshes do not stack footers
                        // under the list.
                        if(taxiPriceFooter!=null){
                            lv.removeFooterView(taxiPriceFooter);
                            taxiPriceFooter=null;
                        }

                        taxiPriceFooter= getTaxiPriceFooter(lv);
                        TextView tv_taxi_price= (TextView) taxiPriceFooter.findViewById(R.id.taxi_price);
                        tv_taxi_price.setText(spannable);
                        lv.addFooterView(taxiPriceFooter);
                    }
                }
            }
        }

    }
    private View routineFail;

    /**
     * Inflates the stub only once per view; later calls reuse it. It is made clickable so touches
     * do not fall through to the list, and a tap returns to "RoutineFragment".
     */
    private void displayRouteFail(){
        if (routineFail == null) {
            routineFail = stub.inflate();
        }
        routineFail.setClickable(true);
        routineFail.setVisibility(View.VISIBLE);
        routineFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRoutineFailClicked();
            }
        });
    }

    @Override
    public void onBackKey() {
        if (mapManager != null) {
            String from = null;
            if (getArguments() != null) {
                from = getArguments().getString("fromTag");
            }
            if (!"PoiListChooserFragment4SearchEnd".equals(from)
                    && !"SearchResultFragment".equals(from) && !
                    "PoiListChooserFragment4SearchStart"
                            .equals(from)) {
                mapManager.back2Tag("RoutineFragment");
            } else {
                mapManager.back2Tag("SearchResultFragment");
            }
        }
    }

    public QHTransitRouteResult getTransitRouteResult() {
        return transitRouteResult;
    }

    public void setTransitRouteResult(QHTransitRouteResult transitRouteResult) {
        this.transitRouteResult = transitRouteResult;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.rb_routine_policy) {
            if (currentCheckPolicy != checkedId) {
                currentCheckPolicy = checkedId;
                int policy=MapUtil.getBusPolicyID(currentCheckPolicy);
                SettingManager.getInstance().putInt("buspolicy",policy);
            }
        }else if(group.getId() == R.id.rg_routine_type){
            if (currentRouteType != checkedId) {
                currentRouteType = checkedId;
                int traModeID=MapUtil.gettravelMode(currentRouteType);
                SettingManager.getInstance().putInt("routetype",traModeID);
                onRouteTypeChanged(checkedId);
            }

        }
    }

    /**
     * Plans a non-transit route between the "RoutineFragment" start and end points. This fragment
     * is registered as the result listener, so the outcome arrives in `onRoutePlanSuccess` or
     * `onRoutePlanFail`. Nothing happens if that fragment is not found.
     */
    private void onRouteTypeChanged(int checkedId) {
        int traModeID=MapUtil.gettravelMode(checkedId);
        SettingManager.getInstance().putInt("routetype",traModeID);

        RoutineFragment routineFragment = (RoutineFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "RoutineFragment");
        if (routineFragment != null) {

            SearchResult.PoiInfo start_poi = routineFragment.getStartPoi();
            SearchResult.PoiInfo end_poi = routineFragment.getEndPoi();

            MapMediator mapMediator = mapManager.getMapMediator();

            if (mapManager != null) {
                mapManager.showProgress();
            }
            if (mapMediator != null) {
                mapMediator.setResultListener(this);
                int policyID=0;
                // Car planning uses the stored "carpolicy114" setting, defaulting to 0. Bike and
                // walking pass policy 0 and the extra argument 3.
                if(checkedId==R.id.rb_jiache){

                    policyID=SettingManager.getInstance().getInt(
                            "carpolicy114",
                            0);
                    mapMediator.startRoutine(
                            MapUtil.getLatLng(start_poi),
                            MapUtil.getLatLng(end_poi),QHNavi.kTravelByCar,policyID);
                }else if(checkedId==R.id.rb_qixing){
                    mapMediator.startRoutine(
                            MapUtil.getLatLng(start_poi),
                            MapUtil.getLatLng(end_poi),QHNavi.kTravelByBike,policyID,3);
                }else{
                    mapMediator.startRoutine(
                            MapUtil.getLatLng(start_poi),
                            MapUtil.getLatLng(end_poi),QHNavi.kTravelByWalking,policyID,3);
                }
            }
        }
    }

    /**
     * Each call creates a new search object with this fragment as listener, so the result comes
     * back through `onTransitRouteResult`. Points are built as `LatLng(y, x)`, so a POI's y is the
     * latitude. If the activity or "RoutineFragment" is missing, no search starts and no progress
     * is shown.
     */
    private void onPolicyChanged(int policy,Date date) {
        if(NavigationActivity.dotUtils!=null){
            NavigationActivity.dotUtils.markRouteBus();
        }
        transitRouteSearch=new QHTransitRouteSearch();
        // A debug flag switches the search to its test service and shows a toast saying so.
        if(TestValue.getInstance().isGongjiaoTest()){
            transitRouteSearch.SwitchService(false);
            ToastUtils.show(getActivity(),"启用公交规划测试地址");
        }
        transitRouteSearch.setListener(this);

        RoutineFragment routineFragment=null;
        if(getActivity()!=null){
            routineFragment = (RoutineFragment) getActivity()
                    .getSupportFragmentManager().findFragmentByTag(
                            "RoutineFragment");
            if(routineFragment!=null){
                SearchResult.PoiInfo startPoi=routineFragment.getStartPoi();
                LatLng from=new LatLng(startPoi.y,startPoi.x);

                SearchResult.PoiInfo endPoi=routineFragment.getEndPoi();
                LatLng to=new LatLng(endPoi.y,endPoi.x);

                mapManager.showProgress();
                transitRouteSearch.calculateTransitRoute(from, to,policy,date);
            }
        }

    }

    @Override
    public void onTransitRouteResult(QHTransitRouteResult transitRouteResult,
                                     int errCode) {
        mapManager.hideProgress();
        this.transitRouteResult=transitRouteResult;
        refreshBusResult(lv);
    }

    @Override
    public void onRoutePlanSuccess(long sender, int naviType,
                                   QHRouteInfo[] routeInfos) {
        // Clears the listener first so later planning events do not reach this fragment. Then it
        // draws the lines, fits the map to them and opens the route result screen.
        mapManager.getMapMediator().setResultListener(null);
        mapManager.getMapMediator().addRoutineLines(sender, naviType, routeInfos);
        mapManager.hideProgress();
        mapManager.getMapMediator().seeWholeRoutine();
        mapManager.go2routineResult("BusRoutineResultFragment");

    }

    @Override
    public void onRoutePlanFail(int naviType, int errorCode) {
        // Error 1005 returns early, leaving the listener registered and the progress indicator
        // showing.
        if (errorCode == 1005) {
            return;
        }
        mapManager.getMapMediator().setResultListener(null);
        mapManager.hideProgress();
        mapManager.go2routineResult("BusRoutineResultFragment", false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.routine_back) {
            onBackKey();
            return;
        }
        if(v.getId() == R.id.taxi_didi_container){
            onTaxiDidiClicked();
            return;
        }
    }



    /**
     * Opens a web page built from the "RoutineFragment" start and end points; it does nothing if
     * that fragment is not found.
     */
    private void onTaxiDidiClicked() {

        if(NavigationActivity.dotUtils!=null){
            NavigationActivity.dotUtils.markTaxi();
        }
        RoutineFragment routineFragment = (RoutineFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(
                        "RoutineFragment");
        if (routineFragment != null) {
            mapManager.go2Web("BusRoutineResultFragment", MapUtil.getDiDiUrl(routineFragment.getStartPoi(), routineFragment.getEndPoi()), "开始打车");
        }

    }

	private void onRoutineFailClicked() {
		mapManager.back2Tag("RoutineFragment");
	}

    /**
     * Clicks on the footer fall at or past the adapter count and are ignored. A cast failure is
     * caught and logged. The adapter is unwrapped only when the list has a header or footer wrapper.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            Object adapter = parent.getAdapter();
            BusListAdapter busListAdapter= (BusListAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
            if(position<busListAdapter.getCount()){
                QHTransitRoute transitRoute=(QHTransitRoute) busListAdapter.getItem(position);
                mapManager.go2BusRoutineDetail(transitRoute);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBusPolicySettingChanged(Date date, int policy) {
        onPolicyChanged(policy,date);
    }


    /**
     * Static adapter over a list of transit routes; the item id is simply the position.
     */
    public static class BusListAdapter extends BaseAdapter{

        private List<QHTransitRoute> routeList;


        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows before `setRouteList` is
            // called.
            return routeList==null?0:routeList.size();
        }

        @Override
        public Object getItem(int position) {
            return routeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                LayoutInflater layoutInflater= LayoutInflater.from(parent.getContext());
                convertView= layoutInflater.inflate(R.layout.bus_item,null);
            }

            QHTransitRoute transitRoute=routeList.get(position);

            BusItemInfoViewController busItemInfoViewController=new BusItemInfoViewController();
            busItemInfoViewController.setTransitRoute(transitRoute);
            busItemInfoViewController.setMainView((LinearLayout)convertView);

            return convertView;
        }

        public List<QHTransitRoute> getRouteList() {
            return routeList;
        }

        public void setRouteList(List<QHTransitRoute> routeList) {
            this.routeList = routeList;
        }
    }

    /**
     * Kept across view recreation so the chosen policy date survives; cleared in `onDestroy`.
     */
    private BusPolicySettingViewController busPolicySettingViewController;

    public BusPolicySettingViewController getBusPolicySettingViewController() {
        return busPolicySettingViewController;
    }

    public void setBusPolicySettingViewController(BusPolicySettingViewController busPolicySettingViewController) {
        this.busPolicySettingViewController = busPolicySettingViewController;
    }


}
