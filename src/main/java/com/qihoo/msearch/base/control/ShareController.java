/*
 * Turns a TextView into a share button for a route. Callers first supply the travel mode and
 * endpoints through setRoute, which default to car travel and no endpoints, plus optional text via
 * setContent. A tap on the view with id shareView passes them to MapUtil.showShareRoute, and does
 * nothing while either endpoint is null. reinitAfterSetMainView moves the same controller onto a
 * new view.
 */
package com.qihoo.msearch.base.control;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

public class ShareController extends ViewController<TextView> implements View.OnClickListener {
	private SearchResult.PoiInfo startPoi;
	private SearchResult.PoiInfo endPoi;
	private int travelMode = QHNavi.kTravelByCar;
	private String content = "";
	private List<SearchResult.PoiInfo> passList;
	@Override
	protected void initAfterSetMainView(TextView view) {
		view.setOnClickListener(this);
	}
	
	public void reinitAfterSetMainView(TextView view) {
		mainView = view;
		view.setOnClickListener(this);
	}
	
	public void setRoute(int travelMode, SearchResult.PoiInfo startPoi, SearchResult.PoiInfo endPoi) {
		this.travelMode = travelMode;
		this.startPoi = startPoi;
		this.endPoi = endPoi;
	}
	
	public void setPassPoint(List<SearchResult.PoiInfo> passList) {
		this.passList = passList;
	}
	
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.shareView) {
			if(startPoi == null || endPoi == null) {
				return;
			}
			// The view's context is cast to Activity, so the view must sit in an activity.
			MapUtil.showShareRoute((Activity)mainView.getContext(), 
					travelMode, startPoi, endPoi, content);
		}
	}
	public void setIconHide(){
		if(mainView!=null){
			mainView.setVisibility(View.GONE);
		}
	}
	void setIconShow(){
		if(!mainView.isShown()){
			mainView.setVisibility(View.VISIBLE);
		}
	}
}
