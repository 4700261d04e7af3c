/*
 * Common read-only view of a detection result, implemented by QMotionActivity and QUserPlace;
 * getCategory returns kMotionActivity or kUserPlace so callers can tell which kind they hold
 * before casting.
 */
package com.qihoo.activityrecog;

import android.location.Location;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

public interface QDetectedResult {

	public static final int kMotionActivity = 0;

	public static final int kUserPlace = 1; 
	
	public LocAddress getAddress();
	
	public int getCategory();
	
	public int getConfidence();
	
	public String getIndoorLocation();
	
	public String getIndoorPOI();
	
	public IndoorScene getIndoorScene();
	
	public Location getLocation();
	
	public int getStatus();
	
	public long getStepsNum();
	
	public long getTime();
	
	public int getType();
}
