/*
 * Shows an animated splash screen, then opens MainActivity 1200 ms after onCreate and passes along
 * the launch intent's extras. onCreate sets up the status bar and asks for notification permission
 * on Android 13 and later. It then starts Firebase setup and a topic subscription on a separate
 * thread, binds the views and schedules staggered animations. Every delayed step, navigation
 * included, is posted to one main-looper Handler, and onDestroy clears that Handler's queue. Each
 * view is null-checked before it is animated, so the layout can leave any of them out.
 */
package com.solvomex.bbithms;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class SplashActivity extends AppCompatActivity {

    /**
     * Log tag used only for the Firebase setup failure message.
     */
    private static final String TAG = "FCM_DEBUG";

    /**
     * Main-looper handler shared by navigation and every delayed animation step, so one
     * removeCallbacksAndMessages call in onDestroy cancels them all.
     */
    private final Handler splashHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted once, 1200 ms after onCreate.
     */
    private Runnable navigateRunnable;

    // Views
    private View blob1, blob2, blob3;
    private View ring1, ring2;
    private View logoCard, shimmerLine;
    private TextView appName, tagline, collegeName, versionText;
    private LinearLayout dotsLoader;
    private View dot1, dot2, dot3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Light status bar with dark icons
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Opaque light colour (alpha byte FF); the light-status-bar flag above gives dark icons so
        // they stay readable on it.
        getWindow().setStatusBarColor(0xFFF0F4F8);

        setContentView(R.layout.activity_splash);

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Tiramisu). No permission
        // result callback is overridden here, so the splash carries on whatever the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }

        // Run heavy tasks in background thread
        new Thread(() -> {
            // Errors are caught and logged so a failure does not crash this thread. Navigation
            // does not wait for this work to finish.
            try {
                FirebaseApp.initializeApp(this);
                // Subscribes this device to the "all_users" messaging topic.
                FirebaseMessaging.getInstance().subscribeToTopic("all_users");
            } catch (Exception e) {
                Log.e(TAG, "Firebase init error: " + e.getMessage());
            }
        }).start();

        initViews();
        startAnimations();

        navigateRunnable = () -> {
            // Skips navigation if the activity is already finishing or destroyed, so MainActivity
            // is not started from a dead splash.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            Intent intent = new Intent(this, MainActivity.class);
            if (getIntent() != null) {
                if (getIntent().getExtras() != null) {
                    // Forwards every extra, such as data from a tapped notification, to
                    // MainActivity.
                    intent.putExtras(getIntent().getExtras());
                }
                // "url" is already among the extras copied above; this copies it again as a
                // string.
                if (getIntent().hasExtra("url")) {
                    intent.putExtra("url", getIntent().getStringExtra("url"));
                }
            }

            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Removes the splash from the back stack, so Back from MainActivity does not return
            // here.
            finish();
        };

        // Some animations outlast this delay. The second ring pulse is posted at 300 ms plus 400
        // ms, so it starts at 700 ms and runs 500 + 400 ms, ending at 1600 ms. The
        // isFinishing/isDestroyed guards cover that case.
        splashHandler.postDelayed(navigateRunnable, 1200);
    }

    private void initViews() {
        blob1 = findViewById(R.id.blob1);
        blob2 = findViewById(R.id.blob2);
        blob3 = findViewById(R.id.blob3);
        ring1 = findViewById(R.id.ring1);
        ring2 = findViewById(R.id.ring2);
        logoCard = findViewById(R.id.logoCard);
        appName = findViewById(R.id.splash_title);
        tagline = findViewById(R.id.splash_tagline);
        collegeName = findViewById(R.id.splash_college);
        versionText = findViewById(R.id.splash_version);
        dotsLoader = findViewById(R.id.dotsLoader);
        dot1 = findViewById(R.id.dot1);
        dot2 = findViewById(R.id.dot2);
        dot3 = findViewById(R.id.dot3);
        shimmerLine = findViewById(R.id.shimmerLine);
    }

    /**
     * Timeline from onCreate: blobs at 50/100/150 ms, logo at 50 ms, text lines at 150/250/350 ms,
     * rings at 300 ms, shimmer at 400 ms, dots at 500 ms and version at 600 ms. Views are animated
     * to alpha 1 and translation 0, so their hidden starting state must come from the layout.
     */
    private void startAnimations() {
        animateBlobFadeIn(blob1, 50, 0.10f);
        animateBlobFadeIn(blob2, 100, 0.08f);
        animateBlobFadeIn(blob3, 150, 0.08f);

        if (logoCard != null) {
            logoCard.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setStartDelay(50)
                    .setDuration(500)
                    .setInterpolator(new OvershootInterpolator(1.2f))
                    .start();
        }

        if (appName != null) {
            appName.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay(150)
                    .setDuration(400)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }

        if (tagline != null) {
            tagline.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay(250)
                    .setDuration(400)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }

        if (collegeName != null) {
            collegeName.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setStartDelay(350)
                    .setDuration(400)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }

        // These handler delays count from now. The ViewPropertyAnimator start delays above are
        // scheduled separately.
        splashHandler.postDelayed(this::animateShimmerLine, 400);

        splashHandler.postDelayed(() -> {
            if (dotsLoader != null) {
                dotsLoader.animate().alpha(1f).setDuration(200).start();
                startDotsBounce();
            }
        }, 500);

        splashHandler.postDelayed(() -> {
            if (versionText != null) {
                versionText.animate().alpha(1f).setDuration(200).start();
            }
        }, 600);

        splashHandler.postDelayed(this::startPulseRings, 300);
    }

    /**
     * Fades only to a partial alpha (for example 0.10), so the blobs stay faint in the background.
     */
    private void animateBlobFadeIn(View blob, long delay, float targetAlpha) {
        if (blob == null) {
            return;
        }
        blob.animate()
                .alpha(targetAlpha)
                .setStartDelay(delay)
                .setDuration(600)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    private void animateShimmerLine() {
        if (shimmerLine == null) {
            return;
        }

        // Grows the width from 0 to 100 dp in pixels; at a density of 2.75 that is 275 px.
        ValueAnimator widthAnim = ValueAnimator.ofInt(0, dpToPx(100));
        widthAnim.setDuration(400);
        widthAnim.setInterpolator(new DecelerateInterpolator());
        widthAnim.addUpdateListener(anim -> {
            int w = (int) anim.getAnimatedValue();
            // Writes the new width straight into the layout params, then calls requestLayout so
            // the width change takes effect.
            if (shimmerLine.getLayoutParams() != null) {
                shimmerLine.getLayoutParams().width = w;
                shimmerLine.requestLayout();
            }
        });
        widthAnim.start();
    }

    /**
     * Staggers the dots by 150 ms. Each dot bounces once; the animation does not loop.
     */
    private void startDotsBounce() {
        animateDot(dot1, 0);
        animateDot(dot2, 150);
        animateDot(dot3, 300);
    }

    private void animateDot(View dot, long startDelay) {
        if (dot == null) {
            return;
        }

        // Scales only Y, so each dot stretches vertically by half its height and then returns.
        ObjectAnimator scaleUp = ObjectAnimator.ofFloat(dot, "scaleY", 1f, 1.5f);
        scaleUp.setDuration(200);
        scaleUp.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(dot, "scaleY", 1.5f, 1f);
        scaleDown.setDuration(200);
        scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet bounceSet = new AnimatorSet();
        bounceSet.play(scaleUp);
        // after() starts the shrink when the grow ends, so each bounce takes 400 ms. The third
        // dot, delayed 300 ms, finishes 700 ms after startDotsBounce.
        bounceSet.play(scaleDown).after(scaleUp);
        bounceSet.setStartDelay(startDelay);
        bounceSet.start();
    }

    private void startPulseRings() {
        pulseRing(ring1, 0);
        pulseRing(ring2, 400);
    }

    /**
     * One pulse per ring. The ring grows from scale 0.8 (transparent) to 1.2 at alpha 0.15, then
     * expands to 1.4 while fading back to 0.
     */
    private void pulseRing(View ring, long delay) {
        if (ring == null) {
            return;
        }

        Runnable pulseRunnable = () -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Resets the starting state directly, so each pulse begins from the same scale and
            // alpha whatever the layout set.
            ring.setAlpha(0f);
            ring.setScaleX(0.8f);
            ring.setScaleY(0.8f);

            ring.animate()
                    .alpha(0.15f)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator())
                    .withEndAction(() -> {
                        // The end action can fire after navigation has begun, so the lifecycle
                        // check is repeated before the second phase starts.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        ring.animate()
                                .alpha(0f)
                                .scaleX(1.4f)
                                .scaleY(1.4f)
                                .setDuration(400)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .start();
                    })
                    .start();
        };

        splashHandler.postDelayed(pulseRunnable, delay);
    }

    /**
     * Rounds to the nearest pixel; 1 dp at density 1.5 gives 1.5, which rounds to 2.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    protected void onDestroy() {
        if (splashHandler != null) {
            // A null token removes every pending runnable and message, including navigateRunnable
            // and any animation step not yet started.
            splashHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
