/*
 * Runs the VPN settings screen through a full cycle with three offered countries, while a
 * broadcast receiver records the location of each starting or updating session. The switch
 * connects at Optimal and the region dialog changes the location. Leaving the screen after a
 * change starts the main activity in a cleared task and exits the process. The switch then
 * disconnects. Finally, a connect begun before the screen is stopped and restarted still closes
 * its progress dialog once the looper runs. chooseRegion and idle are also used by the rules test.
 */
package com.velsatro.webbrowser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.vpnsdk.userprocess.VpnBroadcast;
import com.velsatro.webbrowser.R;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galvovo.libadblockplus.android.webviewapp.Application;
import org.galvovo.libadblockplus.android.webviewapp.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * VPN settings: the switch connects, the regions are chosen, leaving restarts, the switch disconnects, and a connect
 * begun before the screen is left ends its dialog once the screen is back.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnSettingsTest {

    /**
     * Locations in the order they were broadcast; an empty string marks the optimal location.
     */
    private final List<String> mLocations = new ArrayList<>();

    @Test
    public void switchConnectsRegionsReconnectLeavingRestartsAndSwitchDisconnects() {
        HydraSdk.setCountries("US", "DE", "FR");
        final Application application = Application.instance();
        // Both actions are recorded, so the first connect and each later region change each add
        // one entry.
        final IntentFilter filter = new IntentFilter(VpnBroadcast.actionStarting(application));
        filter.addAction(VpnBroadcast.actionUpdating(application));
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mLocations.add(((VpnBroadcast.SessionInfo) intent.getParcelableExtra("extra:extra")).getLocation());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        final ActivityController<VpnSettingsActivity> controller = Robolectric.buildActivity(VpnSettingsActivity.class).setup();
        final VpnSettingsActivity activity = controller.get();
        final SwitchCompat vpnSwitch = activity.findViewById(R.id.switch__connect_to_a_vpn);
        final TextView region = activity.findViewById(R.id.label__current_region);
        // The region button stays disabled until the VPN is connected.
        assertFalse(activity.findViewById(R.id.button__choose_a_region).isEnabled());

        vpnSwitch.setChecked(true);
        idle();
        assertTrue(Application.isVpnConnected());
        assertEquals("Optimal", region.getText().toString());

        // The dialog lists Optimal first and then the countries as DE, FR, US, so index 2 is FR.
        assertEquals(Arrays.asList("Optimal", "DE", "FR", "US"), chooseRegion(activity, 2));
        assertEquals("FR", region.getText().toString());
        chooseRegion(activity, 0);
        assertEquals("Optimal", region.getText().toString());
        // The connect at Optimal gives "", the FR choice gives "FR", and the return to Optimal
        // gives "" again.
        assertEquals(Arrays.asList("", "FR", ""), mLocations);

        // Leaving after a change starts the app anew in a new task and ends the process.
        final SecurityManager previous = System.getSecurityManager();
        // The replacement allows every permission check but turns System.exit into a
        // SecurityException that carries the status, so the test process survives and the status
        // can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            activity.onBackPressed();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so later code runs under the previous manager.
            System.setSecurityManager(previous);
        }
        final Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK shows the main activity is started in a fresh task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        vpnSwitch.setChecked(false);
        idle();
        assertFalse(Application.isVpnConnected());
        assertFalse(vpnSwitch.isChecked());

        vpnSwitch.setChecked(true);
        // Checking the switch shows a connecting dialog before the looper has run.
        final Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // Leaves and returns while the connect is still pending; the dialog must be dismissed once
        // the connect completes.
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(Application.isVpnConnected());
        assertFalse(connecting.isShowing());
    }

    /** Picks the region at index in the dialog; returns the dialog's list. */
    static List<String> chooseRegion(VpnSettingsActivity activity, int index) {
        activity.findViewById(R.id.button__choose_a_region).performClick();
        final ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(String.valueOf(list.getItemAtPosition(i)));
        }
        // The click starts the reconnect, and idle lets it finish before the items are returned.
        shadowOf(list).performItemClick(index);
        idle();
        return items;
    }

    static void idle() {
        // Runs every task already queued on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
