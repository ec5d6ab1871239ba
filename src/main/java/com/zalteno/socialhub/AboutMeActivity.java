/*
 * Shows the About screen: onCreate only inflates the activity_about_me layout, so everything the
 * screen shows lives in that layout.
 */
package com.zalteno.socialhub;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The About screen that Settings opens.
 */
public class AboutMeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
    }
}
