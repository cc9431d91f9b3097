/*
 * MoPub custom interstitial that builds a non-cancelable AlertDialog instead of requesting a
 * network ad. The dialog message names the host app and a promoted app, both taken from the server
 * extras ourapp and nomeapp. showInterstitial shows the builder prepared in loadInterstitial, so
 * load must run first. The dialog's OK button opens a fixed URL through the Activity captured at
 * load. Inneractive callbacks pass clicks, failures and dismissal on to the stored listener until
 * onInvalidate clears it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.inneractive.api.ads.InneractiveAdListener;

import java.util.Map;

/**
 * Builds a close-message dialog from server extras; showInterstitial shows it.
 */
public class AppliftInterstitial extends CustomEventInterstitial implements InneractiveAdListener
{

	private LinearLayout ll;
	private CustomEventInterstitialListener mInterstitialListener; 
	private Context context;
	private String appLink;
	private String appName;
	private Activity activity;
	private String ourApp;
	private AlertDialog.Builder builder;
	
	public void loadInterstitial(Context context,final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, final Map<String, String> serverExtras)  {
		mInterstitialListener = customEventInterstitialListener;
		this.context = context;

	    activity = null;
	    if (context instanceof Activity) {
	      activity = (Activity)context;
	    }
	    
	    // Missing keys give null, which string concatenation prints as the word null; for example,
	    // no nomeapp yields "try null, it's free!".
	    appLink = serverExtras.get("link");
	    appName = serverExtras.get("nomeapp");
	    ourApp = serverExtras.get("ourapp");
	    String CLOSE_MESSAGE = "Thanks for using " + ourApp +". If you want to play a fun game, try "+appName+", it's free!";
		
	    
	    builder = new AlertDialog.Builder(context);
		builder.setTitle("Animalize");
		builder.setMessage(CLOSE_MESSAGE);
		// Back presses and outside touches don't dismiss it; only OK closes the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String url = "http://www.example.com";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					activity.startActivity(i);
				}
			});
	    
	    // A context that is not an Activity is reported as a configuration error; otherwise only a
	    // layout is created.
	    if (activity == null) {
	    	customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
	    } else {
	        ll = new LinearLayout(context);
	    }
	    
	    
	}	

	@Override
	public void showInterstitial() {
		builder.show();
	}

	@Override
	public void onInvalidate() { 
		mInterstitialListener = null;
	}

	@Override
	public void onIaAdClicked() {
		mInterstitialListener.onInterstitialClicked(); 

	}

	@Override
	public void onIaAdExpand() {
	}

	@Override
	public void onIaAdExpandClosed() {
	}

	@Override
	public void onIaAdFailed() {
		mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
	}

	@Override
	public void onIaAdReceived() { 
	}

	@Override
	public void onIaAdResize() {
	}

	@Override
	public void onIaAdResizeClosed() {
	}

	@Override
	public void onIaDefaultAdReceived() {
	}

	@Override
	public void onIaDismissScreen() { 
		mInterstitialListener.onInterstitialDismissed();
	} 

}
