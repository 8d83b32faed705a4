/*
 * Shows a web page in a WebView for checkpoint, captcha and titled pages, and closes itself when
 * the page sets a cookie named "close" to "true". The static launchers pack the URL, an optional
 * header and a join flag into extras. They are guarded by a static flag that blocks further
 * launches until onDestroy clears it. onCreate configures the WebView, loads a bundled root
 * certificate and then loads the URL after wiping cookies. The inner WebClient checks the cookie
 * after each page, posts a join request for captcha flows, and lets an SSL error pass only when
 * the server certificate verifies against that root.
 */
package co.welmevia.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import co.welmevia.analytics.ViewName;
import co.welmevia.application.WAApplication;
import co.welmevia.customviews.LollipopFixedWebView;

import app.ui.base.BaseActivity;
import app.ui.base.Navigator;
import app.util.AppUtils;
import app.util.PrefsStore;
import app.model.auth.ChallengeResponse;
import app.model.auth.ChallengeType;
import app.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class WebViewActivity extends BaseActivity {

    /**
     * Both are static, so they outlive an instance. webViewOpen suppresses new launches while one
     * is open, and fromJoin is refreshed from the extras on each URL load.
     */
    private static boolean webViewOpen, fromJoin;
    private LollipopFixedWebView webView;
    private TextView titleView;
    /**
     * Stays null if the raw resource fails to load, and onReceivedSslError then falls back to the
     * default handling.
     */
    private Certificate rootCertificate = null;

    /**
     * Navigates first, then looks up the system WebView package only to log its version. Any
     * failure, such as the package being absent, is caught and logged as a warning.
     */
    private static void launchWithVersionLog(Navigator nav, Bundle extras) {
        nav.navigateWithExtras(WebViewActivity.class, extras);
        try {
            PackageInfo webViewPackage = nav.getContext().getPackageManager().getPackageInfo("com.google.android.webview", 0);
            Logger.info("WebView version: " + webViewPackage.versionName + "(" + webViewPackage.versionCode + ")");
        } catch (Throwable w) {
            Logger.warn("Android System WebView is not found");
        }
    }

    private void loadRootCertificate() {
        CertificateFactory cf = null;

        try {
            // Parses the bundled CA with the X.509 factory from the "BC" provider; the same
            // provider is used for server certificates in parseCertificate.
            cf = CertificateFactory.getInstance("X.509", "BC");
            InputStream caInput = getResources().openRawResource(R.raw.rootca);
            rootCertificate = cf.generateCertificate(caInput);
            caInput.close();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void openCheckPoint(Navigator nav, String url) {
        // Ignored while another instance is marked open; the flag is set before navigating, so a
        // quick second call is also dropped.
        if (!webViewOpen) {
            Logger.info("CheckPoint");
            webViewOpen = true;
            Bundle extras = new Bundle();
            extras.putString("webUrl", url);
            launchWithVersionLog(nav, extras);
        }
    }

    public static void openCaptcha(final Navigator nav, String url) {
        if (!webViewOpen) {
            Logger.info("Captcha");
            webViewOpen = true;
            Bundle extras = new Bundle();
            extras.putString("webUrl", url);
            // isFromJoin makes onPageFinished post a join request when the page closes after a
            // captcha.
            extras.putBoolean("isFromJoin", true);
            launchWithVersionLog(nav, extras);
        }
    }

    private void loadUrlFromIntent() {
        // Wiping cookies before each load means the "close" cookie checked in onPageFinished
        // starts out absent for the new page.
        clearCookies();
        String url = null;
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                url = getIntent().getExtras().getString("webUrl");
                // Defaults to false, so checkpoint and titled pages never trigger the join event.
                fromJoin = getIntent().getExtras().getBoolean("isFromJoin", false);
            }
        }
        if (url != null) {
            webView.loadUrl(url);
        } else {
            // Without a URL the activity shows an error but stays open with an empty page.
            getHelper().showError(getString(R.string.error));
        }
    }

    public static void openWithTitle(Navigator nav, String url, String headerText) {
        if (!webViewOpen) {
            Logger.info("Webview " + url);
            webViewOpen = true;
            Bundle extras = new Bundle();

            extras.putString("webUrl", url);
            // Read back in onCreate, where an empty or missing header leaves the layout's own
            // title.
            extras.putString("headertext", headerText);
            launchWithVersionLog(nav, extras);
        }
    }

    /**
     * Run on back press so cookies, cache and history are wiped before leaving.
     */
    private void clearWebView() {
        if (webView != null) {
            clearCookies();
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

    @SuppressWarnings("deprecation")
    private void clearCookies() {

        // API 22 and above removes and flushes through CookieManager. Older versions wrap the
        // removal in a CookieSyncManager sync so the change is written out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Logger.debug("Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Logger.debug("Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }


    /**
     * Bound to the back image, it calls the base back handling directly, so it skips the
     * clearWebView step that onBackPressed adds.
     */
    private void goBack(View view) {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        clearWebView();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setViewName(ViewName.WebView);
        setContentView(R.layout.activity_webview);
        ImageView back = (ImageView) findViewById(R.id.imageViewBack);
        back.setOnClickListener(this::goBack);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = AppUtils.getCurrentProcessName(this);
            // Applies only when running in a process other than the app's main one.
            if (!getPackageName().equals(processName)) {
                // Each process needs its own WebView data directory
                WebView.setDataDirectorySuffix(processName);
            }
        }
        titleView = (TextView) findViewById(R.id.textViewTitle);
        String headerText = getIntent().getStringExtra("headertext");
        if (headerText != null && !headerText.isEmpty()) {
            titleView.setText(headerText);
        }
        webView = (LollipopFixedWebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebClient());
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // The user agent is replaced with a device-info JSON string rather than the WebView's
        // default.
        webSettings.setUserAgentString(AppUtils.getDeviceInfoJson());
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Mixed content is allowed in compatibility mode on API 21 and above. Hardware layers are
        // used from KitKat on, and software below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        // The certificate is loaded before the URL, so it is ready when an SSL error arrives for
        // the first page.
        loadRootCertificate();
        loadUrlFromIntent();
    }

    private class WebClient extends WebViewClient {

        /**
         * Splits the cookie header on ";" and takes the text after the first "=" of each entry
         * containing the key. The last match wins, and an entry such as "autoclose=x" also matches
         * because the test is a substring. For "a=1; close=true", key "close" yields "true". The
         * result is null when there are no cookies or no match.
         */
        private String getCookieValue(String url, String key) {
            CookieManager manager = CookieManager.getInstance();
            String cookies = manager.getCookie(url);
            Logger.debug("All the cookies in a string:" + cookies);
            String value = null;
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    if (cookie.contains(key)) {
                        String[] parts = cookie.split("=", 2);
                        if (parts.length > 1) {
                            value = parts[1];
                        }
                    }
                }
            }
            return value;
        }

        private boolean hasOnlyUntrustedError(SslError error) {
            // True only when the issuer is untrusted and none of the name, date or validity errors
            // is also set.
            return error.hasError(SslError.SSL_UNTRUSTED)
                    && !error.hasError(SslError.SSL_IDMISMATCH)
                    && !error.hasError(SslError.SSL_EXPIRED)
                    && !error.hasError(SslError.SSL_NOTYETVALID)
                    && !error.hasError(SslError.SSL_DATE_INVALID)
                    && !error.hasError(SslError.SSL_INVALID);
        }

        private Certificate parseCertificate(SslCertificate cert) {
            // The saved state bundle holds the certificate's encoded bytes under this key; without
            // them there is nothing to verify.
            final byte[] bytes = SslCertificate.saveState(cert).getByteArray("x509-certificate");
            if (bytes == null) {
                return null;
            }
            try {
                final CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "BC");
                return certFactory.generateCertificate(new ByteArrayInputStream(bytes));
            } catch (CertificateException | NoSuchProviderException e) {
                Logger.error(e);
                return null;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("onPageFinished: " + url);
            super.onPageFinished(view, url);
            // Checked after every finished page, so any page in the flow can close the activity by
            // setting the cookie.
            String exceptionCookie = getCookieValue(url, "close");
            if (exceptionCookie != null) {
                if (exceptionCookie.equalsIgnoreCase("true")) {
                    if (fromJoin) {

                        ChallengeResponse challengeResponse = PrefsStore.getJoinResult(WAApplication.getAppContext());
                        if (challengeResponse != null && challengeResponse.getControlType() != null) {
                            if (challengeResponse.getControlType().equals(ChallengeType.CAPTCHA)) {
                                // Posted sticky, so a subscriber registering after this activity
                                // finishes still receives the event.
                                EventBus.getDefault().postSticky(new JoinDialogActivity.JoinRequestEvent());
                            }
                        }
                        
                    }
                    finish();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.debug("onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Logs only on API 23 and above; the default handling still runs on every version.
            if (Build.VERSION.SDK_INT >= 23) {
                Logger.debug("onReceivedError: " + request.getUrl().toString() + ":" + error.getDescription());
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.debug("onReceivedSslError: " + error.getUrl());
            final Certificate sslCert = parseCertificate(error.getCertificate());
            // Any other error, an unparseable certificate or a missing bundled root goes to the
            // default WebViewClient handling, which cancels the load.
            if (sslCert == null || rootCertificate == null || !hasOnlyUntrustedError(error)) {
                super.onReceivedSslError(view, handler, error);
                return;
            }

            // Proceed only if the certificate is otherwise valid and signed by the bundled root CA
            try {
                // verify throws when the server certificate was not signed by the root's key,
                // which routes to the default handling below.
                sslCert.verify(rootCertificate.getPublicKey());
                handler.proceed();
                return;
            } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException e) {
                super.onReceivedSslError(view, handler, error);
                Logger.error(e);
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here rather than at launch time, so no open call succeeds between launch and
        // destroy.
        webViewOpen = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets loadUrlFromIntent read the new URL and join flag. The
        // title is set only in onCreate, so it keeps its old value.
        setIntent(intent);
        loadUrlFromIntent();
    }

}
