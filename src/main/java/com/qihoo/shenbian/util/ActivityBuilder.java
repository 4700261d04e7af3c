/*
 * Collects a target class, string extras, intent flags, a data Uri and an optional enter/exit
 * animation pair through chained setters, then builds one Intent and launches it from the stored
 * context. start and startForResult both end in buildActivity and differ only in whether a request
 * code is stored first.
 */
package com.qihoo.shenbian.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ActivityBuilder {
	private Context context;
	private Class<?> targetClass;
	private Map<String,String> paramMap;
	/**
	 * The animation ids default to -1, which means no transition override; both must be set for it
	 * to apply.
	 */
	private int enId = -1,outId = -1;
	/**
	 * Added on every launch unless setFlag(0) is called; setFlag replaces this value rather than
	 * combining with it.
	 */
	private int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP;
	private int requestCode = -1;
	private Uri paramData = null;
	public ActivityBuilder(Context context) {
		this.context = context;
	}

	public ActivityBuilder setTargetClass(Class<?> targetClass) {
		this.targetClass = targetClass;
		return this;
	}
	
	public ActivityBuilder setData(Uri data) {
		this.paramData = data;
		return this;
	}
	
	public ActivityBuilder setAnimtion(int inId, int outId) {
		this.enId = inId;
		this.outId = outId;
		return this;
	}

	public ActivityBuilder setParam(Map<String,String> paramMap) {
		this.paramMap = paramMap;
		return this;
	}

	public ActivityBuilder setFlag(int flag) {
		this.flag = flag;
		return this;
	}

	/**
	 * The map is created on first use; a repeated key keeps the last value.
	 */
	public ActivityBuilder addParam(String key, String value) {
		if (paramMap == null) {
			paramMap = new HashMap<String, String>();
		}

		paramMap.put(key, value);
		return this;
	}

	private void buildActivity() {
		Intent intent = new Intent(context, targetClass);
		if (paramMap != null) {
			String key;
	        Set<String> set = paramMap.keySet();
	        Iterator<String> iterator = set.iterator();
	        while(iterator.hasNext()) {
	        	key = iterator.next();
	        	intent.putExtra(key, paramMap.get(key));
	 	    }
		}

		if (flag != 0 ) {
			intent.addFlags(flag);
		}

		if (paramData != null) {
			intent.setData(paramData);
		}
		
		// Only a positive code takes the for-result path, which needs the context to be an
		// Activity. The code stays stored, so a later start() on the same builder also goes this
		// way.
		if (requestCode > 0 ) {
			((Activity)context).startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
		// Runs right after the launch call, because the transition override applies to the
		// activity just started.
		if(context instanceof Activity && enId != -1 && outId !=-1){
			((Activity)context).overridePendingTransition(enId, outId);
		}
	}

	public void start() {
		buildActivity();
	}
		
	public void startForResult(int requestCode) {
		this.requestCode = requestCode;
		buildActivity();
	}
}
