/*
 * Runs a single browser screen: an ad-blocking WebView that opens the website_link page, with
 * toolbar back, forward, reload/stop and home buttons, a load progress bar under the toolbar, and
 * an options menu. The WebView callbacks keep the URL field, the reload icon and the navigation
 * buttons in step with each load. When the home site fails with a connection error or certain SSL
 * errors and no VPN is connected, a dialog offers VPN settings. onCreate also starts a remote
 * config fetch whose callback, run on the UI thread, fills the other-apps menu and may show an
 * optional or forced update dialog. The three dialogs are cached in fields that their dismiss
 * listeners clear, and the VPN dialog is only built when no update dialog is held.
 */
package org.galvovo.libadblockplus.android.webviewapp;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.velsatro.analytics.Analytics;
import com.velsatro.analytics.AnalyticsEvent;
import com.velsatro.webbrowser.R;
import com.velsatro.webbrowser.activity.AboutActivity;
import com.velsatro.webbrowser.activity.OurOtherAppsActivity;
import com.velsatro.webbrowser.activity.VpnSettingsActivity;
import com.velsatro.webbrowser.models.ApplicationModel;
import com.velsatro.webbrowser.models.ApplicationUpdateModel;
import com.velsatro.webbrowser.models.ApplicationsWrapperModel;
import com.velsatro.webbrowser.models.FirebaseConfigurationModel;
import com.roxiemobile.androidcommons.concurrent.ThreadUtils;
import com.roxiemobile.androidcommons.data.Constants;
import com.roxiemobile.androidcommons.data.mapper.DataMapper;
import com.roxiemobile.androidcommons.diagnostics.Guard;
import com.roxiemobile.androidcommons.logging.Logger;
import com.roxiemobile.androidcommons.util.CollectionUtils;
import com.roxiemobile.androidcommons.util.StringUtils;
import com.roxiemobile.materialdesign.util.ActivityUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import kotlin.NotImplementedError;

import org.galvovo.libadblockplus.android.network.ApplicationConfigLoader;
import org.galvovo.libadblockplus.android.settings.AdblockHelper;
import org.galvovo.libadblockplus.android.webview.AdblockWebView;
import org.galvovo.libadblockplus.android.webview.WebViewClientWithPlugins;
import org.chromium.chrome.browser.widget.ToolbarProgressBar;
import org.chromium.ui.UiUtils;

public class MainActivity extends AppCompatActivity {
    // MARK -- private constants

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Bundle key for isSkip, written in onSaveInstanceState and read back in onCreate so the
     * choice outlives activity recreation.
     */
    private static final String SKIP_FLAG_KEY = "skip_flag";
    private static final String X509_CERTIFICATE = "x509-certificate";
    private static final String X509 = "X.509";

    /**
     * Intent extra key under which navigateToOurOtherApps hands the wrapped application list to
     * the next screen.
     */
    public static final String APPLICATION_KEY = "application";
    public static final boolean SITEKEYS_WHITELISTING = false;

    // MARK -- private fields

    private Drawable ic_refresh;
    private Drawable ic_stop;
    /**
     * Only setImageStop and setImageRefresh change it, together with the reload icon; the reload
     * click listener reads it to choose between stopLoading and reloadWebView.
     */
    private boolean isLoaded = false; // Web page is loading
    /**
     * checkApplicationUpdate skips the optional dialog while this is true; parseApplicationConfig
     * sets it back to false before each update check.
     */
    private boolean isSkip = false;   // "Remind me later" option of dialog is selected

    private ImageButton back;
    private ImageButton forward;
    private ImageButton reload;
    private ImageButton home;
    private ImageButton adOff;
    private ImageButton download;
    private TextView tvUrl;
    private AdblockWebView webView;
    /**
     * Each dialog field is filled lazily and set to null by that dialog's dismiss listener, so a
     * non-null value means the dialog is still held; createVpnSettingsDialog reads the two update
     * fields to avoid stacking dialogs.
     */
    private AlertDialog optionalUpdateDialog;
    private AlertDialog forceUpdateDialog;
    private AlertDialog vpnSettingsDialog;
    private Toolbar toolbar;

    protected AdView mAdView;

    protected ToolbarProgressBar mProgressBar;

    /**
     * Null until onCreateOptionsMenu runs; the config callback checks it before toggling
     * visibility, since the config may arrive before the menu exists.
     */
    private MenuItem mMenuItemApps;

    /**
     * Apps from the remote config with this app removed; null until the first config is parsed,
     * and the menu entry stays hidden while it is null or empty.
     */
    private List<ApplicationModel> mApplications;

    // MARK -- Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityUtils.lockActivityOrientation(this);

        // A fresh launch has no saved state, so isSkip keeps its false default.
        if (savedInstanceState != null) {
            isSkip = savedInstanceState.getBoolean(SKIP_FLAG_KEY, false);
        }

        // Views must be bound first because initControls attaches listeners to these fields and
        // loads the first page.
        bindControls();
        initControls();
        // Started last so the config callback, which touches the menu and dialogs, finds every
        // control already in place.
        fetchApplicationConfig();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SKIP_FLAG_KEY, isSkip);
        super.onSaveInstanceState(outState);
    }

    // MARK -- Private methods

    private void bindControls() {
        // Only stores view references; adOff and download start disabled, and the progress bar is
        // created here but attached to the layout later by addProgressBarToHierarchy.
        toolbar = findViewById(R.id.toolbar);
        back = findViewById(R.id.toolbar_back);
        forward = findViewById(R.id.main_btn_forward);
        adOff = findViewById(R.id.main_btn_ad_off);
        adOff.setEnabled(false);
        download = findViewById(R.id.main_btn_download);
        download.setEnabled(false);
        home = findViewById(R.id.toolbar_home);
        reload = findViewById(R.id.toolbar_refresh);
        tvUrl = findViewById(R.id.toolbar_url);
        mProgressBar = createProgressBar();
        webView = findViewById(R.id.main_webview);
        mAdView = findViewById(R.id.banner_ad_view);
    }

    /**
     * Overridable hooks that size and place the progress bar; the default is no top margin and a
     * height taken from a dimension resource.
     */
    protected int getProgressBarTopMargin() {
        return 0;
    }

    protected int getProgressBarHeight() {
        return getResources().getDimensionPixelSize(R.dimen.toolbar_progress_bar_height);
    }

    protected ToolbarProgressBar createProgressBar() {
        return new ToolbarProgressBar(this, getProgressBarHeight(), getProgressBarTopMargin(), false);
    }

    protected void addProgressBarToHierarchy() {
        // Inserts the bar immediately after the toolbar shadow inside control_container and gives
        // the bar that container as its parent for layout.
        final ViewGroup controlContainer = findViewById(R.id.control_container);

        final View toolbarShadow = findViewById(R.id.toolbar_shadow);
        UiUtils.insertAfter(controlContainer, mProgressBar, toolbarShadow);

        mProgressBar.setProgressBarContainer(controlContainer);
    }

    /**
     * Thin wrappers over the bar; the WebView callbacks drive it only through these, with progress
     * given as a fraction from 0 to 1.
     */
    protected void startLoadProgress() {
        mProgressBar.start();
    }

    protected void setLoadProgress(float progress) {
        mProgressBar.setProgress(progress);
    }

    protected void finishLoadProgress(boolean delayed) {
        mProgressBar.finish(delayed);
    }

    protected boolean isProgressStarted() {
        return mProgressBar.isStarted();
    }

    private void reloadWebView() {
        // Reloads the current page, or falls back to the home link when the WebView has no URL yet
        // (null or blank), for example when the first load failed before any URL was recorded.
        final String currentUrl = webView.getUrl();
        final String url = (StringUtils.isBlank(currentUrl)) ? getString(R.string.website_link) : currentUrl;
        webView.loadUrl(url);
    }

    private void updateButtons() {
        // Mirrors the WebView history into the two arrow buttons; it runs after every resource
        // load, page finish and handled error, so the buttons follow history changes mid-load.
        back.setEnabled(webView.canGoBack());
        forward.setEnabled(webView.canGoForward());
    }

    private void updateUrl(String url) {
        tvUrl.setText(url);
    }

    private void setImageStop() {
        // Icon and flag change together, so the reload button's meaning always matches the icon it
        // shows.
        reload.setImageDrawable(ic_stop);
        isLoaded = true;
    }

    private void setImageRefresh() {
        reload.setImageDrawable(ic_refresh);
        isLoaded = false;
    }

    /**
     * Drives the toolbar from load events and turns failures of the home page into a VPN prompt;
     * the error helpers below are private to this client.
     */
    private WebViewClient webViewClient = new WebViewClientWithPlugins() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The URL field shows the URL as the load starts, before any redirect finishes.
            updateUrl(url);
            setImageStop();

            // Redirects fire onPageStarted again; the guard keeps a running bar from restarting at
            // zero.
            if ( ! isProgressStarted()) {
                startLoadProgress();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            updateButtons();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The delayed finish lets the bar fade out; the guard avoids finishing a bar that
            // onProgressChanged already completed.
            setImageRefresh();
            updateButtons();

            if (isProgressStarted()) {
                finishLoadProgress(true);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This callback is not filtered by frame; it passes the failing URL, the code and a
            // readable description built by mapReceivedError to handleReceivedError.
            handleReceivedError(failingUrl, errorCode, "onReceivedError(22<=), SDK: " + Build.VERSION.SDK_INT + ", Error: " + mapReceivedError(errorCode));
        }

        // New error callback for API level >= 23
        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures are handled, so a broken image or script inside a page
            // neither resets the reload icon nor triggers the VPN dialog.
            if (request.isForMainFrame()) {
                final int errorCode = error.getErrorCode();
                final String errorMessage = "onReceivedError(=>23), SDK: " + Build.VERSION.SDK_INT + ", Error: " + mapReceivedError(errorCode);
                handleReceivedError(request.getUrl().toString(), errorCode, errorMessage);
            }
        }

        // New HTTP error callback for API level >= 23
        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            // The primary error is read before the handler is cancelled and passed on for the VPN
            // check.
            final int primaryError = error.getPrimaryError();

            // Cancelling rejects the certificate, so a page with any SSL error stops loading; the
            // user is never offered to proceed.
            handler.cancel();

            handleReceivedSslError(error.getUrl(), primaryError, "onReceivedSslError, Error: " + mapReceivedSslError(error));
        }

        /**
         * Helper method handling received errors.
         *
         * @param failingUrl Failing URL.
         * @param errorCode Error code.
         * @param errorString Error description.
         */
        private void handleReceivedError(String failingUrl, int errorCode, String errorString) {
            // The load has stopped, so the icon goes back to refresh and the arrows are
            // recomputed.
            setImageRefresh();
            updateButtons();

            // Only network-level failures count. For example, ERROR_HOST_LOOKUP on the home link
            // with no VPN shows the dialog, while ERROR_BAD_URL or ERROR_FILE_NOT_FOUND never
            // does.
            final boolean connectionFailed =
                    errorCode == WebViewClient.ERROR_TIMEOUT ||
                            errorCode == WebViewClient.ERROR_CONNECT ||
                            errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE ||
                            errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                            errorCode == WebViewClient.ERROR_UNKNOWN;

            // Do not show VPN settings dialog if the website is not "Blocked" one
            final String websiteLink = getString(R.string.website_link);

            // The URL check is exact string equality with website_link, so a failure on any other
            // page, or on the same site with a different path or a trailing slash, shows nothing.
            if (connectionFailed && websiteLink.equals(failingUrl) && Application.isVpnNotConnected()) {

                // Show VPN settings dialog
                showDialog(createVpnSettingsDialog());
            }
        }

        /**
         * Maps received error to string.
         *
         * @param errorCode Error code.
         */
        private String mapReceivedError(int errorCode) {
            String string;

            // Turns a WebViewClient error or safe-browsing constant into its name for the
            // description; an unlisted code falls to the default and is shown as its decimal
            // value, such as 999 giving "999".
            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION: { string = "ERROR_AUTHENTICATION"; break; }
                case WebViewClient.ERROR_BAD_URL: { string = "ERROR_BAD_URL"; break; }
                case WebViewClient.ERROR_CONNECT: { string = "ERROR_CONNECT"; break; }
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: { string = "ERROR_FAILED_SSL_HANDSHAKE"; break; }
                case WebViewClient.ERROR_FILE: { string = "ERROR_FILE"; break; }
                case WebViewClient.ERROR_FILE_NOT_FOUND: { string = "ERROR_FILE_NOT_FOUND"; break; }
                case WebViewClient.ERROR_HOST_LOOKUP: { string = "ERROR_HOST_LOOKUP"; break; }
                case WebViewClient.ERROR_IO: { string = "ERROR_IO"; break; }
                case WebViewClient.ERROR_PROXY_AUTHENTICATION: { string = "ERROR_PROXY_AUTHENTICATION"; break; }
                case WebViewClient.ERROR_REDIRECT_LOOP: { string = "ERROR_REDIRECT_LOOP"; break; }
                case WebViewClient.ERROR_TIMEOUT: { string = "ERROR_TIMEOUT"; break; }
                case WebViewClient.ERROR_UNKNOWN: { string = "ERROR_UNKNOWN"; break; }
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: { string = "ERROR_UNSUPPORTED_AUTH_SCHEME"; break; }
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME: { string = "ERROR_UNSUPPORTED_SCHEME"; break; }
                case WebViewClient.ERROR_TOO_MANY_REQUESTS: { string = "ERROR_TOO_MANY_REQUESTS"; break; }
                case WebViewClient.ERROR_UNSAFE_RESOURCE: { string = "ERROR_UNSAFE_RESOURCE"; break; }
                case WebViewClient.SAFE_BROWSING_THREAT_UNKNOWN: { string = "SAFE_BROWSING_THREAT_UNKNOWN"; break; }
                case WebViewClient.SAFE_BROWSING_THREAT_MALWARE: { string = "SAFE_BROWSING_THREAT_MALWARE"; break; }
                case WebViewClient.SAFE_BROWSING_THREAT_PHISHING: { string = "SAFE_BROWSING_THREAT_PHISHING"; break; }
                case WebViewClient.SAFE_BROWSING_THREAT_UNWANTED_SOFTWARE: { string = "SAFE_BROWSING_THREAT_UNWANTED_SOFTWARE"; break; }

                default: { string = "" + errorCode; break; }
            }
            return string;
        }

        @TargetApi(android.os.Build.VERSION_CODES.FROYO)
        private void handleReceivedSslError(String failingUrl, int errorCode, String errorString) {
            setImageRefresh();
            updateButtons();

            // Only host mismatch, generic invalid and untrusted certificates count; expired,
            // not-yet-valid and bad-date certificates are cancelled without showing the VPN
            // dialog.
            final boolean sslFailed =
                    errorCode == SslError.SSL_IDMISMATCH ||
                            errorCode == SslError.SSL_INVALID ||
                            errorCode == SslError.SSL_UNTRUSTED;

            // Do not show VPN settings dialog if the website is not "Blocked" one
            final String websiteLink = getString(R.string.website_link);

            if (sslFailed && websiteLink.equals(failingUrl) && Application.isVpnNotConnected()) {

                // Show VPN settings dialog
                showDialog(createVpnSettingsDialog());
            }
        }

        @TargetApi(android.os.Build.VERSION_CODES.FROYO)
        private String mapReceivedSslError(SslError error) {
            String string;

            // Same scheme as mapReceivedError: known primary errors become their constant name,
            // any other value its decimal form.
            switch (error.getPrimaryError()) {
                case SslError.SSL_DATE_INVALID: { string = "SSL_DATE_INVALID"; break; }
                case SslError.SSL_EXPIRED: { string = "SSL_EXPIRED"; break; }
                case SslError.SSL_IDMISMATCH: { string = "SSL_IDMISMATCH"; break; }
                case SslError.SSL_INVALID: { string = "SSL_INVALID"; break; }
                case SslError.SSL_MAX_ERROR: { string = "SSL_MAX_ERROR"; break; }
                case SslError.SSL_NOTYETVALID: { string = "SSL_NOTYETVALID"; break; }
                case SslError.SSL_UNTRUSTED: { string = "SSL_UNTRUSTED"; break; }

                default: { string = "" + error.getPrimaryError(); break; }
            }
            return string;
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // WebView reports 0 to 100 and the bar takes 0 to 1, so 45 becomes 0.45f; reaching 100
            // finishes the bar with the delayed fade.
            setLoadProgress(progress / 100.0f);

            if (progress >= 100) {
                finishLoadProgress(true);
            }
        }
    };

    private void initControls() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPrev();
            }
        });

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadForward();
            }
        });

        // The same button stops a running load and reloads an idle page, using isLoaded, which
        // onPageStarted and onPageFinished keep current.
        reload.setOnClickListener(v -> {
                if (isLoaded) {
                    webView.stopLoading();
                }
                else {
                    reloadWebView();
                }
        });

        // Read once and captured by the home listener and by the first load at the end of this
        // method.
        final String websiteLink = getString(R.string.website_link);
        home.setOnClickListener(v -> {
                // getOriginalUrl is the URL before redirects, so home does nothing while the
                // current entry began at the home link, even if it was redirected elsewhere.
                final String originalUrl = webView.getOriginalUrl();

                if ( ! websiteLink.equals(originalUrl)) {
                    webView.loadUrl(websiteLink);
                }
        });

        // The banner starts hidden; only the ad listener's onAdLoaded makes it visible.
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        mAdView.setAdListener(mAdListener);
        mAdView.setVisibility(View.GONE);
        adBuilder.build();

        // Setting the toolbar as action bar is what makes onCreateOptionsMenu fill it with the
        // main menu.
        setSupportActionBar(toolbar);
        // The ad-blocking provider is attached before the first loadUrl at the end of this method,
        // so the first page is already filtered.
        initAdblockWebView();
        updateButtons();

        // The bar is attached before animation set-up, and animation is only set up when
        // attachment gave it a parent.
        addProgressBarToHierarchy();

        if (mProgressBar.getParent() != null) {
            mProgressBar.initializeAnimation();
        }

        // An immediate, not delayed, finish leaves the bar in its idle state until the first page
        // starts.
        finishLoadProgress(false);

        // Answer service worker requests with an empty script
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The service worker client is process-wide, and every service worker script request
            // gets an empty JavaScript body, so registered service workers run no code.
            ServiceWorkerController.getInstance().setServiceWorkerClient(new ServiceWorkerClient() {
                @Override public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                    byte[] emptyData = "".getBytes(Charset.defaultCharset());
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(emptyData);
                    return new WebResourceResponse("application/javascript", "UTF-8", inputStream);
                }
            });
        }

        // Remote debugging is turned off for all WebViews in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);
        webView.setDebugMode(false);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // JavaScript, DOM storage and databases are on for normal sites, while every form of file
        // access is off.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Render priority is only set on API levels below 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        webSettings.setDatabaseEnabled(true);

        // A secure page loads no content over plain connections on Lollipop and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Third-party cookies can only be enabled per WebView from API 21, so older devices get
        // first-party cookie acceptance only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        // Drawables are loaded before the first loadUrl so that onPageStarted has the stop icon
        // ready.
        loadDrawable();

        // Replace "Android x;" with "Android x.0;" in the UA string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            String ua = webSettings.getUserAgentString();
            // The pattern matches one digit only: "Android 9;" becomes "Android 9.0;", while
            // "Android 10;" and "Android 8.1.0;" stay unchanged.
            webSettings.setUserAgentString(ua.replaceAll("Android (\\d);", "Android $1.0;"));
        }

        // First page load; every callback and setting above is in place before it starts.
        webView.loadUrl(websiteLink);
    }

    private void checkApplicationUpdate(ApplicationUpdateModel applicationUpdate) {
        String identifier = Application.packageName();

        // Acts only when the update entry's id equals this package name ignoring case and the
        // remote versionCode is greater; for example installed 41 against remote 42 prompts, while
        // 42 against 42 does nothing.
        if (applicationUpdate != null && applicationUpdate.getId().equalsIgnoreCase(identifier)) {
            if (Application.versionCode() < applicationUpdate.getRelease().getVersionCode()) {
                // OPTIONAL and SKIP share the dismissible prompt that isSkip can mute, while FORCE
                // always shows the non-cancelable one.
                switch (applicationUpdate.getType()) {
                    case OPTIONAL:
                    case SKIP: {
                        // Show dialog
                        if ( ! isSkip) {
                            showDialog(getOptionalUpdateDialog(applicationUpdate));
                        }
                        break;
                    }

                    case FORCE: {
                        // Show dialog
                        AlertDialog alert = getForceUpdateDialog(applicationUpdate);
                        showDialog(alert);

                        // The button is read after showDialog because AlertDialog creates its
                        // buttons when shown. Setting the listener directly on the button replaces
                        // the builder's, which would have dismissed the dialog, so the forced
                        // prompt stays open after the link opens.
                        Button buttonPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);

                        // Override click listener of the positive button
                        buttonPositive.setOnClickListener((v) -> {
                                onClickDownloadAndInstall(applicationUpdate);
                        });
                        break;
                    }
                }
            }
        }
    }

    private List<ApplicationModel> filterApplications(List<ApplicationModel> applications) {

        // Exclude this application from a list of applications
        final String packageName = Application.packageName();

        // Drops every entry whose id equals this package name ignoring case and keeps the rest in
        // their order; an empty input gives an empty list.
        return Stream.of(applications).filterNot((applicationModel) -> {
            return packageName.equalsIgnoreCase(applicationModel.getId());
        }).collect(Collectors.toList());
    }

    private AlertDialog getOptionalUpdateDialog(ApplicationUpdateModel applicationUpdate) {
        // Builds the dialog only when none is held, so a repeat call returns the same instance
        // with its original version text. It cannot be cancelled by back or outside touch, so only
        // its two buttons close it, and either one dismisses it and clears the field.
        if (optionalUpdateDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final String message = getString(
                    R.string.new_version_available, getString(R.string.application_name), applicationUpdate.getRelease().getVersionName())
                    + "\n\n" + getString(R.string.new_version_available_hint);

            builder.setTitle(R.string.title_alert_update_available).setMessage(message)

                    // Positive button: "Remind me later"
                    .setPositiveButton(R.string.button_remind_later, (dialog, id) -> {

                            // "Mute" alert dialog
                            isSkip = true;
                    })

                    // Negative button: "Download and install"
                    .setNegativeButton(R.string.button_download_and_install, (dialog, id) -> {
                            onClickDownloadAndInstall(applicationUpdate);
                    });

            optionalUpdateDialog = builder.create();
            optionalUpdateDialog.setCanceledOnTouchOutside(false);
            optionalUpdateDialog.setCancelable(false);

            optionalUpdateDialog.setOnDismissListener((dialog) -> {
                    optionalUpdateDialog = null;
            });
        }
        return optionalUpdateDialog;
    }

    private AlertDialog getForceUpdateDialog(ApplicationUpdateModel applicationUpdate) {
        // One-button variant that cannot be cancelled; checkApplicationUpdate overrides its button
        // after showing it, so in practice it only goes away when the config callback dismisses
        // it.
        if (forceUpdateDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final String message = getString(
                    R.string.new_version_available, getString(R.string.application_name), applicationUpdate.getRelease().getVersionName())
                    + "\n\n" + getString(R.string.new_version_available_hint);

            builder.setTitle(R.string.title_alert_update_available).setMessage(message)

                    // Positive button: "Download and install"
                    .setPositiveButton(R.string.button_download_and_install, (dialog, id) -> {
                            onClickDownloadAndInstall(applicationUpdate);
                    });

            forceUpdateDialog = builder.create();
            forceUpdateDialog.setCanceledOnTouchOutside(false);
            forceUpdateDialog.setCancelable(false);

            forceUpdateDialog.setOnDismissListener((dialog) -> {
                    forceUpdateDialog = null;
            });
        }
        return forceUpdateDialog;
    }

    private AlertDialog createVpnSettingsDialog() {
        // Built only when no dialog of any kind is held. If the VPN dialog already exists it is
        // returned again, and if an update dialog is held the result is null.
        if (vpnSettingsDialog == null && optionalUpdateDialog == null && forceUpdateDialog == null) {
            vpnSettingsDialog = new AlertDialog.Builder(this).setTitle(R.string.alert_title__website_is_unavailable)
                    .setMessage(R.string.message__website_is_unavailable)

                    // Positive button: "VPN Settings"
                    .setPositiveButton(R.string.button__vpn_settings, (dialog, id) -> {
                            navigateToVpnSettings();
                    })

                    // Negative button: "Cancel"
                    .setNegativeButton(R.string.mdg__button_cancel, null).create();

            vpnSettingsDialog.setCanceledOnTouchOutside(false);
            vpnSettingsDialog.setCancelable(false);

            vpnSettingsDialog.setOnDismissListener((dialog) -> {
                    vpnSettingsDialog = null;
            });
        }
        return vpnSettingsDialog;
    }

    private void navigateToShare() {
        // Logs the menu visit, then opens a system chooser with a plain-text message ending in the
        // application link.
        Analytics.log(AnalyticsEvent.menuVisitEvent("share"));

        final String message = "I found this application very useful. Give it a try. " + getString(R.string.application_link);

        ShareCompat.IntentBuilder.from(this).setText(message).setType("text/plain")
                .setChooserTitle("Share " + getString(R.string.application_name)).startChooser();
    }

    private void loadDrawable() {
        // Both icons are fetched once through the base context and reused by setImageStop and
        // setImageRefresh.
        ic_stop = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_stop);
        ic_refresh = ContextCompat.getDrawable(getBaseContext(), R.drawable.ic_refresh);
    }

    private void navigateToVpnSettings() {
        Analytics.log(AnalyticsEvent.menuVisitEvent("vpn_settings"));

        // Logs the visit first, then opens the VPN settings screen; the VPN dialog's positive
        // button also ends here.
        Intent intent = new Intent(MainActivity.this, VpnSettingsActivity.class);
        startActivity(intent);
    }

    private void navigateToOurOtherApps() {
        // The menu entry is only visible while mApplications is non-empty, so the list passed here
        // has at least one app.
        Intent intent = new Intent(MainActivity.this, OurOtherAppsActivity.class);
        intent.putExtra(APPLICATION_KEY, new ApplicationsWrapperModel(mApplications));
        startActivity(intent);
    }

    private void navigateToSubmitFeedback() {
        Analytics.log(AnalyticsEvent.menuVisitEvent("submit_feedback"));

        // A mailto intent fills in the recipient and subject, and a chooser lets the user pick the
        // mail app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.submit_feedback_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.submit_feedback_subject));

        startActivity(Intent.createChooser(intent, getString(R.string.submit_feedback_title)));
    }

    private void navigateToAbout() {
        Analytics.log(AnalyticsEvent.menuVisitEvent("about"));

        Intent intent = new Intent(MainActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Initialize AdblockWebView by injecting the provider held by AdblockHelper
     */
    private void initAdblockWebView() {
        // The provider comes from the shared AdblockHelper instance.
        AdblockHelper helper = AdblockHelper.get();
        webView.setProvider(helper.getProvider());
    }


    private void loadPrev() {
        // The soft keyboard is hidden from the URL field before moving back in history; this is a
        // no-op when there is no history.
        Utils.hideSoftwareKeyboard(tvUrl);

        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void loadForward() {
        Utils.hideSoftwareKeyboard(tvUrl);

        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * Opens the release link of the application update.
     */
    public void onClickDownloadAndInstall(ApplicationUpdateModel model) {
        // The release link opens in whatever app handles ACTION_VIEW, started in a new task.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getRelease().getLink().toString()));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(browserIntent);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and only leaves the activity when no earlier page
        // exists.
        if (webView.canGoBack()) {
            loadPrev();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The item reference is kept so a config arriving after menu creation can still show or
        // hide it.
        mMenuItemApps = menu.findItem(R.id.menu__our_other_apps);
        mMenuItemApps.setVisible(CollectionUtils.isNotEmpty(mApplications));
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case Integer.MAX_VALUE: {
                throw new IllegalStateException();
            }

            case R.id.menu__vpn_settings: {

                // Menu VPN Settings
                navigateToVpnSettings();
                break;
            }

            case R.id.menu__our_other_apps: {

                // Menu Our Other Apps
                navigateToOurOtherApps();
                break;
            }

            case R.id.menu__share: {

                // Menu Share
                navigateToShare();
                break;
            }

            case R.id.menu__submit_feedback: {

                // Menu Submit Feedback
                navigateToSubmitFeedback();
                break;
            }

            case R.id.menu__about: {

                // Menu About
                navigateToAbout();
                break;
            }

            // Any menu id without a case throws, so every item added to the main menu needs an
            // entry in this switch.
            default: {
                throw new NotImplementedError();
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The WebView is disposed before the activity is torn down, with no completion callback.
        webView.dispose(/* callback= */ null);

        super.onDestroy();
    }


    // MARK: Application config parsing

    private final OnSuccessListener<InputStream> mApplicationConfigListener = (inputStream) -> {
        // Held in a field so the loader calls the same listener; the stream is parsed on whatever
        // thread delivers it.
        parseApplicationConfig(inputStream);
    };

    private void fetchApplicationConfig() {
        ApplicationConfigLoader.shared().fetch(mApplicationConfigListener);
    }

    private void parseApplicationConfig(InputStream inputStream) {
        Guard.notNull(inputStream, "stream is null");

        // The reader is closed by try-with-resources; any read, JSON or mapping failure is only
        // logged and leaves the UI unchanged.
        try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Constants.Charsets.UTF_8)) {

            FirebaseConfigurationModel firebaseConfiguration = DataMapper.fromJson(inputStreamReader, FirebaseConfigurationModel.class);

            // Filtering happens off the UI thread; only the finished list is handed to the UI
            // block.
            final List<ApplicationModel> applications = filterApplications(
                    firebaseConfiguration.getApplications());

            ThreadUtils.runOnUiThread(() -> {

                // Check is alive?
                if (isFinishing()) {
                    return;
                }

                mApplications = applications;

                if (mMenuItemApps != null) {
                    mMenuItemApps.setVisible(CollectionUtils.isNotEmpty(applications));
                }

                // Held update dialogs are dismissed so the new config decides afresh; their
                // dismiss listeners clear the fields, so the getters build new dialogs with the
                // new version text.
                if (forceUpdateDialog != null) {
                    forceUpdateDialog.dismiss();
                }

                if (optionalUpdateDialog != null) {
                    optionalUpdateDialog.dismiss();
                }

                // The remind-later choice is cleared, so each freshly parsed config can prompt
                // again.
                isSkip = false;
                checkApplicationUpdate(firebaseConfiguration.getApplicationUpdate());
            });
        }
        catch (Exception e) {
            Logger.e(TAG, "Could not parse application config.", e);
        }
    }

    // MARK: AdListener

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // The banner is shown only after an ad loads and hidden again when loading fails.
            Logger.d(TAG, "onAdLoaded");

            if (mAdView != null) {
                mAdView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The other callbacks only log; they do not change the banner.
            Logger.d(TAG, "onAdFailedToLoad: " + errorCode);

            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdOpened() {
            Logger.d(TAG, "onAdOpened");
        }

        @Override
        public void onAdClosed() {
            Logger.d(TAG, "onAdClosed");
        }

        @Override
        public void onAdLeftApplication() {
            Logger.d(TAG, "onAdLeftApplication");
        }
    };

    // MARK: Utils

    private void showDialog(final Dialog dialog) {
        // Skips null dialogs, such as the one createVpnSettingsDialog returns while an update
        // dialog is held, and never shows a dialog on a finishing activity.
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
    }
}
