/*
 * Mutable holder for one titled group of filter choices: a display title, a field string, a list
 * of FiltrationBaseItemBean entries and which of them is the default.
 */
package com.qihoo.shenbian.bean.filtration;

import java.util.ArrayList;

public class FiltrationBaseBean {
	
	/**
	 * Nothing here checks that this index lies inside the items list, and an unset value reads as
	 * 0, the first position.
	 */
	private int default_item;  //以position为值
	private String title_name;
	private String title_field;
	/**
	 * Null until set; the same list object passes in and out with no copying.
	 */
	private ArrayList<FiltrationBaseItemBean> items;
	public int getDefault_item() {
		return default_item;
	}
	public void setDefault_item(int default_item) {
		this.default_item = default_item;
	}
	public String getTitle_name() {
		return title_name;
	}
	public void setTitle_name(String title_name) {
		this.title_name = title_name;
	}
	public String getTitle_field() {
		return title_field;
	}
	public void setTitle_field(String title_field) {

		this.title_field = title_field;
	}
	public ArrayList<FiltrationBaseItemBean> getItems() {
		return items;
	}
	public void setItems(ArrayList<FiltrationBaseItemBean> items) {
		this.items = items;
	}
}
