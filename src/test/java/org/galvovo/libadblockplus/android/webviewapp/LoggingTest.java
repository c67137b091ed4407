/*
 * Checks the logging Application sets up. Logger drops debug lines and sends warnings to logcat,
 * and after Firebase is initialised and onCreate runs again, warnings also reach Crashlytics.
 * CrashlyticsLogger reports a warning as a throwable whose stack no longer starts in the logger.
 * parseHexBinary accepts only whole pairs of hex digits.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.FirebaseApp;
import com.roxiemobile.androidcommons.logging.Logger;

import java.util.List;

import org.galvovo.libadblockplus.android.logging.CrashlyticsLogger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The rules of the start's logging and of its hex key. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void onlyWarningsAndAboveReachLogcat() {
        Logger.d("LoggingTest", "debug");
        Logger.w("LoggingTest", new IllegalStateException("warning"));
        // One entry: the debug line was filtered out.
        assertEquals(1, ShadowLog.getLogsForTag("LoggingTest").size());
        assertEquals("warning", ShadowLog.getLogsForTag("LoggingTest").get(0).throwable.getMessage());
    }

    @Test
    public void withFirebaseConfiguredWarningsAlsoReachCrashlytics() {
        // Firebase is initialised first because onCreate is what the test expects to connect
        // warnings to Crashlytics.
        FirebaseApp.initializeApp(Application.instance());
        Application.instance().onCreate();

        assertEquals(20, Application.instanceId().length());
        Logger.w("LoggingTest", new IllegalStateException("warning"));
        assertEquals(1, ShadowLog.getLogsForTag("LoggingTest").size());
        final List<ShadowLog.LogItem> crashlytics = ShadowLog.getLogsForTag("Crashlytics");
        assertEquals("warning", crashlytics.get(crashlytics.size() - 1).throwable.getMessage());
    }

    @Test
    public void crashlyticsGetsWarningsWithTheLoggersFramesTrimmed() {
        final int before = ShadowLog.getLogsForTag("Crashlytics").size();
        // A null tag drops the warning: the Crashlytics count is unchanged.
        new CrashlyticsLogger().w(null, "dropped");
        assertEquals(before, ShadowLog.getLogsForTag("Crashlytics").size());

        new CrashlyticsLogger().w("Tag", "message");
        final List<ShadowLog.LogItem> crashlytics = ShadowLog.getLogsForTag("Crashlytics");
        final Throwable reported = crashlytics.get(crashlytics.size() - 1).throwable;
        assertEquals("Tag: message", reported.getMessage());
        // A stack taken in this method keeps the comparison independent of how deep the runner
        // calls the test.
        final StackTraceElement[] full = new Throwable().getStackTrace();
        assertEquals(full.length - 3, reported.getStackTrace().length);
        assertNotEquals(CrashlyticsLogger.class.getName(), reported.getStackTrace()[0].getClassName());
    }

    @Test
    public void hexKeysAreParsedStrictly() {
        // "0aFf" gives 0x0A and 0xFF: two digits per byte, either case; "111" fails on odd length
        // and "0g" on a non-hex digit.
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, Application.parseHexBinary("0aFf"));
        assertThrows(IllegalArgumentException.class, () -> Application.parseHexBinary("111"));
        assertThrows(IllegalArgumentException.class, () -> Application.parseHexBinary("0g"));
    }
}
