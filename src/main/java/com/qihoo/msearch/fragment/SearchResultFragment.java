/*
 * Runs the map app's search screen: the text box, suggestions and history list, quick words, and
 * home/company shortcuts, and it routes whatever the user picks to a map search, a shortcut save,
 * a route plan or another screen. Typing posts debounced messages to handler, which asks Search
 * for suggestions, and those come back through onSearchSuggestion. At startup a background reverse
 * geocode of the search center fills cityName and sets isRequestCenter. While that flag is set,
 * picks and suggestion requests are queued, and onActionGeocode replays them. Search and route
 * callbacks pick the next screen through mapManager and save the pending searchHistoryItem only
 * when results arrive.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.adapter.QuickWordAdapter;
import com.qihoo.msearch.base.adapter.QuickWordAdapter.QuickWord;
import com.qihoo.msearch.base.adapter.SearchResultAdapter;
import com.qihoo.msearch.base.adapter.SearchResultAdapter.GridViewBaseAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.AddressInfo;
import com.qihoo.msearch.base.bean.BackUpSearchInfo;
import com.qihoo.msearch.base.bean.MoveCityInfo;
import com.qihoo.msearch.base.bean.RoutineHistoryItem;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.bean.SearchType;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.MapMediator.OftenItem;
import com.qihoo.msearch.base.control.MapViewController;
import com.qihoo.msearch.base.control.SearchResultController;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.GeocoderThread;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.base.utils.WidgetUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.usc.VoiceInputDialog;
import com.qihoo.msearch.view.ClearableEditText;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.Busline;
import com.norbelix.mobile.lbs.search.SearchResult.CitySuggestion;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.norbelix.mobile.lbs.search.SearchResult.SubPoi;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @ClassName: SearchResultFragment
 * @Description:搜索结果Fragment
 */
@SuppressLint("NewApi")
public class SearchResultFragment extends BaseFragment implements View.OnClickListener, QHTransitRouteSearch.OnTransitRouteListener,
        Search.SearchListener, TextView.OnEditorActionListener, RoutineResultListener {
    /**
     * Bundle keys the factories write and getArguments() readers use later; a factory and its
     * reader must use the same key, and "fromTag" is written as a literal beside them.
     */
    private static final String KEY_SUGGEST = "suggest";
    public static final String KEY_HINT = "hint";
    private static final String KEY_ACTION = "action";
    public static final String KEY_SEARCH_TYPE = "search_type";
    private static final String KEY_CENTER = "center";
    private static final String KEY_BUS_ID = "bus_id";
    private static final String KEY_CITYNAME = "cityname";
    /**
     * Back-stack name of this fragment, checked by onBackClicked and onPoiOnMapClicked, also the
     * fromTag passed to screens opened from here and the name of the second event bus registered
     * in onCreate.
     */
    public static final String Tag = "SearchResultFragment";
    /**
     * Search-type values stored under KEY_SEARCH_TYPE; TYPE_MAP_POI also marks route-keyword
     * history entries, and TYPE_SEARCH_NORMAL and TYPE_LONG_CLICK share the value 0.
     */
    public static final int TYPE_SEARCH_NORMAL = 0;
    public static final int TYPE_SEARCH_AROUND = 2;
    public static final int TYPE_MAP_POI = 1;
    public static final int TYPE_LONG_CLICK = 0;
    /**
     * Milliseconds a text change must stay unchanged before its suggestion request is sent;
     * afterTextChanged removes the pending message and reposts, so typing "a" then "ab" within 200
     * ms sends only "ab".
     */
    public static final long DELAY_SEARCH = 200;
    /**
     * The ACTION_* values serve as handler message codes and also as KEY_ACTION argument values,
     * because onCreateView compares the action argument with ACTION_SEARCH_SUG and
     * ACTION_GEO_CODE.
     */
    public static final int ACTION_SEARCH_SUG = 1;
    public static final int ACTION_SEARCH_ROUTE = 3;
    public static final int ACTION_GEO_CODE = 2;

    protected static final int ACTION_GEO_CODE_AROUND = 4;
    /**
     * Replaced on each onBusPlanRoutine call; the cancel listener set in chaxunHandler cancels
     * whichever instance the field holds when the dialog is cancelled.
     */
    private QHTransitRouteSearch transitSearch;
    /**
     * Set when the text changes while the center geocode is in flight, so onActionGeocode sends
     * the suggestion request once the city is known.
     */
    protected boolean isWaitingSuggest;
    /**
     * Read by checkSearchSrc to choose between the voice source tag and the default source on a
     * Search instance.
     */
    private boolean isVoiceSrc = false;

    /**
     * Only for the "html5" source: onCreateView searches the bus line with this id on the first
     * creation.
     */
    public static SearchResultFragment newInstanceWithBusID(String fromTag, String busID) {
        SearchResultFragment f = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString(KEY_BUS_ID, busID);
        f.setArguments(args);
        return f;
    }

    /**
     * Pre-fills the box with suggest; action decides what a chosen POI is used for in
     * handlerPoiInfo and onSearchResult.
     */
    public static SearchResultFragment newInstance(String suggest, String fromTag, int action) {
        SearchResultFragment f = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString(KEY_SUGGEST, suggest);
        args.putInt(KEY_ACTION, action);
        f.setArguments(args);
        return f;
    }

    /**
     * Same as newInstance but also sets the placeholder hint of the search box.
     */
    public static SearchResultFragment newInstanceWithHint(String hint, String suggest, String fromTag, int action) {
        SearchResultFragment f = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString(KEY_SUGGEST, suggest);
        args.putString(KEY_HINT, hint);
        args.putInt(KEY_ACTION, action);
        f.setArguments(args);
        return f;
    }

    /**
     * Used for the "poilist" source: onCreateView passes cityname and center to onH5SearchClicked,
     * which overrides the city and location chosen by initSearchConditions.
     */
    public static SearchResultFragment newInstanceWithHint(String suggest, String fromTag, String cityname, LatLng center) {
        SearchResultFragment f = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString(KEY_SUGGEST, suggest);
        args.putString(KEY_CITYNAME, cityname);
        args.putParcelable(KEY_CENTER, center);
        f.setArguments(args);
        return f;
    }

    /**
     * Adds a search type; with TYPE_SEARCH_AROUND initGeo needs a center, so the other around
     * factory must be used for that type.
     */
    public static SearchResultFragment newInstanceWithHint(String hint, String suggest, String fromTag, int action,
                                                           int searchType) {
        SearchResultFragment f = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString(KEY_SUGGEST, suggest);
        args.putString(KEY_HINT, hint);
        args.putInt(KEY_ACTION, action);
        args.putInt(KEY_SEARCH_TYPE, searchType);
        f.setArguments(args);
        return f;
    }


    /**
     * Around-search factory: initGeo geocodes center, and onMapSearchSuggestionClicked and
     * onSearchNearby search around it.
     */
    public static SearchResultFragment newInstanceWithHint(String hint, String suggest, String fromTag, int searchType,
                                                           LatLng center) {
        SearchResultFragment f = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putString(KEY_SUGGEST, suggest);
        args.putString(KEY_HINT, hint);
        args.putInt(KEY_SEARCH_TYPE, searchType);
        args.putParcelable(KEY_CENTER, center);
        f.setArguments(args);
        return f;
    }

    /**
     * The history entry last tapped while the list showed history; onSearchPoi copies its
     * coordinates onto the detail result when its type is 2.
     */
    private SearchHistoryItem historyItem;
    /**
     * Static, so shared by every instance: onPoiOnMapClicked clears it to skip the keyboard on the
     * next onCreateView once, and onCreateView sets it back to true right after reading it.
     */
    public static boolean isShowKeyboard = true;
    private ClearableEditText clearableEditText;
    private ListView lv_result;

    /**
     * Set to the tag of the screen this fragment opened last.
     */
    private String go2FragmentTag;

    private TextView tv_home;


    private TextView tv_gongsi;

    private Search mSearch;
    /**
     * The search center chosen by initGeo; initSearchConditions passes it to Search as the
     * location for city-scoped queries.
     */
    private LatLng screenCoor;
    /**
     * History entry for the query in progress; the search callbacks save it only when results come
     * back and then null it, so a query that finds nothing is not recorded.
     */
    private SearchHistoryItem searchHistoryItem;
    private View tv_home_root;
    private View tv_gongsi_root;
    private TextView tv_home_set;
    private TextView tv_gongsi_set;
    private View iv_home_edit;
    private View iv_gongsi_edit;
    /**
     * Non-null once the center geocode returned a city; onMapSearchSuggestionClicked then searches
     * the keyword directly and skips the admin-code comparison.
     */
    private RegeocodeResult geocoderResult;
    private SearchHistoryItem searchHistoryItem_gongsi;
    private SearchHistoryItem searchHistoryItem_home;
    /**
     * Shortcut map keyed "home" and "company", loaded by initQuickNavi; the shortcut click
     * handlers read it.
     */
    private HashMap<String, SearchHistoryItem> shortCutItems;

    private SearchResultAdapter dataAdapter;

    private List<SearchHistoryItem> searchHistoryList;

    private SearchResultController searchHistoryListController;

    /**
     * Destination recorded in route history and passed to the route-result screen by
     * onRoutePlanSuccess for actions 6 and 7.
     */
    private SearchResult.PoiInfo jumpPoiInfo;

    /**
     * Set by onSearchSuggestion when it hides a bar that was visible, so displayHistoryItems can
     * show it again once the box is emptied.
     */
    private boolean needRestoreQuickNavi;
    private boolean needRestoreQuickWords;
    private LatLng anchorCenter;

    /**
     * Together with keyword and needHackSubPoiInfo: when a suggestion is looked up by pid,
     * onSearchPoi renames the result to the tapped name and falls back to the tapped POI if the
     * lookup list is empty.
     */
    private boolean needHackResultNameWithKeyWord;
    private String keyword;
    private SearchResult.PoiInfo needHackSubPoiInfo;
    private SearchResult.PoiInfo poiInfo;
    /**
     * A pick made while isRequestCenter is true is parked in poiInfo with this flag set;
     * onActionGeocode calls handlerPoiInfo with it, and this takes priority over a waiting
     * suggestion.
     */
    private boolean isWaitingPoiInfo;
    /**
     * True from the start of the center geocode until onActionGeocode runs; while true, picks and
     * suggestion requests are queued instead of sent.
     */
    private boolean isRequestCenter;

    /**
     * City from the center geocode, or the device's city as a fallback in initSearchConditions;
     * around searches pass it to their own Search instance.
     */
    private String cityName;

    /**
     * Handler on the GeocoderThread looper started by onMyPoiClicked; onDestroyView quits that
     * looper and clears the field.
     */
    private Handler workHandler;
    /**
     * Kept so showNetWorkError creates a new dialog only when none is showing.
     */
    protected Dialog alertDialog;
    /**
     * Radio-button id of the travel mode, loaded from the "routetype" setting in onCreateView,
     * changed by voice keywords and by the car fallback in onTransitRouteResult, and saved back
     * when a route opens.
     */
    protected int currentRouteTypeId;
    /**
     * Route endpoints set by onActionSearchRoute; every route callback serializes these fields for
     * mapManager.go2routine.
     */
    private SearchResult.PoiInfo start_Poi;
    private SearchResult.PoiInfo end_Poi;

    /**
     * Keyword of the last route query; it is saved as a TYPE_MAP_POI history entry when the plan
     * succeeds.
     */
    private String keyword_route;
    /**
     * Lets an around search that found nothing usable retry once with a wider radius; a second
     * empty answer shows the failure hint.
     */
    private boolean expandSearchRange;
    /**
     * Latest text of the box; onSearchSuggestion drops replies for older text, refreshLoginAccount
     * checks whether it is empty, and voice results are matched against its words.
     */
    private String keyword_sug;
    private boolean isCityToCity;

    /**
     * Runs route planning for a RoutineHistoryItem in msg.obj using currentRouteTypeId;
     * onTransitRouteResult posts here after switching to car so that the plan starts in a later
     * message.
     */
    @SuppressLint("HandlerLeak")
    private Handler chaxunHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {
                    RoutineHistoryItem routineHistoryItem = (RoutineHistoryItem) msg.obj;
                    PoiInfo start_poi = routineHistoryItem.qidian;
                    PoiInfo end_poi = routineHistoryItem.zhongdian;

                    // Bus mode goes through QHTransitRouteSearch and reports to
                    // onTransitRouteResult; the other modes go through MapMediator with this
                    // fragment as result listener, reporting to onRoutePlanSuccess or
                    // onRoutePlanFail.
                    if (currentRouteTypeId == R.id.rb_gongjiao) {
                        if (mapManager != null) {
                            mapManager.showProgress(new OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    transitSearch.cancelRoutePlan();
                                }
                            });
                        }
                        onBusPlanRoutine(start_poi, end_poi);
                    } else {
                        if (mapManager != null) {
                            mapManager.showProgress(new OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mapManager.getMapMediator().cancelPlan();
                                }
                            });
                        }
                        MapMediator mapMediator = mapManager.getMapMediator();
                        if (mapMediator != null) {
                            mapMediator.setResultListener(SearchResultFragment.this);
                            // Car policy comes from the "carpolicy114" setting, defaulting to
                            // QHNavi.kPolicyLessTime; walking and cycling pass 0 and 3 instead.
                            int policyID = SettingManager.getInstance().getInt("carpolicy114",
                                    QHNavi.kPolicyLessTime);
                            if (currentRouteTypeId == R.id.rb_buxing) {
                                mapManager.getMapMediator().startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi),
                                        QHNavi.kTravelByWalking, 0, 3);
                            } else if (currentRouteTypeId == R.id.rb_jiache) {
                                mapManager.getMapMediator().startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi),
                                        QHNavi.kTravelByCar, policyID);
                            } else if (currentRouteTypeId == R.id.rb_qixing) {
                                mapManager.getMapMediator().startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi),
                                        QHNavi.kTravelByBike, 0, 3);
                            }
                        }
                    }
                }
                break;
            }
        };
    };

    /**
     * Main-thread dispatcher: debounced suggestion requests from the text watcher, geocode results
     * from the initGeo thread, and route info posted by doRouteInfo.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ACTION_SEARCH_SUG) {
                String keyword = (String) msg.obj;
                // Empty text returns the list to history instead of sending an empty suggestion
                // query.
                if (TextUtils.isEmpty(keyword)) {
                    displayHistoryItems();
                } else {
                    // keyword_sug is updated before the request so onSearchSuggestion can match
                    // the reply's keyword against it.
                    keyword_sug = keyword;
                    initSearchConditions();
                    mSearch.searchSuggestion(keyword);
                }
            } else if (msg.what == ACTION_GEO_CODE) {
                onActionGeocode(msg);
            } else if (msg.what == ACTION_SEARCH_ROUTE) {
                onActionSearchRoute(msg);
            } else if (msg.what == ACTION_GEO_CODE_AROUND) {
                onActionGeocodeAround(msg);
            }
        }
    };

    /**
     * Hides the keyboard on any touch-down over the list area; returning false leaves the event
     * unconsumed so scrolling and item clicks still work.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                WidgetUtils.hideSoftKeyboard(clearableEditText);
            }
            return false;
        }
    };

    /**
     * Receives the address that the GeocoderThread from onMyPoiClicked resolved for the current
     * location and turns it into a POI for handlerPoiInfo.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ends the progress dialog that onMyPoiClicked showed, whatever the result.
            mapManager.hideProgress();
            AddressInfo addressInfo = (AddressInfo) msg.obj;
            // Only replies with arg1 0 are handled; onMyPoiClicked sends its request with arg1 0.
            if (addressInfo != null && msg.arg1 == 0) {
                PoiInfo poiInfo = new PoiInfo();
                poiInfo.x = addressInfo.latLng.longitude;
                poiInfo.y = addressInfo.latLng.latitude;
                poiInfo.name = addressInfo.poi_address;
                // A name equal to R.string.point_on_map is answered with a check-network toast
                // instead of being used as the pick, but only while the fragment is visible.
                if (isVisible() && getString(R.string.point_on_map).equals(poiInfo.name)) {
                    ToastUtils.show(getActivity().getApplicationContext(), "请检查网络设置后再试");
                } else {
                    handlerPoiInfo(poiInfo);
                }
            }
        }
    };

    /**
     * Registers on the default bus and on the bus named Tag so the onEventMainThread methods
     * receive login and history-sync events; onDestroy unregisters both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QEventBus.getEventBus().register(this);
        QEventBus.getEventBus(Tag).register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(Tag).unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the view and then runs the startup steps in order: the box, the adapter and
        // controller, the Search instance, initGeo, quick words and navi, and finally the
        // source-specific first action.
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_search_result);
        View rootView = getContentView();
        rootView.findViewById(R.id.search_topbar_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_search_topbar_volume).setOnClickListener(this);
        QHStatAgent.onEvent(getActivity(), "sh_search");

        View tint = rootView.findViewById(R.id.tint_view);
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tint)
                .init();

        initSearchBox(rootView);
        // Prefills the box; "我的位置" is kept only for the "search" source, so other callers that
        // pass the current-location label get an empty box.
        String suggest = getArguments().getString(KEY_SUGGEST);
        String fromTag = getArguments().getString("fromTag");
        if (TextUtils.isEmpty(suggest) == false) {
            if ("search".equals(fromTag)) {
                clearableEditText.setText(suggest);
                clearableEditText.setSelection(suggest.length());
            } else if (suggest.equals("我的位置") == false) {
                clearableEditText.setText(suggest);
                clearableEditText.setSelection(suggest.length());
            }
        }
        String hint = getArguments().getString(KEY_HINT);
        if (TextUtils.isEmpty(hint) == false) {
            clearableEditText.setHint(hint);
        }
        // Keyboard appears 300 ms after creation unless onPoiOnMapClicked cleared the static flag;
        // the flag is reset at once so the suppression lasts one creation.
        if (isShowKeyboard) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WidgetUtils.showSoftKeyboard(clearableEditText);
                }
            }, 300);
        }
        isShowKeyboard = true;

        dataAdapter = new SearchResultAdapter();
        // A tap on a child cell inside a suggestion builds the child POI from its parent, records
        // it in history immediately and handles it like any other pick.
        dataAdapter.setOnSubItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridViewBaseAdapter adapter = (GridViewBaseAdapter) parent.getAdapter();
                if (adapter != null) {
                    DotUtils.onEvent("child_sug_search");
                    SubPoi sPOI = adapter.getItem(position);
                    if (sPOI != null) {
                        PoiInfo subPoiInfo = MapUtil.getSubPoiInfo(adapter.getParentPoi(), sPOI);
                        // 保存历史
                        SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                        searchHistoryItem.poiInfo = subPoiInfo;
                        HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
                        // 下面的函数 有可能导致后退，进详情页
                        handlerPoiInfo(subPoiInfo);
                    }
                }
            }
        });
        dataAdapter.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, SearchHistoryItem poiItem) {
                onItemClick(position, poiItem);
            }
        });

        dataAdapter.setOnItemLongClickListener(new SearchResultAdapter.OnItemLongClickListener() {
            @Override
            public void onClick(int position) {
                if (searchHistoryListController != null) {
                    searchHistoryListController.onItemLongClick(position);
                }
            }
        });
        // Actions 1 and 2 switch the adapter into its setSAndE mode.
        int arg = getArgInt(KEY_ACTION);
        if (arg == ACTION_SEARCH_SUG || arg == ACTION_GEO_CODE) {
            dataAdapter.setSAndE = true;
        }

        LinearLayout ll_search_result = (LinearLayout) rootView.findViewById(R.id.ll_search_result);
        // Clearing the click listener while keeping the touch listener lets taps on the empty area
        // hide the keyboard without doing anything else.
        ll_search_result.setOnClickListener(null);
        ll_search_result.setOnTouchListener(mOnTouchListener);
        lv_result = (ListView) rootView.findViewById(R.id.result_list);
        lv_result.setAdapter(dataAdapter);
        lv_result.setOnTouchListener(mOnTouchListener);

        // History must be loaded before displayHistoryItems, which reads searchHistoryList.
        searchHistoryList = getHistoryItems();
        if (searchHistoryListController == null) {
            searchHistoryListController = new SearchResultController();
        }
        searchHistoryListController.setMediator(mapManager.getMapMediator());
        searchHistoryListController.setMainView(lv_result);
        // Tapping an often-visited header entry needs the network; it sets
        // needHackResultNameWithKeyWord before handling the entry as a pick.
        searchHistoryListController.setOnHeaderClickListener(new SearchResultController.onHeaderClickListener() {
            @Override
            public void onClick(OftenItem item) {
                if (NetworkUtils.isNetworkAvailable(getActivity()) == false) {
                    ToastUtils.show(getActivity(), getString(R.string.search_network_fail));
                } else {
                    needHackResultNameWithKeyWord = true;
                    handlerPoiInfo(MapMediator.Often2Poi(item));
                }
            }
        });
        searchHistoryListController.setOnSearchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClicked();
                DotUtils.onEvent("searchbutton_search");
            }
        });

        // On the first creation mSearch is still null, so an empty box shows history here; when
        // the view is created again the instance keeps mSearch and this is skipped.
        if (mSearch == null && TextUtils.isEmpty(clearableEditText.getText().toString())) {
            displayHistoryItems();
        }

        // A new Search on each view creation, with no city and location 0,0 until
        // initSearchConditions or a caller sets them for a query.
        mSearch = new Search(getActivity().getApplicationContext(), this);
        MapUtil.initSearchSignature(getActivity().getApplicationContext());
        mSearch.setCityName("");
        mSearch.setLocation(0, 0);

        // Asks for a location fix when none exists, since many branches below need getMyPoi.
        if (mapManager.getMapMediator().getMyPoi() == null) {
            mapManager.getMapMediator().requestLocation();
        }

        rootView.findViewById(R.id.my_poi).setOnClickListener(this);
        rootView.findViewById(R.id.poi_on_map).setOnClickListener(this);
        rootView.findViewById(R.id.topbar_right).setOnClickListener(this);

        // The my-location and pick-on-map options show for the shortcut actions (see isSetHorC)
        // and for actions 1, 2, 15 and 23.
        if (isSetHorC() || arg == ACTION_SEARCH_SUG || arg == ACTION_GEO_CODE || arg == 15 || arg == 23) {
            rootView.findViewById(R.id.optioncontainer).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.optioncontainer).setVisibility(View.GONE);
        }
        // initGeo runs after mSearch exists because onActionGeocode may replay a queued suggestion
        // on mSearch.
        initGeo();

        isSwitchWithRules = false;
        // Travel mode defaults to 1 when nothing is stored; MapUtil maps it to the radio-button id
        // the route code compares against.
        int traMode = SettingManager.getInstance().getInt("routetype", 1);
        currentRouteTypeId = MapUtil.getRouteUIID(traMode);
        expandSearchRange = false;
        initOnGo2HereListerner();
        initQuickWords(rootView, arg, fromTag);
        initQuickNavi(rootView, arg, fromTag);

        // "html5" callers run a bus-line search by id when isFirstComing is true; the result
        // arrives in onSearchBus.
        if ("html5".equals(fromTag) && isFirstComing) {
            String busID = getArguments().getString(KEY_BUS_ID);

            if (mSearch != null) {
                if (mapManager != null) {
                    mapManager.showProgress();
                }
                mSearch.searchBus(busID, 0);
            }
        }

        if ("poilist".equals(fromTag) && isFirstComing) {
            String cityname = getArguments().getString(KEY_CITYNAME);
            LatLng center = getArguments().getParcelable(KEY_CENTER);
            onH5SearchClicked(cityname, center);
        }


        // A "search" source, which is voice input (see the volume button), is searched at once on
        // first creation with the voice tag; later creations only reset the tag to default.
        if ("search".equals(fromTag)) {
            if (isFirstComing) {
                isVoiceSrc = true;
                checkSearchSrc(mSearch);
                onSearchClicked();
            }else {
                isVoiceSrc = false;
                checkSearchSrc(mSearch);
            }
        }

        refreshLoginAccount();
        return rootView;
    }

    /**
     *
     * @param search
     * 判断是否是语音搜索来源
     */
    private void checkSearchSrc(Search search) {
        // Tags a Search instance with the voice source when isVoiceSrc is set, otherwise restores
        // its default source; around searches create their own instance and call this too.
        if (search != null) {
            if (isVoiceSrc) {
                search.setSearchSrc("map_app_voice");
            } else {
                search.setDefaultSrc();
            }
        }
    }

    public void onEventMainThread(ApplicationEvents.SynLoginSuccessEvent event) {
        // Redraws the login prompt only while visible; a hidden instance catches up through the
        // refreshLoginAccount call in its next onCreateView.
        if (isVisible()) {
            refreshLoginAccount();
        }
    }

    /**
     * After a history sync, reloads the list and redraws whichever mode is active: history for an
     * empty box, otherwise the suggestions for keyword_sug again.
     */
    public void onEventMainThread(ApplicationEvents.SynQueryHistoryEvent event) {
        if (isVisible()) {
            searchHistoryList = getHistoryItems();
            if (TextUtils.isEmpty(keyword_sug)) {
                displayHistoryItems();
            } else {
                initSearchConditions();
                if (mSearch != null) {
                    mSearch.searchSuggestion(keyword_sug);
                }
            }
        }
    }

    private void onH5SearchClicked(String cityname, LatLng center) {
        // Runs a keyword search for the box text in the given city; empty or blank text does
        // nothing.
        Editable editable = clearableEditText.getText();
        if (editable != null) {
            String text = editable.toString();
            if (text != null) {
                text = text.trim();
                if (TextUtils.isEmpty(text) == false) {
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.name = text;
                    poiInfo.city = cityname;

                    searchHistoryItem = new SearchHistoryItem();
                    searchHistoryItem.poiInfo = poiInfo;
                    if (mapManager != null) {
                        // initSearchConditions runs first so the explicit cityname and center
                        // below override the zoom-based defaults it sets.
                        initSearchConditions();
                        mapManager.showProgress(new OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mSearch.cancelSearch();
                            }
                        });

                        if (TextUtils.isEmpty(cityname) == false) {
                            mSearch.setCityName(cityname);
                        }

                        if (center != null) {
                            mSearch.setLocation(center.latitude, center.longitude);
                        }

                        mSearch.search(poiInfo.name);
                    }
                }
            }
        }
    }

    /**
     * The controller's not-logged-in prompt shows only while there is no suggestion keyword, that
     * is, while history is displayed.
     */
    protected void refreshLoginAccount() {
        if (searchHistoryListController != null) {
            if (TextUtils.isEmpty(this.keyword_sug)) {
                searchHistoryListController.showNoLogin(true);
            } else {
                searchHistoryListController.showNoLogin(false);
            }
        }
    }

    private void initSearchBox(View view) {
        clearableEditText = (ClearableEditText) view.findViewById(R.id.search_topbar_input);
        clearableEditText.setSingleLine();
        clearableEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                // Removing the pending message first is what debounces typing to one request per
                // DELAY_SEARCH pause.
                handler.removeMessages(ACTION_SEARCH_SUG);
                String word = String.valueOf(s);
                keyword_sug = word;
                // While the center geocode is pending the request is only flagged, and
                // onActionGeocode sends it with the resolved city.
                if (isRequestCenter) {
                    isWaitingSuggest = true;
                } else {
                    // "poilist" and "search" sources run a full search from onCreateView, so their
                    // text changes schedule no suggestions.
                    if (TextUtils.equals("poilist", getArguments().getString("fromTag")) || TextUtils.equals("search", getArguments().getString("fromTag"))) {
                        return;
                    }
                    Message msg = Message.obtain();
                    msg.what = ACTION_SEARCH_SUG;
                    msg.obj = word;
                    handler.sendMessageDelayed(msg, DELAY_SEARCH);
                }
            }
        });
        // Focus is requested here so the delayed showSoftKeyboard in onCreateView has a focused
        // field to open the keyboard for.
        clearableEditText.setFocusableInTouchMode(true);
        clearableEditText.setFocusable(true);
        clearableEditText.requestFocus();

        clearableEditText.setOnEditorActionListener(this);
    }

    public void setAnchorCenter(LatLng latLng) {
        this.anchorCenter = latLng;
    }

    /**
     * Works out the search center and reverse geocodes it on a background thread; results come
     * back to handler as ACTION_GEO_CODE (and ACTION_GEO_CODE_AROUND for around search).
     */
    private void initGeo() {
        // Around search centers on the argument center; other types use the device location, or a
        // screen point converted to map coordinates when there is no fix.
        int searchType = getArguments().getInt(KEY_SEARCH_TYPE);
        LatLng center = null;
        if (searchType == TYPE_SEARCH_AROUND) {
            center = getArguments().getParcelable(KEY_CENTER);
        } else {
            PoiInfo poiInfo = mapManager.getMapMediator().getMyPoi();
            if (poiInfo == null) {
                Point point = new Point(DisplayUtils.screenWidth() / 2, DisplayUtils.screenWidth() / 2);
                poiInfo = MapUtil.getPoiInfo(mapManager.getMapMediator().getScreenCoor(point), "我的位置");
            }
            center = new LatLng(poiInfo.y, poiInfo.x);
        }

        if (center != null) {
            screenCoor = center;
            // Offline, the gate stays open: picks go straight to handlerPoiInfo and searches go
            // out without a geocoded city.
            if (NetworkUtils.isNetworkAvailable(getActivity()) == false) {
                isRequestCenter = false;
                return;
            }
            // Set before the thread starts so any pick made while it runs is queued.
            isRequestCenter = true;
            Thread geoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Geocoder geocoder = new Geocoder(null);
                        MapUtil.initGeoSignature(mContext);
                        RegeocodeResult resultFromLocation = geocoder.getResultFromLocation(screenCoor.latitude, screenCoor.longitude);
                        Message msg = Message.obtain();
                        msg.what = ACTION_GEO_CODE;
                        msg.obj = resultFromLocation;
                        handler.sendMessage(msg);

                        // Around searches geocode the same point a second time; that reply goes to
                        // onActionGeocodeAround.
                        if (searchType == TYPE_SEARCH_AROUND) {
                            resultFromLocation = geocoder.getResultFromLocation(screenCoor.latitude, screenCoor.longitude);
                            msg = Message.obtain();
                            msg.what = ACTION_GEO_CODE_AROUND;
                            msg.obj = resultFromLocation;
                            handler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null result still reaches onActionGeocode, which treats it as code -1,
                        // so isRequestCenter is cleared and queued picks run even when the geocode
                        // throws.
                        Message msg = Message.obtain();
                        msg.what = ACTION_GEO_CODE;
                        msg.obj = null;
                        handler.sendMessage(msg);
                    }
                }
            });
            geoThread.start();

        }
    }

    private void initQuickNavi(View view, int arg, String fromTag) {
        // The quick home/company bar is hidden for route-endpoint actions 1, 2, 15 and 23, for
        // shortcut-setting actions, and for around search; only the remaining case reads the saved
        // shortcuts.
        if (arg == ACTION_SEARCH_SUG || arg == ACTION_GEO_CODE || arg == 15 || arg == 23) {
            view.findViewById(R.id.quick_navi).setVisibility(View.GONE);
            view.findViewById(R.id.quick_navi_divider).setVisibility(View.GONE);
        } else if (isSetHorC()) {
            view.findViewById(R.id.quick_navi).setVisibility(View.GONE);
            view.findViewById(R.id.quick_navi_divider).setVisibility(View.GONE);

            // Shortcut-setting actions also switch the adapter into its setHorC mode.
            dataAdapter.setHorC = true;
        } else {
            int search_type = getArgInt(KEY_SEARCH_TYPE);
            if (search_type == TYPE_SEARCH_AROUND) {
                view.findViewById(R.id.quick_navi).setVisibility(View.GONE);
                view.findViewById(R.id.quick_navi_divider).setVisibility(View.GONE);
            } else {
                // A missing map becomes an empty one, so the click handlers can call get and find
                // no shortcut.
                shortCutItems = HistoryManager.getHistoryManager().getShortCutItems();
                if (shortCutItems == null) {
                    shortCutItems = new HashMap<String, SearchHistoryItem>();
                }

                searchHistoryItem_home = shortCutItems.get("home");
                searchHistoryItem_gongsi = shortCutItems.get("company");

                tv_home_root = view.findViewById(R.id.tv_home_root);
                tv_home_root.setOnClickListener(this);
                iv_home_edit = view.findViewById(R.id.iv_home_edit);
                iv_home_edit.setOnClickListener(this);

                tv_home_set = (TextView) view.findViewById(R.id.tv_home_set);
                tv_home = (TextView) view.findViewById(R.id.tv_home);
                String dest = "回家";
                String content = "点击设置";

                // A saved shortcut shows its place name and the edit icon; an unset one shows the
                // "点击设置" prompt and hides the icon, and a tap on the row then starts setting it.
                if (searchHistoryItem_home != null) {
                    content = searchHistoryItem_home.poiInfo.name;

                    tv_home.setText(dest);
                    iv_home_edit.setVisibility(View.VISIBLE);
                    tv_home_set.setText(content);
                } else {
                    tv_home.setText(dest);
                    iv_home_edit.setVisibility(View.GONE);
                    tv_home_set.setText(content);
                }

                tv_gongsi_root = view.findViewById(R.id.tv_company_root);
                tv_gongsi_root.setOnClickListener(this);
                iv_gongsi_edit = view.findViewById(R.id.iv_company_edit);
                iv_gongsi_edit.setOnClickListener(this);

                tv_gongsi_set = (TextView) view.findViewById(R.id.tv_company_set);

                tv_gongsi = (TextView) view.findViewById(R.id.tv_company);
                dest = "去公司";
                content = "点击设置";

                if (searchHistoryItem_gongsi != null) {
                    content = searchHistoryItem_gongsi.poiInfo.name;

                    tv_gongsi.setText(dest);
                    iv_gongsi_edit.setVisibility(View.VISIBLE);
                    tv_gongsi_set.setText(content);
                } else {
                    tv_gongsi.setText(dest);
                    iv_gongsi_edit.setVisibility(View.GONE);
                    tv_gongsi_set.setText(content);
                }
            }
        }
    }

    private void initQuickWords(View view, int arg, String fromTag) {
        GridView quickwords = (GridView) view.findViewById(R.id.quickwords);
        // Quick words are hidden when coming from the around or route screens, for around search,
        // and for shortcut-setting actions.
        if ("ZhoubianFragment".equals(fromTag) || "RoutineFragment".equals(fromTag)) {
            quickwords.setVisibility(View.GONE);
            view.findViewById(R.id.quickwords_divider).setVisibility(View.GONE);
        } else {
            int search_type = getArgInt(KEY_SEARCH_TYPE);
            if (search_type == TYPE_SEARCH_AROUND || isSetHorC()) {
                quickwords.setVisibility(View.GONE);
                view.findViewById(R.id.quickwords_divider).setVisibility(View.GONE);
            } else {
                QuickWordAdapter quickWordAdapter = new QuickWordAdapter();
                // shortWords is split on "、" into ten QuickWord entries of type 0, in the order
                // written.
                String[] split = TextUtils.split(shortWords, "\\、");
                ArrayList<QuickWord> data = new ArrayList<QuickWordAdapter.QuickWord>(split.length);
                int i = 0;
                for (String word : split) {
                    QuickWord param = new QuickWord();
                    param.word = word;
                    param.type = 0;
                    data.add(param);
                    i++;
                }
                quickWordAdapter.setItems(data);
                quickwords.setAdapter(quickWordAdapter);
                quickwords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        QuickWordAdapter quickWordAdapter = (QuickWordAdapter) parent.getAdapter();
                        QuickWord item = quickWordAdapter.getItem(position);

                        // "我的收藏" opens favorites and "更多" opens the around screen; any other word
                        // fills the box, puts the cursor at the end and searches it.
                        if (item.word.startsWith("我的收藏")) {
                            mapManager.go2Favorites();
                        } else if (item.word.startsWith("更多")) {
                            mapManager.go2zhoubian("SearchResultFragment");
                        } else {
                            clearableEditText.setText(item.word);
                            clearableEditText.setSelection(item.word.length());
                            onSearchClicked();
                        }
                    }
                });

                // Actions 6 and 7 are already excluded by isSetHorC above, so this leaves the grid
                // visible in the branches that reach it.
                if (arg == 6 || arg == 7) {
                    quickwords.setVisibility(View.GONE);
                } else {
                    quickwords.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    public void initOnGo2HereListerner() {
        // "Go here" serializes the POI with Gson, opens route planning to it and then records it
        // in search history.
        dataAdapter.setOnGo2HereClickListener(new SearchResultAdapter.OnGo2HereClickListener() {
            @Override
            public void onGo2HereClick(PoiInfo poiInfo) {
                String json = new Gson().toJson(poiInfo);
                if (mapManager != null) {
                    mapManager.go2routine("SearchResultFragment", json);
                }

                SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                searchHistoryItem.poiInfo = poiInfo;
                HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
            }
        });
    }

    public List<SearchHistoryItem> getHistoryItems() {
        // Builds the history list in a LinkedList so insertHistoryList can insert by index.
        List<SearchHistoryItem> searchHistorItems = HistoryManager.getHistoryManager().getSearchHistorItems();
        LinkedList<SearchHistoryItem> historyList = new LinkedList<SearchHistoryItem>();
        int searchType = getArgInt(KEY_SEARCH_TYPE);
        for (SearchHistoryItem searchHistoryItem : searchHistorItems) {
            // Map-POI and around searches leave out TYPE_MAP_POI entries, which are the route
            // keywords saved by the route callbacks.
            if (searchType == TYPE_MAP_POI || searchType == TYPE_SEARCH_AROUND) {
                if (searchHistoryItem.type == TYPE_MAP_POI) {
                    continue;
                }
            }
            historyList.add(searchHistoryItem);
        }

        // insert often items
        insertHistoryList(historyList);
        return historyList;
    }

    protected void insertHistoryList(LinkedList<SearchHistoryItem> historyList) {

        // Merges often-visited places into the history as type-3 entries, which onItemClick opens
        // straight in the detail view.
        List<OftenItem> oftenItems = HistoryManager.getHistoryManager().getOftenItems(QUserPlace.kPlaceUnknown);

        for (int i = 0; i < oftenItems.size(); i++) {
            OftenItem oftenItem = oftenItems.get(i);
            int j = 0;
            // Only lists with at least two entries are merged; each often item is compared with
            // the times of the first two entries. If newer than the first it goes to index 0; if
            // between the first and second it goes to index 1; otherwise it is appended. Example:
            // entry times 900 and 500 with an often time of 700 inserts at index 1.
            if (j < historyList.size() - 1) {
                SearchHistoryItem currItem = historyList.get(j);
                SearchHistoryItem nextItem = historyList.get(1);
                long currTime = StringUtils.toLong(currItem.time);
                long nextTime = StringUtils.toLong(nextItem.time);
                if (oftenItem.time > currTime) {
                    SearchHistoryItem newItem = new SearchHistoryItem();
                    newItem.poiInfo = MapMediator.Often2Poi(oftenItem);
                    newItem.time = "" + oftenItem.time;
                    newItem.type = 3;
                    historyList.add(j, newItem);
                } else if (oftenItem.time <= currTime && oftenItem.time >= nextTime) {
                    SearchHistoryItem newItem = new SearchHistoryItem();
                    newItem.poiInfo = MapMediator.Often2Poi(oftenItem);
                    newItem.time = "" + oftenItem.time;
                    newItem.type = 3;
                    historyList.add(1, newItem);
                } else {
                    SearchHistoryItem newItem = new SearchHistoryItem();
                    newItem.poiInfo = MapMediator.Often2Poi(oftenItem);
                    newItem.time = "" + oftenItem.time;
                    newItem.type = 3;
                    historyList.add(newItem);
                }

            }
        }

        // The adapter gets the count of all often items returned, whether or not any were
        // inserted.
        if (dataAdapter != null) {
            dataAdapter.setOftenCount(oftenItems.size());
        }

    }

    protected boolean isEquals(String obj1, String obj2) {
        // Null and empty count as equal: isEquals(null, "") is true, isEquals(null, "a") is false,
        // and two non-null values use String.equals.
        if (obj1 == null || obj2 == null) {
            if (TextUtils.isEmpty(obj1) && TextUtils.isEmpty(obj2)) {
                return true;
            }
            return false;
        }

        return obj1.equals(obj2);
    }

    /**
     * Result of the last getSortList call; onSearchSuggestion passes it to the adapter with
     * setSort.
     */
    boolean isSort = false;

    public List<SearchHistoryItem> getSortList(String key, List<SearchHistoryItem> data) {
        List<SearchHistoryItem> arrInfo = new ArrayList<SearchHistoryItem>();

        int i = 0;
        // Reads the field searchHistoryList rather than a parameter, so it filters the history
        // loaded for this screen by names containing key.
        for (i = 0; i < searchHistoryList.size(); i++) {
            SearchHistoryItem info = searchHistoryList.get(i);
            boolean name = info.poiInfo.name.contains(key);
            if (name) {
                arrInfo.add(info);
            }
        }

        int findIndex = -1;
        boolean isFindChild = false;
        SearchHistoryItem findItem = null;
        // Looks for a matching history entry: one whose name and pid equal a suggestion's, or
        // whose pid equals a pid among a suggestion's children. The first history entry that
        // matches stops the search.
        for (i = 0; i < arrInfo.size(); i++) {
            findItem = arrInfo.get(i);
            PoiInfo findInfo = findItem.poiInfo;
            for (int j = 0; j < data.size(); j++) {
                SearchHistoryItem sugItem = data.get(j);
                PoiInfo sugInfo = sugItem.poiInfo;

                if (isEquals(findInfo.name, sugInfo.name) && isEquals(findInfo.pid, sugInfo.pid)) {
                    findIndex = j;
                    break;
                }
                // 历史项与某条联想结果的子项相同时也算命中
                if (sugInfo.children != null && sugInfo.children.size() > 0) {
                    for (int k = 0; k < sugInfo.children.size(); k++) {
                        SubPoi subInfo = sugInfo.children.get(k);
                        if (isEquals(findInfo.pid, subInfo.pid)) {
                            isFindChild = true;
                            break;
                        }
                    }
                }

            }

            if (isFindChild || findIndex != -1) {
                break;
            }
        }

        // A child match inserts the history item itself at index 0, which adds one row; a direct
        // match moves the suggestion at findIndex to index 0. Example: suggestions [A, B, C] with
        // B matched become [B, A, C].
        if (isFindChild) {
            data.add(0, findItem);
            isSort = true;
        } else {
            if (findIndex != -1) {
                SearchHistoryItem tempItem = data.get(findIndex);
                data.remove(findIndex);
                data.add(0, tempItem);
            }
            isSort = findIndex != -1;
        }

        return data;
    }

    /**
     * Distance-based order for PoiInfo objects, measured from the device position returned by
     * getMyPoi; other object types would fail the casts.
     */
    public class SortComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {
            PoiInfo a = (PoiInfo) lhs;
            PoiInfo b = (PoiInfo) rhs;
            LatLng latlng1 = MapUtil.getLatLng(a);
            LatLng latlng2 = MapUtil.getLatLng(b);

            SearchResult.PoiInfo mypoi = BaseFragment.mapManager.getMapMediator().getMyPoi();
            LatLng myCoodinate = MapUtil.getLatLng(mypoi);

            float[] result1 = new float[3];
            // A missing or (0,0) coordinate counts as distance 0, which puts it ahead of any
            // measured distance.
            if (latlng1 == null || (latlng1.latitude == 0 && latlng1.longitude == 0)) {
                result1[0] = 0;
            } else {
                Location.distanceBetween(myCoodinate.latitude, myCoodinate.longitude, latlng1.latitude, latlng1.longitude, result1);
            }

            float[] result2 = new float[3];
            if (latlng2 == null || (latlng2.latitude == 0 && latlng2.longitude == 0)) {
                result2[0] = 0;
            } else {
                Location.distanceBetween(myCoodinate.latitude, myCoodinate.longitude, latlng2.latitude, latlng2.longitude, result2);
            }

            // Only when both distances are nonzero, category codes 182 and 184 go before all
            // others, and 182 goes before 184; otherwise distance alone decides.
            if (result1[0] != 0 && result2[0] != 0) {
                int cat_new1 = toInt(a.cat_new);
                int cat_new2 = toInt(b.cat_new);
                if ((cat_new1 == 182 || cat_new1 == 184) && (cat_new2 != 182 && cat_new2 != 184)) {
                    return -1;
                }

                if ((cat_new2 == 182 || cat_new2 == 184) && (cat_new1 != 182 && cat_new1 != 184)) {
                    return 1;
                }

                if (cat_new1 == 182 && cat_new2 == 184) {
                    return -1;
                } else if (cat_new1 == 184 && cat_new2 == 182) {
                    return 1;
                }
            }

            // Distances are truncated to whole meters before comparing: 1500.7 m and 1500.2 m
            // compare equal, and 30 m sorts before 120 m.
            int ret = ((int) result1[0]) - ((int) result2[0]);

            return ret > 0 ? 1 : (ret == 0 ? 0 : -1);
        }

    }

    public int toInt(String obj) {
        // Returns 0 for null or unparseable input, so such categories never take the 182/184
        // branches.
        int i = 0;
        try {
            i = Integer.parseInt(obj);
        } catch (Exception e) {

        }
        return i;
    }

    public List<String> getDistList(List<PoiInfo> data) {
        // Returns one distance string per POI, in input order, computed by MapUtil.calDist from
        // the device position.
        SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
        LatLng myCoodinate = MapUtil.getLatLng(mypoi);

        List<String> poidist = new ArrayList<String>();

        for (int i = 0; i < data.size(); i++) {
            PoiInfo info = data.get(i);
            LatLng latlng = MapUtil.getLatLng(info);
            String dist = MapUtil.calDist(myCoodinate, latlng);
            poidist.add(dist);
        }

        return poidist;
    }

    public void onDestroyView() {
        // Hides the keyboard and quits the looper of the GeocoderThread started by onMyPoiClicked,
        // so its thread does not outlive the view.
        WidgetUtils.hideSoftKeyboard(clearableEditText);

        if (workHandler != null) {
            workHandler.getLooper().quit();
            workHandler = null;
        }

        super.onDestroyView();

    }

    public void displayHistoryItems() {
        // An empty history leaves the list as it is; otherwise the adapter switches to history
        // mode and the controller to its history layout.
        if (searchHistoryList.size() != 0) {
            PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
            LatLng myCoodinate = MapUtil.getLatLng(mypoi);
            dataAdapter.setHistory(true);
            dataAdapter.setData("", myCoodinate, searchHistoryList);
            dataAdapter.notifyDataSetChanged();
            searchHistoryListController.switchToHistory();
        }

        // Restores the bars that onSearchSuggestion hid when it switched to suggestions.
        if (needRestoreQuickNavi) {
            View view = getView();
            if (view != null) {
                view.findViewById(R.id.quick_navi).setVisibility(View.VISIBLE);
                view.findViewById(R.id.quick_navi_divider).setVisibility(View.VISIBLE);
            }
        }

        if (needRestoreQuickWords) {
            View view = getView();
            if (view != null) {
                GridView quickwords = (GridView) view.findViewById(R.id.quickwords);
                quickwords.setVisibility(View.VISIBLE);
                view.findViewById(R.id.quickwords_divider).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Separated by "、" for initQuickWords; the entries starting with "我的收藏" and "更多" are handled
     * as commands, not as search words.
     */
    private String shortWords = "美食、电影院、景点、酒店、便利店、公交站、地铁站、停车场、我的收藏、更多";

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.search_topbar_back) {
            onBackClicked();
        } else if (v.getId() == R.id.iv_search_topbar_volume) {
            DotUtils.onEvent("cl_search_mic");
            // A voice result opens a new search screen with the "search" source, which searches it
            // at once as voice input.
            VoiceInputDialog.CreateDialog(getActivity(), mapManager, new VoiceInputDialog.OnCallback() {
                @Override
                public void onClick(String suggest) {
                    if (mapManager != null) {
                        mapManager.go2Search(suggest, "search", 0);
                    }
                }
            });
        } else if (v.getId() == R.id.topbar_right) {
            DotUtils.onEvent("searchbutton_search");
            onSearchClicked();
        } else if (v.getId() == R.id.my_poi) {
            onMyPoiClicked();
        } else if (v.getId() == R.id.poi_on_map) {
            onPoiOnMapClicked();
        } else if (v.getId() == R.id.iv_home_edit) {
            onRightDrawableClicked(v);
        } else if (v.getId() == R.id.iv_company_edit) {
            onRightDrawableClicked(v);
        } else if (v.getId() == R.id.tv_home_root) {
            onHomeShortCutClicked();
        } else if (v.getId() == R.id.tv_company_root) {
            onCompanyShortCutClicked();
        }
    }

    protected void onRightDrawableClicked(View v) {
        // The edit icons start setting a shortcut again: action 8 for home and action 9 for
        // company, whose picks handlerPoiInfo saves as the shortcut.
        if (v.getId() == R.id.iv_home_edit) {
            if (mapManager != null) {
                DotUtils.onEvent("gohome_xg_route");
                mapManager.go2SearchOftenWithHint("输入住址", null, "SearchResultFragment",
                        8);
            }
        } else if (v.getId() == R.id.iv_company_edit) {
            if (mapManager != null) {
                DotUtils.onEvent("gocompany_xg_route");
                mapManager.go2SearchOftenWithHint("输入公司地址", null,
                        "SearchResultFragment", 9);
            }
        }
    }

    private void onHomeShortCutClicked() {
        // Without a saved home this starts the setting flow; with one it plans a route from the
        // current location.
        SearchHistoryItem searchHistoryItem = shortCutItems.get("home");
        if (searchHistoryItem == null) {
            if (mapManager != null) {
                mapManager.go2SearchOftenWithHint("输入住址", null, "SearchResultFragment",
                        8);
                DotUtils.onEvent("gohome_set_route");
            }
            return;
        }

        SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
        if (myPoi != null) {
            float[] result = new float[3];

            Location.distanceBetween(myPoi.y, myPoi.x, searchHistoryItem.poiInfo.y, searchHistoryItem.poiInfo.x, result);
            // A home less than 50 m from the current position shows a "home is nearby" toast
            // instead of planning a route.
            if (result[0] < 50) {
                ToastUtils.show(getActivity().getApplicationContext(), "家就在您的附近");
            } else {
                String json = new Gson().toJson(searchHistoryItem.poiInfo);
                mapManager.go2routine("SearchResultFragment", json);
            }
        } else {
            ToastUtils.show(getActivity().getApplicationContext(), R.string.my_poi_fail);
        }

    }

    private void onCompanyShortCutClicked() {
        // Same flow as the home shortcut, for the "company" entry and action 9.
        SearchHistoryItem searchHistoryItem = shortCutItems.get("company");
        if (searchHistoryItem == null) {
            if (mapManager != null) {

                mapManager.go2SearchOftenWithHint("输入公司地址", null, "SearchResultFragment",
                        9);
                DotUtils.onEvent("gocompany_set_route");
            }
            return;
        }

        SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
        if (myPoi != null) {
            float[] result = new float[3];
            Location.distanceBetween(myPoi.y, myPoi.x, searchHistoryItem.poiInfo.y, searchHistoryItem.poiInfo.x, result);
            if (result[0] < 50) {
                ToastUtils.show(getActivity().getApplicationContext(), "公司就在您的附近");
            } else {
                String json = new Gson().toJson(searchHistoryItem.poiInfo);
                mapManager.go2routine("SearchResultFragment", json);
            }
        } else {
            ToastUtils.show(getActivity().getApplicationContext(), R.string.my_poi_fail);
        }

    }

    private void onSearchClicked() {
        // Search button: the trimmed box text becomes a name-only POI, and it is handled at once
        // or parked until the center geocode finishes.
        Editable editable = clearableEditText.getText();
        if (editable != null) {
            String text = editable.toString();
            if (text != null) {
                text = text.trim();
                if (TextUtils.isEmpty(text) == false) {

                }
                PoiInfo poiInfo = new PoiInfo();
                poiInfo.name = text;
                searchHistoryItem = new SearchHistoryItem();
                searchHistoryItem.poiInfo = poiInfo;
                if (isRequestCenter == false) {
                    handlerPoiInfo(poiInfo);
                } else {
                    isWaitingPoiInfo = true;
                    this.poiInfo = poiInfo;
                }
            }
        }
    }

    private void onPoiOnMapClicked() {
        String from = getArgStr("fromTag");
        // When this screen was opened from another search screen, that one is popped first and the
        // keyboard is skipped once on the next creation.
        if (Tag.equals(from)) {
            isShowKeyboard = false;
            mapManager.back();
        }
        go2FragmentTag = "PoiOnMapFragment";
        mapManager.go2PoiOnMap(Tag, getArgInt("action"));
    }

    private void jumpAction(int arg, PoiInfo poiInfo) {
        // Action 6 saves the POI as the home shortcut and any other action as company; it is also
        // recorded in history and a route to it is opened.
        SearchHistoryItem historyItem = new SearchHistoryItem();
        historyItem.poiInfo = poiInfo;

        HistoryManager.getHistoryManager().saveShortCutItem(arg == 6 ? "home" : "company", historyItem);
        HistoryManager.getHistoryManager().saveSearchHistory(historyItem);
        mapManager.go2routine("SearchResultFragment", new Gson().toJson(poiInfo));
    }

    private void onMyPoiClicked() {
        // Uses the device location as the pick: actions 6 and 7 save it as a shortcut, actions 1,
        // 2 and 15 hand it to the route screen, and 21 to 23 hand it to the route-result screen.
        if (mapManager.getMapMediator().getMyPoi() == null) {
            ToastUtils.show(getActivity().getApplicationContext(), R.string.my_poi_fail);
        } else {
            if (mapManager != null) {
                int arg = getArgInt("action");
                if (arg == 6 || arg == 7) {
                    jumpAction(arg, mapManager.getMapMediator().getMyPoi());
                } else if (arg == 1 || arg == 2 || arg == 15) {
                    // Route screens are found by tag and given the POI before back2Tag returns to
                    // them.
                    RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
                    routineFragment.setPoiInfo(mapManager.getMapMediator().getMyPoi(), arg);
                    mapManager.back2Tag("RoutineFragment");
                } else if (arg == 21 || arg == 22 || arg == 23) {
                    RoutineResultFragment routineFragment = (RoutineResultFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                            "RoutineResultFragment");
                    routineFragment.setPoiInfo(mapManager.getMapMediator().getMyPoi(), arg);
                    mapManager.back2Tag("RoutineResultFragment");
                } else if (arg == 4 || arg == 5 || arg == 9 || arg == 8) {
                    // Actions 4, 5, 8 and 9 need an address for the location, so a GeocoderThread
                    // resolves it off the main thread and replies to uiHandler with arg1 0.
                    GeocoderThread handlerThread = new GeocoderThread("360-longclick-dealer", uiHandler, getActivity().getApplicationContext());
                    handlerThread.start();
                    workHandler = new Handler(handlerThread.getLooper(), handlerThread);
                    Message msg = Message.obtain();
                    msg.arg1 = 0;
                    msg.what = 1;
                    msg.obj = MapUtil.getLatLng(mapManager.getMapMediator().getMyPoi());
                    workHandler.sendMessage(msg);

                    mapManager.showProgress();
                }
            }
        }
    }

    private void onBackClicked() {
        // Back goes to the screen named by fromTag; sources not listed pop one entry.
        WidgetUtils.hideSoftKeyboard(clearableEditText);
        if (mapManager != null) {
            String fromTag = getArguments().getString("fromTag");
            if ("MapFragment".equals(fromTag)) {
                mapManager.back2Tag("MapFragment");
            } else if ("RoutineFragment".equals(fromTag)) {
                mapManager.back2Tag("RoutineFragment");
            } else if ("MapPoiListFragment".equals(fromTag)) {
                // Coming from the POI list: if the entry three from the top is another search
                // screen, the stack goes straight back to the map. Example: with 5 entries, index
                // 2 is checked.
                int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
                if (backStackEntryCount > 3 && SearchResultFragment.Tag.equals(getFragmentManager().getBackStackEntryAt(backStackEntryCount - 3).getName())) {
                    mapManager.back2Tag("MapFragment");

                } else {
                    mapManager.back();
                }
            } else if ("BusLineMapFragment".equals(fromTag)) {
                mapManager.back2Tag("BusLineMapFragment");
            } else if ("ZhoubianFragment".equals(fromTag)) {
                mapManager.back2Tag("ZhoubianFragment");
            } else {
                mapManager.back();
            }
        }
    }

    private void onItemClick(int position, SearchHistoryItem poiItem) {
        // Handles a tap on a history or suggestion row; it needs the network, and any exception is
        // printed and swallowed.
        try {
            if (NetworkUtils.isNetworkAvailable(getActivity()) == false) {
                ToastUtils.show(getActivity(), getString(R.string.search_network_fail));
                return;
            }
            SearchResultAdapter searchResultAdapter = dataAdapter;

            PoiInfo poiInfo = poiItem.poiInfo;

            if (poiInfo != null) {
                clearableEditText.setText(poiInfo.name);
                clearableEditText.setSelection(poiInfo.name.length());
            }

            // History rows refresh their stored entry now; suggestion rows become the pending
            // searchHistoryItem, which is saved only if the search returns results.
            if (searchResultAdapter.isHistory()) {
                historyItem = poiItem;
                HistoryManager.getHistoryManager().updateSearchHistory(historyItem);
            } else {
                searchHistoryItem = new SearchHistoryItem();
                searchHistoryItem.poiInfo = poiInfo;
            }
            if (searchResultAdapter.isHistory()) {
                DotUtils.onEvent("list_search");
            } else {
                DotUtils.onEvent("father_sug_search");
                // Suggestion taps report the chosen name, the typed query, the row position and
                // the pid (empty when null).
                String query = clearableEditText.getText().toString();
                HashMap params = new HashMap();
                params.put("keyword", poiInfo.name);
                params.put("query", query);
                params.put("index", position);
                params.put("pguid", poiInfo.pid == null ? "" : poiInfo.pid);
                DotUtils.onEvent("cl_keyword_sug", params);
            }

            if (isRequestCenter == false) {
                // Type-3 rows are often-visited places from insertHistoryList: their use time is
                // refreshed and they open in the detail view without a search.
                if (poiItem.type == 3) {
                    HistoryManager.getHistoryManager().updateOftenTime(StringUtils.toLong(poiItem.time));
                    SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildSearchInfo(poiInfo, "");
                    mapManager.go2SingleAndDetail(Tag, singleAndDetailInfo);
                } else {
                    handlerPoiInfo(poiInfo);
                }
            } else {
                isWaitingPoiInfo = true;
                this.poiInfo = poiInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSearchType() {
        return getArguments().getInt(KEY_SEARCH_TYPE);
    }

    private void handlerPoiInfo(PoiInfo poiInfo) {

        try {
            int arg = getArguments().getInt(KEY_ACTION);
            String fromTag = getArguments().getString("fromTag");
            // For actions 6 and 7, a POI without a pid is searched by name, and onSearchResult
            // shows a chooser; one with a pid is saved as the shortcut right away.
            if (arg == 6 || arg == 7) {
                if (poiInfo.pid == null) {
                    initSearchConditions();
                    mapManager.showProgress(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mSearch.cancelSearch();
                        }
                    });
                    mSearch.search(poiInfo.name);
                } else {
                    jumpAction(arg, poiInfo);
                }
            } else if ("RoutineFragment".equals(fromTag)) {
                if (mapManager != null) {
                    RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                            "RoutineFragment");
                    routineFragment.setPoiInfo(poiInfo, arg);
                    SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                    searchHistoryItem.poiInfo = poiInfo;
                    HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
                    mapManager.back2Tag("RoutineFragment");
                }
            } else if ("RoutineResultFragment".equals(fromTag)) {
                if (mapManager != null) {
                    RoutineResultFragment routineResultFragment = (RoutineResultFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                            "RoutineResultFragment");
                    routineResultFragment.setPoiInfo(poiInfo, arg);
                    SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                    searchHistoryItem.poiInfo = poiInfo;
                    HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
                    mapManager.back2Tag("RoutineResultFragment");
                }
            } else if (arg == 9) {
                // A POI with both coordinates nonzero is saved as the company shortcut directly;
                // otherwise it is searched by name and onSearchResult opens a chooser.
                if (poiInfo.x != 0 && poiInfo.y != 0) {
                    SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                    searchHistoryItem.poiInfo = poiInfo;
                    HistoryManager.getHistoryManager().saveShortCutItem("company", searchHistoryItem);
                    mapManager.back();
                } else {
                    initSearchConditions();
                    mapManager.showProgress(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mSearch.cancelSearch();
                        }
                    });
                    mSearch.search(poiInfo.name);
                }
            } else if (arg == 8) {
                if (poiInfo.x != 0 && poiInfo.y != 0) {
                    SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                    searchHistoryItem.poiInfo = poiInfo;
                    HistoryManager.getHistoryManager().saveShortCutItem("home", searchHistoryItem);
                    mapManager.back();
                } else {
                    initSearchConditions();
                    mapManager.showProgress(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mSearch.cancelSearch();
                        }
                    });
                    mSearch.search(poiInfo.name);
                }
            } else {
                if (mapManager != null) {
                    onMapSearchSuggestionClicked(poiInfo);
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    private void onMapSearchSuggestionClicked(PoiInfo poiInfo) {
        // The current-location label opens the detail view for the device position, with
        // strFetchData as its address; without a fix it only shows a toast.
        if (poiInfo.name.equals("我的位置") || poiInfo.name.equals("我的位置")) {
            SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
            if (myPoi == null) {
                ToastUtils.show(getActivity().getApplicationContext(), R.string.search_network_fail);
                return;
            }
            // 我的位置的统计
            if (NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.markSearch();
            }
            go2FragmentTag = "ClickAndDetailFragment";
            LatLng latLng = MapUtil.getLatLng(myPoi);
            PoiInfo myPoiInfo = MapUtil.getPoiInfo(latLng, myPoi.name);
            myPoiInfo.address = strFetchData;
            SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithMyPoi(myPoiInfo);

            mapManager.go2SingleAndDetail(Tag, singleAndDetailInfo);
        } else if (TextUtils.isEmpty(poiInfo.pid)) {
            mapManager.showProgress(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mSearch.cancelSearch();
                }
            });
            int searchType = getArguments().getInt(KEY_SEARCH_TYPE);
            if (searchType == TYPE_SEARCH_AROUND) {
                mapManager.showProgress(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mSearch.cancelSearchNearby();
                    }
                });
                // Around search uses its own Search instance centered on the argument center with
                // a 5 * 1000 radius; onSearchNearby may retry once with 100 * 1000. It resets
                // expandSearchRange so each new keyword gets its one retry.
                LatLng center = getArguments().getParcelable(KEY_CENTER);

                Search aroundSearch = new Search(getActivity().getApplicationContext(), this);
                checkSearchSrc(aroundSearch);

                aroundSearch.setCityName(cityName);
                MapUtil.initSearchSignature(getActivity().getApplicationContext());
                aroundSearch.setLocation(center.latitude, center.longitude);

                aroundSearch.setCityName(cityName);
                aroundSearch.searchNearby(poiInfo.name, center.latitude, center.longitude, 5 * 1000, 0, 30, MapUtil.getGeneralSearchParams());
                // The backup info stored on MapViewController describes the search just sent, with
                // its radius and parameters.
                BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForAround(aroundSearch, 5 * 1000, MapUtil.getGeneralSearchParams());
                mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
                expandSearchRange = false;
            } else {
                // With a geocoded city the keyword is searched as typed; without one, the device's
                // admin code decides whether the district must be added to the query.
                if (geocoderResult != null) {
                    initSearchConditions();

                    HashMap<String, String> params = MapUtil.getGeneralSearchParams();
                    mSearch.search(poiInfo.name, 0, 30, params);
                    BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForNormal(mSearch, params);
                    mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
                } else {
                    SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                    if (myPoi == null) {
                        ToastUtils.show(mContext, R.string.search_network_fail);
                        if (mapManager != null) {
                            mapManager.hideProgress();
                        }
                    } else {
                        // Example: device code 110105 and POI code 110108 both give 1101 after
                        // dividing by 100, so the plain name is searched. With a device code of 0,
                        // or a POI without district, the plain name is searched as well.
                        int adminCode = myPoi.adminCode;
                        if (adminCode != 0 && adminCode / 100 == poiInfo.adminCode / 100) { // 去掉末两位后行政区划码相同
                            initSearchConditions();
                            HashMap<String, String> params = MapUtil.getGeneralSearchParams();
                            mSearch.search(poiInfo.name, 0, 30, params);
                            BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForNormal(mSearch, params);
                            mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
                        } else if (adminCode == 0) {
                            initSearchConditions();

                            HashMap<String, String> params = MapUtil.getGeneralSearchParams();
                            mSearch.search(poiInfo.name, 0, 30, params);

                            BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForNormal(mSearch, params);
                            mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
                        } else if (TextUtils.isEmpty(poiInfo.district)) {
                            initSearchConditions();

                            HashMap<String, String> params = MapUtil.getGeneralSearchParams();
                            mSearch.search(poiInfo.name, 0, 30, params);

                            BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForNormal(mSearch, params);
                            mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
                        } else {
                            // A different region with a known district searches "name district",
                            // for example "Xinhua Road Haidian".
                            String key = String.format("%s %s", poiInfo.name, poiInfo.district);
                            initSearchConditions();

                            HashMap<String, String> params = MapUtil.getGeneralSearchParams();
                            mSearch.search(key, 0, 30, params);

                            BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForNormal(mSearch, params);
                            mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
                        }
                    }
                }
            }

        } else if (poiInfo.x == 0 && poiInfo.y == 0 && !TextUtils.isEmpty(poiInfo.cat_new)) {
            // A POI with a pid, no coordinates and a category is treated as a bus line and
            // searched by pid and city code, replying to onSearchBus.
            mapManager.showProgress(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mSearch.cancelSearchBus();
                }
            });
            mSearch.searchBus(poiInfo.pid, poiInfo.cityCode);
        } else {
            mapManager.showProgress(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mSearch.cancelSearchPoi();
                    needHackResultNameWithKeyWord = false;
                }
            });
            // Anything else with a pid gets a detail lookup; onSearchPoi renames the result to the
            // tapped name, and a cancel clears the rename flag.
            keyword = poiInfo.name;
            needHackResultNameWithKeyWord = true;
            needHackSubPoiInfo = poiInfo;
            mSearch.searchPoi(poiInfo.pid);
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The IME search, go and done keys act like the search button when the trimmed text is
        // non-empty.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            CharSequence text = v.getText();
            if (text != null) {
                String str = text.toString();
                if (str != null) {
                    str = str.trim();
                    if (!TextUtils.isEmpty(str)) {
                        PoiInfo poiInfo = new PoiInfo();
                        poiInfo.name = str;
                        searchHistoryItem = new SearchHistoryItem();
                        searchHistoryItem.poiInfo = poiInfo;
                        if (isRequestCenter == false) {
                            handlerPoiInfo(poiInfo);
                        } else {
                            isWaitingPoiInfo = true;
                            this.poiInfo = poiInfo;
                        }
                    }
                }
            }
        }

        // Returns false so the editor still runs its default handling for the key.
        return false;
    }

    @Override
    public void onBackKey() {
        onBackClicked();
    }

    @Override
    public void onSearchResult(SearchResult poiSearchResult) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }
        // A null result only produces the failure toast that MapUtil derives for it.
        if (poiSearchResult == null) {
            int resId = MapUtil.buildFailSearchHint(poiSearchResult);
            MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
        } else {
            int arg = getArguments().getInt(KEY_ACTION);
            // Actions 8 and 9 pop this screen and then open a chooser; an empty list with city
            // suggestions opens the city chooser instead.
            if (arg == 9 || arg == 8) {

                if (MapUtil.isListEmpty(poiSearchResult.getList()) && MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
                    // 查询成功，但列表为空
                    List<CitySuggestion> citySuggestion = poiSearchResult.getCitySuggestion();
                    if (citySuggestion != null && citySuggestion.size() > 0) {
                        if (mapManager != null) {
                            mapManager.back();
                            mapManager.go2cityListChooser("SearchResultFragment",
                                    new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                                    }.getType()), arg);
                        }
                        return;
                    }
                }
                String json = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                }.getType());
                mapManager.back();
                mapManager.go2poiListChooser("SearchResultFragment", json, arg);
            } else if (arg == 7 || arg == 6) {
                // Actions 7 and 6 open the same choosers but without popping this screen first for
                // the POI chooser.
                if (MapUtil.isListEmpty(poiSearchResult.getList()) && MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
                    // 查询成功，但列表为空
                    List<CitySuggestion> citySuggestion = poiSearchResult.getCitySuggestion();
                    if (citySuggestion != null && citySuggestion.size() > 0) {
                        if (mapManager != null) {
                            mapManager.back();
                            mapManager.go2cityListChooser("SearchResultFragment", new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                            }.getType()), arg);
                        }
                        return;
                    }
                }
                String json = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                }.getType());
                mapManager.go2poiListChooser("SearchResultFragment", json, arg);
            } else {
                String fromTag = getArguments().getString("fromTag");
                try {
                    // Voice queries containing home words ("回家", "下班") or company words ("去公司",
                    // "上班") go straight to a route to the saved shortcut when one exists, taking
                    // the travel mode from the query.
                    if (TextUtils.equals(fromTag, "search")) {
                        if (keyword_sug.contains("回家") || keyword_sug.contains("下班")) {
                            if (searchHistoryItem_home != null) {
                                selectVoiceRouteType();
                                String json = new Gson().toJson(searchHistoryItem_home.poiInfo);
                                mapManager.go2routine("SearchResultFragment", json);
                                return;
                            }
                        } else if (keyword_sug.contains("去公司") || keyword_sug.contains("上班")) {
                            if (searchHistoryItem_gongsi != null) {
                                selectVoiceRouteType();
                                String json = new Gson().toJson(searchHistoryItem_gongsi.poiInfo);
                                mapManager.go2routine("SearchResultFragment", json);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                  e.printStackTrace();
                }

                // A result carrying route info is a route query; doRouteInfo posts it to handler,
                // and voice queries first set the travel mode.
                if (poiSearchResult.getRouteInfo() != null) {
                    if (TextUtils.equals(fromTag, "search")) {
                        selectVoiceRouteType();
                    }
                    doRouteInfo(poiSearchResult);
                } else {
                    // An empty list returns 0 from doCitySuggestion when there are no city
                    // suggestions, which shows the failure hint.
                    if (MapUtil.isListEmpty(poiSearchResult.getList()) && MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
                        // 查询成功，但列表为空
                        int ret = doCitySuggestion(poiSearchResult);
                        if (ret == 0) {
                            int resId = MapUtil.buildFailSearchHint(poiSearchResult);
                            MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
                        }
                    } else {
                        // Bus lines take precedence over POIs, and the pending query is recorded
                        // in history.
                        if (!MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
                            if (searchHistoryItem != null) {
                                HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
                                searchHistoryItem = null;
                            }

                            go2BusList(poiSearchResult);
                        } else {
                            // Only the first POI is checked for being a country, province or city;
                            // such a hit moves the map instead of opening a list.
                            PoiInfo poiInfo = poiSearchResult.getList().get(0);
                            int ret = checkPoliticalZone(poiInfo);
                            if (ret == 1) {
                                if (searchHistoryItem != null) {
                                    HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
                                    searchHistoryItem = null;
                                }
                            } else {
                                zoomMapIfNeed(poiSearchResult);
                                goMapPoiList(poiSearchResult);
                                if (searchHistoryItem != null) {
                                    HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
                                    searchHistoryItem = null;
                                }
                            }

                        }

                    }
                }
            }
        }
    }

    private void selectVoiceRouteType() {
        // Travel mode from voice words: "公交" gives 0, "步行" gives 2 and anything else gives 1. It
        // is persisted under "routetype" and mirrored in currentRouteTypeId.
        int traMode = 1;
        if (keyword_sug.contains("公交")) {
            // 公交
            traMode = 0;
        } else if (keyword_sug.contains("步行")) {
            traMode = 2;
        }

        SettingManager.getInstance().putInt("routetype", traMode);
        currentRouteTypeId = MapUtil.getRouteUIID(traMode);
    }

    private void go2BusList(SearchResult poiSearchResult) {
        go2FragmentTag = "BusLineListFragment";
        // A single bus line opens its detail view directly; several open the collapsed line list.
        if (poiSearchResult.getBuslineList().size() == 1) {
            Busline busline = poiSearchResult.getBuslineList().get(0);
            mapManager.go2BusLineDetail(new Gson().toJson(busline));
        } else {
            String json = new Gson().toJson(poiSearchResult);
            if (mapManager != null) {
                if (NavigationActivity.dotUtils != null) {
                    NavigationActivity.dotUtils.markSearch();
                }
                mapManager.hideProgress();
                mapManager.go2BusLineCollapsed(json);
            }
        }
    }

    @Override
    public void onSearchBus(SearchResult poiSearchResult) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }
        if (poiSearchResult == null
                || ((poiSearchResult.getList() == null || poiSearchResult.getList().size() == 0) && (poiSearchResult.getBuslineList() == null
                || poiSearchResult.getBuslineList().size() == 0))) {
            searchHistoryItem = null;
            int resId = MapUtil.buildFailSearchHint(poiSearchResult);
            MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
        } else {
            if (searchHistoryItem != null) {
                HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
                searchHistoryItem = null;
            }
            if (poiSearchResult.getBuslineList() != null && poiSearchResult.getBuslineList().size() > 0) {
                go2BusList(poiSearchResult);
            } else {
                // Without bus lines, the first POI either jumps the map to an administrative area
                // or opens the POI list.
                PoiInfo poiInfo = poiSearchResult.getList().get(0);
                int ret = checkPoliticalZone(poiInfo);
                if (ret == 0) {
                    goMapPoiList(poiSearchResult);
                }

            }

        }

    }

    @Override
    public void onSearchPoi(SearchResult poiSearchResult) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }

        if (poiSearchResult == null
                || ((poiSearchResult.getList() == null || poiSearchResult.getList().size() == 0) && (poiSearchResult.getBuslineList() == null
                || poiSearchResult.getBuslineList().size() == 0))) {
            // An empty reply fails unless the lookup came from a tapped entry, in which case that
            // entry becomes the one-item result list.
            if (needHackResultNameWithKeyWord == false || poiSearchResult == null) {
                int resId = MapUtil.buildFailSearchHint(poiSearchResult);
                MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
                return;
            }
            List<SearchResult.PoiInfo> list = new ArrayList<SearchResult.PoiInfo>();
            list.add(needHackSubPoiInfo);
            poiSearchResult.setList(list);
        }

        PoiInfo poiInfo = poiSearchResult.getList().get(0);

        // In history mode, a type-2 history entry keeps its own stored coordinates over the
        // looked-up ones.
        if (dataAdapter.isHistory()) {// 来自历史的搜索
            if (historyItem != null && historyItem.type == 2) {
                poiInfo.x = historyItem.poiInfo.x;
                poiInfo.y = historyItem.poiInfo.y;
            }
        }

        int ret = checkPoliticalZone(poiInfo);

        // Scenic POIs (MapUtil.isFengjing) zoom to 12 and others to 15, in both cases with the 300
        // argument.
        if (ret == 0) {
            if (MapUtil.isFengjing(poiInfo)) {
                mapManager.getMapMediator().zoomImmediately(12, 300);
            } else {
                mapManager.getMapMediator().zoomImmediately(15, 300);
            }

            // A POI missing either coordinate cannot be shown on the map, so the failure hint is
            // shown instead.
            if (poiInfo.x == 0 || poiInfo.y == 0) {
                int resId = MapUtil.buildFailSearchHint(poiSearchResult);
                MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
                return;
            }

            // The result takes the tapped name as both its POI name and its keyword.
            if (needHackResultNameWithKeyWord) {
                poiInfo.name = keyword;
                poiSearchResult.setKeyword(keyword);
            }

            goMapPoiList(poiSearchResult);
        }

        if (searchHistoryItem != null) {
            HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
            searchHistoryItem = null;
        }
    }

    private void goMapPoiList(final SearchResult poiSearchResult) {
        // Serializes the result to JSON off the main thread, then navigates on the main thread; a
        // serialization failure leaves finalJson null.
        DataMgrUtils.setThreadLooper(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    json = new Gson().toJson(poiSearchResult);
                } catch (Exception e) {
                    System.out.printf(e.getMessage());
                }
                final String finalJson = json;

                DataMgrUtils.setMainLooper(new Runnable() {
                    @Override
                    public void run() {

                        go2FragmentTag = "MapPoiListFragment";
                        if (mapManager != null) {
                            if (NavigationActivity.dotUtils != null) {
                                NavigationActivity.dotUtils.markSearch();
                            }
                            mapManager.hideProgress();
                            // 是否有且仅有1个检索结果，是，进入详情页；否，进入列表页
                            List<PoiInfo> filterSearchList = MapUtil.filterSearchList(poiSearchResult);
                            PoiInfo poiInfo = filterSearchList.get(0);
                            // Exactly one result after MapUtil.filterSearchList opens the detail
                            // view, tagged as around or normal by the search type; more results
                            // open a list.
                            if (filterSearchList.size() == 1) {
                                SingleAndDetailInfo buildSearchInfo = SingleAndDetailInfo.buildSearchInfo(poiInfo, poiSearchResult.getKeyword());
                                if (getArguments().getInt(KEY_SEARCH_TYPE) == TYPE_SEARCH_AROUND) {
                                    buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
                                } else {
                                    buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
                                }
                                mapManager.go2SingleAndDetail(Tag, buildSearchInfo);
                            } else {
                                // Results with address aggregation open the aggregated list with
                                // the typed keyword; others open the plain map POI list.
                                if (poiSearchResult.getAddrAggregation() != null) {
                                    mapManager.go2poiListSearch(
                                            SearchResultFragment.Tag,
                                            finalJson
                                            , keyword_sug);
                                } else {
                                    mapManager.go2mapPoiList(SearchResultFragment.Tag, finalJson);
                                }

                            }
                            // The city-switch toast is checked against the first filtered POI in
                            // both the detail and list cases.
                            popCitySwitchHintIfNeed(poiInfo);
                        }

                    }


                });
            }
        });

    }

    @Override
    public void onSearchSuggestion(SearchResult poiSearchResult) {
        // Stale replies are dropped: if the box changed from "a" to "ab" after the request for
        // "a", that reply's keyword no longer matches keyword_sug.
        if (keyword_sug == null || keyword_sug.equals(poiSearchResult.getKeyword())) {
            if (clearableEditText != null && clearableEditText.getText() != null) {
                String text = clearableEditText.getText().toString();
                if (TextUtils.isEmpty(text) == false) {
                    List<PoiInfo> tempList = poiSearchResult.getList();
                    if (tempList == null || tempList.isEmpty()) {

                    } else {

                        List<SearchHistoryItem> poilistInfos = new ArrayList<SearchHistoryItem>();
                        for (int i = 0; i < tempList.size(); i++) {
                            SearchHistoryItem item = new SearchHistoryItem();
                            item.poiInfo = tempList.get(i);
                            poilistInfos.add(item);
                        }

                        // Entries named "我的位置" are removed from a copy-on-write list, which allows
                        // removing while iterating.
                        CopyOnWriteArrayList<SearchHistoryItem> poiInfos = new CopyOnWriteArrayList<SearchHistoryItem>(poilistInfos);
                        for (SearchHistoryItem item : poiInfos) {
                            PoiInfo poiInfo = item.poiInfo;
                            if (poiInfo.name.equals("我的位置") || poiInfo.name.equals("我的位置")) {
                                poiInfos.remove(item);
                            }
                        }

                        List<SearchHistoryItem> data = new ArrayList<SearchHistoryItem>(poiInfos);

                        // History matches are moved to the top by getSortList, and isSort, which
                        // it sets, tells the adapter the list was reordered.
                        data = getSortList(keyword_sug, data);

                        SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
                        LatLng myCoodinate = MapUtil.getLatLng(mypoi);
                        dataAdapter.setHistory(false);

                        dataAdapter.setSort(isSort);

                        dataAdapter.setData(keyword_sug, myCoodinate, data);
                        lv_result.setVisibility(View.VISIBLE);
                        if (searchHistoryListController != null) {
                            searchHistoryListController.switchNormal();
                        }
                        lv_result.setAdapter(dataAdapter);
                        dataAdapter.notifyDataSetChanged();

                        View view = getView();
                        if (view != null) {
                            // Bars that were visible are hidden and flagged, so
                            // displayHistoryItems brings them back when the box is cleared.
                            if (view.findViewById(R.id.quick_navi).getVisibility() == View.VISIBLE) {
                                needRestoreQuickNavi = true;
                            }
                            view.findViewById(R.id.quick_navi).setVisibility(View.GONE);
                            view.findViewById(R.id.quick_navi_divider).setVisibility(View.GONE);
                            if (view.findViewById(R.id.quickwords).getVisibility() == View.VISIBLE) {
                                needRestoreQuickWords = true;
                            }
                            GridView quickwords = (GridView) view.findViewById(R.id.quickwords);
                            quickwords.setVisibility(View.GONE);
                            view.findViewById(R.id.quickwords_divider).setVisibility(View.GONE);
                            view.findViewById(R.id.quickwords_divider2).setVisibility(View.VISIBLE);
                            refreshLoginAccount();
                        }

                        DotUtils.onEvent("sh_list_sug");
                    }
                }
            }

        }
    }

    /**
     * Map-POI and DTI results are not used by this screen, so both callbacks are empty.
     */
    @Override
    public void onSearchMapPoi(SearchResult searchResult) {

    }

    @Override
    public void onSearchMapDti(SearchResult searchResult) {

    }

    @Override
    public void onSearchNearby(SearchResult poiSearchResult) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }
        if (poiSearchResult == null) {
            int resId = MapUtil.buildFailSearchHint(poiSearchResult);
            MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
        } else {
            if (poiSearchResult.getRouteInfo() != null) {
                doRouteInfo(poiSearchResult);
            } else {
                if (MapUtil.isListEmpty(poiSearchResult.getList()) && MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
                    // 查询成功，但列表为空
                    int ret = doCitySuggestion(poiSearchResult);

                    if (ret == 0) {
                        // A second empty answer shows the failure hint; the first one repeats the
                        // keyword with a 100 * 1000 radius around the same center.
                        if (expandSearchRange) {
                            int resId = MapUtil.buildFailSearchHint(poiSearchResult);
                            MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
                        } else {
                            expandSearchRange = true;
                            mapManager.showProgress(new OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mSearch.cancelSearchNearby();
                                }
                            });
                            LatLng center = getArguments().getParcelable(KEY_CENTER);

                            Search aroundSearch = new Search(getActivity().getApplicationContext(), this);

                            checkSearchSrc(aroundSearch);

                            MapUtil.initSearchSignature(getActivity().getApplicationContext());
                            aroundSearch.setLocation(center.latitude, center.longitude);
                            aroundSearch.setCityName(cityName);
                            aroundSearch.searchNearby(poiSearchResult.getKeyword(), center.latitude, center.longitude, 100 * 1000, 0, 30, MapUtil.getGeneralSearchParams());
                            BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForAround(aroundSearch, 100 * 1000, MapUtil.getGeneralSearchParams());
                            mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
                        }
                    }
                } else {
                    if (!MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
                        if (searchHistoryItem != null) {
                            HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
                            searchHistoryItem = null;
                        }

                        go2BusList(poiSearchResult);

                    } else {
                        PoiInfo poiInfo = poiSearchResult.getList().get(0);
                        int ret = checkPoliticalZone(poiInfo);

                        if (ret == 1) {
                        } else {
                            // A first POI at (0,0) is treated like an empty answer: one wider
                            // retry, then the failure hint.
                            if (poiInfo.x == 0 && poiInfo.y == 0) {
                                if (expandSearchRange) {
                                    int resId = MapUtil.buildFailSearchHint(poiSearchResult);
                                    MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
                                } else {
                                    expandSearchRange = true;
                                    mapManager.showProgress(new OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            mSearch.cancelSearchNearby();
                                        }
                                    });
                                    LatLng center = getArguments().getParcelable(KEY_CENTER);

                                    Search aroundSearch = new Search(getActivity().getApplicationContext(), this);

                                    checkSearchSrc(aroundSearch);

                                    MapUtil.initSearchSignature(getActivity().getApplicationContext());
                                    aroundSearch.setLocation(center.latitude, center.longitude);
                                    aroundSearch.setCityName(cityName);
                                    aroundSearch.searchNearby(poiSearchResult.getKeyword(), center.latitude, center.longitude, 100 * 1000, 0, 30,
                                            MapUtil.getGeneralSearchParams());
                                    BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForAround(aroundSearch, 100 * 1000,
                                            MapUtil.getGeneralSearchParams());
                                    mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
                                }
                            } else {
                                zoomMapIfNeed(poiSearchResult);
                                goMapPoiList(poiSearchResult);
                                if (searchHistoryItem != null) {
                                    HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
                                    searchHistoryItem = null;
                                }
                            }
                        }

                    }
                }
            }

        }
    }

    private int checkPoliticalZone(PoiInfo poiInfo) {
        // 根据行政区类型确定缩放级别
        int zoomLevel = -1;
        String type = poiInfo.type;
        if ("地名地址信息;行政地名;省级地名".equals(type)) {
            if (MapUtil.isZhiXiaCity(poiInfo)) {
                zoomLevel = 9;
            } else {
                zoomLevel = 5;
            }
        } else if ("地名地址信息;行政地名;国家".equals(type)) {
            zoomLevel = 4;
        } else if ("地名地址信息;行政地名;地市级地名".equals(type)) {
            zoomLevel = 10;
        }

        if (zoomLevel == -1) {
            return 0;
        }

        // The move is handed to MapFragment before back2Tag so the map can apply it when it
        // returns.
        Fragment fragment = mapManager.getMapMediator().getHostActivity().getSupportFragmentManager().findFragmentByTag("MapFragment");
        MapFragment mapFragment = (MapFragment) fragment;
        MoveCityInfo moveCityInfo = new MoveCityInfo();
        moveCityInfo.zoomLevel = zoomLevel;
        moveCityInfo.cityCenter = MapUtil.getLatLng(poiInfo);
        mapFragment.setMoveCityInfo(moveCityInfo);
        mapManager.back2Tag("MapFragment");
        popCitySwitchHintIfNeed(poiInfo);

        return 1;
    }

    private void popCitySwitchHintIfNeed(PoiInfo poiInfo) {
        // Shows "已切换到<city>" when the POI's city differs from the last screen-center city recorded
        // on MapViewController and is not empty.
        MapViewController.ScreenCenterCityInfo lastScreenCenterCity = mapManager.getMapMediator().getMapViewController().getLastScreenCenterCity();
        if (!MapViewController.ScreenCenterCityInfo.isSameCity(lastScreenCenterCity, poiInfo)
                && !TextUtils.isEmpty(poiInfo.city)) {
            ToastUtils.show(getActivity(), String.format("已切换到%s", poiInfo.city));
        }
    }

    @Override
    public void onRoutePlanSuccess(long sender, int type, QHRouteInfo[] routes) {
        int arg = getArguments().getInt(KEY_ACTION);
        // Actions 6 and 7 record a route from the device position to jumpPoiInfo, plus jumpPoiInfo
        // in search history, before opening the result.
        if (arg == 6 || arg == 7) {
            SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
            RoutineHistoryItem routineHistoryItem = new RoutineHistoryItem();
            routineHistoryItem.qidian = mypoi;
            routineHistoryItem.zhongdian = jumpPoiInfo;
            HistoryManager.getHistoryManager().saveRoutineHistory(routineHistoryItem);

            SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
            searchHistoryItem.poiInfo = jumpPoiInfo;
            HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
            mapManager.getMapMediator().addRoutineLines(sender, type, routes);
            mapManager.getMapMediator().setResultListener(null);
            mapManager.getMapMediator().seeWholeRoutine();
            mapManager.hideProgress();
            String json = new Gson().toJson(jumpPoiInfo, new TypeToken<SearchResult.PoiInfo>() {
            }.getType());
            mapManager.go2routineResult(Tag, json, arg);
        } else {
            // Other actions save the route keyword as a TYPE_MAP_POI history entry and persist the
            // travel mode. The route screen is opened with start_Poi and end_Poi before the result
            // screen so that going back lands on it.
            SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
            searchHistoryItem.type = TYPE_MAP_POI;
            PoiInfo poiInfo = new PoiInfo();
            poiInfo.name = keyword_route;
            searchHistoryItem.poiInfo = poiInfo;
            HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
            SettingManager.getInstance().putInt("routetype", MapUtil.gettravelMode(currentRouteTypeId));
            String strStart = new Gson().toJson(getStart_Poi(), new TypeToken<SearchResult.PoiInfo>() {
            }.getType());
            String strEnd = new Gson().toJson(getEnd_Poi(), new TypeToken<SearchResult.PoiInfo>() {
            }.getType());
            mapManager.go2routine(Tag, strStart, strEnd, SearchResultFragment.ACTION_SEARCH_ROUTE);
            mapManager.getMapMediator().addRoutineLines(sender, type, routes);
            mapManager.getMapMediator().setResultListener(null);
            mapManager.getMapMediator().seeWholeRoutine();
            mapManager.hideProgress();
            mapManager.go2routineResult(Tag);
            isSwitchWithRules = false;

        }
    }

    /**
     * Set once the car fallback has been attempted for a transit plan, so a second transit failure
     * goes to the bus result instead of switching again.
     */
    private boolean isSwitchWithRules;

    @Override
    public void onRoutePlanFail(int errorType, int errorCode) {
        int arg = getArguments().getInt(KEY_ACTION);
        // Error code 1005 leaves the user on this screen with the progress hidden by nothing here.
        if (arg == 6 || arg == 7) {
            mapManager.getMapMediator().setResultListener(null);
            mapManager.hideProgress();
            mapManager.go2routineResult(Tag, false);
        } else {
            if (errorCode != 1005) {// 1005 时不进入路线结果页
                SettingManager.getInstance().putInt("routetype", MapUtil.gettravelMode(currentRouteTypeId));
                String strStart = new Gson().toJson(getStart_Poi(), new TypeToken<SearchResult.PoiInfo>() {
                }.getType());
                String strEnd = new Gson().toJson(getEnd_Poi(), new TypeToken<SearchResult.PoiInfo>() {
                }.getType());
                mapManager.go2routine(Tag, strStart, strEnd, SearchResultFragment.ACTION_SEARCH_ROUTE);
                mapManager.getMapMediator().setResultListener(null);
                mapManager.hideProgress();
                mapManager.go2routineResult(Tag, false);
            }
        }
    }

    @Override
    public void onTransitRouteResult(QHTransitRouteResult transitRouteResult, int errorCode) {
        mapManager.hideProgress();

        if (errorCode != 0) {
            // On a first failure, endpoints less than 2000 m apart switch to car mode and replan
            // through chaxunHandler. Otherwise the route and bus screens open with no result.
            if (!isSwitchWithRules) {
                float[] result = new float[3];
                Location.distanceBetween(start_Poi.y, start_Poi.x, end_Poi.y, end_Poi.x, result);
                if (result[0] < 2000) {
                    currentRouteTypeId = R.id.rb_jiache;
                    Message msg = Message.obtain();
                    RoutineHistoryItem routineHistoryItem = new RoutineHistoryItem();
                    routineHistoryItem.qidian = start_Poi;
                    routineHistoryItem.zhongdian = end_Poi;
                    msg.obj = routineHistoryItem;
                    msg.what = 0;
                    chaxunHandler.sendMessage(msg);

                    isSwitchWithRules = true;
                    return;
                }
            }

            String strStart = new Gson().toJson(getStart_Poi(), new TypeToken<SearchResult.PoiInfo>() {
            }.getType());
            String strEnd = new Gson().toJson(getEnd_Poi(), new TypeToken<SearchResult.PoiInfo>() {
            }.getType());
            mapManager.go2routine(Tag, strStart, strEnd, SearchResultFragment.ACTION_SEARCH_ROUTE);

            mapManager.go2busResult1(SearchResultFragment.Tag, null);

            isSwitchWithRules = false;
        } else {
            List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
            // A single route whose total distance equals its walking distance has no transit leg;
            // under 2000 m it is replanned by car, and in either case this callback returns here.
            if (routeList.size() == 1) {
                QHTransitRoute transitRoute = routeList.get(0);
                if (transitRoute.getDistance() == transitRoute.getWalkDistance()) {
                    float[] result = new float[3];
                    Location.distanceBetween(start_Poi.y, start_Poi.x, end_Poi.y, end_Poi.x, result);
                    if (result[0] < 2000) {
                        currentRouteTypeId = R.id.rb_jiache;
                        Message msg = Message.obtain();
                        RoutineHistoryItem routineHistoryItem = new RoutineHistoryItem();
                        routineHistoryItem.qidian = start_Poi;
                        routineHistoryItem.zhongdian = end_Poi;
                        msg.obj = routineHistoryItem;
                        msg.what = 0;
                        chaxunHandler.sendMessage(msg);

                        isSwitchWithRules = true;
                    }
                    return;

                }
            }


            // Persists the bus mode and records the route keyword in history before navigating.
            SettingManager.getInstance().putInt("routetype", MapUtil.gettravelMode(currentRouteTypeId));

            // 用户搜索的词存入历史
            SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
            searchHistoryItem.type = TYPE_MAP_POI;
            PoiInfo poiInfo = new PoiInfo();
            poiInfo.name = keyword_route;
            searchHistoryItem.poiInfo = poiInfo;
            HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);

            String strStart = new Gson().toJson(getStart_Poi(), new TypeToken<SearchResult.PoiInfo>() {
            }.getType());
            String strEnd = new Gson().toJson(getEnd_Poi(), new TypeToken<SearchResult.PoiInfo>() {
            }.getType());
            mapManager.go2routine(Tag, strStart, strEnd, SearchResultFragment.ACTION_SEARCH_ROUTE);

            // A "train" type opens the intercity screen with 0 and "plain" with 1; any other type
            // opens the bus result.
            String type = transitRouteResult.getType();
            if ("train".equals(type)) {
                mapManager.go2CityToCity(Tag, transitRouteResult, 0);
            } else if ("plain".equals(type)) {
                mapManager.go2CityToCity(Tag, transitRouteResult, 1);
            } else {
                mapManager.go2busResult1(SearchResultFragment.Tag, transitRouteResult);
            }

            isSwitchWithRules = false;
        }
    }

    private void onBusPlanRoutine(SearchResult.PoiInfo start_poi, SearchResult.PoiInfo end_poi) {
        // Starts a transit plan between the two POIs, using the stored bus policy (default 0) and
        // the current time, and replies to onTransitRouteResult. The test flag switches the
        // service and shows a toast.
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.markRouteBus();
        }
        transitSearch = new QHTransitRouteSearch();
        if (TestValue.getInstance().isGongjiaoTest()) {
            transitSearch.SwitchService(false);
            ToastUtils.show(getActivity(), "启用公交规划测试地址");
        }
        transitSearch.setListener(this);
        LatLng from = new LatLng(start_poi.y, start_poi.x);
        LatLng to = new LatLng(end_poi.y, end_poi.x);
        int busPolicy = SettingManager.getInstance().getInt("buspolicy", 0);
        isCityToCity = false;
        transitSearch.calculateTransitRoute(from, to, busPolicy, new Date());
    }

    /**
     * The route callbacks and onChaxunRouteInternal read the endpoints through these accessors.
     */
    public SearchResult.PoiInfo getStart_Poi() {
        return start_Poi;
    }

    public void setStart_Poi(SearchResult.PoiInfo start_Poi) {
        this.start_Poi = start_Poi;
    }

    public SearchResult.PoiInfo getEnd_Poi() {
        return end_Poi;
    }

    public void setEnd_Poi(SearchResult.PoiInfo end_Poi) {
        this.end_Poi = end_Poi;
    }

    private void onActionSearchRoute(Message msg) {
        // Turns the route info of a route query into endpoints: "." or "我的位置" means the device
        // position, and a single candidate is taken directly. Ambiguous ends open a chooser (102
        // for the end, 101 for the start), and anything else shows the route-failure toast.
        SearchResult searchResult = (SearchResult) msg.obj;
        SearchResult.RouteInfo routeInfo = searchResult.getRouteInfo();
        keyword_route = searchResult.getKeyword();

        // One start candidate or fewer: the start must resolve to the device position or to
        // exactly one POI, or the failure toast is shown.
        if (routeInfo.startcount <= 1) {
            SearchResult.PoiInfo startPoi = null;
            if (".".equals(routeInfo.startkey) || "我的位置".equals(routeInfo.startkey)) {
                if (mapManager != null) {
                    SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                    if (myPoi == null) {
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity().getApplicationContext(), R.string.search_route_fail);
                        }
                        return;
                    } else {
                        startPoi = myPoi;
                    }
                }
            } else {
                if (routeInfo.startpoi != null && routeInfo.startpoi.size() == 1) {
                    startPoi = routeInfo.startpoi.get(0);
                }
            }

            if (startPoi != null) {
                setStart_Poi(startPoi);
                // With the end resolved too, both are stored and validated; onChaxunRouteInternal
                // opens the route screen or returns an error code for showError.
                if (routeInfo.endcount <= 1) {
                    SearchResult.PoiInfo endPoi;
                    if (".".equals(searchResult.getRouteInfo().endkey) || "我的位置".equals(searchResult.getRouteInfo().endkey)) {
                        SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                        if (myPoi == null) {
                            if (getActivity() != null) {
                                ToastUtils.show(getActivity().getApplicationContext(), R.string.search_route_fail);
                            }
                            return;
                        } else {
                            endPoi = myPoi;
                        }

                    } else {
                        if (searchResult.getRouteInfo().endpoi == null || searchResult.getRouteInfo().endpoi.size() <= 0) {
                            if (getActivity() != null) {
                                ToastUtils.show(getActivity().getApplicationContext(), R.string.search_route_fail);
                            }

                            return;
                        }

                        endPoi = searchResult.getRouteInfo().endpoi.get(0);
                    }

                    setEnd_Poi(endPoi);
                    int errorCode = onChaxunRouteInternal(startPoi, endPoi);

                    showError(errorCode);

                } else {
                    String strSearchResult = new Gson().toJson(searchResult, new TypeToken<SearchResult>() {
                    }.getType());
                    mapManager.go2poiListChooser(Tag, strSearchResult, 102);
                    return;
                }

            } else {
                if (getActivity() != null) {
                    ToastUtils.show(getActivity().getApplicationContext(), R.string.search_route_fail);
                }

                return;
            }
        } else {
            // Several starts go to the chooser only when an end candidate exists or the end is the
            // device position.
            if ((routeInfo.startpoi != null && routeInfo.startpoi.size() > 1 && routeInfo.endpoi != null && routeInfo.endpoi.size() > 0)
                    || ("." .equals(routeInfo.endkey) || "我的位置".equals(routeInfo.endkey))) {
                String strSearchResult = new Gson().toJson(searchResult, new TypeToken<SearchResult>() {
                }.getType());
                mapManager.go2poiListChooser(Tag, strSearchResult, 101);
            } else {
                if (getActivity() != null) {
                    ToastUtils.show(getActivity().getApplicationContext(), R.string.search_route_fail);
                }

                return;
            }
        }

    }

    private void onActionGeocode(Message msg) {
        // Applies the center geocode: a result with code 0 and a city name sets geocoderResult and
        // cityName, and non-around searches also record it as the screen-center city.
        RegeocodeResult resultFromLocation = (RegeocodeResult) msg.obj;
        // msg.obj is null when the geocode thread failed; that counts as a failed result.
        int code = resultFromLocation == null ? -1 : resultFromLocation.code;

        if (code == 0) {
            QHAddress qhAddress = resultFromLocation.getAddressDetail();
            if (qhAddress != null) {
                String city = qhAddress.getCityName();
                if (TextUtils.isEmpty(city) == false) {
                    geocoderResult = resultFromLocation;
                    cityName = city;
                    if (getArguments().getInt(KEY_SEARCH_TYPE) != TYPE_SEARCH_AROUND) {
                        MapViewController.ScreenCenterCityInfo centerCityInfo = MapViewController.ScreenCenterCityInfo.buildWithNameAndCode(city, qhAddress.getAdcode());
                        mapManager.getMapMediator().getMapViewController().setLastScreenCenterCity(centerCityInfo);
                    }
                }
            }
        }

        // Opens the gate whatever the result and replays at most one queued action: a queued pick
        // first, otherwise a queued suggestion or the history list for empty text.
        isRequestCenter = false;
        if (isWaitingPoiInfo) {
            isWaitingPoiInfo = false;
            isWaitingSuggest = false;
            handlerPoiInfo(poiInfo);
        } else if (isWaitingSuggest) {
            isWaitingPoiInfo = false;
            isWaitingSuggest = false;
            if (TextUtils.isEmpty(keyword_sug)) {
                displayHistoryItems();
            } else {
                initSearchConditions();

                mSearch.searchSuggestion(keyword_sug);
            }
        }
    }

    private void onActionGeocodeAround(Message msg) {
        // Second geocode of an around search: records the around center's city as the
        // screen-center city, but leaves cityName and the gate to onActionGeocode.
        RegeocodeResult resultFromLocation = (RegeocodeResult) msg.obj;
        int code = resultFromLocation.code;

        if (code == 0) {
            QHAddress qhAddress = resultFromLocation.getAddressDetail();
            if (qhAddress != null) {
                String city = qhAddress.getCityName();
                if (TextUtils.isEmpty(city) == false) {
                    geocoderResult = resultFromLocation;
                    MapViewController.ScreenCenterCityInfo centerCityInfo = MapViewController.ScreenCenterCityInfo.buildWithNameAndCode(city, qhAddress.getAdcode());
                    mapManager.getMapMediator().getMapViewController().setLastScreenCenterCity(centerCityInfo);
                }
            }
        }
    }

    private void initSearchConditions() {
        // Sets Search's city and location from the camera zoom: at zoom 6 or below the search is
        // nationwide (empty city, 0,0), and above it uses cityName and screenCoor. Example: zoom 5
        // gives a nationwide search, zoom 15 a city search.
        if (mSearch != null) {
            // 15 is used when no map or camera is available, so city-scoped search is the default.
            float zoom = 15;
            MapCtrl mapCtrl = null;
            if (mapManager != null && mapManager.getMapMediator() != null) {
                mapCtrl = mapManager.getMapMediator().getMapCtrl();
            }
            if (mapCtrl != null) {
                CameraPosition camera = mapCtrl.getCameraPosition();
                if (camera != null) {
                    zoom = camera.zoom;
                }
            }

            if (zoom <= 6) {
                mSearch.setCityName("");
                mSearch.setLocation(0, 0);
            } else {
                // cityName falls back to the device's city when the geocode has not filled it; a
                // null city is sent as "".
                if (TextUtils.isEmpty(cityName)) {
                    cityName = mapManager.getMapMediator().getMyCity();
                }
                if (cityName != null) {
                    mSearch.setCityName(cityName);
                } else {
                    mSearch.setCityName("");
                }
                if (screenCoor != null) {
                    mSearch.setLocation(screenCoor.latitude, screenCoor.longitude);
                } else {
                    mSearch.setLocation(0, 0);
                }
            }
        }

    }

    public void onChaxunRoute(SearchResult.PoiInfo start_poi, SearchResult.PoiInfo end_poi) {
        // Public entry that validates the endpoints and shows the matching toast or network
        // dialog.
        int errorCode = onChaxunRouteInternal(start_poi, end_poi);
        SearchResultFragment.this.showError(errorCode);
    }

    private int onChaxunRouteInternal(SearchResult.PoiInfo start_poi, SearchResult.PoiInfo end_poi) {
        // Returns -1 after opening the route screen. Otherwise it returns 6 when offline, 1 or 2
        // for a missing start or end, 3 when both are "我的位置" or share the same coordinates, and 4
        // or 5 when the start or end has a zero coordinate. Example: start and end both at (116.3,
        // 39.9) give 3.
        int errorCode = -1;
        if (NetworkUtils.isNetworkAvailable(getActivity()) == false) {
            errorCode = 6;
        } else if (start_poi == null) {
            errorCode = 1;
        } else if (end_poi == null) {
            errorCode = 2;
        } else if ((start_poi.name.equals("我的位置") && start_poi.name.equals(end_poi.name))
                || (start_poi.name.equals("我的位置") && start_poi.name.equals(end_poi.name))
                || (start_poi.x == end_poi.x && start_poi.y == end_poi.y)) {
            errorCode = 3;
        } else if (start_poi.x == 0 || start_poi.y == 0) {
            errorCode = 4;
        } else if (end_poi.x == 0 || end_poi.y == 0) {
            errorCode = 5;
        } else {
            // The JSON comes from the start_Poi and end_Poi fields, not from the arguments, so the
            // setters must have been called with the same POIs first.
            SettingManager.getInstance().putInt("routetype", MapUtil.gettravelMode(currentRouteTypeId));
            String strStart = new Gson().toJson(getStart_Poi(), new TypeToken<SearchResult.PoiInfo>() {
            }.getType());
            String strEnd = new Gson().toJson(getEnd_Poi(), new TypeToken<SearchResult.PoiInfo>() {
            }.getType());
            mapManager.go2routine(Tag, strStart, strEnd, SearchResultFragment.ACTION_SEARCH_ROUTE);
        }
        return errorCode;
    }

    private void showError(int errorCode) {

        if (errorCode == 1) {
            ToastUtils.show(getActivity(), "请设置起点");
        } else if (errorCode == 2) {
            ToastUtils.show(getActivity(), "请设置终点");
        } else if (errorCode == 3) {
            ToastUtils.show(getActivity(), "起终点相同");
        } else if (errorCode == 4) {
            ToastUtils.show(getActivity(), "无效的起点");
        } else if (errorCode == 5) {
            ToastUtils.show(getActivity(), "无效的终点");
        } else if (errorCode == 6) {
            showNetWorkError();
        }
    }

    private void showNetWorkError() {
        // The button opens the Wi-Fi settings screen and dismisses the dialog.
        AlertDialog.Builder build = new AlertDialog.Builder(this.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        build.setTitle("网络设置");
        build.setMessage(R.string.network_unavailable);
        build.setNegativeButton("打开网络设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                        Settings.ACTION_WIFI_SETTINGS);
                SearchResultFragment.this.getActivity().startActivity(intent);
                alertDialog.dismiss();
            }
        });

        // A new dialog is created only when none is showing, so repeated errors do not stack
        // dialogs.
        if (alertDialog == null || alertDialog.isShowing() == false) {
            alertDialog = build.create();
            alertDialog.show();
        }
    }

    private void doRouteInfo(SearchResult poiSearchResult) {
        // Route info is handled through handler, so onActionSearchRoute runs in a later main-loop
        // message instead of inside the search callback.
        Message msg = Message.obtain();
        msg.what = ACTION_SEARCH_ROUTE;
        msg.obj = poiSearchResult;
        handler.sendMessage(msg);
    }

    private int doCitySuggestion(SearchResult poiSearchResult) {
        // Returns 1 after opening the city chooser when the result has city suggestions, and 0
        // when there are none so the caller shows the failure hint.
        int ret = 0;
        // 查询成功，但列表为空
        List<CitySuggestion> citySuggestion = poiSearchResult.getCitySuggestion();

        if (!MapUtil.isListEmpty(citySuggestion)) {
            if (mapManager != null) {
                mapManager.go2cityListChooser("SearchResultFragment", new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                }.getType()));
            }
            ret = 1;
        }
        return ret;
    }

    private void zoomMapIfNeed(SearchResult poiSearchResult) {
        // Only a single-result list changes the zoom: 12 for scenic POIs and 15 for others.
        if (poiSearchResult.getList().size() == 1) {
            PoiInfo poiInfo = poiSearchResult.getList().get(0);
            if (MapUtil.isFengjing(poiInfo)) {
                mapManager.getMapMediator().zoomImmediately(12, 300);
            } else {
                mapManager.getMapMediator().zoomImmediately(15, 300);
            }
        }
    }

    private boolean isSetHorC() {
        // True for actions 4 to 9, the shortcut and point-setting actions, which hide quick words
        // and the quick navi bar and show the option container.
        int arg = getArguments().getInt(KEY_ACTION);
        return arg == 6 || arg == 9 || arg == 8 || arg == 7 || arg == 4 || arg == 5;
    }
}
