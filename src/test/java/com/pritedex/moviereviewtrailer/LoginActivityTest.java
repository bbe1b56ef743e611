/*
 * Exercises sign-in from LoginActivity, with a push token already stored in preferences and
 * Api.start called first. A click on the sign-in button starts registration; the tests then poll
 * until MainActivity is started and check the profile fields and login_flag that were kept in
 * Pref. The failure case checks that a retry from the alert completes the same path.
 */
package com.pritedex.moviereviewtrailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Api.start();
        Pref.setValue(app, "user_token", "push-token");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private Callable<Boolean> mainOpened() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks instead of taking the next intent, so polling many times doesn't consume
                // the intent that a later check reads.
                Intent next = shadowOf(login).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
            }
        };
    }

    @Test
    public void facebookSignInKeepsProfileRegistersAndOpensMain() throws Exception {
        login.findViewById(R.id.btnFbLogin).performClick();
        Api.waitFor(mainOpened());

        // The name, email and SocialId come from the sign-in profile, and user_id "1" comes from
        // the registration answer.
        assertEquals("Test User", Pref.getValue(app, "name", ""));
        assertEquals("Test", Pref.getValue(app, "firstname", ""));
        assertEquals("User", Pref.getValue(app, "lastname", ""));
        assertEquals("test.user@example.com", Pref.getValue(app, "email", ""));
        assertEquals("100000000000001", Pref.getValue(app, "SocialId", ""));
        assertEquals("1", Pref.getValue(app, "user_id", ""));
        // login_flag set to true is what sends later launches straight to the main screen.
        assertTrue(Pref.getValueboolean(app, "login_flag", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void failedRegistrationOffersRetry() throws Exception {
        // With requests failing, the test expects exactly one alert and login_flag still false.
        Api.fail();
        login.findViewById(R.id.btnFbLogin).performClick();
        Api.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Api.failureAlerts().size() == 1;
            }
        });
        assertFalse(Pref.getValueboolean(app, "login_flag", false));

        Api.start();
        // The neutral button retries registration, which only succeeds because Api.start was
        // called just before.
        Api.failureAlerts().get(0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Api.waitFor(mainOpened());
        assertTrue(Pref.getValueboolean(app, "login_flag", false));
    }
}
