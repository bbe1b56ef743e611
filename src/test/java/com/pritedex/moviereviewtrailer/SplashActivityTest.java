/*
 * Checks SplashActivity's routing by driving the main looper's clock. With a push token stored it
 * waits three seconds and then opens the intro, sign-in or main screen according to slide_flag and
 * login_flag. Without a token it shows a spinner and waits for onNewToken, then routes one second
 * later. Preferences persist within a test, so flags set in sequence change each later route.
 */
package com.pritedex.moviereviewtrailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles to 100 ms before the wait and expects nothing started, then idles the last 100 ms and
     * expects a start, pinning the delay to the given duration.
     */
    private String routeAfter(Duration wait) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(wait.minusMillis(100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withStoredTokenRoutesAfterThreeSecondsByFlags() {
        Pref.setValue(app, "user_token", "push-token");
        // With neither flag set, the intro is shown first.
        assertEquals(SlideActivity.class.getName(), routeAfter(Duration.ofSeconds(3)));

        Pref.setValueboolean(app, "slide_flag", true);
        // With slide_flag set but login_flag not, sign-in comes next.
        assertEquals(LoginActivity.class.getName(), routeAfter(Duration.ofSeconds(3)));

        Pref.setValueboolean(app, "login_flag", true);
        assertEquals(MainActivity.class.getName(), routeAfter(Duration.ofSeconds(3)));
    }

    @Test
    public void firstRunWaitsForThePushTokenThenRoutesAfterOneSecond() {
        Pref.setValueboolean(app, "slide_flag", true);
        Pref.setValueboolean(app, "login_flag", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.avi).getVisibility());
        // Without a stored token, five seconds pass with no routing, however the flags are set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());

        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("first-token");
        shadowOf(Looper.getMainLooper()).idle();
        // onNewToken stores the token and hides the spinner, and routing follows one second later.
        assertEquals("first-token", Pref.getValue(app, "user_token", "0"));
        assertEquals(View.GONE, splash.findViewById(R.id.avi).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingAndComingBackStillRoutes() {
        Pref.setValue(app, "user_token", "push-token");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // While the splash is stopped nothing starts, even after five seconds.
        controller.pause().resume().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // After coming back, the three-second wait runs again, and with no flags set it routes to
        // the intro.
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(SlideActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
