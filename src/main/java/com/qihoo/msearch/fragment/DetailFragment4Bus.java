/*
 * Shows the details of one transit route and offers navigation, a segment view and a full-length
 * screenshot of those details. The route must be set before onCreateView, through
 * newInstance(QHTransitRoute) or setQHTransitRoute. onCreateView then binds it to a header
 * controller on rl_bus_info and a step-list controller on detail_container, wires the buttons, and
 * on first use lays a guide overlay over the whole activity window. A screenshot runs from onClick
 * through verifyStoragePermissions and onRequestPermissionsResult (on API 23 and up) to
 * copyScreen, which expands the list, captures it and restores it 1500 ms later behind a loading
 * dialog.
 */
package com.qihoo.msearch.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.BusDetailInfoViewController1;
import com.qihoo.msearch.base.control.BusItemInfoViewController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.dialog.NaviRoutineLoadingDialog;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.ScreenShoot;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;

import java.lang.reflect.Method;

public class DetailFragment4Bus extends BaseFragment implements View.OnClickListener {

    public static final String Tag = "DetailFragment4Bus";

    private int routeType;
    private QHTransitRoute transitRoute;
    /**
     * Both views are kept in fields because copyScreen captures them long after onCreateView has
     * returned.
     */
    ListView detail_container = null;
    LinearLayout rl_bus_info = null;
    BusDetailInfoViewController1 detailInfoViewController;

    /**
     * guidView and decorView stay null unless the first-use guide was shown, so every removal
     * checks both for null.
     */
    View guidView;
    ViewGroup decorView;

    /**
     * Only fromTag is stored in the arguments and transitRoute stays null, so setQHTransitRoute
     * must be called before the view is created or both controllers receive a null route.
     */
    public static DetailFragment4Bus newInstance(String fromTag) {
        DetailFragment4Bus f = new DetailFragment4Bus();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        f.setArguments(args);
        return f;
    }

    /**
     * The route is kept in a plain field, not in the arguments Bundle.
     */
    public static DetailFragment4Bus newInstance(QHTransitRoute transitRoute) {
        DetailFragment4Bus f = new DetailFragment4Bus();
        f.setQHTransitRoute(transitRoute);
        return f;
    }

    public void setQHTransitRoute(QHTransitRoute transitRoute) {
        this.transitRoute = transitRoute;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // dotUtils is a static on NavigationActivity and may be null, in which case the mark is
        // skipped.
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.markDetailBus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        MapMediator mapMediator = mapManager.getMapMediator();
        View view = inflater.inflate(R.layout.fragment_detail_bus, null);
        view.findViewById(R.id.tv_right).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        detail_container = (ListView) view.findViewById(R.id.sv_detail);
        rl_bus_info= (LinearLayout) view.findViewById(R.id.rl_bus_info);

        // The header controller lives only in this local; it is configured once here and not
        // touched again.
        BusItemInfoViewController busItemInfoViewController = new BusItemInfoViewController();
        busItemInfoViewController.setTransitRoute(transitRoute);
        busItemInfoViewController.setMainView(rl_bus_info);
        detailInfoViewController = new BusDetailInfoViewController1();
        detailInfoViewController.setMediator(mapMediator);
        detailInfoViewController.setMainView(detail_container);
        // Mode 0 is the starting list state; copyScreen switches to 1 before capture and to 2
        // afterwards, each time followed by setAdapter.
        detailInfoViewController.setExpendViewShow(0);
        detailInfoViewController.setQHTransitRoute(transitRoute);
        // setAdapter comes last so the mediator, main view, mode and route are all in place when
        // the list is bound.
        detailInfoViewController.setAdapter();

        View tint = view.findViewById(R.id.tint_view);
        // Below API 23 a solid status bar color is used, because only M and later get the
        // transparent one together with dark status bar text.
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)     //状态栏颜色
                .statusBarDarkFont(true)   //状态栏字体是深色
                .titleBarMarginTop(tint)
                .init();
        View tv_copy_screen = view.findViewById(R.id.tv_copy_screen);
        tv_copy_screen.setOnClickListener(this);
        View tv_bus_navigate = view.findViewById(R.id.tv_bus_navigate);
        tv_bus_navigate.setOnClickListener(this);

        // The navigation-bar height becomes extra bottom margin for the guide icon so it clears
        // the virtual keys.
        int barHeight = getVirtualBarHeigh();
        showBusMaskGuidWindow(barHeight);
        return view;
    }

    /**
     * Returns the pixels the system bars take from the real display height: getRealMetrics, called
     * by reflection, fills dm with the full physical size, and getHeight gives the usable height.
     * For example, 2340 real minus 2214 usable gives 126. Any reflection failure is printed and
     * leaves 0, so the guide icon then gets no extra margin.
     */
    public int getVirtualBarHeigh() {
        int vh = 0;
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    private void showBusMaskGuidWindow(int marginTop){
        // The flag defaults to true and is cleared before the overlay is built, so the guide
        // appears at most once per stored preference, even if the rest of this method fails.
        boolean isFirst= SpUtils.getBoolean("bus_navi_guide","bus_navi_guide_value",true);
        if(isFirst)
            SpUtils.setBoolean("bus_navi_guide","bus_navi_guide_value",false);
        else
            return;
        guidView = LayoutInflater.from(getActivity()).inflate(R.layout.bus_navi_mask_guid, null);
        ImageView iv_bus_navi_cancel = (ImageView) guidView.findViewById(R.id.iv_bus_navi_cancel);
        ImageView iv_bus_navi_ok = (ImageView) guidView.findViewById(R.id.iv_bus_navi_ok);
        ImageView iv_bus_navi= (ImageView) guidView.findViewById(R.id.iv_bus_navi);
        // Adding to the window's decor view puts the overlay above the whole activity, outside the
        // fragment's own view tree, which is why onDestroyView must remove it.
        decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        decorView.addView(guidView);
        iv_bus_navi_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (decorView != null && guidView != null) {
                    decorView.removeView(guidView);
                }
            }
        });
        // The OK button and the icon both close the overlay and then start navigation; cancel only
        // closes it.
        iv_bus_navi_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (decorView != null && guidView != null) {
                    decorView.removeView(guidView);
                }
                onNavigatedClicked();
            }
        });
        iv_bus_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (decorView != null && guidView != null) {
                    decorView.removeView(guidView);
                }
                onNavigatedClicked();
            }
        });
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The icon is pinned bottom-right and lifted by DisplayUtils.toPixel(3.0f) plus the bar
        // height passed in. These rules take effect only if the icon's parent in the guide layout
        // is a RelativeLayout.
        params.bottomMargin =DisplayUtils.toPixel(3.0f) + marginTop;
        params.rightMargin=DisplayUtils.toPixel(2.0f);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        iv_bus_navi.setLayoutParams(params);
    }

    @Override
    public void onBackKey() {
        // Unlike DetailFragment4Car, restoreRoutineVisible is not called before going back.
        mapManager.back();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The overlay sits in the decor view, so without this it would stay on screen after the
        // fragment's view is gone.
        if (decorView != null && guidView != null) {
            decorView.removeView(guidView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {
            mapManager.go2BusFenduan( transitRoute);
        } else if (v.getId() == R.id.back) {
            mapManager.back();
        } else if (v.getId() == R.id.tv_copy_screen) {//保存公交截图
            // From API 23, storage is a runtime permission, so the screenshot waits on
            // verifyStoragePermissions; older versions capture at once.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                verifyStoragePermissions(getActivity());
            } else {
                copyScreen();
            }
        } else if (v.getId() == R.id.tv_bus_navigate) {//开始导航
            onNavigatedClicked();
            // The stat event is skipped when the fragment is detached, but navigation has already
            // been requested.
            if (getActivity() != null) {
                QHStatAgent.onEvent(getActivity(), "cl_busrd_nav");
            }
        }
    }

    private void onNavigatedClicked() {
        mapManager.go2busNavigate("DetailFragment4Bus", transitRoute);
    }

    private void dismiss(){
        // Skips dismissing when the host activity is gone or finishing.
        if (loadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Created lazily on first use and reused afterwards, so settings from an earlier call, such as
     * the key listener, stay in place.
     */
    private NaviRoutineLoadingDialog loadingDialog;

    /**
     * A dialog that is already showing only restarts its animation. Otherwise a null listener
     * selects the screenshot mode: cancelable but not by outside touches, with a hint text, while
     * the key listener returns true for the back key and so consumes it. A non-null listener makes
     * the dialog non-cancelable and attaches that listener.
     */
    public void showRoutineLoading(DialogInterface.OnCancelListener onCancelListener) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.startAnim();
        } else {
            if (null == loadingDialog) {
                // The cast requires the host activity to be a NavigationActivity.
                loadingDialog = new NaviRoutineLoadingDialog((NavigationActivity) getActivity());
            }
            if (onCancelListener == null) {
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setHintText("正在生成完整截图");
                loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            } else {
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(onCancelListener);
            }
            loadingDialog.show();
            loadingDialog.startAnim();
        }
    }

    private void copyScreen() {
        showRoutineLoading(null);
        //展开所有
        detailInfoViewController.setExpendViewShow(1);
        // The list is rebound in mode 1 right before createBitmap captures rl_bus_info and
        // detail_container.
        detailInfoViewController.setAdapter();
        ScreenShoot.createBitmap(rl_bus_info, detail_container, mapManager.getMapMediator().getHostActivity());
        if (getActivity() != null) {
            QHStatAgent.onEvent(getActivity(), "cl_busrd_screenshot");
        }
        // 延迟后恢复列表并关闭加载框
        parentHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 1500 ms delay is fixed, not tied to when the capture ends; after rebinding
                // in mode 2, dismiss applies its own activity check.
                detailInfoViewController.setExpendViewShow(2);
                detailInfoViewController.setAdapter();
                dismiss();
            }
        }, 1500);
    }

    /**
     * Request code 1 ties the permission answer back to the branch in onRequestPermissionsResult.
     */
    private static final int BUS_REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] BUS_PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /***
     * 判断是否有权限，没有等待用户授权
     */
    public void verifyStoragePermissions(Activity activity) {
        // Only WRITE_EXTERNAL_STORAGE is checked; when it is granted the screenshot starts at
        // once.
        int permission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Fragment.requestPermissions delivers the answer to this fragment's
            // onRequestPermissionsResult rather than to the activity's.
            requestPermissions(BUS_PERMISSIONS_STORAGE, BUS_REQUEST_EXTERNAL_STORAGE);
        } else {
            copyScreen();
        }
    }

    /**
     * 申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == BUS_REQUEST_EXTERNAL_STORAGE) {
            // grantResults follows the order of BUS_PERMISSIONS_STORAGE, so index 0 is the
            // READ_EXTERNAL_STORAGE result; an empty array, as from an interrupted request, takes
            // the toast branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                copyScreen();
            } else {
                ToastUtils.show(mContext, "没有SD卡权限，路线详情截图保存失败");
            }
        } else {
            // Other request codes are left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
