/*
 * Packages a Search with a type, a radius, an optional extra map and a center point, and is built
 * through static factories. The normal factories set type 0 and radius 0, and the around factories
 * set type 1 with the given radius. The overloads without a map leave extra null, and no factory
 * sets center, so a caller who needs it assigns the field directly.
 */
package com.qihoo.msearch.base.bean;

import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.HashMap;

/**
 * 搜索备用数据
 */
public class BackUpSearchInfo {
	public Search backupSearch;
	public int type;
	public int radius;
	public SearchResult.PoiInfo center;//周边中心点
	public HashMap<String, String> extra;
	
	/**
	 * Private, so construction goes through the named factories, which fix the type code that
	 * matches each kind.
	 */
	private static BackUpSearchInfo build(Search search, int type, int radius) {
		BackUpSearchInfo backUpSearchInfo = new BackUpSearchInfo();
		backUpSearchInfo.backupSearch = search;
		backUpSearchInfo.type = type;
		backUpSearchInfo.radius = radius;
		return backUpSearchInfo;
	}
	
	public static BackUpSearchInfo buildForAround(Search search, int radius) {
		return build(search, 1, radius);
	}
	
	public static BackUpSearchInfo buildForNormal(Search search) {
		return build(search, 0, 0);
	}
	
	public static BackUpSearchInfo buildForNormal(Search search, HashMap<String, String> extra) {
		BackUpSearchInfo backUpSearchInfo = build(search, 0, 0);
		backUpSearchInfo.extra = extra;
		return backUpSearchInfo;
	}

	public static BackUpSearchInfo buildForAround(Search search, int radius, HashMap<String, String> extra) {
		BackUpSearchInfo backUpSearchInfo = build(search, 1, radius);
		backUpSearchInfo.extra = extra;
		return backUpSearchInfo;
	}
}
