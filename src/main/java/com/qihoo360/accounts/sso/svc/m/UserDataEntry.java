package com.qihoo360.accounts.sso.svc.m;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user data value of an account; entries are ordered by their last use, oldest first, so
 * the oldest is dropped when the account holds too many. Equal by key.
 */
class UserDataEntry implements Comparable<UserDataEntry> {

    final String mKey;
    final String mValue;
    private long mTimestamp;

    UserDataEntry(String key, String value) {
        mKey = key;
        mValue = value;
        mTimestamp = System.currentTimeMillis();
    }

    UserDataEntry(JSONObject jo) throws JSONException {
        mKey = jo.getString("key");
        mValue = jo.optString("value", null);
        mTimestamp = jo.optLong("ts");
    }

    JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("key", mKey).put("value", mValue).put("ts", mTimestamp);
    }

    void updateTimestamp() {
        mTimestamp = System.currentTimeMillis();
    }

    @Override
    public int compareTo(UserDataEntry other) {
        return mTimestamp < other.mTimestamp ? -1 : (mTimestamp == other.mTimestamp ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserDataEntry && mKey.equals(((UserDataEntry) o).mKey);
    }

    @Override
    public int hashCode() {
        return mKey.hashCode();
    }
}
