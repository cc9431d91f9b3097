/*
 * Watchdog for one page load, run on its own thread from onPageStarted. It sleeps ten seconds and,
 * if the client still reports loading, ends the load as timed out: it sets preload status 5,
 * broadcasts a campaigns update and a window close, and stops the WebView on the main thread.
 */
package com.lorlevex.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

final class StopLoadingTask implements Runnable {

    final WebView webView;
    final LorleVexWebClient webClient;

    StopLoadingTask(LorleVexWebClient webClient, WebView webView) {
        this.webClient = webClient;
        this.webView = webView;
    }

    @Override
    public void run() {
        try {
            // An interrupt only cuts the wait short; the check below still runs.
            Thread.sleep(10000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (webClient.isLoading) {
            webClient.lorleVex.setPreloadStatus(5);
            Intent intent = new Intent();
            intent.setAction("com.lorlevex.intent.action.CAMPAIGNS_UPDATED");
            LocalBroadcastManager.getInstance(webClient.context).sendBroadcast(intent);
            intent.setAction("com.lorlevex.intent.action.CLOSE_WINDOWS");
            LocalBroadcastManager.getInstance(webClient.context).sendBroadcast(intent);
            // WebView methods run on the main thread only.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.stopLoading();
                }
            });
            // Marking the load completed keeps a late onPageFinished from reporting preload
            // success.
            webClient.loadCompleted = true;
            webClient.lorleVex.sendPreloadStateBroadcast();
        }
    }
}
