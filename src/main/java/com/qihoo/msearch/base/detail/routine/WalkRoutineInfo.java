/*
 * Walking-route result, holding the distance and time RoutineRequest sets.
 */
package com.qihoo.msearch.base.detail.routine;

public class WalkRoutineInfo extends BaseRoutineInfo {

    public WalkRoutineInfo() {
        super();
    }
}
