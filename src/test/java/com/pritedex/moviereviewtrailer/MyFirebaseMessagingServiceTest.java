/*
 * Feeds push messages to MyFirebaseMessagingService and inspects the notifications it posts. A
 * message carries one "data" entry holding JSON; a category "5" message becomes a notification
 * that opens DetailActivity, a category "4" message one that opens YoutubeActivity, and both pass
 * from "1". A message that lacks video_id posts nothing.
 */
package com.pritedex.moviereviewtrailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Runs one message through a freshly set up service and returns every notification posted so
     * far in this test.
     */
    private List<Notification> receive(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Intent opened(Notification notification) {
        // The pending intent may hold several intents; the last one is the screen that the tap
        // brings to the front.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void reviewMessageOpensDetail() {
        List<Notification> shown = receive("{\"image\":\"\",\"message\":\"New review\",\"name\":\"Paper Kingdom\","
                + "\"category\":\"5\",\"video_id\":\"pk5review08\",\"vid\":\"8\"}");
        assertEquals(1, shown.size());
        // The message text becomes the notification title and the movie name its body.
        assertEquals("New review", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Paper Kingdom", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent intent = opened(shown.get(0));
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("8", intent.getStringExtra("vid"));
        assertEquals("Paper Kingdom", intent.getStringExtra("name"));
        // from "1" tells the opened screen it was started from a notification.
        assertEquals("1", intent.getStringExtra("from"));
    }

    @Test
    public void trailerMessageOpensPlayback() {
        List<Notification> shown = receive("{\"image\":\"\",\"message\":\"New trailer\",\"name\":\"Desert Signal\","
                + "\"category\":\"4\",\"video_id\":\"ds4trailer6\",\"vid\":\"6\"}");
        Intent intent = opened(shown.get(0));
        assertEquals(YoutubeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ds4trailer6", intent.getStringExtra("VIDEO_ID"));
        assertEquals("4", intent.getStringExtra("category"));
        assertEquals("1", intent.getStringExtra("from"));
    }

    @Test
    public void messageMissingAKeyShowsNothing() {
        // Identical to a trailer message except video_id is missing, so no notification is
        // expected.
        assertTrue(receive("{\"image\":\"\",\"message\":\"New trailer\",\"name\":\"Desert Signal\","
                + "\"category\":\"4\",\"vid\":\"6\"}").isEmpty());
    }
}
