/*
 * Builds one CDMA cell record from either a legacy CdmaCellLocation or, from API 17, a
 * CellInfoCdma. It fills the system, network and base station ids, the base station coordinates in
 * degrees and a signal level in dBm. load must run before the other methods, since it sets the id,
 * the validity flag and the time that describe and the inherited getters read.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.cdma.CdmaCellLocation;

@SuppressLint("NewApi")
final class CdmaCellInfo extends CellRecord {
    private int systemId;
    private int networkId;
    private int baseStationId;

    private double latitude;
    private double longitude;

    /**
     * Any other data type leaves the three ids at 0, so the record comes out invalid. The caller's
     * mcc and mnc are used only as the first two parts of the id.
     */
    public final void load(Object data, int mcc, int mnc, long time) {
        int level = 0;
        if (data instanceof CdmaCellLocation) {
            CdmaCellLocation cl = (CdmaCellLocation) data;
            systemId = cl.getSystemId();
            networkId = cl.getNetworkId();
            baseStationId = cl.getBaseStationId();

            int lat = cl.getBaseStationLatitude();
            int lon = cl.getBaseStationLongitude();

            // If either coordinate equals Integer.MAX_VALUE, both are reset to 0, so a half-known
            // position is never stored.
            if (lat != Integer.MAX_VALUE && lon != Integer.MAX_VALUE) {
                // base station coordinates are given in quarter seconds
                latitude = lat * 90.0 / 1296000.0;
                longitude = lon * 90.0 / 1296000.0;
            } else {
                latitude = 0;
                longitude = 0;
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (data instanceof CellInfoCdma) {
                CellInfoCdma info = (CellInfoCdma) data;
                CellIdentityCdma cur = info.getCellIdentity();
                systemId = cur.getSystemId();
                networkId = cur.getNetworkId();
                baseStationId = cur.getBasestationId();

                int lat = cur.getLatitude();
                int lon = cur.getLongitude();

                if (lat != Integer.MAX_VALUE && lon != Integer.MAX_VALUE) {
                    // This divides by 14400, so a raw value of 576000 gives 40.0 degrees.
                    latitude = lat * 90.0 / 1296000.0;
                    longitude = lon * 90.0 / 1296000.0;
                } else {
                    latitude = 0;
                    longitude = 0;
                }

                // Only CellInfoCdma carries a signal here; the legacy path leaves level at 0, and
                // the provider may set it later from SignalStrength.
                CellSignalStrengthCdma signal = info.getCellSignalStrength();
                if (signal != null) {
                    level = signal.getDbm();
                }
            }
        }

        // Five numbers are joined with commas, e.g. mcc 460, mnc 3, sid 13824, nid 1, bsid 500
        // give "460,3,13824,1,500"; the provider uses this string as the map key.
        id = mcc + "," + mnc + "," + systemId + "," + networkId + "," + baseStationId;

        setSignal(level);

        // The record is valid only when none of the three ids is rejected by isUsableValue and
        // they are not all 0.
        valid = isUsableValue(systemId) && isUsableValue(networkId) && isUsableValue(baseStationId) && (systemId != 0 || networkId != 0 || baseStationId != 0);
        setTime(time);
    }

    @Override
    public final double[] getCoordinates() {
        double[] coord = {latitude, longitude};
        return coord;
    }

    @Override
    public final String describe() {
        return id + "," + getSignalLevel() + "," + latitude + "," + longitude;
    }

}
