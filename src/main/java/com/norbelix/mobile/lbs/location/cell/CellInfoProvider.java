/*
 * Reads the phone's serving and nearby cells and turns them into CellRecord entries, keyed by id,
 * in the map passed to scanHotspots. onStart gets the TelephonyManager and registers a
 * CellStateListener, which reports cell changes through onScanResultReceived and keeps
 * signalStrength current. Each scan checks the SIM, refreshes mcc and mnc at most once a minute,
 * and tries getAllCellInfo before falling back to getCellLocation. createRecord picks CdmaCellInfo
 * or GsmCellInfo for each item, and the chosen serving cell goes into the inherited current field.
 * telephonyManager is assigned only in onStart, so calls made before that find it null.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public final class CellInfoProvider extends HotspotScanner {
    private TelephonyManager telephonyManager;

    /**
     * CellStateListener writes this on each signal change and collectLocation reads it; it is
     * package-private so the listener can set it.
     */
    SignalStrength signalStrength = null;

    private int mcc;
    private int mnc;
    private long lastOperatorTime = 0;

    private long lastSimTime = 0;
    private boolean simReady = true;

    private PhoneStateListener phoneListener;
    private boolean operatorUnknown = true;

    /**
     * Static, so it is shared by every instance. It stays true while getAllCellInfo has produced
     * no valid cell, which lets the legacy CellLocation path set the current cell.
     */
    private static boolean preferCellInfo = true;

    public CellInfoProvider(Context ctx) {
        context = ctx;
    }

    /**
     * Any Throwable while loading is printed and yields null, so one bad cell does not end the
     * scan. The CellInfoCdma test sits behind an API check and its own catch because that class
     * exists only from API 17.
     */
    private CellRecord createRecord(Object loc, long time) {
        CellRecord cl = null;
        try {
            boolean isCdma = false;
            if (loc instanceof CdmaCellLocation) {
                isCdma = true;
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    try {
                        isCdma = loc instanceof CellInfoCdma;
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Everything that is not CDMA goes to GsmCellInfo, including LTE, WCDMA and
            // unrecognised types.
            if (isCdma) {
                CdmaCellInfo cdma = new CdmaCellInfo();
                cl = cdma;
                cdma.load(loc, mcc, mnc, time);
            } else {
                GsmCellInfo gsm = new GsmCellInfo();
                cl = gsm;
                gsm.load(loc, mcc, mnc, time);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            cl = null;
        }
        return cl;
    }

    /**
     * Only a valid record becomes current, and it is marked cached so that CellRecord.compareTo
     * sorts it first; anything else clears current.
     */
    private void setCurrent(CellRecord rec) {
        if (rec != null && rec.isValid()) {
            current = rec;
            current.setCached(true);
        } else {
            current = null;
        }
    }

    /**
     * Adds the single legacy cell to records unless its id is already present. For a duplicate,
     * rec stays null and the method returns false even though the cell is known. It returns true
     * when a new record was added, valid or not.
     */
    private boolean collectLocation(CellLocation loc, long now, Map<String, CellRecord> records) {
        boolean hasAny = false;
        CellRecord rec = null;
        if (loc != null) {
            CellRecord cl = createRecord(loc, now);
            if (cl != null) {
                if (!records.containsKey(cl.getId())) {
                    records.put(cl.getId(), cl);
                    rec = cl;
                    if (signalStrength != null) {
                        int level = 0;
                        try {
                            if (signalStrength.isGsm()) {
                                // A GSM reading r other than 99 becomes -113 + 2r dBm (e.g. 15
                                // gives -83), and 99 is stored unchanged. CDMA takes getCdmaDbm
                                // directly.
                                level = signalStrength.getGsmSignalStrength() != 99 ? -113 + 2 * signalStrength.getGsmSignalStrength() : signalStrength.getGsmSignalStrength();
                            } else {
                                level = signalStrength.getCdmaDbm();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        cl.setSignal(level);
                    }
                } else {
                    Logger.debug("CellLocation is exist");
                }
            }
        } else {
            Logger.error("CellLocation is null");
        }
        // current is changed here only while the CellInfo path has found nothing valid, so a null
        // or duplicate cell clears current.
        if (preferCellInfo) {
            setCurrent(rec);
        }

        if (rec != null) {
            hasAny = true;
        }

        return hasAny;
    }

    /**
     * Every non-null record goes into records, replacing any entry with the same id, whether valid
     * or not. The last registered cell in list order becomes the candidate for current. Returns
     * true when at least one record is valid; below API 17 it does nothing and returns false.
     */
    private boolean collectCellInfos(List<CellInfo> cells, long now, Map<String, CellRecord> records) {
        boolean gotAny = false;
        CellRecord rec = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (cells != null) {
                for (CellInfo info : cells) {
                    if (info != null) {
                        CellRecord cl = createRecord(info, now);
                        if (cl != null) {
                            if (cl != null && info.isRegistered()) {
                                // prefer the "registered" one
                                rec = cl;
                            }
                            records.put(cl.getId(), cl);
                            if (cl.isValid()) {
                                // at least 1 valid
                                gotAny = true;
                            }
                        }
                    }
                }
            }
            // After this pass, collectLocation may set current only if no valid cell was found.
            // When nothing valid turned up, current is left untouched here.
            preferCellInfo = !gotAny;
            if (gotAny) {
                setCurrent(rec);
            }
        }
        return gotAny;
    }

    /**
     * Runs only when more than 60000 ms have passed since the last successful read.
     * lastOperatorTime is not advanced when both values stay 0, so that case retries on the next
     * call.
     */
    private void updateOperator(long now) {
        try {
            if (now - lastOperatorTime > 60 * 1000) {
                String mccmnc = null;
                try {
                    mccmnc = telephonyManager.getNetworkOperator();
                    // The first three characters are the mcc and the rest the mnc, e.g. "46001"
                    // gives 460 and 1. Non-numeric text throws inside the inner try and is
                    // swallowed, leaving the previous values.
                    if (mccmnc != null && mccmnc.length() >= 5) {
                        mcc = Integer.parseInt(mccmnc.substring(0, 3));
                        mnc = Integer.parseInt(mccmnc.substring(3));
                    }
                } catch (Exception e) {
                }
                // If both are still 0, the resource configuration's values are used and
                // operatorUnknown is set, which makes getMcc report 0.
                if (mcc == 0 && mnc == 0) {
                    // fall back to the configuration's mcc/mnc
                    mcc = context.getResources().getConfiguration().mcc;
                    mnc = context.getResources().getConfiguration().mnc;
                    operatorUnknown = true;
                } else {
                    operatorUnknown = false;
                }
                if (mcc == 0 && mnc == 0) {
                    Logger.warn("getNetworkOperator error:" + mccmnc);
                } else {
                    if (Logger.isDebugEnabled()) {
                        mccmnc = mcc + "," + mnc;
                        Logger.debug("mccmnc:" + mccmnc);
                    }
                    lastOperatorTime = now;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Queries the SIM at most every 30 seconds and returns the cached simReady in between; any
     * Throwable leaves the answer true. An absent SIM state still counts as ready when a SIM
     * operator string is reported.
     */
    private boolean checkSim() {
        boolean hasSim = true;
        try {

            long now = SystemClock.elapsedRealtime();
            if (now - lastSimTime > 30 * 1000) {
                lastSimTime = now;
                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                    String operator = telephonyManager.getSimOperator();
                    if (operator != null && operator.length() > 0) {
                        simReady = true;
                    } else {
                        Logger.debug("no sim card");
                        simReady = false;
                    }
                } else {
                    simReady = true;
                }
            }
            if (Logger.isDebugEnabled()) Logger.debug("sim card:" + simReady);
            hasSim = simReady;
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return hasSim;
    }

    public final int getMcc() {
        updateOperator(SystemClock.elapsedRealtime());
        // Returns 0 when the operator came from the configuration fallback or is still 0.
        return operatorUnknown || mcc == 0 ? 0 : mcc;
    }

    /**
     * Returns true whenever a SIM is judged present, whether or not any cell was found; false
     * means no SIM. set1 receives CellRecord entries keyed by their id strings.
     */
    @Override
    protected final boolean scanHotspots(long now, Map set1) {
        boolean ret = false;
        if (checkSim()) {
            updateOperator(now);

            boolean gotAny = false;
            // try to use best chance
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    List<CellInfo> cells = telephonyManager.getAllCellInfo();
                    if (Logger.isDebugEnabled()) Logger.debug("allCellInfo:" + cells);
                    gotAny = collectCellInfos(cells, now, set1);
                } catch (Throwable ex) {
                    Logger.error("getAllCellInfo and update error");
                    ex.printStackTrace();
                }

            }
            // The legacy path runs when CellInfo gave no valid cell, threw, or the API level is
            // below 17.
            if (!gotAny) {
                try {
                    CellLocation l = telephonyManager.getCellLocation();
                    if (Logger.isDebugEnabled()) Logger.debug("CellLocation:" + l);
                    gotAny = collectLocation(l, now, set1);
                } catch (Throwable ex) {
                    Logger.error("getCellLocation and update error");
                    ex.printStackTrace();
                }
            }
            ret = true;
        }
        return ret;
    }

    /**
     * The service lookup must come first. Creating and registering the listener are each wrapped
     * so that a failure there still reaches requestScan(5000).
     */
    @Override
    protected final void onStart() {
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            phoneListener = new CellStateListener(this);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        try {
            telephonyManager.listen(phoneListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                            | PhoneStateListener.LISTEN_CELL_LOCATION);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        this.requestScan(5000);
    }

    /**
     * Unregisters with LISTEN_NONE only if a listener was created.
     */
    @Override
    protected final void onStop() {
        if (phoneListener != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Asks the platform for a fresh cell location update; returns false only if that call throws
     * an Exception.
     */
    @Override
    protected final boolean triggerScan() {
        boolean success = false;
        try {
            CellLocation.requestLocationUpdate();
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    public final int getNetworkType() {
        return telephonyManager.getNetworkType();
    }
}
