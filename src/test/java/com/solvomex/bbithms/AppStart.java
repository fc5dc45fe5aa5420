/*
 * Drives one whole user journey in a single Robolectric test and prints what happens instead of
 * asserting it. It launches the app, grants notification permission, lets the splash delay pass,
 * then starts whatever activity the splash asked for. Next it delivers one push message to
 * MyFirebaseService. For every notification posted, it replays the tap intent into the running
 * main activity and prints the page the WebView last loaded. The activity classes come from the
 * intents' components, so the test follows the manifest and the splash's choice.
 */
package com.solvomex.bbithms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host, Robolectric, as a tap on the launcher icon does, then hands the
 * push service one message as FCM would. Run it with the README's start command; its name keeps
 * the test run from picking it up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so the splash's startup
        // work has run before permission is granted.
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        System.out.println("Launched " + splash.getClass().getSimpleName());

        // The user allows notifications at the splash's prompt.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Advances the main looper's clock by 1200 ms so that tasks the splash posted for that
        // time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        // Removes the recorded intent; if the splash started nothing this is null, and
        // activityClass then throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<? extends Activity> main =
                Robolectric.buildActivity(activityClass(next), next).setup();
        WebView webView = main.get().findViewById(R.id.webview);
        System.out.println("On screen: " + main.get().getClass().getSimpleName()
                + " showing " + shadowOf(webView).getLastLoadedUrl());

        // The data's url is what the notification's tap intent is expected to carry as its "url"
        // extra.
        Robolectric.setupService(MyFirebaseService.class).onMessageReceived(new RemoteMessage(
                "/topics/all_users",
                new RemoteMessage.Notification("Hostel notice", "Water supply resumes at 6 pm"),
                Collections.singletonMap("url", "https://portal.example/notices")));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Loops over every posted notification, so a message that posts none prints nothing more.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            System.out.println("Notification: " + shown.extras.get(Notification.EXTRA_TITLE)
                    + " | " + shown.extras.get(Notification.EXTRA_TEXT)
                    + " | tap opens " + tap.getStringExtra("url"));
            // Delivers the tap to the existing activity through onNewIntent, as a CLEAR_TOP |
            // SINGLE_TOP tap would, instead of building a second activity.
            main.newIntent(tap);
            // webView was looked up before the tap and is still the shown view, because the
            // activity is reused.
            System.out.println("After the tap, " + main.get().getClass().getSimpleName()
                    + " shows " + shadowOf(webView).getLastLoadedUrl());
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
        // Throws if the intent has no component, if the class cannot be found, or if the class is
        // not an Activity.
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
