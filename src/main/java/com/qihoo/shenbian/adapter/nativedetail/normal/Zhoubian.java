package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

public class Zhoubian extends DetailModule {

	public static String TITLE = "查找周边";
	
	public Zhoubian(DefaultListBean.Poi poi) {
		super(TITLE, poi);
	}

	@Override
	public boolean shouldAddModule() {
		return true;
	}
	
	@Override
	public Object getModuleData(){
		// Returning null makes DetailSourceFilter.filterNormalModule skip the content view, so
		// only the title row from createTitleView appears.
		return null;
	}
	
	@Override
	public AbstactListViewItem createTitleView(Context context) {
		// The cast assumes the inherited data field holds the Poi passed to the constructor; any
		// other type throws ClassCastException here.
		DefaultListBean.Poi poi = (DefaultListBean.Poi)data;
		return new ModuleTitleView(TITLE, String.format("%s%s", "360map://", "zhoubian"), poi, true, context);
	}

	@Override
	public String getModuleName() {
		return TITLE;
	}
	
}
