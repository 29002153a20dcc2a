/*
 * Shows an achievement dialog over a dimmed backdrop, with the achievement's name and reward
 * picked by setAchieveIndex and a heading drawn at random on each show(). show() reloads the saved
 * index and rating flag from the data table through DBHelper. The star-rating panel appears only
 * when that index is at least 20 and no rating is stored. A star tap stores the rating flag, fills
 * the stars up to the tapped one, opens the app's store page for four or five stars, and locks the
 * stars.
 */
package com.melsazo.justriddles;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.Objects;
import java.util.Random;

public class Achievement extends Dialog {

    Context context;
    TextView achievNameTextView, close_achiev_dialog_button, achievementRewardTextView, achievRateTitle, achieve_awesome_text, achievRateTextView;
    LinearLayout achieveRateLayout;
    ImageButton one_star, two_star, three_star, four_star, five_star;

    DBHelper dbHelper;
    /**
     * Mirrors the user-rate column: loaded in show(), set true by a star tap and written back by
     * saveToDB; while true the rating panel stays hidden.
     */
    boolean userRate = false;
    /**
     * Value of the stored index column, refreshed on every show() and compared with 20 to decide
     * whether to offer rating.
     */
    int index = 0;

    String defaultTitle;
    String[] titles;
    String[] achieveTextArray;
    String achieveText = "";
    /**
     * Reward per achievement position, matched by position to the achievements string array; only
     * positions 0 to 5 exist.
     */
    final int[] achieveRewardArray = {35,50,100,200,300,400};
    private int achieveIndex = 0;

    public Achievement(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.achievement_layout);
        Objects.requireNonNull(getWindow()).getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        setCancelable(true);

        this.context = context;
        // Alpha 180 of 255 darkens the screen behind the dialog to about 70 percent black.
        ColorDrawable cd = new ColorDrawable(Color.BLACK);
        cd.setAlpha(180);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(cd);

        // Titles and the default title must be loaded before init, because init puts defaultTitle
        // into the heading view.
        titles = context.getResources().getStringArray(R.array.level_complete_title);
        defaultTitle = context.getResources().getString(R.string.awesome);
        init(context);
    }

    private void init(Context context) {
        dbHelper = new DBHelper(context, null, null, DBHelper.DB_VERSION);
        achieveTextArray = context.getResources().getStringArray(R.array.achievements);
        // achieveIndex is still 0 here, so until setAchieveIndex is called the dialog shows the
        // first achievement with a reward of 35.
        achieveText = achieveTextArray[achieveIndex];
        achieve_awesome_text = findViewById(R.id.achieve_awesome_text);
        achievNameTextView = findViewById(R.id.achievNameTextView);
        close_achiev_dialog_button = findViewById(R.id.close_achiev_dialog_button);
        achievementRewardTextView = findViewById(R.id.achievementRewardTextView);
        achieveRateLayout = findViewById(R.id.achieveRateLayout);
        achievRateTitle = findViewById(R.id.achievRateTitle);
        achievRateTextView = findViewById(R.id.achievRateTextView);
        one_star = findViewById(R.id.one_star);
        two_star = findViewById(R.id.two_star);
        three_star = findViewById(R.id.three_star);
        four_star = findViewById(R.id.four_star);
        five_star = findViewById(R.id.five_star);

        one_star.setOnClickListener(rateClick());
        two_star.setOnClickListener(rateClick());
        three_star.setOnClickListener(rateClick());
        four_star.setOnClickListener(rateClick());
        five_star.setOnClickListener(rateClick());

        achieve_awesome_text.setText(defaultTitle);
        achievNameTextView.setText(achieveText);
        achievementRewardTextView.setText(String.valueOf(achieveRewardArray[achieveIndex]));

        close_achiev_dialog_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Each call returns a new listener with one shared body that tells the stars apart by view id.
     * The flag is saved before any store launch, so a rating counts even if no store opens. Stars
     * fill cumulatively: tapping the third turns on stars one to three. If no store app handles
     * the intent, a toast appears and the web page is opened instead.
     */
    View.OnClickListener rateClick(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userRate = true;
                saveToDB();
                // The panel itself stays visible until the next show(), which then hides it
                // because userRate is true.
                achievRateTitle.setText(context.getResources().getString(R.string.thank_you));
                achievRateTextView.setVisibility(View.INVISIBLE);

                if (view.getId() == R.id.one_star)
                    one_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                if (view.getId() == R.id.two_star) {
                    one_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    two_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                }
                if (view.getId() == R.id.three_star) {
                    one_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    two_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    three_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                }
                if (view.getId() == R.id.four_star) {
                    one_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    two_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    three_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    four_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melsazo.justriddles"));
                        context.startActivity(marketIntent );
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Google play not found", Toast.LENGTH_SHORT).show();
                        Intent marketWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.melsazo.justriddles"));
                        context.startActivity(marketWeb);
                    }
                }
                if (view.getId() == R.id.five_star) {
                    one_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    two_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    three_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    four_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    five_star.setImageDrawable(ContextCompat.getDrawable(context, android.R.drawable.btn_star_big_on));
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melsazo.justriddles"));
                        context.startActivity(marketIntent );
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Google play not found", Toast.LENGTH_SHORT).show();
                        Intent marketWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.melsazo.justriddles"));
                        context.startActivity(marketWeb);
                    }
                }

                // Disabling every star limits each dialog to a single rating.
                one_star.setClickable(false);
                two_star.setClickable(false);
                three_star.setClickable(false);
                four_star.setClickable(false);
                five_star.setClickable(false);
            }
        };
    }

    /**
     * Selects the shown achievement; the value must be below the length of both the achievements
     * array and achieveRewardArray, or an ArrayIndexOutOfBoundsException is thrown. For example, 2
     * shows the third name with reward 100.
     */
    public void setAchieveIndex(int achieveIndex) {
        this.achieveIndex = achieveIndex;
        achievNameTextView.setText(achieveTextArray[this.achieveIndex]);
        achievementRewardTextView.setText(String.valueOf(achieveRewardArray[this.achieveIndex]));
        Log.v("DEBUG", "achievement: " + achieveTextArray[this.achieveIndex] + "\n+" + achieveRewardArray[this.achieveIndex]);
    }

    /**
     * Returns a random entry, or defaultTitle for a null or empty array; with three titles
     * nextInt(3) yields 0, 1 or 2.
     */
    private String getTitle(String[] titles) {
        if (titles != null && titles.length > 0) return titles[new Random().nextInt(titles.length)];
        else  return defaultTitle;
    }

    /**
     * Each show draws a fresh heading and rereads the database, so index 19 hides the panel while
     * index 20 with no stored rating shows it. INVISIBLE keeps the panel's space, so the layout
     * does not shift.
     */
    @Override
    public void show() {
        super.show();
        achieve_awesome_text.setText(getTitle(titles));
        loadFromDB();

        if (index >= 20 && !userRate) achieveRateLayout.setVisibility(View.VISIBLE);
        else achieveRateLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The update has no where clause, so it writes every row of the table, which DBHelper.onCreate
     * seeds with one row; loadFromDB reads a stored 1 as rated.
     */
    void saveToDB(){
        SQLiteDatabase data = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.COLUMN_USER_RATE, userRate);

        data.update(DBHelper.TABLE_DATA, cv, null,null);
        dbHelper.close();
        Log.v("DEBUG", "achievement saveToDB() \nuserRate = " + userRate);
    }

    /**
     * Reads the first row by position: 0 is the index column and 2 the user-rate column, as
     * ordered in DBHelper.onCreate. With an empty table getInt throws.
     */
    void loadFromDB(){
        SQLiteDatabase data = dbHelper.getReadableDatabase();
        Cursor cursor = data.rawQuery("SELECT * FROM " + DBHelper.TABLE_DATA, null);
        cursor.moveToFirst();

        index = cursor.getInt(0);
        userRate = cursor.getInt(2) == 1;
        cursor.close();
        Log.v("DEBUG", "achievement loadFromDB() \nindex=" + index + "\nuserRate=" + userRate);
        dbHelper.close();
    }

    /**
     * Returns the array itself, not a copy, so a caller's changes alter the rewards this dialog
     * shows.
     */
    public int[] getAchieveRewardArray() {
        return achieveRewardArray;
    }
}
