/*
 * Holds one web resource request as a fixed value object behind WebResourceRequestAdapter: URL,
 * main-frame flag, redirect flag, gesture flag, method and headers. It can be built from a bare
 * URL string with default values, from explicit values, or by copying an Android
 * WebResourceRequest. Headers are wrapped read-only, and a null map becomes an empty one, so
 * getRequestHeaders never returns null.
 */
package org.galvovo.libadblockplus.android.webview.plugins;

import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

public final class SimpleWebResourceRequestAdapter implements WebResourceRequestAdapter
{

    private final Uri mUrl;

    private final boolean mIsForMainFrame;

    private final boolean mIsRedirect;

    private final boolean mHasGesture;

    private final String mMethod;

    /**
     * Never null, because every constructor puts an empty map in place of a null one.
     * unmodifiableMap wraps the map rather than copying it, so later changes to the caller's map
     * still show here.
     */
    private final Map<String, String> mRequestHeaders;

    public SimpleWebResourceRequestAdapter(final String url)
    {
        // Defaults for a bare URL: not the main frame, not a redirect, no gesture, method
        // "UNKNOWN" and no headers.
        this(url, false, false, false, "UNKNOWN", null);
    }

    public SimpleWebResourceRequestAdapter(final String url,
                                           final boolean isForMainFrame,
                                           final boolean isRedirect,
                                           final boolean hasGesture,
                                           final String method,
                                           final Map<String, String> requestHeaders)
    {
        mUrl = Uri.parse(url);
        mIsForMainFrame = isForMainFrame;
        mIsRedirect = isRedirect;
        mHasGesture = hasGesture;
        mMethod = method;
        mRequestHeaders = requestHeaders != null ?
            Collections.unmodifiableMap(requestHeaders) :
            Collections.<String, String>emptyMap();
    }

    public SimpleWebResourceRequestAdapter(final WebResourceRequest sourceWebResourceRequest)
    {
        mUrl = sourceWebResourceRequest.getUrl();
        mIsForMainFrame = sourceWebResourceRequest.isForMainFrame();
        // WebResourceRequest.isRedirect exists only from API 24 (N). The short-circuit stops it
        // being called on older devices, which report false.
        mIsRedirect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && sourceWebResourceRequest.isRedirect();
        mHasGesture = sourceWebResourceRequest.hasGesture();
        mMethod = sourceWebResourceRequest.getMethod();
        final Map<String, String> headers = sourceWebResourceRequest.getRequestHeaders();
        mRequestHeaders = headers != null ?
            Collections.unmodifiableMap(headers) :
            Collections.<String, String>emptyMap();
    }

    @Override
    public Uri getUrl()
    {
        return mUrl;
    }

    @Override
    public boolean isForMainFrame()
    {
        return mIsForMainFrame;
    }

    @Override
    public boolean isRedirect()
    {
        return mIsRedirect;
    }

    @Override
    public boolean hasGesture()
    {
        return mHasGesture;
    }

    @Override
    public String getMethod()
    {
        return mMethod;
    }

    @Override
    public Map<String, String> getRequestHeaders()
    {
        return mRequestHeaders;
    }
}
