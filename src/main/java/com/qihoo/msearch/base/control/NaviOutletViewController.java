/*
 * Shows the exit point of the current guidance step on the map. For guide types 6 and 7, each
 * update to onGuideChanged places a marker at the exit coordinate. A null update or any other type
 * removes the marker and the exit label. The last info is kept so an unchanged exit is not
 * redrawn. displayExitView builds a white text label inside the main layout, which setIconShow,
 * setIconHide and onMapClick toggle, and release removes only the marker.
 */
package com.qihoo.msearch.base.control;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;

public class NaviOutletViewController extends ViewController<RelativeLayout> {
	
	/**
	 * Pixel height of the guide panel, added to the label's top margin in portrait.
	 */
	private int guidePanelHeight;
    private TextView exitView;
    /**
     * Info from the previous update, compared with the next one to decide whether the marker must
     * be rebuilt.
     */
    private QHGuideInfo guideInfo;
    private View ll_exitView;
    private Marker outletMarker;
    private boolean isVisible;
    /**
     * Compared with Configuration.ORIENTATION_LANDSCAPE to place the label; set by the caller.
     */
    private int orientation;
	@Override
	protected void initAfterSetMainView(RelativeLayout iv) {
		 // exitView is reset, and the stored guide info (null on first binding) is replayed so the
		 // marker matches the last known step.
		 guidePanelHeight = iv.getResources().getDimensionPixelSize(R.dimen.guide_info_height);
		 exitView = null;
		 onGuideChanged(guideInfo);
	}
	
    public void onGuideChanged(QHGuideInfo guideInfo) {
        if (guideInfo == null) {
            removeOutlet();
            return;
        }
        LogUtils.d("naviOutLet","received");
        
        if (guideInfo.getGuideType() == 6
                || guideInfo.getGuideType() == 7) {
            LatLng point = guideInfo.getExitCoord();
            // 点亮点描述，长度数字和单位
            if (guideInfo.getCrossDist() < 5000) {
                String dist = MapUtil.getDistInstrNumOnly(guideInfo.getCrossDist());
                String unit = guideInfo.getCrossDist() < 1000 ? "m" : "km";
                String crossName = guideInfo.getSignPostText();
                if (TextUtils.isEmpty(crossName)) {
                    // An empty sign-post text is treated as no name; the marker check below still runs.
                    crossName = "";
                }
                crossName = splitExitName(crossName);

                String exitName;
                exitName = guideInfo.getExitName();
                LogUtils.d("fragmentnaviOutLet" + String.format("display dist:%s unit:%s crossName:%s point:%s n1:%s", dist,  unit,  crossName, String.valueOf(point), exitName));
            }
            // 出口信息与上一段的重复出现，则不重复获取
            if (this.guideInfo == null || !isLatLngEqual(this.guideInfo.getExitCoord(), point) || outletMarker == null) {
            	LogUtils.d("naviOutLet"," isLatLngEqual ");
            	// A null exit coordinate leaves any existing marker in place.
            	if(point !=null){
            		// The old marker is removed first, so only one exit marker is on the map.
            		if(outletMarker != null){
            			outletMarker.remove();
            			outletMarker = null;
            		}
            		outletMarker = new Marker();
            		outletMarker.setPosition(point);
            		outletMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.navi_outlet_marker));
            		mapMediator.getMapViewController().getMapCtrl().addOrUpdateOverlay(outletMarker);;
            	}
            }
            
        } else {
            removeOutlet();
        }
        // Assigned last, because the check above compares against the previous info.
        this.guideInfo = guideInfo;
    }
    
    /**
     * Joins a name of exactly two slash-separated parts with " | ", so "A/B" becomes "A | B". A
     * name with no slash, or with three or more parts, is returned unchanged, and null or empty
     * gives "".
     */
    public static String splitExitName(String crossName) {
        if (TextUtils.isEmpty(crossName)) {
            crossName = "";
        } else if (crossName.contains("/")) {
            String[] strArrays = TextUtils.split(crossName, "/");
            if (strArrays.length == 0) {
                crossName = "";
            } else {
                if (strArrays.length == 2) {
                    crossName = strArrays[0] + " | " + strArrays[1];
                }
            }
        }
        return crossName;
    }
    
    /**
     * Compares doubles exactly, and returns false if either side is null.
     */
    private boolean isLatLngEqual(LatLng one, LatLng other) {
        return one != null && other != null && one.latitude == other.latitude && one.longitude == other.longitude;
    }
    
    /**
     * Creates the label once, then only updates its text.
     */
    private void displayExitView(String dist, String unit, String crossName) {
        if (exitView == null) {
            exitView = getExitView();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            
            layoutParams.rightMargin = DisplayUtils.toPixel(10);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, View.NO_ID);
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                layoutParams.topMargin = DisplayUtils.toPixel(10);
            }else{
                // In portrait the label sits below the guide panel, adding 36 converted by
                // DisplayUtils.toPixel; landscape uses 10.
                layoutParams.topMargin = DisplayUtils.toPixel(36) + guidePanelHeight;
            }
            View relative_guideinfoview = (View) ((RelativeLayout)mainView).findViewById(R.id.relative_guideinfoview);
            
            // Inserting at the guide view's index puts the label before it in drawing order, so
            // the guide view is drawn over it. Without that view, the label is appended.
            int index = mainView.indexOfChild(relative_guideinfoview);
            if (index != -1) {
                mainView.addView(exitView, index, layoutParams);
            } else {
                mainView.addView(exitView, layoutParams);
            }
        }
        
        // An empty name hides the label; a non-empty name leaves its visibility as it is.
        if (TextUtils.isEmpty(crossName)) {
            exitView.setVisibility(View.GONE);
        } else {
            // The spannable text is rebuilt only when the name changes.
            if (!TextUtils.equals(exitView.getText(), crossName)) {
                SpannableString spanableCrossName = MapUtil.buildSpanableOneParams(crossName, Color.WHITE, 18);
                exitView.setText(spanableCrossName);
            }
        }
        mapMediator.reshowWholeLaneInfo();
    }
    
    /**
     * Can be called repeatedly; each part is removed once and then nulled.
     */
    public void removeOutlet() {
        if (exitView != null && mainView != null) {
        	mainView.removeView(exitView);
            exitView = null;
        }
        if(outletMarker != null){
			outletMarker.remove();
			outletMarker = null;
		}
    }
    
    public void testDisplayExitView() {
        displayExitView("1.6", "km", "条条马路通罗马");
    }
    
	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	private TextView getExitView() {
        TextView exitview = new TextView(mainView.getContext());
        exitview.setTextColor(Color.WHITE);
        exitview.setGravity(Gravity.CENTER_VERTICAL);
        exitview.setBackgroundResource(R.drawable.navi_exit_2);
        exitview.setId(R.id.navi_chukou);
        return exitview;
    }
    
    @Override
    public void release() {
    	// Only the marker is removed; the label stays in the layout.
    	if(outletMarker != null){
			outletMarker.remove();
			outletMarker = null;
		}
    }

	public void onMapClick() {
		// A map tap hides the label.
		setIconHide();
	}
	
	public void setIconShow() {
		// Shows the label only if it exists and is not already on screen.
		if (exitView != null && !exitView.isShown()) {
			exitView.setVisibility(View.VISIBLE);
			isVisible = true;
		}
	}

	public void setIconHide() {
		if (exitView != null ) {
			exitView.setVisibility(View.GONE);
			isVisible = false;
		}
	}
}
