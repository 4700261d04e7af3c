/*
 * Reads and writes ApRecord rows in the HotspotAp table of the inherited database. It keeps up to
 * 500 recently used records in an LruMap, so repeated lookups skip the query. The database must be
 * opened before any call.
 */
package com.norbelix.mobile.lbs.location.offline;

import android.content.ContentValues;
import android.database.Cursor;

final class ApStore extends OfflineDatabase {
    private LruMap recordCache = new LruMap(500);
    
    public ApStore() {
    }

    /**
     * Returns the cached record or queries the table by key, caching any row it finds. Unknown
     * keys return null and are not cached, so each later lookup queries again.
     */
    public final ApRecord findRecord(final String bssid) {
        ApRecord record = (ApRecord) recordCache.get(bssid);
        if (record == null) {
            Cursor curs = null;
            curs = this.db.rawQuery("select bssid, lat, lng, type, accuracy, moveCount, checkCount, lastTime, lastMoveTime, minLat, minLng, maxLat, maxLng, address, coordType from HotspotAp where bssid=?", new String[] {
                    bssid
                });
            try {
                if (curs.moveToNext()) {
                    record = new ApRecord();
                    record.readCursor(curs);
                    recordCache.putCached(bssid, record);
                } 
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                curs.close();
            } 
        } 

        return record;
    }

    public final void saveRecord(final ApRecord record) {
        final ContentValues contentValues = new ContentValues();
        record.toContentValues(contentValues);
        this.db.insert("HotspotAp", null, contentValues);
        // Caches the new record so later lookups find it without a query.
        this.recordCache.putCached(record.getBssid(), record);
    }

    /**
     * Does not touch the cache; records from findRecord are the cached objects themselves, so
     * their changes are already visible there. Returns true when at least one row changed.
     */
    public final boolean updateRecord(final ApRecord record) {
        final ContentValues contentValues = new ContentValues();
        record.toContentValues(contentValues);
        return this.db.update("HotspotAp", contentValues, "bssid=?", new String[] { record.getBssid() }) > 0;
    }
}
