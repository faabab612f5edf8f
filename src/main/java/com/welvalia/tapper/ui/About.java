package com.welvalia.tapper.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welvalia.tapper.R;

/**
 * Shows the app's name and what it is for.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
