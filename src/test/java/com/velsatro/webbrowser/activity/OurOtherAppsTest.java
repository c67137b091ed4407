/*
 * Opens the other-apps screen with the application list parsed from the test configuration, then
 * lays out its list so the rows exist. The first row is this app: it shows its title and size, and
 * its Open action starts the main screen. The second row is not installed: Open is hidden, and its
 * Install action fires a view intent for its release link.
 */
package com.velsatro.webbrowser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.roxiemobile.androidcommons.data.mapper.DataMapper;
import com.velsatro.webbrowser.Host;
import com.velsatro.webbrowser.R;
import com.velsatro.webbrowser.models.ApplicationsWrapperModel;
import com.velsatro.webbrowser.models.FirebaseConfigurationModel;

import java.io.StringReader;

import org.galvovo.libadblockplus.android.webviewapp.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Our other apps: one row per app; an installed app opens, another one's release link opens. */
@RunWith(RobolectricTestRunner.class)
public class OurOtherAppsTest {

    @Test
    public void rowsOpenInstalledAppsAndInstallOthers() {
        final FirebaseConfigurationModel config = DataMapper.fromJson(
                new StringReader(Host.config("optional", "2.0")), FirebaseConfigurationModel.class);
        // The screen reads its list from this extra, wrapped so the list can travel in the intent.
        final Intent intent = new Intent().putExtra(MainActivity.APPLICATION_KEY,
                new ApplicationsWrapperModel(config.getApplications()));
        final OurOtherAppsActivity activity = Robolectric.buildActivity(OurOtherAppsActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.list_apps);
        // A RecyclerView creates no view holders until it is measured and laid out; without these
        // two calls the holder lookups below return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        // This app is installed: it opens.
        final View installed = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Web Browser", ((TextView) installed.findViewById(R.id.title_app)).getText().toString());
        // The configured size of 1572864 bytes is 1572864 / 1048576 = 1.5 MB.
        assertEquals("1.5 MB", ((TextView) installed.findViewById(R.id.size_app)).getText().toString());
        assertEquals(View.GONE, installed.findViewById(R.id.install_app).getVisibility());
        installed.findViewById(R.id.open_app).performClick();
        // Open on the installed app starts the main activity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The other one is not: Install opens its release link.
        final View other = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, other.findViewById(R.id.open_app).getVisibility());
        other.findViewById(R.id.install_app).performClick();
        final Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("http://localhost:8479/com.example.other.apk", install.getDataString());
    }
}
