/*
 * Plain mutable holder for one filter bar: an int number, a list of FiltrationBaseBean groups, a
 * name string and an int min/max pair, each reached only through its own getter and setter.
 */
package com.qihoo.shenbian.bean.filtration;

import java.util.ArrayList;

public class FiltrationBarBean {

	private int filterNo;
	/**
	 * Null until set; the setter keeps the caller's list object and the getter returns that same
	 * object, so changes made through either side show in the bean.
	 */
	private ArrayList<FiltrationBaseBean> base_bean;
	private String use_name;
	/**
	 * Both bounds default to 0, and nothing here checks that minValue is at most maxValue.
	 */
	private int minValue;
	private int maxValue;
	
	public int getFilterNo() {
		return filterNo;
	}
	public void setFilterNo(int filterNo) {
		this.filterNo = filterNo;
	}
	public ArrayList<FiltrationBaseBean> getBase_bean() {
		return base_bean;
	}
	public void setBase_bean(ArrayList<FiltrationBaseBean> base_bean) {
		this.base_bean = base_bean;
	}
	public String getUse_name() {
		return use_name;
	}
	public void setUse_name(String use_name) {
		this.use_name = use_name;
	}
	public int getMinValue() {
		return minValue;
	}
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}
	public int getMaxValue() {
		return maxValue;
	}
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}


	
}
