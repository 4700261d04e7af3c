/*
 * Runs an on/off toggle icon whose state is saved under the "xiaoshuidi" setting. On init it reads
 * the saved state, sets the matching icon, and then either restores or removes the mediator's
 * video markers. A click flips the state, marks the feature as used, saves the new state, and
 * removes the markers when it is turned off. It registers as a camera-change listener on init and
 * unregisters in release. Both camera callbacks do nothing.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.ImageView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.MapCtrl;

public class XiaoShuiDiViewController extends ViewController<ImageView> implements View.OnClickListener,
        MapCtrl.OnCameraChangeListener {
    private boolean isVideoOn;

    @Override
    protected void initAfterSetMainView(ImageView mainView) {
        setVideoOn(SettingManager.getInstance().getBoolean("xiaoshuidi", false));
        switchIcon(isVideoOn);
        mainView.setOnClickListener(this);
        if (isVideoOn()) {
            mapMediator.restoreVideoList();
        } else {
            mapMediator.removeXiaoShuiDis(false);
        }

        mapMediator.registOnCameraChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.xiaoshuidi) {
            // The used flag is written before switchIcon runs. After the first click, the off icon
            // is guan rather than guan_red.
            SettingManager.getInstance().putBoolean("xiaoshuidi_used", true);
            setVideoOn(!isVideoOn());
            if (isVideoOn() && NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.markXiaoShuiDiOn();
            }
            switchIcon(isVideoOn);
            if (mapMediator != null) {
                // The new state is saved only when mapMediator is set. Without it, the toggle
                // changes the icon but the next init reads the old value.
                SettingManager.getInstance().putBoolean("xiaoshuidi", isVideoOn());
                if (!isVideoOn()) {
                    mapMediator.removeXiaoShuiDis(false);
                }
            }
        }
    }

    /**
     * On shows kai. Off shows guan once the toggle has been used, and guan_red before that.
     */
    private void switchIcon(boolean isVideoOn) {
        boolean hasUsed = SettingManager.getInstance().getBoolean("xiaoshuidi_used", false);
        if (isVideoOn) {
            mainView.setImageResource(R.drawable.kai);
        } else {
            if (hasUsed) {
                mainView.setImageResource(R.drawable.guan);
            } else {
                mainView.setImageResource(R.drawable.guan_red);
            }
        }
    }

    @Override
    public void onCameraChange() {

    }

    @Override
    public void onCameraChangeFinish(int type) {

    }

    public boolean isVideoOn() {
        return isVideoOn;
    }

    public void setVideoOn(boolean isVideoOn) {
        this.isVideoOn = isVideoOn;
    }

    @Override
    public void release() {
        mapMediator.unregistOnCameraChangeListener(this);
    }
}
