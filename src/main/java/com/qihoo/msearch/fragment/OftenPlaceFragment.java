/*
 * Lists the user's recorded places on a footprint page and lets each entry be opened, routed to or
 * hidden. initView wires three adapter callbacks, then setListAdapter fills the adapter. The items
 * come from the map mediator's full place list when the TestValue isAllPlace flag is on, or from
 * HistoryManager's items of kind kPlaceUnknown when it is off. Deleting hides an entry in
 * HistoryManager rather than dropping it from storage, and is refused while the full list is
 * shown.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.msearch.base.adapter.OftenPlaceAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CustomDialog;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

/**
 * 足迹页面。
 */
public class OftenPlaceFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Passed as the source tag to mapManager navigation calls and used as the key of the second
     * event bus this fragment registers on.
     */
    public static final String Tag = "OftenPlaceFragment";

    private OftenPlaceAdapter poiAdapter;
    private ListView lv_poi_list;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers on the shared bus and the Tag bus in the same way as the address page;
        // onDestroy unregisters both.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater,container,savedInstanceState);
        setContentView(R.layout.fragment_often_place);
        // Any exception during status bar setup or list binding is printed and dropped, so the
        // content view is still returned, possibly with an empty list.
        try {
            View tintview = $(R.id.tint_view);
            ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= 23 ? R.color.transparent : R.color.status_bar_color_nomap).statusBarDarkFont(true)
                    .titleBarMarginTop(tintview)
                    .init();
            initView();
            DotUtils.onEvent("sh_footprint");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getContentView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.back){
            onBackClicked();
        }
    }
    protected void initView(){
        $(R.id.back).setOnClickListener(this);
        lv_poi_list=(ListView) $(R.id.detail_listView01);
        poiAdapter=new OftenPlaceAdapter();
        poiAdapter.setOnItemClickListener(new OftenPlaceAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(MapMediator.OftenItem oftenItem) {
                // A tap converts the place to a POI with MapMediator.Often2Poi and opens its
                // detail page with null as the second argument.
                SingleAndDetailInfo singleAndDetailInfo=SingleAndDetailInfo.buildSearchInfo(MapMediator.Often2Poi(oftenItem), null);
                mapManager.go2SingleAndDetail(Tag, singleAndDetailInfo);
                DotUtils.onEvent("cl_footprint");
            }
        });
        poiAdapter.setOnItemLongClickListener(new OftenPlaceAdapter.OnItemLongClickListener() {
            @Override
            public void OnLongClickListener(final MapMediator.OftenItem oftenItem) {
                // In all-places mode the list comes from the map mediator instead of
                // HistoryManager, so deletion is declined with a toast.
                if(TestValue.getInstance().isAllPlace()){
                    ToastUtils.show("查看所有足迹状态下，不提供删除");
                }else {
                    new CustomDialog(getActivity(), mContext.getString(R.string.del_often_tip), new CustomDialog.OnCallback() {

                        @Override
                        public void onClick(boolean result) {
                            // On confirm the entry is removed from the adapter and marked
                            // invisible in HistoryManager; both calls identify the place by its
                            // time value.
                            if (result) {
                                if (poiAdapter != null)
                                    poiAdapter.removeOftenItem(oftenItem.time);
                                HistoryManager.getHistoryManager().updateOftenVisisble(false, oftenItem.time);
                                DotUtils.onEvent("cl_del_footprint");
                            }
                        }
                    }).show();
                }
            }
        });
        poiAdapter.setOnHereClickListener(new OftenPlaceAdapter.OnHereClickListener() {
            @Override
            public void onHereClickListener(MapMediator.OftenItem oftenItem) {
                // The here button serialises the converted POI to JSON with Gson, the same form
                // the address page passes to go2routine. It skips routing when mapManager is null,
                // but the click event is logged either way.
                String poiInfoResult = new Gson().toJson(MapMediator.Often2Poi(oftenItem));
                if(mapManager!=null) {
                    mapManager.go2routine(Tag,poiInfoResult);
                }
                DotUtils.onEvent("cl_nav_footprint");
            }
        });
        setListAdapter();
    }

    /**
     * The adapter is attached even when no places are found, which leaves the list empty. When
     * items exist, the current position from getMyPoi is converted with MapUtil.getLatLng and
     * passed to the adapter with them. Any exception is printed and the list is left as it was.
     */
    private void setListAdapter() {
        try {
            if(lv_poi_list != null) {
                List<MapMediator.OftenItem> mOftenPlaces = null;
                if (TestValue.getInstance().isAllPlace()) {
                    mOftenPlaces = mapManager.getMapMediator().getOftenPlaces();
                } else {
                    mOftenPlaces = HistoryManager.getHistoryManager().getOftenItems(QUserPlace.kPlaceUnknown);
                }
                if (mOftenPlaces != null) {
                    SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
                    LatLng myCoodinate = MapUtil.getLatLng(mypoi);
                    poiAdapter.setItems(myCoodinate,mOftenPlaces);
                }
                lv_poi_list.setAdapter(poiAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
 /*-----------------------------------弹出网络错误提示对话框-------------------------------------*/
    Dialog alertDialog;

    @SuppressLint("NewApi")
    private void showNetWorkError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("网络设置");
        builder.setMessage(R.string.network_unavailable);
        builder.setNegativeButton("打开网络设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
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
     * Goes back through mapManager.back, unlike the address page, which returns to a named tag;
     * nothing happens when mapManager is null.
     */
    private void onBackClicked(){
        if(mapManager!=null){
            mapManager.back();
        }
    }
    @Override
    public void onBackKey() {
        onBackClicked();
    }
}
