/*
 * Shows the saved route history in a list, filtered to the route type stored under the "routetype"
 * setting, and reacts to taps, long presses and scrolling. Setup and refreshData both read every
 * stored item from HistoryManager and keep only those whose type 1 to 4 matches the radio-button
 * id that MapUtil.getRouteUIID gives for the current setting. When an account name is present,
 * scrolling to the end asks FavoriteSyn for a further page, stores each parsed item and appends it
 * to the adapter. The field pageMoreState, shared by the scroll listener and the footer helpers,
 * stops a second request from starting while one is pending.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.msearch.base.adapter.RoutineHistoryAdapter;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.bean.PageMore;
import com.qihoo.msearch.base.bean.RoutineHistoryItem;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.ListViewUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a RoutineHistoryAdapter to the ListView it is given and acts as its click, long-click and
 * item-click listener.
 */
public class RoutineHistoryListController extends ViewController<ListView>
		implements View.OnClickListener, AdapterView.OnItemLongClickListener ,AdapterView.OnItemClickListener{

	private RoutineHistoryAdapter historyAdapter;
	private View more;
	/**
	 * Null until the first server request; set to STATE_LOADING by addFooterView and to
	 * STATE_FINISHED by removeFooterView.
	 */
	private PageMore pageMoreState;
	private ListView lv_result;
	/**
	 * Current login-prompt footer, or null when none is attached; showNoLogin and clearAllFooter
	 * keep this field in step with the list.
	 */
	private View noLogin;
	/**
	 * Holds the most recent confirm dialog so its button handlers can dismiss it; it is set before
	 * show, so the handlers always see the dialog they belong to.
	 */
	private AlertDialog alertDialog;;
	
	@Override
	protected void initAfterSetMainView(ListView view) {
		// init works on mainView, so the list is configured before lv_result is assigned.
		init();
		lv_result = view;
		lv_result.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen, e.g. first visible 5 plus 10 visible equals
				// 15 total; totalItemCount also counts any footer rows.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& pageMoreState != PageMore.STATE_LOADING) {
					// The network check gates the whole call, so even the local paging used when
					// logged out waits for a connection.
					if (NetworkUtils.isNetworkAvailable(view.getContext()))
						requestMoreItems();
				}

			}
		});
	}

	private void addFooterView() {
		pageMoreState = PageMore.STATE_LOADING;
		mainView.addFooterView(more);
	}

	private void removeFooterView() {
		mainView.removeFooterView(more);
		pageMoreState = PageMore.STATE_FINISHED;
	}

	public boolean isLoadingState() {
		return pageMoreState == PageMore.STATE_LOADING;
	}

	/**
	 * Logged out, pages only through what the adapter already holds; logged in, pages locally
	 * while pageIndex + 1 < contentPage and otherwise asks the server for the next page.
	 */
	public void requestMoreItems() {
		if (historyAdapter != null) {
			if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
				if (historyAdapter.needMore()) {
					historyAdapter.morePage();
				}
			} else {
				if (historyAdapter.needRequestPage()) {
					int contentCount = historyAdapter.getContentCount();
					int contentPage = historyAdapter.getContentPage();

					final int pageIndex = historyAdapter.getPageIndex();
					if (pageIndex + 1 < contentPage) {
						historyAdapter.morePage();
					} else {
						// modulus differs from contentCount only when contentCount is at least 20:
						// 45 gives 5 and a request, while 12 gives 12 and nothing happens, as does
						// 0.
						int modulus = contentCount % 20;
						if(modulus != contentCount){
							String page = "";
							// The page sent is pageIndex + 2 while pageIndex is below contentPage,
							// else pageIndex + 1; e.g. pageIndex 1 and contentPage 2 give "3".
							if (pageIndex < contentPage) {
								page = (pageIndex + 1 + 1) + "";
							} else {
								page = (pageIndex + 1) + "";
							}
							
							String type = "";

							// Setting values 0, 1, 2, 3 become type "1" to "4"; an unset value
							// defaults to 1, and any other value, like that default, gives "2".
							int routeTypeID = SettingManager.getInstance().getInt(
									"routetype", 1);
									
							switch (routeTypeID) {
								case 0:
									type = "1";
									break;
								case 1:
									type = "2";
									break;
								case 2:
									type = "3";
									break;
								case 3:
									type = "4";
									break;
								default:
									type = "2";
									break;
							}
							
							// Marks the request as loading before it starts, so scroll events
							// arriving before the reply cannot start another one.
							addFooterView(); 
							FavoriteSyn.Instance().setQueryHistory("list",
									"route", "", page, type,
									new HttpXUtils3.OnCallback() {

								@Override
								public void onSuccess(final String result) {
									// Parsing and storing run in the Runnable passed to
									// setThreadLooper; adapter and footer changes are posted
									// separately through setMainLooper.
									DataMgrUtils.setThreadLooper(new Runnable() {
										public void run() {
											try {
												Gson gson = new Gson();
												MyFavorite.RouteMsg ret = gson.fromJson(result,
														MyFavorite.RouteMsg.class);
												if (ret != null) {
													int total = StringUtils
															.toInt(ret.total);
													historyAdapter
															.setTotalCount(total);
													if (ret.data != null) {
													List<RoutineHistoryItem> routineHistoryItems = new ArrayList<RoutineHistoryItem>();
													// Skips the first modulus entries of the reply, e.g.
													// with 45 items counted it starts at index 5.
													int startI = modulus;
													for (int i = startI; i < ret.data.size(); i++) {
														MyFavorite.RouteInfo routeInfo = ret.data.get(i);
														RoutineHistoryItem routineHistoryItem = MyFavorite.RouteInfo_2_RoutineItem(
																routeInfo, routeInfo.type);
														routineHistoryItems.add(routineHistoryItem);
														// Each fetched item is also saved into the local
														// history, not just shown.
														HistoryManager.getHistoryManager()
																.saveRoutineHistoryOnly(routineHistoryItem);
													}
													DataMgrUtils.setMainLooper(new Runnable() {

														@Override
														public void run() {
														
															historyAdapter.addRoutineHistoryItems(routineHistoryItems);
															// Pages forward only after the new items are added,
															// so the new page has content to show.
															historyAdapter.morePage();
														}
													});
														
													}
												}
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											// Runs whether parsing succeeds, throws or yields
											// null, so the footer is removed and the state returns
											// to STATE_FINISHED in every success case.
											DataMgrUtils
													.setMainLooper(new Runnable() {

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
									LogUtils.d(error);
									// Failure clears the loading state the same way, allowing a
									// later scroll to retry.
									removeFooterView();
								}
							});
						}						
					}

				}

				
			}
		}
	}

	/**
	 * Rebuilds the adapter from the stored history with the same type filter as init; items whose
	 * type is not 1 to 4 are dropped.
	 */
	public void refreshData() {
		if (historyAdapter != null) {
			List<RoutineHistoryItem> routineHistoryItem = HistoryManager
					.getHistoryManager().getRoutineHistoryItem();
				
			List<RoutineHistoryItem> historyItems = new ArrayList<RoutineHistoryItem>();
			int traMode = SettingManager.getInstance().getInt(
					"routetype", 1);
			final int currentRouteTypeId = MapUtil.getRouteUIID(traMode);
			for (int i=0;i<routineHistoryItem.size();i++){
				switch (routineHistoryItem.get(i).type){
					case 1:
						if(currentRouteTypeId == R.id.rb_gongjiao){
							historyItems.add(routineHistoryItem.get(i));
						}
						break;
					case 2:
						if(currentRouteTypeId == R.id.rb_jiache){
							historyItems.add(routineHistoryItem.get(i));
						}
						break;
					case 3:
						if(currentRouteTypeId == R.id.rb_buxing){
							historyItems.add(routineHistoryItem.get(i));
						}
						break;
					case 4:
						if(currentRouteTypeId == R.id.rb_qixing){
							historyItems.add(routineHistoryItem.get(i));
						}
						break;
				}
			}
			
			historyAdapter.setRoutineHistoryItems(historyItems);
			// An empty list is hidden only when logged in; logged out it stays visible so the
			// login prompt footer can show.
			if (historyAdapter.getCount() == 0) {
				if (!TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
					mainView.setVisibility(View.GONE);
				}
			} else {
				mainView.setVisibility(View.VISIBLE);
			}
			historyAdapter.notifyDataSetChanged();
			setMeasureListViewHeight(mainView);
			// Selects no row, so the refreshed list is not left at a scrolled position.
			mainView.setSelection(-1);
		}
	}

	/**
	 * Runs once from initAfterSetMainView; any exception is printed and leaves the list only
	 * partly set up.
	 */
	private void init() {
		try {
			List<RoutineHistoryItem> routineHistoryItem = HistoryManager
					.getHistoryManager().getRoutineHistoryItem();
			mainView.setVisibility(View.VISIBLE);
			historyAdapter = new RoutineHistoryAdapter();
			final List<RoutineHistoryItem> historyItems = new ArrayList<RoutineHistoryItem>();
			int traMode = SettingManager.getInstance().getInt(
					"routetype", 1);
			int currentRouteTypeId = MapUtil.getRouteUIID(traMode);
			for (int i=0;i<routineHistoryItem.size();i++){
				switch (routineHistoryItem.get(i).type){
					case 1:
						if(currentRouteTypeId == R.id.rb_gongjiao){
							historyItems.add(routineHistoryItem.get(i));
						}
						break;
					case 2:
						if(currentRouteTypeId == R.id.rb_jiache){
							historyItems.add(routineHistoryItem.get(i));
						}
						break;
					case 4:
						if(currentRouteTypeId == R.id.rb_qixing){
							historyItems.add(routineHistoryItem.get(i));
						}
						break;
					case 3:
						if(currentRouteTypeId == R.id.rb_buxing){
							historyItems.add(routineHistoryItem.get(i));
						}
						break;
				}
			}
			historyAdapter.setRoutineHistoryItems(historyItems);
			more = getLoadingFooter();
			// A footer is added before setAdapter and then removed so the ListView wraps the
			// adapter for footers, which older Android versions need before footers can be added
			// later.
			mainView.addFooterView(more);
			mainView.setAdapter(historyAdapter);
			mainView.removeFooterView(more);
			mainView.setOnItemClickListener(this);
			setMeasureListViewHeight(mainView);
			mainView.setSelection(-1);

			if (historyAdapter.getCount() == 0) {
				if (!TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
					mainView.setVisibility(View.GONE);
				}
			} else {
				mainView.setVisibility(View.VISIBLE);
			}
			// Adds the login prompt footer only when no account name is present.
			showNoLogin(true);
			mainView.setOnItemLongClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives the list a fixed height of all its rows plus DisplayUtils.toPixel(64.0F), so every row
	 * is laid out at once.
	 */
	public void setMeasureListViewHeight(ListView listView) {
		int totalHeight = ListViewUtils
				.measureListViewHeightIfFitAllItems(listView);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + DisplayUtils.toPixel(64.0F);
		listView.setLayoutParams(params);
	}

	/**
	 * Builds a white full-width row, DisplayUtils.toPixel(50.0F) high, whose id history_clear_all
	 * is the one onClick handles.
	 */
	private View getClearAllItem() {

		TextView tv_clear = new TextView(mainView.getContext());
		tv_clear.setId(R.id.history_clear_all);
		tv_clear.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_clear
				.getResources().getDimension(R.dimen.defaulttextsize));
		tv_clear.setText("清空历史记录");
		tv_clear.setGravity(Gravity.LEFT);

		AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50.0F));
		tv_clear.setLayoutParams(ll);
		tv_clear.setPadding(DisplayUtils.dp2px(15), DisplayUtils.dp2px(15), 0,
				0);
		tv_clear.setBackgroundColor(Color.WHITE);
		tv_clear.setTextColor(mainView.getContext().getResources()
				.getColor(R.color.grey_text));

		return tv_clear;
	}

	/**
	 * Inflates the footer shown while a server page loads; it is created once in init and reused
	 * by addFooterView and removeFooterView.
	 */
	private View getLoadingFooter() {
		LayoutInflater layoutInflater = LayoutInflater.from(mainView
				.getContext());
		View foot_loading = layoutInflater.inflate(R.layout.list_loading, null);
		TextView loadingText = (TextView) foot_loading
				.findViewById(R.id.loading_hint);
		loadingText.setText("正在加载更多结果...");

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50.0F));
		foot_loading.setLayoutParams(layoutParams);
		return foot_loading;
	}

	private View getMoreItem() {
		TextView tv_more = new TextView(mainView.getContext());
		tv_more.setId(R.id.history_more);
		tv_more.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv_more.getResources()
				.getDimension(R.dimen.defaulttextsize));
		tv_more.setText("查看更多");
		tv_more.setGravity(Gravity.LEFT);

		tv_more.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50.0F)));
		tv_more.setPadding(DisplayUtils.dp2px(15), DisplayUtils.dp2px(15), 0, 0);
		tv_more.setBackgroundColor(Color.WHITE);

		tv_more.setTextColor(mainView.getContext().getResources()
				.getColor(R.color.grey_text));

		return tv_more;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.history_more) {

		} else if (v.getId() == R.id.history_clear_all) {
			// Asks before clearing; confirming clears all stored route history and closes the
			// dialog, cancelling only closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(mainView.getContext(),
					AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage("确定要删除所有历史记录吗？");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HistoryManager.getHistoryManager().clearRoutineHistory();
					alertDialog.dismiss();
				}
			});
			alertDialog = builder.create();
			alertDialog.show();
			// The event is sent when the dialog opens, whichever button is then chosen.
			DotUtils.onEvent("list_del_walking_route");
		}

	}
	/**
	 * Looks the fragment up by tag on every call; the result is null when no fragment has that
	 * tag.
	 */
	private RoutineFragment getRoutineFragment() {
		RoutineFragment routineFragment = (RoutineFragment) mapMediator
				.getHostActivity().getSupportFragmentManager()
				.findFragmentByTag("RoutineFragment");
		return routineFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		DotUtils.onEvent("list_driving_route");  
		// Moves the entry to the front at its own index in the stored history, which holds every
		// route type while the list shows only the selected one.
		RoutineHistoryItem routineHistoryItem = (RoutineHistoryItem)parent.getAdapter().getItem(position);
		int storedIndex = HistoryManager.getHistoryManager()
				.getRoutineHistoryItem().indexOf(routineHistoryItem);
		if (storedIndex >= 0) {
			HistoryManager.getHistoryManager().updateRoutineHistory(
					storedIndex);
		}
		
		SearchResult.PoiInfo myPoi = mapMediator.getMyPoi();
		// A missing location or one with a zero x or y counts as failed; the toast is shown but
		// the click goes on with myPoi set to null.
		if(myPoi == null || myPoi.x == 0 || myPoi.y == 0){
			myPoi = null;
			ToastUtils.show(mainView.getContext(), "定位不成功，无法规划路线~");
		}
		
		// An endpoint named as the user's own location is replaced by the current fix, which may
		// be null after a failed location.
		if(routineHistoryItem.qidian.name.equals("我的位置")){
			getRoutineFragment().start_poi = myPoi;
		}else{
			getRoutineFragment().start_poi = routineHistoryItem.qidian;
		}
		getRoutineFragment().refreshStartPoiTv();
		if(routineHistoryItem.zhongdian.name.equals("我的位置")){
			getRoutineFragment().end_poi = myPoi;
		}else{
			getRoutineFragment().end_poi = routineHistoryItem.zhongdian;
		}
		int routeTypeID = SettingManager.getInstance().getInt(
				"routetype", 1);
		int routeUIID = MapUtil.getRouteUIID(routeTypeID);
		// Driving clears previous pass points first so a history entry without pass points does
		// not inherit them.
		if(routeUIID == R.id.rb_jiache){
			RoutineResultFragment.clearPassPointsInfo();
		}
		// A driving entry with pass points goes straight to the result view; every other case runs
		// a new query and shows the error code it returns.
		if(routeUIID == R.id.rb_jiache && routineHistoryItem.passPoiInfo.size()>0){
			RoutineResultFragment.passPointsPoiInfo = routineHistoryItem.passPoiInfo;
			for(int i=0;i<routineHistoryItem.passPoiInfo.size();i++){
				RoutineResultFragment.addPassPointNameList(routineHistoryItem.passPoiInfo.get(i).name);
			}
			getRoutineFragment().go2routineResult();
		}else{
			getRoutineFragment().refreshStartPoiTv();
			getRoutineFragment().refreshEndPoiTv();
			int errorCode = getRoutineFragment().onChaxunClicked(
					getRoutineFragment().start_poi,
					getRoutineFragment().end_poi);
			getRoutineFragment().showError(errorCode);
			if (routeUIID == R.id.rb_buxing) {
				DotUtils.onEvent("cl_bus_searchhistory"); 
			}
		}
		
		// Rebuilds the list so the entry just moved to the front of the history is shown first.
		refreshData();
		
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// Returning true consumes the long press, so the item click does not also fire.
		AlertDialog.Builder builder = new AlertDialog.Builder(mainView.getContext(),
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("确定要删除这条记录吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes the entry from the stored history at its own index there, and from the
				// adapter list by position.
				RoutineHistoryItem selectedItem = historyAdapter.getRoutineHistoryItems().get(position);
				int storedIndex = HistoryManager.getHistoryManager()
						.getRoutineHistoryItem().indexOf(selectedItem);
				if (storedIndex >= 0) {
					HistoryManager.getHistoryManager().removeRoutineHistory(
							storedIndex);
				}
				alertDialog.dismiss();
				// Removing from the adapter's own list is by position, as the list shows only the
				// filtered items.
				historyAdapter.getRoutineHistoryItems().remove(position);
				List<RoutineHistoryItem> routineHistoryItems = historyAdapter
						.getRoutineHistoryItems();
				// After a delete, an empty list is hidden when logged in; otherwise footers are
				// reset and the loading footer is added back when the adapter can show more.
				if (routineHistoryItems.size() == 0) {
					if (!TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
						mainView.setVisibility(View.GONE);
					}
				} else {
					clearAllFooter();
					if (historyAdapter.needMore()) {
						mainView.addFooterView(more);
					}
				}
				// Re-adds the login prompt when logged out, since clearAllFooter may have removed
				// it.
				showNoLogin(true);
				historyAdapter.notifyDataSetChanged();

			}
		});
		alertDialog = builder.create();
		alertDialog.show();
		return true;

	}

	/**
	 * Does nothing when the list has no footers; the loading footer is removed only while the
	 * adapter reports needMore.
	 */
	private void clearAllFooter() {
		int footerViewsCount = mainView.getFooterViewsCount();
		if (footerViewsCount > 0) {
			if (historyAdapter.needMore()) {
				mainView.removeFooterView(more);
			}
			if(noLogin != null){
				mainView.removeFooterView(noLogin);
				noLogin = null;
			}
			
		}
	}

	/**
	 * With show true and no account name, replaces any prompt footer with a fresh one so it is
	 * never attached twice; in every other case removes it.
	 */
	public void showNoLogin(boolean show) {
		try{
			if (show) {
				if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
					if (noLogin != null) {
						mainView.removeFooterView(noLogin);
						noLogin = null;
					}
					noLogin = getNoLogin();
					mainView.addFooterView(noLogin);
				} else {
					if (noLogin != null) {
						mainView.removeFooterView(noLogin);
						noLogin = null;
	
					}
				}
	
			} else {
				if (noLogin != null) {
					mainView.removeFooterView(noLogin);
					noLogin = null;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The login button casts the list's context to Activity, so the list must be created from an
	 * Activity context.
	 */
	private View getNoLogin() {
		LayoutInflater inflater = LayoutInflater.from(this.mainView.getContext());
		View subview = inflater.inflate(R.layout.no_login, null);
		TextView content = (TextView) subview.findViewById(R.id.content);
		content.setText(mainView.getContext().getResources()
				.getString(R.string.no_login_routeplan));
		View confirm_btn = subview.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginUtils.Instance().login((Activity)mainView.getContext());
			}
		});
		return subview;
	}
}
