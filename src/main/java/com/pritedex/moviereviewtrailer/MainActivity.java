/*
 * Hosts the three video lists in a ViewPager tied to a TabLayout and routes the toolbar menu.
 * CATEGORIES, TITLES and the order in getItem must stay aligned by index. The same position picks
 * the fragment, the tab title, the tab chosen by the "category" extra and the search screen
 * opened. On first run a one-time tour points at the toolbar.
 */
package com.pritedex.moviereviewtrailer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The three lists as tabs: South Indian trailers (category 3), other trailers (4) and reviews (5).
 * The "category" extra picks the tab of that category; any other value opens the first tab.
 */
public class MainActivity extends BaseActivity {
    /** The category of each tab, in tab order. */
    private static final String[] CATEGORIES = {"3", "4", "5"};
    /**
     * Tab title resources, indexed the same as CATEGORIES.
     */
    private static final int[] TITLES = {R.string.tab_south_indian, R.string.tab_others, R.string.tab_release};

    ViewPager viewPager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // FragmentPagerAdapter calls getItem only when a page is first needed. Positions 0 and 1
        // map to fixed fragments, and every other position falls through to the reviews fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new FragmentSouthIndian();
                } else if (position == 1) {
                    return new FragmentOthers();
                }
                return new FragmentRelease();
            }

            @Override
            public int getCount() {
                return CATEGORIES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        String category = getIntent().getStringExtra("category");
        // The loop has no break, so the last match wins; since the codes are distinct there is at
        // most one. For example, category "4" matches i = 1 and selects the second tab. A null or
        // "9" matches nothing, because equals on a constant returns false, and the pager stays on
        // tab 0.
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i].equals(category)) {
                viewPager.setCurrentItem(i);
            }
        }

        // The home tour shows once; logout in UserActivity resets its flag.
        if (!Pref.getValueboolean(getApplicationContext(), "isReviewHome", false)) {
            Pref.setValueboolean(getApplicationContext(), "isReviewHome", true);
            // The flag is set before the tour is shown, so even if the activity is left mid-tour,
            // the tour does not appear again.
            FancyShowCaseView fancyShowCaseView1 = new FancyShowCaseView.Builder(MainActivity.this)
                    .title("You can search movies and open your profile from here!")
                    .focusOn(toolbar).build();
            new FancyShowCaseQueue().add(fancyShowCaseView1).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // The current page index maps back to its category. On tab 2 ("5") search opens the
            // review search with no extra. On tab 0 or 1, SearchActivity gets Position as the int
            // 3 or 4.
            String category = CATEGORIES[viewPager.getCurrentItem()];
            Intent intent;
            if (category.equals("5")) {
                intent = new Intent(this, SearchReviewActivity.class);
            } else {
                intent = new Intent(this, SearchActivity.class);
                intent.putExtra("Position", Integer.parseInt(category));
            }
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.action_profile) {
            startActivity(new Intent(this, UserActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
