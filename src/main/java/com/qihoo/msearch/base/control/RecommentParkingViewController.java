/*
 * Shows up to three parking lots near a navigation destination as map markers plus a swipeable
 * card panel that closes itself. startSearchDestParkings runs a nearby search around destInfo.
 * onSearchNearby turns the results into ParkingInfo items, sorts them by distance, keeps the
 * nearest and places one marker per item. onGuideInfo then decides whether the parking icon may
 * show. Tapping the icon or a marker builds the panel and starts a 10-second countdown; swiping
 * cards highlights the matching marker, and a confirm button hands the chosen ParkingInfo to the
 * listener. setDestInfo and setParkingIcon must be called before search results or guide updates
 * arrive, since both are dereferenced without null checks.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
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

/**
 * 推荐的停车点
 */
public class RecommentParkingViewController extends ViewController<RelativeLayout>
		implements Search.SearchListener, MapCtrl.OnMarkerClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private static final int DISTANCE_PARKING = 1500;
	private static final int RADIUS = 1000;// 查找停车场半径

	/**
	 * Layout that initViews inflates into mainView; it must contain a Gallery with id
	 * parkingitem_container.
	 */
	private int resId;

	public void setLayoutResID(int id) {
		this.resId = id;
	}

	private int parkingItemResId;

	public void setParkingItemResID(int id) {
		this.parkingItemResId = id;
	}

	/**
	 * Set to true once the icon has qualified for display; no code in this class sets it back to
	 * false, so later guide updates keep the icon visible.
	 */
	private boolean isParkingIconCanDisplay;
	/**
	 * Index of the card currently focused in the gallery; reInit restores it when the panel is
	 * rebuilt in a new container.
	 */
	private int selectPos;

	private DestinationInfo destInfo;

	private QHGuideInfo mGuideInfo;// 目前用于离终点的总距离,通过onGuideInfo得到

	private LayoutInflater layoutInflater;

	/**
	 * Nearest parking lots, at most three, in the same order as parkingMarkers, so index i of one
	 * list matches index i of the other.
	 */
	private LinkedList<ParkingInfo> parkingInfos;

	private Gallery pathInfoContainer;

	private String formatCancel;
	private ArrayList<Marker> parkingMarkers;

	private OnParkingOnConfirmListener onParkingOnConfirmListener;
	private View parkingIcon;
	/**
	 * elapsedRealtime of the last accepted parking-icon tap, used to ignore repeated taps within
	 * one second.
	 */
	private long lastClick;
	/**
	 * Non-null exactly while a panel countdown runs; isPanelDisplaying and reInit treat that as
	 * "panel is open".
	 */
	private CountDownTimer countDownTimer;

	/**
	 * -2 differs from every marker index and from -1 ("none highlighted"), so the first
	 * updateParkMarker call after new results always repaints.
	 */
	private int lastIndex = -2;

	public static interface OnParkingOnConfirmListener {
		void onConfirm(ParkingInfo parkingInfo);
	}

	@Override
	protected void initAfterSetMainView(RelativeLayout mainView) {
		layoutInflater = LayoutInflater.from(mainView.getContext());
		// Registering here routes map marker taps to onMarkerClick, which matches them against the
		// parking markers.
		mapMediator.getMapViewController().registOnMarkerClickListener(this);
	}

	/**
	 * Moves the controller to a new container view. With no parking results it only hides the
	 * icon; otherwise it reopens an active panel and reapplies the icon's visibility.
	 */
	public void reInit(View container) {
		this.mainView = (RelativeLayout) container;
		if(parkingInfos == null || parkingInfos.size() == 0){
			parkingIcon.setVisibility(View.GONE);
			return;
		}
		// A running timer means the panel was open, so it is rebuilt in the new container at the
		// same card and given a fresh 10 seconds.
		if (countDownTimer != null) {
			initViews();
			addParkingItems(pathInfoContainer, parkingInfos);
			pathInfoContainer.setSelection(selectPos);
			restartCountDown();
		}
		if (isParkingIconCanDisplay) {
			parkingIcon.setVisibility(View.VISIBLE);
			parkingIcon.setOnClickListener(this);
		} else {
			parkingIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new adapter over the given list each time; its confirm buttons report back to this
	 * controller's onClick.
	 */
	private void addParkingItems(Gallery gallery, List<ParkingInfo> parkingInfos) {
		ParkingInfoAdapter parkingInfoAdapter = new ParkingInfoAdapter();
		parkingInfoAdapter.setParkingInfos(parkingInfos);
		parkingInfoAdapter.setOnClickListener(this);
		pathInfoContainer.setAdapter(parkingInfoAdapter);
	}

	private void searchDestParkings() {

		// 用于搜索周边停车场
		try {
			// Results come back through the Search.SearchListener callbacks; only onSearchNearby
			// acts on them.
			Search search = new Search(mainView.getContext(), this);
			MapUtil.initSearchSignature(mainView.getContext());
			search.setLocation(destInfo.loc.latitude, destInfo.loc.longitude);
			// Searches within RADIUS of the destination; any exception is printed and swallowed,
			// so a failed search leaves the previous results in place.
			search.searchNearby("\u505c\u8f66\u573a", destInfo.loc.latitude, destInfo.loc.longitude, RADIUS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<ParkingInfo> convertPoiInfoListToParkingInfoList(
			List<SearchResult.PoiInfo> poiList, LatLng center) {
		ArrayList<ParkingInfo> parkingInfos = new ArrayList<ParkingInfo>(
				poiList.size());
		for (SearchResult.PoiInfo poiInfo : poiList) {
			// POIs with a zero coordinate are skipped and produce no ParkingInfo.
			if(poiInfo.x == 0 || poiInfo.y == 0){
				continue;
			}
			ParkingInfo parkingInfo = new ParkingInfo();
			parkingInfo.name = poiInfo.name;
			LatLng myCoodinate = MapUtil.getLatLng(poiInfo);
			float[] result = new float[3];

			// distanceBetween writes the distance in meters into result[0].
			android.location.Location.distanceBetween(myCoodinate.latitude,
					myCoodinate.longitude, center.latitude, center.longitude,
					result);
			parkingInfo.distance = result[0];
			parkingInfo.latLng = MapUtil.getLatLng(poiInfo);
			parkingInfos.add(parkingInfo);
		}

		return parkingInfos;
	}

	public static class ParkingInfo {
		public String name;
		public float distance;
		public LatLng latLng;
		public int index;
	}

	public DestinationInfo getDestInfo() {
		return destInfo;
	}

	public void setDestInfo(DestinationInfo destInfo) {
		this.destInfo = destInfo;
	}

	public static class DestinationInfo {
		public LatLng loc;
	}

	@Override
	public void onSearchPoi(SearchResult result) {
	}

	@Override
	public void onSearchResult(SearchResult result) {

	}

	/**
	 * 搜索附近
	 */
	@Override
	public void onSearchNearby(SearchResult result) {
		// An empty or missing result clears the stored list and hides the icon.
		if (result == null || result.getList() == null
				|| result.getList().size() == 0) {
			if (parkingInfos != null)
				parkingInfos.clear();
			parkingIcon.setVisibility(View.GONE);
			return;// 附近没有停车场
		}
		int MAX_PARKING = 3;
		List<SearchResult.PoiInfo> poiInfos = result.getList();
		List<ParkingInfo> parkingInfos = convertPoiInfoListToParkingInfoList(
				poiInfos, destInfo.loc);
		ParkingComparator parkingComparator = new ParkingComparator();
		parkingComparator.setCenter(destInfo.loc);
		Collections.sort(parkingInfos, parkingComparator);
		// The list can be empty even when the search returned POIs, because zero-coordinate POIs
		// are filtered out.
		ParkingInfo firstInfo = parkingInfos.isEmpty() ? null : parkingInfos.get(0);
		// Exact coordinate equality: a result lying exactly at the destination is the destination
		// itself and is dropped.
		if (firstInfo != null && destInfo.loc.latitude == firstInfo.latLng.latitude
				&& destInfo.loc.longitude == firstInfo.latLng.longitude) {
			parkingInfos.remove(0);// 如果第一个是目的地， 要去掉
		}
		// Example: five POIs, the first equal to the destination, leave four, so parkingCount is
		// 3.
		int parkingCount = MAX_PARKING <= parkingInfos.size() ? MAX_PARKING
				: parkingInfos.size();
		this.parkingInfos = new LinkedList<ParkingInfo>();
		this.parkingInfos.addAll(parkingInfos.subList(0, parkingCount));
		// Old markers are removed and lastIndex is reset so the new markers start unhighlighted
		// and the next highlight repaints.
		removeAllparkingMarkers();
		lastIndex = -2;
		if (parkingMarkers == null) {
			parkingMarkers = new ArrayList<Marker>();
		}
		for (int i = 0; i < this.parkingInfos.size(); i++) {
			ParkingInfo parkingInfo = this.parkingInfos.get(i);
			Marker marker = new Marker();
			marker.setPosition(parkingInfo.latLng);
			marker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.parking_unchecked));
			marker.setzIndex(65);
			this.parkingMarkers.add(marker);
			mapMediator.addOrUpdateOverlay(marker);
		}
		// The icon appears only when guide info exists and reports a target distance below 3000;
		// otherwise it stays hidden until onGuideInfo qualifies it.
		if (parkingIcon != null) {
			if (parkingCount == 0) {
				parkingIcon.setVisibility(View.GONE);
			} else if (mGuideInfo != null
					&& mGuideInfo.getTargetDist() < 3000) {
				isParkingIconCanDisplay = true;
				parkingIcon.setVisibility(View.VISIBLE);
			} else {
				parkingIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * @param index
	 *            新要标红的
	 */
	private void updateParkMarker(int index) {
		// Repainting is skipped when the highlight index is unchanged.
		if(lastIndex == index){
			return;
		}
		if (parkingMarkers != null) {
			for (int i = 0; i < parkingMarkers.size(); i++) {
				Marker marker = parkingMarkers.get(i);
				// The icon resource is looked up by name: "parking_checked" for the chosen index,
				// "parking_unchecked" for all others.
				marker.setIcon(BitmapDescriptorFactory
						.fromResource(MapUtil.getLocalResId("parking_" + (i == index ? "checked" : "unchecked"))));
				
				// The highlighted marker gets a higher z-index so it draws above the other parking
				// markers.
				marker.setzIndex(i == index ? 66 : 65);
				mapMediator.addOrUpdateOverlay(marker);
			}
		}
		lastIndex = index;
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
	public void onSearchBus(SearchResult result) {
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
			// The sign of the float difference becomes -1, 0 or 1; for example 120.5 − 300 =
			// −179.5 gives −1, so the nearer lot sorts first.
			return (int) Math.signum(lhs.distance - rhs.distance);
		}
	}

	public OnParkingOnConfirmListener getOnParkingOnConfirmListener() {
		return onParkingOnConfirmListener;
	}

	public void setOnParkingOnConfirmListener(
			OnParkingOnConfirmListener onParkingOnConfirmListener) {
		this.onParkingOnConfirmListener = onParkingOnConfirmListener;
	}

	/**
	 * Stores the latest guide info and shows the icon once results exist and the target distance
	 * drops below 3000. guideInfo must be non-null when the second condition is reached.
	 */
	public void onGuideInfo(QHGuideInfo guideInfo) {
		this.mGuideInfo = guideInfo;
		if (isParkingIconCanDisplay) {
			parkingIcon.setVisibility(View.VISIBLE);
			parkingIcon.setOnClickListener(this);
		} else if (parkingInfos != null && parkingInfos.size() != 0 && guideInfo.getTargetDist() < 3000) {
			isParkingIconCanDisplay = true;
			parkingIcon.setVisibility(View.VISIBLE);
			parkingIcon.setOnClickListener(this);
		} else {
			parkingIcon.setVisibility(View.GONE);
		}
	}

	public void test() {
		searchDestParkings();
	}

	public void startSearchDestParkings() {
		searchDestParkings();
	}

	@Override
	public void release() {
		// The timer is cancelled first so its onFinish cannot touch the panel after release.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.release();
		removeAllparkingMarkers();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (parkingMarkers != null) {
			for (int i = 0; i < parkingMarkers.size(); i++) {
				Marker parkMarker = parkingMarkers.get(i);
				// Markers are matched by exact position, which works because each parking marker
				// was created from its ParkingInfo's latLng.
				if (parkMarker.getPosition().latitude == marker.getPosition().latitude
						&& parkMarker.getPosition().longitude == marker
								.getPosition().longitude) {
					// The old panel is removed before inflating a new one, so only one panel stays
					// attached.
					removeItemContainer();
					selectPos = i;
					initViews();
					addParkingItems(pathInfoContainer, parkingInfos);
					pathInfoContainer.setSelection(selectPos);
					restartCountDown();
					updateParkMarker(i);
					DotUtils.onEvent("parkingmap_driving_nav");
				}
			}

		}
		// Returns false in every case, whether or not a parking marker matched.
		return false;
	}

	@Override
	public void onClick(View view) {
		// The tag holds the ParkingInfo that ParkingInfoAdapter.getView attached to this confirm
		// button.
		if (view.getId() == R.id.parking_confirm) {
			ParkingInfo parkingInfo = (ParkingInfo) view.getTag();
			// 确定以这个为终点
			removeItemContainer();
			removeAllparkingMarkers();
			if (onParkingOnConfirmListener != null) {
				onParkingOnConfirmListener.onConfirm(parkingInfo);
			}
			DotUtils.onEvent("parkingcard_driving_nav");
		} else if(view.getId() == R.id.parking_icon){
			long now = SystemClock.elapsedRealtime();
			// Taps within 1000 ms of the last accepted one are ignored; elapsedRealtime is
			// monotonic, so clock changes do not affect this.
			if(now - lastClick > 1000){
				lastClick = now;
				// The icon only opens the panel, starting at the nearest lot, when no panel is
				// already showing.
				if (countDownTimer == null) {
					removeItemContainer();
					selectPos = 0;
					initViews();
					addParkingItems(pathInfoContainer, parkingInfos);
					pathInfoContainer.setSelection(selectPos);
					restartCountDown();
					DotUtils.onEvent("parking_driving_nav");
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectPos = position;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Swiping to a card restarts the 10-second countdown and highlights that card's marker.
		this.selectPos = position;
		this.restartCountDown();
		updateParkMarker(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void initViews() {
		// inflate with a root attaches the layout to mainView, so each call adds another copy;
		// callers remove the old panel first.
		layoutInflater.inflate(resId, mainView);
		pathInfoContainer = (Gallery) mainView
				.findViewById(R.id.parkingitem_container);
		pathInfoContainer.setGravity(Gravity.CENTER_VERTICAL);
		// Unselected alpha 1.0 keeps neighbouring cards from being dimmed.
		pathInfoContainer.setUnselectedAlpha(1.0f);
		pathInfoContainer.setSpacing(DisplayUtils.toPixel(0.0f));
		pathInfoContainer.setOnItemSelectedListener(this);
	}

	/**
	 * 自动消失的一个卡片
	 */
	private void restartCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Runs 10 seconds with one-second ticks that do nothing; onFinish clears the field before
		// removing the panel, so isPanelDisplaying returns false afterwards.
		countDownTimer = new CountDownTimer(10 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				countDownTimer = null;
				removeItemContainer();
			}
		};
		countDownTimer.start();
	}

	public boolean isPanelDisplaying() {
		return countDownTimer != null;
	}

	/**
	 * 仅仅移除当前卡片，并不移除引用
	 */
	public void removeItemContainer() {
		View paringPanel = ((RelativeLayout) mainView)
				.findViewById(R.id.parking_panel);
		if (paringPanel != null) {
			mainView.removeView(paringPanel);
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// -1 matches no marker, so every marker returns to the unchecked icon.
		updateParkMarker(-1);
	}

	public void removeAllparkingMarkers() {
		if (parkingMarkers != null) {
			for (Marker marker : parkingMarkers) {
				marker.remove();
			}
			parkingMarkers.clear();
			// The list is set to null; onSearchNearby allocates a new one when it next places
			// markers.
			parkingMarkers = null;
		}
	}

	public static class ParkingInfoAdapter extends BaseAdapter {

		private List<ParkingInfo> parkingInfos;

		private View.OnClickListener onClickListener;

		@Override
		public int getCount() {
			// A null list counts as zero items.
			return parkingInfos == null ? 0 : parkingInfos.size();
		}

		@Override
		public Object getItem(int pos) {
			return parkingInfos.get(pos);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			ParkingInfo parkingInfo = (ParkingInfo) getItem(pos);
			// Recycled views are reused; only fresh ones are inflated and sized to full width and
			// a height of DisplayUtils.toPixel(100).
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(parent
						.getContext());
				convertView = layoutInflater.inflate(R.layout.parking_item1,
						null);
				Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						DisplayUtils.toPixel(100));
				convertView.setLayoutParams(layoutParams);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView distanceView = (TextView) convertView
					.findViewById(R.id.distance);
			name.setText(parkingInfo.name);
			// The distance is truncated to whole units before formatting.
			String distInstr3 = MapUtil.getDistInstr3((int) parkingInfo.distance);
			String dist = String.format("距终点%s", distInstr3);
			distanceView.setText(dist);
			TextView parking_confirm = (TextView) convertView.findViewById(R.id.parking_confirm);
			// The tag carries the item so onClick knows which lot was confirmed.
			parking_confirm.setTag(parkingInfo);
			parking_confirm.setOnClickListener(onClickListener);
			handleIndicator(convertView, pos, getCount());
			return convertView;
		}

		private void handleIndicator(View itemRootView, int selectIndex, int count) {
			ViewGroup indiatorGroup = (ViewGroup) itemRootView.findViewById(R.id.parking_indicator_container);
			// 左右平分
			int midIndex = indiatorGroup.getChildCount()/2;
			int beginIndex = midIndex - selectIndex;
			int endIndex = beginIndex + count-1;
			for(int i=0;i<indiatorGroup.getChildCount();i++){
				View indicatorInner = indiatorGroup.getChildAt(i);
				if(i >= beginIndex && i <= endIndex){
					indicatorInner.setVisibility(View.VISIBLE);
				}else{
					indicatorInner.setVisibility(View.GONE);
				}
			}
		}

		public List<ParkingInfo> getParkingInfos() {
			return parkingInfos;
		}

		public void setParkingInfos(List<ParkingInfo> parkingInfos) {
			this.parkingInfos = parkingInfos;
		}

		public View.OnClickListener getOnClickListener() {
			return onClickListener;
		}

		public void setOnClickListener(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

	}

	/**
	 * Also wires the icon's taps to onClick; this must run before results or guide info arrive.
	 */
	public void setParkingIcon(View button) {
		this.parkingIcon = button;
		parkingIcon.setOnClickListener(this);
	}

	/**
	 * Swaps the icon background between night and day drawables.
	 */
	public void onLightChanged(boolean night) {
		if(night){
			parkingIcon.setBackground(parkingIcon.getContext().getResources().getDrawable(R.drawable.ic_parking_night));
		}else{
			parkingIcon.setBackground(parkingIcon.getContext().getResources().getDrawable(R.drawable.ic_parking_day));
		}
	}
}
