/*
 * Chooses the first screen after a delay. With a stored user token a 3000 ms timer starts at once.
 * Without one, a loading indicator shows until a "GET_NOTIFY" broadcast arrives, which starts a
 * 1000 ms timer. When a timer finishes, it opens SlideActivity if slide_flag is false,
 * MainActivity if both flags are true, and LoginActivity otherwise. The broadcast receiver is
 * registered in onResume and unregistered in onPause, and the timer is cancelled in onStop and
 * onDestroy and started again in onRestart.
 */
package com.pritedex.moviereviewtrailer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.wang.avi.AVLoadingIndicatorView;

public class SplashActivity extends AppCompatActivity {

    String user_token;
    CTimer refresh_timer;
    AVLoadingIndicatorView avi;

    NotificationBroadcastReceiver broadcastReceiver;
    boolean login_flag;
    boolean slide_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        // The flags are read once here, so the routing in onFinish uses these values even if the
        // stored preferences change later.
        login_flag = Pref.getValueboolean(SplashActivity.this, "login_flag", false);
        slide_flag = Pref.getValueboolean(SplashActivity.this, "slide_flag", false);
        user_token = Pref.getValue(SplashActivity.this, "user_token", "0");
        if (!user_token.equals("0")) {
            // The interval equals the duration, so the timer does nothing before onFinish runs
            // after 3000 ms.
            refresh_timer = new CTimer(3000, 3000);
            refresh_timer.start();
        } else {
            // A token equal to the default "0" counts as none stored, so the screen waits for the
            // broadcast instead.
            avi.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each registered receiver is removed before
        // the next resume registers a new one.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
try {
    // refresh_timer is still null when no token was stored and no broadcast arrived. Any exception
    // from cancel is ignored. onRestart starts the timer again.
    refresh_timer.cancel();
}catch (Exception e){

}

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            refresh_timer.cancel();
        }catch (Exception e){

        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cancelled the routing timer; coming back runs it again in full.
        if (refresh_timer != null) {
            refresh_timer.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume, as onPause unregisters it.
        broadcastReceiver = new SplashActivity.NotificationBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GET_NOTIFY");

        registerReceiver(broadcastReceiver, intentFilter);

    }

    public class CTimer extends CountDownTimer {
        public CTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // slide_flag false leads to SlideActivity whatever login_flag is. Only when slide_flag
            // is true does login_flag choose between MainActivity and LoginActivity.
            if (slide_flag) {
                if (login_flag) {
                    finish();
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    finish();
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
            } else {
                finish();
                startActivity(new Intent(SplashActivity.this, SlideActivity.class));
            }

        }
    }

    public class NotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Re-reads the token, hides the indicator and routes after 1000 ms. Storing the new
            // timer in refresh_timer lets onStop, onDestroy and onRestart act on it.
            user_token = Pref.getValue(SplashActivity.this, "user_token", "0");

            avi.setVisibility(View.GONE);
            refresh_timer = new CTimer(1000, 1000);
            refresh_timer.start();
        }
    }
}
