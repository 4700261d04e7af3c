/*
 * Settings contract for the push switch and the last pull and cache times; the pull time is a
 * long, the cache time a string.
 */
package com.qihoo.shenbian._public._interface;

public interface _IServiceSetting
{
	public abstract boolean IsPushOpen();
	
	public abstract void SetPushOpen(boolean active);

	public abstract void setLastPullDate(long $curTime);

	public abstract long getLastPullDate();

	public abstract void setLastCacheDate(String $curTime);

	public abstract String getLastCacheDate();


}
