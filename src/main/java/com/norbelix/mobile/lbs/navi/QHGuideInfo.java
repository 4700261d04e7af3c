package com.norbelix.mobile.lbs.navi;

import com.norbelix.mobile.lbs.model.LatLng;

public class QHGuideInfo {
	private int guideType = 0;	///< 导航类型
	private int turnType = 0;	///< 转向说明
	private int roadRule = 0;	///< 道路规则
	private int roadConfused = 0;
	private int roundaboutOutlet = -1; ///< 环岛出口
	private int nextRoundaboutOutlet = -1; ///< 下一环岛出口
	private int crossDist = 0;	///< 路口距离
	private int targetDist = 0;	///< 到达目的地距离
	private int arrivalTime = 0;	///< 到达时间
	private String curRoadName = null; ///< 当前道路名
	private String nextRoadName = null; ///< 下一道路名
	private String strCrossName = null; ///< 路口名
	private String signPostText = null; ///< 路牌信息 			
	private boolean hasGuideImg = false;	///< 是否有导航图
	private String crossImgName = null;	///< 路口图名
	private String arrowImgName = null;	///< 路口箭头图
	private int maxRoadSpeed = 0;  ///< 当前路限速
	
	private QHLaneInfo laneInfo = null;
	private QHSignInfo electricEye = null; ///< 电子眼信息
	private QHSignInfo trafficSign = null; ///< 交通标志
	private LatLng exitCoord = null; ///< 高速出口经纬度
	private QHighwayOutlet[] highwayOutlets = null; ///< 高速出口
 
	public static final int kNoneConfused = 0;//路口无混淆
	public static final int kMainRoadConfused = 1;//主辅路混淆
	public static final int kSideRoadConfused = 2;//同一方向的高架下道路混淆
	public static final int kOnBridgeConfused = 3;//高架上迷惑道路
	public static final int kUnderBridgeConfused = 4;//高架下迷惑道路
	
	public static final int kRightHandTraffic = 1; //右侧通行
	public static final int kLeftHandTraffic = 2; //左侧通行

	/**
	 * 构造函数
	 * @param guideType 引导类型
	 * @param turnType 引导转向类型
	 * @param roadRule 当前道路规则
	 * @param roadConfused 道路混淆情况
	 * @param roundaboutOutlet 环岛出口
	 * @param nextRoundaboutOutlet 离环岛之后的第一个环岛出口
	 * @param crossDist 车到引导点转向点的剩余距离
	 * @param targetDist 车到目的地剩余距离
	 * @param arrivalTime 大致到达目的地时间 
	 * @param curRoadName 当前道路名称
	 * @param nextRoadName 引导点转向点后到的道路名
	 * @param strCrossName 路口名
	 * @param strSignText 路牌信息
	 * @param hasGuideImg 是否有引导图
	 * @param strCrossRes 路口结构图文件名
	 * @param strArrowRes 路口箭头图文件名
	 * @param arrLaneArray 车道信息
	 * @param lightLane 车道状态
	 * @param eyeDist 电子眼到车的距离
	 * @param eyeType 电子眼类型
	 * @param eyeSpeedLimt 电子眼限速
	 * @param maxRoadSpeed 道路限速
	 * @param eyeLon 电子眼经度
	 * @param eyeLat 电子眼纬度
	 * @param pExitCoord 出口方向点经纬度
	 * @param arrOutletName 出口名称
	 * @param arrOutletDist 出口到车的距离
	 * @param arrOutletType 出口类型
	 * @param nSignDist 交通标志到车的距离
	 * @param nSignType 交通标志类型
	 * @param dSignLon 交通标志经度
	 * @param dSignLat 交通标志纬度
	 */
	QHGuideInfo(int guideType, int turnType, int roadRule, int roadConfused, int roundaboutOutlet, int nextRoundaboutOutlet,
			int crossDist, int targetDist, int arrivalTime, 
			String curRoadName, String nextRoadName, String strCrossName, String strSignText,
			boolean hasGuideImg, String strCrossRes, String strArrowRes, 
			int[] arrLaneArray, int lightLane,
			int eyeDist, int eyeType, int eyeSpeedLimt, int maxRoadSpeed, double eyeLon, double eyeLat,
			LatLng pExitCoord, String[] arrOutletName, int[] arrOutletDist, int[] arrOutletType,
			int nSignDist, int nSignType, double dSignLon, double dSignLat)
	{
		this.guideType = guideType;
		this.turnType = turnType;
		this.roadRule = roadRule;
		this.roadConfused = roadConfused;
		this.roundaboutOutlet = roundaboutOutlet;
		this.nextRoundaboutOutlet = nextRoundaboutOutlet;
		this.crossDist = crossDist;
		this.targetDist = targetDist;
		this.arrivalTime = arrivalTime;
		this.curRoadName = curRoadName;
		this.nextRoadName = nextRoadName;
		this.strCrossName = strCrossName;
		this.signPostText = strSignText;		
		this.hasGuideImg = hasGuideImg;
		this.crossImgName = strCrossRes;
		this.arrowImgName = strArrowRes;				
		this.laneInfo = new QHLaneInfo(arrLaneArray, lightLane);
		this.electricEye = new QHSignInfo(eyeDist, eyeType, eyeSpeedLimt, eyeLon, eyeLat);
		this.trafficSign = new QHSignInfo(nSignDist, nSignType, 0, dSignLon, dSignLat);
		this.maxRoadSpeed = maxRoadSpeed;

		// 出口方向
		if (pExitCoord != null) {
			// The exit point is copied, so later changes to pExitCoord are not seen here.
			this.exitCoord = new LatLng(pExitCoord.latitude, pExitCoord.longitude);
		}
		// 高速出口
		int nRealOutletCount = 0;
		// arrOutletType must be at least as long as arrOutletDist, or this throws.
		for (int i = 0; i < arrOutletDist.length; i++) {
			if (arrOutletDist[i] != 0 && arrOutletType[i] != 0)
				nRealOutletCount++;
		}
		// Only as many outlets as counted are kept, taken from the front of the arrays, so the
		// valid entries must lead the arrays for the right ones to be kept.
		if (nRealOutletCount != 0) {
			highwayOutlets = new QHighwayOutlet[nRealOutletCount];
			for (int i = 0; i < nRealOutletCount; i++) {
				highwayOutlets[i] = new QHighwayOutlet(arrOutletType[i], arrOutletDist[i],arrOutletName[i]);
			}
		}
	}
	
	/**
	 * 生成自然语音描述
	 */
	public String genForwardInstruction() {
		int dist = crossDist;
		String instr = null;
		
		// Under 50 m the distance is left out; up to 1000 m it is rounded down to 50 m, e.g. 437
		// gives "前方400米"; from 1000 m it gives kilometres with one decimal, truncated, e.g. 2345
		// gives "前方2.3公里" and 3050 gives "前方3公里".
		if (dist < 50) {
			instr = "前方";
		}else if (dist < 1000) {
			int roundRadius = 50;//向下取整为50的倍数
			dist = (dist / roundRadius) * roundRadius;
			instr ="前方"+dist+"米";
		}else {
			dist = dist%1000/100;
			if (dist != 0)
				instr = "前方"+crossDist/1000+"."+dist+"公里";
			else
				instr = "前方"+crossDist/1000+"公里";
		}

		// An unknown turnType makes getTurnInstr return null, and the string then ends in "null".
		instr += getTurnInstr(guideType, turnType);
		return instr;
	}

	private String getTurnInstr(int guideType, int turntype) {
		String instrStr = null;
		switch (turntype)
		{
		case 0:
			instrStr = "调头";
			break;
		case 1:
			instrStr = "向右后方行驶";
			break;
		case 2:
			instrStr = "右转";
			break;
		case 3:
			instrStr = "向右前方行驶";
			break;
		case 4:
		case 5:
		case 6:
			instrStr = "直行";
			// For the straight types only, guideType 22 and 20 override the text.
			if(guideType == 22){
				instrStr = "接近途径点";
			}else if(guideType == 20){
				instrStr = "接近目的地";
			}
			break;
		case 7:
			instrStr = "向左前方行驶";
			break;
		case 8:
			instrStr = "左转";
			break;
		case 9:
			instrStr = "向左后方行驶";
			break;			
		case 10:
			instrStr = "靠左行驶";
			break;
		case 11:
			instrStr = "靠右行驶";
			break;
		case 12:
			instrStr = "三岔口走中间道路";
			break;
		case 13:
			instrStr = "三叉口走左侧道路";
			break;
		case 14:
			instrStr = "三叉口走右侧道路";
			break;
		default:
			break;
		}
		return instrStr;
	}
	
	/**
	 * 获取引导类型
	 */
	public int getGuideType() {
		return guideType;
	}
	
	/**
	 * 获取转向类型
	 */
	public int getTurnType() {
		return turnType;
	}
	
	/**
	 * 当前环岛出口
	 */
	public int getRoundaboutOutlet() {
		return roundaboutOutlet;
	}
	
	/**
	 * 离开环岛之后的第一个环岛出口
	 */
	public int getNextRoundaboutOutlet() {
		return nextRoundaboutOutlet;
	}
	
	/**
	 * 距离下个路口距离
	 */
	public int getCrossDist() {
		return crossDist;
	}
	
	/**
	 * 距离目的地距离
	 */
	public int getTargetDist() {
		return targetDist;
	}
	
	/**
	 * 估计到达目的地需要的时间
	 */
	public int getArrivalTime() {
		return arrivalTime;
	}
	
	/**
	 * 下条道路名
	 */
	public String getNextRoadName() {
		return nextRoadName;
	}
	
	/**
	 * 是否需要显示路口放大图；
	 */
	public boolean hasGuideImg() {
		return hasGuideImg;
	}
	
	/**
	 * 返回路口放大图图片文件名；
	 */
	public String getCrossImgName() {
		return crossImgName;
	}
	
	/**
	 * 路口箭头图文件名
	 */
	public String getArrowImgName() {
		return arrowImgName;
	}
	
	/**
	 * 获取车道线信息
	 */
	public QHLaneInfo getLaneInfo() {
		return laneInfo;
	}
	
	/**
	 * 获取电子眼信息
	 */
	public QHSignInfo getElectricEye() {
		return electricEye;
	}
	
	/**
	 * 获取交通标志信息
	 */
	public QHSignInfo getTrafficSign() {
		return trafficSign;
	}
	
	/**
	 * 获取当前道路最大速度
	 */
	public int getMaxRoadVelocity() {
		return maxRoadSpeed;
	}
	
	/**
	 * 高速出口
	 */
	public QHighwayOutlet[] getHighwayOutlets() {
		return highwayOutlets;
	}
	
	/**
	 * 道路规则
	 */
	public int getRoadRule() {
		return roadRule;
	}
	
	/**
	 * 获取路口名称
	 */
	public String getStrCrossName(){
		return strCrossName;
	}
	
	/**
	 * 获取当前道路名
	 */
	public String getCurRoadName(){
		return curRoadName;
	}
	
	/**
	 * 道路混淆情况
	 */
	public int getRoadConfused(){
		return roadConfused;
	}
	
	/**
	 * 高速出口位置
	 */
	public LatLng getExitCoord(){
		return exitCoord;
	}
	
	/**
	 * 高速出口名称
	 */
	public String getExitName(){
		// Returns the same field as getStrCrossName.
		return strCrossName;
	}
	
	/**
	 * 是否在高速出口
	 */
	public boolean isHighwayExit(){
		boolean ret = false;
		// Only guide types 6 and 7 count as a highway exit.
		if(getGuideType() == 6 || 
				getGuideType() == 7){
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * @return the signPostText
	 */
	public String getSignPostText() {
		return signPostText;
	}
	
	/**
	 * 道路出口表征
	 * 
	 */
	public class QHighwayOutlet {
		/**
		 * Compare outletType with these values.
		 */
		static public final int kOutletNormal = 2; ///< 普通出口
		static public final int kOutletServiceArea = 13; ///< 服务区
		
		public int outletType;
		public int outletDist;
		public String outletName;
		
		QHighwayOutlet(int outletType, int outletDist, String outletName) {
			this.outletType = outletType;
			this.outletDist = outletDist;
			this.outletName = outletName;
		}
	}
}
