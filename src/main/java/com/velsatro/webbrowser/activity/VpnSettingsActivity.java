/*
 * Runs a screen with a switch that turns a HydraSdk VPN on or off and a button that picks its
 * region. Turning on logs in anonymously, then starts the VPN. If no region list is cached yet, it
 * fetches the countries before closing the progress dialog. Turning off stops the VPN and logs
 * out. Picking a region while connected restarts the VPN there. The region list and chosen region
 * persist in shared preferences. After a successful connect, Back relaunches the whole app.
 */
package com.velsatro.webbrowser.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.SessionConfig;
import com.anchorfree.hydrasdk.api.AuthMethod;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.CompletableCallback;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.annimon.stream.Stream;
import com.velsatro.webbrowser.R;
import com.roxiemobile.androidcommons.diagnostics.Guard;
import com.roxiemobile.androidcommons.util.CollectionUtils;
import com.roxiemobile.androidcommons.util.StringUtils;
import com.roxiemobile.materialdesign.util.ActivityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.galvovo.libadblockplus.android.webviewapp.Application;

public class VpnSettingsActivity extends AppCompatActivity {

    /**
     * These are created only when null in onCreate, so every later instance of this activity
     * reuses the connector and storage built by the first one.
     */
    private static VpnConnector sVpnConnector;
    private static VpnSettingsStorage sVpnSettingsStorage;

    private SwitchCompat mConnectToVpnSwitch;
    private TextView mCurrentRegionLabel;
    private LinearLayout mChooseRegionButton;
    private ProgressDialog mConnectingProgressDialog;
    private ProgressDialog mDisconnectingProgressDialog;

    /**
     * Holds the region names, either cached from storage or fetched by loadCountries. When it is
     * empty, the choose button is disabled and the next successful connect or restart fetches the
     * countries.
     */
    private List<String> mRegionList;
    /**
     * Set true by a successful login, connect or restart, and set false only when a stop
     * completes. onBackPressed reads it to decide between a normal back and relaunching the app.
     */
    private boolean mIsRestartRequired = false;
    /**
     * updateUI sets this while it calls setChecked, so the switch listener ignores that change
     * instead of starting a connect or disconnect.
     */
    private boolean mSkipListener = false;

    // HydraSdk callbacks
    private Callback<User> mLoginVpnCallback = new Callback<User>() {

        @Override
        public void success(@NonNull User result) {
            // The flag is set before connecting, so Back still relaunches the app even if the
            // following connect fails.
            mIsRestartRequired = true;

            // Connect to VPN
            sVpnConnector.connectToVpn(sVpnSettingsStorage.getCurrentRegion(), mConnectVpnCallback);
        }

        @Override
        public void failure(@NonNull HydraException error) {

            // UI work in the SDK callbacks is posted through runOnUiThread, because this code does
            // not assume which thread the callback runs on.
            runOnUiThread(() -> {
                updateUI();
                dismissDialog(mConnectingProgressDialog);
                showToastError();
            });
        }
    };
    private Callback<ServerCredentials> mConnectVpnCallback = new Callback<ServerCredentials>() {
        @Override
        public void success(@NonNull ServerCredentials result) {
            mIsRestartRequired = true;

            // On the first successful connect with no cached list, the connecting dialog stays
            // open until loadCountries' callback closes it.
            if (CollectionUtils.isEmpty(mRegionList)) {
                loadCountries();
            } else {
                dismissDialog(mConnectingProgressDialog);
            }
        }

        @Override
        public void failure(@NonNull HydraException error) {

            runOnUiThread(() -> {
                boolean isRegionUnavailable = false;

                if (error instanceof ApiHydraException) {
                    ApiHydraException e = (ApiHydraException) error;
                    // Only an API error whose content equals SERVER_UNAVAILABLE counts as an
                    // unavailable region. Any other failure resets the switch from the real VPN
                    // state and shows a toast.
                    isRegionUnavailable = e.getContent().equals("SERVER_UNAVAILABLE");
                }

                if (isRegionUnavailable) {
                    // The cached list and stored region are dropped, then the VPN is restarted
                    // with no region. Because the list is now empty, reconnect's success branch
                    // refetches the countries.
                    mRegionList = CollectionUtils.safeUnmodifiableList(null);
                    sVpnSettingsStorage.removeCurrentRegion();
                    sVpnSettingsStorage.removeRegionList();

                    reconnect("");
                } else {
                    updateUI();
                    dismissDialog(mConnectingProgressDialog);
                    showToastError();
                }
            });
        }
    };
    private CompletableCallback mStopVpnCallback = new CompletableCallback() {
        @Override
        public void complete() {
            // Completion clears the restart flag, so Back behaves normally again. Logout runs on
            // both completion and error.
            mIsRestartRequired = false;
            HydraSdk.logout();

            runOnUiThread(() -> {
                updateUI();
                dismissDialog(mDisconnectingProgressDialog);
            });
        }

        @Override
        public void error(@NonNull HydraException error) {
            // An error leaves mIsRestartRequired unchanged, so a failed stop still leads to an app
            // relaunch on Back.
            HydraSdk.logout();

            runOnUiThread(() -> {
                updateUI();
                dismissDialog(mDisconnectingProgressDialog);
            });
        }
    };

    // Activity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vpn_settings);
        ActivityUtils.lockActivityOrientation(this);

        // Initialization storage and connector
        if (sVpnSettingsStorage == null) {
            sVpnSettingsStorage = new VpnSettingsStorage(this);
        }

        if (sVpnConnector == null) {
            sVpnConnector = new VpnConnector(this);
        }

        // The cached list is loaded before updateUI, so the choose button is enabled right away if
        // countries were fetched in an earlier session.
        mRegionList = sVpnSettingsStorage.getRegionList();

        findView();
        bindView();

        updateUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the references are dropped here, and bindView, which rebuilds them, runs only from
        // onCreate. Callbacks that arrive after this show and dismiss nothing.
        mConnectingProgressDialog = null;
        mDisconnectingProgressDialog = null;
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Once a connection was made here, Back relaunches the package's launch activity as a new
        // task and ends the process. If the package has no launch intent, Back behaves normally.
        if (!mIsRestartRequired) {
            super.onBackPressed();
            return;
        }

        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
            Runtime.getRuntime().exit(0);
        } else {
            super.onBackPressed();
        }
    }

    // Methods
    private void findView() {

        mConnectToVpnSwitch = findViewById(R.id.switch__connect_to_a_vpn);
        mCurrentRegionLabel = findViewById(R.id.label__current_region);
        mChooseRegionButton = findViewById(R.id.button__choose_a_region);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    private void bindView() {

        // The null checks keep one dialog of each kind per instance. Both are created here and
        // reused by every connect, reconnect and disconnect.
        if (mConnectingProgressDialog == null) {
            mConnectingProgressDialog = createProgressDialog(R.string.title__connecting_to_vpn);
        }
        if (mDisconnectingProgressDialog == null) {
            mDisconnectingProgressDialog = createProgressDialog(R.string.title__disconnecting_from_vpn);
        }

        mChooseRegionButton.setOnClickListener((v) -> {
            showCurrentServerDialog();
        });

        mConnectToVpnSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (mSkipListener) {
                return;
            }

            //ask permission
            HydraSdk.requestVpnPermission(CompletableCallback.EMPTY);

            // The permission request gets an empty callback, so login or disconnect starts at once
            // without waiting for the permission result.
            if (isChecked) {
                showDialog(mConnectingProgressDialog);
                sVpnConnector.loginToVpn(mLoginVpnCallback);

            } else {
                showDialog(mDisconnectingProgressDialog);
                sVpnConnector.disconnectVpn(mStopVpnCallback);
            }
        });
    }

    private void updateUI() {

        // The switch shows the real connection state, not the user's last tap, so a failed connect
        // flips it back off.
        boolean isVpnEnabled = Application.isVpnConnected();
        mSkipListener = true;
        mConnectToVpnSwitch.setChecked(isVpnEnabled);
        mSkipListener = false;

        String currentRegion = sVpnSettingsStorage.getCurrentRegion();
        // A blank stored region is shown as the optimal-region title.
        mCurrentRegionLabel.setText(StringUtils.isBlank(currentRegion) ? getString(R.string.title__optimal_region) : currentRegion);
        mChooseRegionButton.setEnabled(CollectionUtils.isNotEmpty(mRegionList));
    }

    private ProgressDialog createProgressDialog(@StringRes int resTitle) {

        String title = getString(resTitle);
        String message = getString(R.string.message__please_wait);

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so only the SDK callbacks close it.
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    private void showCurrentServerDialog() {

        // The optimal entry is always at index 0, followed by the sorted regions. For example, the
        // list [us, de] gives [optimal, de, us]. A stored "us" preselects index 2, and a blank or
        // unknown region makes indexOf return -1, which falls back to 0.
        List<String> regions = new ArrayList<>(Collections.singletonList(getString(R.string.title__optimal_region)));
        regions.addAll(Stream.of(mRegionList).sorted().toList());

        int index = regions.indexOf(sVpnSettingsStorage.getCurrentRegion());
        if (index == -1) {
            index = 0;
        }

        String[] array = new String[regions.size()];
        regions.toArray(array);

        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.title__choose_a_region)
                .setSingleChoiceItems(array, index, (dialog, which) -> {
                    String currentServer = regions.get(which);

                    // Picking the optimal entry removes the stored region rather than saving its
                    // display title.
                    if (currentServer.equals(getString(R.string.title__optimal_region))) {
                        sVpnSettingsStorage.removeCurrentRegion();
                    } else {
                        sVpnSettingsStorage.putCurrentRegion(currentServer);
                    }

                    updateUI();
                    dialog.dismiss();

                    // When disconnected, the choice is only saved and is used by the next connect.
                    if (Application.isVpnConnected()) {
                        reconnect(sVpnSettingsStorage.getCurrentRegion());
                    }
                })
                .create();

        showDialog(alertDialog);
    }

    private void reconnect(@NonNull String currentServer) {
        showDialog(mConnectingProgressDialog);

        sVpnConnector.restartVpn(currentServer, new Callback<Bundle>() {

            @Override
            public void success(@NonNull Bundle result) {
                // Only the else branch posts to the UI thread here, because loadCountries posts
                // its own UI work.
                mIsRestartRequired = true;

                if (CollectionUtils.isEmpty(mRegionList)) {
                    loadCountries();
                } else {

                    runOnUiThread(() -> {
                        updateUI();
                        dismissDialog(mConnectingProgressDialog);
                    });
                }
            }

            @Override
            public void failure(@NonNull HydraException error) {

                runOnUiThread(() -> {
                    updateUI();
                    dismissDialog(mConnectingProgressDialog);
                    showToastError();
                });
            }
        });
    }

    private void loadCountries() {

        sVpnConnector.getCountries(new Callback<List<Country>>() {

            @Override
            public void success(@NonNull List<Country> result) {

                runOnUiThread(() -> {
                    // Country names replace the in-memory list. Storage keeps them as a set, so
                    // duplicates and order are lost, and getRegionList sorts them again when read.
                    mRegionList = Stream.of(result).map(Country::getCountry).toList();
                    sVpnSettingsStorage.putRegionList(mRegionList);

                    updateUI();
                    dismissDialog(mConnectingProgressDialog);
                });
            }

            @Override
            public void failure(@NonNull HydraException error) {

                // On failure the list stays as it was, so an empty list keeps the choose button
                // disabled. No toast is shown.
                runOnUiThread(() -> {
                    updateUI();
                    dismissDialog(mConnectingProgressDialog);
                });
            }
        });
    }

    private void showToastError() {
        Toast.makeText(this, R.string.toast__vpn_connection_error, Toast.LENGTH_LONG).show();
    }

    private void showDialog(Dialog dialog) {
        // Dialogs are not shown on a finishing activity. A null dialog (after onDestroy) is
        // skipped.
        if ((dialog != null) && (!isFinishing())) {
            dialog.show();
        }
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Thin wrapper over HydraSdk calls. The session configs it builds limit the VPN to the single
     * app id read from a string resource.
     */
    private static class VpnConnector {

        private List<String> mAllowedBundleIds;

        public VpnConnector(@NonNull Context context) {
            // The app list is read once, when the connector is built. Because the connector is
            // static, it keeps the value read by the first activity instance.
            mAllowedBundleIds = Collections.singletonList(context.getString(R.string.vpn_provider_authorities));
        }

        public void loginToVpn(@NonNull final Callback<User> callback) {
            HydraSdk.login(AuthMethod.anonymous(), callback);
        }

        /**
         * connectToVpn and restartVpn build the same config and differ only in the SDK call they
         * make.
         */
        public void connectToVpn(@NonNull String currentServer, @NonNull Callback<ServerCredentials> callback) {
            Guard.notNull(currentServer, "currentServer is null");
            Guard.notNull(callback, "callback is null");

            // Create SessionConfig
            SessionConfig config = new SessionConfig.Builder()
                    .withReason("m_ui")
                    .withVirtualLocation(currentServer)
                    .forApps(mAllowedBundleIds)
                    .build();

            HydraSdk.startVPN(config, callback);
        }

        public void disconnectVpn(@NonNull CompletableCallback callback) {
            HydraSdk.stopVPN("m_ui", callback);
        }

        public void restartVpn(@NonNull String region, @NonNull Callback<Bundle> callback) {
            Guard.notNull(region, "region is null");
            Guard.notNull(callback, "callback is null");

            // Create SessionConfig
            SessionConfig config = new SessionConfig.Builder()
                    .withReason("m_ui")
                    .withVirtualLocation(region)
                    .forApps(mAllowedBundleIds)
                    .build();

            HydraSdk.restartVpn(config, callback);
        }

        public void getCountries(@NonNull Callback<List<Country>> callback) {
            HydraSdk.countries(callback);
        }
    }

    private static class VpnSettingsStorage {

        private static final String TAG = VpnSettingsStorage.class.getSimpleName();

        private static final String SET_OF_REGIONS = "set_of_regions";
        private static final String CURRENT_REGION = "current_region";

        private final SharedPreferences mPreference;

        private VpnSettingsStorage(@NonNull Context context) {
            // The preferences file is named after this class's simple name and is private to the
            // app.
            mPreference = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        }

        List<String> getRegionList() {
            // Whether the key is missing or holds an empty set, a new mutable empty list is
            // returned. Otherwise a sorted copy of the set is returned.
            Set<String> set = mPreference.getStringSet(SET_OF_REGIONS, null);

            if (CollectionUtils.isEmpty(set)) {
                return new ArrayList<>();
            }

            List<String> list = new ArrayList<>(set);
            Collections.sort(list);

            return list;
        }

        void putRegionList(List<String> serverList) {

            if (CollectionUtils.isEmpty(serverList)) {
                removeRegionList();
            } else {
                // Converting to a HashSet drops duplicates and order before storing.
                Set<String> set = new HashSet<>(serverList);
                mPreference.edit().putStringSet(SET_OF_REGIONS, set).apply();
            }
        }

        void removeRegionList() {
            mPreference.edit().remove(SET_OF_REGIONS).apply();
        }

        String getCurrentRegion() {
            return mPreference.getString(CURRENT_REGION, "");
        }

        void putCurrentRegion(String currentServer) {

            // A blank region removes the key instead of storing it, so getCurrentRegion's default
            // covers both the unset and the blank case.
            if (StringUtils.isBlank(currentServer)) {
                removeCurrentRegion();
            } else {
                mPreference.edit().putString(CURRENT_REGION, currentServer).apply();
            }
        }

        void removeCurrentRegion() {
            mPreference.edit().remove(CURRENT_REGION).apply();
        }
    }
}
