/*
 * Owns the SQLite file holding power history, one HISTORY row per logged event keyed by its time
 * in milliseconds. logEvent builds a row and hands it to InsertRecordTask to write off the
 * caller's thread; deleteHistoryDatabase removes the whole file, and the helper recreates the
 * table on next open.
 */
package com.welronix.powermax;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "lifelinemode.db";
    private static final int DATABASE_VERSION = 3;

    public HistoryDatabase(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE HISTORY (TIMEDATE INTEGER PRIMARY KEY, EVENT TEXT, EXTRADATA TEXT, SELECTOR TEXT, BATTDATA INTEGER, CHANGESRC INTEGER);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.w("POWERMAX", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which may destroy all old data");
        // Known upgrade paths add only the missing columns and keep rows; version 1 lacks three
        // columns, version 2 only CHANGESRC.
        if(1 == oldVersion && 3 == newVersion) {
            db.execSQL("ALTER TABLE HISTORY ADD COLUMN SELECTOR INTEGER");
            db.execSQL("ALTER TABLE HISTORY ADD COLUMN BATTDATA INTEGER");
            db.execSQL("ALTER TABLE HISTORY ADD COLUMN CHANGESRC INTEGER");
        } else if(2 == oldVersion && 3 == newVersion) {
            db.execSQL("ALTER TABLE HISTORY ADD COLUMN CHANGESRC INTEGER");
        } else {
            // Any other version pair drops all history and starts the table afresh.
            db.execSQL("DROP TABLE IF EXISTS HISTORY");
            onCreate(db);
        }
    }

    public static boolean deleteHistoryDatabase(final Context context) {
        // Returns false when no such file existed.
        return context.deleteDatabase(DATABASE_NAME);
    }

    public void logEvent(final String eventName, final String extraData, final int batteryPower, final String selectorLabel, final int changeSource) {
        final ContentValues  values = new ContentValues();

        // Two events in the same millisecond share this primary key, so the later insert fails and
        // is lost.
        values.put("TIMEDATE", System.currentTimeMillis());
        values.put("EVENT", eventName);
        values.put("EXTRADATA", extraData);
        values.put("BATTDATA", batteryPower);
        values.put("SELECTOR", selectorLabel);
        values.put("CHANGESRC", changeSource);
        try {
            final InsertRecordTask task = new InsertRecordTask(this);
            task.execute(values);
        } catch (SQLiteException ignored) {
        }

    }
}
