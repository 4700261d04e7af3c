package com.norbelix.mobile.lbs.navi;

/**
 * 这个类为算路结果返回的路线信息
 * 
 */
public class QHRouteInfo {

	/**
	 * Values for the policy field and the planType in listener callbacks.
	 */
	public static int kPlanTypeUser = 0; ///< 常规重新规划
	public static int kPlanTypeYawed = 1; ///< 偏航重新规划
	public static int kPlanTypeAvoidJamAuto = 2; ///< 自动重新规划
	
	private String routeId = "";
	private int policy = kPlanTypeUser;
	private int totalDistance = 0; //路线总长度
	private int totalTime = 0; //路线总时间
	private int taxiFee = 0; //出租费用
	private String viaRoadsName = "";

	/**
	 * 
	 * @param routeId 路线标识
	 * @param policy 规划策略
	 * @param totalDistance 路线总长度
	 * @param totalTime 路线总时间
	 * @param taxiFee 出租车费用
	 * @param viaRoadsName 经过道路
	 */
	public QHRouteInfo(String routeId, int policy, int totalDistance, int totalTime, int taxiFee, String viaRoadsName) {
		super();
		this.routeId = routeId;
		this.policy = policy;
		this.totalDistance = totalDistance;
		this.totalTime = totalTime;
		this.taxiFee = taxiFee;
		this.viaRoadsName = viaRoadsName;
	}
	
	/**
	 * 获取路线标识
	 */
	public String getRouteId() {
		return routeId;
	}

	/**
	 * 获取规划策略
	 */
	public int getPolicy() {
		return policy;
	}
	
	/**
	 * 获取路线总长
	 */
	public int getTotalDistance() {
		return totalDistance;
	}
	
	/**
	 * 获取路线总时间
	 */
	public int getTotalTime() {
		return totalTime;
	}
	
	/**
	 * 获取出租车费用
	 */
	public int getTaxiFee() {
		return taxiFee;
	}
	
	/**
	 * 经过道路
	 */
	public String getViaRoadsName() {
		return viaRoadsName;
	}
}
