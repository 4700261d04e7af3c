/*
 * Keeps a local SQLite history of detected motion activities and user places, and turns its rows
 * back into QMotionActivity or QUserPlace objects. A lazily created singleton owns one
 * ActivityHistoryDBHelper, and every public method asks it for a database on each call. Each
 * method builds either ContentValues or a where clause and runs a single insert, update, delete,
 * drop or query. Rows are matched on the timestamp column for single-record update, delete and
 * lookup, while category and time-range lookups share one private query path. That path reads the
 * same column projection and converts each row in getRecord according to its category.
 */
package com.qihoo.msearch.base.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.provider.BaseColumns;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import java.util.ArrayList;
import java.util.List;

/**
 * 行为识别（自研）的历史记录类
 */
public class QSRSelfHistory {

    // historical activity entity class
    private static class ActivityEntry implements BaseColumns 
    {
        /**
         * Shared by the create and drop statements and by every insert, update, delete and query
         * below.
         */
        public static final String TABLE_NAME = "srauto_history";
        
        /**
         * getRecord uses category to choose the object it builds: 0 gives a QMotionActivity and 1
         * gives a QUserPlace. Rows with any other value come back as null.
         */
        public static final String COLUMN_NAME_CATEGORY = "category";
        public static final String COLUMN_NAME_TYPE = "type";
        /**
         * Status is written for every record but restored only onto QUserPlace objects. It was
         * added to the schema at version 3 through onUpgrade.
         */
        public static final String COLUMN_NAME_STATUS = "status";
        public static final String COLUMN_NAME_CONFIDENCE = "confidence";
        public static final String COLUMN_NAME_LONGITUDE = "longitude";
        public static final String COLUMN_NAME_LATITUDE = "latitude";
        public static final String COLUMN_NAME_ADDRESS = "address";
        public static final String COLUMN_NAME_INDOOR_LOC = "indoor_loc";
        public static final String COLUMN_NAME_INDOOR_POI = "indoor_poi";

        /**
         * This is the column that updateRecord, delRecord and queryRecords(long) match with "=".
         * Nothing in the schema makes it unique, so every row sharing a timestamp is affected
         * together.
         */
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }
    
    // historical activity table creation statement
    private static final String HISTORY_TABLE_CREATE =
    		"CREATE TABLE " + ActivityEntry.TABLE_NAME + " (" +
    		ActivityEntry._ID + " INTEGER PRIMARY KEY," +
            ActivityEntry.COLUMN_NAME_CATEGORY + " INTEGER," +
            ActivityEntry.COLUMN_NAME_TYPE + " INTEGER," +
            ActivityEntry.COLUMN_NAME_STATUS + " INTEGER," +
            ActivityEntry.COLUMN_NAME_CONFIDENCE + " INTEGER," + 
            ActivityEntry.COLUMN_NAME_LONGITUDE + " REAL," + 
            ActivityEntry.COLUMN_NAME_LATITUDE + " REAL," +
            ActivityEntry.COLUMN_NAME_ADDRESS + " TEXT," +
            ActivityEntry.COLUMN_NAME_INDOOR_LOC + " TEXT," +
            ActivityEntry.COLUMN_NAME_INDOOR_POI + " TEXT," +
            ActivityEntry.COLUMN_NAME_TIMESTAMP + " INTEGER)";
    
    // historical activity table deletion statement
    private static final String HISTORY_TABLE_DELETE =
            "DROP TABLE IF EXISTS " + ActivityEntry.TABLE_NAME;

    /**
     * Only the context from the first call reaches the helper. Contexts passed on later calls are
     * ignored.
     */
    public static QSRSelfHistory getInstance(Context context) {
    	if (null == sInstance)
    		sInstance = new QSRSelfHistory(context);
    	
    	return sInstance;
    }
    
    // add a new record to the historical activity table
    public void addRecord(QDetectedResult object) {
    	// When the result has no location, longitude and latitude are left out of the values, so
    	// the row stores NULL in those columns.
    	Location location = object.getLocation();
    	
    	// get database handle
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
    	
    	// create a new map of values
    	ContentValues values = new ContentValues();
    	values.put(ActivityEntry.COLUMN_NAME_CATEGORY, object.getCategory());
    	values.put(ActivityEntry.COLUMN_NAME_TYPE, object.getType());
    	values.put(ActivityEntry.COLUMN_NAME_STATUS, object.getStatus());
    	values.put(ActivityEntry.COLUMN_NAME_CONFIDENCE, object.getConfidence());
    	if (null != location) {
        	values.put(ActivityEntry.COLUMN_NAME_LONGITUDE, location.getLongitude());
        	values.put(ActivityEntry.COLUMN_NAME_LATITUDE, location.getLatitude());
    	}
    	// A missing address is stored as an empty string. A present address is stored as the text
    	// of its JSON form, and getRecord hands that text back unparsed.
    	String address = "";
    	if (null != object.getAddress()) {
    	    address = object.getAddress().toJson().toString();
    	}
    	values.put(ActivityEntry.COLUMN_NAME_ADDRESS, address);
        values.put(ActivityEntry.COLUMN_NAME_INDOOR_LOC, object.getIndoorLocation());
        values.put(ActivityEntry.COLUMN_NAME_INDOOR_POI, object.getIndoorPOI());
    	// The time is both stored as data and used later as the lookup key.
    	values.put(ActivityEntry.COLUMN_NAME_TIMESTAMP, object.getTime());

    	// insert a new row
    	db.insert(
    			ActivityEntry.TABLE_NAME,
                null,
                values);
    }

    /**
     * Overwrites every row whose timestamp equals object.getTime() and inserts nothing if no row
     * matches. Without a location, the coordinate columns are absent from the values, so the old
     * coordinates remain in place.
     */
    public void updateRecord(QDetectedResult object) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        Location location = object.getLocation();

        ContentValues values = new ContentValues();
        values.put(ActivityEntry.COLUMN_NAME_CATEGORY, object.getCategory());
        values.put(ActivityEntry.COLUMN_NAME_TYPE, object.getType());
        values.put(ActivityEntry.COLUMN_NAME_STATUS, object.getStatus());
        values.put(ActivityEntry.COLUMN_NAME_CONFIDENCE, object.getConfidence());
        if (null != location) {
            values.put(ActivityEntry.COLUMN_NAME_LONGITUDE, location.getLongitude());
            values.put(ActivityEntry.COLUMN_NAME_LATITUDE, location.getLatitude());
        }
        String address = "";
        if (null != object.getAddress()) {
            address = object.getAddress().toJson().toString();
        }
        values.put(ActivityEntry.COLUMN_NAME_ADDRESS, address);
        values.put(ActivityEntry.COLUMN_NAME_INDOOR_LOC, object.getIndoorLocation());
        values.put(ActivityEntry.COLUMN_NAME_INDOOR_POI, object.getIndoorPOI());
        values.put(ActivityEntry.COLUMN_NAME_TIMESTAMP, object.getTime());

        // The long is concatenated straight into the SQL. For example, a time of 1500 becomes the
        // clause "timestamp=1500".
        String whereClause = ActivityEntry.COLUMN_NAME_TIMESTAMP + "=" + object.getTime();
        db.update( ActivityEntry.TABLE_NAME, values, whereClause, null);
    }

    // delete the specified record from the historical activity table
    public void delRecord(long timestamp) {
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
    	
    	// specify where clause
    	String whereClause = ActivityEntry.COLUMN_NAME_TIMESTAMP + "=" + timestamp;
    	// Removes all rows with exactly this timestamp. It does nothing if there are none.
    	db.delete(ActivityEntry.TABLE_NAME, whereClause, null);
    }
    
    // delete all records from the historical activity table
    public void delAllRecord() {
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
    	// A null where clause deletes every row but keeps the table and its schema.
    	db.delete(ActivityEntry.TABLE_NAME, null, null);
    }
    
    // drop historical activity table
    public void dropHistoryTable() {
    	SQLiteDatabase db = mDBHelper.getWritableDatabase();
    	// The helper's onCreate runs only when the database file is first created, so nothing in
    	// this class recreates the table after this drop.
    	db.execSQL(HISTORY_TABLE_DELETE);
    }
    
    // query the specified record from the historical activity table
    public QDetectedResult queryRecords(long timestamp) {
    	// Returns the first row matching the timestamp under descending time order, or null when
    	// nothing matches or the row cannot be converted.
    	SQLiteDatabase db = mDBHelper.getReadableDatabase();
    	
    	// specify columns to return
    	String[] projection = {
    			ActivityEntry.COLUMN_NAME_CATEGORY,
    			ActivityEntry.COLUMN_NAME_TYPE,
    			ActivityEntry.COLUMN_NAME_STATUS,
    			ActivityEntry.COLUMN_NAME_CONFIDENCE,
    			ActivityEntry.COLUMN_NAME_LONGITUDE,
    			ActivityEntry.COLUMN_NAME_LATITUDE,
    			ActivityEntry.COLUMN_NAME_ADDRESS,
                ActivityEntry.COLUMN_NAME_INDOOR_LOC,
                ActivityEntry.COLUMN_NAME_INDOOR_POI,
    			ActivityEntry.COLUMN_NAME_TIMESTAMP
    	};
    	
    	// specify where clause
    	String selection = ActivityEntry.COLUMN_NAME_TIMESTAMP + "=" + timestamp;
    	
    	// specify sort order
    	String sortOrder = ActivityEntry.COLUMN_NAME_TIMESTAMP + " DESC";
    	
    	Cursor cursor = db.query(
    			ActivityEntry.TABLE_NAME,
    			projection,
    			selection,
    			null,
    			null,
    			null,
    			sortOrder
    	);
    	
    	QDetectedResult object = null;
    	
    	// moveToFirst returns false on an empty result, which leaves object as null.
    	if (cursor.moveToFirst())
    		object = getRecord(cursor);
    	
    	cursor.close();
    	
    	return object;
    }
    
    // query the records of the specified activity category from the historical activity database
    public List<QDetectedResult> queryRecords(int category) {
    	// construct where clause
    	String selection = ActivityEntry.COLUMN_NAME_CATEGORY + "=" + category;

    	// construct sort order
    	String sortOrder = ActivityEntry.COLUMN_NAME_TIMESTAMP + " DESC";
    	
    	// Results are newest first. An unmapped category value yields null entries from getRecord.
    	return queryRecords(selection, sortOrder);
    }
    
    // query all records from the historical activity database
    public List<QDetectedResult> queryRecords() {
    	// construct sort order
    	String sortOrder = ActivityEntry.COLUMN_NAME_TIMESTAMP + " DESC";
    	
    	// A null selection lets the query return every row, newest first.
    	return queryRecords(null, sortOrder);
    }
    
    // query the records since the specified timestamp from the historical activity database
    private List<QDetectedResult> queryRecordsSince(long timestamp) {
    	// construct where clause
    	String selection = ActivityEntry.COLUMN_NAME_TIMESTAMP + ">" + timestamp;

    	// construct sort order
    	String sortOrder = ActivityEntry.COLUMN_NAME_TIMESTAMP + " DESC";
    	
    	// The comparison is strict, so a record stored at exactly this timestamp is excluded.
    	return queryRecords(selection, sortOrder);
    }
    
    // query the records from the historical activity database
    private List<QDetectedResult> queryRecords(String selection, String sortOrder) {
    	// Shared by the public list queries. The selection must be either null or a complete SQL
    	// condition, because no selection arguments are bound.
    	SQLiteDatabase db = mDBHelper.getReadableDatabase();
    	
    	// specify columns to return
    	String[] projection = {
    			ActivityEntry.COLUMN_NAME_CATEGORY,
    			ActivityEntry.COLUMN_NAME_TYPE,
    			ActivityEntry.COLUMN_NAME_STATUS,
    			ActivityEntry.COLUMN_NAME_CONFIDENCE,
    			ActivityEntry.COLUMN_NAME_LONGITUDE,
    			ActivityEntry.COLUMN_NAME_LATITUDE,
    			ActivityEntry.COLUMN_NAME_ADDRESS,
    			ActivityEntry.COLUMN_NAME_INDOOR_LOC,
    			ActivityEntry.COLUMN_NAME_INDOOR_POI,
    			ActivityEntry.COLUMN_NAME_TIMESTAMP
    	};
    	
    	Cursor cursor = db.query(
    			ActivityEntry.TABLE_NAME,
    			projection,
    			selection,
    			null,
    			null,
    			null,
    			sortOrder
    	);
    	
    	// The result is always a list and never null, and it is empty when no rows match.
    	List<QDetectedResult> activityList = new ArrayList<QDetectedResult>();
    	
    	// moveToFirst positions the cursor on row 0 and adds it, and moveToNext then walks the
    	// remaining rows. With three rows, that gives one add here and two in the loop. On an
    	// empty cursor both calls return false.
    	if (cursor.moveToFirst())
    		activityList.add(getRecord(cursor));
    	while (cursor.moveToNext())
    		activityList.add(getRecord(cursor));
    	
    	cursor.close();
    	
    	return activityList;
    }
    
    // retrieve an activity object from the cursor
    private QDetectedResult getRecord(Cursor cursor) {
    	// Any failure while reading, such as a column missing from the projection, is swallowed
    	// and turned into a null record.
    	try {
	    	int category = cursor.getInt(
	    			cursor.getColumnIndexOrThrow(ActivityEntry.COLUMN_NAME_CATEGORY));
	    	int type = cursor.getInt(
	    			cursor.getColumnIndexOrThrow(ActivityEntry.COLUMN_NAME_TYPE));
            int status = cursor.getInt(
                    cursor.getColumnIndexOrThrow(ActivityEntry.COLUMN_NAME_STATUS));
	    	int confidence = cursor.getInt(
	    			cursor.getColumnIndexOrThrow(ActivityEntry.COLUMN_NAME_CONFIDENCE));
	    	double longitude = cursor.getDouble(
	    			cursor.getColumnIndexOrThrow(ActivityEntry.COLUMN_NAME_LONGITUDE));
	    	double latitude = cursor.getDouble(
	    			cursor.getColumnIndexOrThrow(ActivityEntry.COLUMN_NAME_LATITUDE));
	    	String addr = cursor.getString(
	    	        cursor.getColumnIndexOrThrow(ActivityEntry.COLUMN_NAME_ADDRESS));
            String indoorLoc = cursor.getString(
                    cursor.getColumnIndexOrThrow(ActivityEntry.COLUMN_NAME_INDOOR_LOC));
            String indoorPoi = cursor.getString(
                    cursor.getColumnIndexOrThrow(ActivityEntry.COLUMN_NAME_INDOOR_POI));
	    	long timestamp = cursor.getLong(
	    			cursor.getColumnIndexOrThrow(ActivityEntry.COLUMN_NAME_TIMESTAMP));
	    	// The Location is given an empty provider name and carries only the stored
	    	// coordinates.
	    	Location location = new Location("");
	    	location.setLongitude(longitude);
	    	location.setLatitude(latitude);

	    	// category 0: motion activity
	    	if (category == 0)
	    	    return new QMotionActivity(type, confidence, timestamp, location, addr, indoorLoc, indoorPoi);

            // category 1: user place
            if (category == 1) {
                // Only places take the stored status; motion activities are built without it.
                QUserPlace place = new QUserPlace(type, confidence, timestamp, location, addr, indoorLoc, indoorPoi);
                place.setStatus(status);
                return place;
            }

	    	// Reached for categories other than 0 and 1.
	    	return null;
    	}
    	catch (Throwable t) {}
    	
    	return null;
    }
    
    // activity detection result history database helper subclass
    private class ActivityHistoryDBHelper extends SQLiteOpenHelper {
    	
        // if the database structure changes, the database version number should be incremented
        public static final int DATABASE_VERSION = 3;
        /**
         * The helper opens or creates this database file at DATABASE_VERSION. A version change
         * triggers onUpgrade on the next open.
         */
        public static final String DATABASE_NAME = "history_self.db";

        public ActivityHistoryDBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh installs get the full version-3 schema, including status, so onUpgrade never
            // runs for them.
            db.execSQL(HISTORY_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Cases 1 and 2 fall through to the same ALTER, so a database at version 1 or 2 gains
        	// the status column once. Version 3 and above hit the default and change nothing.
        	switch (oldVersion) {
	            case 1:
	            case 2:
	                // add the status field
	                try {
                        String historyTableUpgrade = "ALTER TABLE " + ActivityEntry.TABLE_NAME +
                                                     " ADD COLUMN " + ActivityEntry.COLUMN_NAME_STATUS + " INTEGER";
	                    db.execSQL(historyTableUpgrade);
	                }
                    catch (Throwable t) {
	                    // A failed ALTER, for example when the column already exists, is only
	                    // printed. The upgrade still completes and the version is still raised.
	                    t.printStackTrace();
	                }
	            default:
	                break;
	        }
        }
    }
    
    // self-made activity detection result history database helper object
    private ActivityHistoryDBHelper mDBHelper = null;
    
    // singleton instance
    private static QSRSelfHistory sInstance = null;

    private QSRSelfHistory(Context context) {
    	// Constructing the helper does not open the database; the file is opened on the first
    	// getWritableDatabase or getReadableDatabase call.
    	mDBHelper = new ActivityHistoryDBHelper(context);
    }

}
