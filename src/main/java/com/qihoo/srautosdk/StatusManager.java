package com.qihoo.srautosdk;

/**
 * The motion states that BasicRec's amplitude estimator tells apart. The order matches its tables of
 * mean amplitude deviations (0.01 still, 2 walking, 5 running, 0.7 in a vehicle).
 */
final class StatusManager {

    enum ActionStatus {
        Other, Walk, Run, Drive
    }

    private StatusManager() {
    }
}
