/*
 * Shows the cities where a keyword search found results, built from a serialized SearchResult in
 * the fragment arguments. Tapping a city runs the same keyword search again, limited to that city.
 * The result arrives in onSearchResult, which hides the progress dialog and shows a toast when
 * nothing was found. Otherwise it opens a bus line screen, a POI chooser or a map POI list, chosen
 * by the "action" and "fromTag" arguments. The nested adapter's list is both what gets drawn and
 * what onItemClick reads by position, and each non-empty result is saved to search history under
 * its keyword.
 */
package com.qihoo.msearch.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.BackUpSearchInfo;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.bean.SearchType;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

public class CityListChooserFragment extends BaseFragment implements AdapterView.OnItemClickListener, Search.SearchListener {

    public static final String Tag = "CityListChooserFragment";
    /**
     * Argument key for the action code; when it is absent, getInt returns 0, which matches none of
     * the numbered branches in onSearchResult.
     */
    private static final String KEY_ACTION = "action";
    /**
     * Created on the first city tap and reused afterwards; this fragment is its listener, so
     * results come back through onSearchResult.
     */
    private Search mSearch;

    /**
     * Parsed in onCreateView; its keyword is searched again for whichever city is tapped.
     */
    private SearchResult searchResult;

    /**
     * Stores no action, so onSearchResult reads action 0 and chooses between the "RoutineFragment"
     * check and the map POI list.
     */
    public static CityListChooserFragment newIntance(String fromTag, String searchResult) {
        CityListChooserFragment fragment = new CityListChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromTag", fromTag);
        bundle.putString("arg_json", searchResult);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The action is read again in onSearchResult, where codes 1, 2, 4, 5, 8–11, 15 and 21–23 all
     * lead to the POI chooser.
     */
    public static CityListChooserFragment newIntance(String fromTag, String searchResult, int action) {
        CityListChooserFragment fragment = new CityListChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fromTag", fromTag);
        bundle.putString("arg_json", searchResult);
        bundle.putInt(KEY_ACTION, action);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_city_list_chooser, null);
        String json = getArguments().getString("arg_json");
        // arg_json must hold a SearchResult JSON; Gson returns null for a null string, and the
        // getCitySuggestion call below would then throw.
        searchResult = new Gson().fromJson(json, new TypeToken<SearchResult>() {
        }.getType());
        View tintView = rootView.findViewById(R.id.tint_view);
        // On API 23 and above the status bar is transparent; older versions get a solid color.
        // Both use dark status bar text.
        ImmersionBar
                .with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= 23 ? R.color.transparent : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tintView)
                .init();
        TextView tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        // Fixed title telling the user that results can be found in the cities listed below.
        tv_title.setText("您可以在以下城市找到结果");

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapManager.back();
            }
        });

        // May be null; the adapter then reports a count of 0 and the list is empty.
        List<SearchResult.CitySuggestion> citySuggestion = searchResult.getCitySuggestion();

        CityListAdapter cityListAdapter = new CityListAdapter();
        cityListAdapter.setCitySuggestion(citySuggestion);

        ListView lv_poi_list = (ListView) rootView.findViewById(R.id.result_list);
        lv_poi_list.setAdapter(cityListAdapter);
        lv_poi_list.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onBackKey() {
        mapManager.back();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ListView listView = (ListView) parent;
        // The adapter is read back from the clicked ListView rather than kept in a field; it is
        // the one set in onCreateView.
        CityListChooserFragment.CityListAdapter cityListAdapter = (CityListChooserFragment.CityListAdapter) listView.getAdapter();
        // The position indexes the same list the adapter draws, so the tapped row and the chosen
        // city match.
        SearchResult.CitySuggestion citySuggestion = cityListAdapter.getCitySuggestion().get(position);

        // The signature setup runs only once, together with the first creation of the search
        // object.
        if (mSearch == null) {
            mSearch = new Search(view.getContext(), this);
            MapUtil.initSearchSignature(view.getContext());
        }
        if (mapManager != null) {
            // Cancelling the progress dialog stops the search in progress; mSearch is always set
            // by this point.
            mapManager.showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mSearch.cancelSearch();
                }
            });
        }
        // The city must be set before the search starts, so that the original keyword is searched
        // in the tapped city.
        mSearch.setCityName(citySuggestion.name);
        mSearch.search(searchResult.getKeyword());
        // Built from the search just started and handed to the map view controller as its backup
        // search info.
        BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForNormal(mSearch);
        mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
    }

    /**
     * Only onSearchResult acts on results; this and the other specific callbacks are left empty.
     */
    @Override
    public void onSearchBus(SearchResult busResult) {

    }

    @Override
    public void onSearchMapPoi(SearchResult mapPoiResult) {

    }

    @Override
    public void onSearchMapDti(SearchResult searchResult) {

    }

    @Override
    public void onSearchNearby(SearchResult nearbyResult) {

    }

    @Override
    public void onSearchPoi(SearchResult poiResult) {

    }

    @Override
    public void onSearchResult(SearchResult poiSearchResult) {
        // Hidden first so that the dialog closes on the failure path too.
        if (mapManager != null) {
            mapManager.hideProgress();
        }

        // Because && binds tighter than ||, this fails on a null result or when both lists are
        // empty. Example: 0 POIs and 2 bus lines passes and goes to the bus list.
        if (poiSearchResult == null || (poiSearchResult.getList() == null || poiSearchResult.getList().size() == 0)
                && (poiSearchResult.getBuslineList() == null || poiSearchResult.getBuslineList().size() == 0)) {
            // The hint resource is chosen from the result, which may be null here.
            int resId = MapUtil.buildFailSearchHint(poiSearchResult);
            MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
            return;
        }
        // Bus lines take precedence: if any exist, POIs in the same result are not shown here.
        if (poiSearchResult.getBuslineList() != null && poiSearchResult.getBuslineList().size() > 0) {
            go2BusList(poiSearchResult);
        } else {
            String from = null;
            if (getArguments() != null) {
                from = getArguments().getString("fromTag");
            }
            // Defaults to 0 when no action was passed, so none of the numbered branches match.
            int actionType = getArguments().getInt(KEY_ACTION);
            // Codes 4/5 and 8/9 open the chooser directly over this screen. Codes 10/11, 1/2/15
            // and 21/22/23 first clear the keyboard flag and go back.
            if (actionType == 4 || actionType == 5) {
                int action = getArguments().getInt(KEY_ACTION);
                // The result is serialized again so the chooser receives it as JSON, along with
                // the same action code.
                String searchResultJson = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                }.getType());
                mapManager.go2poiListChooser("CityListChooserFragment", searchResultJson, action);
            } else if (actionType == 8 || actionType == 9) {
                int action = getArguments().getInt(KEY_ACTION);
                String searchResultJson = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                }.getType());
                mapManager.go2poiListChooser("CityListChooserFragment", searchResultJson, action);
            } else if (actionType == 10 || actionType == 11) {
                int action = getArguments().getInt(KEY_ACTION);
                String searchResultJson = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                }.getType());
                // The static keyboard flag is cleared before going back and opening the chooser.
                SearchOftenFragment.isShowKeyboard = false;
                mapManager.back();
                mapManager.go2poiListChooser("CityListChooserFragment", searchResultJson, action);
            } else if (actionType == 1 || actionType == 2 || actionType == 15) {
                int action = getArguments().getInt(KEY_ACTION);
                String searchResultJson = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                }.getType());
                SearchOftenFragment.isShowKeyboard = false;
                mapManager.back();
                mapManager.go2poiListChooser("CityListChooserFragment", searchResultJson, action);
            } else if (actionType == 21 || actionType == 22 || actionType == 23) {
                int action = getArguments().getInt(KEY_ACTION);
                String searchResultJson = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                }.getType());
                SearchOftenFragment.isShowKeyboard = false;
                mapManager.back();
                mapManager.go2poiListChooser("CityListChooserFragment", searchResultJson, action);
            } else if ("RoutineFragment".equals(from)) {
                int action = getArguments().getInt(KEY_ACTION);
                String searchResultJson = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                }.getType());
                mapManager.go2poiListChooser("CityListChooserFragment", searchResultJson, action);
            } else {
                // Every other caller gets the map POI list or the detail page.
                goMapPoiList(poiSearchResult);
            }
        }
        // Runs for every non-empty result, bus or POI. The history entry holds only the keyword as
        // a POI name. The failure path returned earlier and saves nothing.
        SearchResult.PoiInfo searchpoi = new SearchResult.PoiInfo();
        searchpoi.name = poiSearchResult.getKeyword();
        SearchHistoryItem switchpoi = new SearchHistoryItem();
        switchpoi.poiInfo = searchpoi;
        HistoryManager.getHistoryManager().saveSearchHistory(switchpoi);
    }

    @Override
    public void onSearchSuggestion(SearchResult suggestionResult) {

    }

    /**
     * If filtering leaves exactly one POI (say 1 of 5), it opens that POI's detail page. Otherwise
     * it sends the full, unfiltered result JSON to the map POI list.
     */
    private void goMapPoiList(SearchResult poiSearchResult) {
        String json = new Gson().toJson(poiSearchResult);
        if (mapManager != null) {
            // dotUtils is a static field that may be null, so the search mark is skipped when it
            // is unset.
            if (NavigationActivity.dotUtils != null)
                NavigationActivity.dotUtils.markSearch();
            mapManager.hideProgress();
            List<SearchResult.PoiInfo> filterList = MapUtil.filterSearchList(poiSearchResult);
            if (filterList.size() == 1) {
                SearchResult.PoiInfo poiInfo = filterList.get(0);
                SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildSearchInfo(poiInfo, poiSearchResult.getKeyword());
                singleAndDetailInfo.setSearchType(SearchType.TYPE_NORMAL);
                mapManager.go2SingleAndDetail("CityListChooserFragment", singleAndDetailInfo);
            } else {
                mapManager.go2mapPoiList("CityListChooserFragment", json);
            }
        }
    }

    private void go2BusList(SearchResult poiSearchResult) {
        if (poiSearchResult.getBuslineList().size() == 1) { //如果只有一条，直接去公交详情页面
            SearchResult.Busline busline = poiSearchResult.getBuslineList().get(0);
            // Only the single bus line is serialized; this branch depends on onSearchResult having
            // already hidden the progress dialog.
            mapManager.go2BusLineDetail(new Gson().toJson(busline));
        } else {
            // With several lines, the whole result goes to the bus line list screen.
            String json = new Gson().toJson(poiSearchResult);
            if (mapManager != null) {
                if (NavigationActivity.dotUtils != null)
                    NavigationActivity.dotUtils.markSearch();
                mapManager.hideProgress();
                mapManager.go2BusLineList(json);
            }
        }
    }

    /**
     * Keeps the caller's list reference as given; both getView and onItemClick read from that same
     * list.
     */
    public static class CityListAdapter extends BaseAdapter {

        private List<SearchResult.CitySuggestion> citySuggestion;

        @Override
        public int getCount() {
            // A null list counts as empty, so getView is never asked for rows.
            return citySuggestion == null ? 0 : citySuggestion.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a missing list or an out-of-range position instead of throwing.
            return (citySuggestion != null && position < citySuggestion.size()) ? citySuggestion.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, matching the index used in onItemClick.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain TextViews built in code, created only when no recycled view is
            // offered.
            if (convertView == null) {
                TextView citySuggestView = new TextView(parent.getContext());
                // Full width and a row height of 50 converted by DisplayUtils.toPixel.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
                citySuggestView.setLayoutParams(params);
                citySuggestView.setGravity(Gravity.CENTER);
                citySuggestView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                citySuggestView.setTextColor(parent.getContext().getResources().getColor(R.color.fontblackcolor));
                citySuggestView.setBackgroundColor(Color.WHITE);
                convertView = citySuggestView;
            }
            // No null check is needed here, because getCount is 0 when the list is null.
            SearchResult.CitySuggestion citySuggestionItem = citySuggestion.get(position);
            // Example: name "Beijing" with resultnum 12 gives "Beijing(12个结果)". indexOf returns 7,
            // so the grey span covers characters 7 to 14, only the count.
            String resultNum = String.format("(%s个结果)", citySuggestionItem.resultnum);
            String strCity = String.format("%s%s", citySuggestionItem.name, resultNum);
            TextView citySuggestView = (TextView) convertView;
            SpannableStringBuilder sb = new SpannableStringBuilder(strCity);
            ForegroundColorSpan fsp = new ForegroundColorSpan(Color.parseColor("#999999"));
            int index = strCity.indexOf(resultNum);
            sb.setSpan(fsp, index, index + resultNum.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            citySuggestView.setText(sb);
            return citySuggestView;
        }

        /**
         * Read by onItemClick to map a tapped position back to its city.
         */
        public List<SearchResult.CitySuggestion> getCitySuggestion() {
            return citySuggestion;
        }

        public void setCitySuggestion(List<SearchResult.CitySuggestion> citySuggestion) {
            this.citySuggestion = citySuggestion;
        }
    }
}
