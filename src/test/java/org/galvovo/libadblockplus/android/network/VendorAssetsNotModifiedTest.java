/*
 * Writes a zip with a one-host blacklist to the loader's local file in the no-backup folder and
 * has the website answer 304. After waiting for a listener call, the provider must list the kept
 * host. This shows the local copy was read when the server reported no change.
 */
package org.galvovo.libadblockplus.android.network;

import static org.junit.Assert.assertEquals;

import com.velsatro.webbrowser.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.galvovo.libadblockplus.adblockpluscore.R;
import org.galvovo.libadblockplus.adblockpluscore.internal.VendorAssetsProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A 304 from the website on a later start serves the vendor_assets.zip kept from the earlier download. */
@RunWith(RobolectricTestRunner.class)
public class VendorAssetsNotModifiedTest {

    private final MockWebServer mWebsite = new MockWebServer();

    @After
    public void stopWebsite() throws Exception {
        mWebsite.shutdown();
    }

    @Test
    public void notModifiedServesTheKeptZip() throws Exception {
        // The file name comes from the loader itself, so the test writes exactly where the loader
        // reads.
        final File kept = new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(),
                VendorAssetsLoader.shared().nameOfLocalFile());
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), Host.vendorAssetsZip(
                Collections.singletonMap("adblock/url/blacklisted_hosts.txt", "kept.example.net\n")));
        // A 304 response carries no body, so the lists can only come from the kept file.
        mWebsite.enqueue(new MockResponse().setResponseCode(304));
        mWebsite.start(Host.WEBSITE_PORT);
        final AtomicInteger changes = new AtomicInteger();
        final VendorAssetsProvider.VendorAssetsListener listener = changes::incrementAndGet;
        VendorAssetsProvider.shared().addListener(listener);

        Host.runUntil(() -> changes.get() > 0);

        assertEquals(Collections.singletonList("kept.example.net"),
                VendorAssetsProvider.shared().getUrlFilters(R.id.adblock__blacklisted_hosts));
        // The website is asked exactly once.
        assertEquals(1, mWebsite.getRequestCount());
    }
}
