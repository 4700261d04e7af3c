package com.android.aserver.io;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSONArray接口形式定义
 */
public interface JSONArrayable {

	/**
	 * 写入成为JSON到目标
	 * @param dest JSONArray目标
	 * @throws JSONException 返回错误
	 */
	void writeToJSON(JSONArray dest) throws JSONException;

	/**
	 * 从JSON读到对象
	 * @param source JSONArray目标
	 * @throws JSONException　返回错误
	 */
	void readFromJSON(JSONArray source) throws JSONException;

	/**
	 * JSONArray创建者
	 * @param <T> JSONArrayable
	 */
	public interface Creator<T extends JSONArrayable> {

		/**
		 * 从JSON创建
		 * @param source 数据源
		 * @return T 对象
		 * @throws JSONException 返回错误
		 */
		T createFromJSON(JSONArray source) throws JSONException;
	}
}
