/*
 * Base record for one observed cell, holding an id string, a signal, a time and a validity flag
 * that subclasses set in load. compareTo orders the cached (current) cell first, then the stronger
 * signal first. toString maps the stored time to a wall-clock date.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.os.SystemClock;

import java.util.Date;

public class CellRecord implements Comparable {
    protected String id;
    private long time;
    private float signal = 0;
    protected String name = null;

    protected boolean valid = true;

    private boolean cached = false;

    /**
     * Rejects -1, Integer.MAX_VALUE and 268435455; 0 passes here and is checked by the callers.
     */
    public static boolean isUsableValue(int a) {
        return a != -1 && a != Integer.MAX_VALUE && a != 268435455;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setCached(boolean cached) {
        this.cached = true;
    }

    public double[] getCoordinates() {
        return null;
    }

    public String describe() {
        return id + "," + getSignalLevel();
    }

    public final void setSignal(int signal) {
        this.signal = signal;
    }

    public final boolean isValid() {
        return valid;
    }

    public final int getSignalLevel() {
        // A signal stored as negative dBm reads back positive, e.g. -85 gives 85.
        return (int) Math.abs(signal);
    }

    public final long getTime() {
        return time;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    @Override
    public int compareTo(Object obj) {
        CellRecord other = (CellRecord) obj;
        if (cached != other.cached) {
            /*
             * Records marked as the current cell come first.
             */
            return cached ? -1 : 1;
        }

        // The stronger signal sorts earlier: -70 against -90 gives -(20) = -20, so the -70 record
        // comes first.
        return -(int) (signal - other.signal);
    }

    @Override
    public String toString() {
        long wallClock = System.currentTimeMillis();
        long uptime = SystemClock.elapsedRealtime();

        // Assumes time is on the SystemClock.elapsedRealtime scale, so adding it to now minus
        // uptime gives the wall-clock moment.
        String str = new Date(wallClock - uptime + time).toString();
        return "id:" + id + ",signal:" + (int) signal + ",time:" + str + ",name:" + name;
    }
}
