/*
 * A single button drives the intro. Its click writes slide_flag, starts LoginActivity and finishes
 * this screen, so Back from sign-in leaves the app instead of returning to the intro.
 */
package com.pritedex.moviereviewtrailer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The intro, shown once: its button stores slide_flag and goes on to sign-in.
 */
public class SlideActivity extends BaseActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before the next screen starts, so it is already stored
                // however that screen ends.
                Pref.setValueboolean(SlideActivity.this, "slide_flag", true);
                startActivity(new Intent(SlideActivity.this, LoginActivity.class));
                finish();
            }
        });
    }
}
