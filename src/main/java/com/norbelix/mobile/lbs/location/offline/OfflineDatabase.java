/*
 * Opens the on-device SQLite database of learned key records and metadata, and gives subclasses
 * the connection through the protected db field. open deletes the file first when it is larger
 * than 30 MB. It then creates the tables if needed and rebuilds both when the stored version
 * differs. close releases the connection and sets db to null, so a later open reopens it.
 */
package com.norbelix.mobile.lbs.location.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

class OfflineDatabase {
    /**
     * Size limit in bytes (30 MB); a larger file is deleted with all learned records the next time
     * open runs.
     */
    private static long maxDbSize = 30L*1024*1024;
    protected SQLiteDatabase db;
    
    /**
     * Uses insert, which does not overwrite an existing key; open calls this only when MetaData
     * has no version row or was just rebuilt.
     */
    private void putMeta(final String key, final String value) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("mykey", key);
        contentValues.put("value", value);
        this.db.insert("MetaData", null, contentValues);
    }
    
    private void createTables() {
        db.execSQL("create table if not exists HotspotAp (`bssid` char(64) PRIMARY KEY,`lat` double, `lng` double,`type` tinyint, `accuracy` float, `moveCount` int, `checkCount` int, `lastTime` bigint, `lastMoveTime` bigint, `minLat` double, `minLng` double, `maxLat` double, `maxLng` double, `address` text, `coordType` text)");
        db.execSQL("create table if not exists MetaData (`mykey` char(64), `value` text, primary key (mykey))");
    }
    
    public final void close() {
        if (db != null) {
            try {
                db.close();
            }catch(Throwable e) {
                e.printStackTrace();
            } finally {
                db = null;
            }
        }
    }

    /**
     * Does nothing while db is already open. Errors from the size check are printed and ignored.
     */
    public final void open(final Context context) {
        if (db == null) {
            long dbSize = maxDbSize;
            
            try {
                File myFile = null;
                if (context == null) {
                    myFile = new File((String) null, "location3.db");
                    
                } else {
                    myFile = context.getDatabasePath("location3.db");
                }
                if (myFile.exists() && myFile.length() > dbSize) {
                    boolean deleted = myFile.delete();
                    Log.d("qhlocation", "OfflineLocaiton remove file:"+myFile+",limit="+dbSize+","+deleted);
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            
            // Mode 0 is Context.MODE_PRIVATE.
            db = context.openOrCreateDatabase("location3.db", 0, null);
            this.createTables();
            
            Cursor c = db.rawQuery("SELECT value FROM MetaData where mykey=?", new String[] {
                "version"
            });
            String version = null;
            if (c.moveToNext()) {
                version = c.getString(0);
            }
            c.close();
            // A database with any other version is dropped and rebuilt, losing all records. A
            // missing version row is treated as current and only stamped with 1.2.0.
            if (version != null && !version.equals("1.2.0")) {
                Log.d("qhlocation", "rebuild offlineLocation");
                db.execSQL("drop table HotspotAp");
                db.execSQL("drop table MetaData");
                this.createTables();
                this.putMeta("version", "1.2.0");
            }
            
            if (version == null) {
                this.putMeta("version", "1.2.0");
            }
        }
    }

}
