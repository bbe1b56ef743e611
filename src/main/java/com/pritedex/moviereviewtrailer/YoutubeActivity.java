/*
 * Loads YouTube's embed page for the given video in a WebView with JavaScript on, and keeps the
 * screen awake. The toolbar's Up arrow and Back both go through onBackPressed, so both take the
 * same route out.
 */
package com.pritedex.moviereviewtrailer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Plays the trailer of the "VIDEO_ID" extra in YouTube's embed page. Opened from a notification
 * ("from" is "1"), Back and Up open MainActivity on the tab of the "category" extra.
 */
public class YoutubeActivity extends BaseActivity {
    String category, from;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from dimming during playback; the flag applies only while this window
        // is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_youtube);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.mipmap.ic_action_navigation_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);

        category = getIntent().getStringExtra("category");
        from = getIntent().getStringExtra("from");
        WebView webView = (WebView) findViewById(R.id.webview);
        // The embed player runs on JavaScript, so without this the page loads but does not play.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("VIDEO_ID"));
    }

    @Override
    public void onBackPressed() {
        // "1".equals(from) is false when the extra is absent, so an ordinary launch just closes.
        // From a notification, MainActivity is started with the category before this screen
        // finishes.
        if ("1".equals(from)) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("category", category);
            startActivity(i);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
