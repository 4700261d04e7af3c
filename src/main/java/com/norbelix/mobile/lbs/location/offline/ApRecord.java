/*
 * Holds one row of the HotspotAp table for a Wi-Fi or cell key. It stores the learned position,
 * the key's type and accuracy, counts of moves and of consistent sightings, times, the bounding
 * box of observations since the last move, and the address and coordinate type last seen with it.
 * readCursor and toContentValues map the fields from and to the database, and ApUpdater changes
 * them through the setters in between.
 */
package com.norbelix.mobile.lbs.location.offline;

import android.content.ContentValues;
import android.database.Cursor;

final class ApRecord {
    private String bssid;
    private double lat;
    private double lng;
    /**
     * 1 for a Wi-Fi key and 0 for a cell key, as ApUpdater stores it.
     */
    private int type;
    private float accuracy;
    /**
     * Number of times observations spread past the move radius; ApEstimator skips any record where
     * this is not zero.
     */
    private int moveCount;
    /**
     * Number of observations averaged into lat and lng since the last move; ApUpdater uses it to
     * weight the running mean.
     */
    private int checkCount;
    private long lastTime;
    /**
     * Wall-clock milliseconds of the last move, or 0 if the key has never moved.
     */
    private long lastMoveTime;
    /**
     * Bounding box of observations since the last move; ApUpdater compares its diagonal with the
     * move radius.
     */
    private double minLat;
    private double minLng;
    private double maxLat;
    private double maxLng;
    /**
     * Address as JSON text; it may be empty.
     */
    private String address;
    private String coordType;


    public final double getLat() {
        return this.lat;
    }

    public final void setLat(final double lat) {
        this.lat = lat;
    }

    public final void setAccuracy(final float accuracy) {
        this.accuracy = 100.0F;
    }

    public final void setType(final int type) {
        this.type = type;
    }

    public final void setLastTime(final long lastTime) {
        this.lastTime = lastTime;
    }

    /**
     * Keys must match the HotspotAp columns created in OfflineDatabase; ApStore uses this for both
     * insert and update.
     */
    public final void toContentValues(final ContentValues contentValues) {
        contentValues.put("bssid", this.bssid);
        contentValues.put("lat", Double.valueOf(this.lat));
        contentValues.put("lng", Double.valueOf(this.lng));
        contentValues.put("type", Integer.valueOf(this.type));
        contentValues.put("accuracy", Float.valueOf(this.accuracy));
        contentValues.put("moveCount", Integer.valueOf(this.moveCount));
        contentValues.put("checkCount", Integer.valueOf(this.checkCount));
        contentValues.put("lastTime", Long.valueOf(this.lastTime));
        contentValues.put("lastMoveTime", Long.valueOf(this.lastMoveTime));
        contentValues.put("minLat", Double.valueOf(this.minLat));
        contentValues.put("minLng", Double.valueOf(this.minLng));
        contentValues.put("maxLat", Double.valueOf(this.maxLat));
        contentValues.put("maxLng", Double.valueOf(this.maxLng));
        contentValues.put("address", this.address);
        contentValues.put("coordType", this.coordType);
    }

    /**
     * Reads columns by position, so the query must select them in this order: bssid, lat, lng,
     * type, accuracy, moveCount, checkCount, lastTime, lastMoveTime, minLat, minLng, maxLat,
     * maxLng, address, coordType, as ApStore.findRecord does.
     */
    public final void readCursor(final Cursor cursor) {
        this.bssid = cursor.getString(0);
        this.lat = cursor.getDouble(1);
        this.lng = cursor.getDouble(2);
        this.type = cursor.getInt(3);
        this.accuracy = cursor.getFloat(4);
        this.moveCount = cursor.getInt(5);
        this.checkCount = cursor.getInt(6);
        this.lastTime = cursor.getLong(7);
        this.lastMoveTime = cursor.getLong(8);
        this.minLat = cursor.getDouble(9);
        this.minLng = cursor.getDouble(10);
        this.maxLat = cursor.getDouble(11);
        this.maxLng = cursor.getDouble(12);
        this.address = cursor.getString(13);
        this.coordType = cursor.getString(14);
    }

    public final void setBssid(final String bssid) {
        this.bssid = bssid;
    }

    public final double getLng() {
        return this.lng;
    }

    public final void setLng(final double lng) {
        this.lng = lng;
    }

    public final void setMoveCount(final int moveCount) {
        this.moveCount = moveCount;
    }

    public final void setLastMoveTime(final long lastMoveTime) {
        this.lastMoveTime = lastMoveTime;
    }

    public final void setAddress(final String address) {
        this.address = address;
    }

    public final String getBssid() {
        return this.bssid;
    }

    public final void setMinLat(final double minLat) {
        this.minLat = minLat;
    }

    public final void setCheckCount(final int checkCount) {
        this.checkCount = checkCount;
    }

    public final void setCoordType(final String coordType) {
        this.coordType = coordType;
    }

    public final int getMoveCount() {
        return this.moveCount;
    }

    public final void setMinLng(final double minLng) {
        this.minLng = minLng;
    }

    public final int getCheckCount() {
        return this.checkCount;
    }

    public final void setMaxLat(final double maxLat) {
        this.maxLat = maxLat;
    }

    public final long getLastMoveTime() {
        return this.lastMoveTime;
    }

    public final void setMaxLng(final double maxLng) {
        this.maxLng = maxLng;
    }

    public final double getMinLat() {
        return this.minLat;
    }

    public final double getMinLng() {
        return this.minLng;
    }

    public final double getMaxLat() {
        return this.maxLat;
    }

    public final double getMaxLng() {
        return this.maxLng;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getCoordType() {
        return this.coordType;
    }
}
