/*
 * Serves a configuration marked optional with version 2.0 and checks what MainActivity does once
 * it is downloaded. The Our other apps item becomes visible, and an update dialog offers Remind me
 * later on its positive button and the APK download through ACTION_VIEW on its negative one. The
 * item then starts OurOtherAppsActivity with a list that leaves this app out.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.velsatro.webbrowser.Host;
import com.velsatro.webbrowser.R;
import com.velsatro.webbrowser.activity.OurOtherAppsActivity;
import com.velsatro.webbrowser.models.ApplicationsWrapperModel;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The downloaded configuration shows "Our other apps" and offers the optional update. */
@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {

    private final MockWebServer mWebsite = new MockWebServer();

    /**
     * Shuts the server down so its fixed port is free for other tests.
     */
    @After
    public void stopWebsite() throws Exception {
        mWebsite.shutdown();
    }

    @Test
    public void downloadedConfigShowsOtherAppsAndOptionalUpdate() throws Exception {
        mWebsite.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the configuration path gets a body; any other path gets 404.
                return "/dreamland/webbrowser/production/application_config.json".equals(request.getPath())
                        ? new MockResponse().setBody(Host.config("optional", "2.0"))
                        : new MockResponse().setResponseCode(404);
            }
        });
        mWebsite.start(Host.WEBSITE_PORT);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog shows the downloaded configuration was applied, so the menu is read only
        // after it appears.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        final Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        final MenuItem otherApps = menu.findItem(R.id.menu__our_other_apps);

        assertTrue(otherApps.isVisible());
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remind me later", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // For an optional update the negative button downloads, the opposite of a forced update,
        // where it is hidden and the positive one downloads.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://localhost:8479/browser.apk", download.getDataString());

        // This app is left out of the list that "Our other apps" gets.
        activity.onOptionsItemSelected(otherApps);
        final Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(OurOtherAppsActivity.class.getName(), list.getComponent().getClassName());
        // The list travels as a Parcelable extra under MainActivity.APPLICATION_KEY; one entry,
        // com.example.other, is left once this app is removed.
        final ApplicationsWrapperModel apps = list.getParcelableExtra(MainActivity.APPLICATION_KEY);
        assertEquals(1, apps.getApplications().size());
        assertEquals("com.example.other", apps.getApplications().get(0).getId());
    }
}
