/*
 * Checks MainActivity under Robolectric by reading ShadowWebView's record of the last loaded URL
 * and the visibility of the progress bar, WebView and offline panel. No real page loads here, so
 * the test calls the WebViewClient callbacks by hand through the shadow. The first test covers the
 * url extra, the progress toggling and a new intent. The second turns the shadowed active network
 * off and on to drive the offline panel and the Retry button.
 */
package com.solvomex.bbithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Builds an explicit intent, so buildActivity sees the same "url" extra a notification tap
     * supplies.
     */
    private static Intent withUrl(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url", url);
    }

    @Test
    public void portalShowsTheGivenPageWithProgressAndTakesNewPages() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, withUrl("https://portal.example/rooms")).setup();
        MainActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        View progress = activity.findViewById(R.id.progressBar);
        // setup() has already run onCreate, so the page from the extra has been requested.
        assertEquals("https://portal.example/rooms", web.getLastLoadedUrl());

        WebViewClient client = web.getWebViewClient();
        // A null favicon is enough here, because onPageStarted only shows the progress bar.
        client.onPageStarted(webView, "https://portal.example/rooms", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, "https://portal.example/rooms");
        assertEquals(View.GONE, progress.getVisibility());

        // Reaches onNewIntent on the same activity, so web still belongs to its WebView.
        controller.newIntent(withUrl("https://portal.example/fees"));
        assertEquals("https://portal.example/fees", web.getLastLoadedUrl());

        // Built with no "url" extra, so urlFrom falls back to HOME_URL.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://portal.example/",
                shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void offlinePanelShowsWithoutNetworkOrOnPageErrorAndRetryReloads() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        // Kept before it is cleared, so the test can restore connectivity later with the same
        // object.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // With no active network isOnline returns false, and loadPage shows the offline panel
        // instead of loading.
        connectivity.setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                withUrl("https://portal.example/rooms")).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        View offline = activity.findViewById(R.id.offlineLayout);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // Nothing was loaded, yet currentUrl already holds the page, which the Retry clicks below
        // depend on.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.btnRetry).performClick();
        // Still offline, so Retry only shows the panel again.
        assertEquals(View.VISIBLE, offline.getVisibility());

        connectivity.setActiveNetworkInfo(online);
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Retry reloads the page first asked for, not the home page.
        assertEquals("https://portal.example/rooms", shadowOf(webView).getLastLoadedUrl());

        // Calls the four-argument form of onReceivedError, the one MainActivity overrides; the
        // handler ignores the arguments, so they only need to be plausible.
        shadowOf(webView).getWebViewClient().onReceivedError(webView,
                WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
                "https://portal.example/rooms");
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
    }
}
