/*
 * Shows the user's saved favorites in a bottom-docked dialog, loads further pages from the server
 * when the list is scrolled to its end, and routes the picked place to a screen chosen by the arg
 * code. onCreate reads the locally stored favorites and builds the list. The scroll listener calls
 * requestMoreItems, which appends server results to the adapter and to local storage.
 * pageMoreState, toggled by the footer helpers, allows only one page request at a time. Cancelling
 * reports false through OnCallback; picking an item reports true before navigating.
 */
package com.qihoo.msearch.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.msearch.base.adapter.CustomFavoritesAdapter;
import com.qihoo.msearch.base.adapter.TrafficListAdapter;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.bean.PageMore;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.fragment.MapFragment;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.LinkedList;
import java.util.List;

public class CustomFavoriteDialog extends Dialog implements View.OnClickListener {
	private TextView tv_tips;
	private FragmentActivity context;
	private View foot_loading;
	private PageMore pageMoreState;
	private CustomFavoritesAdapter adapter;
	private ListView listView;
	private View foot_end;
	private int arg;
	private MapManager mapManager;
	private OnCallback callback;

	/**
	 * isItemClick is false when the dialog is cancelled and true when a favorite was picked.
	 */
	public interface OnCallback {
		public void onClick(boolean isItemClick);
	}

	public CustomFavoriteDialog(FragmentActivity context, MapManager mapManager, int arg, OnCallback callback) {
		super(context, R.style.mystyle);
		this.context = context;
		this.mapManager = mapManager;
		this.arg = arg;
		this.callback = callback;
	}

	/**
	 * Docks the window at the bottom with full width and a height of 61.8% of the screen,
	 * truncated to int: a 1920 px screen gives 1186 px.
	 */
	protected void setStyle() {
		Window win = getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.getDecorView().setPadding(0, 0, 0, 0);
		LayoutParams lp = win.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT; // 宽度为屏幕大小
		lp.height = (int) (DisplayUtils.screenHeight() * 0.618f); // 高度为屏幕高度的61.8%
		win.setAttributes(lp);
		win.setBackgroundDrawableResource(R.drawable.custom_dialog_bg);
		win.setWindowAnimations(R.style.dialogPopupAnim);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_favorite_dialog); // 包含一个ListView
		setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
					callback.onClick(false);
				}
			}
		});
		setStyle();
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		LinkedList<FavoritesItem> favoritesItems = HistoryManager.getHistoryManager().getFavoritesItems();
		// With no local favorites only the tip text is shown. listView and adapter then stay null,
		// which the footer helpers and requestMoreItems check for.
		if (favoritesItems != null && favoritesItems.size() > 0) {
			tv_tips.setVisibility(View.GONE);
			foot_loading = getLoadingFooter();
			foot_end = getListEndFooter();
			adapter = new CustomFavoritesAdapter();
			adapter.setItems(favoritesItems);
			listView = (ListView) findViewById(R.id.detail_listView01);
			// The end footer is added before setAdapter, as older Android versions require for a
			// list to accept footers. It is removed right away unless the adapter already reports
			// the end.
			listView.addFooterView(foot_end);
			listView.setAdapter(adapter);
			if (!adapter.isRequestToEnd) {
				listView.removeFooterView(foot_end);
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismiss();
					if (callback != null) {
						callback.onClick(true);
					}
					// Footer rows come after the data rows, so positions at or beyond the adapter
					// count are ignored. Either way, the dialog is dismissed and the callback told
					// first.
					if (position < adapter.getCount()) {
						FavoritesItem item = (FavoritesItem) adapter.getItem(position);
						if (item != null) {
							goFavorite(item.poiInfo);
						}
					}
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) { }

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Fires when the last row, footers included, is visible. The loading state
					// blocks a second request while one is pending, and no request is made
					// offline.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						if (pageMoreState == PageMore.STATE_LOADING) {
							return;
						}
						if (NetworkUtils.isNetworkAvailable(view.getContext())) {
							requestMoreItems();
						}
					}
				}
			});
		} else {
			tv_tips.setVisibility(View.VISIBLE);
		}
	}

	private void addFooterView() {
		if (listView != null) {
			// Marks a request as pending for the scroll guard.
			pageMoreState = PageMore.STATE_LOADING;
			listView.addFooterView(foot_loading);
		}
	}

	private void removeFooterView() {
		if (listView != null) {
			listView.removeFooterView(foot_loading);
			// Clears the pending state so the next scroll to the end can request again, including
			// after a failure.
			pageMoreState = PageMore.STATE_FINISHED;
		}
	}

	/**
	 * Favorites are paged by 20. A partial last page is requested again and its first modulus
	 * entries, already shown, are skipped. Examples: 45 items gives page "3" and skips 5; 40 gives
	 * page "3" and skips none; 15, under one full page, gives page "1" and skips 15.
	 */
	public void requestMoreItems() {
		// A null adapter means there were no local favorites. Once the server total has been
		// reached, nothing more is fetched.
		if (adapter == null || adapter.isRequestToEnd()) {
			return;
		}
		final int contentCount = adapter.getCount();
		final int modulus = contentCount % 20;
		final int pageIndex = contentCount / 20;
		String page = "";
		if (modulus != contentCount && modulus != 0) {
			page = "" + (pageIndex + 1);
		} else {
			page = "" + (pageIndex + 1);
		}
		// The loading footer is shown and the state set to loading before the request starts.
		addFooterView();
		FavoriteSyn.Instance().getFavoriteList(page, new HttpXUtils3.OnCallback() {
			public void onSuccess(String result) {
				try {
					final MyFavorite.SynFavoriteResult ret = new Gson().fromJson(result, MyFavorite.SynFavoriteResult.class);
					// An empty reply appends nothing, and neither does a parse failure, which the
					// catch prints. The finally block still removes the loading footer.
					if (ret == null || ret.data == null) {
						return;
					}
					final int total = StringUtils.toInt(ret.total);
					final List<FavoritesItem> favoritesItems = new LinkedList<FavoritesItem>();
					// Skipping the first modulus entries drops those already shown. Each new item
					// is also passed to saveFavoritesItemOnly.
					for (int i = modulus; i < ret.data.size(); i++) {
						MyFavorite.FavoriteInfo subdata = ret.data.get(i);
						FavoritesItem item = MyFavorite.FavoriteInfo_2_FavoriteItem(subdata);
						favoritesItems.add(item);
						HistoryManager.getHistoryManager().saveFavoritesItemOnly(item);
					}
					adapter.addData(favoritesItems);
					// When the list reaches the server's total, the end footer is shown and the
					// end flag set, so later requestMoreItems calls return at once.
					if (adapter.getCount() == total) {
						listView.addFooterView(foot_end);
						adapter.setRequestToEnd(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					removeFooterView();
				}
			}

			public void onFailure(String error) {
				LogUtils.d(error);
				removeFooterView();
			}
		});
	}

	private View getLoadingFooter() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View loadingLayout = inflater.inflate(R.layout.list_loading, null);
		TextView tv = (TextView) loadingLayout.findViewById(R.id.loading_hint);
		tv.setText("正在加载更多结果...");
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
		loadingLayout.setLayoutParams(params);
		return loadingLayout;
	}

	private View getListEndFooter() {
		TextView tv = new TextView(context);
		tv.setId(R.id.history_more);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getResources().getDimension(R.dimen.defaulttextsize));
		tv.setText("已经到底了");
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50)));
		tv.setBackgroundResource(R.drawable.selector_routine_history);
		tv.setTextColor(context.getResources().getColor(R.color.grey_text));
		return tv;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	/**
	 * Nothing happens without a map manager or for an arg code not listed. Codes 6 and 7 save the
	 * place as the "home" or "company" shortcut and in search history, then open the routine
	 * screen with the place as JSON. Codes 1, 2, 15 and 21 to 23 pass the place and code to the
	 * routine or routine-result fragment and return to it. Codes 41 to 43 go to the home panel.
	 * The remaining listed codes save a shortcut, "company" for 5, 9, 11 and 17 and "home"
	 * otherwise, then go back.
	 */
	private void goFavorite(SearchResult.PoiInfo poiInfo) {
		if (mapManager == null) {
			return;
		}
		if (arg == 6 || arg == 7) {
			SearchHistoryItem historyItem = new SearchHistoryItem();
			historyItem.poiInfo = poiInfo;
			HistoryManager.getHistoryManager().saveShortCutItem(arg == 6 ? "home" : "company", historyItem);
			HistoryManager.getHistoryManager().saveSearchHistory(historyItem);
			mapManager.go2routine("SearchOftenFragment", new Gson().toJson(poiInfo));
		} else if (arg == 1 || arg == 2 || arg == 15) {
			RoutineFragment routineFragment = (RoutineFragment) context.getSupportFragmentManager().findFragmentByTag("RoutineFragment");
			routineFragment.setPoiInfo(poiInfo, arg);
			mapManager.back2Tag("RoutineFragment");
		} else if (arg == 21 || arg == 22 || arg == 23) {
			RoutineResultFragment routineFragment = (RoutineResultFragment) context.getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
			routineFragment.setPoiInfo(poiInfo, arg);
			mapManager.back2Tag("RoutineResultFragment");
		} else if (arg == 41 || arg == 42 || arg == 43) {
			back2HomePanel(poiInfo);
		} else if (arg == 4 || arg == 5 || arg == 8 || arg == 9 || arg == 10 || arg == 11 || arg == 16|| arg == 17) {
			boolean isCompany = arg == 17 || arg == 5 || arg == 9 || arg == 11;
			SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
			searchHistoryItem.poiInfo = poiInfo;
			HistoryManager.getHistoryManager().saveShortCutItem(isCompany ? "company" : "home", searchHistoryItem);
			mapManager.back();
		}
	}

   /**
    * Code 41 adds the place to the map fragment's panel; 42 and 43 save it as the "home" or
    * "company" shortcut. The back stack then returns to the map fragment. An exception is printed
    * and skips the remaining steps, so no navigation happens if it is thrown before back2Tag.
    */
   public void back2HomePanel(SearchResult.PoiInfo poiInfo) {
		try {
			MapFragment mapFragment = (MapFragment) context.getSupportFragmentManager().findFragmentByTag("MapFragment");
			TrafficListAdapter.TrafficInfo trafficInfo = new TrafficListAdapter.TrafficInfo();
			if (arg == 41) {
				mapFragment.addPanelOftenItem(poiInfo);
			} else if (arg == 42 || arg == 43){
				SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
				searchHistoryItem.poiInfo = poiInfo;
				HistoryManager.getHistoryManager().saveShortCutItem(arg == 43 ? "company" : "home", searchHistoryItem);
			}
			mapManager.back2Tag("MapFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
