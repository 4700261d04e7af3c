/*
 * Shows the map settings page, which is marked @Deprecated. It has the three home-screen
 * CheckBoxes and the parking image switch, each filled from a SettingManager flag that defaults to
 * true. The CheckBoxes store their changes under the same keys SettingInnerFragment uses, so the
 * two screens share one state. The back button and the back key both return through mapManager.
 */
package com.qihoo.msearch.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;

@Deprecated
public class SettingMapFragment extends  BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String Tag = "SettingNavigateFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's layout_ attributes are not applied against
        // any container.
        ViewGroup view =(ViewGroup)inflater.inflate(R.layout.fragment_settting_map,null);
        View backView = view.findViewById(R.id.back);
        backView.setOnClickListener(this);
        TextView title=(TextView)view.findViewById(R.id.tv_title);
        title.setText("地图设置");

        View tintView=view.findViewById(R.id.tint_view);
        // A transparent status bar on API 23 and above, otherwise the solid
        // status_bar_color_nomap; tintView is offset from the status bar.
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M?R.color.transparent:R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tintView).init();

        CheckBox cb_home_fav_addr = (CheckBox) view.findViewById(R.id.cb_fav_addr);
        boolean boolCb_home_fav_addr = SettingManager.getInstance().getBoolean("cb_fav_addr", true);
        cb_home_fav_addr.setChecked(boolCb_home_fav_addr);
        // The listener is added after setChecked so restoring the saved value does not write it
        // back. The same holds for the next two boxes.
        cb_home_fav_addr.setOnCheckedChangeListener(this);
        CheckBox cb_home_often_addr = (CheckBox) view.findViewById(R.id.cb_often_addr);
        boolean boolCb_home_often_addr = SettingManager.getInstance().getBoolean("cb_often_addr", true);
        cb_home_often_addr.setChecked(boolCb_home_often_addr);
        cb_home_often_addr.setOnCheckedChangeListener(this);
        CheckBox cb_home_tips = (CheckBox) view.findViewById(R.id.cb_home_tips);
        boolean boolCb_home_tips = SettingManager.getInstance().getBoolean("home_pop_tips", true);
        cb_home_tips.setChecked(boolCb_home_tips);
        cb_home_tips.setOnCheckedChangeListener(this);

        ImageView cb_parking_tips = (ImageView) view.findViewById(R.id.cb_parking_tips);
        boolean boolCb_open = SettingManager.getInstance().getBoolean("cb_parking_position", true);
        // Only the drawable is chosen from the stored parking flag here, "kaiguan_on" when true or
        // absent.
        cb_parking_tips.setImageResource(boolCb_open ? R.drawable.kaiguan_on : R.drawable.kaiguan_off);
        cb_parking_tips.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean is) {
        if (compoundButton.getId() == R.id.cb_home_tips) {
            SettingManager.getInstance().putBoolean("home_pop_tips", is);
        } else if (compoundButton.getId() == R.id.cb_often_addr) {
            SettingManager.getInstance().putBoolean("cb_often_addr", is);
        } else if (compoundButton.getId() == R.id.cb_fav_addr) {
            SettingManager.getInstance().putBoolean("cb_fav_addr", is);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackClicked();
        } else if (view.getId() == R.id.cb_parking_tips) {
        }
    }
    private void onBackClicked(){
        // When mapManager is null, going back does nothing.
        if(mapManager!=null)
            mapManager.back();
    }

    @Override
    public void onBackKey() {
        // The hardware back key takes the same path as the title-bar back button.
        onBackClicked();
    }
}
