package com.lorlevex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlevex.ActivityState;
import com.lorlevex.InboxManager;
import com.lorlevex.activities.LorleVexAdViewActivity;

/**
 * The ad page's client: web pages load in place; phone, mail and map addresses open their apps
 * while the ad view stays; any other address opens its app and the SDK's windows close 10 s later.
 */
public final class AdViewClient extends WebViewClient {
	int activeTimers = 0;
	boolean autoClose = false;
	Context context;
	private LorleVexAdViewActivity activity;

	public AdViewClient(WebView webView, LorleVexAdViewActivity activity) {
		this.activity = activity;
		context = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		autoClose = false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The bar with the share button shows once the ad has loaded.
		activity.findViewById(10).setVisibility(View.VISIBLE);
		activity.findViewById(21).setVisibility(View.GONE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:")) {
			return false;
		}
		String action = Intent.ACTION_VIEW;
		if (url.startsWith("tel:")) {
			InboxManager.setState(ActivityState.TEL);
			action = Intent.ACTION_DIAL;
		} else if (url.startsWith("mailto:")) {
			InboxManager.setState(ActivityState.MAILTO);
			action = Intent.ACTION_SENDTO;
		} else if (url.startsWith("geo:")) {
			InboxManager.setState(ActivityState.GEO);
		} else {
			autoClose = true;
			activeTimers++;
			new Thread(new CloseWindowsRunnable(this)).start();
		}
		context.startActivity(new Intent(action, Uri.parse(url)));
		return true;
	}
}
