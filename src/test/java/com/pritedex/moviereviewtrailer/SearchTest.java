/*
 * Checks the trailer search, limited to the category given as "Position", and the review search.
 * Each test types into the search field, polls until the list and the no-data view reach an
 * expected state, and clicks the first row to check the screen it opens. lateAnswerIsDropped then
 * checks that an answer for text no longer in the field leaves the list empty.
 */
package com.pritedex.moviereviewtrailer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Trailer search in the category given as "Position" and review search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        Api.start();
    }

    /**
     * Both the row count and the no-data view's visibility must match, e.g. one row with GONE, or
     * zero rows with VISIBLE.
     */
    private static Callable<Boolean> shown(final Activity screen, final int rows, final int noData) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Api.rows((RecyclerView) screen.findViewById(R.id.recyclerview)) == rows
                        && screen.findViewById(R.id.llNoData).getVisibility() == noData;
            }
        };
    }

    private static View firstRow(Activity screen) {
        return Api.row((RecyclerView) screen.findViewById(R.id.recyclerview), 0);
    }

    /** An answer to text that the field no longer holds leaves the list as the field is now. */
    private static void lateAnswerIsDropped(Activity screen, String text) throws Exception {
        EditText field = (EditText) screen.findViewById(R.id.edtSeach);
        field.setText(text);
        // The latest dialog is the progress shown for the request just triggered; when it hides,
        // the answer has been handled.
        final Dialog progress = ShadowDialog.getLatestDialog();
        field.setText("");
        Api.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        assertEquals(0, Api.rows((RecyclerView) screen.findViewById(R.id.recyclerview)));
    }

    @Test
    public void trailerSearchFromThreeLettersInItsCategory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("Position", 4);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText field = (EditText) search.findViewById(R.id.edtSeach);

        // Two letters aren't enough to search: after waiting and running the main looper, the list
        // still has no adapter.
        field.setText("cl");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ((RecyclerView) search.findViewById(R.id.recyclerview)).getAdapter());

        // Upper-case "CLO" still finds the title, so matching ignores case.
        field.setText("CLO");
        Api.waitFor(shown(search, 1, View.GONE));
        assertEquals("Clockwork Garden", ((TextView) firstRow(search).findViewById(R.id.textViewTitle)).getText().toString());
        firstRow(search).performClick();
        Intent upcoming = shadowOf(search).getNextStartedActivity();
        assertEquals(UpcommingMoviewActivity.class.getName(), upcoming.getComponent().getClassName());
        assertEquals("4", upcoming.getStringExtra("category"));
        assertEquals("cg4trailer5", upcoming.getStringExtra("VIDEO_ID"));

        // A title from another category gives no rows and shows the no-data view, because the
        // search stays within Position 4.
        field.setText("Monsoon");
        Api.waitFor(shown(search, 0, View.VISIBLE));
        lateAnswerIsDropped(search, "CLO");
    }

    @Test
    public void reviewSearchOpensDetail() throws Exception {
        SearchReviewActivity search = Robolectric.buildActivity(SearchReviewActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edtSeach)).setText("paper");
        Api.waitFor(shown(search, 1, View.GONE));
        // The row shows likes for the matched movie, here zero.
        assertEquals("0 Likes", ((TextView) firstRow(search).findViewById(R.id.tvLikesCount)).getText().toString());
        firstRow(search).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("8", detail.getStringExtra("vid"));
        assertEquals("Paper Kingdom", detail.getStringExtra("name"));
        lateAnswerIsDropped(search, "paper");
    }
}
