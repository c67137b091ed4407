/*
 * A website serves one zip that replaces the blacklisted hosts list, and the test waits until a
 * listener hears of a change. It then checks the request path, that the downloaded list replaces
 * the bundled one, and that a list absent from the zip still comes from the bundle.
 */
package org.galvovo.libadblockplus.android.network;

import static org.junit.Assert.assertEquals;

import com.velsatro.webbrowser.Host;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.galvovo.libadblockplus.adblockpluscore.R;
import org.galvovo.libadblockplus.adblockpluscore.internal.VendorAssetsProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start downloads vendor_assets.zip from the website and its lists replace the bundled ones. */
@RunWith(RobolectricTestRunner.class)
public class VendorAssetsUpdateTest {

    /**
     * Static, so the server and its queued response exist before the test runs and are shared by
     * the whole class.
     */
    private static final MockWebServer WEBSITE = new MockWebServer();

    @BeforeClass
    public static void startWebsite() throws Exception {
        final Map<String, String> files = new HashMap<>();
        files.put("adblock/url/blacklisted_hosts.txt", "! downloaded\ntracker.example.net\n");
        // The response is queued before the server starts, so the first request the app makes gets
        // this zip.
        WEBSITE.enqueue(new MockResponse().setHeader("ETag", "\"v1\"")
                .setBody(new Buffer().write(Host.vendorAssetsZip(files))));
        WEBSITE.start(Host.WEBSITE_PORT);
    }

    @AfterClass
    public static void stopWebsite() throws Exception {
        WEBSITE.shutdown();
    }

    @Test
    public void downloadedListsReplaceTheBundledOnes() throws Exception {
        final AtomicInteger changes = new AtomicInteger();
        final VendorAssetsProvider.VendorAssetsListener listener = changes::incrementAndGet;
        VendorAssetsProvider.shared().addListener(listener);

        Host.runUntil(() -> changes.get() > 0);

        // takeRequest returns the first request the server received, which is the download the app
        // made on start.
        assertEquals("/dreamland/webbrowser/vendor_assets.zip", WEBSITE.takeRequest().getPath());
        // The file's "! downloaded" line is not in the result; only the host line is.
        assertEquals(Collections.singletonList("tracker.example.net"),
                VendorAssetsProvider.shared().getUrlFilters(R.id.adblock__blacklisted_hosts));
        // A list the zip lacks is read from the bundled assets again.
        assertEquals(Arrays.asList("/ads/", "/banners/"),
                VendorAssetsProvider.shared().getUrlFilters(R.id.adblock__blacklisted_paths));
    }
}
