/*
 * Shows a nearby-search screen built around one center point, with a category grid and a category
 * list driven by a sort configuration, and starts nearby searches around that center. The center
 * comes from the creation arguments or falls back to the user's own position, and a background
 * thread reverse-geocodes it into the shared AgreedPosition and RealPosition singletons, whose
 * city name each search later sends. Grid taps, list taps, the keyboard action and the top bar all
 * lead into onZhoubianSearch, and the result returns asynchronously through onSearchNearby. That
 * callback either retries once with a wider radius or opens a result list or a single-detail page,
 * recording the jump in hasGo2Fragment so the back key can skip past it. Event-bus registration in
 * onCreateView is paired with unregistration in onDestroyView, and the bus events reload the sort
 * data.
 */
package com.qihoo.msearch.fragment;

import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.aidl.location.AgreedPosition;
import com.qihoo.haosou.aidl.location.RealPosition;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.adapter.ShenbianListAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.BackUpSearchInfo;
import com.qihoo.msearch.base.bean.SearchType;
import com.qihoo.msearch.base.control.LimitNumViewController;
import com.qihoo.msearch.base.control.WeatherViewController;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.LimitsNumberUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ToastLogs;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.usc.VoiceInputDialog;
import com.qihoo.msearch.usc.Weather1Utils;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.adapter.SortGridViewAdapter;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.qihoo.shenbian.bean.gson.SortBean;
import com.qihoo.shenbian.manager.NetConfigMgr;
import com.qihoo.shenbian.properties.UrlConfig;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own listener for list item taps, view clicks, search callbacks and keyboard
 * actions, so every search path ends in this one object's callbacks.
 */
public class ZhoubianFragment extends BaseFragment
        implements ShenbianListAdapter.ShenBianItemOnClickListener, View.OnClickListener, Search.SearchListener
        , TextView.OnEditorActionListener {
    private SortGridViewAdapter mSortGridViewAdapter;
    private ShenbianListAdapter shenbianListAdapter;
    private ListView shenbian_list;
    /**
     * Default radius for searches typed by the user; the single automatic retry doubles it to
     * 100000.
     */
    public final static int GENERAL_RADIUS = 50000;
    private EditText search_topbar_input;
    public final static String Tag = "ZhoubianFragment";
    private Search search;
    /**
     * Snapshot of the last request, so onSearchNearby can reissue it with a larger radius; extra
     * is only filled when the caller supplied its own extra parameters.
     */
    public static class SearchNearByInfo
    {
        public String keyword;
        public int radius;
        public HashMap<String, String> extra;
    }
    private SearchNearByInfo searchNearByInfo;
    private SortBean mSortBean;
    /**
     * Reset to false before each user-started search and set to true just before the retry, which
     * allows exactly one automatic widening per search.
     */
    private boolean expandSearchRange;
    private View mHeaderView2;
    private WeatherViewController weatherViewController;
    private LimitNumViewController limitViewController;
    public static final String KEY_KEYWORD = "keyword";
    private String keyword;
    /**
     * Set once a result page has been opened; onBackClicked reads it to decide whether to skip
     * back further than one step.
     */
    private String hasGo2Fragment;
    private String weatherUrl;
    @Override
    public void onBackKey()
    {
        onBackClicked();
    }

    public static ZhoubianFragment newInstance(String fromTag)
    {
        return newInstance(fromTag, null);
    }

    /**
     * The center travels as JSON of a SearchResult.PoiInfo under "arg_json", and initCenterInfo
     * parses it; a null center makes the fragment fall back to the user's own position.
     */
    public static ZhoubianFragment newInstance(String fromTag, String center)
    {
        ZhoubianFragment f = new ZhoubianFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString("arg_json", center);
        f.setArguments(args);
        return f;
    }

    /**
     * Same as the two-argument form, plus a keyword that onCreateView puts into the search box
     * with the cursor at its end.
     */
    public static ZhoubianFragment newInstance(String fromTag, String center, String keyword)
    {
        ZhoubianFragment f = new ZhoubianFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString("arg_json", center);
        args.putString(KEY_KEYWORD, keyword);
        f.setArguments(args);
        return f;
    }

    private SearchResult.PoiInfo center;
    public SearchResult.PoiInfo getCenter() {
        return center;
    }

    /**
     * When a result page has been opened and the back-stack entry three from the top carries this
     * class's simple name, the whole chain is unwound to the "MapFragment" entry instead of
     * popping one level. For example, with 4 entries it checks index 1. Otherwise a plain back is
     * done.
     */
    private void onBackClicked()
    {
        //手动处理回退情况
        if("MapPoiListFragment".equals(hasGo2Fragment))
        {
            int size = getFragmentManager().getBackStackEntryCount() ;
            // size > 3 keeps size - 3 at index 1 or higher, so the lookup never reaches the bottom
            // entry or goes negative.
            if(size > 3 && ZhoubianFragment.class.getSimpleName().equals(getFragmentManager().getBackStackEntryAt(size - 3).getName()))
            {
                mapManager.back2Tag("MapFragment");
                return;
            }
        }
        if (mapManager != null)
            mapManager.back();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_zhoubian, null);
        // Must run before the hint is built and before the geocoding thread starts, since both
        // read center.
        initCenterInfo();
        //init topbar
        View tint = rootView.findViewById(R.id.tint_view);
        // Dark status-bar icons are only available from API 23, so older versions get an opaque
        // status-bar color instead of a transparent one.
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= 23? R.color.transparent:R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tint).init();

        search_topbar_input = (EditText) rootView.findViewById(R.id.search_topbar_input);
        String around_search_pattern = getString(R.string.around_search_pattern);
        // The hint names the center, for example the pattern filled with the center's name, and
        // onSearchInputClick later forwards this same hint text.
        String hint = String.format(around_search_pattern, center.name);
        String keyword = getArguments().getString(KEY_KEYWORD);
        if(!TextUtils.isEmpty(keyword)) {
            search_topbar_input.setText(keyword);
            search_topbar_input.setSelection(keyword.length());
        }
        search_topbar_input.setHint(hint);

        // The mask over the input sends taps to the separate search screen, while keyboard actions
        // on the input itself go through onEditorAction.
        rootView.findViewById(R.id.click_mask).setOnClickListener(this);
        rootView.findViewById(R.id.iv_search_topbar_volume).setOnClickListener(this);
        rootView.findViewById(R.id.search_topbar_back).setOnClickListener(this);

        shenbian_list = (ListView) rootView.findViewById(R.id.shenbian_list);

        View mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.around_home_sort_gridview, null);
        final GridView mHeaderGridView = (GridView) mHeaderView.findViewById(R.id.item_sort_gridview);
        // The bundled default category configuration is used until the sort-data event swaps in
        // the application's copy.
        final String sortBean = MapUtil.getRawDirData(getActivity(), R.raw.sort_default);
        mSortBean = new Gson().fromJson(sortBean, new TypeToken<SortBean>() {}.getType());

        mSortGridViewAdapter = new SortGridViewAdapter(getActivity(), mSortBean);
        mHeaderGridView.setAdapter(mSortGridViewAdapter);
        mHeaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A non-zero native flag opens the item's URL in the browser, with a location
                // suffix and counting parameters appended. Zero runs a native nearby search using
                // the URL's "keyword" query parameter.
                int Shenbian_native = mSortBean.getSort_header().get(position).getShenbian_native();
                if (Shenbian_native != 0) {
                    if (position < mSortBean.getSort_header().size()) {
                        String destUrl = mSortBean.getSort_header().get(position).getDest_url();
                        StringBuffer sb = new StringBuffer(destUrl);
                        destUrl = sb.append(UrlConfig.getLocationRelateUrlSuffix(mSortBean.getSort_header().get(position).getId())).toString();
                        destUrl = UrlCount.getUserInfoURLCount(getActivity(), destUrl, "sort_hot", mSortBean.getSort_header().get(position).getTitle());

                        String title = mSortBean.getSort_header().get(position).getTitle();
                        if (destUrl != null)
                        {
                            QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(destUrl, true, title, false));
                        }
                    }
                } else {
                    String destUrl = mSortBean.getSort_header().get(position).getDest_url();
                    Uri uri = Uri.parse(destUrl);
                    String keyword = uri.getQueryParameter("keyword");
                    // The radius defaults to 5000 unless the item configures a non-zero value: a
                    // configured 0 gives 5000, and a configured 2000 gives 2000.
                    int radius = 5000;
                    int redius_config = mSortBean.getSort_header().get(position).getRadius();
                    if(redius_config != 0)
                        radius = redius_config;
                    onZhoubianSearch(keyword, radius);
                }
            }


        });

        //init list
        shenbianListAdapter = new ShenbianListAdapter(getActivity(), mSortBean);
        shenbianListAdapter.setShenBianItemOnClickListener(this);
        // The header is attached before the adapter is set, because ListView rejects addHeaderView
        // after setAdapter before API 19.
        shenbian_list.addHeaderView(mHeaderGridView);
        shenbian_list.setAdapter(shenbianListAdapter);

        final EditText search_topbar_input = (EditText) rootView.findViewById(R.id.search_topbar_input);
        // Keyboard GO, SEARCH and DONE actions on the input arrive in onEditorAction.
        search_topbar_input.setOnEditorActionListener(this);

        // resolve the center's city in the background
        if (NetworkUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            Thread geoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Geocoder geocoder = new Geocoder(null);
                        MapUtil.initGeoSignature(getActivity().getApplicationContext());
                        // center.y is passed first and center.x second, the same order used later
                        // for setLocation and searchNearby.
                        RegeocodeResult resultFromLocation = geocoder.getResultFromLocation(center.y, center.x);
                        if (resultFromLocation != null && resultFromLocation.getAddressDetail() != null) {
                            QHAddress qhAddress = resultFromLocation.getAddressDetail();
                            final String cityName = qhAddress.getCityName();
                            final String cityCode = qhAddress.getAdcode();

                            // Both singletons receive the same coordinates, city name and code.
                            // onZhoubianSearch reads the city name from RealPosition, so a search
                            // started before this finishes uses whatever city was stored earlier.
                            AgreedPosition.getInstance().setX(String.valueOf(center.x));
                            AgreedPosition.getInstance().setY(String.valueOf(center.y));
                            AgreedPosition.getInstance().setCityname(cityName);
                            AgreedPosition.getInstance().setCitycode(cityCode);

                            RealPosition.getInstance().setX(String.valueOf(center.x));
                            RealPosition.getInstance().setY(String.valueOf(center.y));
                            RealPosition.getInstance().setCityname(cityName);
                            RealPosition.getInstance().setCitycode(cityCode);
                        }
                    } catch (Exception e) {
                        System.out.print(e.getMessage());
                    }
                }
            });
            geoThread.start();
        }
        // The bus delivers events to the onEventMainThread and onEventBackgroundThread methods by
        // their names; onDestroyView unregisters, so events stop once the view is gone.
        QEventBus.getEventBus().register(this);
        expandSearchRange = false;
        QHStatAgent.onEvent(getActivity(), "sh_around");
        return rootView;
    }
    /**
     * Fetches weather for the user's own POI, then on success builds the weather view, chains into
     * the restriction lookup and attaches the second header. A failure hides that header and shows
     * the error text.
     */
    private void showWeatherView() {
        try {
            final SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
            Weather1Utils.parseWeather(AppGlobal.getBaseApplication(), myPoi, new Weather1Utils.OnCallback() {
                @Override
                public void onSuccess(Weather1Utils.Weather1 result) {
                    if (result != null )
                    {
                        if (weatherViewController != null) {
                            weatherViewController.createWeatherView("" + myPoi.adminCode, result);
                        }
                        showLimitsView(result);
                        shenbian_list.addHeaderView(mHeaderView2);
                    }
                }

                @Override
                public void onFail(String error) {
                    mHeaderView2.setVisibility(View.GONE);
                    ToastLogs.show(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up number-restriction data for the user's city and POI, and passes it with the weather
     * result already fetched to the limit view controller; failures only show a toast.
     */
    private void showLimitsView(final Weather1Utils.Weather1 weatherResult) {
        try {
            final String myCity = mapManager.getMapMediator().getMyCity();
            final SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
            LimitsNumberUtils.parseLimitsNumber(AppGlobal.getBaseApplication(), myCity, myPoi, new LimitsNumberUtils.OnCallback() {
                @Override
                public void onSuccess(LimitsNumberUtils.LimitsNumberInfo result) {
                    if(result != null)
                    {
                        if(limitViewController != null)
                            limitViewController.createLimitsView(result, weatherResult, true);
                    }
                }

                @Override
                public void onFail(String error) {
                    ToastLogs.show("请求限号失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Resolves the center in three steps: the argument JSON first, then the user's own POI when
     * that is null or carries the fixed location label, then a POI built from a screen point
     * converted to map coordinates under the same label.
     */
    private void initCenterInfo() {
        String jsonObj = getArguments().getString("arg_json");
        center = new Gson().fromJson(jsonObj, new TypeToken<SearchResult.PoiInfo>() {}.getType());
        if(center == null  || center.name.equals("我的位置")) {
            center = mapManager.getMapMediator().getMyPoi();
        }
        if(center == null)
        {
            Point point = new Point(DisplayUtils.screenWidth()/2, DisplayUtils.screenWidth()/2);
            center = MapUtil.getPoiInfo(mapManager.getMapMediator().getScreenCoor(point), "我的位置");
        }
    }

    @Override
    public void onItemClicked(SortBean.SortCatesType catesItem, SortBean.DetailType subCatesItem) {
        if (subCatesItem.getShenbian_native() != 0) {
            StringBuffer sb = new StringBuffer(subCatesItem.getDest_url());
            String url = sb.append(UrlConfig.getLocationRelateUrlSuffix(subCatesItem.getId())).toString();
            mapManager.go2Webview(Tag, url);
        }else{
            Uri uri = Uri.parse(subCatesItem.getDest_url());
            String keyword = uri.getQueryParameter("keyword");
            int radius = 5000;
            if(catesItem.getRadius() != 0)
                radius = catesItem.getRadius();

            // A "hotel_style" parameter is converted to a "star" extra; when the conversion is
            // empty, extra stays null and the general parameters are used alone.
            String hotelStyle = uri.getQueryParameter("hotel_style");
            HashMap<String, String> extra = null;
            extra = addExtraParams(extra, "star", MapUtil.convertHotelStyle(hotelStyle));
            expandSearchRange = false;
            onZhoubianSearch(keyword, radius, extra);
        }
    }

    /**
     * Creates the map lazily, so an empty value returns the input unchanged, which may be null.
     * For example, (null, "star", "") returns null, and (null, "star", "5") returns a new map
     * holding star=5.
     */
    private HashMap<String, String> addExtraParams(HashMap<String, String> extra, String key, String value)
    {
        if(!TextUtils.isEmpty(value))
        {
            if(extra == null)
                extra = new HashMap<String, String>();
            extra.put(key, value);
        }
        return extra;
    }

    @Override
    public void onDestroyView() {
        QEventBus.getEventBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * The event is posted by the background handler below once the sort data is loaded; both
     * adapters are pointed at the application's sort bean so the grid and the list stay in step.
     */
    public void onEventMainThread(QihooApplication.InitLocalInfoDone.SortData event) {
        if (event != null) {
            LogUtils.e("hpp_pl", "sort done");
            mSortBean = QihooApplication.getInstance().getSortBean();
            mSortGridViewAdapter.setSortBean(mSortBean);
            shenbianListAdapter.setSortBean(mSortBean);
        }
    }


    //在后台线程发生
    public void onEventBackgroundThread(QihooApplication.InitLocalInfo.SortData event) {
        // Loads "sort.json" through NetConfigMgr, then posts the Done event, which comes back to
        // onEventMainThread to refresh the adapters.
        if (event != null) {
            NetConfigMgr netConfigMgr = new NetConfigMgr(AppGlobal.getBaseApplication());
            netConfigMgr.loadDataFromJSON("sort.json");
            QEventBus.getEventBus().post(new QihooApplication.InitLocalInfoDone.SortData());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_topbar_back) {
            onBackKey();
        } else if (v.getId() == R.id.topbar_right) {
            expandSearchRange = false;
            onZhoubianSearch(search_topbar_input.getText().toString(), GENERAL_RADIUS);
        } else if (v.getId() == R.id.click_mask) {
            onSearchInputClick();
        } else if (v.getId() == R.id.iv_search_topbar_volume) {
            DotUtils.onEvent("cl_search_mic");
            // The voice dialog's recognized text is handed to the search screen as the query with
            // an empty hint, and the center is sent along as the search location.
            VoiceInputDialog.CreateDialog(getActivity(), mapManager, new VoiceInputDialog.OnCallback() {
                @Override
                public void onClick(final String suggest) {
                    if (mapManager != null) {
                        LatLng latLng = MapUtil.getLatLng(center);
                        mapManager.go2SearchWithHint("", suggest, "search", 2, latLng);
                    }
                }
            });
        }
    }

    /**
     * An empty keyword only shows a toast. Otherwise the Search object is created once, bound to
     * the center, and reused for every later search, so later changes to center do not move its
     * location.
     */
    private void onZhoubianSearch(String keyword, int radius, HashMap<String, String> extra){
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(getActivity(), "请输入搜索内容", Toast.LENGTH_LONG).show();
        } else {
            if(search == null && center != null)
            {
                search = new Search(getActivity().getApplicationContext(), this);
                MapUtil.initSearchSignature(getActivity().getApplicationContext());
                search.setLocation(center.y, center.x);
            }
            search.setListener(this);
            this.keyword = keyword;

            if(mapManager != null)
            {
                // Cancelling the progress dialog cancels the nearby request, so onSearchNearby is
                // not expected to clear it for that request.
                mapManager.showProgress(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (search != null) {
                            search.cancelSearchNearby();
                        }
                    }
                });
            }
            // The request is recorded so a retry can repeat the same keyword and caller extras
            // with a larger radius.
            searchNearByInfo = new SearchNearByInfo();
            searchNearByInfo.keyword = keyword;
            searchNearByInfo.radius =radius;
            search.setCityName(RealPosition.getInstance().getCityname());
            // With no caller extras, the general parameters are sent but not recorded, and a retry
            // recomputes them. With caller extras, the recorded map is the same one the general
            // parameters are merged into, and on a shared key the general value wins because
            // putAll runs last.
            if(extra == null)
                extra = MapUtil.getGeneralSearchParams();
            else {
                searchNearByInfo.extra = extra;
                extra.putAll(MapUtil.getGeneralSearchParams());
            }
            // The same search, radius and parameters are also stored on the map view controller as
            // backup information.
            BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForAround(search, radius, extra);
            mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
            // Requests page 0 with 30 results around the center.
            search.searchNearby(keyword, center.y, center.x,radius, 0, 30,extra);
        }
    }

    private void onZhoubianSearch(String keyword, int radius)
    {
         onZhoubianSearch(keyword, radius, null);
    }
    @Override
    public void onSearchBus(SearchResult arg0) {

    }

    @Override
    public void onSearchMapPoi(SearchResult arg0) {

    }


    @Override
    public void onSearchMapDti(SearchResult searchResult)
    {

    }


    @Override
    public void onSearchNearby(SearchResult searchResult)
    {
        if(mapManager != null)
            mapManager.hideProgress();
        // A null result shows the failure hint without retrying.
        if(searchResult == null)
        {
            int resId = MapUtil.buildFailSearchHint(searchResult);
            MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
        } else if (MapUtil.isListEmpty(searchResult.getList())) {
            if (expandSearchRange) {
                int resId = MapUtil.buildFailSearchHint(searchResult);
                MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
            } else {
                expandSearchRange = true;
                onZhoubianSearch(searchNearByInfo.keyword, GENERAL_RADIUS * 2, searchNearByInfo.extra);
            }
        } else {
            try {
                // Any exception from this cast or from navigation is only printed, and the user
                // sees no toast.
                SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) searchResult.getList().get(0);
                // A first result with a zero x or y is treated like an empty list and goes through
                // the same one-time retry.
                if (poiInfo.x != 0 && poiInfo.y !=0)
                {
                    goMapPoiList(searchResult, keyword);
                } else {
                    if (expandSearchRange) {
                        int resId = MapUtil.buildFailSearchHint(searchResult);
                        MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
                    } else {
                        expandSearchRange = true;
                        onZhoubianSearch(searchNearByInfo.keyword, GENERAL_RADIUS * 2, searchNearByInfo.extra);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSearchPoi(SearchResult arg0) {

    }

    @Override
    public void onSearchResult(SearchResult arg0) {

    }

    @Override
    public void onSearchSuggestion(SearchResult arg0) {

    }


    /**
     * Serializes the whole unfiltered result for the list page. When filtering leaves exactly one
     * POI, its detail page opens directly, marked as an around search.
     */
    private void goMapPoiList(SearchResult poiSearchResult, String keyword) {
        String json = new Gson().toJson(poiSearchResult);
        if (mapManager != null) {
            if (NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.markSearch();
            }

            mapManager.hideProgress();
            List<SearchResult.PoiInfo> filterSearchList = MapUtil.filterSearchList(poiSearchResult);
            if (filterSearchList.size() == 1) {
                SearchResult.PoiInfo poiInfo = filterSearchList.get(0);
                SingleAndDetailInfo buildSearchInfo = SingleAndDetailInfo.buildSearchInfo(poiInfo, keyword);
                buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
                mapManager.go2SingleAndDetail(Tag, buildSearchInfo);
            } else {
                mapManager.go2mapPoiList(Tag, json, keyword);
            }
            // Set on both branches, including the single-detail one, so onBackClicked's skip logic
            // applies after either page.
            hasGo2Fragment = "MapPoiListFragment";
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            final CharSequence text = v.getText();
            if (text != null) {
                expandSearchRange = false;
                onZhoubianSearch(search_topbar_input.getText().toString(),
                        GENERAL_RADIUS);
            }
        }
        return false;
    }
    private void onSearchInputClick()
    {
        // Opens the search screen with the current hint as its hint text and an empty query,
        // passing this fragment's tag and the center's coordinates.
        LatLng latLng = MapUtil.getLatLng(center);
        mapManager.go2SearchWithHint(search_topbar_input.getHint().toString(), "", Tag,  2, latLng);
    }
}
