/*
 * Tests the launcher activity without naming it: its class comes from the manifest's launch
 * intent, to which url and room extras are added. With the Choreographer paused, the looper clock
 * moves only through idle. The test can then check that nothing has started at 1199 ms, and that
 * MainActivity starts with both extras and the splash finishes just after 1200 ms. It also checks
 * that permission is requested only when it is missing and that destroying the splash early drops
 * the delayed start. The topic subscription is logged from another thread, so the test waits for
 * it in real time.
 */
package com.solvomex.bbithms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void frameByFrame() {
        // Animation frames then advance the clock only as the test idles it.
        ShadowChoreographer.setPaused(true);
    }

    /** Starts the manifest's launcher activity as a tap on the icon does, with extra data. */
    private ActivityController<? extends Activity> launch() throws Exception {
        // The extras added here let the tests check that the splash passes them on unchanged.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("url", "https://portal.example/rooms");
        intent.putExtra("room", "B-12");
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launcherSplashOpensMainActivityWithItsExtrasAfter1200ms() throws Exception {
        // Granted before launch, so the splash has no reason to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity activity = launch().get();
        ShadowActivity splash = shadowOf(activity);
        assertNull(splash.getLastRequestedPermission());

        // One millisecond short of the delay; peekNextStartedActivity checks that nothing has
        // started, and it leaves the record in place.
        idle(1199);
        assertNull(splash.peekNextStartedActivity());
        // A pending layout pass holds posted steps until the next frame, 16 ms at most.
        idle(17);

        Intent next = splash.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://portal.example/rooms", next.getStringExtra("url"));
        assertEquals("B-12", next.getStringExtra("room"));
        // The splash must finish itself, so going back does not return to it.
        assertTrue(activity.isFinishing());

        // Firebase is set up off the UI thread, which subscribes to the "all_users" topic.
        long deadline = System.currentTimeMillis() + 5000;
        // Polls wall-clock time in 20 ms steps for up to 5 s, because idling the looper does not
        // advance work on another thread.
        while (!subscribedToAllUsers() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(subscribedToAllUsers());
    }

    private static boolean subscribedToAllUsers() {
        // Only a debug-level line that ends with the topic name counts.
        return ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .anyMatch(log -> log.type == Log.DEBUG && log.msg.endsWith("topic all_users"));
    }

    @Test
    public void splashAsksForPermissionAndStartsNothingWhenDestroyedEarly() throws Exception {
        // Launched without the grant, so the splash asks for notification permission during setup.
        ActivityController<? extends Activity> controller = launch();
        ShadowActivity splash = shadowOf(controller.get());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                splash.getLastRequestedPermission().requestedPermissions);

        // Destroyed at 600 ms, halfway through the 1200 ms delay, then idled well past it to show
        // the delayed start never runs.
        idle(600);
        controller.pause().stop().destroy();
        idle(2000);

        // The permission prompt is the only activity started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                splash.getNextStartedActivity().getAction());
        // A second read returns null, so no MainActivity intent was recorded after the prompt.
        assertNull(splash.getNextStartedActivity());
    }
}
