/*
 * Runs four MoPub custom event adapters one after another under Robolectric and prints each
 * callback rather than checking it. The class is itself the listener for both interfaces, so each
 * callback prints as an indented line under the heading of its step. onBannerLoaded keeps the
 * banner view so the run can click it. One extras map serves all the adapters, each reading its
 * own keys. Posted work is flushed by idling the main looper after loads and after the dialog's
 * OK.
 */
package com.mopub.mobileads.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorlevex.LorleVex;
import com.lorlevex.Sdk;
import com.mopub.mobileads.AppliftInterstitial;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.InnerActiveBanner;
import com.mopub.mobileads.InnerActiveInterstitial;
import com.mopub.mobileads.LorleVexInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** MoPub's part: it creates each adapter, loads and shows it, and prints each callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MoPubExample implements CustomEventInterstitial.CustomEventInterstitialListener, CustomEventBanner.CustomEventBannerListener {
	/**
	 * Set by onBannerLoaded. If the banner reports nothing by the first idle, it stays null and
	 * the cast that follows throws.
	 */
	private View banner;

	public void onInterstitialFailed(MoPubErrorCode errorCode) {
		System.out.println("  onInterstitialFailed " + errorCode);
	}

	public void onInterstitialClicked() {
		System.out.println("  onInterstitialClicked");
	}

	public void onInterstitialDismissed() {
		System.out.println("  onInterstitialDismissed");
	}

	public void onBannerLoaded(View bannerView) {
		banner = bannerView;
		System.out.println("  onBannerLoaded");
	}

	public void onBannerFailed(MoPubErrorCode errorCode) {
		System.out.println("  onBannerFailed " + errorCode);
	}

	public void onBannerClicked() {
		System.out.println("  onBannerClicked");
	}

	@Test
	public void run() throws Exception {
		Sdk.azzera();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("appID", "ia-5colors");
		extras.put("ourapp", "5 Colors");
		extras.put("nomeapp", "Quiz");

		System.out.println("InnerActiveBanner, appID ia-5colors; the ad is clicked (a click, then its screen dismissed):");
		new InnerActiveBanner().loadBanner(activity, this, null, extras);
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) banner).getChildAt(0).performClick();
		System.out.println("InnerActiveInterstitial, no appID:");
		// An empty map gives the interstitial no appID at all, unlike the empty string used in
		// AdaptersTest.
		new InnerActiveInterstitial().loadInterstitial(activity, this, null, Collections.<String, String> emptyMap());
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("AppliftInterstitial, shown; OK is pressed:");
		AppliftInterstitial applift = new AppliftInterstitial();
		applift.loadInterstitial(activity, this, null, extras);
		applift.showInterstitial();
		// Read right after showInterstitial, so it is the dialog that call opened. Its message is
		// printed before OK is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("  dialog: " + shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("  opened " + shadowOf(activity).getNextStartedActivity().getDataString());
		System.out.println("LorleVexInterstitial:");
		// Set first so that the LorleVex adapter has a key when it starts the inbox.
		LorleVex.getInstance(activity).setAppKey("demo-key");
		new LorleVexInterstitial().loadInterstitial(activity, this, null, extras);
		System.out.println("  opened " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
		System.out.println("InnerActiveBanner in a context that is not an Activity:");
		// The application Context is not an Activity, so this last load is expected to report a
		// configuration error.
		new InnerActiveBanner().loadBanner(activity.getApplicationContext(), this, null, extras);
	}
}
