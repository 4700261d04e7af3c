package com.norbelix.mobile.lbs.map;

/**
 * 标注按地图级别缩放的一段：从 level 级起使用 scale 倍大小。
 */
public class MarkerLevelScaleSeg {
	public int level;
	public float scale;
}
