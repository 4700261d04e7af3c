package com.norbelix.mobile.lbs.location;

import android.os.Bundle;

/**
 * 定位结果回调：新位置、定位错误码与定位源状态变化。
 */
public interface IQHLocationListener {

	void onReceiveLocation(QHLocation location);

	void onLocationError(int errorCode);

	void onStatusChanged(String provider, int status, Bundle extras);
}
