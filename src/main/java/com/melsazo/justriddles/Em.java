/*
 * Shows a feedback screen whose send button opens an email app with the typed message followed by
 * a one-line dump of saved state. onCreate loads that state from the data table, so the dump
 * reflects the database as it was when the screen opened. The app's version name is looked up on
 * each send. The activity finishes itself as soon as it pauses or stops.
 */
package com.melsazo.justriddles;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Em extends Activity {

    Button send;
    EditText et;

    DBHelper dbHelper;
    int index = 0;
    int coins = 0;
    boolean userRate = false;
    int lvlsCompleteToShowAd = 0;
    String savedLetters = "";
    String lang = "";
    /**
     * Filled on send from the package info; if the lookup fails, it keeps its previous value.
     */
    String version = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.send_email);

        dbHelper = new DBHelper(this, null, null, DBHelper.DB_VERSION);
        loadFromDB();

        et = findViewById(R.id.editText1);
        et.setText("");
        send = findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    try {
                        PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                        version = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Fields are joined with pipes in a fixed order: index 12, 400 coins and no
                    // rating give a line starting Log: 12|400|false|, then savedLetters,
                    // lvlsCompleteToShowAd, lang and version.
                    final String LOG = "Log: " + index + "|" +
                            coins + "|" +
                            userRate + "|" +
                            savedLetters + "|" +
                            lvlsCompleteToShowAd + "|" +
                            lang + "|" +
                            version;

                    // ACTION_SENDTO with a mailto URI limits the choice to email apps; when none
                    // is installed, startActivity throws ActivityNotFoundException, which is
                    // caught below with a toast.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(Uri.parse("mailto:feedback@support.example"));
                    // Five line breaks separate the user's text from the state line.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, et.getText().toString() + "\n\n\n\n\n" + LOG);

                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback JustRiddles");
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), "Sorry, no email client found :(", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    void loadFromDB() {
        SQLiteDatabase data = dbHelper.getReadableDatabase();
        Cursor cursor = data.rawQuery("SELECT * FROM " + DBHelper.TABLE_DATA, null);
        cursor.moveToFirst();

        // Columns are looked up by name here, so this method does not depend on column order.
        index = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_INDEX));
        coins = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_COINS));
        userRate = (cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_USER_RATE)) == 1);
        lvlsCompleteToShowAd = cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_LVLS_COMPLEATE_TO_SHOW_AD));
        savedLetters = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_SAVED_CORRECT_LETTERS));
        lang = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_SAVED_LANGUAGE));
        cursor.close();
        Log.v("DB", "loadFromDB() \n" + index +
                "\n" + coins +
                "\n" + userRate);

        dbHelper.close();
    }

    @Override
    protected void onPause() {
        // Finishing here means that leaving the screen, including opening the email app, closes it
        // instead of keeping it in the back stack.
        super.onPause();
        this.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.finish();
    }
}
