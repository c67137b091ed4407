/*
 * Builds MainActivity before each test, reads the toolbar's menu, and checks the Intent each item
 * starts. Share and Submit feedback go through choosers, and VPN settings starts
 * VpnSettingsActivity. About starts AboutActivity, which is then built from that Intent to read
 * its labels. select does the shared step of selecting an item and taking the next started Intent
 * from the shadow.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.velsatro.webbrowser.R;
import com.velsatro.webbrowser.activity.AboutActivity;
import com.velsatro.webbrowser.activity.VpnSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The menu's items: Share, Submit feedback, About and VPN settings. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private MainActivity mActivity;
    private Menu mMenu;

    @Before
    public void openMenu() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so work the activity posted during setup has run before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        mMenu = ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void shareOpensAChooserWithTheAppLink() {
        final Intent chooser = select(R.id.menu__share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // endsWith allows text before the app link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(mActivity.getString(R.string.application_link)));
    }

    @Test
    public void submitFeedbackOpensAMailChooser() {
        final Intent chooser = select(R.id.menu__submit_feedback);
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // For a mailto URI the scheme-specific part is the address itself.
        assertEquals(mActivity.getString(R.string.submit_feedback_email), mail.getData().getSchemeSpecificPart());
        assertEquals(mActivity.getString(R.string.submit_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        final Intent intent = select(R.id.menu__about);
        // AboutActivity gets the started Intent as its launch Intent, so its extras are what
        // MainActivity put there.
        final AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Web Browser", ((TextView) about.findViewById(R.id.label_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.label_version)).getText().toString());
    }

    @Test
    public void vpnSettingsOpens() {
        assertEquals(VpnSettingsActivity.class.getName(), select(R.id.menu__vpn_settings).getComponent().getClassName());
    }

    /**
     * Gives null if the item started nothing, so the callers' checks would fail on it.
     */
    private Intent select(int itemId) {
        mActivity.onOptionsItemSelected(mMenu.findItem(itemId));
        return shadowOf(mActivity).getNextStartedActivity();
    }
}
