/*
 * Starts the API server and launches whatever activity the manifest lists as launcher. It then
 * delivers a first push token through MyFirebaseMessagingService.onNewToken and runs the main
 * looper, including one second of its clock, so anything the splash posted or scheduled can run.
 * Finally it builds the activity the splash started and prints the visible texts of its window.
 */
package com.pritedex.moviereviewtrailer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test (it asserts nothing and stays out of the default run): the app as it
 * first runs on a fresh install, launched from its manifest's launcher entry, with Firebase
 * handing it its first push token. Prints the screen that the splash opens.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Api.start();
        System.out.println("API stand-in at " + Api.url());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launched " + splash.getClass().getSimpleName() + ", waiting for a push token");

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("first-push-token");
        shadowOf(Looper.getMainLooper()).idle();
        // idle() runs only tasks already due; idleFor advances the looper clock by a second so
        // that delayed tasks posted by the splash also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Returns null if the splash started nothing, and the next line then throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Opened " + screen.getClass().getSimpleName() + " showing:");
        for (String text : Api.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
