/*
 * Shows a search-history ListView that can carry a frequent-places header and one footer at a
 * time, either a "show more" row or a pick-from-my-places / pick-on-map row. setShowOften must run
 * before the main view is set, because initialisation reads oftenShow and oftenItems to build the
 * header through a nested OftenSuggestController. switchToHistory and switchNormal swap the
 * footer, clearing the old one first through clearAllFooter. Clicks go to the registered header
 * and footer listeners, and the list's history adapter pages itself in on "more" taps.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.msearch.base.adapter.SearchResultAdapter;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class SearchOftenController extends ViewController<ListView> implements View.OnClickListener {

	/**
	 * Adapter that holds the history rows; it is found again from the ListView each time, because
	 * adding headers or footers wraps it in a HeaderViewListAdapter.
	 */
	private SearchResultAdapter historyAdapter;
	private onFooterClickListener onFooterClick;
	private onHeaderClickListener onHeaderClick;
	private boolean oftenShow = false;
	private View oftenView; // 常去地点View
	private View moreView; // 更多历史纪录View
	private View searchView; // 地图上的选择View
	private int searchType;
	/**
	 * Replaced by setShowOften with the given list, which can be null.
	 */
	private List<MapMediator.OftenItem> oftenItems = new ArrayList<MapMediator.OftenItem>(); // 常去地点的数据

	public interface onFooterClickListener {
		void onClick(int type);
	}

	public interface onHeaderClickListener {
		void onClick(MapMediator.OftenItem oftenItem);
	}

	@Override
	protected void initAfterSetMainView(ListView view) {
		try {
			// When the often list is not shown, initialisation leaves the view and adapter
			// untouched.
			if (oftenShow) {
				mainView.setVisibility(View.VISIBLE);
				ListAdapter listAdapter = mainView.getAdapter();
				if (listAdapter instanceof HeaderViewListAdapter) {
					HeaderViewListAdapter adapter = (HeaderViewListAdapter) listAdapter;
					historyAdapter = (SearchResultAdapter) adapter.getWrappedAdapter();
				} else {
					historyAdapter = (SearchResultAdapter) listAdapter;
				}
				// The header view is built once and reused, so its nested controller is only
				// created on the first initialisation.
				if (oftenView == null) {
					oftenView = getOftenItem();
				}
				// The header is added and the unwrapped adapter set again, so the ListView wraps
				// it with the new header.
				mainView.addHeaderView(oftenView);
				mainView.setAdapter(historyAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param isShow
	 *            是否显示常去地点
	 * */
	public void setShowOften(boolean isShow, List<MapMediator.OftenItem> items) {
		// Only stored here; it takes effect when initAfterSetMainView next runs.
		this.oftenShow = isShow;
		oftenItems = items;
	}

	private View getOftenItem() {
		View oftenView = LayoutInflater.from(mainView.getContext()).inflate(
				R.layout.common_listview, null);
		ListView detailView = (ListView) oftenView
				.findViewById(R.id.detail_listView01);
		OftenSuggestController oftenController = new OftenSuggestController();
		oftenController.setMediator(mapMediator);
		oftenController
				.setOnItemClickListener(new OftenSuggestController.OnItemClickListener() {
					@Override
					public void onClick(MapMediator.OftenItem oftenItem) {
						if (onHeaderClick != null) {
							onHeaderClick.onClick(oftenItem);
						}
					}
				});
		oftenController.setData(oftenItems);
		oftenController.setMainView(detailView);
		return oftenView;
	}

	/**
	 * 切换到历史列表
	 * */
	public void switchToHistory() {
		try {
			List<SearchResult.PoiInfo> historyItems = getHistoryItems();
			// With no history the list keeps its current visibility, adapter and footers.
			if (historyItems == null || historyItems.size() == 0)
				return;
			mainView.setVisibility(View.VISIBLE);
			ListAdapter adapter2 = mainView.getAdapter();
			if (adapter2 instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter adapter = (HeaderViewListAdapter) adapter2;
				historyAdapter = (SearchResultAdapter) adapter.getWrappedAdapter();
			} else {
				historyAdapter = (SearchResultAdapter) adapter2;

			}
			// At most one footer is kept: the old search or more row is removed before a new one
			// is added.
			clearAllFooter();
			boolean needMore = historyAdapter.needMore();
			// The more row is added before setAdapter so it is part of the adapter the list wraps.
			if (needMore) {
				moreView = getMoreItem();
				mainView.addFooterView(moreView);
				moreView.setOnClickListener(this);
			}
			mainView.setAdapter(historyAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces any footer with the pick-from-my-places / pick-on-map row.
	 */
	public void switchNormal() {
		clearAllFooter();
		searchView = getSearchItem();
		mainView.addFooterView(searchView);
	}

	private void clearAllFooter() {
		if (searchView != null) {
			mainView.removeFooterView(searchView);
			searchView = null;
		}
		if (moreView != null) {
			mainView.removeFooterView(moreView);
			moreView = null;
		}
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	private View getMoreItem() {
		TextView tv_more = new TextView(mainView.getContext());
		tv_more.setId(R.id.history_more);
		tv_more.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_more.getResources()
				.getDimension(R.dimen.defaulttextsize));
		tv_more.setText("展开更多记录");
		tv_more.setGravity(Gravity.CENTER);
		tv_more.setLayoutParams(new AbsListView.LayoutParams(-1, DisplayUtils
				.toPixel(50)));
		tv_more.setBackgroundResource(R.drawable.selector_routine_history);
		tv_more.setTextColor(mainView.getContext().getResources()
				.getColor(R.color.fontblackcolor));
		return tv_more;
	}

	private View getSearchItem() {
		View searchView = LayoutInflater.from(mainView.getContext()).inflate(
				R.layout.view_foot_search_often, null);
		searchView.findViewById(R.id.my_poi).setOnClickListener(this);
		searchView.findViewById(R.id.poi_on_map).setOnClickListener(this);
		return searchView;
	}

	@Override
	public void onClick(View v) {
		// A more tap asks the adapter again: if nothing remains, the row is removed; otherwise one
		// more page is loaded.
		if (v.getId() == R.id.history_more) {
			boolean found = historyAdapter.needMore();
			if (!found) { // 没找到，移除更多
				mainView.removeFooterView(moreView);
				moreView = null;
			} else {
				historyAdapter.morePage();
			}

		} else if (v.getId() == R.id.my_poi) {
			// Footer actions map to type 0 for my places and 1 for picking on the map.
			if (onFooterClick != null) {
				onFooterClick.onClick(0);
			}
		} else if (v.getId() == R.id.poi_on_map) {
			if (onFooterClick != null) {
				onFooterClick.onClick(1);
			}
		}
	}

	/**
	 * 获取历史纪录的数据
	 * */

	public List<SearchResult.PoiInfo> getHistoryItems() {
		List<SearchHistoryItem> poiInfos = HistoryManager.getHistoryManager()
				.getSearchHistorItems();
		LinkedList<SearchResult.PoiInfo> poiList = new LinkedList<SearchResult.PoiInfo>();

		for (SearchHistoryItem searchHistoryItem : poiInfos) {
			// For search types 1 and 2, history entries of type 1 are skipped. Example: entries of
			// types 0, 1, 0 with searchType 2 yield two POIs, while searchType 0 yields all three.
			if (getSearchType() == 1
					|| getSearchType() == 2) {
				if (searchHistoryItem.type == 1) {
					continue;
				}
			}
			poiList.add(searchHistoryItem.poiInfo);
		}

		return poiList;
	}

	public void setOnFooterClickListener(onFooterClickListener onFooterClick) {
		this.onFooterClick = onFooterClick;
	}

	public void setOnHeaderClickListener(onHeaderClickListener onHeaderClick) {
		this.onHeaderClick = onHeaderClick;
	}
}
