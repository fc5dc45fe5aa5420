/*
 * Hosts the web portal in one WebView and swaps it for an offline panel when there is no network
 * or the main page fails to load. Every load goes through loadPage, which records the URL in
 * currentUrl before checking connectivity. Retry can therefore request the same page again,
 * whether the earlier attempt was blocked offline or failed inside the WebView. The page comes
 * from the intent's "url" extra, falling back to HOME_URL, both at creation and when a new intent
 * arrives. The WebViewClient callbacks show and hide the progress bar around each page load.
 */
package com.solvomex.bbithms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Used whenever the intent carries no "url" extra, as with a plain launch.
     */
    private static final String HOME_URL = "https://portal.example/";

    // Views
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Shown in place of webView by showOffline; loadPage hides it again only when a load actually
     * goes ahead.
     */
    private View offlineLayout;

    // The page last asked for, which Retry loads again
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        offlineLayout = findViewById(R.id.offlineLayout);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            // Only a failure of the main page reaches this form of the callback.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Leaves currentUrl unchanged, so Retry reloads the page that failed.
                showOffline();
            }
        });

        // The lambda reads currentUrl at click time, not when the listener is set, so Retry
        // follows the latest page asked for.
        findViewById(R.id.btnRetry).setOnClickListener(v -> loadPage(currentUrl));

        // Runs only after the views are bound and the client is installed, because loadPage
        // touches offlineLayout and webView.
        loadPage(urlFrom(getIntent()));
    }

    // ─────────────────────────────────────────────
    // A notification tapped while this activity is on top
    // (CLEAR_TOP | SINGLE_TOP) arrives here
    // ─────────────────────────────────────────────
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent instead of the one that created the
        // activity.
        setIntent(intent);
        loadPage(urlFrom(intent));
    }

    private String urlFrom(Intent intent) {
        // A null intent and a missing extra both lead to HOME_URL.
        String url = intent != null ? intent.getStringExtra("url") : null;
        return url != null ? url : HOME_URL;
    }

    private void loadPage(String url) {
        // Stored before the connectivity check, so an attempt made while offline still leaves
        // Retry pointing at this page.
        currentUrl = url;
        if (!isOnline()) {
            showOffline();
            return;
        }
        // Undoes an earlier showOffline; without it the panel would stay in front after a
        // successful retry.
        offlineLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    private void showOffline() {
        // The progress bar is hidden as well, so it does not stay visible next to the offline
        // panel.
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.VISIBLE);
    }

    private boolean isOnline() {
        // A missing ConnectivityManager counts as offline, and so do no active network and a
        // network that is not connected.
        ConnectivityManager cm = getSystemService(ConnectivityManager.class);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
