/*
 * Controls the bottom bar of the navigation preview screen. It binds the bar, the middle container
 * and a divider from the layout. The travel mode from the mediator's navi data is mapped to a
 * route UI id, and only in driving mode (rb_jiache) is the right button shown and wired to
 * goToNaviListener. Visibility, dark, 3D, simulation, description and state values are held here
 * for other code, and setting them does not touch the views. releaseRefs drops the view and
 * mediator.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;

public class FlyNaviBottomBarController extends ViewController<LinearLayout>
        implements View.OnClickListener {

    public View bottomBar;
    public View rightview;
    private String descMiddle;
    protected MapManager mapManager;
    protected int middleStateButton;
    public View bottom_bar_middle_container;
    protected View divider3;

    /**
     * Must be set before the right button is tapped; otherwise the call in onClick throws and the
     * exception is only printed.
     */
    private onGoToNaviListener goToNaviListener;

    private boolean isMoni;

    protected boolean isDark;
    protected boolean visible;

    private int currentRouteType = -1;
    private boolean isNavigate3D;

    public boolean getIconVisible() {
        return visible;
    }

    public void setIconVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    protected void initAfterSetMainView(LinearLayout linearLayout_navi_mymarker_bottombar) {
        bottomBar = linearLayout_navi_mymarker_bottombar.findViewById(R.id.bottombar);
        // mapMediator must already be set, because its navi data decides which buttons are bound.
        int traModeID = mapMediator.getNaviData().travelMode;

        currentRouteType = MapUtil.getRouteUIID(traModeID);

        // Outside driving mode the right view is neither bound nor shown, and rightview keeps its
        // previous value, null on the first bind.
        if (currentRouteType == R.id.rb_jiache) {
            rightview = linearLayout_navi_mymarker_bottombar
                    .findViewById(R.id.tv_bottom_bar_right);
            rightview.setVisibility(View.VISIBLE);
            rightview.setOnClickListener(this);
        }

        bottom_bar_middle_container = linearLayout_navi_mymarker_bottombar
                .findViewById(R.id.bottom_bar_middle_container);
        // The middle container gets this listener, but onClick handles only the right button id,
        // so taps here do nothing in this class.
        bottom_bar_middle_container.setOnClickListener(this);

        divider3 = linearLayout_navi_mymarker_bottombar.findViewById(R.id.bottombardivider3);
    }

    public void reinit(LinearLayout view) {
        // Unlike initAfterSetMainView, reinit stores the new layout in mainView itself.
        mainView = view;
        bottomBar = view.findViewById(R.id.bottombar);

        int traModeID = mapMediator.getNaviData().travelMode;

        currentRouteType = MapUtil.getRouteUIID(traModeID);

        if (currentRouteType == R.id.rb_jiache) {
            rightview = view.findViewById(R.id.tv_bottom_bar_right);
            rightview.setVisibility(View.VISIBLE);
            rightview.setOnClickListener(this);
        }

        bottom_bar_middle_container = view.findViewById(R.id.bottom_bar_middle_container);
        bottom_bar_middle_container.setOnClickListener(this);

        divider3 = view.findViewById(R.id.bottombardivider3);
    }

    public interface onGoToNaviListener {
        void onGoToNavi();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_bottom_bar_right) {
            // The stat event is sent only if the listener call returns normally; any exception
            // skips it and is printed.
            try {
                goToNaviListener.onGoToNavi();
                QHStatAgent.onEvent(mainView.getContext(), "cl_discov_nav");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMapManager(MapManager mapManager) {
        this.mapManager = mapManager;
    }

    public void setGoToNaviListener(
            onGoToNaviListener goToNaviListener) {
        this.goToNaviListener = goToNaviListener;
    }

    public void setMoni(boolean moni) {
        isMoni = moni;
    }

    @Override
    public void releaseRefs() {
        mainView = null;
        mapMediator = null;
    }

    public String getDescMiddle() {
        return descMiddle;
    }

    public void setDescMiddle(String descMiddle) {
        this.descMiddle = descMiddle;
    }

    public int getStateButton() {
        return middleStateButton;
    }

    public void setStateButton(int stateButton) {
        middleStateButton = stateButton;
    }

    public boolean isDark() {
        return isDark;
    }

    public void setDark(boolean isDark) {
        this.isDark = isDark;
    }

    /**
     * Only the flag changes; no view visibility is touched here.
     */
    public void setIconHide() {
        visible = false;
    }

    public void setIconShow() {
        visible = true;
    }

    /**
     * A tap on the map marks the icons as visible again.
     */
    public void onMapClick() {
        setIconShow();
    }

    public boolean isNavigate3D() {
        return isNavigate3D;
    }

    public void setNavigate3D(boolean isNavigate3D) {
        this.isNavigate3D = isNavigate3D;
    }
}
