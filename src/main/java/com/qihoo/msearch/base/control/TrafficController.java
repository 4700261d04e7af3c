/*
 * Manages the live-traffic toggle button on the map. Its on/off state is read from the persisted
 * "shishilukuang" setting when a view is attached and pushed to the map mediator. A click flips
 * the flag, swaps the icon, saves the setting and updates the map when a mediator is present, then
 * shows a toast with the new state. Day/night changes restyle the button background, except during
 * fly navigation. isDark is stored so reinitAfterSetMainView can restyle a replacement view.
 */
package com.qihoo.msearch.base.control;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;

public class TrafficController extends ViewController<ImageView> implements View.OnClickListener {

    private String tag;
    private boolean isVisible;
    @Override
    protected void initAfterSetMainView(ImageView mainView){

        // The setting defaults to off when it has never been saved.
        isTrafficEnabled = SettingManager.getInstance().getBoolean("shishilukuang",false);
        mainView.setImageResource(isTrafficEnabled ? R.drawable.traffic_color : R.drawable.traffic_black_white);
        mainView.setOnClickListener(this);
        if(mapMediator!=null){
            mapMediator.enableTrafficState(isTrafficEnabled);
        }
    }

    public void reinitAfterSetMainView(ImageView mainView){
        this.mainView = mainView;
        isTrafficEnabled = SettingManager.getInstance().getBoolean("shishilukuang",false);
        mainView.setImageResource(isTrafficEnabled ? R.drawable.traffic_color : R.drawable.traffic_black_white);
        mainView.setOnClickListener(this);
        onLightChanged(isDark);
        if(mapMediator!=null){
            mapMediator.enableTrafficState(isTrafficEnabled);
        }
        // Below API 19, the replacement view gets fixed square dimensions and a 67dp top margin.
        if(Build.VERSION.SDK_INT < 19){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) mainView.getContext().getResources().getDimension(R.dimen.traffic_control_side),
                    (int) mainView.getContext().getResources().getDimension(R.dimen.traffic_control_side));
            lp.topMargin = DisplayUtils.dp2px(67);
            mainView.setLayoutParams(lp);
        }
    }

    public boolean isTrafficEnabled() {
        return this.isTrafficEnabled;
    }
    private boolean isTrafficEnabled = false;//实时路况是否打开的标识

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.traffic) {
            // The click is reported with the current tag, before the flag is flipped.
            if(NavigationActivity.dotUtils!=null){
                NavigationActivity.dotUtils.onTrafficClick(tag);
            }
            // The flag and icon flip even without a mediator, although the setting and map are
            // then left unchanged.
            isTrafficEnabled = !isTrafficEnabled;
            mainView.setImageResource(isTrafficEnabled ? R.drawable.traffic_color : R.drawable.traffic_black_white);
            // The setting is saved only when a mediator is present. The fly-navigation event is
            // likewise reported only when a mediator is present.
            if (mapMediator != null) {
                SettingManager.getInstance().putBoolean("shishilukuang",isTrafficEnabled);
                mapMediator.enableTrafficState(isTrafficEnabled);
            }
            if (mapMediator != null && mapMediator.getFlyNaviState()) {
                QHStatAgent.onEvent(mainView.getContext(),"cl_discov_roadswitch");
            }
            if (isTrafficEnabled) {
                ToastUtils.show("已打开路况");
            } else {
                ToastUtils.show("已关闭路况");
            }
        }
    }

    private boolean isDark;

    public void onLightChanged(final boolean isDark) {
        this.isDark = isDark;
        if (mainView!=null){
            // Posting defers the background change to the view's message queue. mapMediator is
            // dereferenced inside the runnable, so a mediator must be set before this runs.
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    if(isDark&&!mapMediator.getFlyNaviState()){
                        mainView.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.control_bg_night));
                    }else {
                        mainView.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.traffic_control_bg));
                    }
                }
            });
        }
    }

    public String isTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIconHide(){
        // Has no effect during fly navigation. As in onLightChanged, it needs a non-null
        // mapMediator when a view exists.
        if(mainView!=null&&!mapMediator.getFlyNaviState()){
            mainView.setVisibility(View.GONE);
            isVisible = false;
        }
    }

    void setIconShow(){
        // isShown is also false when an ancestor is hidden. In that case this still sets VISIBLE,
        // even though the view stays off screen.
        if(mainView!=null&&!mainView.isShown()){
            mainView.setVisibility(View.VISIBLE);
            isVisible = true;
        }
    }
}
