/*
 * Reads and writes the saved row for tests. Each call opens a new DBHelper on the app's database
 * and closes it afterwards, so activities see the change on their next read.
 */
package com.melsazo.justriddles;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

/** Reads and sets the saved row through the app's own DBHelper. */
final class SavedRow {
    static void set(String column, Object value) {
        ContentValues cv = new ContentValues();
        // Every value is stored as text, and update has no where clause, so it changes every row,
        // which here is the single save row.
        cv.put(column, String.valueOf(value));
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication(), null, null, DBHelper.DB_VERSION);
        helper.getWritableDatabase().update(DBHelper.TABLE_DATA, cv, null, null);
        helper.close();
    }

    static String get(String column) {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication(), null, null, DBHelper.DB_VERSION);
        SQLiteDatabase db = helper.getReadableDatabase();
        // The column name goes into the SQL as given, and column 0 of the first row is returned.
        try (Cursor c = db.rawQuery("SELECT " + column + " FROM " + DBHelper.TABLE_DATA, null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            helper.close();
        }
    }

    static int getInt(String column) {
        // Throws NumberFormatException if the column holds non-numeric text.
        return Integer.parseInt(get(column));
    }
}
