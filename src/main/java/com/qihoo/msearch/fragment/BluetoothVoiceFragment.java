/*
 * Settings screen for the Bluetooth navigation voice style, with two options: detailed (0) and
 * simple (1). The choice is stored under "navi_voice_bluetooth" in SettingManager. On view
 * creation it runs the base setup, inflates its own layout, styles the status bar and marks the
 * saved option as selected. Tapping an option saves it at once and restyles both options. The back
 * button and the back key both return through mapManager.back().
 */
package com.qihoo.msearch.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.listener.MapAudioMgrContainer;
import com.qihoo.msearch.base.utils.MapAudioManager;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;

/**
 * Description:蓝牙声道选择
 */
public class BluetoothVoiceFragment extends BaseFragment implements View.OnClickListener {
    public final static String Tag = "BluetoothVoiceFragment";
    private TextView tv_bluetooth_policy_detail;
    private TextView tv_bluetooth_policy_simple;
    private MapAudioManager mapAudioManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated directly with a null root rather than through setContentView, so the base
        // class's $ lookup returns null for this fragment.
        View contentView = inflater.inflate(R.layout.fragment_bluetooth_voice_choose, null);

        contentView.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.tv_title)).setText("蓝牙声道选择");

        //沉浸式
        View tintView = contentView.findViewById(R.id.tint_view);
        // The status bar is transparent on API 23 and above and uses a fixed colour below that,
        // with dark icons, and the title bar is pushed below it by the tint view's margin.
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= 23 ?R.color.transparent : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tintView)
                .init();

        tv_bluetooth_policy_detail=(TextView)contentView.findViewById(R.id.tv_bluetooth_policy_detail);
        tv_bluetooth_policy_simple=(TextView)contentView.findViewById(R.id.tv_bluetooth_policy_simple);
        // The host activity must implement MapAudioMgrContainer, or this cast throws.
        mapAudioManager =((MapAudioMgrContainer)getActivity()).getMapAudioManager();

        // 0: 详细, 1: 简洁
        int voice = SettingManager.getInstance().getInt("navi_voice_bluetooth", 0);
        if (voice == 0) {
            tv_bluetooth_policy_detail.setSelected(true);
            tv_bluetooth_policy_simple.setSelected(false);
        } else if (voice == 1) {
            tv_bluetooth_policy_detail.setSelected(false);
            tv_bluetooth_policy_simple.setSelected(true);
        }
        tv_bluetooth_policy_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Selects detailed and stores 0, then gives it white text and gives the simple
                // option check_green text so that only one looks chosen.
                tv_bluetooth_policy_detail.setSelected(true);
                SettingManager.getInstance().putInt("navi_voice_bluetooth", 0);
                tv_bluetooth_policy_detail.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_bluetooth_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                if(tv_bluetooth_policy_detail.isSelected()){
                    tv_bluetooth_policy_simple.setSelected(false);
                    tv_bluetooth_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_bluetooth_policy_simple.setTextColor(mContext.getResources().getColor(R.color.check_green));
                }

                // Looks the navigation fragment up by the tag "NavigateFragment" through the
                // mediator's host activity.
                NavigateFragment navigateFragment = getNavigateFragment();
                if (navigateFragment != null) {
                }
            }
        });

        tv_bluetooth_policy_simple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the detailed handler: stores 1, shows simple in white and shows
                // detailed in check_green.
                tv_bluetooth_policy_simple.setSelected(true);
                SettingManager.getInstance().putInt("navi_voice_bluetooth", 1);
                tv_bluetooth_policy_simple.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_bluetooth_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                if(tv_bluetooth_policy_simple.isSelected()){
                    tv_bluetooth_policy_detail.setSelected(false);
                    tv_bluetooth_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_bluetooth_policy_detail.setTextColor(mContext.getResources().getColor(R.color.check_green));
                }
                NavigateFragment navigateFragment = getNavigateFragment();
                if (navigateFragment != null) {
                }
            }
        });
        return contentView;

    }

    @Override
    public void onClick(View v) {
        // Only the back view is routed here; the two options have their own listeners.
        int id = v.getId();
        if (id == R.id.back) {
            onBackClicked();
        }
    }


    private void onBackClicked() {
        // With no manager, the tap does nothing.
        if (mapManager != null) {
            mapManager.back();
        }
    }
    /**
     * 获取导航页面
     */
    private NavigateFragment getNavigateFragment(){
        // Returns null when no fragment carries that tag; mapManager and its mediator must be
        // non-null for this chain.
        NavigateFragment nav=(NavigateFragment) mapManager.getMapMediator().getHostActivity().getSupportFragmentManager().findFragmentByTag("NavigateFragment");
        return nav;
    }
    @Override
    public void onBackKey() {
        // The hardware back key takes the same path as the on-screen back button.
        onBackClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
