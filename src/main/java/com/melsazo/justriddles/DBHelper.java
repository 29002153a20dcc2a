/*
 * Manages the local savings.db SQLite database, whose single table, data, holds the game's saved
 * values. A fresh database gets the table and one default row. A database from a version below 2
 * gets four columns appended. Other classes read and update that row, some by column position, so
 * column order matters.
 */
package com.melsazo.justriddles;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "savings.db";
    public static final int DB_VERSION = 2;
    public static final String TABLE_DATA = "data";

    public static final String COLUMN_INDEX = "index_clmn";
    public static final String COLUMN_COINS = "coins_clmn";
    public static final String COLUMN_USER_RATE = "user_rate_clmn";
    public static final String COLUMN_LVLS_COMPLEATE_TO_SHOW_AD = "lvls_compleate_to_show_ad_clmn";
    public static final String COLUMN_SAVED_CORRECT_LETTERS = "saved_correct_letters";
    public static final String COLUMN_SAVED_TEXT = "saved_text_clmn";
    public static final String COLUMN_SAVED_LANGUAGE = "saved_language_clmn";
    public static final String COLUMN_WORDGAME_INSTALLED = "wordgame_installed_clmn";
    public static final String COLUMN_PSYCHIC_INSTALLED = "psychic_installed_clmn";

    /**
     * The name and version arguments are ignored: every instance opens DB_NAME at DB_VERSION, so
     * callers pass null and any number.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the positions other classes read by index, such as 0 for the
        // index column and 2 for the user-rate column.
        String query = ("CREATE TABLE " + TABLE_DATA +
                "(" +
                COLUMN_INDEX + " INTEGER, " +
                COLUMN_COINS + " INTEGER, " +
                COLUMN_USER_RATE + " INTEGER, " +
                COLUMN_LVLS_COMPLEATE_TO_SHOW_AD + " INTEGER, " +
                COLUMN_SAVED_CORRECT_LETTERS + " TEXT, " +
                COLUMN_SAVED_TEXT + " TEXT, " +
                COLUMN_SAVED_LANGUAGE + " TEXT, " +
                COLUMN_WORDGAME_INSTALLED + " INTEGER, " +
                COLUMN_PSYCHIC_INSTALLED + " INTEGER " +
                ");");
        db.execSQL(query);
        // Seeding runs only when the database is first created, so the row exists before any read.
        initDefaultData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only versions below 2 are handled. ADD COLUMN appends at the end, so existing column
        // positions stay fixed, and the defaults fill the new columns of old rows with 0 or an
        // empty string.
        if(oldVersion < 2) {
            String addQuery = ("ALTER TABLE " + TABLE_DATA +" " +
                    "ADD COLUMN " + COLUMN_LVLS_COMPLEATE_TO_SHOW_AD + " INTEGER DEFAULT 0;");
            db.execSQL(addQuery);
            addQuery = ("ALTER TABLE " + TABLE_DATA +" " +
                    "ADD COLUMN " + COLUMN_SAVED_CORRECT_LETTERS + " TEXT DEFAULT \"\";");
            db.execSQL(addQuery);
            addQuery = ("ALTER TABLE " + TABLE_DATA +" " +
                    "ADD COLUMN " + COLUMN_SAVED_TEXT + " TEXT DEFAULT \"\";");
            db.execSQL(addQuery);
            addQuery = ("ALTER TABLE " + TABLE_DATA +" " +
                    "ADD COLUMN " + COLUMN_SAVED_LANGUAGE + " TEXT DEFAULT \"\";");
            db.execSQL(addQuery);

            Log.v("DEBUG", "---------------new DB version oldVersion < 2-------------------------------------");
        }
    }

    public void initDefaultData(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_INDEX, 0);
        // A new install starts with coins at 400, the other integer columns at 0 and the text
        // columns empty.
        cv.put(COLUMN_COINS, 400);
        cv.put(COLUMN_USER_RATE, 0);
        cv.put(COLUMN_LVLS_COMPLEATE_TO_SHOW_AD, 0);
        cv.put(COLUMN_SAVED_CORRECT_LETTERS, "");
        cv.put(COLUMN_SAVED_TEXT, "");
        cv.put(COLUMN_SAVED_LANGUAGE, "");
        cv.put(COLUMN_WORDGAME_INSTALLED, 0);
        cv.put(COLUMN_PSYCHIC_INSTALLED, 0);
        db.insert(TABLE_DATA, null, cv);
    }
}
