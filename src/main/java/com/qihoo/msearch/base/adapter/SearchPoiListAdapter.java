/*
 * Feeds a ListView with POI search results and handles the action buttons in each row.
 * setPoiInfoList supplies the rows and the server-side total. getView picks each row's layout and
 * view holder from ListItemTypeInfo and binds the row against a start point: the set center, or
 * else the POI from the map mediator. It then passes this adapter to the holder, so onClick
 * receives button taps, dispatches on the tapped view's id, and reads the row's POI, position and
 * sub-POI list from view tags. indexInfo decides whether a selected sub-POI replaces the main POI,
 * and fold mode caps the visible rows at foldCount and turns paging off.
 */
package com.qihoo.msearch.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.qihoo.msearch.base.adapter.PoiInfoBaseViewHolder.BuslineParam;
import com.qihoo.msearch.base.adapter.PoiInfoBaseViewHolder.OnBuslineClickListener;
import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.adapter.nativelist.SearchResultListAdapter;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.norbelix.mobile.lbs.search.SearchResult.SubPoi;

import java.util.List;

public class SearchPoiListAdapter extends BaseAdapter implements OnClickListener{
	/**
	 * Keys for View.getTag(int); onClick reads these three consecutive keys back to get the row's
	 * POI, its position and its sub-POI list.
	 */
	private static final int KEY_ENTITY= 268435440;
	private static final int KEY_POSITION= KEY_ENTITY+1;
	private static final int KEY_CHILD_LIST = KEY_POSITION+1;
	public static final int PAGE_SIZE = 30;
	private List<PoiInfo> poiInfoList;
	private int scrollState;
	private OnItemClickListener gridClickListener;
	private OnBuslineClickListener buslineClickListener;
	private MapManager mapManager;
	private PoiInfo center;
	private MapListIndexInfo indexInfo;
	private int totalCount;
	private int pageIndex;
	private boolean isFold = false;
	/**
	 * Row count that getCount returns while folded; it stays -1 until setFoldCount runs.
	 */
	private int foldCount = -1;
	SearchResultListAdapter searchResultListAdapter;
	/**
	 * Source tag passed to go2routine, quickNavigate and go2zhoubian from onClick; setFromTag
	 * replaces it.
	 */
	private String fromTag = "MapPoiListFragment";

	/**
	 * True while more pages remain: 30 rows loaded with totalCount 75 gives true, and 75 of 75
	 * gives false; fold mode always gives false.
	 */
	public boolean needMore(){
		return !isFold && getCount() < totalCount;
	}
	public boolean needFold(){
		return isFold;
	}
	public MapListIndexInfo getIndexInfo(){
		return indexInfo;
	}
	public void setIndexInfo(MapListIndexInfo info){
		indexInfo = info;
	}
	public void setAroundListAdapter(SearchResultListAdapter adapter){
		this.searchResultListAdapter =adapter;
	}
	public void setGridItemClickListenser(OnItemClickListener listener){
		this.gridClickListener = listener;
	}
	public void setBuslineClickListenser(OnBuslineClickListener listener){
		this.buslineClickListener = listener;
	}
	public List<PoiInfo> getPoiInfoList(){
		return poiInfoList;
	}

	public void setFoldCount(int count){
		foldCount = count;
	}
	public void setFoldEnable(boolean fold){
		isFold = fold;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show up here and clearItems
	 * empties it; totalNum is the total that needMore compares against.
	 */
	public void setPoiInfoList(List<PoiInfo> poiInfoList,int totalNum){
		this.poiInfoList = poiInfoList;
		totalCount = totalNum;
	}

	/**
	 * Empties the held list in place, which empties the caller's list too, and zeroes totalCount
	 * so needMore turns false.
	 */
	public void clearItems(){
		if(poiInfoList!=null){
			poiInfoList.clear();
		}
		totalCount = 0;
	}

	public void setFromTag(String tag){
		this.fromTag=tag;
	}
	
	@Override
	public int getCount() {
		// Folded gives foldCount whatever the list size; otherwise the list size, or 0 before any
		// list is set.
		return isFold ? foldCount : (poiInfoList == null ? 0 : poiInfoList.size());
	}

	@Override
	public Object getItem(int position) {
		return poiInfoList == null ? null : poiInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {        
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the ordinal of the POI's ListItemTypeInfo; getViewTypeCount returns the
		// number of constants, so every ordinal falls in the range ListView expects.
		PoiInfo poiInfo = (PoiInfo) getItem(position);
        ListItemTypeInfo typeInfo = ListItemTypeInfo.getTypeInfo(poiInfo);
        return typeInfo.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return ListItemTypeInfo.values().length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemTypeInfo typeInfo = ListItemTypeInfo.values()[getItemViewType(position)];
		PoiInfo poiInfo = poiInfoList.get(position);
		// ListView only recycles a view into a slot of the same view type, so a reused convertView
		// already carries a holder that matches typeInfo; a new view gets its layout and holder
		// here.
		if (convertView == null) {
	        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	        convertView = inflater.inflate(typeInfo.getLayoutId(), null);
	        PoiInfoBaseViewHolder viewHolder = typeInfo.getViewHolder();
	        viewHolder.bindView(convertView);
	        convertView.setTag(viewHolder);
	    }

		// The row is bound relative to the center from setCenter when one is set, otherwise to the
		// mediator's POI, which needs mapManager to be set first.
		LatLng startLatLng = null;
		if (center != null) {
			startLatLng = MapUtil.getLatLng(center);
		} else {
			PoiInfo myPoiInfo = mapManager.getMapMediator().getMyPoi();
			startLatLng = MapUtil.getLatLng(myPoiInfo);
		}

		PoiInfoBaseViewHolder viewHolder = (PoiInfoBaseViewHolder)convertView.getTag();
		// Copies the adapter's current scroll state into the holder before binding.
		viewHolder.scrollState = scrollState;
		// The wrapper reads buslineClickListener at click time, so a listener set after binding
		// still gets clicks, and a null listener is skipped.
		viewHolder.bindData(poiInfo, startLatLng, position,indexInfo,gridClickListener,new OnBuslineClickListener() {
			@Override
			public void onBuslineClick(String position, List<BuslineParam> list) {
				if(buslineClickListener !=null){
					buslineClickListener.onBuslineClick(position, list);
				}
			}
		});
		// Hands this adapter, an OnClickListener, to the holder; onClick then dispatches on the
		// tapped view's id.
		viewHolder.bindOnClicks(this);

		return convertView;
	}
	@Override
	public void onClick(View v) {
		// The default tag holds the POI used by the dianhua and congzhechufa branches; the
		// daozhequ branch replaces it with the KEY_ENTITY tag.
		PoiInfo poiInfo = (PoiInfo) v.getTag();
		if(v.getId()== R.id.daozhequ){
			int indexMainPoi=(Integer) v.getTag(KEY_POSITION);
			poiInfo=(PoiInfo) v.getTag(KEY_ENTITY);
			// A sub-POI is used only when the tapped row is the current main POI and a sub-POI is
			// selected. For example, row 2 with indexCurrentMainPoi 2 and indexCurrentSubPoi 1
			// builds a POI named "Main(Sub)" from entry 1 of the row's sub-POI list; any other
			// case sends the row's POI as JSON.
			if(indexMainPoi!=indexInfo.indexCurrentMainPoi||indexInfo.indexCurrentSubPoi==-1){
				mapManager.go2routine(fromTag, new Gson().toJson(poiInfo));
			}else{
				List<SubPoi> subPois=(List<SubPoi>) v.getTag(KEY_CHILD_LIST);
				SubPoi sPOI=subPois.get(indexInfo.indexCurrentSubPoi);
				PoiInfo sPOInfo=new PoiInfo();
				// The built POI copies name, coordinates and address only; unlike the
				// quick_navigate and chazhoubian branches it sets no adminCode.
				sPOInfo.name=String.format("%s(%s)", poiInfo.name,sPOI.name);
				sPOInfo.x=sPOI.x;
				sPOInfo.y=sPOI.y;
				sPOInfo.address=sPOI.address;
				mapManager.go2routine(fromTag, new Gson().toJson(sPOInfo));
			}
			DotUtils.onEvent("goto_result_search");
		}else if(v.getId()== R.id.dianhua){
			DotUtils.onEvent("call_result_search");
	        MapUtil.callPhone(v.getContext(), poiInfo.telephone);
		}else if(v.getId()== R.id.congzhechufa){
			// Sends the row's POI as JSON to the go2routine overload that takes an extra int, here
			// 1.
			mapManager.go2routine(fromTag, new Gson().toJson(poiInfo),1);
		}else if (v.getId()== R.id.quick_navigate) {
			DotUtils.onEvent("nav_result_search");
			// Navigation starts from the mediator's POI, not from center.
			PoiInfo startPoiInfo = mapManager.getMapMediator().getMyPoi();
			int indexMainPoi=(Integer) v.getTag(KEY_POSITION);
			PoiInfo pi=(PoiInfo) v.getTag(KEY_ENTITY);
			if(indexMainPoi!=indexInfo.indexCurrentMainPoi||indexInfo.indexCurrentSubPoi==-1){
				MapUtil.quickNavigate(mapManager,fromTag, startPoiInfo, pi,v.getContext());
			}else{
				List<SubPoi> subPois=(List<SubPoi>) v.getTag(KEY_CHILD_LIST);
				SubPoi sPOI=subPois.get(indexInfo.indexCurrentSubPoi);
				PoiInfo sPOInfo=new PoiInfo();
				sPOInfo.name=String.format("%s(%s)", pi.name,sPOI.name);
				sPOInfo.x=sPOI.x;
				sPOInfo.y=sPOI.y;
				sPOInfo.adminCode=sPOI.adminCode;
				sPOInfo.address=sPOI.address;
				MapUtil.quickNavigate(mapManager,fromTag, startPoiInfo, sPOInfo,v.getContext());
			}
		}else if(v.getId()== R.id.chazhoubian){
			int indexMainPoi=(Integer) v.getTag(KEY_POSITION);
			PoiInfo pi=(PoiInfo) v.getTag(KEY_ENTITY);
			 DotUtils.onEvent("nearby_result_search");
			if(indexMainPoi!=indexInfo.indexCurrentMainPoi||indexInfo.indexCurrentSubPoi==-1){
				mapManager.go2zhoubian(fromTag, pi);
			}else{
				List<SubPoi> subPois=(List<SubPoi>) v.getTag(KEY_CHILD_LIST);
				SubPoi sPOI=subPois.get(indexInfo.indexCurrentSubPoi);
				PoiInfo sPOInfo=new PoiInfo();
				sPOInfo.name=String.format("%s(%s)", pi.name,sPOI.name);
				sPOInfo.x=sPOI.x;
				sPOInfo.y=sPOI.y;
				sPOInfo.adminCode=sPOI.adminCode;
				sPOInfo.address=sPOI.address;
				mapManager.go2zhoubian(fromTag, sPOInfo);
			}
		}
		
	}

	public MapManager getMapManager() {
		return mapManager;
	}
	public void setMapManager(MapManager mapManager) {
		this.mapManager = mapManager;
	}
	
	public PoiInfo getCenter() {
		return center;
	}
	public void setCenter(PoiInfo center) {
		this.center = center;
	}

	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public int getScrollState() {
		return scrollState;
	}
	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}

}
