/*
 * Carries the parameters of one navigation request: start and destination as JSON, travel mode,
 * route policy, a simulation flag and extra string values. The constructor creates the JSON
 * objects and the map. reinit resets only simu, the two JSON objects, values, travelMode and
 * policy, and leaves every other field as it was.
 */
package com.qihoo.msearch.base.bean;

import com.qihoo.activityrecog.QDetectedResult;
import com.norbelix.mobile.lbs.navi.QHNavi;

import java.util.HashMap;

import org.json.JSONObject;

public class NaviData implements Cloneable {
	public String msoAppVersion;
	
	public String from;
	public String action;
	public int bgMode;
	public int zoomlevel = 15;
	public JSONObject jsonFrom;
	public JSONObject jsonTo;
	public String keyword;
	public String description;
	public String jumpType;
	public String jumpUrl;
	public String hostName;
	
	public QDetectedResult result;
	public String cityname;
	public String quicktype;

    public boolean simu = false;
    public HashMap<String, String> values;
    public int travelMode = QHNavi.kTravelByCar;
    public int policy = QHNavi.kPolicyLessTime;
    
    public NaviData(){
    	jsonFrom = new JSONObject();
    	jsonTo = new JSONObject();
    	values = new HashMap<String,String>();
    }
    public void reinit(){
        simu = false;
    	jsonFrom = new JSONObject();
    	jsonTo = new JSONObject();
    	values = new HashMap<String,String>();
        travelMode = QHNavi.kTravelByCar;
        policy = QHNavi.kPolicyLessTime;
    }
    @Override
    public NaviData clone() {
        NaviData obj = null;
        try {
            //直接调用object对象的clone()方法
            obj = (NaviData) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return obj;
    }
}
