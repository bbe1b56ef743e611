/*
 * Each test starts an empty API server, signs Alice in and stores her review of video 7 (liked,
 * 4.0, "Great"), so the detail screen opens with known figures. Alice stays the stored user unless
 * a test signs in someone else, and that decides whether the review form shows. waitForText runs
 * the main looper until a TextView reaches the expected text.
 */
package com.pritedex.moviereviewtrailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The movie detail and sending a review. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private String alice;

    @Before
    public void setUp() throws Exception {
        Api.start();
        alice = Api.signIn("fb-alice", "Alice");
        // Posted straight to the server rather than through the screen, so the screen's first load
        // already includes this review.
        Api.post("addreview", "user_id=" + alice + "&vid=7&is_like=1&rating=4.0&comment=Great");
    }

    private static DetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("vid", "7").putExtra("name", "The Last Ferry").putExtra("photo", "").putExtra("from", "0");
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static void waitForText(final DetailActivity detail, final int id, final String text) throws Exception {
        Api.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, id).equals(text);
            }
        });
    }

    @Test
    public void showsFiguresCreditsAndCommentsAndHidesFormOnceRated() throws Exception {
        DetailActivity detail = open();
        // Waiting on the average ensures the detail reply has been applied before the other
        // figures are read. With a single 4.0 review, the average is 4.0, the count is 1, and
        // there is one like and no dislikes.
        waitForText(detail, R.id.tvAvarage, "4.0");
        assertEquals("1", text(detail, R.id.tvTotalRateCount));
        assertEquals("1", text(detail, R.id.textViewLikeCount));
        assertEquals("0", text(detail, R.id.textViewDisLikeCount));
        assertEquals("United States", text(detail, R.id.textViewCountry));
        assertEquals("English", text(detail, R.id.textViewLanguage));
        ViewGroup starring = (ViewGroup) detail.findViewById(R.id.llStarring);
        // Expects two children with the name at index 1. The credits come from the server's data
        // for video 7, not from setUp.
        assertEquals(2, starring.getChildCount());
        assertEquals("Mia Torres", ((TextView) starring.getChildAt(1)).getText().toString());
        View comment = Api.row((RecyclerView) detail.findViewById(R.id.recyclerview), 0);
        assertEquals("Alice", ((TextView) comment.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("Great", ((TextView) comment.findViewById(R.id.textViewComment)).getText().toString());
        // Alice has already reviewed video 7, so the rating form is expected to be hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.llRate).getVisibility());

        // The two headers switch between the info and rating sections, each showing one and hiding
        // the other.
        detail.findViewById(R.id.llInfoText).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llInfo).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llRating).getVisibility());
        detail.findViewById(R.id.llRateText).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.llInfo).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llRating).getVisibility());

        DetailActivity withoutFrom = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("vid", "7")).setup().get();
        withoutFrom.onBackPressed();
        assertTrue(withoutFrom.isFinishing());
    }

    @Test
    public void reviewIsCheckedSentAndReloaded() throws Exception {
        // Bob becomes the stored user; he has no review yet, so the form is expected to show.
        Api.signIn("fb-bob", "Bob");
        DetailActivity detail = open();
        waitForText(detail, R.id.tvAvarage, "4.0");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llRate).getVisibility());
        View submit = detail.findViewById(R.id.tvSubmit);

        // The checks run in order: rating, then comment, then like or dislike. Each step fills
        // only the first missing input, so the toast changes step by step.
        submit.performClick();
        assertEquals("Please give rate.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) detail.findViewById(R.id.ratingBarMain)).setRating(2.5f);
        submit.performClick();
        assertEquals("Please enter comment.", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.edtComments)).setText("Too slow");
        submit.performClick();
        assertEquals("Please hit like.", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.ivLike).performClick();
        // A second tap on like is expected to turn it back off, so the like check still fails.
        detail.findViewById(R.id.ivLike).performClick();
        submit.performClick();
        assertEquals("Please hit like.", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.ivLike).performClick();
        // Like is turned on again and then dislike is tapped. Bob's review is expected to count as
        // a dislike, so likes stay at 1 from Alice and dislikes become 1.
        detail.findViewById(R.id.ivDisLike).performClick();
        submit.performClick();
        // A changed average shows the screen reloaded after sending. Bob's review then counts, the
        // form hides, and both comments are listed.
        waitForText(detail, R.id.tvAvarage, "3.5");
        assertEquals("2", text(detail, R.id.tvTotalRateCount));
        assertEquals("1", text(detail, R.id.textViewLikeCount));
        assertEquals("1", text(detail, R.id.textViewDisLikeCount));
        assertEquals(View.GONE, detail.findViewById(R.id.llRate).getVisibility());
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.llStarring)).getChildCount());
        assertEquals(2, Api.rows((RecyclerView) detail.findViewById(R.id.recyclerview)));
    }

    @Test
    public void averageShowsInALocaleWithADecimalComma() throws Exception {
        // Bob's 3.0 review alongside Alice's 4.0 gives (4.0 + 3.0) / 2 = 3.5.
        Api.post("addreview", "user_id=" + Api.signIn("fb-bob", "Bob") + "&vid=7&is_like=0&rating=3.0&comment=Slow");
        Locale locale = Locale.getDefault();
        // Under German defaults, a number formatted by locale would read 3,5; the test expects the
        // point. The finally block restores the locale so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            waitForText(open(), R.id.tvAvarage, "3.5");
        } finally {
            Locale.setDefault(locale);
        }
    }
}
