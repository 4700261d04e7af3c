/*
 * Parcelable creator that rebuilds QMotionActivity instances from a Parcel and allocates
 * QMotionActivity arrays of the requested size.
 */
package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

final class MotionActivityCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        return new QMotionActivity(parcel, (byte) 0);
    }

    public final Object[] newArray(int what) {
        return new QMotionActivity[what];
    }
}
