// Plain stand-in for the Hydra VPN SDK (no registry serves it; no VPN backend or device tunnel
// here). It keeps a VPN state and tells its listeners, answers on the main thread, connects only to
// the regions a test sets with setCountries (the empty location is optimal), and, as the real SDK
// does, runs RestartOnExceptionManager: it is its RestartDelegate, sends it the VpnBroadcast
// start/update/stop broadcasts and hands it a tunnel error that a test raises with
// raiseTunnelError.
package com.anchorfree.hydrasdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.anchorfree.hydrasdk.api.AuthMethod;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.api.data.Country;
import com.anchorfree.hydrasdk.api.data.ServerCredentials;
import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.CompletableCallback;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.exceptions.ApiHydraException;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.reconnect.BaseExceptionHandler;
import com.anchorfree.hydrasdk.reconnect.RestartOnExceptionManager;
import com.anchorfree.hydrasdk.vpnservice.ConnectionStatus;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;
import com.anchorfree.hydrasdk.vpnservice.credentials.AppPolicy;
import com.anchorfree.vpnsdk.userprocess.ConnectionAttemptId;
import com.anchorfree.vpnsdk.userprocess.VpnBroadcast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HydraSdk {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<VpnStateListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static final Delegate DELEGATE = new Delegate();

    private static Context sContext;
    private static RestartOnExceptionManager sRestartManager;
    private static volatile VPNState sState = VPNState.IDLE;
    private static volatile boolean sLoggedIn;
    private static volatile List<String> sCountries = new ArrayList<>();

    private HydraSdk() {}

    public static void init(Context context, ClientInfo clientInfo, NotificationConfig notificationConfig, HydraSDKConfig config) {
        sContext = context.getApplicationContext();
        sRestartManager = new RestartOnExceptionManager(sContext, DELEGATE, RestartOnExceptionManager.DEFAULT_RETRY_COUNT);
        sRestartManager.addHandler(new TunnelErrorHandler());
    }

    /**
     * The level is ignored here; the real SDK sets its logging level from it.
     */
    public static void setLoggingLevel(int level) {
    }

    public static void addVpnListener(VpnStateListener listener) {
        LISTENERS.add(listener);
    }

    /**
     * Permission is always granted here, with no prompt; the real SDK asks the user for VPN
     * permission, which can be refused.
     */
    public static void requestVpnPermission(CompletableCallback callback) {
        MAIN.post(callback::complete);
    }

    /**
     * Any auth method succeeds here with an empty User and no backend call; the real SDK
     * authenticates with its backend and can fail.
     */
    public static void login(AuthMethod authMethod, Callback<User> callback) {
        sLoggedIn = true;
        MAIN.post(() -> callback.success(new User()));
    }

    public static void logout() {
        sLoggedIn = false;
    }

    public static void countries(Callback<List<Country>> callback) {
        List<Country> result = new ArrayList<>();
        for (String country : sCountries) {
            result.add(new Country(country));
        }
        MAIN.post(() -> callback.success(result));
    }

    public static void startVPN(SessionConfig config, Callback<ServerCredentials> callback) {
        MAIN.post(() -> {
            // connect opens no tunnel: it only sends the start broadcast and reports CONNECTED,
            // where the real SDK builds a device VPN tunnel.
            HydraException error = connect(config.getVirtualLocation(), config.getAppPolicy(), config.getReason(), VpnBroadcast.actionStarting(sContext));
            if (error == null) callback.success(new ServerCredentials()); else callback.failure(error);
        });
    }

    /** Moves a session, running or not, to the location of config. */
    public static void restartVpn(SessionConfig config, Callback<Bundle> callback) {
        MAIN.post(() -> {
            String action = (sState == VPNState.CONNECTED) ? VpnBroadcast.actionUpdating(sContext) : VpnBroadcast.actionStarting(sContext);
            HydraException error = connect(config.getVirtualLocation(), config.getAppPolicy(), config.getReason(), action);
            if (error == null) callback.success(new Bundle()); else callback.failure(error);
        });
    }

    public static void stopVPN(String reason, CompletableCallback callback) {
        MAIN.post(() -> {
            setState(VPNState.DISCONNECTING);
            sContext.sendBroadcast(new Intent(VpnBroadcast.actionStop(sContext)).setPackage(sContext.getPackageName()));
            setState(VPNState.IDLE);
            callback.complete();
        });
    }

    /** The regions the backend serves; only a test sets them. */
    public static void setCountries(String... countries) {
        sCountries = new ArrayList<>(Arrays.asList(countries));
    }

    /** The device tunnel fails: the session drops and the error goes to its listeners and the restart manager. */
    public static void raiseTunnelError(VPNException error) {
        MAIN.post(() -> {
            setState(VPNState.IDLE);
            for (VpnStateListener listener : LISTENERS) {
                listener.vpnError(error);
            }
            sRestartManager.handle(error);
        });
    }

    /** Runs on the main thread; null on success. */
    private static HydraException connect(String location, AppPolicy policy, String reason, String action) {
        if (!sLoggedIn) {
            return new ApiHydraException("NOT_AUTHORIZED");
        }
        setState(VPNState.CONNECTING_VPN);
        if (!location.isEmpty() && !sCountries.contains(location)) {
            setState(VPNState.IDLE);
            return new ApiHydraException("SERVER_UNAVAILABLE");
        }
        Intent intent = new Intent(action).setPackage(sContext.getPackageName())
                .putExtra("extra:extra", new VpnBroadcast.SessionInfo(location, policy, reason, new Bundle()));
        sContext.sendBroadcast(intent);
        setState(VPNState.CONNECTED);
        return null;
    }

    private static void setState(VPNState state) {
        sState = state;
        for (VpnStateListener listener : LISTENERS) {
            listener.vpnStateChanged(state);
        }
    }

    /** Asks for a restart when the tunnel fails while the device is online. */
    private static final class TunnelErrorHandler extends BaseExceptionHandler {
        @Override
        public boolean onException(Throwable e, boolean isOnline) {
            if (e instanceof VPNException && isOnline) {
                startListener.onStartRequired(0L);
                return true;
            }
            return false;
        }
    }

    private static final class Delegate implements RestartOnExceptionManager.RestartDelegate {

        @Override
        public void getConnectionStatus(Callback<ConnectionStatus> callback) {
            ConnectionStatus status = new ConnectionStatus(new ConnectionAttemptId());
            MAIN.post(() -> callback.success(status));
        }

        @Override
        public void getState(Callback<VPNState> callback) {
            VPNState state = sState;
            MAIN.post(() -> callback.success(state));
        }

        @Override
        public boolean fastStartFailed(HydraException e) {
            return true;
        }

        @Override
        public void fastStartSuccess() {
        }

        @Override
        public void fastStart(String virtualLocation, AppPolicy policy, Bundle extra, ConnectionAttemptId attemptId,
                              boolean notifyFailed, Callback<Bundle> callback) {
            MAIN.post(() -> {
                HydraException error = connect(virtualLocation, policy, "a_reconnect", VpnBroadcast.actionStarting(sContext));
                if (error == null) callback.success(new Bundle()); else callback.failure(error);
            });
        }

        @Override
        public void addVpnListener(VpnStateListener vpnListener) {
            LISTENERS.add(vpnListener);
        }

        @Override
        public void removeVpnListener(VpnStateListener vpnListener) {
            LISTENERS.remove(vpnListener);
        }

        @Override
        public boolean isOnline() {
            ConnectivityManager manager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = (manager == null) ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}
