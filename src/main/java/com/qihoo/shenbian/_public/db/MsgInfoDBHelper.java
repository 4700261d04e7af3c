/*
 * Opens the SQLite database msginfo.db at version 1 and creates two tables, one for message
 * entries and one for cached card JSON. The column-name constants let callers build queries
 * against both tables. The message table also has columns with no constant here, such as idpush
 * and contenturl. onUpgrade only reruns onCreate. Its CREATE TABLE IF NOT EXISTS statements leave
 * existing tables and their columns as they are.
 */
package com.qihoo.shenbian._public.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgInfoDBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "msginfo.db";

    public static final int VERSION = 1;

    public static final String MSGINFO_TABLE = "msginfotable";

    public static final String TEMPLATEID = "templateid";
    public static final String LINK = "link";
    public static final String TITLE = "title";
    public static final String PICURL = "picurl";
    public static final String SNIPPET = "snippet";
    public static final String DATE = "date";
    public static final String READ = "read";


    public static final String CARD_TABLE = "cardjsontable";

    public static final String CARDID = "cardid";
    public static final String CARDMODE = "cardmode";
    public static final String UPDATETIME = "updatetime";
    public static final String DATAJSON = "datajson";

    /**
     * Passes a null cursor factory, so the default is used. SQLiteOpenHelper creates or opens the
     * file when a readable or writable database is first requested, and it calls onCreate only
     * when the file is new.
     */
    public MsgInfoDBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "_id INTEGER PRIMARY KEY" makes _id an alias of the rowid, so an insert that omits it
        // gets a new id. The date column is declared LONG, which SQLite gives numeric affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + MSGINFO_TABLE
                + " (_id INTEGER PRIMARY KEY"
                + " , templateid INT"
                + ", idpush TEXT"
                + ", ver TEXT"
                + ", frompush TEXT"
                + ", module TEXT"
                + ", time TEXT"
                + ", type TEXT"
                + ", query TEXT"
                + ", contenturl TEXT"
                + ", cardwidth INT"
                + ", title TEXT"
                + ", picurl TEXT"
                + ", snippet TEXT,"
                +LINK+" TEXT,"
                +DATE+" LONG,"
                +READ+ " INT"
                + ");"
        );

        // Every card column except _id is TEXT, including updatetime. Comparing times as numbers
        // therefore needs a cast in the query.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CARD_TABLE
                + " (_id INTEGER PRIMARY KEY"
                + " , cardid TEXT"
                + ", cardmode TEXT"
                + ", updatetime TEXT"
                + ", datajson TEXT"
                + ");"
        );

    }

    /**
     * Runs when VERSION is above the stored version. Since it only calls onCreate, raising VERSION
     * alone does not change tables that already exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
