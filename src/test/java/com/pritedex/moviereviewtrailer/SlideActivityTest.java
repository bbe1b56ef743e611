/*
 * Checks that the intro's start button stores slide_flag, opens LoginActivity and finishes the
 * intro, so the splash skips it on later launches.
 */
package com.pritedex.moviereviewtrailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideActivityTest {

    @Test
    public void startButtonSetsSlideFlagAndOpensSignIn() {
        SlideActivity slide = Robolectric.buildActivity(SlideActivity.class).setup().get();
        slide.findViewById(R.id.btnStart).performClick();
        assertTrue(Pref.getValueboolean(slide, "slide_flag", false));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(slide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(slide.isFinishing());
    }
}
