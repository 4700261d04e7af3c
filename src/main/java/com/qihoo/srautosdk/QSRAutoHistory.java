/*
 * Keeps a local SQLite log of detected results and answers queries over it. Each result is either
 * a motion activity (category 0) or a user place (category 1). Writers such as addRecord and
 * updateRecord turn a result into a row of srauto_history. Most readers go through queryHistory
 * and parseDetectedResult, which map rows back to objects, newest first unless no order is given.
 * Favorite places are derived data: queryFavoritePlaces rebuilds them from the last 30 days of
 * history through PlaceDetector, stores them in favorite_place and serves that table until it is
 * more than 16 hours old. One shared instance owns the database helper, and most database failures
 * are printed and swallowed rather than thrown.
 */
package com.qihoo.srautosdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class QSRAutoHistory {
    /**
     * Shared instance, created on first use by getInstance.
     */
    private static QSRAutoHistory instance = null;
    private HistoryDbHelper dbHelper = null;
    /**
     * Age reference for the favorites cache. queryFavoritePlaces sets it from the newest stored
     * favorite's timestamp, and to the current time after a rebuild.
     */
    private long lastRefreshTime = 0L;
    /**
     * While true, queryFavoritePlaces keeps history older than 30 days instead of deleting it. It
     * starts true and only setDebug changes it.
     */
    private boolean debugMode = true;

    private QSRAutoHistory(Context context) {
        this.dbHelper = new HistoryDbHelper(context);
    }

    /**
     * The first call's context builds the database helper; later calls return the same instance
     * and ignore their context.
     */
    public static QSRAutoHistory getInstance(Context context) {
        if (instance == null) {
            instance = new QSRAutoHistory(context);
        }

        return instance;
    }

    /**
     * Maps the cursor's current row to a QMotionActivity for category 0 or a QUserPlace for
     * category 1, copying indoor scene and step count into both. Any other category, or any
     * exception such as a missing column, yields null. The cursor must already sit on a row that
     * carries all twelve queried columns.
     */
    private static QDetectedResult parseDetectedResult(Cursor cursor) {
        try {
            int category = cursor.getInt(cursor.getColumnIndexOrThrow("category"));
            int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            int confidence = cursor.getInt(cursor.getColumnIndexOrThrow("confidence"));
            double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
            String indoorLoc = cursor.getString(cursor.getColumnIndexOrThrow("indoor_loc"));
            String indoorPOI = cursor.getString(cursor.getColumnIndexOrThrow("indoor_poi"));
            String indoorScene = cursor.getString(cursor.getColumnIndexOrThrow("indoor_scene"));
            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
            long stepsNum = cursor.getLong(cursor.getColumnIndexOrThrow("stepsnum"));
            // Only longitude and latitude are restored into the Location; its other fields keep
            // their defaults.
            Location loc = new Location("");
            loc.setLongitude(longitude);
            loc.setLatitude(latitude);
            QDetectedResult result = null;
            if (category == 0) {
                QMotionActivity activity = new QMotionActivity(type, confidence, timestamp, loc, address, indoorLoc, indoorPOI);
                activity.setIndoorScene(indoorScene);
                activity.setStepsNum(stepsNum);
                result = activity;
            } else if (category == 1) {
                QUserPlace place = new QUserPlace(type, confidence, timestamp, loc, address, indoorLoc, indoorPOI);
                // Only the place branch restores the stored status; the activity branch never
                // reads it back.
                place.setStatus(status);
                place.setIndoorScene(indoorScene);
                place.setStepsNum(stepsNum);
                result = place;
            }

            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads every favorite_place row newest first. Rows that fail to parse are skipped, and if the
     * query throws, the rows gathered so far (possibly none) are returned.
     */
    private List loadFavoritePlaces() {
        ArrayList favoritePlaces = new ArrayList();

        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = db.query("favorite_place", new String[]{"type", "confidence", "status", "longitude", "latitude", "address", "indoor_loc", "indoor_poi", "stayed_time", "timestamp"}, null, null, null, null, "timestamp DESC");
            // moveToFirst handles the first row and the moveToNext loop the rest, so each row is
            // visited once.
            if (cursor.moveToFirst()) {
                QFavoritePlace record = parseFavoritePlace(cursor);
                if (record != null) {
                    favoritePlaces.add(record);
                }
            }

            while(cursor.moveToNext()) {
                QFavoritePlace record1 = parseFavoritePlace(cursor);
                if (record1 != null) {
                    favoritePlaces.add(record1);
                }
            }

            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return favoritePlaces;
    }

    /**
     * Shared reader for srauto_history: the selection (null for all rows) and the order clause go
     * straight to SQLiteDatabase.query. Returns an empty list when the database cannot be opened.
     * Parse results are added without a null check, so a row that fails to parse leaves a null
     * entry in the list.
     */
    private List queryHistory(String fromSelection_args, String fromOrderBy) {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (db == null) {
            return new ArrayList();
        } else {
            String[] FROM = new String[]{
                    "category",
                    "type",
                    "status",
                    "confidence",
                    "longitude",
                    "latitude",
                    "address",
                    "indoor_loc",
                    "indoor_poi",
                    "indoor_scene",
                    "timestamp",
                    "stepsnum"
            };
            ArrayList result = new ArrayList();

            try {
                Cursor cursor = db.query("srauto_history", FROM, fromSelection_args, null, null, null, fromOrderBy);
                if (cursor.moveToFirst()) {
                    result.add(parseDetectedResult(cursor));
                }

                while(cursor.moveToNext()) {
                    result.add(parseDetectedResult(cursor));
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Deletes history rows strictly older than time; a row stamped exactly time stays.
     */
    private void deleteRecordsBefore(long time) {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (db != null) {
            try {
                db.delete("srauto_history", "timestamp<" + time, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces the whole favorite_place table with the given list inside one transaction, so the
     * delete and all inserts commit together. If any step throws, endTransaction runs without
     * setTransactionSuccessful, rolls back, and the previous favorites remain. A null or empty
     * list leaves the table untouched.
     */
    private void saveFavoritePlaces(List detectedResult) {
        if (detectedResult != null && detectedResult.size() != 0) {
            SQLiteDatabase db = null;

            try {
                db = this.dbHelper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (db != null) {
                db.beginTransaction();

                try {
                    db.delete("favorite_place", null, null);
                    Iterator it = detectedResult.iterator();

                    while(it.hasNext()) {
                        QFavoritePlace record = (QFavoritePlace)it.next();
                        ContentValues values = new ContentValues();
                        values.put("type", record.getPlace().getType());
                        values.put("confidence", record.getPlace().getConfidence());
                        values.put("status", record.getPlace().getStatus());
                        values.put("address", record.getPlace().getAddrJSONString());
                        values.put("indoor_loc", record.getPlace().getIndoorLocation());
                        values.put("indoor_poi", record.getPlace().getIndoorPOI());
                        values.put("timestamp", record.getPlace().getTime());
                        Location location = record.getPlace().getLocation();
                        // Without a location the coordinate columns are not set, and the row
                        // stores NULL there.
                        if (location != null) {
                            values.put("longitude", location.getLongitude());
                            values.put("latitude", location.getLatitude());
                        }

                        try {
                            // stayed_time is stored as a Java-serialized blob of the list. If
                            // serialization throws, the column is left out, the place is still
                            // inserted, and it is later read back with a null stayed-time list.
                            ByteArrayOutputStream array = new ByteArrayOutputStream();
                            ObjectOutputStream outStream = new ObjectOutputStream(array);
                            outStream.writeObject(record.getStayedTime());
                            outStream.flush();
                            values.put("stayed_time", array.toByteArray());
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        db.insert("favorite_place", null, values);
                    }

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }

            }
        }
    }

    /**
     * Reverses saveFavoritePlaces for one row. A NULL or empty blob, or an IOException while
     * deserializing, gives a null stayed-time list. Any other failure, including
     * ClassNotFoundException from readObject, reaches the outer catch and drops the whole record
     * as null.
     */
    private static QFavoritePlace parseFavoritePlace(Cursor cursor) {
        try {
            int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            int confidence = cursor.getInt(cursor.getColumnIndexOrThrow("confidence"));
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            double longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
            double latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
            String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
            String indoorLoc = cursor.getString(cursor.getColumnIndexOrThrow("indoor_loc"));
            String indoorPOI = cursor.getString(cursor.getColumnIndexOrThrow("indoor_poi"));
            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
            byte[] stayedTimeBlob = cursor.getBlob(cursor.getColumnIndexOrThrow("stayed_time"));
            Location loc = new Location("");
            loc.setLongitude(longitude);
            loc.setLatitude(latitude);
            List stayedTime;
            if (stayedTimeBlob != null && stayedTimeBlob.length != 0) {
                try {
                    ByteArrayInputStream array = new ByteArrayInputStream(stayedTimeBlob);
                    ObjectInputStream inStream = new ObjectInputStream(array);
                    stayedTime = (List)inStream.readObject();
                } catch (IOException e) {
                    e.printStackTrace();
                    stayedTime = null;
                }
            } else {
                stayedTime = null;
            }

            QUserPlace place = new QUserPlace(type, confidence, timestamp, loc, address, indoorLoc, indoorPOI);
            place.setStatus(status);
            return new QFavoritePlace(place, stayedTime);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rows strictly newer than time, newest first.
     */
    private List queryRecordsAfter(long time) {
        return this.queryHistory("timestamp>" + time, "timestamp DESC");
    }

    /**
     * Appends one history row. A null address or indoor scene is stored as an empty string,
     * otherwise as its JSON text, and a null location leaves the coordinates unset. record must
     * not be null, because getLocation runs before any try.
     */
    public void addRecord(QDetectedResult record) {
        SQLiteDatabase db = null;
        Location location = record.getLocation();

        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (db != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("category", record.getCategory());
                values.put("type", record.getType());
                values.put("status", record.getStatus());
                values.put("confidence", record.getConfidence());
                if (location != null) {
                    values.put("longitude", location.getLongitude());
                    values.put("latitude", location.getLatitude());
                }

                values.put("address", record.getAddress() != null ? record.getAddress().toJson().toString() : "");
                values.put("indoor_loc", record.getIndoorLocation());
                values.put("indoor_poi", record.getIndoorPOI());
                values.put("indoor_scene", record.getIndoorScene() != null ? record.getIndoorScene().toJson().toString() : "");
                values.put("timestamp", record.getTime());
                values.put("stepsnum", record.getStepsNum());
                db.insert("srauto_history", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Empties srauto_history but keeps the table and its schema.
     */
    public void delAllRecord() {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (db != null) {
            db.delete("srauto_history", null, null);
        }

    }

    /**
     * Rows are matched by timestamp alone, so every history row stamped recordTime is removed,
     * whatever its category.
     */
    public void delRecord(long recordTime) {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (db != null) {
            try {
                db.delete("srauto_history", "timestamp=" + recordTime, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes the table itself. SQLiteOpenHelper runs onCreate only for a new database file, so
     * later calls to this class do not recreate it.
     */
    public void dropHistoryTable() {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (db != null) {
            db.execSQL("DROP TABLE IF EXISTS srauto_history");
        }

    }

    public QMotionActivity getLastActivity() {
        return this.getLastActivity(false);
    }

    /**
     * Scans the last 57600000 ms (16 hours) newest first and returns the first motion activity
     * that qualifies. A type-1 record is returned only when the next older row is not type 1 or no
     * row follows. For newest-first types 1, 1 and then another type, the second record, the
     * oldest of the run, is returned. With the flag set, type-1 records are skipped and the newest
     * activity of another type wins. The next-row check ignores category, and null comes back when
     * nothing qualifies.
     */
    public QMotionActivity getLastActivity(boolean leftActivtySkipStillActivity) {
        long curTime = System.currentTimeMillis();
        List result = this.queryRecordsAfter(curTime - 57600000L);

        for(int i = 0; i < result.size(); ++i) {
            QDetectedResult record = (QDetectedResult)result.get(i);
            if (record.getCategory() == 0) {
                boolean stillActivityFlag = record.getType() == 1;
                if (!leftActivtySkipStillActivity || !stillActivityFlag) {
                    if (!stillActivityFlag || i + 1 >= result.size() || ((QDetectedResult)result.get(i + 1)).getType() != 1) {
                        return (QMotionActivity)record;
                    }
                }
            }
        }

        return null;
    }

    public QUserPlace getLastPlace() {
        return this.getLastPlace(43200000L);
    }

    /**
     * lastTs is a look-back span in milliseconds; the no-argument overload passes 43200000 ms, 12
     * hours.
     */
    public QUserPlace getLastPlace(long lastTs) {
        long curTime = System.currentTimeMillis();
        List result = this.queryRecordsAfter(curTime - lastTs);

        // only the newest place record counts; it must be an "enter" record
        for (Object item : result) {
            QDetectedResult record = (QDetectedResult)item;
            if (record.getCategory() == 1) {
                return record.getStatus() != QUserPlace.kStatusEnter ? null : (QUserPlace)record;
            }
        }

        return null;
    }

    /**
     * True when any history row of either category has type 21 and a timestamp strictly between
     * local midnight today and 10:00 today. Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE,
     * SECOND and MILLISECOND, so the first four sets give midnight and the fifth moves only the
     * hour to 10.
     */
    public boolean isUserAwakeToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        long dayBegin = calendar.getTimeInMillis();
        calendar.set(11, 10);
        long dayEnd = calendar.getTimeInMillis();
        String sql = "type=21 AND ";
        sql = sql + "timestamp>" + dayBegin + " AND ";
        sql = sql + "timestamp<" + dayEnd;
        List result = this.queryHistory(sql, null);
        return !result.isEmpty();
    }

    /**
     * Serves cached favorites unless the cache is empty or its newest stored timestamp is more
     * than 57600000 ms (16 hours) old. lastRefreshTime is overwritten from the cache before the
     * check, so age is measured from that timestamp rather than from the last rebuild. A rebuild
     * reads 2592000000 ms (30 days) of history, derives places and then favorites, replaces the
     * table and reloads it. If PlaceDetector yields nothing, the table stays empty and the next
     * call rebuilds again.
     */
    public List queryFavoritePlaces() {
        List result = this.loadFavoritePlaces();
        if (result.size() > 0) {
            // Index 0 is the newest entry, because loadFavoritePlaces orders by timestamp DESC.
            this.lastRefreshTime = ((QFavoritePlace)result.get(0)).getPlace().getTime();
        }

        long currentTime = System.currentTimeMillis();
        if (result == null || result.isEmpty() || currentTime - this.lastRefreshTime > 57600000L) {
            long historyBeginTime = System.currentTimeMillis() - 2592000000L;
            // Old history is pruned only when debug mode is off.
            if (!this.debugMode) {
                this.deleteRecordsBefore(historyBeginTime);
            }

            result = this.queryRecordsAfter(historyBeginTime);
            List userPlaces = PlaceDetector.buildUserPlaces(result);
            List favoriteList = PlaceDetector.buildFavoritePlaces(userPlaces);
            this.saveFavoritePlaces(favoriteList);
            result = this.loadFavoritePlaces();
            this.lastRefreshTime = currentTime;
        }

        return result;
    }

    /**
     * Rebuilds user places from the last 30 days on every call without touching favorite_place. It
     * returns the user-place list, not the favorites, after passing that same list to
     * buildFavoritePlaces.
     */
    public List queryPlaces() {
        long curTime = System.currentTimeMillis();
        long timeDelta = 2592000000L;
        List records = this.queryRecordsAfter(curTime - timeDelta);
        List places = PlaceDetector.buildUserPlaces(records);
        PlaceDetector.buildFavoritePlaces(places);
        return places;
    }

    /**
     * Looks up a history row by exact timestamp; if several rows share it, the first one the query
     * yields is returned. Returns null when the database cannot be opened, nothing matches, or the
     * row fails to parse.
     */
    public QDetectedResult queryRecords(long recordTime) {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (db == null) {
            return null;
        } else {
            String[] FROM = new String[]{
                    "category",
                    "type",
                    "status",
                    "confidence",
                    "longitude",
                    "latitude",
                    "address",
                    "indoor_loc",
                    "indoor_poi",
                    "indoor_scene",
                    "timestamp",
                    "stepsnum"
            };
            String selection = "timestamp=" + recordTime;
            QDetectedResult result = null;

            try {
                Cursor cursor = db.query("srauto_history", FROM, selection, null, null, null, "timestamp DESC");
                if (cursor.moveToFirst()) {
                    result = parseDetectedResult(cursor);
                }

                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    public List queryRecords() {
        return this.queryHistory(null, "timestamp DESC");
    }

    /**
     * category 0 selects activities and 1 selects places, as parseDetectedResult maps them.
     */
    public List queryRecords(int category) {
        String selection = "category=" + category;
        return this.queryHistory(selection, "timestamp DESC");
    }

    /**
     * Both bounds are exclusive, and no ORDER BY is passed, so the row order is whatever SQLite
     * returns.
     */
    public List queryRecordsBetween(long beginTime, long endTime) {
        String selection = "timestamp>" + beginTime + " AND ";
        selection = selection + "timestamp<" + endTime;
        return this.queryHistory(selection, null);
    }

    public void setDebug(boolean debug) {
        this.debugMode = debug;
    }

    /**
     * Overwrites every history row whose timestamp equals record's time with record's values. The
     * timestamp acts as the key, so if no row has that time nothing changes.
     */
    public void updateRecord(QDetectedResult record) {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (db != null) {
            try {
                Location location = record.getLocation();
                ContentValues values = new ContentValues();
                values.put("category", record.getCategory());
                values.put("type", record.getType());
                values.put("status", record.getStatus());
                values.put("confidence", record.getConfidence());
                if (location != null) {
                    values.put("longitude", location.getLongitude());
                    values.put("latitude", location.getLatitude());
                }

                values.put("address", record.getAddress() != null ? record.getAddress().toJson().toString() : "");
                values.put("indoor_loc", record.getIndoorLocation());
                values.put("indoor_poi", record.getIndoorPOI());
                values.put("indoor_scene", record.getIndoorScene() != null ? record.getIndoorScene().toJson().toString() : "");
                values.put("timestamp", record.getTime());
                values.put("stepsnum", record.getStepsNum());
                db.update("srauto_history", values, "timestamp=" + record.getTime(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens history_sr.db at schema version 5. onCreate builds the current layout of both tables,
     * and onUpgrade brings older files up to it.
     */
    static final class HistoryDbHelper extends SQLiteOpenHelper {
        public HistoryDbHelper(Context context) {
            super(context, "history_sr.db", null, 5);
        }

        private static void addIndoorSceneColumn(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE srauto_history ADD COLUMN indoor_scene TEXT");
        }

        private static void addStepsNumColumn(SQLiteDatabase db) {
            // SQLite accepts long as a declared type and gives it NUMERIC affinity, so whole step
            // counts are stored as integers.
            db.execSQL("ALTER TABLE srauto_history ADD COLUMN stepsnum" + " long");
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE srauto_history (_id INTEGER PRIMARY KEY,category INTEGER,type INTEGER,status INTEGER,confidence INTEGER,longitude REAL,latitude REAL,address TEXT,indoor_loc TEXT,indoor_poi TEXT,indoor_scene TEXT,timestamp INTEGER,stepsnum long)");
            db.execSQL("CREATE TABLE favorite_place (_id INTEGER PRIMARY KEY,type INTEGER,confidence INTEGER,status INTEGER,longitude REAL,latitude REAL,address TEXT,indoor_loc TEXT,indoor_poi TEXT,stayed_time BLOB,timestamp INTEGER)");
        }

        /**
         * Each case body ends in break, so each old version runs its own complete list of changes.
         * Version 1 or 2 adds status, creates favorite_place and adds both later columns; 3 adds
         * indoor_scene and stepsnum; 4 adds stepsnum. One try covers a whole case, so if a
         * statement fails, the rest of that case is skipped and the error is only printed.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            switch(oldVersion) {
                case 1:
                case 2:
                    try {
                        db.execSQL("ALTER TABLE srauto_history ADD COLUMN status INTEGER");
                        db.execSQL("CREATE TABLE favorite_place (_id INTEGER PRIMARY KEY,type INTEGER,confidence INTEGER,status INTEGER,longitude REAL,latitude REAL,address TEXT,indoor_loc TEXT,indoor_poi TEXT,stayed_time BLOB,timestamp INTEGER)");
                        addIndoorSceneColumn(db);
                        addStepsNumColumn(db);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        addIndoorSceneColumn(db);
                        addStepsNumColumn(db);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        addStepsNumColumn(db);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
