package com.pritedex.moviereviewtrailer;

import android.support.v7.app.AppCompatActivity;

/**
 * The common parent of the app's screens that extend it.
 */
public class BaseActivity extends AppCompatActivity {
}
