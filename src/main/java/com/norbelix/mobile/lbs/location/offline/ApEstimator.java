/*
 * Estimates a position offline from stored records of access point and cell keys. estimate first
 * takes a coarse center from the cell keys, or from the first usable Wi-Fi record when no cell key
 * is known. It then averages the Wi-Fi records lying within a distance of 1000 of that center and
 * writes latitude, longitude and accuracy into the given QHLocation. With needAddress it also
 * attaches the address of the nearest record. Records whose move count is not zero are ignored
 * throughout, and store must be set and open before estimate is called.
 */
package com.norbelix.mobile.lbs.location.offline;

import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

final class ApEstimator {
    ApStore store;

    /**
     * Averages stored positions for keys, skipping unknown keys, moved records and, when center is
     * given, records farther than 1000 from it. Writes the mean into coord only when at least one
     * record counts, and returns that count.
     */
    private int averageCenter(final List keys, final Coord coord, final Coord center) {
        int count = 0;
        
        double latSum = 0.0;
        double lngSum = 0.0;
        for (String bssid : (List<String>)keys) {
            ApRecord record = store.findRecord(bssid);
            
            if (record != null && record.getMoveCount() == 0) {
                if (center != null) {
                    double distance = QHLocation.getDistance(center.lat, center.lng, record.getLat(), record.getLng());
                    if (distance > 1000.0) {
                        continue;
                    }
                }
                
                latSum += record.getLat();
                lngSum += record.getLng();
                ++count;
            }
        }
        
        if (count > 0) {
            coord.lat = latSum / count;
            coord.lng = lngSum / count;
        }
        
        return count;
    }

    /**
     * Takes the address of the stored record nearest to the position just estimated, among records
     * closer than 10000 that have an address, and copies that record's coordinate type to the
     * location. The address is stored as JSON text and parsed into a LocAddress; a parse error
     * gives null.
     */
    private LocAddress pickAddress(final List keys, final QHLocation qhLocation) {
        String address = null;
        String coordType = null;
        double radius = 10000.0;
        
        for (String bssid : (List<String>) keys) {
            ApRecord record = store.findRecord(bssid);
            
            if (record != null && record.getMoveCount() == 0 && record.getAddress() != null && record.getAddress().length() >= 3) {
                double distance = QHLocation.getDistance(qhLocation.getLatitude(), qhLocation.getLongitude(), record.getLat(), record.getLng());
                if (distance < radius) {
                    radius = distance;
                    address = record.getAddress();
                    coordType = record.getCoordType();
                }
            }
        }
        
        if (coordType != null && coordType.length() > 0) {
            qhLocation.setCoorType(coordType);
        }
        
        if (address != null && address.length() > 3) {
            try {
                
                return LocAddress.parseJosn((JSONObject)new JSONTokener(address).nextValue());
                
            } catch (Exception e) {
                e.printStackTrace();
            } 
        } 
        return null;
    }

    public final boolean estimate(final List wifiKeys, final List cellKeys, final QHLocation qhLocation, final boolean needAddress) {
        if (wifiKeys.size() < 0 && cellKeys.size() < 0) {
            return false;
        }
        
        Coord coord = new Coord();
        boolean coarseCenterGot = false;
        // A null center means the cell average has no distance filter.
        int coarseSize = this.averageCenter(cellKeys, coord, null);
        if (coarseSize <= 0) {
            for (String bssid : (List<String>)wifiKeys) {
                ApRecord record = store.findRecord(bssid);
                if (record != null && record.getMoveCount() == 0) {
                    coord.lat = record.getLat();
                    coord.lng = record.getLng();
                    coarseCenterGot = true;
                    break;
                }
            }
            
            if (!coarseCenterGot) {
                return false;
            }
        }
        
        Coord center = new Coord();
        // The coarse center acts as a filter here, so Wi-Fi records far from the cells do not pull
        // the average away.
        final int size = this.averageCenter(wifiKeys, center, coord);
        
        if (size > 0) {
            qhLocation.setLatitude(center.lat);
            qhLocation.setLongitude(center.lng);
            // Integer division shrinks the accuracy value as more records agree: 1 record gives
            // 600/1+100 = 700, 4 give 250, and 30 or more give 120.
            qhLocation.setAccuracy(600 / ((size > 30) ? 30 : size) + 100);
        }
        else {
            qhLocation.setLatitude(coord.lat);
            qhLocation.setLongitude(coord.lng);
            // Larger value used when only the coarse center is available.
            qhLocation.setAccuracy(810.0f);
        }
        
        if (needAddress) {
            LocAddress address = this.pickAddress(wifiKeys, qhLocation);
            
            if (address == null) {
                // Cell records are tried only when no Wi-Fi record gave an address.
                address = this.pickAddress(cellKeys, qhLocation);
            }
                
            qhLocation.setAddress(address);
        }
        
        return true;
    }
    
    static final class Coord {
        public double lat;
        public double lng;

        public Coord() {
        }
    }

}
