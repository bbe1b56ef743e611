/*
 * Checks UpcommingMoviewActivity and YoutubeActivity, each built from the intent extras that list
 * rows and notifications pass. The upcoming screen turns the JSON credit lists into one text view
 * per entry and opens playback with its VIDEO_ID, category and from. Playback loads the embed page
 * of the video. The back and home buttons open MainActivity when "from" is "1", and otherwise only
 * finish.
 */
package com.pritedex.moviereviewtrailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upcoming movie screen and trailer playback. */
@RunWith(RobolectricTestRunner.class)
public class UpcomingAndPlaybackTest {

    /**
     * Credit extras are JSON arrays of objects with a "value" key; empty arrays are passed for the
     * credits this test does not check.
     */
    private static UpcommingMoviewActivity upcoming(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpcommingMoviewActivity.class)
                .putExtra("VIDEO_ID", "cg4trailer5").putExtra("category", "4").putExtra("from", from)
                .putExtra("name", "Clockwork Garden").putExtra("photo", "")
                .putExtra("directed_by", "[{\"value\":\"Harriet Cole\"}]")
                .putExtra("produced_by", "[{\"value\":\"Samuel Price\"},{\"value\":\"Ada Brooks\"}]")
                .putExtra("starring", "[]").putExtra("music_by", "[]")
                .putExtra("production_company", "[]").putExtra("distributed_by", "[]")
                .putExtra("country", "United Kingdom").putExtra("language", "English");
        return Robolectric.buildActivity(UpcommingMoviewActivity.class, intent).setup().get();
    }

    private static YoutubeActivity playback(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class)
                .putExtra("VIDEO_ID", "ds4trailer6").putExtra("category", "4").putExtra("from", from);
        return Robolectric.buildActivity(YoutubeActivity.class, intent).setup().get();
    }

    @Test
    public void upcomingMovieShowsCreditsAndOpensTrailer() {
        UpcommingMoviewActivity movie = upcoming("0");
        ViewGroup producers = (ViewGroup) movie.findViewById(R.id.llProducedBy);
        // Two produced_by entries give two child views, in the order of the array.
        assertEquals(2, producers.getChildCount());
        assertEquals("Ada Brooks", ((TextView) producers.getChildAt(1)).getText().toString());
        assertEquals("Harriet Cole", ((TextView) ((ViewGroup) movie.findViewById(R.id.llDirectedBy)).getChildAt(0)).getText().toString());
        assertEquals("United Kingdom", ((TextView) movie.findViewById(R.id.textViewCountry)).getText().toString());
        assertEquals("English", ((TextView) movie.findViewById(R.id.textViewLanguage)).getText().toString());

        movie.findViewById(R.id.llTrailer).performClick();
        Intent trailer = shadowOf(movie).getNextStartedActivity();
        assertEquals(YoutubeActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("cg4trailer5", trailer.getStringExtra("VIDEO_ID"));
        assertEquals("4", trailer.getStringExtra("category"));
        assertEquals("0", trailer.getStringExtra("from"));
    }

    @Test
    public void playbackLoadsTheEmbedPageOfTheVideo() {
        WebView player = (WebView) playback("0").findViewById(R.id.webview);
        // The URL is the embed path followed by the VIDEO_ID extra.
        assertEquals("https://www.youtube.com/embed/ds4trailer6", shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void backFromANotificationOpensMain() {
        UpcommingMoviewActivity movie = upcoming("1");
        // Started from a notification, back opens MainActivity on category "0" instead of only
        // closing.
        movie.onBackPressed();
        Intent main = shadowOf(movie).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("category"));

        YoutubeActivity player = playback("1");
        shadowOf(player).clickMenuItem(android.R.id.home);
        main = shadowOf(player).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Home from playback opens MainActivity on the video's own category, "4", and finishes
        // playback.
        assertEquals("4", main.getStringExtra("category"));
        assertTrue(player.isFinishing());

        // With no "from" extra, back and home only finish the screen, without starting anything.
        UpcommingMoviewActivity noFrom = upcoming(null);
        noFrom.onBackPressed();
        assertTrue(noFrom.isFinishing());
        noFrom = upcoming(null);
        shadowOf(noFrom).clickMenuItem(android.R.id.home);
        assertNull(shadowOf(noFrom).getNextStartedActivity());
        assertTrue(noFrom.isFinishing());

        YoutubeActivity fromList = playback("0");
        // from "0" means the screen was opened inside the app, so back finishes without opening
        // another screen.
        fromList.onBackPressed();
        assertNull(shadowOf(fromList).getNextStartedActivity());
        assertTrue(fromList.isFinishing());
    }
}
