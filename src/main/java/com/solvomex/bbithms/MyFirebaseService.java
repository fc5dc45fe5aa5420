/*
 * Handles Firebase Cloud Messaging events for the app. When a new registration token arrives, it
 * stores the token under "fcm_token" in the "APP_PREF" preferences and subscribes the device to
 * the "all_users" topic. For each incoming message, onMessageReceived lays payload fields over
 * default text and passes title, body and url to showNotification. That method first makes sure
 * the channel exists, then wraps an Intent for MainActivity that carries the url in a
 * PendingIntent. It posts the notification only if POST_NOTIFICATIONS is granted, and tapping it
 * hands the url to MainActivity as the "url" extra.
 */
package com.solvomex.bbithms;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseService extends FirebaseMessagingService {

    private static final String TAG          = "FCM_SERVICE";
    /**
     * The builder in showNotification and createNotificationChannel both use this ID, so they must
     * stay equal for posts on Android 8.0+ to land in the channel created here.
     */
    private static final String CHANNEL_ID   = "bbithms_channel";
    private static final String CHANNEL_NAME = "Campus HMS Notifications";

    // ─────────────────────────────────────────────
    // CALLED WHEN DEVICE RECEIVES NEW FCM TOKEN
    // Token is saved locally and the device is
    // subscribed to a topic
    // ─────────────────────────────────────────────
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.d(TAG, "🔑 New FCM Token received");

        // Save token locally
        SharedPreferences prefs = getSharedPreferences("APP_PREF", MODE_PRIVATE);
        // apply() writes in the background without blocking, and each new token overwrites the
        // previous value under the same key.
        prefs.edit().putString("fcm_token", token).apply();

        // Subscribe to "all_users" topic
        FirebaseMessaging.getInstance()
                .subscribeToTopic("all_users")
                .addOnCompleteListener(task -> {
                    // A failed subscription is only logged; nothing here retries it, so it is
                    // attempted again only the next time onNewToken runs.
                    if (task.isSuccessful())
                        Log.d("FCM_TOPIC", "Subscribed to all_users topic");
                    else
                        Log.e("FCM_TOPIC", "Subscription failed");
                });
    }

    // ─────────────────────────────────────────────
    // CALLED WHEN NOTIFICATION RECEIVED
    // ─────────────────────────────────────────────
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "📩 Message received from: " + remoteMessage.getFrom());

        // Default values
        String title = "Campus HMS Update";
        String body  = "You have a new announcement";
        String url   = "https://portal.example/announcements"; // default open page

        // Get from notification payload
        if (remoteMessage.getNotification() != null) {
            // Each field falls back on its own: a message with a title but no body shows the sent
            // title with the default body.
            if (remoteMessage.getNotification().getTitle() != null)
                title = remoteMessage.getNotification().getTitle();
            if (remoteMessage.getNotification().getBody() != null)
                body = remoteMessage.getNotification().getBody();
        }

        // Get target url from data payload
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Data payload: " + remoteMessage.getData());
            // Only the "url" key replaces the default; other data keys are logged but otherwise
            // ignored.
            if (remoteMessage.getData().containsKey("url"))
                url = remoteMessage.getData().get("url");
        }

        // Show the notification
        showNotification(title, body, url);
    }

    // ─────────────────────────────────────────────
    // BUILD AND SHOW NOTIFICATION
    // Uses NotificationCompat for backward compat
    // ─────────────────────────────────────────────
    private void showNotification(String title, String message, String url) {
        createNotificationChannel();

        // Intent to open MainActivity with specific URL
        Intent intent = new Intent(this, MainActivity.class);
        // Together these flags reuse a MainActivity already on top, delivering this intent to it,
        // and clear any activities stacked above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", url);

        // FLAG_UPDATE_CURRENT would overwrite the "url" extra of any matching PendingIntent, and
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        flags |= PendingIntent.FLAG_IMMUTABLE;
        // The time-based request code keeps PendingIntents from different messages distinct, so
        // each notification opens its own url.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, (int) System.currentTimeMillis(), intent, flags);

        // Notification sound - default system sound
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setVibrate(new long[]{0, 250, 250, 250})
                .setLights(0xFF0000FF, 1000, 1000)
                .setColor(Color.parseColor("#4f8ef7"));

        // Check notification permission
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // The notification has already been built at this point, but without the permission
            // the message is dropped with only this warning.
            Log.w(TAG, "POST_NOTIFICATIONS permission not granted");
            return;
        }

        // Use timestamp as notification ID so multiple notifications can stack
        int notifId = (int) System.currentTimeMillis();
        NotificationManagerCompat.from(this).notify(notifId, builder.build());
    }

    // ─────────────────────────────────────────────
    // CREATE NOTIFICATION CHANNEL
    // Required for Android 8.0+
    // ─────────────────────────────────────────────
    private void createNotificationChannel() {
        // Below API 26 the builder's priority, sound, vibration and lights apply directly; from
        // API 26 on, the channel's settings govern instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Campus Hostel Management System Notifications");
            channel.enableLights(true);
            channel.setLightColor(0xFF0000FF);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{0, 250, 250, 250});
            channel.setShowBadge(true);
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel whose ID already exists does not change its importance or other
            // behaviour settings, so calling this before every post is harmless.
            if (manager != null) manager.createNotificationChannel(channel);
        }
    }
}
