/*
 * Sets up process-wide services each time the app process starts. attachBaseContext gives
 * Chromium's ContextUtils the context before onCreate runs. onCreate then stores the singleton and
 * derives an instance id from Firebase. It builds the logger chain, gives each process its own
 * WebView data directory on Android P and later, and starts analytics. After that it initialises
 * the ad-block helper once, then image loading, mobile ads and the notification channel, and last
 * the VPN SDK. VPN state reaches a static listener and is stored under a lock, so isVpnConnected
 * can be read from any thread.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.anchorfree.hydrasdk.HydraSDKConfig;
import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.ClientInfo;
import com.anchorfree.hydrasdk.callbacks.VpnStateListener;
import com.anchorfree.hydrasdk.exceptions.VPNException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.anchorfree.hydrasdk.vpnservice.connectivity.NotificationConfig;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velsatro.analytics.Analytics;
import com.velsatro.analytics.appcenter.AppCenterAnalytics;
import com.velsatro.analytics.appcenter.AppCenterAnalyticsHolder;
import com.velsatro.analytics.firebase.FirebaseAnalyticsHolder;
import com.velsatro.analytics.google.GoogleAnalyticsHolder;
import com.velsatro.webbrowser.R;
import com.velsatro.webbrowser.cryptography.algorithms.SipHash;
import com.microsoft.appcenter.AppCenter;
import com.roxiemobile.androidcommons.diagnostics.Guard;
import com.roxiemobile.androidcommons.logging.ChainedLogger;
import com.roxiemobile.androidcommons.logging.LogcatLogger;
import com.roxiemobile.androidcommons.logging.Logger;
import com.roxiemobile.androidcommons.util.CollectionUtils;
import com.roxiemobile.androidcommons.util.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galvovo.libadblockplus.adblockpluscore.GalvoVoNativesConfigurator;
import org.galvovo.libadblockplus.android.AdblockEngine;
import org.galvovo.libadblockplus.android.AdblockEngineProvider;
import org.galvovo.libadblockplus.android.logging.CrashlyticsLogger;
import org.galvovo.libadblockplus.android.settings.AdblockHelper;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.chromium.base.ContextUtils;

public class Application extends android.app.Application {

    /*-- Constants --*/

    private static final String TAG = Application.class.getSimpleName();

    /**
     * Parsed once, when the class loads, from 32 hex characters into 16 bytes. It is used as the
     * SipHash key in onCreate, so a given process name always yields the same directory suffix.
     */
    private static final byte[] SIP_HASH_KEY = parseHexBinary("6B4C3BCB740A4D008DD8BB7C22753E7D");

    /**
     * Registered with the VPN SDK at the end of initHydraSdk. It writes sVpnState under sSyncLock,
     * the same lock isVpnConnected reads under.
     */
    private static final VpnStateListener sVpnStateListener = new VpnStateListener() {
        @Override
        public void vpnStateChanged(VPNState vpnState) {
            synchronized (sSyncLock) {
                sVpnState = vpnState;
            }
        }

        @Override
        public void vpnError(VPNException exception) {
            // Any VPN error sets the cached state back to UNKNOWN, so isVpnConnected reports false
            // until a new state arrives.
            vpnStateChanged(VPNState.UNKNOWN);
        }
    };



    /*-- Variables --*/

    private static Application sInstance;

    /**
     * Set in onCreate only when a Firebase app exists; otherwise it stays null.
     */
    private static String sInstanceId;

    /**
     * Starts as UNKNOWN, so isVpnConnected is false until the listener first reports CONNECTED.
     */
    private static VPNState sVpnState = VPNState.UNKNOWN;
    private static final Object sSyncLock = new Object();



    /*-- Methods --*/

    //
    // Public methods
    //

    public static Application instance() {
        // Null until onCreate has run.
        return sInstance;
    }

    public static String instanceId() {
        return sInstanceId;
    }

    /**
     * This and the two version accessors look up package info through sInstance, so they depend on
     * onCreate having set it.
     */
    public static String packageName() {
        return getPackageName(sInstance);
    }

    public static String versionName() {
        return getVersionName(sInstance);
    }

    public static Integer versionCode() {
        // A boxed Integer, so that a failed package lookup can come back as null.
        return getVersionCode(sInstance);
    }

    public static boolean isVpnConnected() {
        synchronized (sSyncLock) {
            return sVpnState == VPNState.CONNECTED;
        }
    }

    public static boolean isVpnNotConnected() {
        return !isVpnConnected();
    }


    //
    // Protected member functions
    //

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Chromium's ContextUtils gets the application context here, before onCreate, so code that
        // uses it during startup finds it set.
        ContextUtils.initApplicationContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, so the static accessors work for everything initialised below.
        sInstance = this;
        if (CollectionUtils.isNotEmpty(FirebaseApp.getApps(this))) {
            FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
            // Hashes the Firebase id plus ":" plus the creation time in hex; for example "abc"
            // created at 0x1a2b gives "abc:1a2b". MD5 gives 16 bytes, which is 32 hex characters.
            byte[] md5 = DigestUtils.md5(firebaseInstanceId.getId() + ":" + Long.toHexString(firebaseInstanceId.getCreationTime()));

            // encodeHex gives lower-case hex; only the first 20 of the 32 characters are kept.
            sInstanceId = new String(Hex.encodeHex(md5)).substring(0, 20);
        }

        /*-- initialize Logger --*/

        final List<Logger.Contract> loggers = new ArrayList<>();
        // Logcat is always in the chain; the Crashlytics logger is added only when Firebase is set
        // up.
        loggers.add(new LogcatLogger());

        boolean isFirebaseEnabled = CollectionUtils.isNotEmpty(FirebaseApp.getApps(this));

        if (isFirebaseEnabled) {
            loggers.add(new CrashlyticsLogger());
            if (StringUtils.isNotEmpty(sInstanceId)) {
                Crashlytics.setUserIdentifier(sInstanceId);
            }
        }

        // Only Warning and higher levels go through to the chained loggers.
        Logger.shared().logLevel(Logger.LogLevel.Warning)
                .logger(new ChainedLogger(loggers.toArray(new Logger.Contract[0])));

        /*-- init Webview --*/

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P, WebView will not share one data directory between processes, so each
            // process gets a suffix derived from its own name.
            String processName = getProcessName(this);
            if (processName != null) {
                // The 64-bit SipHash of the UTF-8 process name becomes hex, and the first 8
                // characters are used as the suffix.
                WebView.setDataDirectorySuffix(
                        Long.toHexString(new SipHash().hash(SIP_HASH_KEY, processName.getBytes(StandardCharsets.UTF_8)))
                                .substring(0, 8)
                                .toLowerCase());
            }
        }


        // Providers and the tracking id are set before analytics is enabled.
        Analytics.setProviders(new AppCenterAnalyticsHolder(this), new FirebaseAnalyticsHolder(this), new GoogleAnalyticsHolder(this));
        Analytics.setTrackingId(sInstanceId);
        Analytics.setEnabled(true);
        AppCenter.start(AppCenterAnalytics.getServiceClass());
        AppCenter.setEnabled(true);
        AppCenter.setLogLevel(Log.WARN);

        // Runs only if the helper is not already initialised. The natives are registered before
        // init.
        if (!AdblockHelper.get().isInit()) {
            final GalvoVoNativesConfigurator configurator = GalvoVoNativesConfigurator.shared();
            configurator.registerNatives();

            // getDir gives a directory private to the app, which serves as the engine's base path.
            String basePath = this.getDir("adblock", Context.MODE_PRIVATE).getAbsolutePath();
            Map<String, Integer> patternsFileNameToResourceId = new HashMap<>();

            AdblockHelper.get()
                    .init(this, basePath, true, "ADBLOCK")
                    .preloadSubscriptions("ADBLOCK_PRELOAD", patternsFileNameToResourceId)
                    .addEngineCreatedListener(engineCreatedListener)
                    .addEngineDisposedListener(engineDisposedListener);
        }

        Fresco.initialize(this);

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // Creates the channel before initHydraSdk, whose NotificationConfig refers to the same
        // channel id.
        initNotificationChannels();
        initHydraSdk();
    }

    /**
     * Takes its client info and notification settings from string resources, initialises the SDK,
     * and then registers the static listener so state updates reach sVpnState.
     */
    public void initHydraSdk() {
        ClientInfo clientInfo = ClientInfo.newBuilder()
                .baseUrl(getString(R.string.vpn_base_url))
                .carrierId(getString(R.string.vpn_carrier_id))
                .build();

        NotificationConfig notificationConfig = NotificationConfig.newBuilder()
                .title(getString(R.string.app_name))
                .channelId(getString(R.string.vpn_notification_channel_id))
                .build();

        HydraSdk.setLoggingLevel(Log.WARN);

        HydraSdk.init(this,
                clientInfo,
                notificationConfig,
                HydraSDKConfig.newBuilder()
                        .observeNetworkChanges(true)
                        .captivePortal(true)
                        .moveToIdleOnPause(false)
                        .build()
        );
        HydraSdk.addVpnListener(sVpnStateListener);
    }

    //
    // Private static methods
    //

    private static PackageInfo getPackageInfo(final Context context) {
        Guard.notNull(context, "context is null");

        // Null when the package manager cannot find this package; the exception is logged, and
        // each getter below then returns null.
        PackageInfo packageInfo;
        try {
            final PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);

        } catch (final PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e);
            packageInfo = null;
        }
        return packageInfo;
    }

    private static String getPackageName(final Context context) {
        Guard.notNull(context, "context is null");

        final PackageInfo packageInfo = getPackageInfo(context);
        return (packageInfo == null) ? null : packageInfo.packageName;
    }

    private static String getVersionName(final Context context) {
        Guard.notNull(context, "context is null");

        final PackageInfo packageInfo = getPackageInfo(context);
        return (packageInfo == null) ? null : packageInfo.versionName;
    }

    private static Integer getVersionCode(final Context context) {
        Guard.notNull(context, "context is null");

        final PackageInfo packageInfo = getPackageInfo(context);
        return (packageInfo == null) ? null : packageInfo.versionCode;
    }





    /**
     * Notification channels exist only from API 26 (O); on older devices nothing is created.
     */
    private void initNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        getString(R.string.vpn_notification_channel_id),
                        getString(R.string.vpn_notification_channel_name),
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Finds the running process whose pid matches this one. Returns null if there is no manager,
     * no process list, no match, or if the scan throws.
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                try {
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        if (process.pid == android.os.Process.myPid()) {
                            return process.processName;
                        }
                    }
                } catch (Exception e) {
                    Logger.w(TAG, e);
                }
            }
        }
        return null;
    }

    private final AdblockEngineProvider.EngineCreatedListener engineCreatedListener = new AdblockEngineProvider.EngineCreatedListener() {
        @Override
        public void onAdblockEngineCreated(AdblockEngine engine) {
        }
    };
    private final AdblockEngineProvider.EngineDisposedListener engineDisposedListener = new AdblockEngineProvider.EngineDisposedListener() {
        @Override
        public void onAdblockEngineDisposed() {
        }
    };

    /**
     * Turns two hex characters into each byte. For example, "0A1f" has length 4: "0A" gives
     * 0*16+10 = 10 and "1f" gives 1*16+15 = 31. An odd length or a non-hex character throws
     * IllegalArgumentException.
     */
    public static byte[] parseHexBinary(String s) {
        final int len = s.length();

        // "111" is not a valid hex encoding.
        if(len%2 != 0)
            throw new IllegalArgumentException("hexBinary needs to be even-length: "+s);

        byte[] out = new byte[len/2];

        for( int i=0; i<len; i+=2 ) {
            int h = hexToBin(s.charAt(i  ));
            int l = hexToBin(s.charAt(i+1));
            if(h==-1 || l==-1)
                throw new IllegalArgumentException("contains illegal character for hexBinary: "+s);

            // Values above 127 wrap to negative bytes; for example, "FF" gives 255, stored as -1.
            out[i/2] = (byte)(h*16+l);
        }

        return out;
    }

    /**
     * Returns 0 to 15 for a hex digit in either case, and -1 for anything else, which
     * parseHexBinary rejects.
     */
    private static int hexToBin( char ch ) {
        if( '0'<=ch && ch<='9' )    return ch-'0';
        if( 'A'<=ch && ch<='F' )    return ch-'A'+10;
        if( 'a'<=ch && ch<='f' )    return ch-'a'+10;
        return -1;
    }
}
