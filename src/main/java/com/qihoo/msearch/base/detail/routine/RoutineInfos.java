/*
 * Stores at most one result per runtime class, under the class name, so a later result of the same
 * class replaces the earlier one.
 */
package com.qihoo.msearch.base.detail.routine;

import java.util.HashMap;

public class RoutineInfos {

	private HashMap infos = new HashMap(3);
	
	public Object getInfo(Object object){
		return infos.get(object.getClass().getName());
	}
	
	public void setInfo(Object object){
		infos.put(object.getClass().getName(), object);
	}
	
	/**
	 * A String argument resolves to this overload, so it is read as a class name rather than as a
	 * sample object.
	 */
	public Object getInfo(String className){
		return infos.get(className);
	}
	
}
