package com.qihoo.sdk.report.abtest;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One A/B test as the server assigned it to this device: test and plan, the plan's variables, the
 * events it measures (metric), and whether the device joined it.
 */
public class TestInfo implements Parcelable {
    public String testId;
    public String testName;
    public String planId;
    public String planName;
    public int planIndex;
    public Bundle vars;
    public String[] metric;
    public boolean isJoinTest;

    public TestInfo() {
    }

    protected TestInfo(Parcel in) {
        testId = in.readString();
        testName = in.readString();
        planId = in.readString();
        planName = in.readString();
        planIndex = in.readInt();
        vars = in.readBundle(TestInfo.class.getClassLoader());
        metric = in.createStringArray();
        isJoinTest = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(testId);
        dest.writeString(testName);
        dest.writeString(planId);
        dest.writeString(planName);
        dest.writeInt(planIndex);
        dest.writeBundle(vars);
        dest.writeStringArray(metric);
        dest.writeInt(isJoinTest ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TestInfo> CREATOR = new Creator<TestInfo>() {
        @Override
        public TestInfo createFromParcel(Parcel in) {
            return new TestInfo(in);
        }

        @Override
        public TestInfo[] newArray(int size) {
            return new TestInfo[size];
        }
    };
}
