/*
 * Lets the user choose whether downloads run only on Wi-Fi or on any network, stored as the
 * "downloadtype" integer in SettingManager. onCreateView sets up the status bar and title and
 * checks the radio button matching the stored value. It then listens for changes, writing 0 for
 * the Wi-Fi button or 1 for the all-networks button. The back button and the back key both hand
 * control to mapManager.back().
 */
package com.qihoo.msearch.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;

public class SettingDownloadConditionFragment extends BaseFragment implements View.OnClickListener {
    public static final String Tag = "SettingDownloadConditionFragment";

    public SettingDownloadConditionFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater,container,savedInstanceState);
            ViewGroup mainContent = (ViewGroup) inflater.inflate(R.layout.fragment_settting_download_condition, null);
        View tintView = mainContent.findViewById(R.id.tint_view);
        // From Android M onward the status bar is transparent, otherwise a fixed colour is used;
        // dark icons are requested in both cases. titleBarMarginTop offsets tintView below the
        // status bar.
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true).titleBarMarginTop(tintView).init();

            mainContent.findViewById(R.id.back).setOnClickListener(this);
            ((TextView)mainContent.findViewById(R.id.tv_title)).setText("下载设置");

            final RadioGroup rg_download_type = (RadioGroup) mainContent.findViewById(R.id.rg_download_type);
            // Defaults to 0, the Wi-Fi-only choice, when nothing has been saved yet.
            int download = SettingManager.getInstance().getInt("downloadtype", 0);
            setDownloadRadioButtonEnable(download, rg_download_type);
            // Attached after the initial check, so restoring the saved value does not fire the
            // listener or write the value back.
            rg_download_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if (checkedId == R.id.rb_wifi_download) {
                        SettingManager.getInstance().putInt("downloadtype", 0);
                    }  else if (checkedId == R.id.rb_all_download) {
                        SettingManager.getInstance().putInt("downloadtype", 1);
                    }
                }
            });
            return mainContent;


    }

    /**
     * Looks the buttons up inside the passed RadioGroup; a stored value other than 0 or 1 leaves
     * both buttons unchecked.
     */
    private void setDownloadRadioButtonEnable(int downloadType, View mainContent) {
        switch (downloadType) {
            case 0:
                final RadioButton rb_wifi_download = (RadioButton) mainContent.findViewById(R.id.rb_wifi_download);
                rb_wifi_download.setChecked(true);
                break;
            case 1:
                final RadioButton rb_all_download = (RadioButton) mainContent.findViewById(R.id.rb_all_download);
                rb_all_download.setChecked(true);
        }
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackClicked();
        } 
    }


    private void onBackClicked() {
        if (mapManager != null) {
            mapManager.back();
        }
    }

    @Override
    public void onBackKey() {
       onBackClicked();
    }
}
