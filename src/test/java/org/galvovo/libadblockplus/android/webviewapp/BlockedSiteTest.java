/*
 * Drives MainActivity's WebViewClient by hand to check when a website error offers VPN settings.
 * An error on another URL, or ERROR_BAD_URL on the website, shows nothing. ERROR_CONNECT on the
 * website opens the unavailable dialog, whose positive button starts VpnSettingsActivity. With the
 * VPN connected, an SSL error on the website adds no dialog. The steps share one test because the
 * last check compares against the earlier dialog.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.AuthMethod;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.velsatro.webbrowser.R;
import com.velsatro.webbrowser.activity.VpnSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A connection or SSL error on the website while the VPN is off leads to VPN settings. */
@RunWith(RobolectricTestRunner.class)
public class BlockedSiteTest {

    @Test
    public void websiteErrorsOfferVpnSettingsOnlyWhileTheVpnIsOff() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final WebView webView = activity.findViewById(R.id.main_webview);
        final WebViewClient client = shadowOf(webView).getWebViewClient();
        final String website = activity.getString(R.string.website_link);

        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://other.example.com/");
        client.onReceivedError(webView, WebViewClient.ERROR_BAD_URL, "bad", website);
        assertNull(ShadowDialog.getLatestDialog());

        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", website);
        // The cast relies on the activity building a support AlertDialog; the object is kept for
        // the identity check at the end.
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_title__website_is_unavailable), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VpnSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the VPN on, an SSL error on the website shows nothing.
        HydraSdk.login(AuthMethod.anonymous(), ignored());
        // HydraSdk sets its logged-in flag inside login itself but posts startVPN's connect to the
        // main looper, which only runs at the idle below; login must come first or connect fails
        // as not authorized.
        HydraSdk.startVPN(new SessionConfig.Builder().build(), ignored());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Application.isVpnConnected());
        // An empty SslErrorHandler is enough because only whether a new dialog appears is checked.
        client.onReceivedSslError(webView, new SslErrorHandler() {},
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), website));
        // Still the earlier dialog, so the SSL error created none.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    private static <T> Callback<T> ignored() {
        return new Callback<T>() {
            @Override public void success(T result) {}
            @Override public void failure(HydraException error) {}
        };
    }
}
