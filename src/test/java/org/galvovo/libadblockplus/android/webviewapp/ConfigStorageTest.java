/*
 * The website answers 404 to everything, so the configuration comes from the storage folder. That
 * copy's version is one space, and MainActivity logs an ERROR whose throwable says version is
 * empty and shows no dialog.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.velsatro.webbrowser.Host;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** A remote config that fails validation is logged and changes nothing; when the website fails, storage serves. */
@RunWith(RobolectricTestRunner.class)
public class ConfigStorageTest {

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    private final MockWebServer mWebsite = new MockWebServer();

    /**
     * Frees the fixed port after the test.
     */
    @After
    public void stopWebsite() throws Exception {
        mWebsite.shutdown();
    }

    @Test
    public void invalidConfigIsLoggedAndStorageServesWhenTheWebsiteFails() throws Exception {
        mWebsite.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        mWebsite.start(Host.WEBSITE_PORT);
        // A version of a single space fails as empty, so whitespace alone does not count as a
        // version.
        Host.storeConfig(mStorage.getRoot(), Host.config("optional", " "));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until MainActivity logs anything; the first entry under its tag must be the
        // validation error.
        Host.runUntil(() -> !ShadowLog.getLogsForTag("MainActivity").isEmpty());

        final ShadowLog.LogItem error = ShadowLog.getLogsForTag("MainActivity").get(0);
        assertEquals(Log.ERROR, error.type);
        assertEquals("version is empty", error.throwable.getMessage());
        assertNull(ShadowDialog.getLatestDialog());
        // At least one request reached the website, which answered 404.
        assertTrue(mWebsite.getRequestCount() > 0);
    }
}
