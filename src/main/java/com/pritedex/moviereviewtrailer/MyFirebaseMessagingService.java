/*
 * Turns incoming push messages into a system notification that opens a video screen.
 * onMessageReceived passes the payload's "data" string to sendNotification. That method parses the
 * string as JSON, downloads the image through getBitmapfromUrl, and picks DetailActivity for
 * category "5" or YoutubeActivity otherwise. The chosen intent is placed on a TaskStackBuilder
 * stack under MainActivity, so back navigation leads there. The notification is posted under one
 * fixed id.
 */
package com.pritedex.moviereviewtrailer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Both fields are overwritten by every message, so only the latest message's intents are kept.
     */
    Intent intent;
    PendingIntent pendingIntent;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "From: " + remoteMessage.getData().get("data"));

        sendNotification(remoteMessage.getData().get("data"));
    }

    /**
     * Stores the push token as "user_token" and tells the waiting splash with "GET_NOTIFY".
     */
    @Override
    public void onNewToken(String token) {
        Pref.setValue(this, "user_token", token);
        sendBroadcast(new Intent("GET_NOTIFY"));
    }

    private void sendNotification(String messageBody) {
        try {
            // A missing key among the six read below throws JSONException. The catch only logs it,
            // so no notification is posted for that message.
            JSONObject object = new JSONObject(messageBody);
            String photo = object.getString("image");
            String message = object.getString("message");
            String name = object.getString("name");
            String category = object.getString("category");
            String video_id = object.getString("video_id");
            String vid = object.getString("vid");
            // Downloads the image on this thread before the notification is built. A failed
            // download gives null, which is passed on as the icon and the picture.
            Bitmap bitmap = getBitmapfromUrl(photo);
            // Category "5" opens DetailActivity with the image and vid. Any other category opens
            // YoutubeActivity with video_id. Both mark the launch with from "1".
            if (category.equals("5")) {
                intent = new Intent(this, DetailActivity.class);
                intent.putExtra("photo", photo);
                intent.putExtra("vid", vid);
                intent.putExtra("name", name);
                intent.putExtra("from", "1");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            } else {
                intent = new Intent(this, YoutubeActivity.class);
                intent.putExtra("VIDEO_ID", video_id);
                intent.putExtra("category", category);
                intent.putExtra("from", "1");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            }


            TaskStackBuilder TSB = TaskStackBuilder.create(this);
            // Add back stack from the MainActivity
            TSB.addParentStack(MainActivity.class);
            // Link the intent with the activity to be opened
            TSB.addNextIntent(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT means each message updates the extras of the
            // same pending intent rather than creating a new one.
            PendingIntent resultPendingIntent =
                    TSB.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setBigContentTitle(message)
                            .setSummaryText(name))
                    .setContentTitle(message)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setContentText(name);
            // This replaces the content intent set in the chain above, so a tap launches through
            // the back stack built by TSB.
            notificationBuilder.setContentIntent(resultPendingIntent);
            notificationBuilder.setAutoCancel(true);
            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id makes each new message replace any notification still shown from an
            // earlier one, so they do not stack up under this id.
            notificationManager.notify(11221, notificationBuilder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a connection to the URL and decodes the stream into a Bitmap. It returns null for any
     * exception, such as a malformed URL or a network failure. It also returns null when
     * BitmapFactory cannot decode the data.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            // Releases the connection on both outcomes.
            if (connection != null) {
                connection.disconnect();
            }
        }

    }
}
