/*
 * Shows the level buttons for one category and opens the game screen for a chosen level. onCreate
 * calls init, which reads the solved-level count from the first row of the data table, takes the
 * category from the launching intent and works out that category's first level number. buildLvls
 * then lays out rows of buttons whose view ids are the level numbers. Buttons above the solved
 * count plus one are drawn as locks, and onClick starts MainActivity only for ids at or below that
 * bound.
 */
package com.melsazo.justriddles;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

public class LvlsList extends AppCompatActivity implements View.OnClickListener{
    LinearLayout lvls_layout;
    Intent categoryIntent;
    int catId;
    int lvlId = 1;
    DBHelper dbHelper;
    Typeface typeface;
    List<Button> lvlList;
    LinearLayout.LayoutParams layoutParams;
    int width, height;
    TextView lvlHeadText;
    String[] answersArray;
    /**
     * Total riddle count, taken from the length of the answers array; buildLvls adds no button
     * whose number exceeds it.
     */
    int lvlsCount = 1;
    /**
     * Solved-level count read from the database; level index + 1 is the highest one that can be
     * opened.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvls_layout);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     // For hiding navigation bar
        );
        init();
        buildLvls();
    }

    @Override
    public void onClick(View v) {
        // Ids are level numbers, so with index 4 levels 1 to 5 open and a tap on 6 does nothing.
        if (v.getId() <= index + 1) {
            Intent lvlsIntent = new Intent(this, MainActivity.class);
            lvlsIntent.putExtra("lvlId", v.getId());
            startActivity(lvlsIntent);
            finish();
        }
    }

    void init() {
        dbHelper = new DBHelper(this, null, null, DBHelper.DB_VERSION);
        // loadFromDB uses dbHelper, so it has to come after the helper is created.
        loadFromDB();
        categoryIntent = getIntent();
        catId = categoryIntent.getIntExtra("catId", 1);
        lvlList = new ArrayList<>();
        width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
        // Each button is a square one sixth of the full screen width in pixels, so a
        // 1080-pixel-wide screen gives 180 by 180.
        layoutParams = new LinearLayout.LayoutParams(getScreenWidth() / 6, getScreenWidth() / 6);
        layoutParams.setMargins(5, 5, 5, 5);
        typeface = ResourcesCompat.getFont(this, R.font.vollda);
        // If lvlsPerCategory were 20, category 1 would start at level 1 and category 2 at level
        // 21.
        lvlId = Values.lvlsPerCategory * (catId - 1) + 1;
        answersArray = getResources().getStringArray(R.array.answers);
        lvlsCount = answersArray.length;
        lvlHeadText = findViewById(R.id.lvl_head_text);
        lvls_layout = findViewById(R.id.lvls_layout);
    }

    void buildLvls() {
        // Integer division sets the row count, and each row gets up to lvlsPerRow buttons.
        for (int i = 0; i < Values.lvlsPerCategory / Values.lvlsPerRow; i++) {
            LinearLayout lvlRow = new LinearLayout(this);
            lvlRow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            lvls_layout.addView(lvlRow);
            for (int j = 0; j < Values.lvlsPerRow; j++) {
                Button b = new Button(this);
                b.setId(lvlId);
                b.setLayoutParams(layoutParams);
                b.setBackgroundResource(R.drawable.green_btn);
                b.setText(String.valueOf(lvlId));
                b.setTextColor(Color.WHITE);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                b.setTypeface(typeface);
                b.setOnClickListener(this);
                // Once the number passes the riddle count, the inner loop ends before the button
                // just built is added. Later rows still run and hit the same check, so they stay
                // empty.
                if (lvlId > lvlsCount) {
                    break;
                }
                ++lvlId;
                lvlRow.addView(b);
                lvlList.add(b);
                // Rechecks the whole list after each added button, so by the end every button has
                // been compared with index.
                lockLvls();
            }
        }
    }

    void lockLvls() {
        for (int i = 0; i < lvlList.size(); i++) {
            // Locked buttons lose their number text but keep the click listener; onClick's bound
            // is what keeps them from opening.
            if (lvlList.get(i).getId() > index + 1) {
                lvlList.get(i).setBackgroundResource(R.drawable.lock);
                lvlList.get(i).setText("");
            }
        }
    }

    void loadFromDB() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM data", null);
        // Reads the first row only and expects the table to have one; column 0 holds the
        // solved-level count.
        cursor.moveToFirst();
        index = cursor.getInt(0);
        cursor.close();

        dbHelper.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

}
