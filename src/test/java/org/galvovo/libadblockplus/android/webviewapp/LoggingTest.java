package org.galvovo.libadblockplus.android.webviewapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.roxiemobile.androidcommons.logging.Logger;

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
        assertEquals(1, ShadowLog.getLogsForTag("LoggingTest").size());
        assertEquals("warning", ShadowLog.getLogsForTag("LoggingTest").get(0).throwable.getMessage());
    }

    @Test
    public void crashlyticsGetsWarningsWithTheLoggersFramesTrimmed() {
        new CrashlyticsLogger().w(null, "dropped");
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());

        new CrashlyticsLogger().w("Tag", "message");
        final Throwable reported = ShadowLog.getLogsForTag("Crashlytics").get(1).throwable;
        assertEquals("Tag: message", reported.getMessage());
        final StackTraceElement[] full = new Throwable().getStackTrace();
        assertEquals(full.length - 3, reported.getStackTrace().length);
        assertNotEquals(CrashlyticsLogger.class.getName(), reported.getStackTrace()[0].getClassName());
    }

    @Test
    public void hexKeysAreParsedStrictly() {
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, Application.parseHexBinary("0aFf"));
        assertThrows(IllegalArgumentException.class, () -> Application.parseHexBinary("111"));
        assertThrows(IllegalArgumentException.class, () -> Application.parseHexBinary("0g"));
    }
}
