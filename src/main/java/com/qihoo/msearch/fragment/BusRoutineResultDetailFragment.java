/*
 * Displays a list of transit route plans, lets the user re-plan with a new time or policy, and
 * opens the detail of a chosen route. newInstance keeps the QHTransitRouteResult in a field and
 * the caller tag in the arguments. onCreateView builds the list, binds or rebinds the
 * BusPolicySettingViewController and calls refreshBusResult, which fills the adapter and a
 * taxi-price footer or shows the failure view. A setting change goes through onPolicyChanged,
 * which reads the start and end points from the RoutineFragment, shows the loading dialog and
 * starts a new search. onTransitRouteResult then dismisses the dialog and rebuilds the list, and
 * onBackKey picks the screen to return to from the stored caller tag.
 */
package com.qihoo.msearch.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.BusItemInfoViewController;
import com.qihoo.msearch.base.control.BusPolicySettingViewController;
import com.qihoo.msearch.base.dialog.RoutineLoadingDialog;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.Date;
import java.util.List;

public class BusRoutineResultDetailFragment
        extends BaseFragment
        implements View.OnClickListener, QHTransitRouteSearch.OnTransitRouteListener,
        AdapterView.OnItemClickListener, BusPolicySettingChangeListener {
    public static final String Tag = "CityToCityPlanFragment";
    private ListView lv_detail_bus;
    /**
     * Set by newInstance before the view exists and replaced by each onTransitRouteResult;
     * onViewStateRestored and onTransitRouteResult show the failure view when it is null, while
     * refreshBusResult just leaves the list empty.
     */
    private QHTransitRouteResult transitRouteResult;
    private ViewStub stub;
    /**
     * Holds the view inflated from stub on the first failure; onCreateView resets it to null
     * because each new view hierarchy brings a stub that has not been inflated.
     */
    private View routineFail;
    private RoutineLoadingDialog routineLoadingDialog;
    private LatLng from;
    private LatLng to;
    private QHTransitRouteSearch transitRouteSearch;
    private TextView tv_title;
    /**
     * The footer currently attached to lv_detail_bus, if any; refreshBusResult removes it before
     * adding a replacement, so at most one price footer is attached.
     */
    private View taxiPriceFooter;
    private int checkRouteType = R.id.rb_huoche;
    private int checkRoutePolicy = R.id.rb_citycross_lesstime;

    //根据上个页面，确定返回的页面
    @Override
    public void onBackKey() {
        if (mapManager != null) {
            // The tag is the one given to newInstance: three search-related tags return to
            // "SearchResultFragment", "RoutineResultFragment" returns to itself, and any other
            // value, including null, returns to "RoutineFragment".
            String from = getArguments().getString("fromTag");
            if ("PoiListChooserFragment4SearchEnd".equals(from) || ("SearchResultFragment".equals(from)) || "PoiListChooserFragment4SearchStart".equals(from)) {
                mapManager.back2Tag("SearchResultFragment");
            } else if ("RoutineResultFragment".equals(from)) {
                mapManager.back2Tag("RoutineResultFragment");
            } else {
                //其他情况统一返回到路线规划页面
                mapManager.back2Tag("RoutineFragment");
            }
        }
    }

    /**
     * The route result is kept only in a field, not in the arguments bundle, so a fragment that
     * the system rebuilds from its arguments starts with a null result.
     */
    public static BusRoutineResultDetailFragment newInstance(String fromTag, QHTransitRouteResult transitRouteResult) {
        BusRoutineResultDetailFragment fragment = new BusRoutineResultDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromTag", fromTag);
        fragment.setArguments(bundle);
        fragment.setTransitRouteResult(transitRouteResult);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setTransitRouteResult(QHTransitRouteResult transitRouteResult) {
        this.transitRouteResult = transitRouteResult;
    }

    /**
     * Inflates a new footer on each call; clicks on its taxi container are routed to this
     * fragment's onClick.
     */
    private View getTaxiPriceFooter(View parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View taxi_footer = layoutInflater.inflate(R.layout.taxi_footer, null);
        taxi_footer.findViewById(R.id.taxi_didi_container).setOnClickListener(this);
        return taxi_footer;
    }

    public BusPolicySettingViewController getBusPolicySettingViewController() {
        return busPolicySettingViewController;
    }

    public void setBusPolicySettingViewController(BusPolicySettingViewController busPolicySettingViewController) {
        this.busPolicySettingViewController = busPolicySettingViewController;
    }

    /**
     * Outlives onCreateView calls on the same instance, so a re-created view reattaches the
     * existing controller and its last chosen time instead of building a new one.
     */
    private BusPolicySettingViewController busPolicySettingViewController;

    //通车时间设置回调处理
    @Override
    public void onBusPolicySettingChanged(Date date, int policy) {
        onPolicyChanged(policy, date);
    }

    private void onPolicyChanged(int policy, Date date) {
        //上报数据打点
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.markRouteBus();
        }
        // A new search object is built for every change, with this fragment as its listener; when
        // the test flag is on, it is switched with SwitchService(false) and a toast is shown.
        transitRouteSearch = new QHTransitRouteSearch();
        if (TestValue.getInstance().isGongjiaoTest()) {
            transitRouteSearch.SwitchService(false);
            ToastUtils.show(getActivity(), "启用公交规划测试地址");
        }
        transitRouteSearch.setListener(this);

        if (getActivity() != null) {
            // Start and end come from the RoutineFragment found by tag, with each PoiInfo's y
            // passed first and x second; if the activity is gone or that fragment is not found, no
            // dialog is shown and no search starts.
            RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
            if (routineFragment != null) {
                SearchResult.PoiInfo _from = routineFragment.getStartPoi();
                from = new LatLng(_from.y, _from.x);
                SearchResult.PoiInfo _to = routineFragment.getEndPoi();
                to = new LatLng(_to.y, _to.x);
                // The dialog is shown without a cancel listener, so the back or search key
                // dismisses it, and onTransitRouteResult dismisses it when the result arrives.
                showRoutineLoading(null);
                transitRouteSearch.calculateTransitRoute(from, to, policy, date);
            }
        }
    }

    private void dismiss() {
        routineLoadingDialog.dismiss();
    }

    /**
     * If the dialog is already showing, only its animation restarts. Otherwise it is created once
     * against the hosting NavigationActivity and reused, so listeners attached on earlier calls
     * stay on it. Both branches turn off cancelling and touch-outside cancelling.
     */
    public void showRoutineLoading(DialogInterface.OnCancelListener onCancelListener) {
        if (routineLoadingDialog != null && routineLoadingDialog.isShowing()) {
            routineLoadingDialog.startAnim();
        } else {
            if (routineLoadingDialog == null) {
                routineLoadingDialog = new RoutineLoadingDialog((NavigationActivity) getActivity());
            }
            if (onCancelListener == null) {
                routineLoadingDialog.setCancelable(false);
                routineLoadingDialog.setCanceledOnTouchOutside(false);

                // The key listener consumes back and search presses and dismisses the dialog
                // itself, because setCancelable(false) keeps the back key from closing it.
                routineLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        boolean result = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                            result = true;
                            routineLoadingDialog.dismiss();
                        }
                        return result;
                    }
                });
            } else {
                routineLoadingDialog.setCancelable(false);
                routineLoadingDialog.setCanceledOnTouchOutside(false);
                routineLoadingDialog.setOnCancelListener(onCancelListener);
            }
            routineLoadingDialog.show();
            routineLoadingDialog.startAnim();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_bus_routine_detail_result, null);
        lv_detail_bus = (ListView) view.findViewById(R.id.result_list);
        lv_detail_bus.setOnItemClickListener(this);

        stub = (ViewStub) view.findViewById(R.id.routine_fail);
        // Reset because this call inflates a new layout whose stub has not been inflated yet.
        routineFail = null;

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("全部公交方案");
        view.findViewById(R.id.routine_back).setOnClickListener(this);

        // On the first view, the controller is created and this fragment is registered as its
        // listener. On a later view of the same fragment, the existing controller is pointed at
        // the new rg_setting layout, and if a time was chosen before, its time display is
        // refreshed with that time.
        if (getBusPolicySettingViewController() == null) {
            LinearLayout rg_setting = (LinearLayout) view.findViewById(R.id.rg_setting);
            BusPolicySettingViewController busPolicySettingViewController = new BusPolicySettingViewController();
            busPolicySettingViewController.setMainView(rg_setting);
            busPolicySettingViewController.setMediator(mapManager.getMapMediator());
            setBusPolicySettingViewController(busPolicySettingViewController);
            busPolicySettingViewController.setBusPolicySettingChangeListener(this);
        } else {
            LinearLayout rg_setting = (LinearLayout) view.findViewById(R.id.rg_setting);
            BusPolicySettingViewController busPolicySettingViewController = getBusPolicySettingViewController();
            busPolicySettingViewController.setMainView(rg_setting);
            busPolicySettingViewController.setMediator(mapManager.getMapMediator());
            Date lastSetDate = busPolicySettingViewController.getLastSetDate();
            if (lastSetDate != null) {
                getBusPolicySettingViewController().refreshTimeSetting(lastSetDate);
            }
        }

        // Runs after lv_detail_bus, stub and the title are bound, because it may set the adapter,
        // add the footer or inflate the failure view.
        refreshBusResult();
        View tint = view.findViewById(R.id.tint_view);
        //初始化状态栏
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?R.color.transparent:R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tint)
                .init();
        return view;
    }


    /**
     * Does nothing when there is no result, which leaves the list empty; an empty or missing route
     * list, or a single walking-only route, shows the failure view instead.
     */
    private void refreshBusResult() {
        if (transitRouteResult != null) {
            List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
            if (routeList == null || routeList.size() == 0) {
                displayRouteFail();
            } else {

                // Example: a single route with distance 1200 and walk distance 1200 counts as no
                // plan, while the same distance with 300 walking is listed.
                if (routeList.size() == 1) {
                    QHTransitRoute transitRoute = routeList.get(0);
                    if (transitRoute.getDistance() == transitRoute.getWalkDistance()) {
                        //如果列表里仅有走路距离，也认为无方案
                        displayRouteFail();
                        return;
                    }
                }
                LogUtils.d("fragment bus routeList.size()  " + routeList.size());
                if (routineFail != null) {
                    routineFail.setVisibility(View.GONE);
                }
                BusListAdapter busListAdapter = new BusListAdapter();
                busListAdapter.setRouteList(routeList);
                //打车价格Footer
                int taxiCostInt = (int) transitRouteResult.getTaxiCost();
                String taxiCost = String.valueOf(taxiCostInt);
                if (taxiCost.equalsIgnoreCase("NaN") || taxiCostInt == 0) {
                    if (taxiPriceFooter != null) {
                        lv_detail_bus.removeFooterView(taxiPriceFooter);
                        taxiPriceFooter = null;
                    }
                } else {
                    String taxiCostLong = "打车约" + taxiCost + "元";
                    SpannableString stringBuilder = new SpannableString(taxiCostLong);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFFFF9600);
                    // The span covers only the number: in "打车约23元" the number runs from index 3 to
                    // 5, so only "23" takes the colour.
                    stringBuilder.setSpan(foregroundColorSpan, taxiCostLong.indexOf(taxiCost),
                            taxiCostLong.indexOf(taxiCost) + taxiCost.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // Any earlier footer is removed first, so a refresh never stacks two price
                    // footers.
                    if (taxiPriceFooter != null) {
                        lv_detail_bus.removeFooterView(taxiPriceFooter);
                        taxiPriceFooter = null;
                    }
                    taxiPriceFooter = getTaxiPriceFooter(lv_detail_bus);
                    TextView tv_taxi_price = (TextView) taxiPriceFooter.findViewById(R.id.taxi_price);
                    tv_taxi_price.setText(stringBuilder);
                    // Added before setAdapter below, which older Android versions require for a
                    // footer to appear; the list then wraps the route adapter, which onItemClick
                    // unwraps.
                    lv_detail_bus.addFooterView(taxiPriceFooter);
                }

                lv_detail_bus.setAdapter(busListAdapter);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restoring rebuilds the adapter without the taxi footer, unlike refreshBusResult.
        if (transitRouteResult != null) {
            List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
            if (routeList == null || routeList.size() == 0) {
                displayRouteFail();
            } else {
                if (routeList.size() == 1) {
                    QHTransitRoute transitRoute = routeList.get(0);
                    if (transitRoute.getDistance() == transitRoute.getWalkDistance()) {
                        //如果列表里仅有走路距离，也认为无方案
                        displayRouteFail();
                        return;
                    }
                }
                // Makes the same failure checks as refreshBusResult, and unlike it also shows the
                // failure view when there is no result at all.
                refreshTransitResult();
            }
        } else {
            displayRouteFail();
        }
    }

    /**
     * Swaps in a new adapter over the current route list without touching the footer view or the
     * failure view.
     */
    private void refreshTransitResult() {
        BusListAdapter busListAdapter = new BusListAdapter();
        busListAdapter.setRouteList(transitRouteResult.getRouteList());
        lv_detail_bus.setAdapter(busListAdapter);
    }

    /**
     * ViewStub.inflate can be called only once, so the inflated view is kept in routineFail and
     * only its visibility changes afterwards; tapping it returns to "RoutineResultFragment".
     */
    private void displayRouteFail() {
        if (routineFail == null) {
            routineFail = stub.inflate();
        }
        routineFail.setVisibility(View.VISIBLE);
        routineFail.setClickable(true);
        routineFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRoutineFailClicked();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.routine_back) {
            onBackKey();
        }
    }

    /**
     * Unlike onBackKey, this always targets "RoutineResultFragment", whatever fromTag holds.
     */
    private void onRoutineFailClicked() {
        mapManager.back2Tag("RoutineResultFragment");
    }


    @Override
    public void onTransitRouteResult(QHTransitRouteResult transitRouteResult, int i) {

        // Dismisses the loading dialog from showRoutineLoading before handling the result; the new
        // result replaces the stored one even when it is null.
        dismiss();
        this.transitRouteResult = transitRouteResult;
        if (this.transitRouteResult != null) {
            List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
            if (routeList == null || routeList.size() == 0) {
                displayRouteFail();
            } else {
                if (routeList.size() == 1) {
                    QHTransitRoute transitRoute = routeList.get(0);
                    if (transitRoute.getDistance() == transitRoute.getWalkDistance()) {
                        //如果列表里仅有走路距离，也认为无方案
                        displayRouteFail();
                        return;
                    }
                }
                // On success the failure view is hidden here, and the list is rebuilt through
                // refreshTransitResult, which leaves any existing taxi footer and its price
                // unchanged.
                if (routineFail != null) {
                    routineFail.setVisibility(View.GONE);
                }
                refreshTransitResult();
            }
        } else {
            displayRouteFail();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        android.widget.Adapter adapter = adapterView.getAdapter();
        // The taxi footer makes the list wrap the route adapter.
        BusListAdapter busListAdapter = (BusListAdapter) (adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
        // Positions at or beyond the route count belong to the footer: with 3 routes, positions 0
        // to 2 open a route and a tap on position 3 is ignored.
        if (i < busListAdapter.getCount()) {
            QHTransitRoute transitRoute = (QHTransitRoute) busListAdapter.getItem(i);
            //传递数据
            mapManager.go2cityCrossDetail(transitRoute);
        }
    }

    /**
     * Rows are recycled, and each getView binds the route to its row through a new
     * BusItemInfoViewController; the bus_item root must be a LinearLayout for the cast.
     */
    static public class BusListAdapter extends BaseAdapter {
        private List<QHTransitRoute> routeList;

        @Override
        public int getCount() {
            // A null route list shows as empty.
            return routeList == null ? 0 : routeList.size();
        }

        @Override
        public Object getItem(int i) {
            return routeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
                view = layoutInflater.inflate(R.layout.bus_item, null);
            }
            QHTransitRoute transitRoute = routeList.get(i);
            BusItemInfoViewController busItemInfoViewController = new BusItemInfoViewController();
            busItemInfoViewController.setTransitRoute(transitRoute);
            busItemInfoViewController.setMainView((LinearLayout) view);
            return view;
        }

        public List<QHTransitRoute> getRouteList() {
            return routeList;
        }

        public void setRouteList(List<QHTransitRoute> routeList) {
            this.routeList = routeList;
        }
    }
}
