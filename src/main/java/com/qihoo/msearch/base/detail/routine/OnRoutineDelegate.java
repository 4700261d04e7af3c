/*
 * Sits between a routine request and its listeners: it passes each result on to every listener,
 * caches it, and clears the request's pending entry. Both maps are shared with the creator and
 * looked up under the same key.
 */
package com.qihoo.msearch.base.detail.routine;

import java.util.HashMap;
import java.util.LinkedList;

public class OnRoutineDelegate implements OnRoutineResultListener {
	private LinkedList<OnRoutineResultListener> onRoutineResultListeners = new LinkedList<OnRoutineResultListener>();
	private HashMap cache;
	private String key;
	private HashMap requestCache;

	public OnRoutineDelegate(OnRoutineResultListener onRoutineResultListener,
			String key, HashMap cache,HashMap routineCache) {
		this.onRoutineResultListeners.add(onRoutineResultListener);
		this.key = key;
		this.cache = cache;
		this.requestCache = routineCache;
	}

	public void addRoutineResultListener(OnRoutineResultListener onRoutineResultListener){
		if(onRoutineResultListeners != null){
			onRoutineResultListeners.add(onRoutineResultListener);
		}
	}
	
	@Override
	public void onRoutineResult(Object object, IRoutineRequest routineRequest) {
		if(onRoutineResultListeners != null){
			// Listeners run in the order they were added, the constructor's one first.
			for(OnRoutineResultListener onRoutineResultListener : onRoutineResultListeners){
				onRoutineResultListener.onRoutineResult(object, routineRequest);
			}
		}
		if(cache != null){
			// Results are stored per key in a RoutineInfos indexed by result class, so bus, drive
			// and walk results for one key sit side by side.
			RoutineInfos routineInfos = (RoutineInfos) cache.get(key);
			if(routineInfos == null){
				routineInfos = new RoutineInfos();
			}
			routineInfos.setInfo(object);
			cache.put(key, routineInfos);
		}
		if(requestCache != null){
			requestCache.remove(key);
		}
	}

	@Override
	public void onRoutineFail(IRoutineRequest routineRequest) {
		if(requestCache != null){
			requestCache.remove(key);
		}
	}

}
