/*
 * Value object pairing a date string with a step count; it can travel between components as a
 * Parcel or as a Java-serialized object.
 */
package com.qihoo.srautosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 当天步数数据
 */
public final class TodayStepData
        implements Parcelable, Serializable {
    /**
     * Android looks up this field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new TodayStepDataCreator();

    private String date;
    private long steps;

    public TodayStepData() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them, date then steps. Changing one order
     * without the other would swap the values.
     */
    protected TodayStepData(Parcel dest) {
        this.date = dest.readString();
        this.steps = dest.readLong();
    }

    public TodayStepData(String date, long steps) {
        this.date = date;
        this.steps = steps;
    }

    public final long getSteps() {
        return steps;
    }

    public final void setSteps(long steps) {
        this.steps = steps;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final String getDate() {
        return this.date;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "TodayStepData{, today=" + this.date + ", step=" + this.steps + "}";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeLong(this.steps);
    }
}
