/*
 * Builds a platform and sets up its JS engine and then its filter engine, in that order, keeping
 * the filter engine for lookups. matches turns a request into a filter's text or null.
 * getElementHidingSelectors passes straight through.
 */
package org.galvovo.libadblockplus.android;

import org.galvovo.libadblockplus.AppInfo;
import org.galvovo.libadblockplus.Filter;
import org.galvovo.libadblockplus.FilterEngine;
import org.galvovo.libadblockplus.Platform;

import java.util.Collections;
import java.util.List;

/**
 * The ad-block engine of the app: a platform with its filter engine.
 */
public final class AdblockEngine {

    private static final FilterEngine.ContentType[] CONTENT_TYPES = { FilterEngine.ContentType.OTHER };

    private final Platform mPlatform;
    private final FilterEngine mFilterEngine;

    AdblockEngine(String basePath) {
        // No log system, file system or HTTP client is given; only basePath reaches the native
        // constructor.
        mPlatform = new Platform(null, null, null, basePath);
        mPlatform.setUpJsEngine(AppInfo.builder().build());
        mPlatform.setUpFilterEngine(null);
        mFilterEngine = mPlatform.getFilterEngine();
    }

    /**
     * @return The text of the filter that blocks the url, or null when it passes.
     */
    public String matches(String url, String referrer) {
        // A referrer becomes the single parent frame url; a null referrer gives an empty list.
        final List<String> parentFrameUrls = (referrer == null)
                ? Collections.<String>emptyList() : Collections.singletonList(referrer);

        final Filter filter = mFilterEngine.matches(url, CONTENT_TYPES, parentFrameUrls);
        if (filter == null) {
            return null;
        }
        // The finally block disposes the filter even when asString throws, so its native value is
        // released on every path.
        try {
            return filter.asString();
        } finally {
            filter.dispose();
        }
    }

    public List<String> getElementHidingSelectors(String domain) {
        return mFilterEngine.getElementHidingSelectors(domain);
    }

    /**
     * Package-private so that only code in this package, such as AdblockEngineProvider.release,
     * can tear the engine down.
     */
    void dispose() {
        mPlatform.dispose();
    }
}
