/*
 * Builds a list item that shows a place's bus lines inside one ListView, grouped by line name. The
 * constructor stores the place and context, then calls setViewParams. getViewExtras groups the
 * place's BusLine entries by name, and addListBusline turns each group into a BusLineDetail row.
 * It wraps the rows in a ViewExtra that installs a BaseBuslineAdapter on the detail_listView01
 * list when updated. Each adapter row shows up to two entries of one name in two blocks. Tapping
 * either block passes both entries, as JSON, to the map manager, with the tapped entry first.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.msearch.base.adapter.PoiInfoBaseViewHolder.BuslineParam;
import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.BusLine;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class BuslineViewItem extends AbstactListViewItem
{
	 private DefaultListBean.Poi poi;
	 /**
	  * Cast to MapMediatorContainer when a row block is tapped, so the context passed in must
	  * implement it or the click throws ClassCastException.
	  */
	 private Context context;
	 /**
	  * One adapter row: a line name plus up to two BusLine entries that share it; an entry is null
	  * when absent.
	  */
	 static public class BusLineDetail
	 {
		 public DefaultListBean.Poi.BusLine busLine1;
		 public DefaultListBean.Poi.BusLine busLine2;
		 
		 public String name;
		 public String price;
	 }
	
	public BuslineViewItem(DefaultListBean.Poi poi,Context context) {
		super(context);
		this.context = context;
		this.poi = poi;
		setViewParams();
	}

	@Override
	public int getLayoutId() {
		return R.layout.common_listview;
	}

	@Override
	public List<ViewExtra> getViewExtras() {
		List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
		// LinkedHashMap keeps names in the order they first appear, so rows follow the source
		// list; e.g. names A, B, A give row A with two entries, then row B.
		HashMap<String, List<BusLine>> mapBusline = new LinkedHashMap<String, List<BusLine>>();
		// getBusline must return a non-null list; an empty list still yields one ListView extra,
		// with no rows.
		List<BusLine> buslineArr = poi.getBusline();
		for (int i = 0; i < buslineArr.size(); i++)
		{
			BusLine busline = buslineArr.get(i);
			String name = busline.name;
			if (mapBusline.containsKey(name))
			    {
				List<BusLine> listInfo = mapBusline.get(name);
			listInfo.add(busline);
			   } 
			else
			{
				List<BusLine> listInfo = new ArrayList<BusLine>();
				listInfo.add(busline);
				mapBusline.put(name, listInfo);
		    }
		}
		addListBusline(mapBusline,viewExtras);
		return viewExtras;
	}

	private void addListBusline(HashMap<String, List<BusLine>> mapBusline,List<ViewExtra> viewExtras) {
		// Final so the anonymous ViewExtra below can capture it; the same list backs every adapter
		// that update creates.
		final List<BusLineDetail> listDetail = new ArrayList<BusLineDetail>();
			for(String key:mapBusline.keySet())
			{
				BusLineDetail param = new BusLineDetail();
				param.name = key;
				List<BusLine> buslineList = mapBusline.get(key);
				for(int i =0;i<buslineList.size();i++)
				{
					BusLine busline = buslineList.get(i);
					// The first entry of a name goes to busLine1 and each later one overwrites
					// busLine2, so entries x, y, z give a row holding x and z; a single entry
					// leaves busLine2 null.
					if( i == 0 )
					{
						param.busLine1 = busline;
					}
					else
					{
						param.busLine2 = busline;
					}
				}
				listDetail.add(param);
			}
			ViewExtra listViewExtra = new ViewExtra()
			{

				@Override
				public void update(View view) {
					// Each update builds a fresh adapter over listDetail rather than reusing an
					// earlier one.
					ListView listView = (ListView)view;
					if( listView != null )
					{
						BaseBuslineAdapter adapter = new BaseBuslineAdapter();
						adapter.setItems(listDetail);
						listView.setAdapter(adapter);
					}
				}
				
			};
			// Set visible even when listDetail is empty.
			listViewExtra.setResId(R.id.detail_listView01).setVisible(true);
			viewExtras.add(listViewExtra);
	}

	@Override
	public int getViewType() {
		return 19;
	}

	@Override
	public boolean uniqueInContext() {
		return false;
	}
	
	 public class BaseBuslineAdapter extends
	            BaseListAdapter<BusLineDetail> {
	    	/**
	    	 * Normalises a time to HH:MM, reformatting only a four-digit value from 0000 to 2400.
	    	 * For example "0630" or "06:30" gives "06:30", while "6:30" becomes "630", is three
	    	 * digits long and falls back to "00:00". Null, empty and non-digit input also give
	    	 * "00:00".
	    	 */
	    	private String checkBusTimeValid(String time )
	    	{
	    		String newTime="";
	    		if( TextUtils.isEmpty(time) )
	    		{
	    			newTime = "00:00";
	    		}
	    		else
	    		{
	    			// Colons are removed so that "0630" and "06:30" reach the same check; a string
	    			// of only colons becomes empty, which isDigitsOnly accepts but the length test
	    			// then rejects.
	    			String oldTime = time.replaceAll("\\:", "");
	    			if( TextUtils.isDigitsOnly(oldTime))
	    			{
	    				if( oldTime.length() == 4 && Integer.valueOf(oldTime)<=2400 && Integer.valueOf(oldTime)>=0 )
	    				{
	    					newTime = oldTime.substring(0, 2)+":"+oldTime.substring(2, 4);
	    				}
	    				else
	    				{
	    					newTime = "00:00";
	    				}
	    			}
	    			else 
	    			{
	    				newTime = "00:00";
	    			}
	    		}
	    		
	    		return newTime;
	    	}
	    	
	    	
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	        	// Items are the BusLineDetail rows built by addListBusline.
	        	final BusLineDetail busline = (BusLineDetail) getItem(position);
	        	ViewHolder viewHolder = null;
	            // Views are inflated once and their child lookups cached in a ViewHolder tag;
	            // recycled views reuse that holder.
	            if (convertView == null) {
	                convertView = LayoutInflater.from(parent.getContext())
	                        .inflate(R.layout.item_view_busline_detail, null);
	                viewHolder = new ViewHolder();
	                viewHolder.tv_bus_name = (TextView) convertView.findViewById(R.id.tv_bus_name);
	                viewHolder.tv_bus_price = (TextView) convertView.findViewById(R.id.tv_bus_price);
	                viewHolder.fl_bus_layout1 = (ViewGroup) convertView.findViewById(R.id.fl_bus_layout1);
	                viewHolder.tv_bus_qizhong1 = (TextView) convertView.findViewById(R.id.tv_bus_qizhong1);
	                viewHolder.tv_bus_start_time1 = (TextView) convertView.findViewById(R.id.tv_bus_start_time1);
	                viewHolder.tv_bus_end_time1 = (TextView) convertView.findViewById(R.id.tv_bus_end_time1);
	                viewHolder.fl_bus_layout2 = (ViewGroup) convertView.findViewById(R.id.fl_bus_layout2);
	                viewHolder.tv_bus_qizhong2 = (TextView) convertView.findViewById(R.id.tv_bus_qizhong2);
	                viewHolder.tv_bus_start_time2 = (TextView) convertView.findViewById(R.id.tv_bus_start_time2);
	                viewHolder.tv_bus_end_time2 = (TextView) convertView.findViewById(R.id.tv_bus_end_time2);
	                convertView.setTag(viewHolder);
	            } else {
	            	viewHolder = (ViewHolder) convertView.getTag();
	            }

                viewHolder.tv_bus_name.setText(busline.name);
                if( busline.busLine1 != null)
                {
                	// The price shown is taken only from the first entry.
                	viewHolder.tv_bus_price.setText("全程票价"+busline.busLine1.totalprice+"元");
                	viewHolder.tv_bus_qizhong1.setText(busline.busLine1.startname +" - "+busline.busLine1.endname);
                	viewHolder.tv_bus_start_time1.setText(checkBusTimeValid(busline.busLine1.starttime));
                	viewHolder.tv_bus_end_time1.setText(checkBusTimeValid(busline.busLine1.endtime));
                	// Each block's visibility is set on every bind so a recycled view does not
                	// keep a block from the row it showed before.
                	viewHolder.fl_bus_layout1.setVisibility(View.VISIBLE);
                }
                else
                {
                  viewHolder.fl_bus_layout1.setVisibility(View.GONE);	
                }
                
                if( busline.busLine2 != null)
                {
                	viewHolder.tv_bus_qizhong2.setText(busline.busLine2.startname+" - "+busline.busLine2.endname);
                	viewHolder.tv_bus_start_time2.setText(checkBusTimeValid(busline.busLine2.starttime));
                	viewHolder.tv_bus_end_time2.setText(checkBusTimeValid(busline.busLine2.endtime));
                	viewHolder.fl_bus_layout2.setVisibility(View.VISIBLE);
                }
                else
                {
                	viewHolder.fl_bus_layout2.setVisibility(View.GONE);	
                }
                
                // Listeners are replaced on every bind so they capture this position's row rather
                // than the row the recycled view last showed.
                viewHolder.fl_bus_layout1.setOnClickListener(new OnClickListener()
	            {

					@Override
					public void onClick(View v) {
						BuslineParam mFirstBusline = null;
						if (busline.busLine1 != null) {
							mFirstBusline = new BuslineParam();
							mFirstBusline.pid = busline.busLine1.id;
							mFirstBusline.cityCode = 0;
						}

						BuslineParam mSecondBusline = null;
						if (busline.busLine2 != null) {
							mSecondBusline = new BuslineParam();
							mSecondBusline.pid = busline.busLine2.id;
							mSecondBusline.cityCode = 0;
						}
						// Gson serialises a null param as the text "null", so a missing entry is
						// still passed as a string.
						String firstline = new Gson().toJson(mFirstBusline);
						String secondline = new Gson()
								.toJson(mSecondBusline);
						MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
						mapManager.go2BusLineDetail(firstline, secondline);

					}
	            	
	            });
                viewHolder.fl_bus_layout2.setOnClickListener(new OnClickListener()
                {

					@Override
					public void onClick(View v) {
						BuslineParam mFirstBusline = null;
						if (busline.busLine1 != null) {
							mFirstBusline = new BuslineParam();
							mFirstBusline.pid = busline.busLine1.id;
							mFirstBusline.cityCode = 0;
						}

						BuslineParam mSecondBusline = null;
						if (busline.busLine2 != null) {
							mSecondBusline = new BuslineParam();
							mSecondBusline.pid = busline.busLine2.id;
							mSecondBusline.cityCode = 0;
						}
						String firstline = new Gson().toJson(mFirstBusline);
						String secondline = new Gson()
								.toJson(mSecondBusline);
						MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
						// Same payload as the first block's listener, but the second entry's JSON
						// goes first, so the tapped entry leads.
						mapManager.go2BusLineDetail(secondline, firstline);

					}
                	
                });
	            return convertView;
	        }
	        
	        public class ViewHolder
	        {
	        	TextView tv_bus_name;
	        	TextView tv_bus_price;
	        	ViewGroup fl_bus_layout1;
	        	TextView tv_bus_qizhong1;
	        	TextView tv_bus_start_time1;
	        	TextView tv_bus_end_time1;
	        	ViewGroup fl_bus_layout2;
	        	TextView tv_bus_qizhong2;
	        	TextView tv_bus_start_time2;
	        	TextView tv_bus_end_time2;
	        }
	    }

}
