/*
 * Parses the test configuration into FirebaseConfigurationModel and checks three things. The
 * update type is read regardless of case and defaults to OPTIONAL when absent. Malformed values
 * make parsing throw Check.CheckException. The application list comes back intact from a Parcel.
 */
package com.velsatro.webbrowser.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import com.roxiemobile.androidcommons.data.mapper.DataMapper;
import com.roxiemobile.androidcommons.diagnostics.Check;
import com.velsatro.webbrowser.Host;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The configuration's rules: the update type, validation, and the parcel the app list travels in. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void updateTypeIsReadOrDefaultsToOptional() {
        assertEquals(ApplicationUpdateType.FORCE, parse(Host.config("force", "2.0")).getApplicationUpdate().getType());
        // "SKIP" in capitals maps to SKIP, just as "force" in lower case maps to FORCE.
        assertEquals(ApplicationUpdateType.SKIP, parse(Host.config("SKIP", "2.0")).getApplicationUpdate().getType());
        // Removing the type key leaves the update with no type at all.
        final String untyped = Host.config("optional", "2.0").replace("\"type\": \"optional\",", "");
        assertEquals(ApplicationUpdateType.OPTIONAL, parse(untyped).getApplicationUpdate().getType());
    }

    @Test
    public void invalidReleasesAndLinksAreRejected() {
        final String valid = Host.config("optional", "2.0");
        // Each of three breaks throws: a version code of 0, a release link with an ftp scheme, and
        // the other app's icon link reduced to a bare word.
        assertThrows(Check.CheckException.class, () -> parse(valid.replace("\"version_code\": 2", "\"version_code\": 0")));
        assertThrows(Check.CheckException.class, () -> parse(valid.replace("http://localhost:8479/browser.apk", "ftp://x/browser.apk")));
        assertThrows(Check.CheckException.class, () -> parse(valid.replace("http://localhost:8479/com.example.other.png", "icon")));
    }

    @Test
    public void applicationListSurvivesTheParcel() {
        final ApplicationsWrapperModel wrapper = new ApplicationsWrapperModel(parse(Host.config("optional", "2.0")).getApplications());
        final Parcel parcel = Parcel.obtain();
        wrapper.writeToParcel(parcel, 0);
        // Rewinds the parcel so the read starts at the first byte written; without this,
        // createFromParcel would start reading at the end.
        parcel.setDataPosition(0);

        final ApplicationsWrapperModel copy = ApplicationsWrapperModel.CREATOR.createFromParcel(parcel);
        // The lists are compared with equals, so the fresh copies match only if the models compare
        // by content.
        assertEquals(wrapper.getApplications(), copy.getApplications());
    }

    private static FirebaseConfigurationModel parse(String json) {
        return DataMapper.fromJson(new StringReader(json), FirebaseConfigurationModel.class);
    }
}
