/*
 * Starts the main activity, takes its web view and the WebViewClient installed on it, and drives
 * that client directly. Requests go through shouldInterceptRequest as a minimal GET: a non-null
 * response means blocked and null means passed. A host in no list passes, but it is logged to
 * FirebaseAnalytics and warned about by the filter engine. The engine is also queried directly for
 * the entry that matches. A finished page must receive the element-hiding style through evaluated
 * JavaScript.
 */
package org.galvovo.libadblockplus.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsatro.webbrowser.R;

import java.util.Collections;
import java.util.Map;

import org.galvovo.libadblockplus.android.AdblockEngine;
import org.galvovo.libadblockplus.android.settings.AdblockHelper;
import org.galvovo.libadblockplus.android.webviewapp.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The main screen's web view blocks, passes and reports requests, and hides elements. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockingTest {

    private WebView mWebView;
    private WebViewClient mClient;

    @Before
    public void startApp() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mWebView = activity.findViewById(R.id.main_webview);
        // The client the activity installed on the web view, reached through Robolectric's shadow.
        mClient = shadowOf(mWebView).getWebViewClient();
    }

    @Test
    public void requestsAreBlockedPassedOrReported() throws Exception {
        final WebResourceResponse blocked = intercept("https://ad.doubleclick.net/pixel.gif");
        assertNotNull(blocked);
        // A blocked request gets an empty body, so the first read already returns -1.
        assertEquals(-1, blocked.getData().read());
        assertNotNull("a blacklisted path", intercept("http://cdn.example.org/ads/banner.js"));
        // The path /ads/ blocks even on the website's host, which otherwise passes.
        assertNotNull("the blacklist comes before the whitelist", intercept("http://localhost:8479/ads/x.js"));

        assertNull(intercept("http://localhost:8479/style.css"));
        assertNull(intercept("http://cdn.example.org/static/app.js"));
        // Known hosts pass without an analytics entry.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        assertNull(intercept("https://unknown.example.com/app.js"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("unknown.example.com"));
        // The filter engine warns with an exception whose message names the host.
        final ShadowLog.LogItem warning = ShadowLog.getLogsForTag("FilterEngineEmu").get(0);
        assertEquals(Log.WARN, warning.type);
        assertTrue(warning.throwable.getMessage().contains("Host: unknown.example.com"));
    }

    @Test
    public void hostEntriesComeBeforePathEntries() {
        final AdblockEngine engine = AdblockHelper.get().getProvider().getEngine();
        // This URL also contains /ads/, yet the host entry is returned, so host entries are
        // checked first.
        assertEquals("doubleclick.net", engine.matches("https://ad.doubleclick.net/ads/x.js", null));
        assertEquals("/ads/", engine.matches("https://cdn.example.org/ads/x.js", null));
    }

    @Test
    public void finishedPageGetsTheHidingStyle() {
        mClient.onPageFinished(mWebView, "http://localhost:8479/");
        final String script = shadowOf(mWebView).getLastEvaluatedJavascript();
        // The script itself is the assertion message, so a failure shows what was evaluated.
        assertTrue(script, script.contains(".ad-banner, #ads { display: none !important; }"));
    }

    private WebResourceResponse intercept(String url) {
        // A subresource GET with no redirect, gesture or headers, so only the URL varies between
        // calls.
        return mClient.shouldInterceptRequest(mWebView, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }
}
