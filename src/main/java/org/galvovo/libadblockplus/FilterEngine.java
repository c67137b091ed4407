package org.galvovo.libadblockplus;

import java.util.List;

import org.galvovo.libadblockplus.adblockpluscore.FilterEngineNative;

/**
 * The filter engine of a platform; the native layer finds it by the platform's pointer.
 */
public final class FilterEngine {

    public enum ContentType {
        OTHER
    }

    /**
     * Part of the native API; the emulated engine answers none, so it has no members.
     */
    public static final class EmulationSelector {
    }

    /**
     * This is shared by every engine, so setNative must run before the first call or these methods
     * throw NullPointerException.
     */
    private static FilterEngineNative sNative;

    private final long mPlatformPtr;

    public static void setNative(FilterEngineNative filterEngineNative) {
        sNative = filterEngineNative;
    }

    /**
     * Platform.getFilterEngine builds the engine after ensureFilterEngine, sharing the platform's
     * pointer.
     */
    FilterEngine(long platformPtr) {
        mPlatformPtr = platformPtr;
    }

    /**
     * @return The filter that blocks the request, which the caller disposes, or null.
     */
    public Filter matches(String url, ContentType[] contentTypes, List<String> parentFrameUrls) {
        return sNative.matches(mPlatformPtr, url, contentTypes, parentFrameUrls, null, false);
    }

    public List<String> getElementHidingSelectors(String domain) {
        return sNative.getElementHidingSelectors(mPlatformPtr, domain, false);
    }
}
