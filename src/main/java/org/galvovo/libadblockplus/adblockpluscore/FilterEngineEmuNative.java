/*
 * Implements FilterEngineNative for the emulated filter engine. Every interface call takes a
 * platform pointer, resolves the platform in PlatformEmuNative, takes its filter engine and
 * forwards to the FilterEngineEmu method of the same name. Engines are created by ctor, which
 * stores each one in a PointerObjectMap and returns its key, and they are released by dtor, which
 * removes and disposes them. Keys in that map, reached through getOrThrow, form a separate space
 * from the platform pointers the interface methods receive.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import com.roxiemobile.androidcommons.diagnostics.Guard;

import java.util.List;

import org.galvovo.libadblockplus.Disposable;
import org.galvovo.libadblockplus.Filter;
import org.galvovo.libadblockplus.FilterEngine;
import org.galvovo.libadblockplus.JsValue;
import org.galvovo.libadblockplus.Subscription;

public final class FilterEngineEmuNative implements FilterEngineNative {

    // Singleton
    // ------------------------------------------------------------------------

    static FilterEngineEmuNative shared() {
        // Holder idiom: the instance is built when the JVM first initialises SingletonHolder,
        // which happens on the first call and makes creation thread-safe.
        return FilterEngineEmuNative.SingletonHolder.SHARED_INSTANCE;
    }

    // Storage of objects
    // ------------------------------------------------------------------------

    private final PointerObjectMap<FilterEngineEmu> mMap;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    private FilterEngineEmuNative() {
        // Prevent direct instantiation
        mMap = new PointerObjectMap<>();
    }

    // ------------------------------------------------------------------------
    // Storage of pointers
    // ------------------------------------------------------------------------

    FilterEngineEmu getOrThrow(long ptr) {
        // Looks up by the key returned from ctor, not by a platform pointer.
        return mMap.getOrThrow(ptr);
    }

    // ------------------------------------------------------------------------
    // Implements FilterEngineNative
    // ------------------------------------------------------------------------

    // TODO Do not intercept here all the calls to the implementation object of the FilterEngineEmu class in the future

    @Override
    public String getAcceptableAdsSubscriptionURL(long ptr) {
        // The ptr here is a platform pointer; getFilterEngineOrThrow maps it to that platform's
        // engine.
        return getFilterEngineOrThrow(ptr).getAcceptableAdsSubscriptionURL();
    }

    @Override
    public String getAllowedConnectionType(long ptr) {
        return getFilterEngineOrThrow(ptr).getAllowedConnectionType();
    }

    @Override
    public Filter getFilter(long ptr, String feature) {
        return getFilterEngineOrThrow(ptr).getFilter(feature);
    }

    @Override
    public List<String> getElementHidingSelectors(long ptr, String domainString, boolean privilege) {
        return getFilterEngineOrThrow(ptr).getElementHidingSelectors(domainString, privilege);
    }

    @Override
    public List<FilterEngine.EmulationSelector> getElementHidingEmulationSelectors(long ptr, String domainString) {
        return getFilterEngineOrThrow(ptr).getElementHidingEmulationSelectors(domainString);
    }

    @Override
    public List<Filter> getListedFilters(long ptr) {
        return getFilterEngineOrThrow(ptr).getListedFilters();
    }

    @Override
    public List<Subscription> fetchAvailableSubscriptions(long ptr) {
        return getFilterEngineOrThrow(ptr).fetchAvailableSubscriptions();
    }

    @Override
    public List<Subscription> getListedSubscriptions(long ptr) {
        return getFilterEngineOrThrow(ptr).getListedSubscriptions();
    }

    @Override
    public Subscription getSubscription(long ptr, String id) {
        return getFilterEngineOrThrow(ptr).getSubscription(id);
    }

    @Override
    public JsValue getPref(long ptr, String id) {
        return getFilterEngineOrThrow(ptr).getPref(id);
    }

    @Override
    public boolean isAcceptableAdsEnabled(long ptr) {
        return getFilterEngineOrThrow(ptr).isAcceptableAdsEnabled();
    }

    @Override
    public boolean isDocumentWhitelisted(long ptr, String url, List<String> parentFrameUrls, String contentType) {
        return getFilterEngineOrThrow(ptr).isDocumentWhitelisted(url, parentFrameUrls, contentType);
    }

    @Override
    public boolean isElemhideWhitelisted(long ptr, String url, List<String> parentFrameUrls, String contentType) {
        return getFilterEngineOrThrow(ptr).isElemhideWhitelisted(url, parentFrameUrls, contentType);
    }

    @Override
    public boolean isFirstRun(long ptr) {
        return getFilterEngineOrThrow(ptr).isFirstRun();
    }

    @Override
    public boolean isGenericblockWhitelisted(long ptr, String url, List<String> parentFrameUrls, String contentType) {
        return getFilterEngineOrThrow(ptr).isGenericblockWhitelisted(url, parentFrameUrls, contentType);
    }

    @Override
    public Filter matches(long ptr, String url, FilterEngine.ContentType[] contentTypes, List<String> parentFrameUrls, String documentUrl, boolean stopAfterFirstMatch) {
        // All arguments are forwarded, but the emulated engine decides only from url and the last
        // parent frame URL.
        return getFilterEngineOrThrow(ptr).matches(url, contentTypes, parentFrameUrls, documentUrl, stopAfterFirstMatch);
    }

    @Override
    public String getHostFromURL(long ptr, String url) {
        // This is a plain URI host extraction, with the engine lookup serving only to reach the
        // method.
        return getFilterEngineOrThrow(ptr).getHostFromURL(url);
    }

    @Override
    public void showNextNotification(long ptr, String id) {
        getFilterEngineOrThrow(ptr).showNextNotification(id);
    }

    @Override
    public void removeFilterChangeCallback(long ptr) {
        getFilterEngineOrThrow(ptr).removeFilterChangeCallback();
    }

    @Override
    public void removeShowNotificationCallback(long ptr) {
        getFilterEngineOrThrow(ptr).removeShowNotificationCallback();
    }

    @Override
    public void setAcceptableAdsEnabled(long ptr, boolean enabled) {
        getFilterEngineOrThrow(ptr).setAcceptableAdsEnabled(enabled);
    }

    @Override
    public void setAllowedConnectionType(long ptr, String type) {
        getFilterEngineOrThrow(ptr).setAllowedConnectionType(type);
    }

    @Override
    public void setFilterChangeCallback(long ptr, long callback) {
        getFilterEngineOrThrow(ptr).setFilterChangeCallback(callback);
    }

    @Override
    public void setPref(long ptr, String id, long value) {
        getFilterEngineOrThrow(ptr).setPref(id, value);
    }

    @Override
    public void setShowNotificationCallback(long ptr, long callback) {
        getFilterEngineOrThrow(ptr).setShowNotificationCallback(callback);
    }

    @Override
    public void updateFiltersAsync(long ptr, String id) {
        getFilterEngineOrThrow(ptr).updateFiltersAsync(id);
    }

    @Override
    public long getNativePtr(long ptr) {
        return getFilterEngineOrThrow(ptr).getNativePtr();
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    private FilterEngineEmu getFilterEngineOrThrow(long ptr) {
        // Resolves the platform by pointer and then its engine. A platform whose filter engine is
        // null is rejected by Guard here rather than failing later in the delegated call.
        FilterEngineEmu object = PlatformEmuNative.shared().getOrThrow(ptr).getFilterEngine();
        Guard.notNull(object, "`object` is null");
        return object;
    }

    // Implementation of Functor
    // -------------------------

    long ctor(long ptr) {
        // The pointer argument goes into the new engine. The returned value is the map key, which
        // callers must keep to reach or destroy the engine.
        FilterEngineEmu result = new FilterEngineEmu(ptr);
        return mMap.put(result);
    }

    void dtor(long ptr) {
        // The engine is removed before it is disposed, so it can no longer be looked up during
        // disposal. When the map gives back null, nothing is disposed.
        Disposable object = mMap.remove(ptr);
        if (object != null) {
            object.dispose();
        }
    }

    // Singleton Helper
    // ----------------

    private static class SingletonHolder {
        private static final FilterEngineEmuNative SHARED_INSTANCE =
                new FilterEngineEmuNative();
    }
}
