package com.qihoo.msearch.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.map.MapView;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.qihoo.msearch.base.bean.NaviData;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.MapViewController;
import com.qihoo.msearch.base.impl.MapManagerImpl;
import com.qihoo.msearch.base.listener.MapAudioMgrContainer;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.permission.PermissionsManager;
import com.qihoo.msearch.base.update.ApkUpdateAPI;
import com.qihoo.msearch.base.update.AppUpdateManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapAudioManager;
import com.qihoo.msearch.base.utils.QSRSelfMessage;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.fragment.BaseFragment;
import com.qihoo.msearch.fragment.MapFragment;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;

/**
 * The main activity: holds the map view and the MapMediator, and shows the screens of the program
 * in main_container (MapManagerImpl swaps them), starting with the map home (MapFragment).
 */
public class NavigationActivity extends FragmentActivity implements MapMediatorContainer, MapAudioMgrContainer {
    public static final String Tag = "NavigationActivity";
    private static final int REQUEST_STORAGE = 101;
    private static boolean sBackgroundDownload;

    /** Statistics of the running map session; null while no NavigationActivity lives. */
    public static DotUtils dotUtils;

    private MapMediator mapMediator;
    private MapAudioManager mapAudioManager;
    private ProgressDialog progressDialog;
    private boolean restartNavi;
    private boolean wakeupListening;
    private QSRSelfMessage qsrSelfMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobal.init(getApplicationContext());
        // The map engine and the location manager start before the map view is made.
        QHAppFactory.init(getApplicationContext());
        QHLocationManager.init(getApplicationContext());
        DisplayUtils.init(this);
        HistoryManager.init(getApplicationContext());
        // The permission guide of the requests (PermissionsManager.requestPermission) on this device's ROM.
        PermissionsManager.getInstance().initAuthGuider(getApplicationContext());
        setContentView(R.layout.activity_navigate);

        NaviData naviData = readNaviData(getIntent());
        dotUtils = new DotUtils(getApplicationContext(), naviData.msoAppVersion, naviData.from);
        mapAudioManager = new MapAudioManager(this);

        mapMediator = new MapMediator(this);
        mapMediator.setNaviData(naviData);
        TestValue.getInstance().setMapMediator(mapMediator);
        MapViewController mapViewController = new MapViewController();
        mapViewController.setMediator(mapMediator);
        mapViewController.setMainView((MapView) findViewById(R.id.map_view));
        mapMediator.setMapViewCtrl(mapViewController);
        // Route planning, navigation and the location updates of the map run through these.
        mapViewController.initNavi(QHAppFactory.getSingletonInstance());
        mapViewController.initLocation();

        QEventBus.getEventBus(Tag).register(this);
        // The scene service's messages: a parked car joins the parking history, the places often
        // visited the map and the stored often places.
        qsrSelfMessage = new QSRSelfMessage(this);
        qsrSelfMessage.setCallback(new SceneCallback());
        qsrSelfMessage.registerSRSelfReceiver();
        qsrSelfMessage.queryFavoritePlaces();
        if (savedInstanceState == null) {
            // The map home is the bottom entry of the back stack, named "MapFragment": the other
            // screens return to it with back2Tag("MapFragment").
            ((MapManagerImpl) mapMediator.getMapManager()).switchContentWithBack(new MapFragment(), "MapFragment");
            openLinked(naviData);
        }
    }

    /** Opens over the map home what a link of the scene service names: the traffic broadcast or the parking map. */
    private void openLinked(NaviData naviData) {
        if ("driving".equals(naviData.action)) {
            mapMediator.getMapManager().go2TrafficQuickOnline("MapFragment", true);
        } else if ("parkmap".equals(naviData.action)) {
            mapMediator.getMapManager().go2ParkingHistory();
        }
    }

    /** The navigation data of the launch link (query parameters action, from, msoAppVersion...). */
    private static NaviData readNaviData(Intent intent) {
        NaviData naviData = new NaviData();
        naviData.action = "map";
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null && uri.isHierarchical()) {
            String action = uri.getQueryParameter("action");
            if (action != null) {
                naviData.action = action;
            }
            naviData.from = uri.getQueryParameter("from");
            naviData.msoAppVersion = uri.getQueryParameter("msoAppVersion");
            naviData.keyword = uri.getQueryParameter("keyword");
        }
        return naviData;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getData() != null && mapMediator != null) {
            NaviData naviData = readNaviData(intent);
            mapMediator.setNaviData(naviData);
            openLinked(naviData);
        }
    }

    @Override
    public MapMediator getMapMediator() {
        return mapMediator;
    }

    public MapManager getMapManager() {
        return mapMediator == null ? null : mapMediator.getMapManager();
    }

    @Override
    public MapAudioManager getMapAudioManager() {
        return mapAudioManager;
    }

    public void showProgress() {
        showProgress(null);
    }

    public void showProgress(DialogInterface.OnCancelListener onCancelListener) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.fetch_data));
        }
        progressDialog.setCancelable(onCancelListener != null);
        progressDialog.setOnCancelListener(onCancelListener);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Whether the navigation location restarts when the user comes back to the map (set before
     * sending the user to the network settings, cleared when a navigation ends).
     */
    public void restartNavi(boolean restart) {
        restartNavi = restart;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (restartNavi && mapMediator != null && mapMediator.getMapViewController() != null) {
            restartNavi = false;
            mapMediator.getMapViewController().restartNaviLocation();
        }
    }

    /** Listening for the wake word resumes (the voice input dialog has closed). */
    public void startWakeup() {
        wakeupListening = true;
    }

    /** Listening for the wake word pauses while the voice input dialog holds the microphone. */
    public void stopWakeup() {
        wakeupListening = false;
    }

    /**
     * Starts the download of the new version once the storage permission is granted, asking for it
     * first where it is not.
     */
    public static void verifyStoragePermissions(Activity activity, boolean isBackground) {
        if (activity == null) {
            return;
        }
        sBackgroundDownload = isBackground;
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            ApkUpdateAPI.getInstance(activity).startDownload(isBackground);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ApkUpdateAPI.getInstance(this).startDownload(sBackgroundDownload);
        }
    }

    /** Result of the daily update check (GlobalV5InitHandler posts it on this activity's bus). */
    public void onEventMainThread(ApplicationEvents.UpdateApk event) {
        if (event == null || event.intent == null || isFinishing()) {
            return;
        }
        if (event.event == ApplicationEvents.UpdateApk.EVENT_UPDATE_NOTICE) {
            AppUpdateManager.getInstance().showUpdateDialog(this, event.intent, false);
        } else if (event.event == ApplicationEvents.UpdateApk.EVENT_INSTALL_NOTICE) {
            AppUpdateManager.getInstance().showInstallDialog(this, event.intent, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onBackKey();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapMediator != null) {
            mapMediator.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapMediator != null) {
            mapMediator.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        QEventBus.getEventBus(Tag).unregister(this);
        qsrSelfMessage.unregisterSRSelfReceiver();
        hideProgress();
        if (mapMediator != null) {
            mapMediator.release();
        }
        if (dotUtils != null) {
            dotUtils.closeDot();
            dotUtils = null;
        }
        super.onDestroy();
    }

    private class SceneCallback implements QSRSelfMessage.OnCallback {
        @Override
        public void onReceiveActivity(QMotionActivity userActivity) {
        }

        @Override
        public void onReceivePlace(QUserPlace userPlace) {
            if (userPlace != null && userPlace.getType() == QUserPlace.kPlaceParkedCar) {
                mapMediator.saveRecentParking(userPlace, true);
                QEventBus.getEventBus().post(new ApplicationEvents.SynParkingHistoryEvent());
                QEventBus.getEventBus().post(new ApplicationEvents.MainParkingEvent());
            }
        }

        @Override
        public void onReceiveFavorite(boolean hasCar, Parcelable[] userPlaces) {
            mapMediator.setHasCar(hasCar);
            List<MapMediator.OftenItem> places = new ArrayList<MapMediator.OftenItem>();
            for (int i = 0; userPlaces != null && i < userPlaces.length; i++) {
                QFavoritePlace favorite = (QFavoritePlace) userPlaces[i];
                QUserPlace place = favorite.getPlace();
                if (place == null || place.getLocation() == null) {
                    continue;
                }
                MapMediator.OftenItem item = new MapMediator.OftenItem();
                item.kDataSource = favorite.getDataSource();
                item.type = place.getType();
                item.time = place.getTime();
                item.x = place.getLocation().getLongitude();
                item.y = place.getLocation().getLatitude();
                LocAddress address = place.getAddress();
                if (address != null) {
                    item.name = address.getAoi() == null ? "" : address.getAoi();
                    item.address = address.getAddrDesc() == null ? "" : address.getAddrDesc();
                }
                places.add(item);
            }
            if (!places.isEmpty()) {
                mapMediator.setOftenPlaces(places);
                HistoryManager.getHistoryManager().setOftenItems(places);
            }
        }
    }
}
