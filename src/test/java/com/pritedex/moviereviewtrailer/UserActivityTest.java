package com.pritedex.moviereviewtrailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsStoredProfileAndLogoutResetsSignInAndTours() {
        Pref.setValue(app, "name", "Test User");
        Pref.setValue(app, "firstname", "Test");
        Pref.setValue(app, "lastname", "User");
        Pref.setValue(app, "email", "test.user@example.com");
        Pref.setValueboolean(app, "login_flag", true);
        for (String tour : new String[]{"isReviewHome", "isReviewDetail", "isReviewTrailerview"}) {
            Pref.setValueboolean(app, tour, true);
        }
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("Test User", ((TextView) user.findViewById(R.id.tvUsername)).getText().toString());
        assertEquals("Test", ((TextView) user.findViewById(R.id.edtFirstname)).getText().toString());
        assertEquals("User", ((TextView) user.findViewById(R.id.edtLastname)).getText().toString());
        assertEquals("test.user@example.com", ((TextView) user.findViewById(R.id.edtEmail)).getText().toString());

        user.findViewById(R.id.btnFbLogout).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Pref.getValueboolean(app, "login_flag", true));
        for (String tour : new String[]{"isReviewProfile", "isReviewHome", "isReviewDetail", "isReviewTrailerview"}) {
            assertFalse(tour, Pref.getValueboolean(app, tour, true));
        }
    }
}
