/*
 * Checks through Robolectric how DBHelper builds and upgrades the one-row save table. A new
 * database gets a single row of zero, 400 coins and zero. A hand-made version-1 file keeps its
 * three stored values, and the columns added later read back as zero or empty text.
 */
package com.melsazo.justriddles;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void newSaveIsOneRowWith400Coins() {
        // SavedRow builds its helper the same way, so both tests read the database file the app
        // itself opens.
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication(), null, null, DBHelper.DB_VERSION);
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT * FROM data", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Columns are read by position: index, coins, then user rate.
            assertEquals(0, c.getInt(0));
            assertEquals(400, c.getInt(1));
            assertEquals(0, c.getInt(2));
        }
        helper.close();
    }

    @Test
    public void versionOneSaveIsUpgradedWithItsValues() {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("savings.db"), null);
        old.execSQL("CREATE TABLE data(index_clmn INTEGER, coins_clmn INTEGER, user_rate_clmn INTEGER)");
        old.execSQL("INSERT INTO data VALUES (12, 555, 1)");
        // Stamping version 1 on the hand-made file makes the next helper open take the
        // SQLiteOpenHelper upgrade path rather than creation, so the seeded row of 12, 555 and 1
        // must survive it.
        old.setVersion(1);
        old.close();

        assertEquals(12, SavedRow.getInt(DBHelper.COLUMN_INDEX));
        assertEquals(555, SavedRow.getInt(DBHelper.COLUMN_COINS));
        assertEquals(1, SavedRow.getInt(DBHelper.COLUMN_USER_RATE));
        assertEquals(0, SavedRow.getInt(DBHelper.COLUMN_LVLS_COMPLEATE_TO_SHOW_AD));
        assertEquals("", SavedRow.get(DBHelper.COLUMN_SAVED_CORRECT_LETTERS));
        assertEquals("", SavedRow.get(DBHelper.COLUMN_SAVED_LANGUAGE));
    }
}
