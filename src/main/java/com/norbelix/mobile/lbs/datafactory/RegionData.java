package com.norbelix.mobile.lbs.datafactory;

/**
 * 一个离线地图数据区域（城市）的状态，由数据引擎填写：编号、名称、级别、中心点、
 * 数据大小、已完成量、任务状态与是否过期。
 */
public class RegionData implements Cloneable {
	public int regionID;
	public int countryID;
	public int grade;
	public String regionName;
	/** 数据总大小（字节） */
	public int mapDataSize;
	/** 已下载/已处理的大小（字节） */
	public int mapDataRange;
	/** 下载任务状态 */
	public int mapTaskStatus;
	/** 大于 0 表示本地数据已过期 */
	public int mapDataOverdue;
	public double centerLon;
	public double centerLat;

	@Override
	public RegionData clone() {
		try {
			return (RegionData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
