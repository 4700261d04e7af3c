/*
 * Adapter for parking history entries that reveals the loaded list one page of PAGE_SIZE rows at a
 * time and offers an edit mode with check boxes. setData resets to the first page and addData
 * appends results fetched by the caller. calPageDist caches distance strings only for rows up to
 * getCount(), which keeps poiDist aligned by index with favoritesItems for the shown rows.
 * needRequestPage decides between asking the caller to fetch more from the server and revealing
 * already loaded rows through morePage. Checked rows are kept in checkList, apart from the views,
 * and each change is reported through onCheckClickListener.
 */
package com.qihoo.msearch.base.adapter;

import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ParkingHistoryAdapter extends BaseAdapter {
	private LatLng myCoodinate;
	private LinkedList<FavoritesItem> favoritesItems;
	private List<String> poiDist;
	
	private boolean isEdit=false;
	/**
	 * Persists across setData and is emptied only by clearCheckedList.
	 */
	private List<checkInfo> checkList = new ArrayList<checkInfo>();
	
	private int pageIndex = 0;//当前页号
	private final int PAGE_SIZE = 20;
	private int totalCount = 0;//结果总数
	public boolean isRequestToEnd = false;//是否已经请求到末尾了(不需要再发新请求了)
	
	private OnCheckClickListener onCheckClickListener=null;
	private OnHereClickListener  onHereClickListener=null;
	private OnItemClickListener  onItemListener=null;
	private OnItemLongClickListener onItemLongListener=null;
	
	/**
	 * Returns the "0米" default when either point is null. Otherwise it takes the straight-line
	 * distance in metres from Location.distanceBetween, truncates it to an int and formats it with
	 * MapUtil.getSuggInstr3.
	 */
	public String calDistance(LatLng s, LatLng e){
		String distance="0米";
		if(s!=null&&e!=null){
			// distanceBetween writes the distance to index 0 and, for an array this long, the
			// initial and final bearings to indexes 1 and 2.
			float dist[] = new float[3];
			Location.distanceBetween(s.latitude, s.longitude, e.latitude, e.longitude, dist);
			distance = MapUtil.getSuggInstr3((int)dist[0]);
		}
		return distance;
	}
	
	public LinkedList<FavoritesItem> getItems() {
		return favoritesItems;
	}
	
	/**
	 * Resets to page 0 and rebuilds the distance cache from empty. The list is kept by reference,
	 * so addData appends into the caller's list.
	 */
	public void setData(LatLng myCoodinate,LinkedList<FavoritesItem> items) {
		pageIndex = 0;
		this.myCoodinate=myCoodinate;
		
		this.favoritesItems = items;
		this.poiDist = new ArrayList<String>();
		calPageDist();
	}
	
	/**
	 * Does nothing before setData has supplied a list. Distances are filled only up to the current
	 * getCount(), so items past the shown page wait for morePage.
	 */
	public void addData(List<FavoritesItem> items) {
		if (this.favoritesItems!= null) {
			this.favoritesItems.addAll(items);
			calPageDist();
		}
	}
	
	/**
	 * Replaces the first item with the same hash_id in place, so its poiDist entry stays at the
	 * right index; if there is no match, nothing changes.
	 */
	public void updateData(FavoritesItem item){
		int indexOf = -1;
		for(int i=0;i<favoritesItems.size();i++){
			FavoritesItem selItem = favoritesItems.get(i);
			if(TextUtils.equals(selItem.hash_id, item.hash_id)){
				indexOf = i;
				break;
			}
		}
		
		if(indexOf != -1){
			favoritesItems.set(indexOf, item);
			notifyDataSetChanged();
		}
	}

	private void calPageDist(){
		// Fills distances not yet cached, from poiDist.size() to getCount(). Example:
		// with pageIndex 1 and 45 items this is indexes 20..39, appended after the 20 already
		// cached.
		for (int j=poiDist.size();j<favoritesItems.size() && j<getCount();j++){
			FavoritesItem item = favoritesItems.get(j);
			LatLng latlng = MapUtil.getLatLng(item.poiInfo);
			String dist = calDistance(myCoodinate, latlng);
			poiDist.add(dist);
		}
	}
	
	private int indexOfParking(LinkedList<FavoritesItem> items, String hash_id){
		for(int i=0; i<items.size();i++){
			FavoritesItem item = items.get(i);
			if(item.hash_id.equals(hash_id)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 根据hash_id删除数据
	 * @param hash_id
	 */
	public void removeCheckedData(String hash_id){
		int indexOf = indexOfParking(favoritesItems, hash_id);
		if(indexOf != -1){
			// Removing the distance at the same index keeps poiDist aligned with favoritesItems.
			favoritesItems.remove(indexOf);
			poiDist.remove(indexOf);
		}
	}
	
	/**
	 * Deletes every checked entry by hash_id but leaves checkList as it is and does not notify;
	 * clearCheckedList and notifyDataSetChanged are separate calls.
	 */
	public void clearCheckedData(){
		for(int i=0; i<checkList.size(); i++){
			String hash_id = checkList.get(i).hash_id;
			removeCheckedData(hash_id);
		}
	}
	
	/**
	 * updateCheckedList uses this hash_id lookup to avoid duplicates, while getView uses
	 * containsKey, keyed by id, to restore a box's state.
	 */
	private int containsHashKey(String hash_id){
		for(int i=0; i<checkList.size();i++){
			if(TextUtils.equals(checkList.get(i).hash_id, hash_id)){
				return i;
			}
		}
		return -1;
	}
	
	private int containsKey(String id){
		for(int i=0; i<checkList.size();i++){
			if(TextUtils.equals(checkList.get(i).id, id)){
				return i;
			}
		}
		return -1;
	}
	
	private void updateCheckedList(boolean bCheck, FavoritesItem item){
		int index = containsHashKey(item.hash_id);
		// 选中添加到列表中, 未选中从列表中删除
		if(bCheck){
			if(index == -1){
				checkList.add(new checkInfo(item.id, item.hash_id));
			}
		}else{
			if(index != -1){
				checkList.remove(index);
			}
		}
		// Called on every check change, even when checkList did not change.
		if(onCheckClickListener!=null){
			onCheckClickListener.onCheckClickListener();
		}
	}
	
	public void clearCheckedList(){
		checkList.clear();
	}
	
	public List<checkInfo> getCheckedList(){
		return checkList;
	}
	
	public boolean isEdit() {
		return isEdit;
	}
	public void setEdit(boolean isEdit) {
		// Notifies only on a real change of mode, so setting the same value again does not redraw.
		if(this.isEdit!=isEdit){
			this.isEdit=isEdit;
			notifyDataSetChanged();
		}
	}
	
	public int getPageIndex() {
		return pageIndex;
	}
	
	/**
	 * 取内容页数
	 */
	public int getContentPage(){
		// Counts full pages only, by integer division: 45 items give 2.
		return favoritesItems == null ? 0 : favoritesItems.size()/PAGE_SIZE;
	}
	
	/**
	 * 是否需要发送新的请求到服务器
	 */
	public boolean needRequestPage(){
		// While not at the end, this returns true unless the loaded count equals a non-zero
		// totalCount; in that case it marks the end and returns false. At the end, it reveals the
		// next loaded page, if any, and returns false. Example: with totalCount 45, 45 loaded and
		// pageIndex 0, the first call sets isRequestToEnd. Later calls reveal pages 1 and 2, then
		// do nothing.
		boolean ret = false;
		if(isRequestToEnd){
			if(needMore()){
				morePage();
			}
		}else{
			if(favoritesItems != null){
				// While totalCount is still 0, the end is never marked, so every call keeps asking
				// for a request.
				if(favoritesItems.size() == totalCount && totalCount > 0){
					isRequestToEnd = true;
				}else{
					ret = true;
				}
			}
		}
		return ret;
	}
	
	public void setTotalCount(int total){
		this.totalCount = total;
	}
	
	/**
	 * 内容总数
	 */
	public int getContentCount(){
		return favoritesItems == null ? 0 : favoritesItems.size();
	}
	
	@Override
	public int getCount() {
		int nContent = getContentCount();
		int currentPage = pageIndex + 1;
		// Rows shown through the current page. For example, pageIndex 1 with 45 items gives
		// min(45, 40) = 40.
		int nPageAll = currentPage * PAGE_SIZE;
		return Math.min(nContent, nPageAll);
	}
	
	public int getPreCount() {
		int nContent = getContentCount();
		// Rows shown before the current page. For example, pageIndex 2 with 45 items gives min(45,
		// 40) = 40, and page 0 gives 0.
		int preCount = pageIndex > 0? pageIndex*PAGE_SIZE : 0;
		return Math.min(nContent, preCount);
	}
	
	@Override
	public FavoritesItem getItem(int position) {
		return favoritesItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public boolean needMore() {
		int nCount = getCount();
		int allCount = getContentCount();
		if(nCount < allCount){
			return true;
		}
		return false;
	}
	
	public void morePage() {
		// The page index goes up before calPageDist, so distances for the new rows exist before
		// getView reads poiDist.
		pageIndex += 1;
		calPageDist();
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		final FavoritesItem item = getItem(position);
		final SearchResult.PoiInfo poiInfo = item.poiInfo;
		ViewHolder vh = null;
		if(v == null){
			v = LayoutInflater.from(arg2.getContext()).inflate(R.layout.search_parking_item_ex_three_lines, null);
			vh = new ViewHolder();
			vh.main_title = (TextView) v.findViewById(R.id.main_title);
			vh.sub_title = (TextView) v.findViewById(R.id.sub_title);
			vh.time_title = (TextView) v.findViewById(R.id.time_title);
			vh.ll_goto = v.findViewById(R.id.ll_goto);
			
			vh.ll_view1 = v.findViewById(R.id.ll_view1);
			vh.ll_view2 = v.findViewById(R.id.ll_view2);
			vh.cb_check = (CheckBox) v.findViewById(R.id.cb_check);
			v.setTag(vh);
		}else{
			vh =(ViewHolder) v.getTag();
		}
		
		// Listeners are set again on every bind, so a recycled row reports its current position
		// and item.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(onItemListener!=null){
					onItemListener.onItemClickListener(position, item);
				}
			}
		});
		
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if(onItemLongListener!=null){
					onItemLongListener.OnLongClickListener(position, item);
				}
				// Consumes the long press, so the click listener does not fire after it as well.
				return true;
			}
		});
		
		vh.ll_goto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(onHereClickListener!=null){
					onHereClickListener.onHereClickListener(position, poiInfo);
				}
			}
		});

		if(MapUtil.isNullAddress(poiInfo.name)){
			vh.main_title.setText("停车地点");
		}else{
			vh.main_title.setText("停车地点("+poiInfo.name+"附近)");
		}
		
		vh.main_title.setTextColor(Color.BLACK);
		
		// Relies on calPageDist having filled poiDist up to getCount().
		String dist = poiDist.get(position);
		String address = MapUtil.isNullAddress(poiInfo.address) ? "": poiInfo.address;
		if(TextUtils.isEmpty(dist)){
			vh.sub_title.setText(address);
		}else{
			vh.sub_title.setText(dist + "  " + address);
		}
		vh.time_title.setText("停车时间: " + item.poiDate);
		
		if(isEdit){
			vh.ll_view1.setVisibility(View.GONE);
			vh.ll_view2.setVisibility(View.VISIBLE);
		}else{
			vh.ll_view1.setVisibility(View.VISIBLE);
			vh.ll_view2.setVisibility(View.GONE);
		}
		// Detaches the listener before setChecked, so restoring a recycled row's state does not
		// call updateCheckedList and change checkList.
		vh.cb_check.setOnCheckedChangeListener(null);
		if(containsKey(item.id) != -1){
			vh.cb_check.setChecked(true);
		}else{
			vh.cb_check.setChecked(false);
		}
		vh.cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateCheckedList(isChecked, item);
			}
		});
		return v;
	}
	
	public class ViewHolder {
		CheckBox cb_check;
		TextView main_title, sub_title, time_title;
		View ll_goto;
		View ll_view1, ll_view2;
	}
	
	/**
	 * Keeps both keys of a checked item: id for restoring check boxes and hash_id for
	 * de-duplication and deletion.
	 */
	public static class checkInfo{
		public String id;
		public String hash_id;
		public checkInfo(String id, String hash_id){
			this.id = id;
			this.hash_id = hash_id;
		}
	}
	
	public void setOnCheckClickListener(OnCheckClickListener listener) {
		this.onCheckClickListener = listener;
	}
	
	public void setOnHereClickListener(OnHereClickListener listener) {
		this.onHereClickListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemListener) {
		this.onItemListener = onItemListener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongListener) {
		this.onItemLongListener = onItemLongListener;
	}
	
	public interface OnCheckClickListener{
		void onCheckClickListener();
	}

	public interface OnHereClickListener{
		void onHereClickListener(int position, SearchResult.PoiInfo mPoiInfo);
	}
	
	public interface OnItemClickListener{
		void onItemClickListener(int position, FavoritesItem item);
	}
	
	public interface OnItemLongClickListener{
		void OnLongClickListener(int position, FavoritesItem item);
	}
}
