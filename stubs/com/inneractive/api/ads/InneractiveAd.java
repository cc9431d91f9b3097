// Stand-in for the InnerActive ad SDK (com.inneractive.api.ads.InneractiveAd): the ad service is not
// rebuilt. Shortly after the call, an ad is a plain placeholder view put into the given layout;
// clicking it reports a click, then the dismissal of the ad's screen. An empty app id gets no ad.
package com.inneractive.api.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class InneractiveAd {

	public enum IaAdType {
		Banner
	}

	public static void displayAd(Context context, ViewGroup layout, String appId, IaAdType tipo, int refresh,
			InneractiveAdListener listener) {
		mostra(context, layout, appId, "Ad", listener);
	}

	public static void displayInterstitialAd(Context context, ViewGroup layout, String appId,
			InneractiveAdListener listener) {
		mostra(context, layout, appId, "Interstitial ad", listener);
	}

	private static void mostra(final Context context, final ViewGroup layout, final String appId, final String testo,
			final InneractiveAdListener listener) {
		// The answer comes later, as from the ad network.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (appId == null || appId.length() == 0) {
					listener.onIaAdFailed();
					return;
				}
				TextView annuncio = new TextView(context);
				annuncio.setText(testo);
				annuncio.setTextColor(Color.BLACK);
				annuncio.setBackgroundColor(Color.YELLOW);
				annuncio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onIaAdClicked();
						listener.onIaDismissScreen();
					}
				});
				layout.addView(annuncio);
				listener.onIaAdReceived();
			}
		});
	}
}
