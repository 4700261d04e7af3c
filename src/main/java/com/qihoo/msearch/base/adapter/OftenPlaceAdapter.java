/*
 * Adapter for a list of often-used places. setItems stores the caller's list and the current
 * location, then fills poiDist with one distance string per item, in list order. getView inflates
 * a two-line row or reuses one and recomputes the distance from the item's coordinates to the
 * stored location. It forwards row clicks, long clicks and taps on the go-to view to whichever
 * listeners were registered. removeOftenItem deletes the first item whose time matches and
 * refreshes the list only on a match.
 */
package com.qihoo.msearch.base.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class OftenPlaceAdapter extends BaseListAdapter<MapMediator.OftenItem>{
	/**
	 * One end of every distance shown; it is set only through setItems.
	 */
	private LatLng myCoodinate;
	/**
	 * Holds distance strings in the same order as items and is rebuilt from empty on every
	 * setItems call.
	 */
	private List<String> poiDist;
	
	private OnCheckClickListener onCheckClickListener=null;
	private OnHereClickListener  onHereClick=null;
	private OnItemClickListener onItemClick=null;
	private OnItemLongClickListener onItemLongListener=null;
	
	
	public void setItems(LatLng myCoodinate,List<MapMediator.OftenItem> items) {
		this.myCoodinate=myCoodinate;
		
		// The list is stored by reference, not copied, so removeOftenItem also removes from the
		// caller's list.
		this.items = items;
		this.poiDist = new ArrayList<String>();
		calPageDist();
	}
	
	/**
	 * Matches on the time field; the loop stops at the first match, so at most one item is removed
	 * per call.
	 */
	public void removeOftenItem(long time){
		boolean bFind = false;
		for (int j = 0; j<items.size();j++){
			MapMediator.OftenItem item = items.get(j);
			if(item.time == time){
				items.remove(j);
				bFind = true;
				break;
			}
		}
		if(bFind){
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends without clearing, so it relies on setItems creating a fresh poiDist first to keep
	 * one entry per item.
	 */
	protected void calPageDist(){
		for (int j=0;j<items.size();j++){
			MapMediator.OftenItem item = items.get(j);
			// The y field is passed as latitude and x as longitude.
			LatLng latlng = new LatLng(item.y, item.x);
			String dist = MapUtil.calDist(myCoodinate, latlng);
			poiDist.add(dist);
		}
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		final MapMediator.OftenItem item = getItem(position);
		ViewHolder vh = null;
		// Inflates and builds a holder only when no recycled view is given; otherwise the holder
		// comes back from the view's tag.
		if(v == null){
			v = LayoutInflater.from(arg2.getContext()).inflate(R.layout.search_result_item_ex_two_lines, null);
			vh = new ViewHolder();
			vh.iv_search = (ImageView) v.findViewById(R.id.iv_search);
			vh.tv_distance = (TextView) v.findViewById(R.id.tv_distance);
			vh.main_title = (TextView) v.findViewById(R.id.main_title);
			vh.sub_title = (TextView) v.findViewById(R.id.sub_title);
			vh.ll_goto = v.findViewById(R.id.ll_goto);
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}
		
		LatLng latlng = new LatLng(item.y,item.x);
		// An empty distance string hides the distance view, so rows without a distance show no
		// blank gap.
		String distance = MapUtil.calDist(latlng, myCoodinate);
		if (TextUtils.isEmpty(distance)) {
			vh.tv_distance.setVisibility(View.GONE);
		} else {
			vh.tv_distance.setText(distance);
			vh.tv_distance.setVisibility(View.VISIBLE);
		}
		vh.iv_search.setImageResource(R.drawable.ic_often2);

		// When this TestValue flag is on, the title gets the place-type name in brackets, plus a
		// second bracketed marker when kDataSource is 1. For example, "Home" becomes
		// "Home(typeName)".
		if (TestValue.getInstance().isAllPlace()) {
			String extStr = "";
			extStr += "(" + QUserPlace.getPlaceTypeName(item.type) + ")";
			if (item.kDataSource == 1) {
				extStr += "(云端)";
			}
			vh.main_title.setText(item.name + extStr);
		} else {
			vh.main_title.setText(item.name);
		}
		vh.sub_title.setText(item.address);
		
		// Listeners are set again on every bind, so a recycled row reports the item it shows now,
		// captured as a final variable.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (onItemClick != null) {
					onItemClick.onItemClickListener(item);
				}
			}
		});
		vh.ll_goto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (onHereClick != null) {
					onHereClick.onHereClickListener(item);
				}
			}
		});
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) { 
				if(onItemLongListener != null) {	
					onItemLongListener.OnLongClickListener(item);
				}
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		return v;
	}
	
	public class ViewHolder {
		ImageView iv_search;
		TextView tv_distance;
		TextView main_title, sub_title;
		View ll_goto;
	}
	
	/**
	 * Colors the first editStr.length() characters and shows orinStr after a space. For example,
	 * editStr "ab" and orinStr "cd" give "ab cd" with "ab" colored. An empty editStr shows orinStr
	 * alone.
	 */
	private void setSpan(TextView simple_word,String editStr,String orinStr){
		if(!TextUtils.isEmpty(editStr))
		{
			String messageString = editStr + " " + orinStr;
			SpannableStringBuilder style = new SpannableStringBuilder(messageString);
			style.setSpan(new ForegroundColorSpan(simple_word.getContext().getResources().getColor(R.color.default_map_margin_color)), 0, editStr.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			simple_word.setText(style);
		}else{
			simple_word.setText(orinStr);
		}
	}

	public void setOnCheckClickListener(OnCheckClickListener listener) {
		this.onCheckClickListener = listener;
	}
	public void setOnHereClickListener(OnHereClickListener onHereClick) {
		this.onHereClick = onHereClick;
	}
	public void setOnItemClickListener(OnItemClickListener onItemClick) {
		this.onItemClick = onItemClick;
	}
	
	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongListener) {
		this.onItemLongListener = onItemLongListener;
	}
	
	public interface OnCheckClickListener{
		void onCheckClickListener();
	}
	public interface OnHereClickListener{
		void onHereClickListener(MapMediator.OftenItem OftenItem);
	}
	public interface OnItemClickListener{
		void onItemClickListener(MapMediator.OftenItem OftenItem);
	}
	
	public interface OnItemLongClickListener{
		void OnLongClickListener(MapMediator.OftenItem OftenItem);
	}

}
