/*
 * Top-level wrapper for a message-list response, exposing a data object whose list holds
 * HomeMsgBean items.
 */
package com.qihoo.souplugin.tabhome.json;

import java.util.ArrayList;

public class HomeMsgJson {

	private HomeMsgDataJson data;
	private String errno;
	private String msg;

	public HomeMsgDataJson getData() {
		return data;
	}

	public void setData(HomeMsgDataJson data) {
		this.data = data;
	}

	/**
	 * Non-static inner class that carries only the message list.
	 */
	public class HomeMsgDataJson{

		private ArrayList<HomeMsgBean> list;

		public ArrayList<HomeMsgBean> getList() {
			return list;
		}

		public void setList(ArrayList<HomeMsgBean> list) {
			this.list = list;
		}
	}

}
