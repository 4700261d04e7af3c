package com.qihoo.msearch.base.detail.routine;

import com.qihoo.msearch.base.utils.MapUtil;

/** The length and time of a planned route to a place, shown on its detail (car and walk). */
public class BaseRoutineInfo {
    /** Metres. */
    private int dist;
    /** Minutes, as QHRouteInfo.getTotalTime() gives them. */
    private int time;

    public void setDist(int dist) {
        this.dist = dist;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** The time as the route screens show it, e.g. "25分钟". */
    public String getFormatTime() {
        return MapUtil.getTimeInstr(time);
    }

    /** The length as the route screens show it, e.g. "800米" or "2.3公里". */
    public String getFormatDist() {
        return MapUtil.getDistInstr(dist);
    }
}
