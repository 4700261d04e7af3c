package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds QUserPlace from a parcel through its package-private parcel constructor.
 */
final class UserPlaceCreator implements Parcelable.Creator {

    public final Object createFromParcel(Parcel parcel) {
        return new QUserPlace(parcel, (byte) 0);
    }

    public final Object[] newArray(int size) {
        return new QUserPlace[size];
    }
}
