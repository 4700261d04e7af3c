/*
 * Shows the saved parking-history entries in a paged list and lets the user open one, route to it,
 * or delete entries; entries with unreadable names or addresses are fixed up by reverse geocoding
 * in the background. onCreateView sets up the status bar, then initView wires the views and the
 * adapter callbacks and fills the list from HistoryManager through setListAdapter. Event-bus
 * events re-run refreshLoginAccount on login and setListAdapter on a parking sync. The isEdit flag
 * is shared state: it blocks item taps, turns the bottom button from "add" into "delete checked",
 * and decides how removeLocItems updates the screen. Deletion always passes through a confirmation
 * dialog, then removes entries locally when no account name is set, or on the server first and
 * then locally when there is one.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.adapter.ParkingHistoryAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.bean.PageMore;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.GeocoderAddress;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.QSRSelfHistory;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastLogs;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.msearch.view.CustomDialog;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ParkingHistoryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used as the name of a dedicated event bus and as the source tag passed to every mapManager
     * navigation call.
     */
    public static final String Tag = "ParkingHistoryFragment";

    private View foot_ending;
    private View foot_loading;
    private ListView lv_poi_list;
    private ParkingHistoryAdapter poiAdapter;
    private View lv_poi_line;
    private TextView tv_bottom;
    /**
     * STATE_LOADING while the footer is shown and a server page is pending, STATE_FINISHED
     * afterwards. The scroll listener skips requests while loading; the field starts null, which
     * is not STATE_LOADING, so the first scroll to the end can trigger a request.
     */
    private PageMore pageMoreState;
    private TextView tv_tips;
    /**
     * True while the list is in multi-select delete mode. It is flipped by onEditClicked and reset
     * by removeLocItems once the last entry is gone.
     */
    private boolean isEdit = false;
    private TextView tv_edit;
    /**
     * Holds the last network dialog, so showNetWorkError does not open a second one while it is
     * showing and its settings button can dismiss it.
     */
    Dialog alertDialog;
    private ViewGroup ll_no_login;

    public ParkingHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers on both the default bus and the bus named Tag. onDestroy must unregister from
        // both, or the fragment keeps receiving events after it is destroyed.
        QEventBus.getEventBus().register(this);
        QEventBus.getEventBus(Tag).register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(Tag).unregister(this);
    }

    public void onEventMainThread(ApplicationEvents.SynLoginSuccessEvent event) {
        // Only refreshes the login overlay while the fragment is visible. A hidden fragment
        // catches up when onCreateView calls refreshLoginAccount.
        if (isVisible()) {
            refreshLoginAccount();
        }
    }

    public void onEventMainThread(ApplicationEvents.SynParkingHistoryEvent event) {
        // isEnterFragment is inherited; the list is rebuilt from HistoryManager only once the
        // fragment has been entered.
        if (isEnterFragment) {
            setListAdapter();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.fragment_parking_history);
        // Any failure during setup is swallowed and the content view is still returned, possibly
        // only partly wired.
        try {
            DotUtils.onEvent("sh_parkhistory_i");
            View tint = $(R.id.tint_view);
            // On API 23 and above the status bar is transparent with dark icons; older devices get
            // a fixed colour. titleBarMarginTop pushes the tint view down below the status bar.
            ImmersionBar.with(this)
                    .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)
                    .statusBarDarkFont(true)
                    .titleBarMarginTop(tint)
                    .init();

            // Must run before initLoginListener and refreshLoginAccount, because they read
            // ll_no_login and tv_edit, which initView assigns.
            initView();

            initLoginListener(inflater);
            refreshLoginAccount();

            // The stored flag is set right after the call, so dealAutoStartLogic runs only while
            // the preference is still false, normally on the first open.
            if (!SpUtils.getBoolean("sp_auto_start", "key_auto_start_history", false)) {
                dealAutoStartLogic();
                SpUtils.setBoolean("sp_auto_start", "key_auto_start_history", true);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return getContentView();
    }

    protected void initLoginListener(LayoutInflater inflater) {
        // Inflates the login prompt into the ll_no_login container, if it exists. Setting a null
        // click listener still makes the prompt clickable, so taps on it are consumed instead of
        // reaching the list underneath.
        if (ll_no_login != null) {
            View subview = inflater.inflate(R.layout.no_login_with_image, null);
            subview.setOnClickListener(null);
            TextView content = (TextView) subview.findViewById(R.id.content);
            content.setText(R.string.no_login_parking);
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

    private void refreshLoginAccount() {
        if (ll_no_login != null) {
            // An empty lastAccountName is how this class decides "logged out" everywhere. In that
            // case the overlay covers the list and editing is hidden. When logged in, only the
            // overlay is hidden; tv_edit is left to setListAdapter.
            if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
                ll_no_login.setVisibility(View.VISIBLE);
                tv_edit.setVisibility(View.GONE);
            } else {
                ll_no_login.setVisibility(View.GONE);
            }
        }
    }

    private void dealAutoStartLogic() {
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Any id that is not handled above falls to the last branch, which
        // only shows the network dialog when the device is offline.
        if (v.getId() == R.id.back) {
            onBackClicked();
        } else if (v.getId() == R.id.tv_edit) {
            onEditClicked();
        } else if (v.getId() == R.id.tv_bottom) {
            onAddClicked();
        } else if (v.getId() == R.id.ll_tab_tips) {
            if (mapManager != null)
                mapManager.go2Webview(Tag, "http://maps.example/cms/map/subject/parktips.html");
        } else {
            if (!NetworkUtils.isNetworkAvailable(getActivity()))
                showNetWorkError();
        }
    }

    protected void initView() {
        $(R.id.back).setOnClickListener(this);
        $(R.id.ll_tab_tips).setOnClickListener(this);

        tv_bottom = (TextView) $(R.id.tv_bottom);
        tv_bottom.setOnClickListener(this);
        ll_no_login = (ViewGroup) $(R.id.ll_no_login);
        tv_edit = (TextView) $(R.id.tv_edit);
        tv_edit.setOnClickListener(this);

        tv_tips = (TextView) $(R.id.tv_tips);
        lv_poi_list = (ListView) $(R.id.detail_listView01);
        lv_poi_line = $(R.id.detail_lineView01);

        // The footer is built once and reused; addFooterView and removeFooterView attach and
        // detach it around each server request.
        foot_loading = getLoadingFooter();

        poiAdapter = new ParkingHistoryAdapter();
        poiAdapter.setOnItemClickListener(new ParkingHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, FavoritesItem item) {
                // Taps outside edit mode open the entry's detail page. In edit mode they are
                // ignored here.
                if (!isEdit) {
                    DotUtils.onEvent("cl_parkhistory_i");
                    SingleAndDetailInfo singleAndDetailInfo = SingleAndDetailInfo.buildWithFrequencyAddress(item);
                    mapManager.go2SingleAndDetail(Tag, singleAndDetailInfo);
                }
            }
        });

        poiAdapter.setOnItemLongClickListener(new ParkingHistoryAdapter.OnItemLongClickListener() {
            @Override
            public void OnLongClickListener(int position, FavoritesItem item) {
                // A long press outside edit mode deletes just that one entry. It wraps the entry
                // in a one-element check list and uses the same confirmation path as a batch
                // delete.
                if (!isEdit) {
                    List<ParkingHistoryAdapter.checkInfo> checkList = new ArrayList<ParkingHistoryAdapter.checkInfo>();
                    checkList.add(new ParkingHistoryAdapter.checkInfo(item.id, item.hash_id));
                    removeCheckedItems(checkList);
                }
            }
        });

        poiAdapter.setOnCheckClickListener(new ParkingHistoryAdapter.OnCheckClickListener() {
            @Override
            public void onCheckClickListener() {
                // Each check change re-colours the bottom delete button.
                checkBottomTextColor();
            }
        });

        poiAdapter.setOnHereClickListener(new ParkingHistoryAdapter.OnHereClickListener() {
            @Override
            public void onHereClickListener(int position, SearchResult.PoiInfo poiInfo) {
                if (!isEdit) {
                    // go2routine takes a string, so the POI is serialised to JSON with Gson before
                    // routing to it.
                    String json = new Gson().toJson(poiInfo);
                    if (mapManager != null)
                        mapManager.go2routine(Tag, json);

                }
            }
        });

        lv_poi_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when the last row is visible, for example first 15 + visible 5 == total
                // 20. It is skipped while a page is loading or the device is offline.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && pageMoreState != PageMore.STATE_LOADING && NetworkUtils.isNetworkAvailable(view.getContext())) {
                    requestMoreItems();
                }
            }

        });
        setListAdapter();
    }

    private void setListAdapter() {
        // Reads the stored items; checkParkingItems also switches between the list and the empty
        // tip. The adapter gets the user's current position from the map mediator together with
        // the items. The adapter is attached even when there are no items, but geocoding starts
        // only when there are some. Exceptions, such as a null mapManager, are swallowed.
        try {
            LinkedList<FavoritesItem> items = checkParkingItems(true);
            if (items != null) {
                SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                LatLng myLatLng = MapUtil.getLatLng(myPoi);
                poiAdapter.setData(myLatLng, items);
            }
            lv_poi_list.setAdapter(poiAdapter);
            if (tv_edit != null) {
                tv_edit.setVisibility(items != null ? View.VISIBLE : View.GONE);
            }
            if (items != null) {
                initAllGeocoder(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addFooterView() {
        if (lv_poi_list != null) {
            // The state is set to loading before the footer is added, so scroll callbacks caused
            // by the footer itself do not start a second request.
            pageMoreState = PageMore.STATE_LOADING;
            lv_poi_list.addFooterView(foot_loading);
        }
    }

    private void removeFooterView() {
        if (lv_poi_list != null) {
            // Called from both the success path (in its finally block) and the failure path, so
            // the loading state can never stay stuck.
            lv_poi_list.removeFooterView(foot_loading);
            pageMoreState = PageMore.STATE_FINISHED;
        }
    }


    public void requestMoreItems() {
        try {
            if (poiAdapter != null) {
                // When logged out, paging only reveals data the adapter already holds. When logged
                // in, the adapter first shows any local pages it has not shown yet (pageIndex + 1
                // < contentPage); only after that is a server page fetched.
                if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
                    if (poiAdapter.needMore()) {
                        poiAdapter.morePage();
                    }
                } else {
                    if (poiAdapter.needRequestPage()) {
                        final int contentCount = poiAdapter.getContentCount();
                        final int contentPage = poiAdapter.getContentPage();
                        int pageIndex = poiAdapter.getPageIndex();
                        if (pageIndex + 1 < contentPage) {
                            poiAdapter.morePage();
                        } else {
                            // With a page size of 20, modulus equals contentCount only below 20,
                            // so fewer than 20 held entries never triggers a server request. For
                            // example, 45 entries gives modulus 5: the next server page starts
                            // with 5 entries already held, which the loop below skips.
                            final int modulus = contentCount % 20; //根据当前数据量取模，跳过已加载的条目
                            if (modulus != contentCount) {
                                String page;
                                // Page numbers traced for contentPage 3: pageIndex 2 requests "4",
                                // and pageIndex 3 also requests "4".
                                if (pageIndex < contentPage) {
                                    page = "" + (pageIndex + 1 + 1);
                                } else {
                                    page = "" + (pageIndex + 1);
                                }
                                addFooterView();
                                FavoriteSyn.Instance().getParkingList(page, new HttpXUtils3.OnCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            MyFavorite.SynParkingResult ret = new Gson().fromJson(result, MyFavorite.SynParkingResult.class);
                                            if (ret != null && ret.data != null) {
                                                int total = StringUtils.toInt(ret.total);
                                                List<FavoritesItem> favoritesItems = new LinkedList<FavoritesItem>();
                                                // Starts at modulus to skip entries already held.
                                                // Each new item is also saved to local history. If
                                                // the page has modulus or fewer entries, nothing is
                                                // added, but morePage still runs.
                                                for (int i = modulus; i < ret.data.size(); i++) {
                                                    MyFavorite.ParkingInfo subdata = ret.data.get(i);
                                                    FavoritesItem item = MyFavorite.ParkingInfo_2_FavoriteItem(subdata);
                                                    favoritesItems.add(item);
                                                    HistoryManager.getHistoryManager().saveParkingItemOnly(item, false);
                                                }
                                                poiAdapter.setTotalCount(total);
                                                poiAdapter.addData(favoritesItems);
                                                poiAdapter.morePage();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Guarantees the footer is removed even when parsing
                                            // throws.
                                            removeFooterView();
                                        }
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        LogUtils.d(error);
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
     * The footer is 50 dp tall, converted to pixels. It uses AbsListView.LayoutParams because
     * ListView footers need that type.
     */
    private View getLoadingFooter() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.list_loading, null);
        TextView loading_text = (TextView) view.findViewById(R.id.loading_hint);
        loading_text.setText("正在加载更多结果...");
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50.0F));
        view.setLayoutParams(layoutParams);
        return view;
    }

    private void initAllGeocoder(final LinkedList<FavoritesItem> items) {
        // Hands the loop to DataMgrUtils.setThreadLooper and does nothing when mContext is null.
        // Only items whose name or address MapUtil judges bad are reverse geocoded.
        if (mContext != null) {
            DataMgrUtils.setThreadLooper(new Runnable() {
                @Override
                public void run() {
                    for (final FavoritesItem item : items) {
                        if (MapUtil.isBadAddress(mContext, item.poiInfo.name)
                                || MapUtil.isBadAddress(mContext, item.poiInfo.address)) {
                            // LatLng takes the stored y as its first argument and x as its second.
                            LatLng latLng = new LatLng(item.poiInfo.y, item.poiInfo.x);
                            new GeocoderAddress(mContext, latLng, new GeocoderAddress.OnGeocoderListener() {
                                @Override
                                public void onSuccess(QHAddress qhAddress) {
                                    if (qhAddress != null) {
                                        // The item is updated in place, then the change is pushed
                                        // out: to the mediator's recent parking if the hash_id
                                        // matches, and to local history, the adapter and the QSR
                                        // record inside lockScope/unlockScope. The sync update
                                        // runs after the unlock.
                                        try {
                                            item.poiInfo.name = qhAddress.getFormatedLocation();
                                            item.poiInfo.address = qhAddress.getFormatedAddress();
                                            if(mapManager != null && mapManager.getMapMediator().parkingItem != null
                                                    && TextUtils.equals(item.hash_id,mapManager.getMapMediator().parkingItem.hash_id)) {
                                                mapManager.getMapMediator().updateRecentParking(item.poiInfo);
                                            }
                                            lockScope();
                                            HistoryManager.getHistoryManager().updateParkingItemOnly(item);
                                            if (poiAdapter != null)
                                                poiAdapter.updateData(item);

                                            MapMediator.updateQSRAddress(item);
                                            unlockScope();
                                            MapMediator.updateSyncParking(item);
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(int error) {
                                    // Failures are only logged. The item keeps its old text and is
                                    // geocoded again the next time setListAdapter runs.
                                    System.out.println("GeocoderAddress onFailed：" + error);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    public LinkedList<FavoritesItem> checkParkingItems(boolean isFirst) {
        LinkedList<FavoritesItem> favoritesItems;
        // true reads from stored history; false re-checks the adapter's current items, as after a
        // delete or an edit toggle. An empty list is turned into null and the empty tip is shown,
        // so callers treat null as "no entries".
        if (isFirst) {
            favoritesItems = HistoryManager.getHistoryManager().getParkingItems();
        } else {
            favoritesItems = poiAdapter.getItems();
        }
        if (favoritesItems != null && favoritesItems.size() > 0) {
            lv_poi_list.setVisibility(View.VISIBLE);
            lv_poi_line.setVisibility(View.VISIBLE);
            tv_tips.setVisibility(View.GONE);
        } else {
            lv_poi_list.setVisibility(View.GONE);
            lv_poi_line.setVisibility(View.GONE);
            tv_tips.setVisibility(View.VISIBLE);
            favoritesItems = null;
        }
        return favoritesItems;
    }


    /**
     * The themed AlertDialog.Builder constructor needs a newer API level, hence the lint
     * suppression. A dialog is created only when none is showing, so repeated offline taps do not
     * stack dialogs. Its button opens the Wi-Fi settings.
     */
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
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_WIFI_SETTINGS);
                        getActivity().startActivity(intent);
                        alertDialog.dismiss();
                    }
                });
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = builder.create();
            alertDialog.show();
        }
    }



    /**
     * In edit mode, back only leaves edit mode instead of leaving the screen; onBackKey routes
     * here as well.
     */
    private void onBackClicked() {
        if (isEdit) {
            onEditClicked();
        } else {
            if(mapManager != null)
                mapManager.back();
        }
    }

    private void removeLocItems(List<ParkingHistoryAdapter.checkInfo> checkList) {
        // Each hash_id is also read as a long timestamp, and the matching QSRSelfHistory record is
        // deleted unless the value is 0. Errors there are swallowed, so the HistoryManager removal
        // below still runs.
        List<String> idList = new ArrayList<String>();


        try {
            QSRSelfHistory historyRecords = QSRSelfHistory.getInstance(AppGlobal.getBaseApplication());
            for (int i = 0; i < checkList.size(); i++) {
                ParkingHistoryAdapter.checkInfo info = checkList.get(i);
                String hash_id = info.hash_id;
                idList.add(hash_id);
                long timestamp = StringUtils.toLong(hash_id);
                if (timestamp != 0L) {
                    historyRecords.delRecord(timestamp);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        HistoryManager.getHistoryManager().removeParkingItems(idList);
        // In edit mode, the checks are cleared. If entries remain, the delete button stays visible
        // but greyed. If the list is now empty, edit mode ends and the bottom button and the edit
        // label get their add-mode look back.
        if (isEdit) {
            poiAdapter.clearCheckedData();
            poiAdapter.clearCheckedList();
            poiAdapter.notifyDataSetChanged();
            LinkedList<FavoritesItem> favoritesItems = checkParkingItems(false);
            if (favoritesItems != null) {
                tv_bottom.setBackgroundResource(R.drawable.corner_bg_light_gray);
                tv_bottom.setVisibility(View.VISIBLE);
            } else {
                isEdit = false;
                tv_bottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_favorite, 0, 0, 0);
                tv_bottom.setBackgroundResource(R.drawable.selector_rect_style);
                tv_bottom.setVisibility(View.GONE);
                if (poiAdapter != null)
                    poiAdapter.setEdit(isEdit);
                tv_edit.setText("编辑");
                tv_edit.setVisibility(View.GONE);
            }
        } else {
            // Outside edit mode, only the long-press path reaches here, and it always passes a
            // single entry, so get(0) is the whole list.
            poiAdapter.removeCheckedData(checkList.get(0).hash_id);
            poiAdapter.notifyDataSetChanged();

            LinkedList<FavoritesItem> favoritesItems = checkParkingItems(false);
            if (favoritesItems == null) {
                tv_edit.setVisibility(View.GONE);
            }
        }
    }

    private void removeSynItems(final List<ParkingHistoryAdapter.checkInfo> checkList) {
        // The ids are joined with commas, for example ids 3, 7 and 9 become "3,7,9".
        String far_id = "";
        for (int i = 0; i < checkList.size(); i++) {
            if (i > 0) {
                far_id += ",";
            }
            far_id += checkList.get(i).id;
        }
        FavoriteSyn.Instance().delParkingItem(far_id, new HttpXUtils3.OnCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    MyFavorite.FavoriteMsg ret = new Gson().fromJson(result, MyFavorite.FavoriteMsg.class);
                    if (ret != null) {
                        // Local entries are removed whatever errno is; a non-zero errno also shows
                        // errmsg. A null parse result removes nothing.
                        if (TextUtils.equals(ret.errno, "0")) {
                            removeLocItems(checkList);
                        } else {
                            removeLocItems(checkList);
                            ToastLogs.show(ret.errmsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // A network failure only shows a toast and leaves the local entries in place.
                ToastLogs.show(error);
            }
        });
    }

    private void removeCheckedItems(final List<ParkingHistoryAdapter.checkInfo> checkList) {
        // An empty check list opens no dialog. After confirmation, the "deleted" toast appears at
        // once, before any server reply.
        if (!checkList.isEmpty()) {
            CustomDialog dialog = new CustomDialog(
                    getActivity(),
                    mContext.getString(R.string.del_parking_tip),
                    "删除", "取消",
                    new CustomDialog.OnCallback() {
                        @Override
                        public void onClick(boolean flag) {
                            if (flag) {
                                if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
                                    removeLocItems(checkList);
                                } else {
                                    removeSynItems(checkList);
                                }
                                ToastUtils.show("已删除！");
                            }
                        }
                    });
            dialog.show();
        }
    }


    /**
     * The delete button is grey while nothing is checked and uses the normal style once anything
     * is checked.
     */
    private void checkBottomTextColor() {
        if (poiAdapter != null) {
            List<ParkingHistoryAdapter.checkInfo> checkList = poiAdapter.getCheckedList();
            if (checkList.isEmpty()) {
                tv_bottom.setBackgroundResource(R.drawable.corner_bg_light_gray);
            } else {
                tv_bottom.setBackgroundResource(R.drawable.selector_rect_style);
            }
        }
    }

    private void onEditClicked() {
        // Toggles only when the list has entries. Leaving edit mode hides the bottom button and
        // restores its add icon; entering edit mode shows it without the icon as the delete
        // button. The check list is cleared both ways, so selections never carry over.
        LinkedList<FavoritesItem> favoritesItems = checkParkingItems(false);
        if (favoritesItems != null) {
            isEdit = !isEdit;
            if (!isEdit) {
                tv_edit.setText("编辑");
                tv_bottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_favorite, 0, 0, 0);
                tv_bottom.setBackgroundResource(R.drawable.selector_rect_style);
                tv_bottom.setVisibility(View.GONE);
            } else {
                tv_edit.setText("取消");
                tv_bottom.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tv_bottom.setVisibility(View.VISIBLE);
                checkBottomTextColor();
            }
            if (poiAdapter != null) {
                poiAdapter.clearCheckedList();
                poiAdapter.setEdit(isEdit);
            }
        }
    }

    /**
     * tv_bottom does two jobs: outside edit mode it opens the search page, and in edit mode it
     * deletes the checked entries.
     */
    private void onAddClicked() {
        if (!isEdit) {
            if (mapManager != null)
                mapManager.go2SearchOftenWithHint("搜索", null, Tag, 12);
        } else {
            if (poiAdapter != null) {
                removeCheckedItems(poiAdapter.getCheckedList());
            }
        }
    }


    @Override
    public void onBackKey() {
        onBackClicked();
    }


}
