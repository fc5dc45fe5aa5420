/*
 * Tests the app's push service through the lookup FCM itself uses: the manifest is queried for the
 * messaging event action. A service that is renamed or not registered therefore fails here. Each
 * test calls the service callbacks directly and checks their visible effects. For onNewToken these
 * are a saved token and a log line. For onMessageReceived they are the posted notification's
 * channel, texts and tap intent, as recorded by Robolectric's shadows. Notification permission is
 * granted inside each test, and the third test shows that nothing is posted without it.
 */
package com.solvomex.bbithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseServiceTest {

    /**
     * JUnit builds a new instance for each test and Robolectric gives each test a fresh
     * application, so these fields never carry notifications or preferences from one test to
     * another.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /** The service that the manifest registers for FCM's messaging event, as FCM finds it. */
    private FirebaseMessagingService messagingService() throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // get(0) throws if no service is registered for the action; if several match, the first
        // one is used.
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        // setupService creates the service and runs its onCreate, as the system does before
        // delivering a callback.
        return Robolectric.setupService(Class.forName(name).asSubclass(FirebaseMessagingService.class));
    }

    @Test
    public void newTokenIsSavedAndTopicSubscribed() throws Exception {
        messagingService().onNewToken("token-123");
        // Runs anything the service posted to the main looper before the checks, since posted work
        // does not run on its own here.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("token-123",
                app.getSharedPreferences("APP_PREF", 0).getString("fcm_token", null));
        // Matches the whole message exactly, so rewording the log line breaks this test.
        assertTrue(ShadowLog.getLogsForTag("FCM_TOPIC").stream()
                .anyMatch(log -> log.msg.equals("Subscribed to all_users topic")));
    }

    @Test
    public void messageIsShownAndItsTapOpensTheGivenPage() throws Exception {
        // Without this grant nothing is posted, as the third test shows.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        messagingService().onMessageReceived(new RemoteMessage("/topics/all_users",
                new RemoteMessage.Notification("Mess menu", "Dinner moves to 8 pm"),
                Collections.singletonMap("url", "https://portal.example/mess")));

        Notification shown = onlyNotification();
        assertEquals("bbithms_channel", shown.getChannelId());
        // Looks the channel up by id to check the importance it was created with.
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                manager.getNotificationChannel("bbithms_channel").getImportance());
        assertEquals("Mess menu", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dinner moves to 8 pm", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent wrapped in the PendingIntent, which is what a tap
        // delivers.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://portal.example/mess", tap.getStringExtra("url"));
    }

    @Test
    public void messageWithoutPayloadUsesDefaultsAndNothingShowsWithoutPermission()
            throws Exception {
        FirebaseMessagingService service = messagingService();
        // Has no notification payload and no url in its data, so both texts and the tap's page
        // must come from defaults.
        RemoteMessage bare = new RemoteMessage("/topics/all_users", null,
                Collections.singletonMap("room", "B-12"));

        service.onMessageReceived(bare);
        // The first delivery is dropped, not held back: after the grant, onlyNotification finds
        // exactly one notification, the one from the second delivery.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(bare);
        Notification shown = onlyNotification();
        assertEquals("Campus HMS Update", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a new announcement", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("https://portal.example/announcements",
                shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("url"));
    }

    private Notification onlyNotification() {
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Exactly one notification must have been posted; a duplicate or a missing post fails
        // here.
        assertEquals(1, all.size());
        return all.get(0);
    }
}
