/*
 * Shows a list of bus lines decoded from a JSON search result passed in at creation, and opens a
 * detail view for the line the user taps. newInstance stores the JSON under "arg_json", and
 * onCreateView parses it into a SearchResult and feeds its bus lines to BusLineAdapter.
 * onItemClick either serialises a line that already has shape points straight to
 * mapManager.go2BusLineDetail, or first runs a bus search by the line's id. That search reports
 * back through onSearchBus, which hides the progress dialog and opens the first returned line.
 */
package com.qihoo.msearch.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.BuslineInfoViewController;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

public class BusLineListFragment
   extends BaseFragment
   implements View.OnClickListener, AdapterView.OnItemClickListener, Search.SearchListener {
   public static final String Tag = "BusLineListFragment";

   /**
    * Created on the first tap of a line without shape points, then reused for later taps; the
    * progress dialog's cancel listener uses it to cancel a running bus search.
    */
   private Search mSearch = null;

   @Override
   public void onBackKey() {
      mapManager.back();
   }

   @Override
   public void onClick(View v) {
      if (v.getId() == R.id.back) {
         onBackKey();
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View view = inflater.inflate(R.layout.fragment_busline_list, null);
      // The JSON comes from newInstance; the title code below reads element 0 of the parsed bus
      // line list, so this view relies on at least one line being present.
      String json = getArguments().getString("arg_json");
      Gson gson = new Gson();
      SearchResult searchResult = gson.fromJson(json, new TypeToken<SearchResult>() {}.getType());
      List<SearchResult.Busline> buslineList = searchResult.getBuslineList();
      BusLineListFragment.BusLineAdapter busLineAdapter = new BusLineListFragment.BusLineAdapter();
      busLineAdapter.setBuslineList(buslineList);

      ListView lv = (ListView) view.findViewById(R.id.result_list);
      lv.setAdapter(busLineAdapter);
      lv.setOnItemClickListener(this);

      TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
      String keyword = searchResult.getKeyword();
      // With no keyword, the first line's name takes its place: an empty keyword and a first line
      // named "K1" in city "CityA" give the title "K1 CityA".
      if (TextUtils.isEmpty(keyword)) {
         keyword = buslineList.get(0).name;
      }
      tv_title.setText(String.format("%s %s", keyword, buslineList.get(0).cityname));

      view.findViewById(R.id.back).setOnClickListener(this);

      // The tint view is passed to ImmersionBar as the title bar margin view; the status bar is
      // transparent from Android 6.0 (M) on and uses a colour resource below that, with dark
      // status bar text in both cases.
      View tint = view.findViewById(R.id.tint_view);
      //初始化状态栏
      ImmersionBar.with(this)
            .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?R.color.transparent:R.color.status_bar_color)
            .statusBarDarkFont(true)
            .titleBarMarginTop(tint)
            .init();
      return view;
   }

   /**
    * Only the JSON string goes into the arguments bundle, which the framework keeps across
    * fragment recreation, so onCreateView can parse it again.
    */
   public static BusLineListFragment newInstance(String json) {
      BusLineListFragment fragment = new BusLineListFragment();
      Bundle bundle = new Bundle();
      bundle.putString("arg_json", json);
      fragment.setArguments(bundle);
      return fragment;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      BusLineListFragment.BusLineAdapter busLineAdapter = (BusLineListFragment.BusLineAdapter) parent.getAdapter();
      SearchResult.Busline busline = busLineAdapter.getBuslineList().get(position);
      // Lines with no shape points are fetched again by id before the detail view opens; lines
      // that have points go to the detail view directly as JSON.
      if (busline.shape == null || busline.shape.length == 0) {
         mapManager.showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               if (mSearch != null) {
                  mSearch.cancelSearchBus();
               }
            }
         });

         if (mSearch == null) {
            // MapUtil.initSearchSignature runs only together with the first Search creation, not
            // on every tap.
            mSearch = new Search(view.getContext(), this);
            MapUtil.initSearchSignature(view.getContext());
         }
         mSearch.searchBus(busline.id, 0);

      } else {
         Gson gson = new Gson();
         String busStr = gson.toJson(busline);
         mapManager.go2BusLineDetail(busStr);

      }
   }

   @Override
   public void onSearchBus(SearchResult poiSearchResult) {
      if (mapManager != null) {
         mapManager.hideProgress();
      }
      // Success means either the POI list or the bus line list is non-empty; if only the POI list
      // has entries, no detail view opens and no failure toast appears.
      if (poiSearchResult != null && ((poiSearchResult.getList() != null && poiSearchResult.getList().size() != 0)
            || (poiSearchResult.getBuslineList() != null && poiSearchResult.getBuslineList().size() != 0))) {
         if(mapManager != null && poiSearchResult.getBuslineList() != null && poiSearchResult.getBuslineList().size() > 0){
            SearchResult.Busline busline = poiSearchResult.getBuslineList().get(0);
            Gson gson = new Gson();
            String busStr = gson.toJson(busline);
            mapManager.go2BusLineDetail(busStr);
         }
      } else {

         // The failure hint resource id is derived from the result, which can be null on this
         // branch.
         int resId = MapUtil.buildFailSearchHint(poiSearchResult);
         MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
      }
   }

   /**
    * Binds each SearchResult.Busline to a row. Rows are recycled through convertView, and a fresh
    * BuslineInfoViewController fills each one, so the busline_info_item root must be a
    * RelativeLayout for the cast.
    */
   static public class BusLineAdapter extends BaseAdapter {

      private List<SearchResult.Busline> buslineList;

      @Override
      public int getCount() {
         // A null list gives an empty list view rather than an exception.
         return buslineList == null ? 0 : buslineList.size();
      }

      @Override
      public Object getItem(int position) {
         return buslineList.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.busline_info_item, null);
         }

         SearchResult.Busline busline = buslineList.get(position);

         BuslineInfoViewController busLineInfoViewController = new BuslineInfoViewController();
         busLineInfoViewController.setBusline(busline);
         busLineInfoViewController.setMainView((RelativeLayout) convertView);
         return convertView;
      }

      public List<SearchResult.Busline> getBuslineList() {
         return buslineList;
      }

      public void setBuslineList(List<SearchResult.Busline> buslineList) {
         this.buslineList = buslineList;
      }
   }

   /**
    * The remaining SearchListener callbacks are left empty; this fragment only issues bus
    * searches.
    */
   @Override
   public void onSearchNearby(SearchResult result) {

   }

   @Override
   public void onSearchResult(SearchResult result) {

   }

   @Override
   public void onSearchSuggestion(SearchResult result) {

   }

   @Override
   public void onSearchPoi(SearchResult result) {

   }

   @Override
   public void onSearchMapPoi(SearchResult result) {

   }

   @Override
   public void onSearchMapDti(SearchResult searchResult) {

   }
}
