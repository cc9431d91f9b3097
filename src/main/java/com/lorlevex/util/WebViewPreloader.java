/*
 * Loads the ad page into the given WebView as soon as it is constructed, using
 * LorleVex.buildAdUrl(true). If LorleVex reports loading in progress, it first sets preload status
 * 1, broadcasts the preload state and marks the preload as started; otherwise the page still
 * loads.
 */
package com.lorlevex.util;

import android.content.Context;
import android.webkit.WebView;

import com.lorlevex.LorleVex;

public final class WebViewPreloader {

    private WebView webView;
    private Context context;

    public WebViewPreloader(Context ctx, WebView wv) {
        context = ctx;
        webView = wv;
        LorleVexUtils.logDebug("Preload", "Prepear preloading");
        LorleVex lorleVex = LorleVex.getInstance(context);
        if (lorleVex.isLoading()) {
            lorleVex.setPreloadStatus(1);
            lorleVex.sendPreloadStateBroadcast();

            lorleVex.setPreloadStarted(true);
        }

        LorleVexUtils.logDebug("Preload", "Started");
        webView.loadUrl(lorleVex.buildAdUrl(true));
    }

}
