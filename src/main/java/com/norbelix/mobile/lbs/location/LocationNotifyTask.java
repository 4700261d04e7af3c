/*
 * Delivers one result to the task's listener on whatever thread runs it. A non-null location first
 * gets attachSrInfo and then goes to onReceiveLocation. A null one reports the task's errorCode as
 * it stands when this runs, not when it was posted. Listener exceptions are printed and swallowed.
 */
package com.norbelix.mobile.lbs.location;

/**
 * 在Handler线程上通知listener定位结果的task
 */
final class LocationNotifyTask implements Runnable {
	
    LocationNotifyTask(LocationTask locationTask, QHLocation bdLocation){
        task = locationTask;
        location = bdLocation;
    }

    private QHLocation location;
    private LocationTask task;

    @Override
    public final void run(){
        try{
            if(location != null){
                task.attachSrInfo(location);
                task.listener.onReceiveLocation(location);
            } else {
                task.listener.onLocationError(task.errorCode);
            }
        } catch(Throwable throwable){
            throwable.printStackTrace();
        }
    }
}
