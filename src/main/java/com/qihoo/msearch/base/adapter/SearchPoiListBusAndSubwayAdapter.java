/*
 * Feeds a ListView with bus and subway search results and handles each row's action buttons,
 * following SearchPoiListAdapter. The differences are that every row is inflated from one bus-line
 * layout and routing calls use the fixed tag "MapPoiListFragment". setPoiInfoList supplies the
 * rows and the server-side total, and getView binds each row against the set center or the
 * mediator's POI, then hands this adapter to the holder so onClick gets button taps. onClick
 * dispatches on the view id and reads the POI, position and sub-POI list from view tags, and
 * indexInfo chooses between the main POI and a selected sub-POI. Fold mode caps the rows at
 * foldCount and disables paging.
 */
package com.qihoo.msearch.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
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

/**
 * 公交搜索结果列表
 *
 */
public class SearchPoiListBusAndSubwayAdapter extends BaseAdapter implements OnClickListener{
	/**
	 * Keys for View.getTag(int); onClick reads these three consecutive keys for the row's POI, its
	 * position and its sub-POI list.
	 */
	private static final int KEY_ENTITY= 268435440;
	private static final int KEY_POSITION= KEY_ENTITY+1;
	private static final int KEY_CHILD_LIST = KEY_POSITION+1;
	public static final int PAGE_SIZE = 30;
	private static final String TAG = "SearchPoiListBusAndSubwayAdapter";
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
	 * Returned by getCount while folded; it keeps -1 until setFoldCount is called.
	 */
	private int foldCount = -1;
	SearchResultListAdapter searchResultListAdapter;
	/**
	 * More pages remain while not folded and fewer rows are held than the total: 60 of 90 gives
	 * true, 90 of 90 gives false.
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
	public void setAroundListAdapter(SearchResultListAdapter adapter){
		this.searchResultListAdapter =adapter;
	}
	public void setIndexInfo(MapListIndexInfo info){
		indexInfo = info;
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
	 * Stores the caller's list reference, not a copy, together with the total that needMore
	 * checks.
	 */
	public void setPoiInfoList(List<PoiInfo> poiInfoList,int totalNum){
		this.poiInfoList = poiInfoList;
		totalCount = totalNum;
	}

	@Override
	public int getCount() {
		// Folded gives foldCount whatever the list holds; otherwise the list size, or 0 when no
		// list is set.
		return isFold ? foldCount : (poiInfoList == null ? 0 : poiInfoList.size());
	}

	@Override
	public Object getItem(int position) {
		// getItemViewType reads this POI to choose the row's view type.
		return poiInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {        
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the ListItemTypeInfo ordinal, which lies below getViewTypeCount because
		// that returns the number of constants.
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
		// Every new row gets the same bus-line layout, but the holder is still chosen per type
		// from typeInfo and bound to that layout. ListView reuses a view only within one view
		// type, so a recycled convertView keeps a holder of the matching type.
		if (convertView == null) {
	        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	        convertView =  inflater.inflate(R.layout.poi_info_nearby_list_busline, null); //统一使用公交布局
	        PoiInfoBaseViewHolder viewHolder = typeInfo.getViewHolder();
	        viewHolder.bindView(convertView);
	        convertView.setTag(viewHolder);
	    }

		// Rows are measured from center when it is set, otherwise from the mediator's POI, which
		// requires mapManager to be set.
		LatLng startLatLng = null;
		if (center != null) {
			startLatLng = MapUtil.getLatLng(center);
		} else {
			PoiInfo myPoiInfo = mapManager.getMapMediator().getMyPoi();
			startLatLng = MapUtil.getLatLng(myPoiInfo);
		}

		PoiInfoBaseViewHolder viewHolder = (PoiInfoBaseViewHolder)convertView.getTag();
		viewHolder.scrollState = scrollState;
		// The wrapper logs the line name and forwards to buslineClickListener read at click time,
		// so a listener set later still receives clicks and a null one is skipped.
		viewHolder.bindData(poiInfo, startLatLng, position,indexInfo,gridClickListener,new OnBuslineClickListener() {
			@Override
			public void onBuslineClick(String name, List<BuslineParam> listInfo) {
				if(buslineClickListener !=null){
					LogUtils.d("SearchPoiListBusAndSubwayAdaptername"+name+" listInfo ");
					buslineClickListener.onBuslineClick(name, listInfo);
				}
			}
		});
		// Gives the holder this adapter as the click listener, so onClick below receives each
		// button tap.
		viewHolder.bindOnClicks(this);

		return convertView;
	}
	@Override
	public void onClick(View v) {
		// The plain tag holds the POI used by dianhua and congzhechufa; daozhequ overwrites it
		// with the KEY_ENTITY tag.
		PoiInfo poiInfo = (PoiInfo) v.getTag();
		if(v.getId()== R.id.daozhequ){
			int indexMainPoi=(Integer) v.getTag(KEY_POSITION);
			poiInfo=(PoiInfo) v.getTag(KEY_ENTITY);
			// Uses the selected sub-POI only when the tapped row equals indexCurrentMainPoi and
			// indexCurrentSubPoi is not -1. For example, row 0 with main index 0 and sub index 2
			// routes to "Main(Sub)" built from the sub-POI at index 2; any other case routes to
			// the row's own POI.
			if(indexMainPoi!=indexInfo.indexCurrentMainPoi||indexInfo.indexCurrentSubPoi==-1){
				// Every routing call in this adapter passes the fixed tag "MapPoiListFragment";
				// this class has no setter for it.
				mapManager.go2routine("MapPoiListFragment", new Gson().toJson(poiInfo));
			}else{
				List<SubPoi> subPois=(List<SubPoi>) v.getTag(KEY_CHILD_LIST);
				SubPoi sPOI=subPois.get(indexInfo.indexCurrentSubPoi);
				PoiInfo sPOInfo=new PoiInfo();
				// This branch copies name, coordinates and address; the quick_navigate and
				// chazhoubian branches also copy adminCode.
				sPOInfo.name=String.format("%s(%s)", poiInfo.name,sPOI.name);
				sPOInfo.x=sPOI.x;
				sPOInfo.y=sPOI.y;
				sPOInfo.address=sPOI.address;
				mapManager.go2routine("MapPoiListFragment", new Gson().toJson(sPOInfo));
			}
			DotUtils.onEvent("goto_result_search");
		}else if(v.getId()== R.id.dianhua){
			DotUtils.onEvent("call_result_search");
	        MapUtil.callPhone(v.getContext(), poiInfo.telephone);
		}else if(v.getId()== R.id.congzhechufa){
			// Uses the go2routine overload with the extra int argument 1, passing the row's POI as
			// JSON.
			mapManager.go2routine("MapPoiListFragment", new Gson().toJson(poiInfo),1);
		}else if (v.getId()== R.id.quick_navigate) {
			DotUtils.onEvent("nav_result_search");
			// The start point is the mediator's POI whatever center holds.
			PoiInfo startPoiInfo = mapManager.getMapMediator().getMyPoi();
			int indexMainPoi=(Integer) v.getTag(KEY_POSITION);
			PoiInfo pi=(PoiInfo) v.getTag(KEY_ENTITY);
			if(indexMainPoi!=indexInfo.indexCurrentMainPoi||indexInfo.indexCurrentSubPoi==-1){
				MapUtil.quickNavigate(mapManager,"MapPoiListFragment", startPoiInfo, pi,v.getContext());
			}else{
				List<SubPoi> subPois=(List<SubPoi>) v.getTag(KEY_CHILD_LIST);
				SubPoi sPOI=subPois.get(indexInfo.indexCurrentSubPoi);
				PoiInfo sPOInfo=new PoiInfo();
				sPOInfo.name=String.format("%s(%s)", pi.name,sPOI.name);
				sPOInfo.x=sPOI.x;
				sPOInfo.y=sPOI.y;
				sPOInfo.adminCode=sPOI.adminCode;
				sPOInfo.address=sPOI.address;
				MapUtil.quickNavigate(mapManager,"MapPoiListFragment", startPoiInfo, sPOInfo,v.getContext());
			}
		}else if(v.getId()== R.id.chazhoubian){
			int indexMainPoi=(Integer) v.getTag(KEY_POSITION);
			PoiInfo pi=(PoiInfo) v.getTag(KEY_ENTITY);
			 DotUtils.onEvent("nearby_result_search");
			if(indexMainPoi!=indexInfo.indexCurrentMainPoi||indexInfo.indexCurrentSubPoi==-1){
				mapManager.go2zhoubian("MapPoiListFragment", pi);
			}else{
				List<SubPoi> subPois=(List<SubPoi>) v.getTag(KEY_CHILD_LIST);
				SubPoi sPOI=subPois.get(indexInfo.indexCurrentSubPoi);
				PoiInfo sPOInfo=new PoiInfo();
				sPOInfo.name=String.format("%s(%s)", pi.name,sPOI.name);
				sPOInfo.x=sPOI.x;
				sPOInfo.y=sPOI.y;
				sPOInfo.adminCode=sPOI.adminCode;
				sPOInfo.address=sPOI.address;
				mapManager.go2zhoubian("MapPoiListFragment", sPOInfo);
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
