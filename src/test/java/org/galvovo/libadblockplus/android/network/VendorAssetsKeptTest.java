/*
 * Serves a body that is not a zip on the website port and waits for the loader's first log entry.
 * It then checks that the failure is logged as a zip error, that no listener hears of a change,
 * that the bundled blacklisted hosts stay in place, and that only one request was made.
 */
package org.galvovo.libadblockplus.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velsatro.webbrowser.Host;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.galvovo.libadblockplus.adblockpluscore.R;
import org.galvovo.libadblockplus.adblockpluscore.internal.VendorAssetsProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A broken vendor_assets.zip from the website changes nothing and ends the update. */
@RunWith(RobolectricTestRunner.class)
public class VendorAssetsKeptTest {

    private final MockWebServer mWebsite = new MockWebServer();

    @After
    public void stopWebsite() throws Exception {
        mWebsite.shutdown();
    }

    @Test
    public void brokenZipKeepsTheLists() throws Exception {
        mWebsite.enqueue(new MockResponse().setBody("not a zip"));
        // The app's links point at this fixed port, so the loader reaches this server.
        mWebsite.start(Host.WEBSITE_PORT);
        final AtomicInteger changes = new AtomicInteger();
        final VendorAssetsProvider.VendorAssetsListener listener = changes::incrementAndGet;
        VendorAssetsProvider.shared().addListener(listener);

        // The first entry under the loader's tag marks the end of the attempt.
        Host.runUntil(() -> !ShadowLog.getLogsForTag("VendorAssetsLoader").isEmpty());

        assertTrue(ShadowLog.getLogsForTag("VendorAssetsLoader").get(0).throwable instanceof org.zeroturnaround.zip.ZipException);
        assertEquals(0, changes.get());
        assertEquals(Arrays.asList("doubleclick.net", "googlesyndication.com", "adservice.google.com"),
                VendorAssetsProvider.shared().getUrlFilters(R.id.adblock__blacklisted_hosts));
        // A single request means the failure is not retried.
        assertEquals(1, mWebsite.getRequestCount());
    }
}
