package com.lorlevex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorlevex.ActivityState;
import com.lorlevex.InboxManager;
import com.lorlevex.InboxState;
import com.lorlevex.LorleVex;
import com.lorlevex.LorleVexClass;
import com.lorlevex.helpers.AdLoadTask;
import com.lorlevex.util.LorleVexUtils;

public final class LorleVexWebClient extends WebViewClient {

	Context context;
	/**
	 * Set by onReceivedError so that the onPageFinished following a failed load skips the success
	 * report; onPageFinished clears it again.
	 */
	private boolean hasError = false;
	/**
	 * True once a load has been settled, either after an error or after a StopLoadingTask timeout;
	 * while it is set, onPageFinished reports no preload success. Each onPageStarted resets it.
	 */
	boolean loadCompleted = false;
	protected boolean clickEnabled = false;
	private String pendingUrl = null;
	private ProgressBar progressBar;
	private String adId;
	private int adWidth;
	private int adHeight;
	private String trackingUrl;

	boolean isLoading;

	LorleVex lorleVex;

	public LorleVexWebClient(Context context, ProgressBar progressBar, String adId) {
		this.context = context;
		this.adId = adId;
		this.progressBar = progressBar;
		progressBar.setVisibility(View.VISIBLE);
		lorleVex = LorleVex.getInstance(context);
	}

	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	public void setClickEnabled(boolean clickEnabled) {
		this.clickEnabled = clickEnabled;
	}

	@Override
	public void onLoadResource(final WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		isLoading = false;

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		view.setVisibility(View.VISIBLE);
		super.onPageFinished(view, url);

		// After an error, this finish only closes the load off; marking it completed keeps any
		// further finish from counting as a preload success.
		if (hasError) {
			hasError = false;
			loadCompleted = true;
		} else {
			if (!loadCompleted) {
				LorleVex lorleVex = LorleVex.getInstance(context);
				// Success is reported only while LorleVex says a preload is both loading and
				// started. Status 2 and the load time are set before the broadcast, so receivers
				// read the new values.
				if (lorleVex.isLoading() && lorleVex.isPreloadStarted()) {
					LorleVexUtils.logDebug("Preload", "Finished");
					//send callback for Unity developer
					if (LorleVexUtils.isUnityPresent()) {
						LorleVexClass.notifyPreloadSuccess();
					}
					lorleVex.setPreloadStatus(2);
					lorleVex.setLastLoadTime(System.currentTimeMillis());
					lorleVex.sendPreloadStateBroadcast();
				}
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		LorleVexUtils.logDebug("Inbox", "UrlLoading = " + url);
		loadCompleted = false;

		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		isLoading = true;
		// Each page start gets its own watchdog thread. Ten seconds later it checks isLoading,
		// which onPageFinished clears.
		new Thread(new StopLoadingTask(this, view)).start();

	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		hasError = true;
		LorleVex lorleVex = LorleVex.getInstance(context);
		// Status 3 marks the preload failed, and clearing preloadStarted keeps a later finish from
		// reporting success for it.
		lorleVex.getConnectionReceiver().reset();
		lorleVex.setPreloadStatus(3);
		lorleVex.sendPreloadStateBroadcast();
		lorleVex.setPreloadStarted(false);

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (errorCode == 502) {
			Toast.makeText(context.getApplicationContext(), "Not connected to the internet", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LorleVexUtils.logDebug("Inbox", "OverrideUrlLoading = " + url);
		// Only a null URL is left to the WebView. Every other URL is handled below and returns
		// true, so the WebView never navigates on its own.
		if (url == null) {
			return false;
		}

		if (url.startsWith("lorlevex://failLoad")) {
			LorleVexUtils.logDebug("Callback", url);
			lorleVex.setCampaignCount(-1);
			lorleVex.setPreloadStatus(2);
			Intent intent = new Intent();
			intent.setAction("com.lorlevex.intent.action.CAMPAIGNS_UPDATED");
			// The same Intent is sent twice with its action changed between sends, so listeners
			// get a campaigns update before the windows close.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			intent.setAction("com.lorlevex.intent.action.CLOSE_WINDOWS");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			return true;
		} else if (url.startsWith("lorlevex://close")) {
			LorleVexUtils.logDebug("Callback", url);
			lorleVex.setPreloadStatus(5);
			Intent intent = new Intent();
			intent.setAction("com.lorlevex.intent.action.CLOSE_WINDOWS");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			return true;
		} else if (url.startsWith("lorlevex://finishLoad?totalCampaigns=")) {
			LorleVexUtils.logDebug("Callback", url);
			// 37 is the length of the prefix, so the rest of the URL is the count:
			// ...totalCampaigns=3 yields 3 and status 2, while =0 yields status 4. A tail that is
			// not an integer makes Integer.parseInt throw NumberFormatException, which nothing
			// here catches.
			int campaignsNum = Integer.parseInt(url.substring(37));
			if (campaignsNum <= 0) {
				lorleVex.setPreloadStatus(4);
			} else {
				lorleVex.setPreloadStatus(2);
			}
			// The campaign count is stored here. The badge and the button show
			// only while it is above zero.
			lorleVex.setCampaignCount(campaignsNum);
			Intent intent = new Intent();
			intent.setAction("com.lorlevex.intent.action.CAMPAIGNS_UPDATED");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			return true;
		} else if (url.startsWith("mailto:?")) {
			InboxManager.setActivityState(ActivityState.SHARE);
			MailTo mailTo = MailTo.parse(url);
			InboxManager.setActivityState(ActivityState.SHARE);
			try {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailTo.getTo());
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailTo.getSubject());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailTo.getBody());
				context.startActivity(Intent.createChooser(emailIntent, "Share via"));
			} catch (Exception e) {
				Log.e("com.lorlevex", e.toString());
				// If the chooser could not start, the activity state goes back to VIEW so that it
				// does not stay in SHARE.
				InboxManager.setActivityState(ActivityState.VIEW);
			}
			view.setVisibility(View.VISIBLE);
			return true;
		} else {//case for other
			Intent intent = new Intent();
			intent.setAction("com.lorlevex.intent.action.AD_CLICKED");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			if (url.equals("http://www.adnetwork.example/") || url.equals("http://www.adnetwork.example/privacy/")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(url));
				context.startActivity(browserIntent);
			} else {
				AdLoadTask adLoadTask = AdLoadTask.obtain(context, adWidth, adHeight, clickEnabled);
				AsyncTask.Status status = adLoadTask.getStatus();
				// A click starts a load only when the task is not running and the inbox is
				// enabled. The inbox is disabled before execute, so further clicks start no second
				// load while it stays disabled.
				if (!status.equals(AsyncTask.Status.RUNNING)) {
					InboxState inboxState = InboxManager.getInboxState();
					if (inboxState.equals(InboxState.ENABLED)) {
						InboxManager.setInboxState(InboxState.DISABLED);
						adLoadTask.execute(new String[] { url, adId, trackingUrl });
					}
				}
			}
			return true;
		}
	}
}
