/*
 * Base class for row holders. The constructor inflates the layout with no parent, subclasses
 * register children by id with AddCtrl, and updataContent fills them through setters. Each setter
 * looks its control up in mCtrls and silently skips ids that were never registered, and each
 * returns true.
 */
package com.qihoo.shenbian.viewholder;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.shenbian.bean.historyandrelative.BaseItem;

@TargetApi(11)
public abstract   class _ViewHolderBase {
	
	public static interface OnEventTrigger{
		public void OnDoSearch(int pos,View v,BaseItem tmp);
		public void OnItemSelected(int pos,View v,BaseItem tmp);
		public void OnCleanHistory(View v);
		public void OnDeleteHistory(int position, String query);
		public void OnMoreHistory(View v);
	}


	/**
	 * Holds one child found by id under the root view. mobj is null if the layout lacks that id,
	 * and since the cast is unchecked, a wrong class fails only where mobj is used.
	 */
	public class Threetuple<T extends View>{
		public int Resid;
		public Class<T> ctrltype;
		public  T mobj;
		public Threetuple(View root,int id,Class<T> type) {
			Resid = id;
			ctrltype = type;
			mobj =  (T)root.findViewById(id);
		}
	}
	public View rootView;

	public int LayoutId;
	public Context mContext;

	public SparseArray<Threetuple<? extends View> > mCtrls;
	public View GetRootView(){return rootView;};

	public _ViewHolderBase(Context cxt,int layoutid) {
		LayoutId = layoutid;
		rootView = LayoutInflater.from(cxt).inflate(LayoutId, null);
		mCtrls = new SparseArray<Threetuple<? extends View> >();
		mContext = cxt;
	}

	public abstract boolean updataContent(int position,BaseItem sugitem,String query, OnEventTrigger callback);
	/**
	 * Registering the same id again replaces the earlier entry.
	 */
	public  <W extends View>   void AddCtrl(int id,Class<W> type){
		Threetuple<W> tuple = new Threetuple<W>(rootView,id, type);
		mCtrls.put(id, tuple);
	}

	/**
	 * T is inferred at the call site and the cast is unchecked, so a mismatched type throws
	 * ClassCastException at the caller.
	 */
	public  <T extends View>   T GetView(int id){
		Threetuple<? extends View> tmp = mCtrls.get(id);
		if (tmp!=null) {
			return (T) tmp.mobj;
		}
		return null;
	}
	/**
	 * The type argument is not used, and the control is always cast to TextView.
	 */
	public   <T extends TextView>   boolean SetText(int id,Class<T> type,String value){
		TextView ctrl = (TextView)GetView(id);
		if (ctrl!=null) {
			ctrl.setText(value);
		}

		return  true;
	}
	public   <T extends TextView>   boolean setTextColor(int id,Class<T> type,int value){
		TextView ctrl = (TextView)GetView(id);
		if (ctrl!=null) {
			ctrl.setTextColor(value);
		}
		return  true;
	}
	public   <T extends ImageView>   boolean setImageResource(int id,Class<T> type,int Resid){
		ImageView ctrl = (ImageView)GetView(id);
		if (ctrl!=null) {
			ctrl.setImageResource(Resid);
		}
		return  true;
	}

	public  boolean setViewAlpha(int id,float value){
		View ctrl = GetView(id);
		if (ctrl!=null) {
			setViewAlpha(ctrl,value);
		}
		return  true;
	}


	public  boolean setBackgroundResource(int id, int resid) {
		View ctrl = GetView(id);
		if (ctrl!=null) {
			ctrl.setBackgroundResource(resid);
		}
		return  true;
	}

	public  boolean setVisibility(int id, int visible) {
		View ctrl = GetView(id);
		if (ctrl != null) {
			ctrl.setVisibility(visible);
		}
		return true;
	}

	public static   void setViewAlpha(View ctrl,float value){
		try {
			// On older API levels, an animation with equal start and end alpha, zero duration and
			// fill-after holds the view at the given alpha. Any exception is swallowed.
			if (  Build.VERSION.SDK_INT<= 11 ){
				AlphaAnimation alp = new AlphaAnimation(value, value);
				alp.setDuration(0);
				alp.setFillAfter(true);
				ctrl.startAnimation(alp);
			}
			else {
				ctrl.setAlpha(value);
			}}
		catch (Exception e) {}

	}





}
