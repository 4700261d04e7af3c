/*
 * Holds a record of two id strings, a date string, an alias, a search-result PoiInfo and a
 * QParkPlace. Every field is public and also has a getter and setter, so both routes read and
 * write the same storage, and the accessors add no checks or copies. Nothing is filled in at
 * construction, so any field not yet assigned stays null.
 */
package com.qihoo.msearch.base.bean;

import com.norbelix.mobile.lbs.search.SearchResult;

public class FavoritesItem {
    public String id;
    public String hash_id;
    public String poiDate;
    public String poiAlias;
    public SearchResult.PoiInfo poiInfo;
    public QParkPlace result;


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }


    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }

    public String getHash_id() {
        return hash_id;
    }


    public void setPoiInfo(SearchResult.PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public SearchResult.PoiInfo getPoiInfo() {
        return poiInfo;
    }


    public void setPoiDate(String poiDate) {
        this.poiDate = poiDate;
    }

    public String getPoiDate() {
        return poiDate;
    }


    public void setPoiAlias(String poiAlias) {
        this.poiAlias = poiAlias;
    }

    public String getPoiAlias() {
        return poiAlias;
    }
    public void setResult(QParkPlace result) {
        this.result = result;
    }

    public QParkPlace getResult() {
        return result;
    }

    /**
     * Seven values: an int type, an int confidence, a long timestamp, float x and y, a building id
     * and a floor string. The only constructor sets all of them together, so there is no
     * no-argument constructor, yet every field stays public and can also be changed through its
     * setter afterwards.
     */
    public static class QParkPlace {
        public int placeType;
        public int confidence;
        public long timestamp;
        public float x;
        public float y;
        public String buildingId;
        public String floor;

        public QParkPlace(int placeType, int confidence, long timestamp, float x, float y, String buildingId, String floor) {
            this.placeType = placeType;
            this.confidence = confidence;
            this.timestamp = timestamp;
            this.x = x;
            this.y = y;
            this.buildingId = buildingId;
            this.floor = floor;
        }

        public void setPlaceType(int placeType) {
            this.placeType = placeType;
        }

        public int getPlaceType() {
            return placeType;
        }


        public void setConfidence(int confidence) {
            this.confidence = confidence;
        }

        public int getConfidence() {
            return confidence;
        }


        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }


        public void setX(float x) {
            this.x = x;
        }

        public float getX() {
            return x;
        }


        public void setY(float y) {
            this.y = y;
        }

        public float getY() {
            return y;
        }


        public void setBuildingId(String buildingId) {
            this.buildingId = buildingId;
        }

        public String getBuildingId() {
            return buildingId;
        }


        public void setFloor(String floor) {
            this.floor = floor;
        }

        public String getFloor() {
            return floor;
        }

    }


}
