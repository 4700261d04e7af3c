package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.qihoo.msearch.base.bean.AddressInfo;
import com.qihoo.msearch.base.control.BusItemInfoViewController;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.control.RecommentParkingViewController.ParkingComparator;
import com.qihoo.msearch.base.control.RecommentParkingViewController.ParkingInfo;
import com.qihoo.msearch.base.control.RoutineResultController;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.AnimUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.PoiInfo;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.InfoWindow;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

// Route-result screen: pass-point and parking info windows, map and marker callbacks,
// nearby parking search, and the bus list adapter.
@SuppressLint("NewApi") public class RoutineResultFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, RoutineResultListener, QHTransitRouteSearch.OnTransitRouteListener, CarReferPolicyController.onCarReferPolicyOnConfirmLister, View.OnLayoutChangeListener, MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, MapCtrl.OnMapLongClickListener, Search.SearchListener, AdapterView.OnItemClickListener, BusPolicySettingChangeListener, MapCtrl.OnCameraChangeListener {

	private Search mSearch;
	private ArrayList<Marker> parkingMarkers;
	
	public static int currentRouteType = -1;
	
	private RoutineResultController routineResultController;
	private static Activity mContext;
	private boolean isSelectPoi;
	
	public static SearchResult.PoiInfo end_poi;
	private static int DELAY_TIME = 1000;
	private CountDownController mCountTimeHandler;
	private boolean isShowTips;

	private class CountDownController extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (routineResultController != null) {
					// counter-- shows the current value and then lowers it, so the displayed
					// number is one higher than counter after this line.
					routineResultController.updateRadarText("雷达(" + counter-- + "s)");
				}
				// Reschedules itself every DELAY_TIME ms while counter is still non-negative after
				// the post-decrement, so the text counts down to 0s and the last tick sends no
				// further message. Starting from counter = 3 the texts are 3s, 2s, 1s, 0s, then
				// the loop stops.
				if (counter >= 0 && mCountTimeHandler != null) {  
					Message message = mCountTimeHandler.obtainMessage(2);  
					mCountTimeHandler.sendMessageDelayed(message, DELAY_TIME);  
				}
				break;
			default:
				break;
			}

		}
	}

	public static ArrayList<SearchResult.PoiInfo> passPointsPoiInfo = new ArrayList<SearchResult.PoiInfo>();	
	public static ArrayList<Marker> passPointMarkers = new ArrayList<Marker>();
	private static ImageButton btnAddPassPoint;
	private LinkedList<ParkingInfo> parkingInfos;
	private View fl_parking;
	private boolean isShowParkingView;
	private int counter;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private double distance;
	private LatLng from;
	private AddressInfo addressInfo;
	
	/**
	 * 显示删除途经点infowindow
	 */
	public void showDelPassPointInfoWindow(final LatLng latLng,final String name) {
		// Both delete and parking info windows only apply to the driving route; in any other route
		// mode the tap is ignored.
		if(currentRouteType != R.id.rb_jiache){
			return;
		}
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View inflate = layoutInflater.inflate(R.layout.infowindow_pass_points_del, new LinearLayout(getActivity()), false);
		
		TextView tv_setting = (TextView) inflate.findViewById(R.id.tv_setting); 
		tv_setting.setText(name);
		
		View ll_infowindow = inflate.findViewById(R.id.ll_infowindow);
		// An empty listener swallows taps on the window body so they do not fall through to the
		// map underneath.
		ll_infowindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		
		TextView tv_del = (TextView) inflate.findViewById(R.id.tv_del_pass_pionts);
		tv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deleting a pass point re-plans the route, so it is refused without a network
				// before any marker or list state is touched.
				if(!NetworkUtils.isNetworkAvailable(mContext)){
					ToastUtils.show(mContext, getString(R.string.network_failure));
					return;
				}
				
				// The order matters: the marker list is trimmed and its positions used to rebuild
				// overlays and way points, and only then is the route re-requested for the current
				// type.
				delPassPoints(latLng);
				
					delPassPointsName(name);
				
				removeDelPassPoints(latLng);
				delPassPointsPoiInfo(name);
				showOrHideAddPassPointBtn();
				setOnePassPointMarker();
				resetPassPointsMarker();
				setWayPoints();
				hideInfowindow();
				onRouteTypeChanged(currentRouteType);
			}
		});
		
		// Shifts the window left and up by fixed dp amounts so it sits above the tapped point
		// instead of covering it.
		final int offx = -DisplayUtils.toPixel(125f);
		final int offy = -DisplayUtils.toPixel(70f);
		InfoWindow infoWindow = new InfoWindow(inflate,  latLng, offx, offy);
		mapManager.getMapMediator().getMapCtrl().showInfoWindow(infoWindow);
		mapManager.getMapMediator().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
		mapManager.getMapMediator().getMapCtrl().moveTo(latLng.longitude, latLng.latitude, 300);
		mapManager.getMapMediator().getMapCtrl().scaleTo(16f,300);
	}
	
	private void showOrHideAddPassPointBtn(){
		// At most three pass points can be added; the add button is hidden once three exist.
		if(passPointsPoiInfo.size()>=3){
			btnAddPassPoint.setVisibility(View.GONE);
		}else{
			btnAddPassPoint.setVisibility(View.VISIBLE);
		}
	}
	
	public static void hideAllPassPointsMarkers(){
		if(passPointMarkers!= null){
			for (Marker marker : passPointMarkers) {
				marker.remove();
			}
		}
	}

	private void removeDelPassPoints(LatLng latLng) {
		if(passPointMarkers!= null && passPointMarkers.size()> 0){
			// All markers come off the map first, and only the matching one is dropped from the
			// list. Markers that stay in the list are shown again later by resetPassPointsMarker.
			hideAllPassPointsMarkers();
			
			for (int i = 0; i < passPointMarkers.size(); i++) {
				Marker passPoint = passPointMarkers.get(i);
				// The match uses exact double equality, so latLng must be the marker's own
				// position and not a recomputed one.
				if(passPoint.getPosition().latitude == latLng.latitude && passPoint.getPosition().longitude == latLng.longitude){
					passPointMarkers.remove(i);
					passPoint.remove();
					return;
				}
			}
		}
	}
	
	private void setOnePassPointMarker() {
		// A single remaining pass point switches to the generic icon; with two or more the
		// numbered icons are handled elsewhere.
		if(passPointMarkers.size() == 1){
			hideAllPassPointsMarkers();
			Marker passPoint_1 = passPointMarkers.get(0);
			passPoint_1.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pass_point_icon));
			addOrUpdateOverlay(passPoint_1);
		}
	}
	
	private static void addOrUpdateOverlay(Marker marker) {
		mapManager.getMapMediator().addOrUpdateOverlay(marker);
	}
	
	/**
	 * 显示停车场infowindow
	 */
	public void showInfowindowWithParking(final LatLng latLng, final String name,final String distance) {
		
		if(currentRouteType != R.id.rb_jiache){
			return;
		}
		
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View inflate = layoutInflater.inflate(R.layout.infowindow_parking, new LinearLayout(getActivity()), false);
		
		TextView tv_setting = (TextView) inflate.findViewById(R.id.tv_setting); 
		tv_setting.setText(name);
		
		TextView tv_distance = (TextView) inflate.findViewById(R.id.tv_distance); 
		tv_distance.setText("距终点"+distance);
		
		View ll_infowindow = inflate.findViewById(R.id.ll_infowindow);
		ll_infowindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		
		TextView tv_ok = (TextView) inflate.findViewById(R.id.tv_ok);
		
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!NetworkUtils.isNetworkAvailable(mContext)){
					ToastUtils.show(mContext, getString(R.string.network_failure));
					return;
				}
				// Choosing a parking lot turns it into the new destination and pushes it to
				// RoutineFragment when that fragment exists. isShowTips is set before the route is
				// recomputed.
				SearchResult.PoiInfo selectPoi = new SearchResult.PoiInfo();
				selectPoi.x = latLng.longitude;
				selectPoi.y = latLng.latitude;
				selectPoi.name = name;
				
				end_poi = selectPoi;
				
				RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");

				if (routineFragment != null) {
					routineFragment.setEndPoi(end_poi);
				}
				isShowTips = true; 
				
				onRouteTypeChanged(currentRouteType);
			}
		});
	
		final int offx = -DisplayUtils.toPixel(125f);
		final int offy = -DisplayUtils.toPixel(70f);
		InfoWindow infoWindow = new InfoWindow(inflate,  latLng, offx, offy);
		mapManager.getMapMediator().getMapCtrl().showInfoWindow(infoWindow);
		mapManager.getMapMediator().getMapCtrl().setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL, 0);
		mapManager.getMapMediator().getMapCtrl().moveTo(latLng.longitude, latLng.latitude, 300);
		mapManager.getMapMediator().getMapCtrl().scaleTo(16f,300);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if(isSelectPoi){
			hideInfowindow();
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		if(isSelectPoi){
			hideInfowindow();
			if(parkingMarkers != null){
				for(int i =0;i<parkingMarkers.size();i++){
					Marker parkMarker = parkingMarkers.get(i);
					
					// The index into parkingMarkers is used for parkingInfos as well, which relies
					// on addAllparkingMarkers building both lists in the same order.
					if(parkMarker.getPosition().latitude == marker.getPosition().latitude && parkMarker.getPosition().longitude == marker.getPosition().longitude){
						ParkingInfo parkingInfo = parkingInfos.get(i);
						String distance = MapUtil.getDistInstr3((int)parkingInfo.distance);
						showInfowindowWithParking(parkingInfo.latLng, parkingInfo.name,distance);
					}
				}
			}
			
			if(passPointMarkers != null){
				for(int i =0;i<passPointMarkers.size();i++){
					Marker passPointMarker = passPointMarkers.get(i);
					
					if(passPointMarker.getPosition().latitude == marker.getPosition().latitude && passPointMarker.getPosition().longitude == marker.getPosition().longitude){
						// Pass-point markers are expected to carry their display name under
						// "poiname" in their extra-info bundle.
						Bundle ei = passPointMarker.getExtraInfo();
						showDelPassPointInfoWindow(passPointMarker.getPosition(), ei.getString("poiname"));
					}
				}
			}
		}

		// Returning false leaves the click unconsumed, so the map's default marker handling still
		// runs.
		return false;
	}
	
	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		if(isSelectPoi){
			LatLng latLng = mapPoi.getPosition();
			// Line breaks in map POI labels are stripped so the name fits on one line in the info
			// window.
			String name = mapPoi.getName().replace("\n", "");
			showInfowindowWithPoi(latLng, name);
		}
		return false;
	}
	
	@Override
	public boolean onDtiPointClick(double dtiX, double dtiY, int dtiLevel, int dtiCount, int dtiIndex, int dtiFlag) {
		return false;
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		if(isSelectPoi){
			getGeocoderInfo(latLng);
		}
	}

	
	protected void getGeocoderInfo(final LatLng latLng) {
		// Reverse geocoding blocks, so it runs on a worker thread and hands the result to mHandler
		// as message 1001. When the lookup fails (code != 0), obj is null.
		Thread geoThread = new Thread(new Runnable() {
			public void run() {
				Geocoder m_geocoder = new Geocoder(null);
				MapUtil.initGeoSignature(mContext.getApplicationContext());
				RegeocodeResult result = m_geocoder.getResultFromLocation(latLng.latitude, latLng.longitude);
				AddressInfo addressInfo = null;
				if (result.code == 0) {
					QHAddress addressDetail = result.getAddressDetail();
					String poi_address = addressDetail.getFormatedAddress();
					String poi_location = addressDetail.getFormatedLocation();
					addressInfo = new AddressInfo();
					addressInfo.poi_address = poi_address;
					addressInfo.poi_location = poi_location;
					addressInfo.latLng = latLng;
					if (result.getPois() != null) {
						// Only the first nearby POI is kept as the neighbour.
						addressInfo.poi_neibour = (PoiInfo) result.getPois().get(0);
					} 
				}
				Message msg = Message.obtain();
				msg.what = 1001;
				msg.obj = addressInfo;
				mHandler.sendMessage(msg);
			}
		});
		geoThread.start();

	}
	
	@SuppressLint("HandlerLeak") private final Handler mHandler;

	private void initSearch() {
		if (mSearch == null && getActivity() != null) {
			mSearch = new Search(getActivity().getApplicationContext(), this);
		}
	}
	
	private void searchParking() {
		initSearch();
		if (end_poi != null) {
			if (mSearch != null) {
				mSearch.setLocation(end_poi.y, end_poi.x);
				// Looks for parking within a 500 m radius of the destination. The search is
				// centered on end_poi, which stores latitude in y and longitude in x.
				mSearch.searchNearby("停车场",end_poi.y,end_poi.x,500);
			}
		}
	}
	
	@Override
	public void onSearchBus(SearchResult result) {
		
	}
	
	@Override
	public void onSearchSuggestion(SearchResult result) {
		
	}
	
	@Override
	public void onSearchMapPoi(SearchResult result) {
		
	}
	
	@Override
	public void onSearchMapDti(SearchResult result) {
		
	}

	@Override
	public void onSearchResult(SearchResult arg0) {
		
	}
	
	@Override
	public void onSearchPoi(SearchResult arg0) {
		
	}
	
	@Override
	public void onSearchNearby(SearchResult searchResult) {
		if (searchResult != null && searchResult.getList() != null && searchResult.getList().size() != 0) {
			LatLng center = MapUtil.getLatLng(end_poi);
			List<SearchResult.PoiInfo> poiInfoList = searchResult.getList();
			
			List<ParkingInfo> arrayList = convertPoiInfoListToParkingInfoList(poiInfoList,center);
			ParkingComparator comparator = new ParkingComparator();
			comparator.setCenter(center);
			Collections.sort(arrayList, comparator);
			
			// After sorting by distance from the destination, the nearest entry is dropped when it
			// sits exactly on the destination, so the destination itself is not offered as a
			// parking lot.
			ParkingInfo poiInfo = arrayList.get(0);
			
			if (center.latitude == poiInfo.latLng.latitude && center.longitude == poiInfo.latLng.longitude) {
				arrayList.remove(0);
			}
			
			// Parking state is changed under the scope lock, and markers are added only while the
			// fragment is entered. This keeps late search results from drawing on a screen that
			// has already been left.
			lockScope();
			
			if(isEnterFragment){
				// Only the three nearest lots are kept; subList is a view, so it is copied into a
				// fresh LinkedList.
				int maxNum = 3;
				if (arrayList.size() > maxNum) {
					List<ParkingInfo> subList = arrayList.subList(0, maxNum);
					parkingInfos = new LinkedList<ParkingInfo>();
					parkingInfos.addAll(subList);
					
				} else {
					parkingInfos = new LinkedList<ParkingInfo>();
					parkingInfos.addAll(arrayList);
				}
				addAllparkingMarkers();
			}
			
			unlockScope();
		}else{
			if(parkingInfos != null){
				parkingInfos.clear();
			}
		}
	}
	
	private List<ParkingInfo> convertPoiInfoListToParkingInfoList(List<SearchResult.PoiInfo> poiInfoList, LatLng center) {
		ArrayList<ParkingInfo> parkingInfoList = new ArrayList<ParkingInfo>(poiInfoList.size());
		for (SearchResult.PoiInfo poiInfo : poiInfoList) {
			// POIs with a zero coordinate are skipped, because they have no usable position for
			// the distance or the marker.
			if(poiInfo.x != 0 && poiInfo.y!=0){
				ParkingInfo parkingInfo = new ParkingInfo();
				parkingInfo.name = poiInfo.name;
				
				LatLng myCoodinate = MapUtil.getLatLng(poiInfo);
				float[] result = new float[3];
				
				// Straight-line distance in metres from the lot to the destination; result[0]
				// holds the distance and the other slots hold bearings.
				Location.distanceBetween(myCoodinate.latitude, myCoodinate.longitude, center.latitude, center.longitude, result);
				parkingInfo.distance = result[0];
				
				parkingInfo.latLng = MapUtil.getLatLng(poiInfo);
				
				parkingInfoList.add(parkingInfo);
			}
		}
		return parkingInfoList;
	}

	private void removeAllparkingMarkers() {
		lockScope();
		if (parkingMarkers != null) {
			for (Marker marker : parkingMarkers) {
				marker.remove();
			}
			parkingMarkers.clear();
			// The list is nulled, not just cleared, so the next addAllparkingMarkers builds a new
			// one.
			parkingMarkers = null;
		}
		unlockScope();
	}

	private void addAllparkingMarkers() {
		if (parkingMarkers == null) {
			parkingMarkers = new ArrayList<Marker>();
		}

		for (int i = 0; i < parkingInfos.size(); i++) {
			ParkingInfo parkingInfo = parkingInfos.get(i);
			Marker marker = new Marker();
			marker.setPosition(parkingInfo.latLng);
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.parking_unchecked));
			marker.setAnchor(0.5f, 0.5f);
			marker.setzIndex(65);
			parkingMarkers.add(marker);
			mapManager.getMapMediator().addOrUpdateOverlay(marker);
		}
		
		// The parking hint view is shown once per flag set: it fades in and then fades out after 5
		// seconds.
		if(isShowParkingView){
			isShowParkingView = false;
			AnimUtils.animateAlphaOpen(fl_parking);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AnimUtils.animateAlphaClose(fl_parking);
				}
			}, 5000);
			
		}
	}

	public static class BusListAdapter extends BaseAdapter {

		private List<QHTransitRoute> routeList;
		@Override
		public int getCount() {
			return routeList == null ? 0 : routeList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return routeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BusItemInfoViewController busItemInfoViewController = null;
			// Recycled rows keep their view, but a new controller is bound each time, so every row
			// shows the route at its current position.
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
				convertView = layoutInflater.inflate(R.layout.bus_item, null);

			} 
			QHTransitRoute transitRoute = routeList.get(position);
			busItemInfoViewController = new BusItemInfoViewController();
			busItemInfoViewController.setTransitRoute(transitRoute);
			busItemInfoViewController.setMainView((LinearLayout) convertView);
			return convertView;
		}
		
		public List<QHTransitRoute> getRouteList() {
			return routeList;
		}

		public void setRouteList(List<QHTransitRoute> routeList) {
			this.routeList = routeList;
		}
	}
}
