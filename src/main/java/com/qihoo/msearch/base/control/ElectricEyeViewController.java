/*
 * Shows the next electric-eye road sign as a marker on the navigation map. setElectricEyeInfo
 * takes the sign from guide info and passes its type, speed limit and position to
 * showElectricEyeInfo. That method replaces the marker only when the position changes, picks the
 * icon by sign type and hands the marker to the mediator. The marker is removed on yaw or when
 * navigation stops. The ImageView and distance text are hidden when bound, and the last guide info
 * is kept so that reinitView can redraw after a view swap.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.BitmapDescriptor;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHSignInfo;

public class ElectricEyeViewController extends ViewController<ImageView> {

    /**
     * Starts as the same view as mainView; reinitView points it at a new icon but leaves mainView
     * unchanged.
     */
    private ImageView eyeView;
    private TextView distTv;
    private QHGuideInfo guideInfo;
    private QHSignInfo signInfo;
    /**
     * At most one marker is held; clearEyeMarker removes it from the map and nulls the field.
     */
    private Marker mEEyeMarker = null;

    private boolean isDark;

    @Override
    protected void initAfterSetMainView(ImageView view) {
        view.setImageResource(R.drawable.rate_limiting100);

        eyeView = view;
        eyeView.setVisibility(View.GONE);
        eyeView.setClickable(true);
    }

    public void setElectricEyeInfo(QHGuideInfo guideInfo) {
        // With no bound mainView the info is ignored and not stored, so a later reinitView has
        // nothing to replay.
        if (null == mainView) {
            return;
        }
        if (null == guideInfo) {
            return;
        }

        this.guideInfo = guideInfo;
        signInfo = guideInfo.getElectricEye();
        int signType = signInfo.signType;
        int signSpeedLimit = signInfo.speedLimit;
        showElectricEyeInfo(signType, signSpeedLimit, signInfo.lon, signInfo.lat);

        LogUtils.d("signType:" + signType + "signSpeedLimit:" + signSpeedLimit);
    }

    public void reinitView(ImageView icon, TextView dist) {

        this.eyeView = icon;
        eyeView.setClickable(true);
        this.distTv = dist;
        this.distTv.setVisibility(View.GONE);
        // Replays the last guide info; if none was stored, setElectricEyeInfo returns at once.
        setElectricEyeInfo(guideInfo);
        // onLightChanged has an empty body here, so this call changes nothing unless a subclass
        // overrides it.
        onLightChanged(isDark);
    }

    public void setTextView(TextView signalDist) {

        this.distTv = signalDist;
        this.distTv.setVisibility(View.GONE);
    }

    public void onYawn() {
        LogUtils.d("showElectricEyeInfo", " onYawn ");
        clearEyeMarker();
    }

    private void clearEyeMarker() {
        LogUtils.d("showElectricEyeInfo", " clearEyeMarker ");
        if (mEEyeMarker != null) {
            LogUtils.d("showElectricEyeInfo", " clearEyeMarker " + (mEEyeMarker != null));
            mEEyeMarker.remove();
            mEEyeMarker = null;
        }
    }

    public void onStopNavigation() {
        LogUtils.d("showElectricEyeInfo", " onStopNavigation ");
        clearEyeMarker();
    }

    public void onLightChanged(final boolean isDark) {
    }


    private void showElectricEyeInfo(int signType, int signSpeedLimit, double lon, double lat) {
        LogUtils.d("showElectricEyeInfo", " signSpeedLimit = "
                + signSpeedLimit + " lon = " + lon + " lat = " + lat);
        if (mapMediator != null) {
            // The int casts truncate, so any coordinate below 1 in magnitude counts as zero, e.g.
            // lat 0.5 gives 0. Clearing here does not return: with the field now null, the block
            // below still builds a marker at that position if the type has an icon.
            if ((int) lon == 0 || (int) lat == 0) {
                clearEyeMarker();
            }

            // A marker is rebuilt only when none exists or its position differs exactly; a new
            // sign type at the same position leaves the old icon.
            if (mEEyeMarker == null || (mEEyeMarker.getPosition().latitude != lat
                    || mEEyeMarker.getPosition().longitude != lon)) {

                // clearEyeMarker always leaves the field null, so a fresh Marker is always created
                // below.
                clearEyeMarker();

                if (mEEyeMarker == null) {
                    mEEyeMarker = new Marker();
                }
                mEEyeMarker.setPosition(LatLng.make(lat,
                        lon));
                mEEyeMarker.setAnchor(0.0f, 1.0f);
                mEEyeMarker.setzIndex(68);

                BitmapDescriptor bDc = null;

                // Type 1 picks a resource from the speed-limit prefix plus the limit value; the
                // other listed types use fixed drawables.
                if (signType == 1) {
                    bDc = BitmapDescriptorFactory
                            .fromResource(MapUtil.getLocalResId("eyemarker_speedlimit_", signSpeedLimit));
                } else if (signType == 2) {
                    bDc = BitmapDescriptorFactory
                            .fromResource(R.drawable.eyemarker_trafficlight_right);
                } else if (signType == 3) {
                    bDc = BitmapDescriptorFactory
                            .fromResource(R.drawable.eyemarker_rangeofspeedlimit_right);
                } else if (signType == 4) {
                    bDc = BitmapDescriptorFactory
                            .fromResource(R.drawable.eyemarker_bus_right);
                } else if (signType == 15 || signType == 16) {
                    bDc = BitmapDescriptorFactory
                            .fromResource(R.drawable.eyemarker_weizhang_right);
                } else if (signType == 17) {
                    bDc = BitmapDescriptorFactory
                            .fromResource(R.drawable.eyemarker_emergencyline_right);
                } else if (signType == 0) {
                    clearEyeMarker();
                }

                if (bDc != null) {
                    mEEyeMarker.setIcon(bDc);
                    mapMediator.setMarker(mEEyeMarker);
                }
            }
        }
    }
}
