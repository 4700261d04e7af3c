package com.qihoo.srautosdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for TodayStepData. It delegates to the protected Parcel constructor.
 */
final class TodayStepDataCreator
        implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel paramParcel) {
        return new TodayStepData(paramParcel);
    }

    @Override
    public final Object[] newArray(int paramInt) {
        return new TodayStepData[paramInt];
    }
}
