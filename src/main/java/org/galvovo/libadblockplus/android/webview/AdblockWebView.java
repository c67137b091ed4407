/*
 * Attaches an ad-block plugin to any WebViewClientWithPlugins set as this view's client. For each
 * resource request, the plugin asks the provider's engine for a matching filter and answers a
 * match with an empty text/plain response. After each page finishes, it injects a style sheet that
 * hides the elements named by the selectors for the page's host. Without a provider, set by
 * setProvider and cleared by dispose, the plugin lets everything through.
 */
package org.galvovo.libadblockplus.android.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.roxiemobile.androidcommons.util.CollectionUtils;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.json.JSONObject;

import org.galvovo.libadblockplus.android.AdblockEngine;
import org.galvovo.libadblockplus.android.AdblockEngineProvider;
import org.galvovo.libadblockplus.android.webview.plugins.WebResourceRequestAdapter;

/**
 * A web view that blocks the requests the ad-block engine matches and hides the page elements its
 * selectors name. It blocks through a WebViewClientWithPlugins set as its client.
 */
public class AdblockWebView extends WebView {

    private static final String TAG = AdblockWebView.class.getSimpleName();

    /**
     * Volatile because shouldInterceptRequest runs on a background thread while setProvider and
     * dispose run on the UI thread; each callback reads the field once into a local, so a
     * concurrent dispose cannot null it mid-call.
     */
    private volatile AdblockEngineProvider mEngineProvider;
    private boolean mDebugMode;

    private final WebViewClientWithPlugins.Plugin mAdblockPlugin = new WebViewClientWithPlugins.Plugin() {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequestAdapter request) {
            final AdblockEngineProvider provider = mEngineProvider;
            if (provider == null) {
                return null;
            }
            final String url = request.getUrl().toString();
            // getEngine builds the engine on first use, so the first intercepted request bears its
            // setup cost; a Referer header, if present, becomes the parent frame url.
            final String filter = provider.getEngine().matches(url, request.getRequestHeaders().get("Referer"));
            if (filter == null) {
                return null;
            }
            if (mDebugMode) {
                Log.d(TAG, "Blocked " + url + " by " + filter);
            }
            // The request gets an empty body in place of the real resource, so the page still
            // receives a response.
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            final AdblockEngineProvider provider = mEngineProvider;
            if (provider == null) {
                return;
            }
            final AdblockEngine engine = provider.getEngine();
            // For a url without a host, getHost returns null, and that null goes on to the engine.
            final List<String> selectors = engine.getElementHidingSelectors(Uri.parse(url).getHost());
            if (CollectionUtils.isNotEmpty(selectors)) {
                // onPageFinished runs on the UI thread, which is where evaluateJavascript has to
                // be called.
                evaluateJavascript(hidingScript(selectors), null);
            }
        }
    };

    public AdblockWebView(Context context) {
        super(context);
    }

    public AdblockWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProvider(AdblockEngineProvider provider) {
        mEngineProvider = provider;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // A client of any other class is set without the plugin, so nothing is blocked or hidden
        // through it.
        if (client instanceof WebViewClientWithPlugins) {
            ((WebViewClientWithPlugins) client).addPlugin(mAdblockPlugin);
        }
        super.setWebViewClient(client);
    }

    /**
     * Stops blocking and releases the engine; then runs disposeCallback, if any.
     */
    public void dispose(Runnable disposeCallback) {
        final AdblockEngineProvider provider = mEngineProvider;
        // The field is cleared before release, so callbacks that start after this point skip the
        // engine.
        mEngineProvider = null;
        if (provider != null) {
            provider.release();
        }
        if (disposeCallback != null) {
            disposeCallback.run();
        }
    }

    /**
     * A script that adds to the page a style sheet hiding every element the selectors match.
     */
    static String hidingScript(List<String> selectors) {
        // For example, selectors "#ad" and ".banner" give "#ad, .banner { display: none
        // !important; }".
        final String css = TextUtils.join(", ", selectors) + " { display: none !important; }";
        // JSONObject.quote escapes quotes and line breaks so the CSS forms one JS string literal;
        // documentElement is used when the page has no head element.
        return "(function() { var style = document.createElement('style'); style.textContent = "
                + JSONObject.quote(css) + "; (document.head || document.documentElement).appendChild(style); })();";
    }
}
