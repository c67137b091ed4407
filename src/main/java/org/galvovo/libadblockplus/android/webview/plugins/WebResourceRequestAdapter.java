package org.galvovo.libadblockplus.android.webview.plugins;

import android.net.Uri;

import java.util.Map;

/**
 * A web view's resource request as the plugins see it.
 */
public interface WebResourceRequestAdapter
{
    /**
     * The same getters as android.webkit.WebResourceRequest, one for one.
     */
    Uri getUrl();

    boolean isForMainFrame();

    boolean isRedirect();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
