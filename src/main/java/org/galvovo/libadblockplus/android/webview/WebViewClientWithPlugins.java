/*
 * Runs plugins in the order they were added. For a resource request, the first non-null response
 * wins and later plugins are skipped; if no plugin answers, the default handling applies. On page
 * finish, every plugin runs after the base class. The plugin list is copy-on-write because
 * requests arrive on a background thread while plugins may be added from another thread.
 */
package org.galvovo.libadblockplus.android.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.galvovo.libadblockplus.android.webview.plugins.SimpleWebResourceRequestAdapter;
import org.galvovo.libadblockplus.android.webview.plugins.WebResourceRequestAdapter;

/**
 * A web view client whose plugins see each resource request first and each finished page.
 */
public class WebViewClientWithPlugins extends WebViewClient {

    public interface Plugin {
        /**
         * @return The response that replaces the request's, or null to let it go on.
         */
        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequestAdapter request);

        void onPageFinished(WebView view, String url);
    }

    private final List<Plugin> mPlugins = new CopyOnWriteArrayList<>();

    public void addPlugin(Plugin plugin) {
        // A plugin already in the list is not added again, so setting the same client on a view
        // twice does not run its plugin twice per request.
        if (!mPlugins.contains(plugin)) {
            mPlugins.add(plugin);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // One adapter wraps the request and is shared by every plugin that sees it.
        final WebResourceRequestAdapter adapter = new SimpleWebResourceRequestAdapter(request);
        for (Plugin plugin : mPlugins) {
            final WebResourceResponse response = plugin.shouldInterceptRequest(view, adapter);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        for (Plugin plugin : mPlugins) {
            plugin.onPageFinished(view, url);
        }
    }
}
