package com.norbelix.mobile.lbs.location.offline;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

/**
 * 离线定位源：用扫描到的 Wi-Fi/基站与已保存的位置互相印证，网络定位不可用时给出位置。
 */
public interface LocationProvider {

	/** 打开本地数据 */
	void init();

	/** 用一次网络定位的结果更新本地数据 */
	void save(List wifiKeys, List cellKeys, QHLocation location);

	/** 用本地数据定位，成功时填写 location 并返回 true */
	boolean locate(List wifiKeys, List cellKeys, QHLocation location, boolean needAddress);

	/** 关闭本地数据 */
	void release();
}
