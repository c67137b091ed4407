/*
 * Runs the app's start under Robolectric. The manifest's Application has run onCreate before the
 * test, which checks its effects (adblock initialised, VPN notification channel present), then
 * builds MainActivity and checks that it loads the website link. It plays the host's part by
 * calling onPageStarted and onPageFinished itself, then prints what the screen shows and draws the
 * window into target/start.png using native graphics.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velsatro.webbrowser.R;

import java.io.File;
import java.io.FileOutputStream;

import org.galvovo.libadblockplus.android.settings.AdblockHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * The app's start, the README's way to start the app: the manifest's Application, then the
 * launcher activity; the host's part (the looper, the page load callbacks) is done here. It prints
 * what the screen shows and writes the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void appStartsAndShowsTheWebsite() throws Exception {
        final Application application = Application.instance();
        assertNotNull("Application.onCreate ran", application);
        assertTrue(AdblockHelper.get().isInit());
        final NotificationManager notifications = application.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(application.getString(R.string.vpn_notification_channel_id)));

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so work MainActivity posted during setup has run before the load is checked.
        shadowOf(Looper.getMainLooper()).idle();

        final WebView webView = activity.findViewById(R.id.main_webview);
        final ShadowWebView shadowWebView = shadowOf(webView);
        final String website = activity.getString(R.string.website_link);
        assertEquals(website, shadowWebView.getLastLoadedUrl());

        // The host's part: the page starts and finishes loading.
        shadowWebView.getWebViewClient().onPageStarted(webView, website, null);
        shadowWebView.getWebViewClient().onPageFinished(webView, website);
        shadowOf(Looper.getMainLooper()).idle();

        final TextView url = activity.findViewById(R.id.toolbar_url);
        assertEquals(website, url.getText().toString());

        System.out.println("Screen: URL label \"" + url.getText() + "\", web view loads " + shadowWebView.getLastLoadedUrl());
        final View root = activity.getWindow().getDecorView();
        // Math.max keeps a zero-sized window from failing: createBitmap throws for a width or
        // height of 0, so at least 1 by 1 is drawn.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the test run's working directory; the target folder
        // must already exist or the stream cannot be opened.
        final File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: window written to " + png.getAbsolutePath());
    }
}
