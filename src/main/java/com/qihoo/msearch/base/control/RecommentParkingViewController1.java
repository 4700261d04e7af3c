/*
 * Recommends parking lots near the navigation destination and lets the user pick one from a panel
 * and from map markers. onGuideInfo starts a single nearby search once the remaining distance
 * drops below DISTANCE_PARKING. onSearchNearby sorts the results by distance and keeps at most
 * three. It builds the panel, starts a countdown, speaks a prompt and adds numbered markers. Item
 * views, parkingMarkers and ParkingInfo.index share one position, so item i sits at container
 * child i*2 and its marker at parkingMarkers index i. Cancel or timeout removes the markers and
 * clears parkingInfos; confirm keeps only the chosen marker and passes the chosen ParkingInfo to
 * the listener.
 */
package com.qihoo.msearch.base.control;

import android.location.Location;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.BitmapDescriptorFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class RecommentParkingViewController1 extends ViewController<RelativeLayout> implements Search.SearchListener, MapCtrl.OnMarkerClickListener {

	/**
	 * Compared in onGuideInfo with the guide's remaining target distance; RADIUS is the
	 * nearby-search radius around the destination.
	 */
	private static final int DISTANCE_PARKING = 1500;
	private static final int RADIUS = 500;
	private int resId;
	private LayoutInflater layoutInflater;
	private int parkingItemResId;
	private OnParkingOnConfirmListener onParkingOnConfirmListener;

	/**
	 * Layout inflated into mainView by initViews; it must contain parkingitem_container and
	 * parking_confirm.
	 */
	public void setLayoutResID(int resId) {
		this.resId = resId;
	}

	/**
	 * Item layout inflated once per parking; it must contain the name, distance and otherinfo
	 * TextViews read by setParkingItemInfo.
	 */
	public void setParkingItemResID(int resId) {
		this.parkingItemResId = resId;
	}

	@Override
	protected void initAfterSetMainView(RelativeLayout view) {
		layoutInflater = LayoutInflater.from(view.getContext());
		// Registering here routes taps on map markers to onMarkerClick.
		mapMediator.getMapViewController().registOnMarkerClickListener(this);
	}

	/**
	 * Rebinds to a new parent and rebuilds the panel from the parkings already kept; after
	 * onCancel the list is empty, so nothing is rebuilt.
	 */
	public void reInit(View parent) {
		mainView = (RelativeLayout) parent;
		if (parkingInfos != null && parkingInfos.size() != 0 && ! mapMediator.isShiJingImageExist()) {
			initViews();
			LinearLayout pathInfoContainer = (LinearLayout) mainView.findViewById(R.id.parkingitem_container);
			addParkingItems(pathInfoContainer, parkingInfos);
		}
	}

	/**
	 * Interleaves item views with 1-pixel dividers, so three items give five children: item,
	 * divider, item, divider, item.
	 */
	private void addParkingItems(LinearLayout container, List<ParkingInfo> parkingInfos) {
		int count = parkingInfos.size();
		for (int i = 0; i < count; i++) {
			LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
			View parkingitem = layoutInflater.inflate(parkingItemResId, container, false);
			container.addView(parkingitem);
			ParkingInfo parkingInfo = parkingInfos.get(i);
			// Stores the position so a view's tag can be mapped back to its marker and child slot.
			parkingInfo.index = i;
			setParkingItemInfo(parkingInfo, parkingitem, i);
			if (i == defautIndex) {
				parkingitem.setSelected(true);
			}
			// No divider after the last item, which keeps every item at an even child index.
			if (i != count - 1) {
				View view = new View(container.getContext());
				view.setBackgroundColor(0xffeeeeee);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.topMargin = DisplayUtils.toPixel(20.0F);
				layoutParams.bottomMargin = DisplayUtils.toPixel(20.0F);
				container.addView(view, layoutParams);
			}
		}
	}

	private void setParkingItemInfo(ParkingInfo parkingInfo, View parkingInfoView, int index) {
		TextView name = (TextView) parkingInfoView.findViewById(R.id.name);
		TextView distance = (TextView) parkingInfoView.findViewById(R.id.distance);
		TextView parkingRealName = (TextView) parkingInfoView.findViewById(R.id.otherinfo);
		// Label uses the 1-based position: index 0 gives "停车场P1", matching the "p1" marker icon.
		String parkingName = String.format("停车场P%s", String.valueOf(index + 1));
		name.setText(parkingName);
		String formatDist = String.format("距终点%s", MapUtil.getDistInstr3((int) parkingInfo.distance));
		distance.setText(formatDist);
		String parkingName2 = parkingInfo.name;
		parkingRealName.setText(parkingName2);
		// The tag carries the ParkingInfo for updateParkingView and for the confirm handler.
		parkingInfoView.setTag(parkingInfo);
		parkingInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateParkingView(v);
			}
		});
	}

	/**
	 * Selects the tapped item and deselects the others, restarting the countdown and swapping the
	 * checked and unchecked marker icons.
	 */
	private void updateParkingView(View v) {
		if (parkingInfos == null || parkingInfos.isEmpty() || parkingMarkers == null) {
			return;
		}
		ParkingInfo parkingInfo = (ParkingInfo) v.getTag();
		LinearLayout pathInfoContainer = (LinearLayout) mainView.findViewById(R.id.parkingitem_container);
		int childCount = pathInfoContainer.getChildCount();
		// Recovers the item count from the child count: 5 children gives (5+1)/2 = 3 items.
		for (int i = 0; i < (childCount + 1) / 2; i++) {
			View child = pathInfoContainer.getChildAt(i * 2);
			Marker marker = parkingMarkers.get(i);
			if (i == parkingInfo.index) {
				child.setSelected(true);

				if (defautIndex == i) {
					// Re-selecting the current choice skips the timer restart and also skips this
					// marker's icon and overlay update.
					continue;
				}

				defautIndex = i;
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}

				// Runs 32000 ms with 1000 ms ticks; with 31500 ms left the label reads 31500/1000
				// - 1 = 30.
				countDownTimer = new CountDownTimer(1000 + 31 * 1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						formatCancel = String.format("取消(%s)", String.valueOf(millisUntilFinished / 1000 - 1));
						if (cancel != null) {
							cancel.setText(formatCancel);
						}
					}

					@Override
					public void onFinish() {

						// Timeout behaves like Cancel: markers leave the map and the list is
						// cleared.
						removeAllparkingMarkers();

						onCancel();
					}

				}.start();
				// Icon name is built from the 1-based number: i = 1 gives "p2_checked".
				marker.setIcon(BitmapDescriptorFactory.fromResource(MapUtil.getLocalResId("p" + (i + 1) + "_checked")));
			} else {
				child.setSelected(false);
				marker.setIcon(BitmapDescriptorFactory.fromResource(MapUtil.getLocalResId("p" + (i + 1) + "_unchecked")));
			}
			// Pushes the changed icon to the map for both selected and unselected markers.
			mapMediator.addOrUpdateOverlay(marker);
		}
	}

	private void searchDestParkings() {
		// Needs destInfo and mainView set; results arrive through onSearchNearby on this listener.
		Search search = new Search(mainView.getContext(), this);
		MapUtil.initSearchSignature(mainView.getContext());
		search.setLocation(destInfo.loc.latitude, destInfo.loc.longitude);
		search.searchNearby("停车场", destInfo.loc.latitude, destInfo.loc.longitude, RADIUS);
	}

	private List<ParkingInfo> convertPoiInfoListToParkingInfoList(List<SearchResult.PoiInfo> poiInfoList, LatLng center) {
		ArrayList<ParkingInfo> parkingInfoList = new ArrayList<RecommentParkingViewController1.ParkingInfo>();
		for (SearchResult.PoiInfo poiInfo : poiInfoList) {
			// POIs with a zero x or y are dropped.
			if (poiInfo.x != 0 && poiInfo.y != 0) {
				ParkingInfo parkingInfo = new ParkingInfo();
				parkingInfo.name = poiInfo.name;
				LatLng myCoodinate = MapUtil.getLatLng(poiInfo);
				float[] result = new float[3];
				Location.distanceBetween(myCoodinate.latitude, myCoodinate.longitude, center.latitude,
						center.longitude, result);
				// distanceBetween writes the distance in meters to the destination into result[0].
				parkingInfo.distance = result[0];
				parkingInfo.latLng = MapUtil.getLatLng(poiInfo);
				parkingInfoList.add(parkingInfo);
			}
		}
		return parkingInfoList;
	}

	public DestinationInfo getDestInfo() {
		return destInfo;
	}

	public void setDestInfo(DestinationInfo destInfo) {
		this.destInfo = destInfo;
	}

	public void onCancel() {
		if (parkingInfos != null) {
			parkingInfos.clear();
		}
	}

	@Override
	public void onSearchBus(SearchResult searchResult) {

	}

	@Override
	public void onSearchMapPoi(SearchResult searchResult) {

	}

	@Override
	public void onSearchNearby(SearchResult searchResult) {
		// Empty or missing results do nothing, and the panel is not shown when isShiJingImageExist
		// reports true.
		if (searchResult != null && searchResult.getList() != null && searchResult.getList().size() != 0) {
			if (mapMediator != null && mapMediator.isShiJingImageExist()) {
				return;
			}
			List<SearchResult.PoiInfo> list = searchResult.getList();
			List<ParkingInfo> parkingInfoList = convertPoiInfoListToParkingInfoList(list, destInfo.loc);
			ParkingComparator comparator = new ParkingComparator();
			comparator.setCenter(destInfo.loc);
			// Sorts the closest parking first; only the first three are then kept.
			Collections.sort(parkingInfoList, comparator);
			int count;
			if (parkingInfoList.size() > 3) {
				count = 3;
			} else {
				count = parkingInfoList.size();
			}
			// A fresh list replaces the previous one, and its order defines P1..P3.
			parkingInfos = new LinkedList<ParkingInfo>();
			initViews();
			LinearLayout pathInfoContainer = (LinearLayout) mainView.findViewById(R.id.parkingitem_container);
			for (int i = 0; i < count; i++) {
				parkingInfos.add(parkingInfoList.get(i));
			}

			addParkingItems(pathInfoContainer, parkingInfos);

			// Same 32-second countdown as in updateParkingView; onFinish removes the markers and
			// clears the list.
			countDownTimer = new CountDownTimer(1000 + 31 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					formatCancel = String.format("取消(%s)", String.valueOf(millisUntilFinished / 1000 - 1));
					if (cancel != null) {
						cancel.setText(formatCancel);
					}
				}

				@Override
				public void onFinish() {
					removeAllparkingMarkers();

					onCancel();
				}

			};

			countDownTimer.start();

			int speakRole = mapMediator.getSpeakRole();
				mapMediator.playTextLow("为您推荐终点附近停车场，请选择", speakRole);


			if (parkingMarkers == null) {
				// Created lazily; removeAllparkingMarkers sets it back to null.
				parkingMarkers = new ArrayList<Marker>();
			}
			for (int i = 0; i < parkingInfos.size(); i++) {
				ParkingInfo parkingInfo = parkingInfos.get(i);
				Marker marker = new Marker();
				marker.setPosition(parkingInfo.latLng);
				marker.setIcon(BitmapDescriptorFactory.fromResource(MapUtil.getLocalResId("p" + (i + 1)
						+ (i == defautIndex ? "_checked" : "_unchecked"))));
				marker.setzIndex(65);
				parkingMarkers.add(marker);
				mapMediator.addOrUpdateOverlay(marker);
			}

		}
	}

	/**
	 * Nulling the list makes later clicks, confirm and updateParkingView return early.
	 */
	private void removeAllparkingMarkers() {
		if(parkingMarkers != null) {
			for(Marker marker : parkingMarkers) {
				marker.remove();
			}
			parkingMarkers.clear();
			parkingMarkers = null;
		}
	}

	@Override
	public void onSearchPoi(SearchResult searchResult) {

	}

	@Override
	public void onSearchMapDti(SearchResult searchResult) {

	}

	private void initViews() {
		// Inflates the panel layout directly into mainView and wires the Cancel and Confirm
		// handlers.
		layoutInflater.inflate(resId, mainView);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeAllparkingMarkers();
				onCancel();
			}
		});
		if (formatCancel != null) {
			// Restores the last countdown text when the panel is rebuilt by reInit.
			cancel.setText(formatCancel);
		}
		((RelativeLayout) mainView).findViewById(R.id.parking_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onParkingOnConfirmListener != null && parkingInfos != null && !parkingInfos.isEmpty() && parkingMarkers != null) {

					ArrayList<Marker> parkingMarkerTemps = new ArrayList<Marker>();
					LinearLayout pathInfoContainer = (LinearLayout) mainView.findViewById(R.id.parkingitem_container);
					int childCount = pathInfoContainer.getChildCount();
					ParkingInfo selected = null;
					// Walks only the item slots; selected markers are kept and the rest are
					// removed from the map.
					for (int i = 0; i < (childCount + 1) / 2; i++) {
						View child = pathInfoContainer.getChildAt(i * 2);
						if (child.isSelected()) {
							selected = (ParkingInfo) child.getTag();
							Marker marker = parkingMarkers.get(i);
							parkingMarkerTemps.add(marker);
						} else {
							Marker marker = parkingMarkers.get(i);
							if (marker != null) {
								marker.remove();
							}
						}
					}

					// Only the chosen marker stays referenced, so release later removes it from
					// the map.
					parkingMarkers = parkingMarkerTemps;
					onCancel();
					// Stops marker taps from changing the selection after confirmation.
					mapMediator.getMapViewController().unregistOnMarkerClickListener(RecommentParkingViewController1.this);
					onParkingOnConfirmListener.onConfirm(selected);
				}
			}
		});

	}

	/**
	 * distance is in meters from the destination; index is the position in the shown list.
	 */
	public static class ParkingInfo {
		public String name;
		public float distance;
		public LatLng latLng;
		public int index;
	}

	public static class ParkingComparator implements Comparator<ParkingInfo> {

		private LatLng center;

		public LatLng getCenter() {
			return center;
		}

		public void setCenter(LatLng center) {
			this.center = center;
		}

		@Override
		public int compare(ParkingInfo lhs, ParkingInfo rhs) {
			// signum keeps small gaps: a difference of 0.4 would cast to 0, but signum returns 1.
			// The center is not used in the comparison.
			return (int) Math.signum(lhs.distance - rhs.distance);
		}

	}

	public static class DestinationInfo {
		public LatLng loc;
	}

	private DestinationInfo destInfo;
	private LinkedList<ParkingInfo> parkingInfos;
	/**
	 * Set on the first qualifying guide update so the search runs at most once through
	 * onGuideInfo.
	 */
	boolean hasRequest;
	private TextView cancel;
	private String formatCancel;
	private CountDownTimer countDownTimer;
	/**
	 * Position of the selected item; it is never reset, so it carries over between searches.
	 */
	private int defautIndex;
	private ArrayList<Marker> parkingMarkers;

	public interface OnParkingOnConfirmListener {
		void onConfirm(ParkingInfo selected);
	}

	@Override
	public void onSearchResult(SearchResult searchResult) {
		
	}

	@Override
	public void onSearchSuggestion(SearchResult searchResult) {
		
	}

	public OnParkingOnConfirmListener getOnParkingOnConfirmListener() {
		return onParkingOnConfirmListener;
	}

	public void setOnParkingOnConfirmListener(OnParkingOnConfirmListener onParkingOnConfirmListener) {
		this.onParkingOnConfirmListener = onParkingOnConfirmListener;
	}

	public void onGuideInfo(QHGuideInfo guideInfo) {
		// For example, a target distance of 1499 with no earlier request starts the search; later
		// updates are ignored.
		if (guideInfo.getTargetDist() < DISTANCE_PARKING && ! hasRequest) {
			hasRequest = true;
			// 推荐停车场
			searchDestParkings();
		}
	}

	public void test(){
	    // Starts the search directly, without the distance check or the hasRequest flag.
	    searchDestParkings();
	}

	@Override
	public void release() {
		// The timer is cancelled first, so onFinish cannot run after the controller is released.
		if(countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.release();
		removeAllparkingMarkers();
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returns false in every case, so the click is never consumed here.
		if(parkingMarkers == null) {
			return false;
		}
		
		for(int i = 0; i < parkingMarkers.size(); i++) {
			Marker parkMarker = parkingMarkers.get(i);
			// Finds the tapped marker by exact coordinate equality and selects the item in the
			// same slot.
			if(parkMarker.getPosition().latitude == marker.getPosition().latitude && parkMarker.getPosition().longitude == marker.getPosition().longitude) {
				LinearLayout pathInfoContainer = (LinearLayout) mainView.findViewById(R.id.parkingitem_container);
				View v = pathInfoContainer.getChildAt(i * 2);
				updateParkingView(v);
			}
		}
		return false;
	}
}
