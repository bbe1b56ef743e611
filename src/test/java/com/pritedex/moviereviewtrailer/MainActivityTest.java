/*
 * Checks how MainActivity picks its starting tab from the "category" extra and where its menu
 * items lead. Category "3", "4" and "5" select tabs 0, 1 and 2, while "0" or no extra falls back
 * to tab 0. Search passes the tab's category as "Position" on the trailer tabs and opens review
 * search on the third tab.
 */
package com.pritedex.moviereviewtrailer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Api.start();
    }

    /**
     * A null category leaves the extra out entirely, which tests the fallback to the first tab.
     */
    private MainActivity open(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (category != null) {
            intent.putExtra("category", category);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static int tab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    @Test
    public void categoryExtraPicksTheTab() {
        assertEquals(0, tab(open("3")));
        assertEquals(1, tab(open("4")));
        assertEquals(2, tab(open("5")));
        assertEquals(0, tab(open("0")));
        assertEquals(0, tab(open(null)));
    }

    @Test
    public void searchOpensTheSearchOfTheTabAndProfileOpensUser() {
        MainActivity main = open("3");
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Tab 0 corresponds to category 3, so the search screen receives Position 3; tab 1 gives
        // 4.
        assertEquals(3, search.getIntExtra("Position", 0));

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("Position", 0));

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchReviewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        shadowOf(main).clickMenuItem(R.id.action_profile);
        assertEquals(UserActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
