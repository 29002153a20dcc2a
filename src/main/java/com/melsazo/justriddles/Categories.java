/*
 * Builds one button per group of Values.lvlsPerCategory levels, taking the level count from the
 * length of the answers string array, and opens LvlsList for the tapped group. Each button's view
 * id doubles as its 1-based category number and is passed on as the catId extra.
 */
package com.melsazo.justriddles;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

public class Categories extends AppCompatActivity implements View.OnClickListener{

    LinearLayout categoriesLayout;
    LinearLayout.LayoutParams layoutParams;
    Typeface typeface;
    DBHelper dbHelper;

    String[] answersArray;
    int width, height;
    int lvlsCount = 1, categoriesCount = 0, catBtnId = 1, index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_layout);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        dbHelper = new DBHelper(this, null,null,DBHelper.DB_VERSION);
        loadFromDB();

        categoriesLayout = findViewById(R.id.cat_layout);
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50,getResources().getDisplayMetrics());
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,getResources().getDisplayMetrics());
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        // Margins are in pixels, and this one params object is shared by every button.
        layoutParams.setMargins(0, 10, 3, 10);

        typeface = ResourcesCompat.getFont(this, R.font.vollda);

        answersArray = getResources().getStringArray(R.array.answers);
        lvlsCount = answersArray.length;
        // Rounds up so a partial last group still gets a button; 45 answers with 20 per category
        // give ceil(2.25) = 3 buttons.
        categoriesCount = (int) Math.ceil((double) lvlsCount / Values.lvlsPerCategory);

        for (int i = 0; i < categoriesCount ; i++) addCategoryButton();
    }

    void addCategoryButton(){
        Button bt = new Button(this);
        // Ids run 1, 2, 3 in creation order and the label is computed from the id, so with 20
        // levels per category button 2 reads 21 - 40.
        bt.setId(catBtnId++);
        bt.setText(getResources().getString(R.string.lvls) + "   " + ((bt.getId() - 1) * Values.lvlsPerCategory + 1) + " - " + bt.getId() * Values.lvlsPerCategory);
        bt.setBackgroundResource(R.drawable.glassbutton3);
        bt.setLayoutParams(layoutParams);
        bt.setTextColor(Color.WHITE);
        bt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        bt.setTypeface(typeface);

        categoriesLayout.addView(bt);

        bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the category buttons register this listener here, so the view id is a category
        // number.
        Intent intent = new Intent(this,LvlsList.class);
        intent.putExtra("catId",view.getId());
        startActivity(intent);
    }

    void loadFromDB(){
        // Reads column 0 of the first row, the index column in DBHelper's table order, then closes
        // the helper.
        SQLiteDatabase data = dbHelper.getReadableDatabase();
        Cursor cursor = data.rawQuery("SELECT * FROM " + DBHelper.TABLE_DATA, null);
        cursor.moveToFirst();

        index = cursor.getInt(0);
        cursor.close();

        dbHelper.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
