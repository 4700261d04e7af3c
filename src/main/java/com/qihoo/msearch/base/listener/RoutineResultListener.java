package com.qihoo.msearch.base.listener;

import com.norbelix.mobile.lbs.navi.QHRouteInfo;

/**
 * 路由结果
 */
public interface RoutineResultListener {
    /**
     * 路由规划成功
     *
     * @param startId 起始点
     * @param result  路由
     */
    void onRoutePlanSuccess(long startId,
                            int policy, QHRouteInfo[] result);

    /**
     * 路由规划失败
     */
    void onRoutePlanFail(int errCode, int errError);

}
