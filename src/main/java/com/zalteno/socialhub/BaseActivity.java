package com.zalteno.socialhub;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The parent of the app's main screen.
 */
public class BaseActivity extends AppCompatActivity {
}
