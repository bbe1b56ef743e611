/*
 * Drives the main screen's three lists end to end under Robolectric, with Api.start called before
 * each test. Each test opens MainActivity with a "category" extra, polls through Api.waitFor until
 * a list holds the expected rows, then reads row views or the intent started by a click. Lists are
 * looked up again from the fragment manager on every use, so the helpers still work after
 * refreshes and retries. Refreshes call the SwipeRefreshLayout listener directly instead of
 * simulating a gesture.
 */
package com.pritedex.moviereviewtrailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The three lists of the main screen: reviews and the two trailer lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Set by open and read by every helper, so open must run before list, rowsShown or refresh.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Api.start();
    }

    /**
     * Builds MainActivity through the full setup lifecycle with the given category, which selects
     * the starting tab.
     */
    private void open(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("category", category);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Returns the RecyclerView of the first attached fragment of the given type, so a test fails
     * with the fragment's name when that tab's list was never created.
     */
    private RecyclerView list(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Looks the list up again on each poll, so the condition follows a view that a refresh or
     * retry replaced.
     */
    private Callable<Boolean> rowsShown(final Class<? extends Fragment> type, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Api.rows(list(type)) == count;
            }
        };
    }

    /** Pulls a list down, as a swipe does. */
    private void refresh(Class<? extends Fragment> type) throws Exception {
        // Reads the private listener field by reflection and invokes it, which throws
        // NoSuchFieldException if the support library's class has no field of that name; the
        // RecyclerView's direct parent must be the SwipeRefreshLayout for the get to succeed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list(type).getParent())).onRefresh();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void reviewListShowsFiguresRefreshesAndOpensDetail() throws Exception {
        String userId = Api.signIn("fb-1", "Alice");
        // One review with is_like=1 and rating 4.0 exists before the screen opens, so the first
        // row should show one like, one comment and a four-star rating.
        Api.post("addreview", "user_id=" + userId + "&vid=7&is_like=1&rating=4.0&comment=Great");
        open("5");
        Api.waitFor(rowsShown(FragmentRelease.class, 4));
        View row = Api.row(list(FragmentRelease.class), 0);
        assertEquals("The Last Ferry", text(row, R.id.textViewTitle));
        assertEquals("Realse date :2025-11-07", text(row, R.id.textViewDate));
        assertEquals("1 Likes", text(row, R.id.tvLikesCount));
        assertEquals("1 Rating and Comments", text(row, R.id.tvCommentsCount));
        assertEquals(4.0f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0.01f);

        // A second review rated 2.0 makes the expected average (4.0 + 2.0) / 2 = 3.0 once the list
        // has reloaded.
        Api.post("addreview", "user_id=" + Api.signIn("fb-2", "Bob") + "&vid=7&is_like=0&rating=2.0&comment=Slow");
        refresh(FragmentRelease.class);
        // The comment count changing from "1 " to "2 " shows that the refreshed answer has been
        // bound to the row.
        Api.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(Api.row(list(FragmentRelease.class), 0), R.id.tvCommentsCount).startsWith("2 ");
            }
        });
        assertEquals(3.0f, ((RatingBar) Api.row(list(FragmentRelease.class), 0).findViewById(R.id.ratingBar)).getRating(), 0.01f);

        // A review row opens DetailActivity and passes vid, name, poster URL and from "0", which
        // marks a start from inside the app.
        Api.row(list(FragmentRelease.class), 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("vid"));
        assertEquals("The Last Ferry", detail.getStringExtra("name"));
        assertTrue(detail.getStringExtra("photo").endsWith("/poster.png"));
        assertEquals("0", detail.getStringExtra("from"));
    }

    @Test
    public void trailerListsOpenUpcomingMovieWithCredits() throws Exception {
        open("3");
        // Each entry holds the fragment type, category, first title, a director and the country
        // expected in the extras of the screen that the row opens.
        Object[][] lists = {{FragmentSouthIndian.class, "3", "Monsoon Harbour", "Arun Velan", "India"},
                {FragmentOthers.class, "4", "Northern Lights Express", "Ingrid Halvorsen", "Norway"}};
        for (Object[] expected : lists) {
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> type = (Class<? extends Fragment>) expected[0];
            Api.waitFor(rowsShown(type, 3));
            View row = Api.row(list(type), 0);
            assertEquals(expected[2], text(row, R.id.textViewTitle));
            row.performClick();
            Intent upcoming = shadowOf(main).getNextStartedActivity();
            assertEquals(UpcommingMoviewActivity.class.getName(), upcoming.getComponent().getClassName());
            assertEquals(expected[1], upcoming.getStringExtra("category"));
            assertEquals(expected[2], upcoming.getStringExtra("name"));
            assertEquals("0", upcoming.getStringExtra("from"));
            // directed_by is passed as JSON text, so the director's name appears inside quotes.
            assertTrue(upcoming.getStringExtra("directed_by").contains("\"" + expected[3] + "\""));
            assertEquals(expected[4], upcoming.getStringExtra("country"));
        }
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        // With loads failing, opening on category "5" is expected to raise two failure alerts, one
        // for each list loaded with that tab: Release and Others.
        Api.fail();
        open("5");
        Api.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Api.failureAlerts().size() == 2;
            }
        });
        // The failed load leaves the Release list with no rows.
        assertEquals(0, Api.rows(list(FragmentRelease.class)));
        Api.start();
        // The neutral button of each alert retries its load; the lists fill only because Api.start
        // was called first.
        for (AlertDialog alert : Api.failureAlerts()) {
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        }
        Api.waitFor(rowsShown(FragmentRelease.class, 4));
        Api.waitFor(rowsShown(FragmentOthers.class, 3));
    }

    @Test
    public void unreadableEntryIsReportedAndTheRowsReadShow() throws Exception {
        open("4");
        Api.waitFor(rowsShown(FragmentSouthIndian.class, 3));
        Api.waitFor(rowsShown(FragmentOthers.class, 3));
        Api.waitFor(rowsShown(FragmentRelease.class, 4));
        final List<Class<? extends Fragment>> types = Arrays.asList(FragmentSouthIndian.class, FragmentOthers.class, FragmentRelease.class);
        // One complete entry followed by one holding only "name"; every list receives this same
        // answer, whatever its category.
        Api.serve(200, "{\"code\":\"200\",\"status\":\"Success\",\"videos\":[{\"vid\":\"9\",\"name\":\"Fresh Entry\","
                + "\"video_id\":\"fe\",\"category\":\"4\",\"release_date\":\"2026-01-01\",\"image\":\"\",\"average_review\":\"0\","
                + "\"total_comments\":\"0\",\"total_likes\":\"0\",\"total_reviews\":\"0\",\"directed_by\":[],\"produced_by\":[],"
                + "\"starring\":[],\"music_by\":[],\"production_company\":[],\"distributed_by\":[],\"country\":\"\",\"language\":\"\"},"
                + "{\"name\":\"No other keys\"}]}", 0);
        // Refreshes all three lists so that each one parses the mixed answer.
        for (Class<? extends Fragment> type : types) {
            Api.row(list(type), 0);
            refresh(type);
        }
        // One toast per list is expected, three in all, and the latest carries the
        // unreadable-answer message.
        Api.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() == types.size();
            }
        });
        assertEquals(main.getString(R.string.alert_responce_unreadable), ShadowToast.getTextOfLatestToast());
        for (Class<? extends Fragment> type : types) {
            // The readable entry still shows first in every list, so one bad entry doesn't discard
            // the whole answer.
            assertEquals(type.getSimpleName(), "Fresh Entry", text(Api.row(list(type), 0), R.id.textViewTitle));
        }
    }

    @Test
    public void answersAfterLeavingTheScreenAreDropped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("category", "4");
        // The answer arrives after the activity is destroyed, once with an error status and once
        // with a success status carrying a failure body.
        for (int status : new int[] {500, 200}) {
            Api.serve(status, "{\"code\":\"404\",\"status\":\"Unknown video\"}", 300);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
            // Category "4" opens the middle tab, so all three list fragments are created and each
            // sends a request.
            assertEquals(3, controller.get().getSupportFragmentManager().getFragments().size());
            controller.pause().stop().destroy();
            // Waits for all three requests to be answered after destroy, so any handling of a late
            // answer runs while the screen is gone.
            Api.waitForAnswers(3);
        }
    }
}
