/*
 * Holds one process-wide object that owns the shared WebView, progress bar and web client used to
 * preload and show inbox pages, plus the flags the activities read to pick a layout and to decide
 * whether to repeat a load. getInstance creates the object on first use and, on every call,
 * rewrites the Endpoints addresses from the server id stored in Preferences. startLoading and
 * preloadInbox both build the WebView lazily, then either hand it to a WebViewPreloader or, when
 * the needed network is missing, register the connectivity receiver and broadcast a waiting state.
 * The app key and colors are not kept on the instance; they pass straight through to Preferences.
 */
package com.lorlevex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lorlevex.builder.HeaderCloseLayout;
import com.lorlevex.util.ConnectivityReceiver;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.util.Preferences;
import com.lorlevex.util.WebViewPreloader;
import com.lorlevex.view.LorleVexWebClient;

import java.util.Locale;

public class LorleVex {
    /**
     * Assigned only inside getInstance when null, so the Context given on the first call is the
     * one this object keeps.
     */
    private static LorleVex instance = null;
    private Context context;
    private Preferences config;
    private ConnectivityReceiver connectionReceiver;
    private int closeIconResId;
    private int backgroundResId;
    /**
     * Epoch milliseconds set from outside through setLastLoadTime; the starting value of 0 makes
     * the 30-minute check in startLoading and preloadInbox pass on first use.
     */
    private long lastLoadTime = 0;
    private WebView webView = null;
    /**
     * Set to true by both load methods and never cleared in this class; the activities read it to
     * decide whether to repeat a load or attach the WebView.
     */
    private boolean loading = false;
    /**
     * Records which entry point made the last request: true for startLoading, false for
     * preloadInbox, so LorleVexInboxActivity can repeat the same call.
     */
    private boolean inboxMode = false;
    private boolean preloadStarted = false;
    /**
     * This class sets 3 when a load is deferred for lack of a connection; any other value comes
     * from setPreloadStatus callers.
     */
    private int preloadStatus = 0;
    private ProgressBar progressBar = null;
    private LorleVexWebClient webViewClient = null;
    /**
     * Starts at -2 and no method here changes it or inboxHeight; the activities pass both to their
     * layout's setSize.
     */
    private int inboxWidth = -2;
    private int inboxHeight = -2;
    /**
     * Starts at -1, is changed only by setCampaignCount, and is what getOrientation returns.
     */
    private int campaignCount = -1;
    private boolean inboxReady = false;

    /**
     * The server selection runs on every call, not only at creation, so a changed stored server id
     * takes effect the next time any caller asks for the instance. For example, id 2 selects the
     * second numbered host, and any id other than 1, 2 or 3 falls back to the default host.
     */
    public static LorleVex getInstance(Context context) {
        if (instance == null) {
            instance = new LorleVex(context);
        }
        // Choose the SDK page and base address for the configured server
        String sdkServerUrl;
        String baseUrl;
        if (Preferences.getServerId() == 1) {
            sdkServerUrl = "https://s0.lorlevex.me/mobile/sdk.html";
            baseUrl = "https://s0.lorlevex.me/";
        } else if (Preferences.getServerId() == 2) {
            sdkServerUrl = "https://s1.lorlevex.me/mobile/sdk.html";
            baseUrl = "https://s1.lorlevex.me/";
        } else if (Preferences.getServerId() == 3) {
            sdkServerUrl = "https://s2.lorlevex.me/mobile/sdk.html";
            baseUrl = "https://s2.lorlevex.me/";
        } else {
            sdkServerUrl = "https://lorlevex.me/sdk.html";
            baseUrl = "https://lorlevex.me/";
        }
        Endpoints.sdkUrl = sdkServerUrl;
        Endpoints.baseUrl = baseUrl;
        // Endpoints fields are static, so every class reading them sees the addresses chosen by
        // the most recent getInstance call.
        Endpoints.hitsUrl = baseUrl + "hits";
        return instance;
    }

    /**
     * Builds the view, progress bar and client only once; later calls reuse them, so a page loaded
     * here can be moved between activities. Clicks start disabled; LorleVexInboxActivity turns
     * them on for slide layouts. The transparent background lets the host layout's background show
     * through.
     */
    private void createWebView() {
        if (this.webView == null) {
            this.webView = new WebView(this.context);
            this.progressBar = new ProgressBar(this.context);
            HeaderCloseLayout.configureWebView(this.webView, this.progressBar);
            this.webViewClient = new LorleVexWebClient(this.context, this.progressBar, getAppKey());
            this.webViewClient.setClickEnabled(false);
            this.webViewClient.setTrackingUrl(getHeaderColor());
            this.webView.getSettings().setSupportZoom(false);
            this.webView.setWebViewClient(this.webViewClient);
            this.webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private LorleVex(Context context) {
        this.context = context;
        this.config = new Preferences(this.context);
        this.connectionReceiver = new ConnectivityReceiver(context);
    }

    /**
     * The preloader is constructed with the shared context and WebView, and no reference to it is
     * kept here.
     */
    private void startWebLoader() {
        new WebViewPreloader(this.context, this.webView);
    }

    public final String getBackgroundColor() {
        return Preferences.getBackgroundColor();
    }

    public final void setPreloadStatus(int preloadStatus) {
        this.preloadStatus = preloadStatus;
    }

    public final void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    public final void setPreloadStarted(boolean preloadStarted) {
        this.preloadStarted = preloadStarted;
    }

    /**
     * Appends the app key, the active network's type name (empty when no network is active), the
     * default locale's language code, the ANDROID_ID, two values from LorleVexUtils and a fixed
     * SDK version to Endpoints.sdkUrl. sl=1 is added only when slEnabled is true.
     */
    public final String buildAdUrl(boolean slEnabled) {
        NetworkInfo activeNetwork = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String connectionType = activeNetwork != null ? activeNetwork.getTypeName() : "";
        String lang = Locale.getDefault().getLanguage();
        String uid = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder url = new StringBuilder();
        url.append(Endpoints.sdkUrl);
        url.append("?ak=").append(getAppKey());
        url.append("&ct=").append(connectionType);
        url.append("&lg=").append(lang);
        url.append("&di=").append(uid);
        url.append("&ou=").append(LorleVexUtils.getHardwareId(this.context));
        url.append("&ma=").append(LorleVexUtils.getMacAddress(this.context));
        url.append("&sv=").append("1.7.6");
        if (slEnabled) {
            url.append("&sl=1");
        }
        return url.toString();
    }

    public final void setCampaignCount(int campaignCount) {
        this.campaignCount = campaignCount;
    }

    public final boolean isLoading() {
        return this.loading;
    }

    public final boolean isInboxMode() {
        return this.inboxMode;
    }

    public final boolean isPreloadStarted() {
        return this.preloadStarted;
    }

    public final int getBackgroundResId() {
        return this.backgroundResId;
    }

    public final int getCloseIconResId() {
        return this.closeIconResId;
    }

    public final int getInboxWidth() {
        return this.inboxWidth;
    }

    public String getAppKey() {
        return Preferences.getAppKey();
    }

    public String getButtonColor() {
        return Preferences.getButtonColor();
    }

    public String getHeaderColor() {
        return Preferences.getHeaderColor();
    }

    public int getPreloadStatus() {
        return this.preloadStatus;
    }

    public final int getInboxHeight() {
        return this.inboxHeight;
    }

    public final boolean isInboxReady() {
        return this.inboxReady;
    }

    /**
     * Inbox-mode load: sets both flags, makes sure the WebView exists, and loads only on Wi-Fi. If
     * less than 30 minutes (1,800,000 ms) have passed since lastLoadTime, nothing further happens.
     */
    public final void startLoading() {
        this.loading = true;
        this.inboxMode = true;
        createWebView();
        long currentTime = System.currentTimeMillis();
        // Reload at most every 30 minutes
        if (currentTime - this.lastLoadTime >= 1800000) {
            if (LorleVexUtils.isWifiConnected(this.context)) {
                startWebLoader();
                return;
            }
            // With no Wi-Fi, waits for a connectivity change through connectionReceiver, marks
            // status 3, notifies listeners and clears preloadStarted, so the activities do not
            // attach a WebView that has not loaded.
            this.context.registerReceiver(this.connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            this.preloadStatus = 3;
            sendPreloadStateBroadcast();
            this.preloadStarted = false;
        }
    }

    public final WebView getWebView() {
        return this.webView;
    }

    public final ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public final LorleVexWebClient getWebViewClient() {
        return this.webViewClient;
    }

    /**
     * Sent only when the stored preload type is 0 or 1. LocalBroadcastManager keeps the intent
     * inside this process, and it carries no extras, so receivers must read state back from this
     * object.
     */
    public final void sendPreloadStateBroadcast() {
        if (Preferences.getPreloadType() == 0 || Preferences.getPreloadType() == 1) {
            Intent intent = new Intent();
            intent.setAction("com.lorlevex.intent.action.PRELOAD_STATE");
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }

    public final ConnectivityReceiver getConnectionReceiver() {
        return this.connectionReceiver;
    }

    public final int getOrientation() {
        return this.campaignCount;
    }

    /**
     * Same flow as startLoading, except inboxMode becomes false and any available network, not
     * only Wi-Fi, lets the load start.
     */
    public void preloadInbox() {
        this.loading = true;
        this.inboxMode = false;
        createWebView();
        long currentTime = System.currentTimeMillis();
        // Reload at most every 30 minutes
        if (currentTime - this.lastLoadTime >= 1800000) {
            if (LorleVexUtils.isNetworkAvailable(this.context)) {
                startWebLoader();
                return;
            }
            this.context.registerReceiver(this.connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            this.preloadStatus = 3;
            sendPreloadStateBroadcast();
            this.preloadStarted = false;
        }
    }

    /**
     * These setters write only to Preferences, so the new value is seen by every reader of those
     * static accessors.
     */
    public void setAppKey(String appKey) {
        Preferences.setAppKey(appKey);
    }

    public void setButtonColor(String buttonColor) {
        Preferences.setButtonColor(buttonColor);
    }

    public void setHeaderColor(String headerColor) {
        Preferences.setHeaderColor(headerColor);
    }
}
