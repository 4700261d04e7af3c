/*
 * Shows bus-stop search results as list rows, each with a name, an address, a distance and the
 * stop's bus lines laid out five to a row. setPoiList skips null results, removes repeated line
 * names from each result's own line list and refreshes the list. getView then rebuilds the line
 * rows on every bind. A collapsed result shows at most nine lines, with an expand button in the
 * tenth slot, and an expanded result shows every line followed by a collapse button. Expanded
 * results are remembered by name in expandItems, so both buttons only edit that list and call
 * notifyDataSetChanged, and tapping a line that has an id posts a LoadUrl event for that line's
 * page.
 */
package com.qihoo.shenbian.adapter.nativelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.util.ViewHolder;
import com.qihoo.shenbian.view.WaitingPageForList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BusListAdapter extends SearchResultListAdapter{

	private LayoutInflater inflater;
	/**
	 * Names of the results that are currently expanded; because the key is the name, results that
	 * share a name expand and collapse together.
	 */
	private List<String> expandItems = new ArrayList<String>();
	private List<DefaultListBean.Poi> poiList = new ArrayList<DefaultListBean.Poi>();
	//每一行的公交线个数
	private int rowBusNum = 5;
	
	public class BusItemHolder{
		TextView name;
			
		TextView address;

		TextView distance;
		
		/**
		 * Rebuilt on every bind with the line, expand and collapse TextViews in the order they
		 * were filled.
		 */
		List<TextView> buses = new ArrayList<TextView>();
		
		LinearLayout busLayout;
	}
	
	public BusListAdapter(Context context){
		super(context);
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return poiList == null ? 0 : poiList.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the position is past the end of the list.
		return (poiList != null && poiList.size() > position) ? poiList.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public void setPoiList(List<DefaultListBean.Poi> poiList ){
		final HashSet<String> filterSet = new HashSet<String>();
		this.poiList.clear();
		if(poiList != null && !poiList.isEmpty()){
			for(DefaultListBean.Poi poi : poiList){
				if(poi != null){
					List<DefaultListBean.Poi.BusLine> busLines = poi.getBusline();
					if(busLines != null && !busLines.isEmpty()){
						//去除公交线相同的
						filterSet.clear();
						// Removing through the iterator edits the result's own line list, so the
						// caller's data is changed too; the first line with each name is kept,
						// e.g. names A, B, A become A, B, and null entries are left in place.
						Iterator<DefaultListBean.Poi.BusLine> iterator =  busLines.iterator();
						while(iterator.hasNext()){
							DefaultListBean.Poi.BusLine busLine = iterator.next();
							if(busLine != null){
								if(filterSet.contains(busLine.getName())){
									iterator.remove();
									continue;
								}
								filterSet.add(busLine.getName());
							}
						}
					}
					// Results with no lines are still kept; only null results are skipped.
					this.poiList.add(poi);
				}
			}
		}

		this.notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
	
	
		final DefaultListBean.Poi poi;
		BusItemHolder busItemHolder ;
		// A recycled view is reused only if it carries a BusItemHolder tag and is not the
		// waiting-page placeholder; any other view is replaced by a fresh inflate.
		if (null == view || view.getTag() == null ||
				!(view.getTag() instanceof BusItemHolder) || view instanceof WaitingPageForList) {
			view = inflater.inflate(R.layout.item_bus_list, parent, false);
			busItemHolder = new BusItemHolder();
			busItemHolder.name = (TextView)ViewHolder.get(view, R.id.bus_name);
			busItemHolder.address = (TextView)ViewHolder.get(view, R.id.bus_address);
			busItemHolder.distance = (TextView)ViewHolder.get(view, R.id.bus_distance);
			busItemHolder.busLayout = (LinearLayout)ViewHolder.get(view, R.id.bus_line_layout);
			view.setTag(busItemHolder);
		}else{
			busItemHolder = (BusItemHolder)view.getTag();
		}
		
		if(poiList.size() > 0){
			
			poi = poiList.get(pos);

			if(!TextUtils.isEmpty(poi.getName())){
				busItemHolder.name.setText(poi.getName());
			}else{
				busItemHolder.name.setText("");
			}

			if(!TextUtils.isEmpty(poi.getAddress())){
				busItemHolder.address.setText(poi.getAddress());
			}else{
				busItemHolder.address.setText("");
			}
			if(!TextUtils.isEmpty(poi.getDistance())){
				busItemHolder.distance.setText(poi.getDistance() + "m");
			}else{
				busItemHolder.distance.setText("");
			}
			
			// Line rows are inflated fresh on every bind, so the rows from the previous bind must
			// be removed first.
			busItemHolder.busLayout.removeAllViews();
			if(poi.getBusline() == null || poi.getBusline().isEmpty()){
				busItemHolder.busLayout.setVisibility(View.GONE) ;
			}else{
				busItemHolder.busLayout.setVisibility(View.VISIBLE) ;
				final boolean expand = expandItems.contains(poi.getName());
				final List<DefaultListBean.Poi.BusLine> busLines = poi.getBusline();
				View busRow = null;
				busItemHolder.buses.clear();
				for(int i = 0 ; i < busLines.size() ; i++){
					//未展开时，第10个位置放展开按钮，然后跳出
					if(!expand && i == 9 && busRow != null){
						View bus = busRow.findViewById(getBusViewId(i));
						bus.setVisibility(View.VISIBLE);
						busItemHolder.buses.add((TextView)bus);
						((TextView)bus).setText(R.string.list_bus_expand);
						bus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								expandItems.add(poi.getName());
								notifyDataSetChanged();
							}
						});
						break;
					}
					//每5个公交路数再加一行
					if(needAnotherBusRow(i)){
						busRow = inflater.inflate(R.layout.item_bus_line, null); 
						addBusRow(busItemHolder.busLayout, busRow);
					}
					
					//找到每一行公交线的ID
					View bus = busRow.findViewById(getBusViewId(i)) ;
					//busItemHolder.buses添加的是控件
					((TextView)bus).setText(busLines.get(i).getName());
					bus.setVisibility(View.VISIBLE);
					busItemHolder.buses.add((TextView)bus);
					// Captures the index so the click handler reads the line bound here; a line
					// with an empty id makes the tap do nothing.
					final int k = i;
					bus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if(TextUtils.isEmpty(busLines.get(k).getId())){
								return;
							}
							final String url = UrlConfig.getBusLineUrl(busLines.get(k).getId());
							QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(url,true,null,false));
						}
					});
				}
				if(expand){
					// When the line count is a multiple of five the last row is full, so a new row
					// is added to hold the collapse button. For example, 10 lines give a third
					// row, while 7 lines put the button in slot bus_4 of the second row, after
					// bus_0 and bus_1.
					if(needAnotherBusRow(busLines.size())){
						busRow = inflater.inflate(R.layout.item_bus_line, null); 
						addBusRow(busItemHolder.busLayout, busRow);
					}
					if(busRow != null) {
						View bus = busRow.findViewById(R.id.bus_4);
						bus.setVisibility(View.VISIBLE);
						((TextView)bus).setText(R.string.list_bus_collapse);
						busItemHolder.buses.add((TextView)bus);
						bus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								expandItems.remove(poi.getName());
								notifyDataSetChanged();
							}
						});
					}
				}
			}
		}
		return view;
	}
	
	/**
	 * True for 0, 5, 10 and so on, which is the first index of each row.
	 */
	public boolean needAnotherBusRow(int i){
		return i % rowBusNum == 0;
	}
	public int getBusViewId(int index){
		int id = 0;
		// Maps an index to its slot within a row by index mod rowBusNum, e.g. 7 maps to bus_2; a
		// negative index gives a negative remainder, which hits the default branch and returns 0.
		switch(index % rowBusNum){
		case 0:
			id = R.id.bus_0;
			break;
		case 1:
			id = R.id.bus_1;
			break;
		case 2:
			id = R.id.bus_2;
			break;
		case 3:
			id = R.id.bus_3;
			break;
		case 4:
			id = R.id.bus_4;
			break;
		default:
		}
		return id;
	}
	public void addBusRow(LinearLayout layout, View view){
		// Each row spans the full width of the parent and wraps its height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(view, layoutParams);
	}
}
