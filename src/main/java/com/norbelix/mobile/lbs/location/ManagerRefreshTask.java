/*
 * Runnable that makes the given QHLocationManager play one simulation step, through
 * playSimulationStep, each time it runs.
 */
package com.norbelix.mobile.lbs.location;

/**
 * 调用QHLocationManager刷新的task
 */
final class ManagerRefreshTask implements Runnable {

    ManagerRefreshTask(QHLocationManager locationManager)
    {
    	manager = locationManager;
    }

    @Override
    public final void run()
    {
    	manager.playSimulationStep();
    }

    private QHLocationManager manager;
}
