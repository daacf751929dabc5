/*
 * Writes one history row on a background thread and then trims the table.
 */
package com.welronix.powermax;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

class InsertRecordTask extends android.os.AsyncTask<ContentValues, Void, Void> {
    private HistoryDatabase database = null;

    public InsertRecordTask(final HistoryDatabase database) {
        super();
        this.database = database;
    }

    @Override protected Void doInBackground(final ContentValues... params) {
        try {
            // Only the first ContentValues is used; extra arguments are ignored.
            final ContentValues values = params[0];

            final SQLiteDatabase db = database.getWritableDatabase();
            // EVENT is the null-column hack for an empty row; a failed insert jumps to the catch,
            // so no trim or close happens.
            if (db.insert("HISTORY", "EVENT", values) == -1)
                throw new Exception("WriteSQLite Fail");
            // keep only the newest 250 records
            db.delete("HISTORY", "TIMEDATE IN (SELECT TIMEDATE FROM HISTORY ORDER BY TIMEDATE DESC LIMIT -1 OFFSET 250)", null);
            db.close();
        } catch (final Exception ignored) {
        }
        database = null;
        return null;
    }
}
