/*
 * Rebuilds TodayStepData from a Parcel through its Parcel constructor and creates typed arrays for
 * Android's Parcelable machinery.
 */
package com.qihoo.srautosdk;

import android.os.Parcel;
import android.os.Parcelable;

final class TodayStepDataCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new TodayStepData(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new TodayStepData[size];
    }
}
