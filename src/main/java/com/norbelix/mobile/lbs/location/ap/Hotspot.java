/*
 * Models one scanned cell or Wi‑Fi source as an id, a signed signal value, two scan times and a
 * connected flag. HotspotManager builds these from scanner records, and LocationParam serialises
 * them through getLocationInfo. The signal is reported as its magnitude. The natural order puts a
 * connected entry first, then stronger signals.
 */
package com.norbelix.mobile.lbs.location.ap;

import java.util.Date;

public class Hotspot implements Comparable<Hotspot> {
    private float rssi = 0;
    private long scanTimeStamp;
    /**
     * Wall-clock time of the last setTime call, not the record's own time; LocationParam takes the
     * largest of these for bt_t and wf_t.
     */
    private long latestScanTime;

    protected String mId;
    protected String mName = null;
    private Date cachedDate;
    protected boolean mValid = true;
    private boolean connected = false;

    /**
     * Rejects exactly -1, Integer.MAX_VALUE and 0xFFFFFFF; every other value passes, including 0
     * and other negatives.
     */
    public static boolean isValidCellId(int cellId) {
        if (cellId != -1 && cellId != Integer.MAX_VALUE && cellId != 0xFFFFFFF)
            return true;
       else 
         return false;
    }
    
    public void setTime(long time) {
        this.scanTimeStamp = time;
        this.latestScanTime = System.currentTimeMillis();
        this.cachedDate = null;
    }

    public void updateSignalStrength(int dBm) {
        this.rssi = dBm;
    }

    public boolean isConnected() {
        return connected;
    }
    
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isValidHotspot() {
        return mValid;
    }

    public int getRssi() {
        // Drops the sign, so a stored -65 and a stored 65 both report 65.
        return (int) (Math.abs(rssi));
    }

    public long getLastScanTimeStamp() {
        return scanTimeStamp;
    }

    public long getLatestScanTime() {
        return latestScanTime;
    }

    /**
     * Connected entries sort first; otherwise the higher signed rssi comes first, e.g. -50 against
     * -70 gives -(20) = -20, so -50 leads.
     */
    public int compareTo(Hotspot another) {
        if (this.connected != another.connected) {
            return this.connected ? -1 : 1;
        } else {
            return -(int) (this.rssi - another.rssi);
        }
    }

    public String getId() {
        return mId;
    }
    
    public void setId(String mId) {
        this.mId = mId;
    }

    public String getLocationInfo() {
        return mId + ',' + getRssi();
    }

    @Override
    public String toString() {
        // Reuses one Date per instance instead of allocating on every call.
        if (cachedDate == null)
          cachedDate = new Date(latestScanTime);
        else
          cachedDate.setTime(latestScanTime);
        String dateStr = cachedDate.toString();
        StringBuilder builder = new StringBuilder();
        builder.append("id:").append(mId).append(",signal:").append((int) rssi).append(",time:")
                .append(dateStr).append(",name:").append(mName);
        return builder.toString();
    }

    public String getName() {
        return mName;
    }

	public double[] getLatLng() {
		return null;
	}
}
