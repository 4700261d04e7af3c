package com.android.aserver.io;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONable接口形式定义
 */
public interface JSONable {


	/**
	 * 写入对象到目标
	 * @param dest JSONObject目标
	 *
	 * @throws JSONException 返回错误
	 */
	void writeToJSON(JSONObject dest) throws JSONException;

	/**
	 * 从对象读入
	 * @param source JSONObject目标
	 *
	 * @throws JSONException 返回错误
	 */
	void readFromJSON(JSONObject source) throws JSONException;

	/**
	 * JSONable 创建
	 * @param <T> JSONable
	 */
	public interface Creator<T extends JSONable> {

		/**
		 * 创建对象
		 * @param source 数据源
		 * @return T JSONable
		 * @throws JSONException 返回错误
		 */
		T createFromJSON(JSONObject source) throws JSONException;
	}
}
