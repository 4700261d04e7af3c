/*
 * Shows the user's saved home and company addresses, lets either be added, changed or cleared, and
 * starts a route to a saved one. updateView reads the shortcut map from HistoryManager into
 * shortCutItems and the two cached items. The click handlers and edit menus use those cached
 * values to decide whether to offer setup or routing, so they depend on updateView having run
 * first. Every click except back first checks the network and shows a settings dialog when it is
 * down. Login and history sync events, received on two event buses, redraw the login prompt and
 * the address rows while the page is visible.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.msearch.view.CustomPopupDialog;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的常用地址。
 */
public class OftenAddressFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Passed as the source tag to every mapManager navigation call and used as the key of the
     * second event bus this fragment registers on.
     */
    public static final String Tag="OftenAddressFragment";

    private View iv_home_edit;
    private TextView tv_home_set;
    private TextView tv_home;
    private View tv_home_root;
    /**
     * Cached entry under the "home" key, refreshed by updateView; null means no home is set, which
     * switches the row text and the edit menu to their setup form.
     */
    private SearchHistoryItem searchHistoryItem_home;

    private View iv_gongsi_edit;
    private TextView tv_gongsi_set;
    private TextView tv_gongsi;
    private View tv_gongsi_root;
    /**
     * Company counterpart of searchHistoryItem_home, read from the "company" key.
     */
    private SearchHistoryItem searchHistoryItem_gongsi;
    /**
     * Never null after updateView, because a null result from HistoryManager is replaced by an
     * empty map; the shortcut click handlers rely on this to call get without a check.
     */
    private HashMap<String,SearchHistoryItem> shortCutItems;
    /**
     * Container for the not-logged-in prompt; both login methods skip their work when the layout
     * has no such view.
     */
    private ViewGroup ll_no_login;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering on the shared bus and on the bus keyed by Tag lets the onEventMainThread
        // handlers receive events from either; onDestroy unregisters from both.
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
        setContentView(R.layout.fragment_often_address);
        View tintview = $(R.id.tint_view);
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT>=23?R.color.transparent:R.color.status_bar_color_nomap).statusBarDarkFont(true)
                .titleBarMarginTop(tintview)
                .init();
        // initView must run before updateView and initLoginListener, since both read the view
        // fields it fills; refreshLoginAccount comes last so it sets the visibility of a prompt
        // that already exists.
        initView();
        updateView();
        initLoginListener(inflater);
        refreshLoginAccount();
        return getContentView();
    }

    /**
     * Only refreshes while the fragment is visible; events arriving otherwise are not stored here.
     */
    public void onEventMainThread(ApplicationEvents.SynLoginSuccessEvent event) {
        if (isVisible()) {
            refreshLoginAccount();
        }
    }
    public void onEventMainThread(ApplicationEvents.SynQueryHistoryEvent event){
        if(isVisible()){
            updateView();
        }
    }

    /**
     * Inflates the login prompt into ll_no_login once per view creation. Its button starts login,
     * and the later SynLoginSuccessEvent hides the prompt through refreshLoginAccount.
     */
    protected void initLoginListener(LayoutInflater inflater) {
        if (ll_no_login != null) {
            View subview = inflater.inflate(R.layout.no_login_with_image, null);
            TextView tv_content = (TextView)subview.findViewById(R.id.content);
            tv_content.setText(getResources().getString(R.string.no_login_oftenaddress));
            View confirm_btn = subview.findViewById(R.id.confirm_btn);
            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginUtils.Instance().login(getActivity());
                }
            });
            ll_no_login.addView(subview);
        }
    }

    /**
     * Shows the prompt when lastAccountName is null or empty and hides it for any non-empty name.
     */
    private void refreshLoginAccount() {
        if (ll_no_login != null) {
            if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
            ll_no_login.setVisibility(View.VISIBLE);
            }else {
                ll_no_login.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up views through $ on the layout set in onCreateView and routes the back button, both
     * row roots and both edit icons to this fragment's onClick.
     */
    protected void initView(){
        ll_no_login = (ViewGroup) $(R.id.ll_no_login);
        $(R.id.back).setOnClickListener(this);
        ((TextView)$(R.id.tv_title)).setText("我的常用地址");
        tv_home_root=$(R.id.tv_home_root);
        tv_home_root.setOnClickListener(this);
        iv_home_edit=$(R.id.iv_home_edit);
        iv_home_edit.setOnClickListener(this);
        tv_home_set=(TextView) $(R.id.tv_home_set);
        tv_home=(TextView) $(R.id.tv_home);
        tv_gongsi_root=$(R.id.tv_company_root);
        tv_gongsi_root.setOnClickListener(this);
        iv_gongsi_edit=$(R.id.iv_company_edit);
        iv_gongsi_edit.setOnClickListener(this);
        tv_gongsi_set=(TextView) $(R.id.tv_company_set);
        tv_gongsi=(TextView) $(R.id.tv_company);
    }

    protected void updateView(){
        // Rebuilds both rows from the stored shortcuts each time it runs, which is why it is also
        // called after a delete and on history sync.
        shortCutItems= HistoryManager.getHistoryManager().getShortCutItems();
        if (shortCutItems==null)shortCutItems=new HashMap<String, SearchHistoryItem>();
        searchHistoryItem_home=shortCutItems.get("home");
        searchHistoryItem_gongsi=shortCutItems.get("company");
        String title;
        String detail;
        title="家";
        detail="设置并开始使用";
        // A set address shows its POI name in the map colour, and an unset one shows the setup
        // hint in grey. The edit icon is made visible in both branches, so its menu is always
        // reachable.
        if(searchHistoryItem_home!=null){
            detail=searchHistoryItem_home.poiInfo.name;
            tv_home.setText(title);
            iv_home_edit.setVisibility(View.VISIBLE);
            tv_home_set.setText(detail);
            tv_home_set.setTextColor(getActivity().getResources().getColor(R.color.default_map_color));
        }else {
            tv_home.setText(title);
            iv_home_edit.setVisibility(View.VISIBLE);
            tv_home_set.setText(detail);
            tv_home_set.setTextColor(getActivity().getResources().getColor(R.color.grey_text));
        }
        title="公司";
        detail="设置并开始使用";
        if (searchHistoryItem_gongsi!=null){
            detail=searchHistoryItem_gongsi.poiInfo.name;
            tv_gongsi.setText(title);
            iv_gongsi_edit.setVisibility(View.VISIBLE);
            tv_gongsi_set.setText(detail);
            tv_gongsi_set.setTextColor(getActivity().getResources().getColor(R.color.default_map_color));
        }else {
            tv_gongsi.setText(title);
            iv_gongsi_edit.setVisibility(View.VISIBLE);
            tv_gongsi_set.setText(detail);
            tv_gongsi_set.setTextColor(getActivity().getResources().getColor(R.color.grey_text));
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
                // alertDialog is the field assigned below, which already holds this dialog by the
                // time its button can be pressed.
                alertDialog.dismiss();
            }
        });

        // A new dialog is created only when none is showing, so repeated taps while offline do not
        // stack dialogs.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = builder.create();
            alertDialog.show();
        }
    }
/*-----------------------------------点击事件处理---------------------------------------------*/
    @Override
    public void onClick(View v) {
        // Back is handled before the network check so the page can be left while offline; every
        // other view id needs a connection first.
        if(v.getId() == R.id.back) {
            onBackClicked();

        }else{
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                showNetWorkError();
                return;
            }
            if(v.getId()==R.id.iv_home_edit){
                onHomeEditClicked(v);
            }else if(v.getId()==R.id.iv_company_edit){
                onCompanyEditClicked(v);

            }else if(v.getId()==R.id.tv_home_root){
                onHomeShortCutClicked();

            }else if(v.getId()==R.id.tv_company_root) {
                onCompanyShortCutClicked();
            }
        }
    }
    /**
     * The menu lists modify and delete when a home is set, otherwise only add, with cancel always
     * last. Case 0 opens the address search for both add and modify and does nothing when
     * mapManager is null. Case 1 stores null under "home" and calls updateView so the row returns
     * to its setup hint.
     */
    protected void onHomeEditClicked(View v){
        List<String> stringList = new ArrayList<String>();
        if(searchHistoryItem_home!=null){
            stringList.add("修改住址");
            stringList.add("删除住址");
        }else{
            stringList.add("添加住址");
        }
        stringList.add("取消");
        CustomPopupDialog dialog=new CustomPopupDialog(getActivity(),stringList,
                new CustomPopupDialog.ClickOk() {
                    @Override
                    public void onClick(int clickId) {
                        switch (clickId) {
                        case 0:
                            if(mapManager!=null){
                                DotUtils.onEvent("gohome_xg_route");
                                mapManager.go2SearchOftenWithHint("输入住址",null,Tag,10);
                            }
                            break;
                        case 1:
                            HistoryManager.getHistoryManager().saveShortCutItem("home", null);
                            updateView();
                            break;

                        default:
                            break;
                        }
                    }


                });
        dialog.show();
    }
    /**
     * Same menu and actions as onHomeEditClicked, applied to the "company" key with its own event
     * name, search hint and the value 11 in place of 10.
     */
    protected void onCompanyEditClicked(View v){
        List<String> stringList = new ArrayList<String>();
        if(searchHistoryItem_gongsi!=null){
            stringList.add("修改公司地址");
            stringList.add("删除公司地址");
        }else{
            stringList.add("添加公司地址");
        }
        stringList.add("取消");
        CustomPopupDialog dialog=new CustomPopupDialog(getActivity(),stringList,
                new CustomPopupDialog.ClickOk() {
                    @Override
                    public void onClick(int clickId) {
                        switch (clickId) {
                        case 0:
                            if(mapManager!=null){
                                DotUtils.onEvent("gocompany_xg_route");
                                mapManager.go2SearchOftenWithHint("输入公司地址",null,Tag,11);
                            }
                            break;
                        case 1:
                            HistoryManager.getHistoryManager().saveShortCutItem("company", null);
                            updateView();
                            break;

                        default:
                            break;
                        }
                    }
                });
        dialog.show();
    }
    /**
     * With no home saved this opens the same search as the edit menu; otherwise it compares the
     * saved point with the user's position from the map mediator. Location.distanceBetween takes
     * latitude first, so y is passed as latitude and x as longitude, and it writes the distance in
     * metres to distance[0]. Example: a home 30 m away only shows the nearby toast, while one 800
     * m away is serialised with Gson and handed to go2routine.
     */
    private void onHomeShortCutClicked() {
        SearchHistoryItem poiInfo=shortCutItems.get("home");
        if(poiInfo==null){
            if(mapManager==null)return;
            // 回家的常用地址设置
            mapManager.go2SearchOftenWithHint("输入住址",null,Tag,10);
            DotUtils.onEvent("gohome_set_route");
        }else{
            SearchResult.PoiInfo userPoi = mapManager.getMapMediator().getMyPoi();
            if (userPoi != null) {
                float[] distance = new float [3];
                Location.distanceBetween(userPoi.y, userPoi.x, poiInfo.poiInfo.y, poiInfo.poiInfo.x, distance);
                if(distance[0]<50){
                    ToastUtils.show(getActivity().getApplicationContext(), "家就在您的附近");
                }else {
                    mapManager.go2routine(Tag,new Gson().toJson(poiInfo.poiInfo));
                }
            } else {
                // Without a current position no distance can be computed, so only a failure toast
                // is shown and no route starts.
                ToastUtils.show(getActivity().getApplicationContext(), R.string.my_poi_fail);
            }
        }
    }
    /**
     * Mirrors onHomeShortCutClicked for the company entry, with the same 50 m threshold and its
     * own toast text and event name.
     */
    private void onCompanyShortCutClicked() {
        SearchHistoryItem poiInfo=shortCutItems.get("company");
        if(poiInfo==null){
            if(mapManager==null)return;
            // 去公司的常用地址设置
            mapManager.go2SearchOftenWithHint("输入公司地址",null,Tag,11);
            DotUtils.onEvent("gocompany_set_route");
        }else{
            SearchResult.PoiInfo userPoi = mapManager.getMapMediator().getMyPoi();
            if (userPoi != null) {
                float[] distance = new float [3];
                Location.distanceBetween(userPoi.y, userPoi.x, poiInfo.poiInfo.y, poiInfo.poiInfo.x, distance);
                if(distance[0]<50){
                    ToastUtils.show(getActivity().getApplicationContext(), "公司就在您的附近");
                }else {
                    mapManager.go2routine(Tag,new Gson().toJson(poiInfo.poiInfo));
                }
            } else {
                ToastUtils.show(getActivity().getApplicationContext(), R.string.my_poi_fail);
            }
        }
    }

    /**
     * Navigates to the fragment tagged SettingFragment and does nothing when mapManager is null;
     * the hardware back key takes the same path through onBackKey.
     */
    private void onBackClicked(){
        if(mapManager!=null){
            mapManager.back2Tag("SettingFragment");
        }
    }
    @Override
    public void onBackKey() {
        onBackClicked();
    }
}
