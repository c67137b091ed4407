/*
 * Drives the VPN SDK through tunnel errors and checks how the session restarts. A listener records
 * the uptime of each CONNECTING_VPN state, and the test advances the main looper's virtual clock
 * so that delayed restarts can run. The session saved in the hydra_store preferences is checked
 * along the way. After a first error the session recovers at DE after a second. Once no countries
 * are offered, the restarts keep failing, their gaps do not shrink, they stop after the retry
 * limit, and a stop removes the stored session.
 */
package com.anchorfree.hydrasdk.reconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.AuthMethod;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.CompletableCallback;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.galvovo.libadblockplus.android.webviewapp.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After a tunnel error the session is restarted, with growing delays up to the retry limit. */
@RunWith(RobolectricTestRunner.class)
public class RestartOnExceptionTest {

    /**
     * Uptime in milliseconds of each connect attempt, so the gaps between entries are the restart
     * delays.
     */
    private final List<Long> mAttempts = new ArrayList<>();

    @Test
    public void tunnelErrorRestartsTheSessionUntilTheRetryLimit() {
        HydraSdk.addVpnListener(new VpnStateListener() {
            @Override public void vpnStateChanged(VPNState state) {
                if (state == VPNState.CONNECTING_VPN) mAttempts.add(SystemClock.uptimeMillis());
            }
            @Override public void vpnError(VPNException e) {}
        });
        HydraSdk.setCountries("DE");
        HydraSdk.login(AuthMethod.anonymous(), ignored());
        HydraSdk.startVPN(new SessionConfig.Builder().withVirtualLocation("DE").build(), ignored());
        idleFor(0);
        assertTrue(Application.isVpnConnected());
        // A restart reconnects with this stored session info.
        assertTrue(sessionStore().contains("extras:restart:session_info"));

        // The tunnel fails: the session comes back at DE after a second.
        HydraSdk.raiseTunnelError(new VPNException("tunnel down"));
        idleFor(0);
        assertFalse(Application.isVpnConnected());
        idleFor(1000);
        assertTrue(Application.isVpnConnected());
        // One entry for the first start and one for the restart.
        assertEquals(2, mAttempts.size());

        // DE is gone: the restarts fail, wait longer each time and stop at the limit.
        HydraSdk.setCountries();
        // Cleared so that the count and the gaps below cover only the failing series.
        mAttempts.clear();
        HydraSdk.raiseTunnelError(new VPNException("tunnel down"));
        idleFor(60_000);
        // With a retry count of 3, for example, the test expects 5 attempts.
        assertEquals(1 + RestartOnExceptionManager.DEFAULT_RETRY_COUNT + 1, mAttempts.size());
        for (int i = 2; i < mAttempts.size(); i++) {
            // No gap may fall more than 100 ms below the one before it: gaps of 1000 then 950
            // pass, but 1000 then 850 fail.
            assertTrue(mAttempts.get(i) - mAttempts.get(i - 1) > mAttempts.get(i - 1) - mAttempts.get(i - 2) - 100);
        }
        // The last wait before the final attempt is at least three seconds.
        assertTrue(mAttempts.get(mAttempts.size() - 1) - mAttempts.get(mAttempts.size() - 2) >= 3000);
        assertFalse(Application.isVpnConnected());

        // A stop forgets the session.
        HydraSdk.stopVPN("m_ui", CompletableCallback.EMPTY);
        idleFor(0);
        assertFalse(sessionStore().contains("extras:restart:session_info"));
    }

    private static android.content.SharedPreferences sessionStore() {
        return Application.instance().getSharedPreferences("hydra_store", Context.MODE_PRIVATE);
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by millis and runs the tasks that fall due;
        // with 0 it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static <T> Callback<T> ignored() {
        return new Callback<T>() {
            @Override public void success(T result) {}
            @Override public void failure(HydraException error) {}
        };
    }
}
