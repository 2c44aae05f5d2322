package com.sytaria.imginfo;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's base activity. An AppCompatActivity, so the v7 AlertDialog gets its AppCompat theme
 * and context.
 */
public class BaseActivity extends AppCompatActivity {
}
