/*
 * Fills the about screen's two labels: the application name from resources, and the version string
 * formatted with Application.versionName().
 */
package com.velsatro.webbrowser.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.velsatro.webbrowser.R;

import org.galvovo.libadblockplus.android.webviewapp.Application;

/**
 * Shows the application's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no labels to
        // fill.
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.label_app_name)).setText(R.string.application_name);
        ((TextView) findViewById(R.id.label_version)).setText(getString(R.string.about__version, Application.versionName()));
    }
}
