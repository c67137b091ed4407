/*
 * Reads the applications wrapper from the launching intent and marks each app as open when the
 * package manager has a launch intent for its id. The apps are shown in a list. A click either
 * starts the app or opens its release link with ACTION_VIEW so it can be installed.
 */
package com.velsatro.webbrowser.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.velsatro.webbrowser.R;
import com.velsatro.webbrowser.adapters.OurOtherAppsAdapter;
import com.velsatro.webbrowser.models.ApplicationModel;
import com.velsatro.webbrowser.models.ApplicationViewModel;
import com.velsatro.webbrowser.models.ApplicationsWrapperModel;

import java.util.List;

import org.galvovo.libadblockplus.android.webviewapp.MainActivity;

/**
 * Lists the other applications of the configuration: an installed one opens, another one opens
 * its release link to be installed.
 */
public class OurOtherAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_other_apps);

        // Expects the wrapper under MainActivity.APPLICATION_KEY; without that extra, wrapper is
        // null and the next line fails.
        final ApplicationsWrapperModel wrapper = getIntent().getParcelableExtra(MainActivity.APPLICATION_KEY);
        final List<ApplicationViewModel> apps = Stream.of(wrapper.getApplications())
                .map(app -> new ApplicationViewModel(launchIntentFor(app) != null, app))
                .toList();

        final RecyclerView list = findViewById(R.id.list_apps);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new OurOtherAppsAdapter(apps, this::onAppClick));
    }

    private void onAppClick(ApplicationViewModel model) {
        final ApplicationModel app = model.getApplication();
        // isOpen was fixed when the list was built, so the launch intent is looked up again here
        // rather than kept from onCreate.
        startActivity(model.isOpen()
                ? launchIntentFor(app)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(app.getRelease().getLink().toString())));
    }

    private Intent launchIntentFor(ApplicationModel app) {
        final PackageManager packageManager = getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; that null is what marks an app as not open.
        return packageManager.getLaunchIntentForPackage(app.getId());
    }
}
