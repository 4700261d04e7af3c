/*
 * Shows the user's saved favorite places in a list, lets them open, route to, rename and delete
 * entries, and pages in more entries as the list is scrolled to its end. Entries come first from
 * HistoryManager's local store in setListAdapter; when signed in, requestMoreItems fetches further
 * server pages through FavoriteSyn and appends them to both the adapter and the local store. The
 * isEdit flag, toggled by onEditClicked, switches between browse mode and a multi-select mode. In
 * browse mode, taps open details, start routing or show long-press menus; in multi-select mode,
 * the bottom button deletes the checked entries. pageMoreState keeps the scroll listener from
 * starting a second server page request while one is running.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.msearch.base.adapter.FavoritesAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.bean.PageMore;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.GeocoderAddress;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastLogs;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.msearch.view.CustomDialog;
import com.qihoo.msearch.view.CustomLabelDialog;
import com.qihoo.msearch.view.CustomPopupDialog;
import com.qihoo.msearch.view.HintPopupWindow;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FavoritesFragment extends BaseFragment implements View.OnClickListener {
	public static final String Tag = "FavoritesFragment";
	private ListView lv_poi_list;
	private View lv_poi_line;
	private TextView tv_tips, tv_edit, tv_bottom;
	/**
	 * True while in multi-select delete mode; item taps, long presses and route buttons are
	 * ignored then, and back leaves this mode instead of navigating away.
	 */
	private boolean isEdit = false;
	private FavoritesAdapter poiAdapter;
	/**
	 * Starts null; STATE_LOADING while a server page request runs, STATE_FINISHED once it ends
	 * either way.
	 */
	private PageMore pageMoreState;
	/**
	 * Built once in initView so addFooterView and removeFooterView always work on the same view
	 * instance.
	 */
	private View foot_loading;
	private ViewGroup ll_no_login;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on both the default bus and the bus named by Tag, so events posted on either
		// reach the handlers below; onDestroy must unregister from both.
		QEventBus.getEventBus().register(this);
		QEventBus.getEventBus(FavoritesFragment.Tag).register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		QEventBus.getEventBus().unregister(this);
		QEventBus.getEventBus(FavoritesFragment.Tag).unregister(this);
	}

	/**
	 * Only reacts while the fragment is visible, since refreshLoginAccount touches its views.
	 */
	public void onEventMainThread(ApplicationEvents.SynLoginSuccessEvent event) {
		if (isVisible()) {
			refreshLoginAccount();
		}
	}

	/**
	 * Rebuilds the list from the local store once a favorites sync has finished.
	 */
	public void onEventMainThread(ApplicationEvents.SynFavoriteHistoryEvent event) {
		if (isVisible()) {
			setListAdapter();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.fragment_favorites);
		// Setup errors are printed and swallowed, so a failure leaves a partly built view; later
		// methods null-check fields such as lv_poi_list and ll_no_login for that reason.
		try{
			View tint_view = $(R.id.tint_view);
			ImmersionBar.with(this)
					.statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap) // 状态栏颜色
					.statusBarDarkFont(true)
					.titleBarMarginTop(tint_view)
					.init();

			// initView must run first: initLoginListener and refreshLoginAccount read ll_no_login
			// and tv_edit, which initView assigns.
			initView();
			initLoginListener(inflater);
			refreshLoginAccount();
		}catch (Exception e){
			e.printStackTrace();
		}
		return getContentView();
	}

	/**
	 * Adds the signed-out panel to ll_no_login; its button starts login, and a later
	 * SynLoginSuccessEvent hides the panel again.
	 */
	protected void initLoginListener(LayoutInflater inflater){
		if(ll_no_login != null) {
			View subview = inflater.inflate(R.layout.no_login_with_image, null);
			View confirm_btn = subview.findViewById(R.id.confirm_btn);
			confirm_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginUtils.Instance().login(getActivity());
				}
			});
			ll_no_login.addView(subview);
		}
	}

	/**
	 * A null or empty lastAccountName counts as signed out: the login panel shows and the edit
	 * button hides; otherwise the reverse.
	 */
	private void refreshLoginAccount(){
		if(ll_no_login != null){
			if(TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
				ll_no_login.setVisibility(View.VISIBLE);
				tv_edit.setVisibility(View.GONE);
			}
			else {
				ll_no_login.setVisibility(View.GONE);
				tv_edit.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			onBackClicked();
		} else if (v.getId() == R.id.tv_edit) {
			onEditClicked();
		} else if (v.getId() == R.id.tv_bottom) {
			onRemoveClicked();
		} else {// 点击其它区域，无网络时提示打开网络设置
			if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				showNetWorkError();
			}
		}
	}

	/**
	 * Binds views and adapter callbacks, then fills the list through setListAdapter, which needs
	 * lv_poi_list, foot_loading and poiAdapter to be set here first.
	 */
	protected void initView() {
		$(R.id.back).setOnClickListener(this);
		tv_bottom = (TextView) $(R.id.tv_bottom);
		tv_bottom.setOnClickListener(this);
		ll_no_login = (ViewGroup) $(R.id.ll_no_login);
		tv_edit = (TextView) $(R.id.tv_edit);
		tv_edit.setOnClickListener(this);
		lv_poi_list = (ListView) $(R.id.detail_listView01);
		lv_poi_line = $(R.id.detail_lineView01);
		tv_tips = (TextView) $(R.id.tv_tips);
		foot_loading = getLoadingFooter();

		poiAdapter = new FavoritesAdapter();
		poiAdapter.setOnCheckClickListener(new FavoritesAdapter.OnCheckClickListener() {
			@Override
			public void onCheckClickListener() {
				checkBottomTextColor();
			}
		});
		poiAdapter.setOnItemClickListener(new FavoritesAdapter.OnItemClickListener() {
			@Override
			public void onItemClickListener(int position, FavoritesItem item) {// 点击地址，去poi详情页面
				if (!isEdit) {
					SingleAndDetailInfo routeInfo = SingleAndDetailInfo.buildWithFrequencyAddress(item);
					mapManager.go2SingleAndDetail(Tag, routeInfo);
				}
			}
		});
		poiAdapter.setOnItemLongClickListener(new FavoritesAdapter.OnItemLongClickListener() {

			@Override
			public void OnLongClickListener(View arg0, float x, float y, int position, FavoritesItem item) {
				if (!isEdit) {
					showHitPopupWindow(arg0, x, y, position, item);
					// Highlights the long-pressed row; each handled popup outcome later resets the
					// highlight to -1, either directly or inside showLabelDialog or
					// removeSelectItem.
					poiAdapter.setSelectPosition(position);
				}
			}

		});
		poiAdapter.setOnHereClickListener(new FavoritesAdapter.OnHereClickListener() {

			@Override
			public void onHereClickListener(int position, FavoritesItem item) {
				if (!isEdit) {
					// 点击直达按钮
					String poiInfo = new Gson().toJson(item.poiInfo);
					if (mapManager != null) {
						mapManager.go2routine(FavoritesFragment.Tag, poiInfo);
					}
				}
			}
		});
		lv_poi_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Requests more when the last row is visible, no request is running and the
				// network is up; for example, first 10, visible 5 and total 15 give 15 == 15.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& pageMoreState != PageMore.STATE_LOADING
						&& NetworkUtils.isNetworkAvailable(view.getContext())) {
					requestMoreItems();
				}
			}
		});
		setListAdapter();
	}

	public void showHitPopupWindow(View v, float x, float y, final int position, final FavoritesItem item) {
		// LinkedHashMap keeps insertion order, so the popup reports index 0 for the rename entry
		// and 1 for the delete entry, matching the switch below.
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put("修改备注", -1);
		map.put("删除收藏", -1);
		HintPopupWindow hintPopupWindow = new HintPopupWindow(getActivity(),
				map, new HintPopupWindow.ClickOk() {
			@Override
			public void onClick(int whatPosition) {

				switch (whatPosition) {
					case -1://点击窗口外
						if (poiAdapter != null) {
							poiAdapter.setSelectPosition(-1);
						}
						break;
					case 0:
						showLabelDialog(getActivity(), position, item);

						break;

					case 1:
						removeSelectItem(item.id);
						break;

					default:
						break;
				}

			}
		});

		hintPopupWindow.showPopupWindow(v, x, y);

	}

	/**
	 * Prefills the dialog with the current alias. Only a submitted, changed alias is sent to the
	 * server. On errno "0", the item is updated in memory, in the local store at the same
	 * position, and in the adapter.
	 */
	private void showLabelDialog(Context context, final int position, final FavoritesItem item) {
		CustomLabelDialog labelDialog = new CustomLabelDialog(context, item.poiAlias, new CustomLabelDialog.OnCallback() {

			@Override
			public void onClick(boolean submit, final String alias) {
				if (poiAdapter != null) {
					poiAdapter.setSelectPosition(-1);
				}
				// Cancelling, or submitting the same alias, only clears the row highlight.
				if (!TextUtils.equals(item.poiAlias, alias) && submit) {
					FavoriteSyn.Instance().editFavoriteAlias(item.id, alias,
							new HttpXUtils3.OnCallback() {

								@Override
								public void onSuccess(String result) {
									try {
										MyFavorite.FavoriteMsg ret = new Gson().fromJson(
												result, MyFavorite.FavoriteMsg.class);
										// A null parse result shows nothing; an exception while
										// parsing is printed and swallowed.
										if (ret != null) {
											if (TextUtils.equals(ret.errno, "0")) {
												item.poiAlias = alias;
												HistoryManager.getHistoryManager().updateFavoritesItem(position, item);
												poiAdapter.updateCheckedData(position, item);
												ToastUtils.show("收藏地点修改成功！");
											} else {
												ToastUtils.show(ret.errmsg);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(String error) {
									ToastLogs.show(error);
								}
							});
				}
			}
		});
		labelDialog.show();
	}

	/**
	 * checkFavoritesItems(true) reads the local store and also switches between the list and the
	 * empty tip; it returns null when the store is empty.
	 */
	private void setListAdapter() {
		try {
			if (lv_poi_list != null) {
				LinkedList<FavoritesItem> items = checkFavoritesItems(true);
				if (items != null) {
					SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
					LatLng myLatLng = MapUtil.getLatLng(myPoi);
					// The adapter gets the current map position together with the items.
					poiAdapter.setData(myLatLng, items);
				}
				// Adding the footer before setAdapter makes ListView wrap the adapter for footers,
				// so later addFooterView calls can show the loading row on older platform
				// versions. Removing it right after keeps that row hidden until a request starts.
				lv_poi_list.addFooterView(foot_loading);
				lv_poi_list.setAdapter(poiAdapter);
				lv_poi_list.removeFooterView(foot_loading);
				if (items != null) {
					// Geocoding runs only when there are stored items, and only after the adapter
					// is attached, so its updates reach the visible list.
					initAllGeocoder(items);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends the item's current poi name to the server as its new name; only a request failure is
	 * shown, through ToastLogs.
	 */
	private void syncEidtName(FavoritesItem item) {
		FavoriteSyn.Instance().editFavoriteName(item.id, item.poiInfo.name,
				new HttpXUtils3.OnCallback() {

					@Override
					public void onSuccess(String result) {
						try {
							MyFavorite.FavoriteMsg ret = new Gson().fromJson(result,
									MyFavorite.FavoriteMsg.class);
							if (ret != null) {
								TextUtils.equals(ret.errno, "0");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error) {
						ToastLogs.show(error);
					}
				});
	}

	/**
	 * Favorites still named "我的位置" are reverse-geocoded from their stored coordinates, y passed
	 * first and x second. The loop runs on the thread set up by DataMgrUtils.setThreadLooper, and
	 * each success replaces the name with the formatted address.
	 */
	private void initAllGeocoder(final LinkedList<FavoritesItem> items) {
		if(mContext != null) {
			DataMgrUtils.setThreadLooper(new Runnable() {
				@Override
				public void run() {
					for (final FavoritesItem item : items) {
						if (TextUtils.equals("我的位置", item.poiInfo.name)) {
							com.norbelix.mobile.lbs.model.LatLng latLng = new com.norbelix.mobile.lbs.model.LatLng(
									item.poiInfo.y, item.poiInfo.x);
							new GeocoderAddress(mContext, latLng,
									new GeocoderAddress.OnGeocoderListener() {
										@Override
										public void onSuccess(
												QHAddress qhAddress) {
											if (qhAddress != null) {
												try {
													item.poiInfo.name = qhAddress
															.getFormatedLocation();
													// Store and adapter updates are bracketed by
													// lockScope and unlockScope; the server is told
													// about the new name only after both succeed.
													lockScope();
													HistoryManager.getHistoryManager().updateFavoritesItemOnly(item);
													if (poiAdapter != null) {
														poiAdapter.updateData(item);
													}
													unlockScope();
													syncEidtName(item);
												} catch (Throwable qhException) {
													qhException.printStackTrace();
												}
											}
										}

										@Override
										public void onFailed(int error) {
											System.out.println("GeocoderAddress onFailed："
													+ error);
										}
									});
						}
					}
				}
			});
		}
	}

	/**
	 * Setting STATE_LOADING here is what blocks the scroll listener from issuing overlapping page
	 * requests.
	 */
	private void addFooterView() {
		if (lv_poi_list != null) {
			pageMoreState = PageMore.STATE_LOADING;
			lv_poi_list.addFooterView(foot_loading);
		}
	}

	/**
	 * Returns paging to STATE_FINISHED so the next scroll to the end can request again.
	 */
	private void removeFooterView() {
		if (lv_poi_list != null) {
			lv_poi_list.removeFooterView(foot_loading);
			pageMoreState = PageMore.STATE_FINISHED;
		}
	}

	/**
	 * Signed out, it only reveals the adapter's next local page. Signed in, it first shows local
	 * pages while pageIndex + 1 < contentPage, then asks the server for a page of 20. modulus is
	 * the count past the last full 20, e.g. 45 gives 5. A count under 20 makes modulus equal the
	 * count, so no request is sent, and zero also sends none.
	 */
	public void requestMoreItems() {
		try {
			if (poiAdapter != null) {
				if(TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)){
					if(poiAdapter.needMore()){
						poiAdapter.morePage();
					}
				}else {
					if (poiAdapter.needRequestPage()) {
						final int contentCount = poiAdapter.getContentCount();
						final int contentPage = poiAdapter.getContentPage();
						int pageIndex = poiAdapter.getPageIndex();
						if ((pageIndex + 1) < contentPage) {
							poiAdapter.morePage();
						} else {
							final int modulus = contentCount % 20;
							if (modulus != contentCount) {
								String page = "";
								// Example: pageIndex 2 and contentPage 3 give 3 not < 3 for the
								// branch above, then 2 < 3 here, so page "4" is requested.
								if (pageIndex < contentPage) {
									page = "" + (pageIndex + 1 + 1);
								} else {
									page = "" + (pageIndex + 1);
								}

								// The footer and STATE_LOADING go up before the request, so scroll
								// events during the request are ignored.
								addFooterView();
								FavoriteSyn.Instance().getFavoriteList(page,
										new HttpXUtils3.OnCallback() {

											@Override
											public void onSuccess(String result) {
												try {
													MyFavorite.SynFavoriteResult ret = new Gson().fromJson(result, MyFavorite.SynFavoriteResult.class);
													if (ret != null
															&& ret.data != null) {
														// The server's total, parsed with StringUtils.toInt,
														// becomes the adapter's total count.
														int total = StringUtils.toInt(ret.total);
														List<FavoritesItem> favoritesItems = new LinkedList<FavoritesItem>();
														// Starting at modulus skips the first modulus
														// entries of the returned page; with 45 held
														// locally, entries 0 to 4 are neither shown nor
														// saved. Each kept entry is converted and saved to
														// the local store as well as queued for the adapter.
														for (int i = modulus; i < ret.data
																.size(); i++) {
															MyFavorite.FavoriteInfo subdata = ret.data
																	.get(i);
															FavoritesItem item = MyFavorite.FavoriteInfo_2_FavoriteItem(subdata);
															favoritesItems
																	.add(item);
															HistoryManager
																	.getHistoryManager()
																	.saveFavoritesItemOnly(
																			item);
														}
														poiAdapter
																.setTotalCount(total);
														poiAdapter
																.addData(favoritesItems);
														// morePage runs even when no entry was appended,
														// e.g. when the page holds no more than modulus
														// entries.
														poiAdapter.morePage();
													}
												} catch (Exception e) {
													e.printStackTrace();
												} finally {
													// In finally, so the footer goes away and paging
													// reopens even when parsing throws.
													removeFooterView();
												}
											}

											@Override
											public void onFailure(String error) {
												LogUtils.d(error);
												// A failed request also reopens paging, so the next
												// scroll to the end retries.
												removeFooterView();
											}
										});
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A 50-unit-high full-width loading row, sized with DisplayUtils.toPixel, used as the list
	 * footer during server requests.
	 */
	private View getLoadingFooter() {
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		// 加载中
		View view = layoutInflater.inflate(R.layout.list_loading, null);
		TextView viewLoadingHint = (TextView) view
				.findViewById(R.id.loading_hint);
		viewLoadingHint.setText("正在加载更多结果...");

		android.widget.AbsListView.LayoutParams layoutParams = new android.widget.AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils
						.toPixel(50));

		view.setLayoutParams(layoutParams);
		return view;
	}

	private View getListEndFooter() {
		TextView emptyLayout = new TextView(getActivity());
		emptyLayout.setId(R.id.history_more);
		emptyLayout.setTextSize(0,
				emptyLayout.getResources().getDimension(R.dimen.defaulttextsize));
		emptyLayout.setText("已经到底了");
		emptyLayout.setGravity(Gravity.CENTER);
		android.widget.AbsListView.LayoutParams layoutParams = new android.widget.AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils
						.toPixel(50));
		emptyLayout.setLayoutParams(layoutParams);
		emptyLayout.setBackgroundResource(R.drawable.selector_routine_history);
		emptyLayout.setTextColor((getActivity()).getResources().getColor(
				R.color.grey_text));
		return emptyLayout;
	}

	/**
	 * With isget true, it reads the local store; otherwise it reads the adapter's items. It shows
	 * the list or the empty tip, and it returns null for an empty list, so callers treat null as
	 * having no favorites. It uses lv_poi_list without a null check, so initView must have run.
	 */
	public LinkedList<FavoritesItem> checkFavoritesItems(boolean isget) {
		LinkedList<FavoritesItem> items = null;
		if (isget) {
			items = HistoryManager.getHistoryManager().getFavoritesItems();// 从集合中获取历史记录
		} else {
			items = poiAdapter.getItems();
		}
		if (items != null && items.size() > 0) {
			lv_poi_list.setVisibility(View.VISIBLE);
			lv_poi_line.setVisibility(View.VISIBLE);
			tv_tips.setVisibility(View.GONE);
		} else {
			lv_poi_list.setVisibility(View.GONE);
			lv_poi_line.setVisibility(View.GONE);
			tv_tips.setVisibility(View.VISIBLE);
			items = null;
		}
		return items;
	}

	/**
	 * Kept so a second tap while the dialog is showing does not stack another one.
	 */
	Dialog alertDialog;

	@SuppressLint("NewApi")
	private void showNetWorkError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("网络设置");
		builder.setMessage(R.string.network_unavailable);
		builder.setNegativeButton("打开网络设置",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						String action = Settings.ACTION_WIFI_SETTINGS;
						Intent intent = new Intent(action);
						getActivity().startActivity(intent);
						alertDialog.dismiss();
					}
				});
		// A new dialog is created only when none exists or the last one was closed.
		if (alertDialog == null || !alertDialog.isShowing()) {
			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	private void onBackClicked() {
		// In edit mode, back calls onEditClicked, which leaves edit mode because isEdit is true.
		if (isEdit) {
			onEditClicked();
		} else {
			if (mapManager != null) {
				mapManager.back();
			}
		}
	}

	/**
	 * The server delete comes first; only on errno "0" is the item removed from the store and the
	 * adapter. checkFavoritesItems(false) then swaps in the empty tip if that was the last item.
	 */
	private void removeSelectItem(final String far_id) {
		if (poiAdapter != null) {
			poiAdapter.setSelectPosition(-1);
			FavoriteSyn.Instance().delFavoriteItem(far_id,
					new HttpXUtils3.OnCallback() {
						@Override
						public void onSuccess(String result) {
							try {
								MyFavorite.FavoriteMsg ret = new Gson().fromJson(result,
										MyFavorite.FavoriteMsg.class);
								if (ret != null) {
									if (TextUtils.equals(ret.errno, "0")) {
										HistoryManager.getHistoryManager()
												.removeFavoritesItem(far_id);
										poiAdapter.removeCheckedData(far_id);
										poiAdapter.notifyDataSetChanged();

										checkFavoritesItems(false);
										ToastUtils.show("已删除！");
									} else {
										ToastUtils.show(ret.errmsg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String error) {
							ToastLogs.show(error);
						}
					});
		}
	}

	private void removeCheckedItems() {
		if (poiAdapter != null) {
			final List<String> checkList = poiAdapter.getCheckedList();
			// Joins the checked ids with commas, e.g. ["a","b","c"] becomes "a,b,c", so one
			// request deletes them all.
			String far_id = "";
			for (int i = 0; i < checkList.size(); i++) {
				if (i > 0) {
					far_id += ",";
				}
				far_id += checkList.get(i);
			}
			FavoriteSyn.Instance().delFavoriteItem(far_id,
					new HttpXUtils3.OnCallback() {
						@Override
						public void onSuccess(String result) {
							try {
								MyFavorite.FavoriteMsg ret = new Gson().fromJson(result,
										MyFavorite.FavoriteMsg.class);
								if (ret != null) {
									if (TextUtils.equals(ret.errno, "0")) {
										HistoryManager.getHistoryManager()
												.removeFavoritesItems(checkList);
										poiAdapter.clearCheckedData();
										poiAdapter.clearCheckedList();
										poiAdapter.notifyDataSetChanged();
										// If items remain, the cleared selection turns the bottom
										// button gray; if none remain, edit mode ends and the "更多"
										// button returns.
										List<FavoritesItem> favoritesItems = checkFavoritesItems(false);
										if (favoritesItems != null) {
											tv_bottom.setBackgroundResource(R.drawable.corner_bg_light_gray);
										} else {
											isEdit = false;
											tv_edit.setText("更多");
											tv_edit.setVisibility(View.VISIBLE);
											tv_bottom.setVisibility(View.GONE);
											if (poiAdapter != null) {
												poiAdapter.setEdit(isEdit);
											}
										}
									} else {
										ToastUtils.show(mContext, ret.errmsg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String error) {
							ToastLogs.show(mContext, error);
						}
					});
		}
	}

	/**
	 * The button is gray with nothing checked and uses the active style otherwise.
	 */
	private void checkBottomTextColor() {
		if (poiAdapter != null) {
			List<String> checkList = poiAdapter.getCheckedList();
			if (checkList.isEmpty()) {
				tv_bottom.setBackgroundResource(R.drawable.corner_bg_light_gray);
			} else {
				tv_bottom.setBackgroundResource(R.drawable.selector_rect_style);
			}
		}
	}

	/**
	 * In edit mode, it leaves that mode and clears the checks. Otherwise it opens a menu whose
	 * entries depend on whether favorites exist, so the indexes shift. With items, the menu is
	 * [编辑, +添加收藏, 取消], so 0 edits and 1 adds. Without items, it is [+添加收藏, 取消], so 0 adds and 1
	 * (cancel) does nothing because of the check in case 1.
	 */
	private void onEditClicked() {
		if (isEdit) {
			isEdit = !isEdit;
			tv_edit.setText("更多");
			tv_bottom.setVisibility(View.GONE);
			if (poiAdapter != null) {
				poiAdapter.clearCheckedList();
				poiAdapter.setEdit(isEdit);
			}
		} else {
			List<String> values = new ArrayList<String>();
			final List<FavoritesItem> favoritesItems = checkFavoritesItems(false);
			if (favoritesItems != null) {
				values.add("编辑");
			}
			values.add("+添加收藏");
			values.add("取消");
			CustomPopupDialog customPopupDialog = new CustomPopupDialog(
					getActivity(), values, new CustomPopupDialog.ClickOk() {
				@Override
				public void onClick(int position) {
					switch (position) {
						case 0:
							if (favoritesItems != null) {
								// Enters edit mode with an empty selection, so the bottom delete
								// button starts gray.
								isEdit = !isEdit;
								tv_edit.setText("完成");
								tv_bottom.setText("删除");
								tv_bottom.setVisibility(View.VISIBLE);
								checkBottomTextColor();
								if (poiAdapter != null) {
									poiAdapter.clearCheckedList();
									poiAdapter.setEdit(isEdit);
								}
							} else {
								if(mapManager != null) {
									mapManager.go2SearchOftenWithHint("搜索", null, Tag, 12);
								}
							}
							break;

						case 1:
							if (favoritesItems != null) {
								if(mapManager != null) {
									mapManager.go2SearchOftenWithHint("搜索", null, FavoritesFragment.Tag, 12);
								}
							}
							break;

						default:
							break;
					}
				}
			});
			customPopupDialog.show();

		}
	}

	/**
	 * An empty selection returns before any dialog; otherwise deletion runs only after the user
	 * confirms.
	 */
	private void onRemoveClicked() {
		if (poiAdapter != null) {
			List<String> checkList = poiAdapter.getCheckedList();
			if (checkList.isEmpty()) {
				return;
			}
		}

		new CustomDialog(getActivity(), mContext.getString(R.string.del_favorite_tip),
				new CustomDialog.OnCallback() {
					@Override
					public void onClick(boolean ok) {
						if (ok) {
							removeCheckedItems();
						}
					}
				}).show();
	}

	@Override
	public void onBackKey() {
		onBackClicked();
	}
}
