package com.qihoo.sdk.report.abtest;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of the A/B-test client: app key, channel (name), user id, whether tests run in the
 * provider's process (enabled), the integration/debug mode, custom labels (extras), extra
 * parameters (params) and the listener. The listener stays in the process that set it.
 */
public class ABTestConfig implements Parcelable {
    public String appKey;
    public String name;
    public String id;
    public boolean enabled;
    public boolean debugMode;
    public Bundle extras;
    public Bundle params;
    public transient ABTestListener listener;

    public ABTestConfig() {
    }

    protected ABTestConfig(Parcel in) {
        appKey = in.readString();
        name = in.readString();
        id = in.readString();
        enabled = in.readInt() != 0;
        debugMode = in.readInt() != 0;
        extras = in.readBundle(ABTestConfig.class.getClassLoader());
        params = in.readBundle(ABTestConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appKey);
        dest.writeString(name);
        dest.writeString(id);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(debugMode ? 1 : 0);
        dest.writeBundle(extras);
        dest.writeBundle(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ABTestConfig> CREATOR = new Creator<ABTestConfig>() {
        @Override
        public ABTestConfig createFromParcel(Parcel in) {
            return new ABTestConfig(in);
        }

        @Override
        public ABTestConfig[] newArray(int size) {
            return new ABTestConfig[size];
        }
    };
}
