/*
 * Turns an array of per-lane bit-flag types into QHLane records, dropping trailing zero entries.
 * Each lane is marked lit when its type holds every bit of the light mask. For example, lanes
 * {1,5,0,0} with mask 4 give two lanes: type 1 unlit and type 5 lit.
 */
package com.norbelix.mobile.lbs.navi;

public class QHLaneInfo {
	static public final int kLaneStraight = 0x01; ///< 直
	static public final int kLaneRTurn = 0x02; ///< 右转
	static public final int kLaneLTurn = 0x04; ///< 左转
	static public final int kLaneUTurn = 0x08; ///< 掉头
	static public final int kLaneRForward = 0x10; ///< 右前
	static public final int kLaneLForward = 0x20; ///< 左前
	static public final int kLaneRBack = 0x40; ///< 右后
	static public final int kLaneLBack = 0x80; ///< 左后
	
	private QHLane[] lanes = null;
	private int lightLaneType = 0;
	
	public QHLaneInfo(int[] lanes, int ligntLaneType) {
		int i;
		int validLaneNum = 0;
		
		// Scans from the end for the last nonzero entry; an empty or all-zero array yields no
		// lanes, while zeros before that entry are kept.
		for (i = lanes.length-1; i >=0; i--) {
			if (lanes[i] != 0) {
				validLaneNum = i + 1;
				break;
			}
		}
		
		setLightLaneType(ligntLaneType);
		
		this.lanes = new QHLane[validLaneNum];
		for (i = 0; i < validLaneNum; i++) {
			int type = lanes[i];
			this.lanes[i] = new QHLane();
			this.lanes[i].laneType = type;
			// A type of 0 marks a bus lane, and a mask of 0 lights no lane.
			this.lanes[i].busLane = (type == 0) ? true : false;
			this.lanes[i].light = (ligntLaneType == 0) ? false : ((type&ligntLaneType) == ligntLaneType);
		}
	}

	
	public QHLane getLane(int idx){
		// Out-of-range indexes give null rather than an exception.
		if (idx < 0 || idx >= lanes.length)
			return null;
		
		return lanes[idx];
	}
	
	public int getLaneNum(){
		return lanes.length;
	}
	
	public boolean isValid(){
		boolean valid = false;
		// Needs at least two lanes and at least one lit lane.
		if(lanes.length > 1){
			for (int i = 0; i < lanes.length; i++) {
				if (!valid && lanes[i].light) {
					valid = true;
				}
			}
		}
		return valid;
	}
	
	static public class QHLane{
		private int laneType = 0;
		private boolean light = false;
		private boolean busLane = false;
		
		public int getLaneType(){
			return laneType;
		}
		
		public boolean isLight(){
			return light;
		}
		
		public boolean isBusLane(){
			return busLane;
		}
	}


	/**
	 * @return the ligntLaneType
	 */
	public int getLightLaneType() {
		return lightLaneType;
	}


	/**
	 * @param ligntLaneType the ligntLaneType to set
	 */
	private void setLightLaneType(int ligntLaneType) {
		this.lightLaneType = ligntLaneType;
	}
}
