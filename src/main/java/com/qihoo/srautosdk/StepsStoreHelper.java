/*
 * Stores daily step counts in StepsStore.db, one TodayStepData row per insert, keyed by a
 * yyyy_MM_dd date string. Inserts only append, so a date can hold several rows, and querySteps
 * resolves them by keeping the largest count. A single shared helper whose query and insert
 * methods are synchronized serializes access through it.
 */
package com.qihoo.srautosdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 步数数据库辅助类
 */
public final class StepsStoreHelper
        extends SQLiteOpenHelper {

    /**
     * 步数辅助类
     */
    private static StepsStoreHelper instance = null;
    /**
     * 日期格式
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd");

    private StepsStoreHelper(Context context,
                             String name,
                             SQLiteDatabase.CursorFactory factory,
                             int version) {
        // The factory and version arguments are ignored: the schema version is always 1, and
        // onUpgrade does nothing.
        super(context, name, null, 1);
    }

    public static StepsStoreHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StepsStoreHelper(context, "StepsStore.db", null, 1);
        }
        return instance;
    }

    /**
     * 格式化时间
     */
    public final String formatDate(long time) {
        // Uses the default time zone. The zero-padded yyyy_MM_dd text sorts in date order, and
        // querySteps matches steps_date by equality, so callers must pass text in this exact form.
        return this.dateFormat.format(new Date(time));
    }

    /**
     * 索取步数
     */
    public final synchronized List querySteps(String date) {
        // Example: rows of 120, 480 and 300 steps for the same date give one entry of 480. Because
        // the WHERE clause matches a single date, the returned list has at most one element.
        Cursor cursor = getReadableDatabase().
                rawQuery("SELECT * FROM TodayStepData WHERE steps_date = ?",
                        new String[]{date});
        List list = new ArrayList();
        Map treeMap = new TreeMap();
        while (cursor.moveToNext()) {
            date = cursor.getString(cursor.getColumnIndex("steps_date"));
            long step = cursor.getLong(cursor.getColumnIndex("steps_num"));
            if (!treeMap.containsKey(date)) {
                treeMap.put(date, step);
            } else if (((Long) treeMap.get(date)).longValue() < step) {
                treeMap.put(date, step);
            }
        }
        Iterator it = treeMap.keySet().iterator();
        while (it.hasNext()) {
            date = (String) it.next();
            list.add(new TodayStepData(date, ((Long) treeMap.get(date)).longValue()));
        }
        cursor.close();
        return list;
    }

    /**
     * 插入步数
     */
    public final synchronized void insertStepData(TodayStepData data) {
        // Appends a new row every time; earlier rows for the same date are kept, not replaced.
        ContentValues values = new ContentValues();
        values.put("steps_date", data.getDate());
        values.put("steps_num", Long.valueOf(data.getSteps()));
        getWritableDatabase().insert("TodayStepData", null, values);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS TodayStepData (_id INTEGER PRIMARY KEY AUTOINCREMENT, steps_date TEXT, steps_num long);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
