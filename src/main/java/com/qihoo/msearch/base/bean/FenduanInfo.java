package com.qihoo.msearch.base.bean;

import android.text.SpannableStringBuilder;

import com.norbelix.mobile.lbs.model.LatLng;

import java.util.List;

/**
 * 分段信息
 */

public class FenduanInfo {
	// 分段类型
	public int type;

	// 分段的默认描述
	public SpannableStringBuilder description;

	// 分段高速类型
	public int transitType;
	// 分段高速站台
	public String stationName;

	// 分段icon资源
	public int resId;

	// 分段对应的线路上point
	public List<LatLng> latLngs;
}
