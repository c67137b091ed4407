/*
 * Emulates the filter engine in Java: URL matching and element hiding are answered from string
 * lists supplied by VendorAssetsProvider rather than by a rule engine, and several other queries
 * return fixed values. A request enters through the public matches, which takes the last parent
 * frame as referrer and hands off to the private matches. That method first tries the blocking
 * host and path lists, then the allowing lists, and reports a host found in neither through an
 * analytics event and a warning log. A blocking hit becomes a Filter whose pointer is registered
 * with FilterEmuNative.
 */
package org.galvovo.libadblockplus.adblockpluscore;

import android.net.Uri;

import com.annimon.stream.Stream;
import com.velsatro.analytics.Analytics;
import com.velsatro.analytics.AnalyticsEvent;
import com.roxiemobile.androidcommons.diagnostics.Guard;
import com.roxiemobile.androidcommons.logging.Logger;
import com.roxiemobile.androidcommons.util.CollectionUtils;
import com.roxiemobile.androidcommons.util.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import kotlin.NotImplementedError;

import org.galvovo.libadblockplus.Filter;
import org.galvovo.libadblockplus.FilterEngine;
import org.galvovo.libadblockplus.JsValue;
import org.galvovo.libadblockplus.Subscription;
import org.galvovo.libadblockplus.adblockpluscore.internal.VendorAssetsProvider;

final class FilterEngineEmu extends AbstractObjectEmu {

    // Logger tag
    private static final String TAG = FilterEngineEmu.class.getSimpleName();

    /**
     * One list instance is returned to every caller of getElementHidingEmulationSelectors, so all
     * callers receive the same object.
     */
    private static List<FilterEngine.EmulationSelector> EMPTY_EMULATION_SELECTORS_LIST = new ArrayList<>();

    /**
     * Shared by fetchAvailableSubscriptions and getListedSubscriptions, so both hand out this same
     * instance.
     */
    private static List<Subscription> EMPTY_SUBSCRIPTIONS_LIST = new ArrayList<>();

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    FilterEngineEmu(long pointer) {

    }

    // ------------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------------

    String getAcceptableAdsSubscriptionURL() {
        return null;
    }

    String getAllowedConnectionType() {
        // A fixed value that does not depend on any state of this object.
        return "any";
    }

    Filter getFilter(String feature) {
        // TODO Implement
        throw new NotImplementedError();
    }

    List<String> getElementHidingSelectors(String domainString, boolean privilege) {
        // The selector list comes from the vendor asset R.id.adblock__elemhide, so neither the
        // domain nor the privilege flag changes the result.
        return VendorAssetsProvider.shared().getCssSelectors(R.id.adblock__elemhide);
    }

    List<FilterEngine.EmulationSelector> getElementHidingEmulationSelectors(String domainString) {
        return EMPTY_EMULATION_SELECTORS_LIST;
    }

    List<Filter> getListedFilters() {
        // TODO Implement
        throw new NotImplementedError();
    }

    List<Subscription> fetchAvailableSubscriptions() {
        // TODO Implement
        return EMPTY_SUBSCRIPTIONS_LIST;
    }

    List<Subscription> getListedSubscriptions() {
        // TODO Implement
        return EMPTY_SUBSCRIPTIONS_LIST;
    }

    Subscription getSubscription(String id) {
        // TODO Implement
        throw new NotImplementedError();
    }

    JsValue getPref(String id) {
        // TODO Implement
        throw new NotImplementedError();
    }

    boolean isAcceptableAdsEnabled() {
        return false;
    }

    boolean isDocumentWhitelisted(String url, List<String> parentFrameUrls, String contentType) {
        // No document is treated as allowed: all three whitelist checks answer false whatever the
        // URL, frames or content type.
        return false;
    }

    boolean isElemhideWhitelisted(String url, List<String> parentFrameUrls, String contentType) {
        return false;
    }

    boolean isGenericblockWhitelisted(String url, List<String> parentFrameUrls, String contentType) {
        return false;
    }

    boolean isFirstRun() {
        // TODO Implement
        throw new NotImplementedError();
    }

    Filter matches(String url, FilterEngine.ContentType[] contentTypes, List<String> parentFrameUrls,
                   String documentUrl, boolean stopAfterFirstMatch) {

        // The last parent frame is used as the referrer
        String referrer = CollectionUtils.isEmpty(parentFrameUrls) ? null : parentFrameUrls.get(parentFrameUrls.size() - 1);

        // The result depends on url alone, and the referrer only enters the warning message about
        // an unknown host. For frames [a, b] the referrer is b, and a null or empty list gives
        // null.
        return matches(url, referrer);
    }

    String getHostFromURL(String url) {
        Uri uri = Uri.parse(url);
        return ((uri != null) ? uri.getHost() : null);
    }

    void showNextNotification(String id) {
        // TODO Implement
        throw new NotImplementedError();
    }

    void removeFilterChangeCallback() {
        // TODO Implement
        throw new NotImplementedError();
    }

    void removeShowNotificationCallback() {
        // TODO Implement
        throw new NotImplementedError();
    }

    void setAcceptableAdsEnabled(boolean enabled) {
        // TODO Implement
        throw new NotImplementedError();
    }

    void setAllowedConnectionType(String type) {
        // TODO Implement
        throw new NotImplementedError();
    }

    void setFilterChangeCallback(long callback) {
        // TODO Implement
        throw new NotImplementedError();
    }

    void setPref(String id, long value) {
        // TODO Implement
        throw new NotImplementedError();
    }

    void setShowNotificationCallback(long callback) {
        // TODO Implement
        throw new NotImplementedError();
    }

    void updateFiltersAsync(String id) {
        // TODO Implement
        throw new NotImplementedError();
    }

    long getNativePtr() {
        // TODO Implement
        throw new NotImplementedError();
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    private Filter matches(String url, String referrer) {

        // Blocking lists are consulted first. The allowing lists are checked only when nothing
        // blocked, and their answer is used only for reporting, never for the returned Filter.
        Uri uri = Uri.parse(url);

        // Check for blocked hosts
        Filter result = matchAnyFilter(uri, R.id.adblock__blacklisted_hosts, R.id.adblock__blacklisted_paths);

        // Check for unblocked hosts
        if ((result == null) && !anyMatch(uri, R.id.adblock__whitelisted_hosts, R.id.adblock__whitelisted_paths)) {

            // Is unknown host ?
            String host = uri.getAuthority();
            // A URL without an authority, such as a relative path, matches no list and is not
            // reported.
            if (host != null) {
                Analytics.log(AnalyticsEvent.webPageUnexpectedHostEvent(host));
                // UnexpectedHost is never thrown here; it only carries the formatted message and a
                // stack trace into the warning log.
                Logger.w(TAG, new UnexpectedHost(uri, referrer));
            }
        }

        return result;
    }

    /**
     * A list entry matches when it occurs anywhere in the authority, not only when it equals it,
     * so the entry ads.example matches cdn.ads.example.com:443. The path list is searched only
     * when no host entry matched. A URI without an authority gives false.
     */
    private boolean anyMatch(Uri uri, int hostsId, int pathsId) {

        if (uri != null) {
            final String host = uri.getAuthority();
            if (host != null) {

                // Check for the host
                boolean result = Stream.of(VendorAssetsProvider.shared().getUrlFilters(hostsId))
                    .anyMatch(host::contains);

                if (!result) {

                    // Check for the path
                    final String path = uri.buildUpon()
                            .scheme(null)
                            .query(null)
                            .fragment(null)
                            .build().toString();

                    result = Stream.of(VendorAssetsProvider.shared().getUrlFilters(pathsId))
                            .anyMatch(path::contains);
                }

                return result;
            }
        }

        return false;
    }

    /**
     * Uses the same two-stage substring lookup as anyMatch, but keeps the first matching entry in
     * list order so it can become the returned Filter. It returns null when the URI has no
     * authority or no entry matches.
     */
    private Filter matchAnyFilter(Uri uri, int hostsId, int pathsId) {

        Filter result = null;

        if (uri != null) {
            final String host = uri.getAuthority();
            if (host != null) {

                // Check for the host
                String url = Stream.of(VendorAssetsProvider.shared().getUrlFilters(hostsId))
                        .filter(host::contains)
                        .findFirst()
                        .orElse(null);

                // An empty match counts as no match and falls through to the path list.
                if (StringUtils.isEmpty(url)) {

                    // Check for the path
                    final String path = uri.buildUpon()
                            .scheme(null)
                            .query(null)
                            .fragment(null)
                            .build().toString();

                    url = Stream.of(VendorAssetsProvider.shared().getUrlFilters(pathsId))
                            .filter(path::contains)
                            .findFirst()
                            .orElse(null);
                }

                // Only a non-empty matched entry produces a Filter.
                if (StringUtils.isNotEmpty(url)) {

                    // Filter has no public constructor taking a pointer, so it is created via reflection
                    try {
                        // Filter is built through its declared long constructor with accessibility
                        // forced, because the pointer-taking constructor is not reachable
                        // directly.
                        Constructor<Filter> ctor = Filter.class.getDeclaredConstructor(long.class);
                        ctor.setAccessible(true);

                        // Registers the matched entry with FilterEmuNative and receives the
                        // pointer that the new Filter wraps.
                        long ptr = FilterEmuNative.shared().ctor(url);

                        result = ctor.newInstance(ptr);

                    } catch (NoSuchMethodException | IllegalAccessException |
                             InstantiationException | InvocationTargetException exception) {
                        // Reflection failures are rethrown unchecked, so matches declares no
                        // checked exceptions.
                        throw new RuntimeException(exception);
                    }
                }
            }
        }

        return result;
    }

    // ------------------------------------------------------------------------
    // Helper classes
    // ------------------------------------------------------------------------

    private static class UnexpectedHost extends Throwable {

        private UnexpectedHost(Uri link, String referer) {
            super(formatMessage(link, referer));
        }

        // Formatting Utilities
        // --------------------

        private static String formatMessage(Uri link, String referer) {

            // formatMessage requires a non-null link, and Guard rejects null.
            Guard.notNull(link, "`link` is null");

            StringBuilder sb = new StringBuilder();

            // Host
            final String host = link.getAuthority();
            if (StringUtils.isNotEmpty(host)) {
                sb.append("Host: ").append(host).append(", ");
            }

            // Link
            sb.append("Link: ").append(link);

            // Referer
            if (StringUtils.isNotBlank(referer)) {
                sb.append(", Referer: ").append(referer);
            }

            return sb.toString();
        }
    }
}
