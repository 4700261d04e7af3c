/*
 * Base class for the app's support-library fragments. It ties each fragment to a shared static
 * MapManager, taken from the host activity for three specific package names and from the TestValue
 * singleton otherwise. It keeps the inflater and container passed to onCreateView so that
 * subclasses can inflate with setContentView and look views up with $. It also tracks simple
 * lifecycle flags, logs every lifecycle callback and reports page start and end to
 * NavigationActivity.dotUtils when it is set. On creation it asks the map mediator for a location
 * fix if none is known. Subclasses must call super.onCreateView before setContentView and must
 * supply back-key handling.
 */
package com.qihoo.msearch.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.MapViewController;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.ViewUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.MapView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseFragment extends Fragment {
    public static final String KEY_ARG = "arg";
    public static final String KEY_ARG_1 = "arg_1";
    public static final String KEY_JSON = "arg_json";
    public static final String KEY_ID = "arg_id";
    public static final String KEY_SAVE = "arg_save";
    public static final String KEY_WORD = "keyword";
    public static final String KEY_AUTO = "auto";
    public static final String KEY_ACTION = "action";
    public static final String KEY_FROM = "fromTag";
    public static String FROM_GEO = "fromGeo";

    private View contentView;
    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * Set true in onCreate and false in onDestroyView, so a view recreated without a new onCreate
     * sees false.
     */
    protected boolean isFirstComing;
    /**
     * True from onCreateView until onDestroyView, so it reflects whether the fragment currently
     * has a view.
     */
    protected boolean isEnterFragment;
    /**
     * False after onStart and true after onPause.
     */
    protected boolean isPause;
    protected Context mContext;
    protected Handler parentHandler;
    protected String go2FragmentTag;
    protected String strFetchData;
    protected String strPoiOnMap;
    protected ImmersionBar mImmersionBar;

    /**
     * Static, so it is shared by every BaseFragment instance, and each attach or view creation
     * overwrites it with the current host's manager.
     */
    protected static MapManager mapManager;

    /**
     * Inflates against the stored container without attaching (attachToRoot false), so the
     * subclass returns the view from its own onCreateView; inflater is only set by onCreateView,
     * so this must run after super.onCreateView.
     */
    public View setContentView(int resourcesId) {
        contentView = this.inflater.inflate(resourcesId, container, false);
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Searches only the view built by setContentView and returns null until that has run; the
     * generic return lets callers skip the cast.
     */
    public <T extends View> T $(int resId) {
        return contentView == null ? null : ViewUtils.findViewById(contentView, resId);
    }

    /**
     * 锁
     */
    protected Lock lock;

    /**
     * Creating the lock here means lockScope and unlockScope never see a null lock.
     */
    public BaseFragment() {
        initLockScope();
    }

    /**
     * 初始化lock
     */
    public void initLockScope() {
        // The guard keeps the same lock when this is called again, so a holder is never handed a
        // fresh, unrelated lock.
        if (lock == null) {
            lock = new ReentrantLock();
        }
    }

    /**
     * Calls must be paired with unlockScope; ReentrantLock lets the holding thread re-enter, and
     * unlocking from a thread that does not hold it throws IllegalMonitorStateException.
     */
    public void lockScope() {
        lock.lock();
    }

    public void unlockScope() {
        lock.unlock();
    }

    /**
     * 将目标页面标记转交给MapFragment
     *
     * @param go2FragmentTag
     */
    @Deprecated
    public void setGo2FragmentTag(String go2FragmentTag) {
        try {
            // A missing activity or a fragment of another type under that tag is caught below, so
            // the call then has no effect.
            MapFragment mapFragment = (MapFragment) getActivity().getSupportFragmentManager().findFragmentByTag("MapFragment");
            if (mapFragment != null) {
                mapFragment.setGo2FragmentTag(go2FragmentTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查地图view是否存在
     *
     * @return
     */
    private boolean checkMapView() {
        // True only when every link from manager to mediator to controller to MapView exists.
        if (mapManager != null && mapManager.getMapMediator() != null
                && mapManager.getMapMediator().getMapViewController() != null
                && mapManager.getMapMediator().getMapViewController().getMapView() != null) {
            return true;
        }
        return false;
    }


    /**
     * 获取地图view高度
     * @return
     */
    public int getMapViewHeight() {
        int height = 0;
        if (checkMapView()) {
            height = mapManager.getMapMediator().getMapViewController().getMapView().getHeight();
        }
        //取不到地图高度时使用屏幕高度
        if (height == 0)
            height = DisplayUtils.screenHeight();
        return height;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            String packageNname = getActivity().getPackageName();
            if (packageNname.equals("com.qihoo.msearch.osmap") || packageNname.equals("com.qihoo.msearch.qmap")
                    || packageNname.equals("com.qihoo.around")) {
                // The host in these packages must implement MapMediatorContainer; otherwise the
                // ClassCastException is caught and mapManager keeps its earlier value.
                MapMediator mapMediator = ((MapMediatorContainer) getActivity()).getMapMediator();
                if (mapMediator != null) {
                    mapManager = mapMediator.getMapManager();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d(getClass().getSimpleName(), "----------Fragment onAttach----------");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, which outlives this fragment's activity.
        mContext = AppGlobal.getBaseApplication();
        isFirstComing = true;
        parentHandler = new Handler();
        try {
            // If mapManager is still null, the exception is caught and no location request is
            // made.
            if (mapManager.getMapMediator().getMyPoi() == null) {
                mapManager.getMapMediator().requestLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loaded on every create for subclasses to use as shared text.
        strFetchData = getResources().getString(R.string.fetch_data);
        strPoiOnMap = getResources().getString(R.string.point_on_map);
        LogUtils.d(getClass().getSimpleName(), "----------Fragment onCreate----------");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored for setContentView, which depends on both values.
        this.inflater = inflater;
        this.container = container;
        isEnterFragment = true;
        try {
            if (getActivity().getPackageName().equals("com.qihoo.msearch.osmap")
                    || getActivity().getPackageName().equals("com.qihoo.msearch.qmap")
                    || getActivity().getPackageName().equals("com.qihoo.around")) {
                mapManager = ((MapMediatorContainer) getActivity()).getMapMediator().getMapManager();
            } else {
                // Hosts outside the three packages take their manager from the TestValue singleton
                // instead.
                mapManager = TestValue.getInstance().getMapMediator().getMapManager();
            }
            LogUtils.d(getClass().getSimpleName(), "----------Fragment onCreateView----------");
            //清空返回状态
            mapManager.clearBackState();
            if ((mapManager != null && mapManager.getMapMediator() != null)) {
                // Records this fragment's tag as the mediator's current fragment.
                mapManager.getMapMediator().setCurFragmentTag(getTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns null; subclasses call this only for its setup and return their own view.
        return null;
    }

    /**
     * 初始化沉浸式
     * Init immersion bar.
     */
    protected void initImmersionBar() {
        // Not called by the base class; subclasses call it when they want the bar bound to this
        // fragment.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d(getClass().getSimpleName(), "----------Fragment onActivityCreated----------");
    }

    @Override
    public void onStart() {
        super.onStart();
        isPause = false;
        LogUtils.d(getClass().getSimpleName(), "----------Fragment onStart----------");
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        LogUtils.d(getClass().getSimpleName(), "----------Fragment onPause----------");
        // Ends the page-tracking span begun in onResume, keyed by the simple class name.
        if (NavigationActivity.dotUtils != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Context applicationContext = activity.getApplicationContext();
                NavigationActivity.dotUtils.onFragmentPageEnd(applicationContext, getClass().getSimpleName());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(getClass().getSimpleName(), "----------Fragment onStop----------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isEnterFragment = false;
        isFirstComing = false;
        LogUtils.d(getClass().getSimpleName(), "----------Fragment onDestroyView----------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        initLeakWatcher();
        LogUtils.d(getClass().getSimpleName(), "----------Fragment onDestroy----------");

    }

    private void initLeakWatcher() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.d(getClass().getSimpleName(), "----------Fragment onDetach----------");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(getClass().getSimpleName(), "----------Fragment onResume----------");
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onFragmentPageStart(getClass().getSimpleName());
        }
    }

    protected boolean getArgBoolean(String key) {
        // With no arguments bundle the defaults are false, -1 and null.
        return getArguments() == null ? false : getArguments().getBoolean(key);
    }

    protected int getArgInt(String key) {
        // A bundle that lacks the key yields Bundle's own default of 0, not -1.
        return getArguments() == null ? -1 : getArguments().getInt(key);
    }

    protected String getArgStr(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }

    /**
     * 返回键处理
     */
    public abstract void onBackKey();
}
