/*
 * Shows and hides the traffic icon view during navigation and remembers the last state in
 * isVisible, so a view attached later through reinitAfterSetMainView starts with that same
 * visibility. A map click shows the icon. Hiding is skipped while mapMediator reports the
 * fly-navigation state.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.ImageView;

import com.qihoo.msearch.base.utils.LogUtils;

public class NavigateTrafficController extends TrafficController {

    private boolean isMoni;


    private boolean isVisible;
    @Override
    public void setIconHide() {
        if (mainView != null && !mapMediator.getFlyNaviState()) {
            mainView.setVisibility(View.GONE);
            isVisible = false;
        }
    }

    @Override
    void setIconShow() {
        LogUtils.d("setIconShow");
        // isShown is also false when an ancestor is hidden, so the view is made visible and
        // recorded as visible in that case too.
        if (!mainView.isShown()) {
            mainView.setVisibility(View.VISIBLE);
            isVisible = true;
        }
    }

    public void onMapClick() {
        setIconShow();
    }

    @Override
    public void reinitAfterSetMainView(ImageView view) {
        super.reinitAfterSetMainView(view);
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public boolean isMoni() {
        return isMoni;
    }

    public void setMoni(boolean isMoni) {
        this.isMoni = isMoni;
    }
}
