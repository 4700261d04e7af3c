/*
 * Learns the positions of Wi-Fi and cell keys from locations obtained elsewhere. updateAll takes
 * the location's coordinates, coordinate type and address JSON and merges them into the stored
 * record of each key. A merge creates a new record, folds the point into a running mean, or
 * restarts the record at the point when observations have spread too far. store must be set and
 * open, and OfflineLocator runs updateAll inside a transaction.
 */
package com.norbelix.mobile.lbs.location.offline;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.Iterator;
import java.util.List;

final class ApUpdater {
    ApStore store;

    /**
     * type is true for Wi-Fi keys and false for cell keys; it is stored as 1 or 0 and chooses the
     * move radius.
     */
    private void mergeObservation(final String bssid, final double lat, final double lng, final boolean type, final String address, final String coordType) {
        final ApRecord record = this.store.findRecord(bssid);
        if (record == null) {
            final ApRecord newRecord = new ApRecord();
            newRecord.setBssid(bssid);
            newRecord.setLat(lat);
            newRecord.setLng(lng);
            newRecord.setType(type?1:0);
            newRecord.setAccuracy(100.0f);
            newRecord.setMoveCount(0);
            newRecord.setCheckCount(0);
            newRecord.setLastTime(System.currentTimeMillis());
            newRecord.setLastMoveTime(0L);
            newRecord.setMinLat(lat);
            newRecord.setMinLng(lng);
            newRecord.setMaxLat(lat);
            newRecord.setMaxLng(lng);
            newRecord.setAddress("");
            newRecord.setAddress(address);
            newRecord.setCoordType(coordType);
            
            this.store.saveRecord(newRecord);
        } else {
            // The box grows to include the new point before its size is checked.
            if (lat < record.getMinLat()) {
                record.setMinLat(lat);
            }
            if (lng < record.getMinLng()) {
                record.setMinLng(lng);
            }
            if (lat > record.getMaxLat()) {
                record.setMaxLat(lat);
            }
            if (lng > record.getMaxLng()) {
                record.setMaxLng(lng);
            }
            final long now = System.currentTimeMillis();
            // The box diagonal may reach 800 for Wi-Fi keys and 1600 for cell keys before the key
            // counts as moved.
            final double maxRadius = (double)(type?800:1600);
            
            // Moved: the record restarts at the new point, gains one move, resets its sighting
            // count and shrinks the box back to the point.
            if (QHLocation.getDistance(record.getMinLat(), record.getMinLng(), record.getMaxLat(), record.getMaxLng()) > maxRadius) {
                record.setLat(lat);
                record.setLng(lng);
                if (record.getMoveCount() < Integer.MAX_VALUE) {
                    record.setMoveCount(record.getMoveCount() + 1);
                }
                
                record.setCheckCount(0);
                record.setLastMoveTime(now);
                record.setMinLat(lat);
                record.setMinLng(lng);
                record.setMaxLat(lat);
                record.setMaxLng(lng);
                
            } else {
                final int checkCount = record.getCheckCount();
                // Incremental mean: with 3 earlier points averaging 40.0 and a new lat of 44.0,
                // the result is (40.0*3+44.0)/4 = 41.0.
                final double newLat = (record.getLat() * checkCount + lat) / (checkCount + 1);
                final double newLng = (record.getLng() * checkCount + lng) / (checkCount + 1);
                record.setLat(newLat);
                record.setLng(newLng);
                record.setLastTime(now);
                int newCount = checkCount;
                if (checkCount < Integer.MAX_VALUE) {
                    newCount = checkCount + 1;
                    record.setCheckCount(newCount);
                }
                
                final int moveCount = record.getMoveCount();
                // A key that moved only once or twice counts as fixed again after more than 100000
                // consistent sightings and more than seven days (604800000 ms) since its last
                // move.
                if (moveCount != 0 && moveCount < 3 && record.getCheckCount() > 100000 && now - record.getLastMoveTime() > 604800000L) {
                    record.setMoveCount(0);
                }
            }
            
            // The old address and coordinate type are kept unless the new ones have content.
            if (address != null && address.length() > 3) {
                record.setAddress(address);
            }
            if (coordType != null && coordType.length() > 0) {
                record.setCoordType(coordType);
            }
            
            this.store.updateRecord(record);
        }
    }

    /**
     * Without an address on the location, the empty string is passed, which leaves stored
     * addresses unchanged. Every key is merged with the same coordinates.
     */
    public final void updateAll(final List wifiKeys, final List cellKeys, final QHLocation qhLocation) {
        String address = "";
        if (qhLocation.hasAddress()) {
            address = qhLocation.getAddress().toJson().toString();
        }
        final String coorType = qhLocation.getCoorType();
        final double latitude = qhLocation.getLatitude();
        final double longitude = qhLocation.getLongitude();
        
        Iterator iterator = wifiKeys.iterator();
        while (iterator.hasNext()) {
            this.mergeObservation((String)iterator.next(), latitude, longitude, true, address, coorType);
        }
        
        iterator = cellKeys.iterator();
        while (iterator.hasNext()) {
            this.mergeObservation((String)iterator.next(), latitude, longitude, false, address, coorType);
        }

    }
}
