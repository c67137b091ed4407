/*
 * Checks that a configuration already on disk is applied as the activity starts, before any
 * network answer: its FORCE update dialog hides the negative button and stays open after the
 * positive one starts the download. The mock website answers 304 to every .json path and 404
 * otherwise, while storage holds a different configuration. If a 304 were handled as a failure and
 * storage were read, the cached file or the dialog would change, so both are checked after the
 * requests.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.velsatro.webbrowser.Host;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The remote configuration's cached copy comes at once, a FORCE update can't be put off, a 304 keeps the copy. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCachedTest {

    @Rule
    public final TemporaryFolder mStorage = new TemporaryFolder();

    private final MockWebServer mWebsite = new MockWebServer();

    /**
     * Shuts the server down after each test so its fixed port is free again.
     */
    @After
    public void stopWebsite() throws Exception {
        mWebsite.shutdown();
    }

    @Test
    public void cachedForceUpdateIsShownAtOnceAndKeptOn304() throws Exception {
        mWebsite.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(request.getPath().endsWith(".json") ? 304 : 404);
            }
        });
        mWebsite.start(Host.WEBSITE_PORT);
        // Storage holds another configuration: a 304 taken for a plain failure would bring it in.
        Host.storeConfig(mStorage.getRoot(), Host.config("optional", "3.0"));
        // The cached copy is written before the activity is built, since it is expected at once.
        final File cached = localCopy();
        cached.getParentFile().mkdirs();
        final String config = Host.config("force", "2.0");
        Files.write(cached.toPath(), config.getBytes(StandardCharsets.UTF_8));

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://localhost:8479/browser.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue("a forced update stays on screen", dialog.isShowing());

        // Waits for at least two requests, then sleeps and idles so the app's handling of the 304
        // answers reaches the main thread before the checks.
        Host.runUntil(() -> mWebsite.getRequestCount() >= 2);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(config, new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The path the app is expected to cache under: the first eight hex digits of the MD5 of the
     * website URL, a colon and the storage URL, in application_config-<digits>.json under the
     * no-backup files folder.
     */
    private static File localCopy() {
        final String website = "http://localhost:8479/dreamland/webbrowser/production/application_config.json";
        final String storage = "gs://webbrowser-storage/webbrowser/production/application_config.json";
        final String hash = new String(Hex.encodeHex(DigestUtils.md5(website + ":" + storage))).substring(0, 8);
        return new File(Application.instance().getNoBackupFilesDir(), "downloaded_files/application_config-" + hash + ".json");
    }
}
