/*
 * Drives a ListView of search results and search history, adding and removing header and footer
 * views around the SearchResultAdapter it finds on the list. init unwraps that adapter, rebuilds
 * the parking header and the optional frequent-places header, and re-sets the adapter. A scroll
 * listener calls requestMoreItems near the end of the list. That method pages through data already
 * held locally, or fetches the next history page and merges it into the adapter. pageMoreState,
 * shared with the loading footer helpers, keeps a second fetch from starting while one is in
 * flight.
 */
package com.qihoo.msearch.base.control;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.msearch.base.adapter.SearchResultAdapter;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.bean.PageMore;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.control.MapMediator.OftenItem;
import com.qihoo.msearch.base.control.OftenSuggestController.OnHereClickListener;
import com.qihoo.msearch.base.control.OftenSuggestController.OnItemClickListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.msearch.view.CustomDialog;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SearchResultController extends ViewController<ListView> implements OnClickListener {
	/**
	 * Taken from the ListView in init, so any method that touches it (clearAllFooter,
	 * requestMoreItems, onItemLongClick) needs init to have run first.
	 */
	private SearchResultAdapter historyAdapter;
	private View searchItem;
	private View noLogin;
	private int searchType;
	private View.OnClickListener onSearchListener;
	private View head;
	private boolean oftenShow = false;
	private onHeaderClickListener onHeaderClick;
	private List<OftenItem> oftenItems = new ArrayList<OftenItem>();
	private View oftenView;
	
	/**
	 * Starts as null, which counts as "not loading", so the first scroll to the end may trigger a
	 * fetch.
	 */
	private PageMore pageMoreState;
	private ListView lv_result;
	private View more;

	@Override
	protected void initAfterSetMainView(ListView listView) {

		init();

		lv_result=listView;
		lv_result.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the last item becomes visible
				if (firstVisibleItem + visibleItemCount == totalItemCount && pageMoreState != PageMore.STATE_LOADING) {
					if(NetworkUtils.isNetworkAvailable(view.getContext())){
						requestMoreItems();
					}
				}
			}
		});

	}

	protected void init() {


		try {
			mainView.setVisibility(View.VISIBLE);
			
			// Once headers or footers exist, the list hands back a HeaderViewListAdapter, so the
			// real SearchResultAdapter has to be unwrapped from it.
			ListAdapter adapter = mainView.getAdapter();
			if(adapter instanceof HeaderViewListAdapter){
				HeaderViewListAdapter headerViewListAdapter=(HeaderViewListAdapter)adapter;
				historyAdapter=(SearchResultAdapter) headerViewListAdapter.getWrappedAdapter();
				
			}else{
				historyAdapter = (SearchResultAdapter) adapter;
			}

			if (searchItem != null) {
				mainView.removeFooterView(searchItem);
				searchItem = null;
			}

			// Removing the old headers and footers first lets init run repeatedly without stacking
			// duplicate views.
			clearAllHeader();
			clearAllFooter();
			
			head = getHeaderFooter();
			more = getLoadingFooter();

			if (head != null) {
				mainView.addHeaderView(head);
			}
			// setShowOften must be called before init for this header to appear. oftenView is
			// built once and reused, so items passed in later are not shown once it exists.
			if(oftenShow){
				if(oftenView==null){
					oftenView = getOftenItem();
				}
				mainView.addHeaderView(oftenView);
			}
			
			// Adding a footer before setAdapter makes the list wrap the adapter. On older Android
			// versions, addFooterView only works on a wrapped adapter, and the loading footer is
			// added again later. It is removed right away so it is not shown until a fetch starts.
			mainView.addFooterView(more);

			mainView.setAdapter(historyAdapter);

			mainView.removeFooterView(more);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void setShowOften(boolean show,List<OftenItem> items){
		oftenShow = show;
		oftenItems = items;
	}

	/**
	 * Builds a nested list for the frequent places. Item clicks go to the onHeaderClick listener.
	 * A "here" click turns the item into a Poi, serialises it with Gson and asks the map manager
	 * to route to it.
	 */
	private View getOftenItem(){
		LayoutInflater layoutInflater = LayoutInflater.from(mainView.getContext());
		View  oftenView = layoutInflater.inflate(R.layout.common_listview, null);
		ListView oftenListView = (ListView) oftenView.findViewById(R.id.detail_listView01);
		
		final OftenSuggestController oftenController = new OftenSuggestController();
		oftenController.setMediator(this.mapMediator);
		oftenController.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onClick(OftenItem item) {
				if(onHeaderClick!=null){
					onHeaderClick.onClick(item);
				}
				
			}
		});
		
		oftenController.setOnHereClickListener(new OnHereClickListener() {
			
			@Override
			public void onHereClickListener(OftenItem item) {
				String poiString = new Gson().toJson(MapMediator.Often2Poi(item));
				if(mapMediator != null) {
					mapMediator.getMapManager().go2routine("SearchResultFragment", poiString);
				}		
			}
		});
		
		oftenController.setData(oftenItems);
		oftenController.setMainView(oftenListView);	
		return oftenView;
		
	}
	/**
	 * Marks the loading state and shows the footer. removeFooterView undoes both, and every fetch
	 * path ends by calling it.
	 */
	private void addFooterView(){
		pageMoreState = PageMore.STATE_LOADING;
		mainView.addFooterView(more);
	}
	
	private void removeFooterView(){
		mainView.removeFooterView(more);
		pageMoreState = PageMore.STATE_FINISHED;
	}

	public void requestMoreItems(){
		if(historyAdapter==null){
			return;
		}
		
		// When no account name is stored, only pages already held by the adapter are revealed and
		// no network call is made.
		if(TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)){
			if(historyAdapter.needMore()){
				historyAdapter.morePage();
			}
		}else{
			if(!historyAdapter.isHistory()||!historyAdapter.needRequestPage()){
				return;
			}
			
			int totalContentCount = historyAdapter.getContentCount();
			int oftenCount = historyAdapter.getOftenCount();
			int contentCount = totalContentCount - oftenCount;
			int contentPage = historyAdapter.getContentPage();
			int pageIndex = historyAdapter.getPageIndex();
			// Pages already loaded but not yet shown are revealed locally before any request is
			// sent.
			if(pageIndex+1 < contentPage){
				historyAdapter.morePage();
				return;
			}
			
			// Fewer than 20 items, where modulus equals contentCount, means no request is made.
			// Otherwise modulus is the number of leading entries in the fetched page that are
			// skipped. For example, 45 content items give a modulus of 5.
			final int modulus = contentCount%20;
			if(modulus==contentCount){
				return;
			}
			String page = "";
			// At this point pageIndex+1 >= contentPage. For example, with pageIndex 2 and
			// contentPage 3, this branch requests page "4". With pageIndex 3 and contentPage 3, it
			// requests page "4" through the else branch.
			if(pageIndex<contentPage){
				page = "" + (pageIndex+1 +1);
			}else{
				page = "" + (pageIndex+1);
			}
			
			addFooterView();
			
			FavoriteSyn.Instance().setQueryHistory("list", "poi", "", page, "", new HttpXUtils3.OnCallback(){

				@Override
				public void onSuccess(String result) {
					// Parsing and saving to history run inside a Runnable passed to
					// setThreadLooper. Adapter changes are posted through setMainLooper.
					DataMgrUtils.setThreadLooper(new Runnable(){

						@Override
						public void run() {
							try{
								MyFavorite.QueryMsg ret = new Gson().fromJson(result, MyFavorite.QueryMsg.class);
								if(ret!=null){
									int total = StringUtils.toInt(ret.total);
									if(ret.data!=null){
										List<SearchHistoryItem> poilist = new ArrayList<SearchHistoryItem>();
										// Each kept item is also saved to the local history
										// through saveSearchHistoryOnly, as well as being added to
										// the page shown.
										for(int i=modulus;i<ret.data.size();i++){
											MyFavorite.QueryInfo queryInfo = ret.data.get(i);
											SearchHistoryItem item = MyFavorite.QueryInfo_2_SearchItem(queryInfo);
											poilist.add(item);
											HistoryManager.getHistoryManager().saveSearchHistoryOnly(item);
										}
										DataMgrUtils.setMainLooper(new Runnable(){

											@Override
											public void run() {
												historyAdapter.setTotalCount(total);
												historyAdapter.addData(poilist);
												historyAdapter.morePage();
											}

										});

									}
								}
							} catch(Exception e){
								e.printStackTrace();
							} finally{
								// Because this sits in finally, the footer is removed and
								// pageMoreState is reset even when ret or ret.data is null or
								// parsing throws. This lets the next scroll try again.
								DataMgrUtils.setMainLooper(new Runnable(){

									@Override
									public void run() {
										removeFooterView();
									}
									
								});
							}
						
						}
						
					});
					
				}

				@Override
				public void onFailure(String error) {
					LogUtils.p(error);
					// On failure the footer is removed and the state reset here directly, with no
					// posting through DataMgrUtils.
					removeFooterView();
				}
				
			});
			
		}

	}

	public void switchToHistory() {

		List<SearchResult.PoiInfo> historyList = getHistoryItems();
		// With an empty history the list is left as it is, but the login prompt is still updated
		// below.
		if (historyList == null || historyList.size() == 0) {
			
		} else {
			init();
		}

		showNoLogin(true);
	}

	public void switchNormal() {
		// Depends on historyAdapter being set by init, because clearAllFooter calls needMore on
		// it.
		clearAllFooter();
		if(searchItem != null){
			mainView.removeFooterView(searchItem);
		}
		// Any earlier search footer is removed first, so only one "more search results" footer is
		// ever attached.
		searchItem = getSearchItem();
		mainView.addFooterView(searchItem);
		searchItem.setOnClickListener(onSearchListener);


	}

	private View getClearAllItem() {
		TextView tv_clear = new TextView(mainView.getContext());
		tv_clear.setId(R.id.history_clear_all);
		tv_clear.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_clear.getResources().getDimension(R.dimen.defaulttextsize));
		tv_clear.setText("清空历史记录");
		tv_clear.setGravity(Gravity.LEFT);
		tv_clear.setLayoutParams(new AbsListView.LayoutParams(-1,DisplayUtils.toPixel(50)));
		tv_clear.setPadding(DisplayUtils.dp2px(25),DisplayUtils.dp2px(15),0,0);
		tv_clear.setBackgroundColor(-1);
		tv_clear.setTextColor(mainView.getContext().getResources().getColor(R.color.grey_text));
		return tv_clear;
	}

	/**
	 * When the address is not null-like, the result is "detail(address)", otherwise just detail.
	 * In getHeaderFooter the POI name is passed as the address, so a name "P1" gives the label
	 * followed by "(P1)".
	 */
	private String parseParkingTitle(String address,String detail){

		if(!MapUtil.isNullAddress(address)){
			return String.format("%s(%s)",detail,address);
		}else{
			return detail;
		}
	}

	/**
	 * Returns null unless parking mode is on and the parked POI has a non-null-like name and
	 * address. Any exception also yields null, so init then adds no parking header.
	 */
	private View getHeaderFooter() {

		try {
			if(mapMediator.parkingFlag&&mapMediator.parkingItem!=null) {

				SearchResult.PoiInfo poiInfo = mapMediator.parkingItem.poiInfo;
				if (!MapUtil.isNullAddress(poiInfo.name) && !MapUtil.isNullAddress(poiInfo.address)) {

					LayoutInflater layoutInflater = LayoutInflater.from(mainView.getContext());
					View view = layoutInflater.inflate(R.layout.search_result_item_ex_two_lines, null);

					ImageView iv_search = (ImageView) view.findViewById(R.id.iv_search);


					TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);

					TextView main_title = (TextView) view.findViewById(R.id.main_title);
					TextView sub_title = (TextView) view.findViewById(R.id.sub_title);

					String distance = MapUtil.calDist(poiInfo,mapMediator.getMyPoi());

					// An empty distance hides the distance view rather than showing blank text.
					if(TextUtils.isEmpty(distance)){
						tv_distance.setVisibility(View.GONE);
					}else {
						tv_distance.setText(distance);
					}

					iv_search.setImageResource(R.drawable.parking_flag);
					main_title.setText(parseParkingTitle(poiInfo.name, "停车地点"));
					sub_title.setText(poiInfo.address);

					View ll_goto = view.findViewById(R.id.ll_goto);
					ll_goto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							
							// Routing from the parking header reuses the adapter's go-here
							// listener, so it behaves like a tap on a result row.
							if(historyAdapter.onGo2HereClickListener!=null){
								historyAdapter.onGo2HereClickListener.onGo2HereClick(poiInfo);
							}
							

						}
					});


					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {


							SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithFrequencyAddress(mapMediator.parkingItem);
							mapMediator.getMapManager().go2SingleAndDetail("SearchResultFragment", singleAndDetailInfo);

						}
					});

					return view;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private View getLoadingFooter() {
		LayoutInflater layoutInflater = LayoutInflater.from(mainView.getContext());
		View  foot_loading = layoutInflater.inflate(R.layout.list_loading, null);
		TextView loading_hint = (TextView) foot_loading.findViewById(R.id.loading_hint);
		loading_hint.setText("正在加载更多结果...");

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
		foot_loading.setLayoutParams(layoutParams);

		return foot_loading;
	}

	private View getMoreItem() {
		TextView tv_more = new TextView(mainView.getContext());
		tv_more.setId(R.id.history_more);
		tv_more.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_more.getResources().getDimension(R.dimen.defaulttextsize));
		tv_more.setText("查看更多");
		tv_more.setGravity(Gravity.LEFT);
		tv_more.setLayoutParams(new AbsListView.LayoutParams(-1,DisplayUtils.toPixel(50)));
		tv_more.setPadding(DisplayUtils.dp2px(25),DisplayUtils.dp2px(15),0,0);
		tv_more.setBackgroundResource(R.drawable.selector_routine_history);



		tv_more.setTextColor(mainView.getContext().getResources().getColor(R.color.fontblackcolor));
		return tv_more;
	}

	public View getSearchItem() {
		TextView tv_search = new TextView(mainView.getContext());
		tv_search.setText("查看更多搜索结果");
		tv_search.setGravity(Gravity.CENTER);
		tv_search.setLayoutParams(new AbsListView.LayoutParams(-1,DisplayUtils.toPixel(50)));



		tv_search.setBackgroundResource(R.drawable.selector_routine_history);

		tv_search.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_search.getResources().getDimension(R.dimen.defaulttextsize));
		int defalutmargincolor = mainView.getContext().getResources().getColor(R.color.default_map_margin_color);
		tv_search.setTextColor(defalutmargincolor);
		return tv_search;
	}
	
	@Override
	public void onClick(View v) {

		// The more-item id currently leads to no action. Only the clear-all id opens the
		// confirmation dialog, and history is cleared only when the user confirms.
		if (v.getId() == R.id.history_more) {

		} else if (v.getId() == R.id.history_clear_all) {
			CustomDialog dialog = new CustomDialog(mainView.getContext(), "确定要删除所有历史记录吗？", new CustomDialog.OnCallback() {
				@Override
				public void onClick(boolean flag) {
					if (flag) {
						HistoryManager.getHistoryManager().clearSearchHistory();
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Long-pressing a history row asks for confirmation before deleting it. Items of type 3 cannot
	 * be deleted, and nothing happens when the adapter is not showing history.
	 */
	public void onItemLongClick(final int position) {

		
		try {
			if(historyAdapter.isHistory()){
				final SearchHistoryItem poiItem = (SearchHistoryItem) historyAdapter.getItem(position);
				if(poiItem.type==3){
					return;
				}
				CustomDialog dialog = new CustomDialog(mainView.getContext(), "确定要删除这条记录吗？", new CustomDialog.OnCallback() {
					@Override
					public void onClick(boolean flag) {
						if (flag) {
							// The same position is removed from the HistoryManager store and from
							// the adapter list, so both lists must be in the same order. Otherwise
							// a different entry is deleted from storage.
							HistoryManager.getHistoryManager().removeSearchHistory(position);
							historyAdapter.getPoiList().remove(position);
							historyAdapter.notifyDataSetChanged();
							
						}
					}
				});
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The header views are removed only if the list reports having any. head and oftenView are
	 * removed by reference, and the fields are kept so they can be reused.
	 */
	private void clearAllHeader(){
		int headerViewsCount = mainView.getHeaderViewsCount();
		if(headerViewsCount>0) {
			if (head != null) {
				mainView.removeHeaderView(head);
			}
			if(oftenView!=null){
				mainView.removeHeaderView(oftenView);
			}
		}
	}
	
	private void clearAllFooter(){
		int footerViewsCount = mainView.getFooterViewsCount();
		if (footerViewsCount > 0) {
			
			// The loading footer is removed only when the adapter says more data exists. noLogin
			// is also set to null so that showNoLogin builds a fresh one.
			if(historyAdapter.needMore()){
				mainView.removeFooterView(more);
			}
			
			if (noLogin != null) {
				mainView.removeFooterView(noLogin);
				noLogin = null;
			}
		}
	}

	/**
	 * With show true and no stored account name, any old prompt footer is replaced with a newly
	 * inflated one, so at most one is attached. A logged-in user, or show false, only removes it.
	 */
	public void showNoLogin(boolean show) {
		try {
			if(show) {
				if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
					if(noLogin!=null){
						mainView.removeFooterView(noLogin);
						noLogin = null;
					}
					noLogin = getNoLogin();
					mainView.addFooterView(noLogin);
				}else{
					if(noLogin!=null){
						mainView.removeFooterView(noLogin);
						noLogin = null;
					}
				}
			}else{
				if (noLogin != null) {
					mainView.removeFooterView(noLogin);
					noLogin = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View getNoLogin() {
		LayoutInflater inflater = LayoutInflater.from(mainView.getContext());
		View subview = inflater.inflate(R.layout.no_login, null);
		View confirm_btn = subview.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Casts the list's context to Activity, so the list must be hosted in an Activity
				// context for login to start.
				LoginUtils.Instance().login((Activity) mainView.getContext());
			}
		});
		
		return subview;
	}
	
	/**
	 * Returns a new LinkedList of POIs built from the stored history. An empty history gives an
	 * empty list, not null.
	 */
	public List<SearchResult.PoiInfo> getHistoryItems() {

		List<SearchHistoryItem> searchHistorItems = HistoryManager.getHistoryManager().getSearchHistorItems();
		List<SearchResult.PoiInfo> historyList = new LinkedList<SearchResult.PoiInfo>();
		for (SearchHistoryItem searchHistoryItem : searchHistorItems) {

			// search types 1 and 2 leave out items of type 1
			if (getSearchType() == 1|| getSearchType() == 2) {

				if(searchHistoryItem.type != 1){
					historyList.add(searchHistoryItem.poiInfo);
				}
			}else {
				historyList.add(searchHistoryItem.poiInfo);
			}
		}

		return historyList;
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public void setOnSearchListener(View.OnClickListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	
	public void setOnHeaderClickListener(onHeaderClickListener onHeaderClick){
		this.onHeaderClick = onHeaderClick;
	}
	
	public static interface onHeaderClickListener{
		 void onClick(OftenItem item);
	}
}
