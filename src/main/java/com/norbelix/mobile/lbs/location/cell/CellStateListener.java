/*
 * Relays telephony callbacks to its CellInfoProvider. Cell info changes and cell location changes
 * both call onScanResultReceived with the current elapsedRealtime, tagged 2 and 1 respectively.
 * Signal changes are stored in the provider's signalStrength field for collectLocation to use.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import java.util.List;

final class CellStateListener extends PhoneStateListener {

    private CellInfoProvider owner;

    CellStateListener(CellInfoProvider p) {
        owner = p;
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
    }

    @SuppressLint("NewApi")
    @Override
    public final void onCellInfoChanged(List<CellInfo> cells) {
        super.onCellInfoChanged(cells);
        long now = SystemClock.elapsedRealtime();
        owner.onScanResultReceived(now, 2);
    }

    @Override
    public final void onCellLocationChanged(CellLocation loc) {
        super.onCellLocationChanged(loc);
        long now = SystemClock.elapsedRealtime();
        owner.onScanResultReceived(now, 1);
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength s) {
        super.onSignalStrengthsChanged(s);
        owner.signalStrength = s;
    }

}
