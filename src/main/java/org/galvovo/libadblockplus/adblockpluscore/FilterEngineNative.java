/*
 * Declares the native filter-engine calls, each keyed by the platform pointer that a FilterEngine
 * holds. FilterEngine calls matches with documentUrl null and stopAfterFirstMatch false. It calls
 * getElementHidingSelectors with privilege false. Results that hold native values come back as
 * wrapper objects such as Filter, JsValue and Subscription.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import java.util.List;
import org.galvovo.libadblockplus.Filter;
import org.galvovo.libadblockplus.FilterEngine;
import org.galvovo.libadblockplus.JsValue;
import org.galvovo.libadblockplus.Subscription;

/**
 * The native layer behind the FilterEngine class; FilterEngineEmuNative emulates it.
 */
public interface FilterEngineNative {

    String getAcceptableAdsSubscriptionURL(long ptr);

    String getAllowedConnectionType(long ptr);

    Filter getFilter(long ptr, String feature);

    /**
     * Returns the CSS selectors to hide on the given domain; FilterEngine reaches this call
     * through AdblockEngine with the host of a finished page.
     */
    List<String> getElementHidingSelectors(long ptr, String domainString, boolean privilege);

    List<FilterEngine.EmulationSelector> getElementHidingEmulationSelectors(long ptr, String domainString);

    List<Filter> getListedFilters(long ptr);

    List<Subscription> fetchAvailableSubscriptions(long ptr);

    List<Subscription> getListedSubscriptions(long ptr);

    Subscription getSubscription(long ptr, String id);

    JsValue getPref(long ptr, String id);

    boolean isAcceptableAdsEnabled(long ptr);

    boolean isDocumentWhitelisted(long ptr, String url, List<String> parentFrameUrls, String contentType);

    boolean isElemhideWhitelisted(long ptr, String url, List<String> parentFrameUrls, String contentType);

    boolean isFirstRun(long ptr);

    boolean isGenericblockWhitelisted(long ptr, String url, List<String> parentFrameUrls, String contentType);

    /**
     * Returns the filter that matches the request, which the caller must dispose, or null when
     * nothing matches; AdblockEngine turns a referrer into the single entry of parentFrameUrls.
     */
    Filter matches(long ptr, String url, FilterEngine.ContentType[] contentTypes, List<String> parentFrameUrls, String documentUrl, boolean stopAfterFirstMatch);

    String getHostFromURL(long ptr, String url);

    void showNextNotification(long ptr, String id);

    void removeFilterChangeCallback(long ptr);

    void removeShowNotificationCallback(long ptr);

    void setAcceptableAdsEnabled(long ptr, boolean enabled);

    void setAllowedConnectionType(long ptr, String type);

    void setFilterChangeCallback(long ptr, long callback);

    void setPref(long ptr, String id, long value);

    void setShowNotificationCallback(long ptr, long callback);

    void updateFiltersAsync(long ptr, String id);

    long getNativePtr(long ptr);
}
