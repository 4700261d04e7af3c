/*
 * Lays out an adapter's rows as plain children of a LinearLayout. setAdapter registers a
 * DataSetObserver, and each data change rebuilds every child through bindLinearLayout, which asks
 * the adapter for a fresh view per position. Clicks go to one shared OnClickListener, or, after
 * setOnItemClickListener, to per-row listeners that report position and item id. Footers are
 * ordinary children placed after the rows.
 */
package com.qihoo.haosou.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearLayoutForListView extends LinearLayout {
	private DataInterface mDataInterface = null; 
	private BaseAdapter mAdapter;
	private OnClickListener mOnClickListener = null;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private int type;
	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LinearLayoutForListView(Context context) {
		super(context);
	}

	
	/**
	 * Fires on notifyDataSetChanged; the full rebuild drops footers and any item-click listeners
	 * added earlier.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindLinearLayout();
		}
	};

	public void setDataInterface(DataInterface dataInterface){
	    mDataInterface = dataInterface;
	}
	
	 /**
	  * Requires a non-null adapter. Views are never recycled, since getView receives a null
	  * convertView and null parent. Each row's listener reads mOnClickListener at click time, so
	  * setting it later still takes effect. DataInterface runs after addView, so the row is
	  * already the child at index i.
	  */
	 public void bindLinearLayout() {
		 
		final int count = mAdapter.getCount();  
		 this.removeAllViews();
	        for (int i = 0; i < count; i++) {
	            View v = mAdapter.getView(i, null, null);
	            v.setOnClickListener(new OnClickListener() {
					
					
					public void onClick(View v) {
						if (mOnClickListener != null) {
							mOnClickListener.onClick(v);
						}
						
					}
				});
	            this.addView(v, i);
	            if (mDataInterface != null) {
					mDataInterface.DataChanged(v, i);
				}
	            
	        }
	        
	}
	 
	  public interface DataInterface {
			int DataChanged(final View view, int positon);
		}
	 
	/**
	 * Compares each child with equals; a view that is not a child also returns 0, the same as the
	 * first row.
	 */
	public int getPosition(View view) {
		int max = getChildCount();
		for (int i = 0; i < max; i++) {
			View v = getChildAt(i);
			if (v.equals(view)) {
				return i;
			}
		}
		return 0;
	}
	 
	 public BaseAdapter getAdpater() {
		 return mAdapter;
	 }
	 
	/**
	 * Moves the observer from the previous adapter to this one and binds immediately, so rows exist
	 * as soon as this returns.
	 */
	public void setAdapter(BaseAdapter adpater) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adpater;
		// A null adapter throws here, after the old observer has already been removed.
		mAdapter.registerDataSetObserver(mObserver);
		bindLinearLayout();
	}
	
	public OnClickListener getOnclickListner() {
	    return mOnClickListener;
	}
	
	public void setOnclickLinstener(OnClickListener onclicklistener, int type) {
	    mOnClickListener = onclicklistener;
	    this.type=type;
	    
	}
	public void setOnclickLinstener(OnClickListener onclicklistener) {
	    mOnClickListener = onclicklistener;
	    
	}
	
	public void addFooterView(View view){
		if(mAdapter!=null){
			// The index equals the adapter's row count, so with 3 rows the footer lands at index
			// 3, right after the last row; with no adapter nothing is added.
			addView(view,mAdapter.getCount());
		}
	}    
	
	public void removeFooterView(View view){
		removeView(view);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mOnItemClickListener=onItemClickListener;
		 setItemClickListener();
	}
	/**
	 * Only children present now get the listener; a later rebind restores the shared
	 * OnClickListener, so item clicks must be set again after data changes.
	 */
	private void setItemClickListener(){
		if(mAdapter!=null)
		for(int i=0;i<getChildCount();i++){
			 View view=getChildAt(i);
			 if(mOnItemClickListener!=null){
			 view.setOnClickListener(new ItemClickListener(view, i,mAdapter.getItemId(i)));
			 }
		 }
	}

	class ItemClickListener implements OnClickListener {
		View view;
		long id;
		int position;

		public ItemClickListener(View view,int position, long id) {
			this.view=view;
			this.position=position;
			this.id = id;

		}

		@Override
		public void onClick(View v) {
			// The AdapterView argument is always null, so receivers must not rely on it.
			mOnItemClickListener.onItemClick(null,view, position, id);
		}

	}
}
