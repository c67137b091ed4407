/*
 * Checks two rules of the VPN settings screen. A region stored in the VpnSettingsStorage
 * preferences that the backend does not offer is shown until the VPN connects, and then Optimal
 * replaces it. A region choice whose reconnect fails shows the connection-error toast and leaves
 * both the VPN and the switch off.
 */
package com.velsatro.webbrowser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.anchorfree.hydrasdk.HydraSdk;
import com.velsatro.webbrowser.R;

import org.galvovo.libadblockplus.android.webviewapp.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** VPN settings: an unavailable stored region falls back to optimal; a failed reconnect shows the toast. */
@RunWith(RobolectricTestRunner.class)
public class VpnSettingsRulesTest {

    @Test
    public void unavailableRegionFallsBackAndFailureShowsTheToast() {
        // commit() writes synchronously, so the screen built next already reads JP.
        Application.instance().getSharedPreferences("VpnSettingsStorage", Context.MODE_PRIVATE)
                .edit().putString("current_region", "JP").commit();
        HydraSdk.setCountries("US", "DE");
        final VpnSettingsActivity activity = Robolectric.buildActivity(VpnSettingsActivity.class).setup().get();
        final SwitchCompat vpnSwitch = activity.findViewById(R.id.switch__connect_to_a_vpn);
        assertEquals("JP", ((TextView) activity.findViewById(R.id.label__current_region)).getText().toString());

        vpnSwitch.setChecked(true);
        VpnSettingsTest.idle();
        assertTrue(Application.isVpnConnected());
        // JP is neither US nor DE, so the connection falls back to Optimal.
        assertEquals("Optimal", ((TextView) activity.findViewById(R.id.label__current_region)).getText().toString());
        assertTrue(activity.findViewById(R.id.button__choose_a_region).isEnabled());

        // DE leaves the backend after the list was loaded: the reconnect there fails.
        HydraSdk.setCountries("US");
        // The dialog's list was built from US and DE as Optimal, DE, US, so index 1 picks DE,
        // which the backend no longer offers.
        VpnSettingsTest.chooseRegion(activity, 1);
        assertEquals(activity.getString(R.string.toast__vpn_connection_error), ShadowToast.getTextOfLatestToast());
        assertFalse(Application.isVpnConnected());
        assertFalse(vpnSwitch.isChecked());
    }
}
