/*
 * Shows a small floating window with turn guidance when Home is pressed during navigation, and
 * keeps it updated. initHomeListener registers a HomeKeyListener only for car travel. On Home,
 * checkSuspendWindow tests overlay permission, the "naviHover" setting and the navigation state
 * before showSuspendWindow creates or reuses the CustomFloatView. Each
 * updateSuspendWindow(QHGuideInfo) call stores the guide, so the window can be filled as soon as
 * it appears; clearHomeListener unregisters and drops the listener.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.os.Build;

import com.qihoo.msearch.base.bean.GuideResource;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.rom.AuthUtils;
import com.qihoo.msearch.view.CustomFloatView;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;

public class FloatViewWnd {

    private boolean isAllowSuspend = true;                 // 是否允许显示消息窗口
    private Context mContext;
    private QHGuideInfo guideInfo;
    private HomeKeyListener homeWatcher = null;
    private CustomFloatView floatView = null;
    /**
     * Set when the window is shown from onHomeKey; while it is false, guide updates are stored but
     * not drawn.
     */
    public boolean isFloatViewVisible = false;
    private MapManager mapManager;
    //导航类型
    private NavigateType navigateType;

    public FloatViewWnd(Context c,MapManager mapManager,NavigateType navigateType) {
        this.mContext = c;
        this.mapManager = mapManager;
        this.navigateType = navigateType;
    }

    public void initHomeListener() {
        // Needs the mediator's navigation data; for any travel mode other than car, no listener is
        // created and Home presses are not watched.
        int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
        if (travelMode == QHNavi.kTravelByCar) {
            homeWatcher = new HomeKeyListener(mContext);
            homeWatcher.registerListener(new HomeKeyListener.OnHomeKeyStateListener() {
                @Override
                public void onHomeKeyState(Context context) {
                    onHomeKey();
                }
            });
        }
    }

    public void clearHomeListener() {
        if (homeWatcher != null) {
            homeWatcher.unregisterListener();
            homeWatcher = null;
        }
    }

    private void onHomeKey() {
        if (checkSuspendWindow()) {
            if (!isFloatViewVisible) {
                isFloatViewVisible = true;
                //按home键时，显示浮窗
                showSuspendWindow();
                // Traffic navigation has no turn guide, so the window shows fixed "traffic ahead
                // being announced" text with icon 0 and no distance. Other types redraw from the
                // stored guide, which draws nothing while no guide has arrived.
                if (navigateType == NavigateType.TrafficNavigate) {
                    updateSuspendWindow(0, "", "前方路况播报中...");
                } else {
                    updateSuspendWindow(guideInfo);
                }
            }
        }
    }

    public void switchReceiver(boolean flag) {
        if (homeWatcher != null) {
            homeWatcher.switchReceiver(flag);
        }
    }

    public void hideSuspendWindow() {
        try {
            if (floatView != null) {
                floatView.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSuspendWindow() {
        try {
            final Context context = mContext;
            // Created once with the arguments 100, 100 and then reused; the click listener is set
            // again on each show.
            if (floatView == null) {
                floatView = new CustomFloatView(context, 100, 100);
            }
            floatView.show();
            floatView.setFloatViewClickListener(new CustomFloatView.IFloatViewClick() {
                @Override
                public void onFloatViewClick() {
                    floatView.hide();
                    SystemUtils.moveTaskToFrontEx(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkHover(){
        // On API 23 and above, the AuthUtils overlay check must pass and the "naviHover" setting
        // (default true) must be on; below 23, only the setting counts.
        boolean isPermitted = true;
        //6.0及以上
        if (Build.VERSION.SDK_INT >= 23) {
            //判断是否有悬浮窗权限
            isPermitted = AuthUtils.checkSysAlert(mContext);
            if(isPermitted){
                //若有权限，则获取设置项中保存的开关状态
                isPermitted = SettingManager.getInstance().getBoolean("naviHover",true);
            }
        }else {
            //6.0以下，直接获取设置项中保存的开关状态
            isPermitted = SettingManager.getInstance().getBoolean("naviHover",true);
        }
        return isPermitted;
    }

    public boolean checkSuspendWindow() {
        if (isAllowSuspend){
            boolean switchFlag = checkHover();
            if (switchFlag){
                // Traffic navigation needs only the hover check; the other types also need the map
                // view controller to report an active navigation state.
                if (navigateType == NavigateType.TrafficNavigate) {
                    return true;
                }
                boolean isNavigateState = mapManager.getMapMediator().getMapViewController().getNavigateState();
                if (isNavigateState) {
                    return true;
                }
            }
        }
        return false;
    }

    public QHGuideInfo getGuideInfo() {
        return guideInfo;
    }

    public void updateSuspendWindow(int icon, String num, String road) {
        try {
            if (floatView != null) {
                floatView.update(icon, num, road);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateSuspendWindow(QHGuideInfo popupInfo) {
        if (isAllowSuspend && popupInfo != null) {
            this.guideInfo = popupInfo;
            if (isFloatViewVisible) {
                int resTurnIcon = 0;
                String crossStr = "";
                String nextRoadName = "";
                int crossDist = 0;
                int turnType = 0;
                int outlet = 0;
                turnType = popupInfo.getTurnType();
                outlet = popupInfo.getRoundaboutOutlet();
                int type = popupInfo.getGuideType();
                resTurnIcon = GuideResource.getTurnIconRes1(type, turnType, outlet);
                crossDist = popupInfo.getCrossDist();
                crossStr = MapUtil.getDistInstr2(crossDist);
                nextRoadName = popupInfo.getNextRoadName();
                // An empty next-road name is replaced: guide type 3 with outlet 0 gives the
                // roundabout text, guide type 20 the destination text, and anything else the
                // unnamed-road text.
                if (nextRoadName.equals("")) {
                    if (popupInfo.getRoundaboutOutlet() == 0 && popupInfo.getGuideType() == 3) {
                        nextRoadName = "环岛";
                    } else if (popupInfo.getGuideType() == 20) {
                        nextRoadName = "目的地";
                    } else {
                        nextRoadName = "无名道路";
                    }
                }
                updateSuspendWindow(resTurnIcon, crossStr, nextRoadName);
            }
        }
    }

    public enum NavigateType{
        Navigate,
        FlyNavigate,
        TrafficNavigate
    }
}
