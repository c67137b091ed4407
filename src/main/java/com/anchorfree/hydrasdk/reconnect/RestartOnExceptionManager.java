/*
 * Restarts a VPN session automatically after errors or on an always-on request. Registered
 * handlers judge each error in handle() and ask for a restart through onStartRequired(). A
 * main-looper Handler then runs each attempt: it asks the delegate for the VPN state, and in IDLE
 * or PAUSED it calls fastStart with the stored session info. Failed attempts are rescheduled with
 * a delay that grows by one second per failure. Once the retry limit is passed, the delegate
 * decides whether to go on. Session info comes from VPN broadcasts or handleVpnAlwaysOn and is
 * persisted Base64-encoded, so an attempt can reload it when memory holds none.
 */
package com.anchorfree.hydrasdk.reconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;

import com.anchorfree.hydrasdk.StartListener;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.exceptions.NetworkRelatedException;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.exceptions.WrongStateException;
import com.anchorfree.hydrasdk.store.DBStoreHelper;
import com.anchorfree.hydrasdk.utils.Logger;
import com.anchorfree.hydrasdk.vpnservice.ConnectionStatus;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.anchorfree.hydrasdk.vpnservice.credentials.AppPolicy;
import com.anchorfree.vpnsdk.userprocess.ConnectionAttemptId;
import com.anchorfree.vpnsdk.userprocess.VpnBroadcast;
import com.anchorfree.vpnsdk.userprocess.VpnBroadcast.SessionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RestartOnExceptionManager implements StartListener, VpnStateListener {

    /**
     * Public default that callers may pass as the retryCount argument; inside this class the limit
     * is read only through maxRetryCount.
     */
    public final static int DEFAULT_RETRY_COUNT = 3;

    private final static int MSG_VPN_START = 100;
    /**
     * Base delay of 1000 ms. sendStartMsg multiplies it by retryCount, so retryCount 3 gives 3000
     * ms, and 0 or 1 gives 1000 ms.
     */
    private final static long DEFAULT_START_DELAY = TimeUnit.SECONDS.toMillis(1);

    private static final String EXTRA_SESSION_INFO = "extras:restart:session_info";

    private final Logger logger = Logger.create("VpnExceptionHandler");

    private final DBStoreHelper prefs;
    /**
     * Value -1 turns the limit check in the handler off, so attempts continue without ever
     * consulting fastStartFailed.
     */
    private final int maxRetryCount;
    private int retryCount;
    /**
     * Set when the delegate declines to stop after the limit. It bypasses the limit check until
     * started() or stopped() clears it.
     */
    private boolean continueTillConnected = false;
    /**
     * True while a restart chain is in flight; isInConnection() exposes it to callers.
     */
    private AtomicBoolean inConnection = new AtomicBoolean();

    /**
     * Location, policy and extra passed to fastStart; null means there is nothing to restart.
     */
    SessionInfo sessionInfo;

    /**
     * Volatile because the broadcast receiver, handle() and the handler all read or write it; it
     * begins true.
     */
    private volatile boolean isStarted = true;

    // Runs scheduled restart attempts on the main thread; msg.obj carries the last failure, if any.
    private final Handler scheduledStartHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The error is null for requests from onStartRequired and for reschedules caused by
            // transitional states. It is non-null only when the previous attempt failed, and only
            // then does it count as a retry.
            final HydraException e = msg.obj instanceof HydraException ? (HydraException) msg.obj : null;
            if (msg.what == MSG_VPN_START) {
                // With maxRetryCount 3, each failed attempt raises retryCount; when it is 4 and
                // another failure arrives, the delegate is asked instead of retrying. If
                // fastStartFailed returns false, one more attempt is queued without an error, and
                // continueTillConnected keeps later failures out of this branch.
                if (retryCount > maxRetryCount && maxRetryCount != -1 && !continueTillConnected && e != null) {
                    inConnection.set(false);
                    if (!restartDelegate.fastStartFailed(e)) {
                        continueTillConnected = true;
                        sendStartMsg(MSG_VPN_START, null);
                    }
                } else if (isStarted) {
                    if (e != null) {
                        retryCount++;
                    }
                    inConnection.set(true);
                    performStartWithRetry(MSG_VPN_START, false);
                }
            }
        }
    };

    /**
     * Refreshed from the connection status before each fastStart and before a failed attempt is
     * rescheduled.
     */
    private ConnectionAttemptId lastConnectionAttempt;

    private Context context;
    private VpnBroadcastReceiver vpnBroadcastReceiver;
    private RestartDelegate restartDelegate;
    private List<BaseExceptionHandler> handlers;

    public RestartOnExceptionManager(Context context, RestartDelegate restartDelegate,
		    int retryCount) {
        // retryCount here is the limit, stored as maxRetryCount; the running counter begins at 0.
        this.context = context.getApplicationContext();
        this.restartDelegate = restartDelegate;
        this.maxRetryCount = retryCount;
        this.handlers = new ArrayList<>();
        this.prefs = DBStoreHelper.get(context);
        // Listening to state changes lets a CONNECTED state call started(), which lifts
        // continueTillConnected and notifies the handlers.
        restartDelegate.addVpnListener(this);
    }

    /**
     * Clears the run flags and tells every handler the session has stopped.
     */
    private void stopped() {
        isStarted = false;
        continueTillConnected = false;
        for (BaseExceptionHandler baseExceptionHandler : handlers) {
            baseExceptionHandler.stopped();
        }
    }

    /**
     * Resets continueTillConnected so that failures after a connection count against the limit
     * again.
     */
    public void started() {
        continueTillConnected = false;
        for (BaseExceptionHandler baseExceptionHandler : handlers) {
            baseExceptionHandler.started();
        }
    }

    @Override
    public void vpnStateChanged(VPNState state) {
        switch (state) {
            case CONNECTED:
                started();
                break;
            default:
                break;
        }
    }

    @Override
    public void vpnError(VPNException e) {
    }

    /**
     * Asks the delegate for the state and routes on it. IDLE or PAUSED starts for real, CONNECTED
     * counts as success and resets the counter, and disconnecting or connecting states reschedule
     * without an error. Any other state ends the chain with nothing scheduled.
     */
    private void performStartWithRetry(final int msgVpnStart, final boolean notifyFailed) {
        restartDelegate.getState(new Callback<VPNState>() {
            @Override
            public void success(VPNState state) {
                logger.debug("performStartWithRetry with state: %s", state);
                switch (state) {
                    case IDLE:
                    case PAUSED:
                        realFastStart(msgVpnStart, notifyFailed);
                        break;
                    case CONNECTED:
                        logger.debug("performStartWithRetry return as already in connected");
                        restartDelegate.fastStartSuccess();
                        inConnection.set(false);
                        retryCount = 0;
                        break;
                    case DISCONNECTING:
                    case CONNECTING_CREDENTIALS:
                    case CONNECTING_PERMISSIONS:
                    case CONNECTING_VPN:
                        sendStartMsg(msgVpnStart, null);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void failure(HydraException e) {
                // A failed state query is rescheduled with its error, so it counts as a retry.
                sendStartMsg(msgVpnStart, e);
            }
        });
    }

    /**
     * Reloads session info from storage when memory holds none. It returns without scheduling
     * anything if none is stored or the manager is stopped.
     */
    private void realFastStart(final int msgVpnStart, final boolean notifyFailed) {
        if (sessionInfo == null) {
            readSessionInfo();
            if (sessionInfo == null) {
                return;
            }
        }
        logger.debug("realFastStart with isStarted: %s", String.valueOf(isStarted));
        if (!isStarted) {
            return;
        }
        restartDelegate.getConnectionStatus(new Callback<ConnectionStatus>() {
            @Override
            public void success(ConnectionStatus connectionStatus) {
                // The current attempt id is handed to fastStart so the start is tied to that
                // attempt.
                lastConnectionAttempt = connectionStatus.getConnectionAttemptId();
                restartDelegate.fastStart(sessionInfo.getLocation(), sessionInfo.getPolicy(),
						sessionInfo.getExtra(), lastConnectionAttempt, notifyFailed,
                        new Callback<Bundle>() {
                    @Override
                    public void success(Bundle bundle) {
                        restartDelegate.fastStartSuccess();
                        logger.debug("Success start after VpnException");
                        inConnection.set(false);
                        retryCount = 0;
                    }

                    @Override
                    public void failure(final HydraException e) {
                        logger.debug("Fail to start after VpnException %s", e);
                        logger.error(e);
                        // Another process is already starting. The attempt is rescheduled with no
                        // error, so retryCount is not raised while waiting for it.
                        if (e instanceof WrongStateException) {
                            logger.debug(
                                    "Already notifyStarting in another process, retry while not get state connected");
                            sendStartMsg(MSG_VPN_START, null);
                        } else {
                            // Re-checks the state before retrying, because the VPN may have
                            // connected anyway, for example through another component.
                            restartDelegate.getState(new Callback<VPNState>() {
                                @Override
                                public void success(VPNState state) {
                                    if (state == VPNState.CONNECTED) {
                                        logger.debug(
                                                "performStartWithRetry return as already in connected");
                                        inConnection.set(false);
                                        retryCount = 0;
                                        return;
                                    }
                                    // A network error while offline ends the chain with the
                                    // counter reset; only a new onStartRequired or
                                    // handleVpnAlwaysOn schedules again.
                                    if (e instanceof NetworkRelatedException) {
                                        logger.debug("Got network exception on retry");
                                        if (!restartDelegate.isOnline()) {
                                            inConnection.set(false);
                                            retryCount = 0;
                                            return;
                                        }
                                    }
                                    logger.debug("Retry to start");
                                    restartDelegate.getConnectionStatus(
                                            new Callback<ConnectionStatus>() {
                                                @Override
                                                public void success(
                                                        ConnectionStatus connectionStatus) {
                                                    // The attempt id is refreshed, then the error is
                                                    // passed on so the handler raises retryCount and
                                                    // lengthens the next delay.
                                                    lastConnectionAttempt = connectionStatus
                                                            .getConnectionAttemptId();
                                                    sendStartMsg(MSG_VPN_START, e);
                                                }

                                                @Override
                                                public void failure(HydraException e) {
                                                    // When the status query fails, the state check runs
                                                    // again at once, without the handler delay.
                                                    performStartWithRetry(MSG_VPN_START, false);
                                                }
                                            });
                                }

                                @Override
                                public void failure(final HydraException e) {
                                    performStartWithRetry(MSG_VPN_START, false);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void failure(HydraException e) {
                performStartWithRetry(MSG_VPN_START, false);
            }
        });
    }

    /**
     * Removing pending messages first keeps at most one scheduled attempt; a newer request
     * replaces an older one and its error.
     */
    private void sendStartMsg(int msgWhat, HydraException e) {
        scheduledStartHandler.removeMessages(msgWhat);
        final Message message = Message.obtain(scheduledStartHandler, msgWhat, e);
        scheduledStartHandler
                .sendMessageDelayed(message, Math.max(retryCount * DEFAULT_START_DELAY, DEFAULT_START_DELAY));
    }

    @Override
    public void onStartRequired(long delay) {
        if (!isStarted) {
            return;
        }
        retryCount = 0;
        scheduledStartHandler.removeMessages(MSG_VPN_START);
        scheduledStartHandler.sendEmptyMessageDelayed(MSG_VPN_START, Math.max(delay, DEFAULT_START_DELAY));
    }

    /**
     * Each handler goes through addHandler, so each one gets this manager as its start listener.
     */
    public void addHandlers(List<BaseExceptionHandler> handlers) {
        for (BaseExceptionHandler handler : handlers) {
            addHandler(handler);
        }
    }

    public synchronized void addHandler(BaseExceptionHandler handler) {
        handler.setStartListener(this);
        handlers.add(handler);
        // Registration happens only while no receiver exists, so adding several handlers registers
        // once.
        registerForVpnBroadcast();
    }

    public synchronized void removeHandler(BaseExceptionHandler handler) {
        handlers.remove(handler);
        if (handlers.isEmpty()) {
            // The receiver stays registered until the last handler is removed.
            unregisterForVpnBroadcast();
        }
    }

    private void registerForVpnBroadcast() {
        if (vpnBroadcastReceiver == null) {
            vpnBroadcastReceiver = new VpnBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(VpnBroadcast.actionStarting(context));
            intentFilter.addAction(VpnBroadcast.actionUpdating(context));
            intentFilter.addAction(VpnBroadcast.actionStop(context));
            // On API 33 and above the receiver is registered as not exported, so broadcasts from
            // other apps are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(vpnBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(vpnBroadcastReceiver, intentFilter);
            }
        }
    }

    private void unregisterForVpnBroadcast() {
        if (vpnBroadcastReceiver != null) {
            context.unregisterReceiver(vpnBroadcastReceiver);
            vpnBroadcastReceiver = null;
        }
    }

    /**
     * Clears the session in memory and in storage, so a later realFastStart finds nothing to
     * restart. It then marks the manager stopped and notifies the handlers.
     */
    public void stop() {
        sessionInfo = null;
        writeSessionInfo();
        inConnection.set(false);
        isStarted = false;
        stopped();
    }

    /**
     * Handlers are asked in the order they were added, each given the current online flag; the
     * first to return true claims the error. The method returns false when stopped or when no
     * handler claims it.
     */
    public synchronized boolean handle(Throwable error) {
        if (!isStarted) {
            return false;
        }
        for (BaseExceptionHandler handler : handlers) {
            if (handler.onException(error, restartDelegate.isOnline())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if restart in progress.
     */
    public boolean isInConnection() {
        return inConnection.get();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void writeSessionInfo() {
        // The session is written to a Parcel, marshalled to bytes and stored as Base64 with no
        // padding or line wrapping. A null session removes the key instead.
        if (sessionInfo != null) {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeParcelable(sessionInfo, 0);
                byte[] data = parcel.marshall();
                prefs.edit().putString(EXTRA_SESSION_INFO, new String(Base64.encode(data, Base64.NO_PADDING | Base64.NO_WRAP | Base64.NO_CLOSE)))
                        .apply();
            } catch (Throwable e) {
                logger.error(e);
            }
            // The parcel is recycled after the try, so it is returned to the pool even when
            // writing fails.
            parcel.recycle();
        } else {
            prefs.edit().remove(EXTRA_SESSION_INFO).apply();
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void readSessionInfo() {
        String string = prefs.getString(EXTRA_SESSION_INFO, "");
        if (!TextUtils.isEmpty(string)) {
            byte[] bytes = Base64.decode(string, Base64.NO_PADDING | Base64.NO_WRAP | Base64.NO_CLOSE);
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(bytes, 0, bytes.length);
                // unmarshall leaves the read position at the end of the data, so it must go back
                // to 0 before reading.
                parcel.setDataPosition(0);
                sessionInfo = parcel.readParcelable(SessionInfo.class.getClassLoader());
            } catch (Throwable e) {
                logger.error(e);
            }
            parcel.recycle();
        } else {
            sessionInfo = null;
        }
    }

    /**
     * Does nothing when no handler is registered. Otherwise it stores and persists the new
     * session, forces every handler to start, and schedules the first attempt after 1000 ms.
     */
    public void handleVpnAlwaysOn(VpnStartArguments vpnStartArguments, Bundle extra, AppPolicy policy) {
        if (handlers.size() > 0) {
            isStarted = true;
            sessionInfo = new SessionInfo(vpnStartArguments.getVirtualLocation(),
                    policy, vpnStartArguments.getReason(), extra);
            writeSessionInfo();
            for (BaseExceptionHandler handler : handlers) {
                handler.forceStart();
            }
            onStartRequired(0L);
        }
    }

    private class VpnBroadcastReceiver extends BroadcastReceiver {
        /**
         * A starting broadcast replaces the session with the one in the intent. An updating
         * broadcast keeps the current policy, or AppPolicy.forAll() if there is no session yet,
         * and takes the rest from the intent. A stop broadcast stops the manager.
         */
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (VpnBroadcast.actionStarting(context).equals(action)) {
                isStarted = true;
                sessionInfo = intent.getParcelableExtra("extra:extra");
            }
            if (VpnBroadcast.actionUpdating(context).equals(action)) {
                isStarted = true;
                SessionInfo newSessionInfo = intent.getParcelableExtra("extra:extra");
                sessionInfo = new SessionInfo(newSessionInfo.getLocation(),
                        sessionInfo == null ? AppPolicy.forAll() : sessionInfo.getPolicy(),
                        newSessionInfo.getReason(),
                        newSessionInfo.getExtra());
            }
            if (VpnBroadcast.actionStop(context).equals(action)) {
                isStarted = false;
                stop();
                // stop() has already removed the stored session, so the write at the end is
                // skipped.
                return;
            }
            writeSessionInfo();
        }
    }

    /**
     * Lets the manager query and start the VPN; results come back asynchronously through
     * callbacks.
     */
    public interface RestartDelegate {

        void getConnectionStatus(Callback<ConnectionStatus> callback);

        void getState(Callback<VPNState> callback);

        /**
         * called when fastStart called too many times without a results
         *
         * @param e reason why fast start failed.
         * @return If true is returned then RestartOnExceptionManager will stop retries.
         */
        boolean fastStartFailed(HydraException e);

        /**
         * Notify delegate that fast start operation ended with success. It either calls as result of fastStart or
         * without call of fastStart if VPN already started by external component.
         */
        void fastStartSuccess();

        /**
         * fast start vpn
         */
        void fastStart(String virtualLocation, AppPolicy policy, Bundle extra, ConnectionAttemptId attemptId,
		        boolean notifyFailed, Callback<Bundle> callback);

        void addVpnListener(VpnStateListener vpnListener);

        void removeVpnListener(VpnStateListener vpnListener);

        /**
         * Checked before a restart after a network error, and passed to each handler in handle().
         */
        boolean isOnline();
    }

}
