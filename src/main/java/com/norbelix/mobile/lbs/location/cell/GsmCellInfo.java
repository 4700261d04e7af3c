/*
 * Builds a non-CDMA cell record from a GsmCellLocation or a NeighboringCellInfo, or, on newer API
 * levels, from a CellInfoGsm, CellInfoLte or CellInfoWcdma. Each is reduced to mcc, mnc, an area
 * code, a cell id and a dBm level. The CellInfo types carry their own mcc and mnc and override the
 * caller's values, while the legacy types keep them. LTE tac and ci are stored in the lac and cid
 * fields, so every technology shares one id format.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

@SuppressLint("NewApi")
final class GsmCellInfo extends CellRecord {
    private int mcc;
    private int mnc;

    private int lac;
    private int cid;

    /**
     * CDMA inputs and unrecognised types leave lac and cid at 0, which makes the record invalid.
     */
    public final void load(Object data, int mcc, int mnc, long time) {
        int level = 0;
        this.mcc = mcc;
        this.mnc = mnc;
        if (data instanceof GsmCellLocation) {
            GsmCellLocation cl = (GsmCellLocation) data;
            cid = cl.getCid();
            lac = cl.getLac();
        } else if (data instanceof CdmaCellLocation) {

        } else if (data instanceof NeighboringCellInfo) {
            NeighboringCellInfo cl = (NeighboringCellInfo) data;
            cid = cl.getCid();
            lac = cl.getLac();
            // For neighbours, the raw getRssi value is stored as the level without conversion.
            level = cl.getRssi();
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (data instanceof CellInfoGsm) {
                CellIdentityGsm cur = ((CellInfoGsm) data).getCellIdentity();
                this.mcc = cur.getMcc();
                this.mnc = cur.getMnc();
                lac = cur.getLac();
                cid = cur.getCid();

                CellSignalStrengthGsm signal = ((CellInfoGsm) data).getCellSignalStrength();
                level = signal.getDbm();
            } else if (data instanceof CellInfoCdma) {

            } else if (data instanceof CellInfoLte) {
                CellIdentityLte cur = ((CellInfoLte) data).getCellIdentity();
                this.mcc = cur.getMcc();
                this.mnc = cur.getMnc();
                lac = cur.getTac();
                cid = cur.getCi();

                CellSignalStrengthLte signal = ((CellInfoLte) data).getCellSignalStrength();
                level = signal.getDbm();
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (data instanceof CellInfoWcdma) {
                    CellIdentityWcdma cur = ((CellInfoWcdma) data).getCellIdentity();
                    this.mcc = cur.getMcc();
                    this.mnc = cur.getMnc();
                    lac = cur.getLac();
                    cid = cur.getCid();

                    CellSignalStrengthWcdma signal = ((CellInfoWcdma) data).getCellSignalStrength();
                    level = signal.getDbm();
                }
            }
        }

        // For example, mcc 460, mnc 0, lac 4120 and cid 21013 give "460,0,4120,21013".
        id = this.mcc + "," + this.mnc + "," + lac + "," + cid;
        setSignal(level);

        // A valid record needs all four fields to pass isUsableValue, cid or lac non-zero, mcc or
        // mnc non-zero, and neither mcc nor mnc equal to 65535.
        valid = isUsableValue(this.mcc) && isUsableValue(this.mnc) && isUsableValue(lac) && isUsableValue(cid) && (cid != 0 || lac != 0) && (this.mcc != 0 || this.mnc != 0) && this.mcc != 65535 && this.mnc != 65535;

        setTime(time);
    }

    @Override
    public final String describe() {
        return id + "," + getSignalLevel();
    }
}
