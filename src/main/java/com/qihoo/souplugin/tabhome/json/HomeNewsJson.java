/*
 * Top-level wrapper for a news-list response. Its data object carries the HomeNewsBean list plus
 * two extra string values, other and last_head_key.
 */
package com.qihoo.souplugin.tabhome.json;

import java.util.ArrayList;

public class HomeNewsJson {

	private HomeNewsDataJson data;

	public HomeNewsDataJson getData() {
		return data;
	}

	public void setData(HomeNewsDataJson data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so each instance belongs to an enclosing HomeNewsJson.
	 */
	public class HomeNewsDataJson{

		private ArrayList<HomeNewsBean> list;
		private String other;
		private String last_head_key;

		public ArrayList<HomeNewsBean> getList() {
			return list;
		}

		public void setList(ArrayList<HomeNewsBean> list) {
			this.list = list;
		}

		public String getOther() {
			return other;
		}

		public void setOther(String other) {
			this.other = other;
		}

		public String getLast_head_key() {
			return last_head_key;
		}

		public void setLast_head_key(String last_head_key) {
			this.last_head_key = last_head_key;
		}
	}

}
