/*
 * Runs the start menu. It loads progress from the data table, reconciles the saved language with
 * the device, shows an animated banner with the player's rank title and routes button taps to the
 * categories screen, a share chooser, the Em screen and a privacy page. init wires the views and
 * reads index, coins, the rating flag and saved letters before onCreate checks the language and
 * schedules the banner. The titleShown flag is shared by the timed banner and taps on the title,
 * so a tap while the banner is up or pending shows a toast instead. Back rereads the row and asks
 * for a rating until the user has rated or declined for good.
 */
package com.melsazo.justriddles;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;

public class MainMenu extends AppCompatActivity implements View.OnClickListener {
    Button load;
    /**
     * Solved-level count, which also picks the rank tier in getUserTitle; being static, it is
     * shared by all instances of this class.
     */
    static int index = 0;
    /**
     * Replaced by column 1 in loadFromDB and written back by saveToDB.
     */
    static int coins = 400;
    Animation anim;


    Button share;
    Button email;
    TextView logo;
    Animation titleAnimAppear, titleAnimDisappear;
    String[] user_titles;
    TextView userTitle;
    /**
     * Becomes true once the user picks rate or never; stored in column 2 and read back as true
     * when that column is 1.
     */
    boolean userRate = false;
    Typeface typeface;
    DBHelper dbHelper;
    /**
     * Column 4 of the row; it is emptied in the database when the device language changes.
     */
    String savedLetters = "";
    String lang = "";
    String version = "";
    ProgressDialog progressdialog;


    TextView versionText;
    TextView privacyPolicyBtn;

    /**
     * Starts at 50 because getUserTitle's first tier does not assign it.
     */
    int nextTitleAt = 50;
    String nextTitle = "";
    /**
     * True while the banner is visible or about to appear; taps on the title read it to choose
     * between showing the banner and the toast.
     */
    boolean titleShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_layout);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     // For hiding navigation bar
        );
        init();
        loadLang(); // loads saved language from db
        // An empty stored language means none has been saved yet; the device's display language
        // name is stored instead.
        if (lang.equals("")) {
            lang = Locale.getDefault().getDisplayLanguage(); // get language and save to db, first run of app
            saveLang();
            Log.v("DEBUG", "lang = \"\" \nset new lang = " + lang);
        } else {
            // The stored name is compared with the current display language name. On a mismatch,
            // saved letters are cleared and the new name is stored in a single update.
            if (!lang.equals(Locale.getDefault().getDisplayLanguage())) {
                lang = Locale.getDefault().getDisplayLanguage();
                savedLetters = "";
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("saved_correct_letters", savedLetters);
                values.put("saved_language_clmn", lang);
                // A null where clause updates every row of the data table.
                db.update("data", values, null, null);
                dbHelper.close();
                Log.v("DEBUG", "lang changed! new lang = " + lang + "\nsavedLetters cleared");
            }
        }

        logo.startAnimation(anim);
        load.startAnimation(anim);

        // showing the user title
        titleShown = true;
        getUserTitle(); // a tap before the title slides in toasts what is left
        Handler h = new Handler();
        // The banner slides in after 2.5 seconds and slides out 10 seconds later. After one more
        // second its background switches to titlebarend and titleShown clears, 13.5 seconds after
        // start.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleShown = true;
                userTitle.setBackgroundResource(R.drawable.titlebar);
                userTitle.setText(getUserTitle());
                userTitle.startAnimation(titleAnimAppear);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userTitle.setText("");
                        userTitle.startAnimation(titleAnimDisappear);
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                userTitle.setText("");
                                userTitle.setBackgroundResource(R.drawable.titlebarend);
                                titleShown = false;
                            }
                        }, 1000);
                    }
                }, 10000);
            }
        }, 2500);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Each case matches one of the views given this listener in init.
            case R.id.load:
                startActivity(new Intent(this, Categories.class));
                break;
            case R.id.share:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The subject is the app name, and the body is the app name with the free_on_gp
                // text on the next line.
                String shareBody = getResources().getString(R.string.app_name);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\n" + getString(R.string.free_on_gp));
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;
            case R.id.email:
                Intent emIntent = new Intent(this, Em.class);
                startActivity(emIntent);
                break;
            case R.id.privacy_policy_btn:
                String privacyURL = "https://policies.example/riddles/privacy-policy";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyURL));
                startActivity(browserIntent);
                break;
            case R.id.user_title:
                // Same sequence as in onCreate without the initial delay: the banner stays 10
                // seconds, then slides out for one second before taps can show it again.
                if (!titleShown) {
                    titleShown = true;
                    userTitle.setBackgroundResource(R.drawable.titlebar);
                    userTitle.setText(getUserTitle());
                    userTitle.startAnimation(titleAnimAppear);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            userTitle.setText("");
                            userTitle.startAnimation(titleAnimDisappear);
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    userTitle.setText("");
                                    userTitle.setBackgroundResource(R.drawable.titlebarend);
                                    titleShown = false;
                                }
                            }, 1000);
                        }
                    }, 10000);
                } else {
                    // From 600 solved levels on, the top title user_titles[12] applies and no next
                    // title is left to count down to.
                    if (index > 599) { // if user got the last feature
                        Toast.makeText(getApplicationContext(), user_titles[12], Toast.LENGTH_SHORT).show();
                    } else {
                        // Levels left until the next title, from the last getUserTitle() call:
                        // index 130 gives nextTitleAt 150, so 20.
                        Toast.makeText(getApplicationContext(), nextTitleAt - index + " " + getResources().getString(R.string.title_toast_text) + " " + nextTitle + " " + getResources().getString(R.string.title), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void init() {
        progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("Please Wait....");
        progressdialog.setCancelable(false);
        // Created before loadFromDB, and before onCreate's loadLang, since both read through it.
        dbHelper = new DBHelper(this, null, null, DBHelper.DB_VERSION);
        loadFromDB();
        //user titles
        user_titles = getResources().getStringArray(R.array.user_titles);
        anim = AnimationUtils.loadAnimation(this, R.anim.btnanim);
        titleAnimAppear = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        titleAnimDisappear = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        load = findViewById(R.id.load);
        load.setOnClickListener(this);

        logo = findViewById(R.id.logo);
        userTitle = findViewById(R.id.user_title);
        userTitle.setOnClickListener(this);
        typeface = ResourcesCompat.getFont(this, R.font.vollda);

        share = findViewById(R.id.share);
        email = findViewById(R.id.email);
        share.setOnClickListener(this);
        email.setOnClickListener(this);
        privacyPolicyBtn = findViewById(R.id.privacy_policy_btn);
        privacyPolicyBtn.setOnClickListener(this);

        versionText = findViewById(R.id.versionText);
        try {
            // If the package lookup fails, version stays empty and the label reads "v: ".
            version = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText("v: " + version);
    }

    /**
     * Writes index, coins and the rating flag to every row. A null where clause matches all rows,
     * and the boolean is stored as 1 or 0 for loadFromDB to compare with 1.
     */
    void saveToDB() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("index_clmn", index);
        values.put("coins_clmn", coins);
        values.put("user_rate_clmn", userRate);
        db.update("data", values, null, null);
        dbHelper.close();
    }

    void loadFromDB() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM data", null);
        // Expects the table to hold a row and reads it by fixed position: 0 index, 1 coins, 2 rate
        // flag, 4 saved letters; column 3 is not read here.
        cursor.moveToFirst();
        index = cursor.getInt(0);
        coins = cursor.getInt(1);
        userRate = (cursor.getInt(2) == 1);
        savedLetters = cursor.getString(4);
        cursor.close();
        Log.v("DB", "loadFromDB() \n" + "index=" + index + "\ncoins=" + coins + "\nuserRate=" + userRate);
        dbHelper.close();
    }

    void saveLang() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("saved_language_clmn", lang);
        db.update("data", values, null, null);
        dbHelper.close();
    }

    void loadLang() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM data", null);
        cursor.moveToFirst();
        // The language column is found by name through DBHelper's constant instead of by position.
        lang = cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_SAVED_LANGUAGE));
        cursor.close();
        dbHelper.close();
    }

    /**
     * Besides returning the current title, this sets the nextTitleAt and nextTitle fields that the
     * title-tap toast reads.
     */
    private String getUserTitle() {
        String title;
        // Tiers of 50 solved levels. Each branch sets the current title, the next tier's bound and
        // the next title. Index 275 gives title 5, nextTitleAt 300 and nextTitle 6. The last branch
        // leaves nextTitleAt and nextTitle as they were.
        if (index < 50) {
            title = user_titles[0];
            nextTitle = user_titles[1];
        } else if (index < 100) {
            title = user_titles[1];
            nextTitleAt = 100;
            nextTitle = user_titles[2];
        } else if (index < 150) {
            title = user_titles[2];
            nextTitleAt = 150;
            nextTitle = user_titles[3];
        } else if (index < 200) {
            title = user_titles[3];
            nextTitleAt = 200;
            nextTitle = user_titles[4];
        } else if (index < 250) {
            title = user_titles[4];
            nextTitleAt = 250;
            nextTitle = user_titles[5];
        } else if (index < 300) {
            title = user_titles[5];
            nextTitleAt = 300;
            nextTitle = user_titles[6];
        } else if (index < 350) {
            title = user_titles[6];
            nextTitleAt = 350;
            nextTitle = user_titles[7];
        } else if (index < 400) {
            title = user_titles[7];
            nextTitleAt = 400;
            nextTitle = user_titles[8];
        } else if (index < 450) {
            title = user_titles[8];
            nextTitleAt = 450;
            nextTitle = user_titles[9];
        } else if (index < 500) {
            title = user_titles[9];
            nextTitleAt = 500;
            nextTitle = user_titles[10];
        } else if (index < 550) {
            title = user_titles[10];
            nextTitleAt = 550;
            nextTitle = user_titles[11];
        } else if (index < 600) {
            title = user_titles[11];
            nextTitleAt = 600;
            nextTitle = user_titles[12];
        } else {
            // Index 600 and up lands here; onClick's index > 599 check shows the top title, so the
            // leftover nextTitleAt is not used for a count.
            title = user_titles[12];
        }
        return title;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaving the menu asks for a rating while the saved row says the user has not rated.
     */
    @Override
    public void onBackPressed() {
        // Rereads the row so the latest stored rating flag decides whether the dialog appears.
        loadFromDB();
        if (!userRate) rateAlert();
        else super.onBackPressed();
    }

    /**
     * Returns true when the package manager finds the given package name and false when it throws
     * NameNotFoundException.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The yes button opens the store page through the market scheme. If no activity handles that,
     * it shows a toast and opens the web store page for the same package instead.
     */
    void installAppAlert(final String packName, String appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = appName + ". " + getResources().getString(R.string.otherAppsNotInstall);

        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName)));
                } catch (android.content.ActivityNotFoundException anfe) {

                    Toast.makeText(getApplicationContext(), "Google play not found", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packName)));
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // The dialog's message view exists only after show(), so styling has to come after it.
        TextView msg = alert.findViewById(android.R.id.message);
        msg.setTextColor(Color.BLACK);
        msg.setTextSize(22);
        msg.setTypeface(typeface);
        msg.setGravity(Gravity.CENTER);
    }

    /**
     * Rate and never both set userRate and save it, so later back presses skip the dialog; later
     * only closes the menu. Each button finishes the activity, but dismissing the cancelable
     * dialog another way leaves the menu open and saves nothing.
     */
    public void rateAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ratemsg));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.rate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                userRate = true;
                saveToDB();
                try {
                    // The market scheme is tried first; an ActivityNotFoundException falls back to
                    // the web store address.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melsazo.justriddles"));
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Google play not found", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.melsazo.justriddles")));
                }
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.setNeutralButton(getResources().getString(R.string.never), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                userRate = true;
                saveToDB();
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
