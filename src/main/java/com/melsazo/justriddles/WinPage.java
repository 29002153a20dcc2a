package com.melsazo.justriddles;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by MainActivity.win() once the last riddle is solved; shows the congratulation text.
 */
public class WinPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.win_page);
    }
}
