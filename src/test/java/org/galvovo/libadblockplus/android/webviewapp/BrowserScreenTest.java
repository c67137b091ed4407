/*
 * Checks that MainActivity's toolbar tracks its web view. onPageStarted sets the URL label, swaps
 * the refresh icon for stop and starts progress; onPageFinished reverses that and sets back and
 * forward from the history. Refresh, home, the back button and the back key then act on the web
 * view. The test builds the shadow's history with pushEntryToHistory before each step that reads
 * it.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velsatro.webbrowser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The browser screen's controls follow the web view. */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreenTest {

    @Test
    public void controlsFollowTheWebView() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WebView webView = activity.findViewById(R.id.main_webview);
        final ShadowWebView shadow = shadowOf(webView);
        final WebViewClient client = shadow.getWebViewClient();
        final ImageButton back = activity.findViewById(R.id.toolbar_back);
        final ImageButton forward = activity.findViewById(R.id.main_btn_forward);
        final ImageButton reload = activity.findViewById(R.id.toolbar_refresh);
        final String website = activity.getString(R.string.website_link);
        final String page = website + "page.html";

        // A secure page loads nothing over plain connections.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // A second page starts loading (the host keeps the history): URL label, stop button and
        // progress bar.
        webView.loadUrl(page);
        // Two entries with the page last make canGoBack true and canGoForward false, as the checks
        // after onPageFinished expect.
        shadow.pushEntryToHistory(website);
        shadow.pushEntryToHistory(page);
        client.onPageStarted(webView, page, null);
        assertEquals(page, ((TextView) activity.findViewById(R.id.toolbar_url)).getText().toString());
        assertEquals(R.drawable.ic_stop, shadowOf(reload.getDrawable()).getCreatedFromResId());
        assertTrue(activity.isProgressStarted());
        // This click comes while the stop icon shows; nothing is asserted on it.
        reload.performClick();

        client.onPageFinished(webView, page);
        assertEquals(R.drawable.ic_refresh, shadowOf(reload.getDrawable()).getCreatedFromResId());
        assertFalse(activity.isProgressStarted());
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());

        // Refresh reloads the current page; home goes back to the website.
        reload.performClick();
        assertEquals(page, shadow.getLastLoadedUrl());
        activity.findViewById(R.id.toolbar_home).performClick();
        assertEquals(website, shadow.getLastLoadedUrl());
        // Pushed by hand like the earlier entries, so the back steps below have an entry to walk.
        shadow.pushEntryToHistory(website);

        // The back button and the back key walk the history; with none left, back leaves.
        back.performClick();
        // The shadow counts goBack calls: the button and the back key each make one.
        assertEquals(1, shadow.getGoBackInvocations());
        activity.onBackPressed();
        assertEquals(2, shadow.getGoBackInvocations());
        // Empties the history so the next back press has nothing to go back to and finishes the
        // activity.
        while (webView.canGoBack()) {
            webView.goBack();
        }
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
