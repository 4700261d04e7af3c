/*
 * Builds the navigation-settings screen by inflating a layout and handing it to a
 * SettingNavigateViewController, which receives the map mediator, the root view and a back
 * callback before createView runs. The controller's back button and the hardware back key both end
 * in mapManager.back(), and each resume asks the controller to run checkHover again.
 */
package com.qihoo.msearch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.SettingNavigateViewController;
import com.qihoo.msearch.map.R;

public class SettingNavigateFragment extends BaseFragment{

    public final static String Tag = "SettingNavigateFragment";
    SettingNavigateViewController settingInfoViewController;

    @Override
    public View onCreateView(LayoutInflater inflate,
                             ViewGroup vg, Bundle savedInstanceState) {
        super.onCreateView(inflate,vg,savedInstanceState);
        ViewGroup root = (ViewGroup)inflate.inflate(R.layout.fragment_settting_navigate, null);

        settingInfoViewController = new SettingNavigateViewController();
        settingInfoViewController.setMediator(mapManager.getMapMediator());
        settingInfoViewController.setMainView(root);
        settingInfoViewController.createView();
        settingInfoViewController.setOnBackClickListener(new SettingNavigateViewController.OnBackClickListener() {
            @Override
            public void onClicked() {
                onBackClicked();
            }
        });
        View tint = root.findViewById(R.id.tint_view);
        // From API 23 on, the status bar is transparent with dark icons; older versions get a
        // solid colour instead, and the tint view is given a top margin so it sits below the
        // status bar.
        ImmersionBar.with(this).statusBarColor(android.os.Build.VERSION.SDK_INT >= 23?R.color.transparent:R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tint).init();

        return root;
    }

    private void onBackClicked(){
        // With no mapManager, the back request is silently ignored.
        if (mapManager != null) {
            mapManager.back();
        }
    }

    @Override
    public void onBackKey(){
        onBackClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume that happens before onCreateView has built the
        // controller.
        if (settingInfoViewController!=null) {
            settingInfoViewController.checkHover();
        }
    }
}
