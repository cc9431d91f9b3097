/*
 * Drives four MoPub custom event adapters directly and checks the callbacks each one sends back.
 * Ascolto implements both listener interfaces and appends one string per callback to eventi. It
 * keeps the view from onBannerLoaded in banner so a test can click it. Tests compare eventi with
 * an exact ordered list, so an extra, missing or reordered callback fails. Work the adapters post
 * is flushed by idling the main looper before each check.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorlevex.LorleVex;
import com.lorlevex.Sdk;
import com.lorlevex.activities.LorleVexInboxActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdaptersTest {
	private Activity activity;
	/**
	 * Cleared between two loads inside a test, so the second comparison holds only the second
	 * load's callbacks.
	 */
	private final List<String> eventi = new ArrayList<String>();
	/**
	 * Null until an adapter calls onBannerLoaded.
	 */
	private View banner;

	/** MoPub's side: what each adapter reports. */
	private final Ascolto ascolto = new Ascolto();

	/**
	 * Banner and interstitial failures are written as the same text, failed plus the code. The
	 * adapter under test is what tells them apart.
	 */
	private class Ascolto implements CustomEventInterstitial.CustomEventInterstitialListener, CustomEventBanner.CustomEventBannerListener {
		public void onInterstitialFailed(MoPubErrorCode errorCode) {
			eventi.add("failed " + errorCode);
		}

		public void onInterstitialClicked() {
			eventi.add("clicked");
		}

		public void onInterstitialDismissed() {
			eventi.add("dismissed");
		}

		public void onBannerLoaded(View bannerView) {
			banner = bannerView;
			eventi.add("loaded");
		}

		public void onBannerFailed(MoPubErrorCode errorCode) {
			eventi.add("failed " + errorCode);
		}

		public void onBannerClicked() {
			eventi.add("clicked");
		}
	}

	@Before
	public void setUp() throws Exception {
		Sdk.azzera();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Reads the arguments as key, value pairs, so extras("a", "b") gives {a=b}. An odd count
	 * throws ArrayIndexOutOfBoundsException, and a repeated key keeps its later value.
	 */
	private static Map<String, String> extras(String... coppie) {
		Map<String, String> extras = new HashMap<String, String>();
		for (int i = 0; i < coppie.length; i += 2) {
			extras.put(coppie[i], coppie[i + 1]);
		}
		return extras;
	}

	private void idle() {
		// Runs the tasks posted to the main looper, so callbacks the adapters post arrive before
		// eventi is compared.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void innerActiveBannerLoadsAndReportsClicksAndNoFill() {
		new InnerActiveBanner().loadBanner(activity, ascolto, null, extras(Constants.appID, "ia-5colors"));
		idle();
		((ViewGroup) banner).getChildAt(0).performClick();
		// One click on the banner's first child is expected to report clicked twice after loaded.
		assertEquals(Arrays.asList("loaded", "clicked", "clicked"), eventi);
		eventi.clear();
		// With an empty appID the banner still reports loaded first, then NETWORK_NO_FILL.
		new InnerActiveBanner().loadBanner(activity, ascolto, null, extras(Constants.appID, ""));
		idle();
		assertEquals(Arrays.asList("loaded", "failed NETWORK_NO_FILL"), eventi);
	}

	@Test
	public void innerActiveInterstitialReportsDismissedClickedFailed() {
		InnerActiveInterstitial interstitial = new InnerActiveInterstitial();
		interstitial.loadInterstitial(activity, ascolto, null, extras(Constants.appID, "ia-5colors"));
		idle();
		interstitial.onIaAdClicked();
		interstitial.onIaDismissScreen();
		// The first dismissed comes from loading, because onIaAdClicked and onIaDismissScreen only
		// add clicked and the second dismissed.
		assertEquals(Arrays.asList("dismissed", "clicked", "dismissed"), eventi);
		eventi.clear();
		new InnerActiveInterstitial().loadInterstitial(activity, ascolto, null, extras(Constants.appID, ""));
		idle();
		// An empty appID gives dismissed followed by NETWORK_NO_FILL.
		assertEquals(Arrays.asList("dismissed", "failed NETWORK_NO_FILL"), eventi);
	}

	@Test
	public void appliftShowsItsDialogAndOkOpensTheAddress() {
		AppliftInterstitial applift = new AppliftInterstitial();
		// The dialog text is built from the ourapp and nomeapp extras. OK starts an ACTION_VIEW
		// intent only once the looper is idled.
		applift.loadInterstitial(activity, ascolto, null, extras("ourapp", "5 Colors", "nomeapp", "Quiz"));
		applift.showInterstitial();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Thanks for using 5 Colors. If you want to play a fun game, try Quiz, it's free!", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent apri = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apri.getAction());
		assertEquals("http://www.example.com", apri.getDataString());
	}

	@Test
	public void lorleVexOpensTheInboxAndReportsDismissed() {
		UnityPlayer.currentActivity = activity;
		LorleVex.getInstance(activity).setAppKey("chiave");
		// With the key set beforehand, the adapter starts the inbox at once and reports only
		// dismissed, with no idle needed.
		new LorleVexInterstitial().loadInterstitial(activity, ascolto, null, extras(Constants.appID, "chiave"));
		assertEquals(LorleVexInboxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList("dismissed"), eventi);
	}

	@Test
	public void aContextThatIsNotAnActivityIsAConfigurationError() {
		// The application Context is not an Activity, which every adapter rejects.
		Context app = RuntimeEnvironment.getApplication();
		new InnerActiveBanner().loadBanner(app, ascolto, null, extras(Constants.appID, "ia-5colors"));
		new InnerActiveInterstitial().loadInterstitial(app, ascolto, null, extras(Constants.appID, "ia-5colors"));
		new AppliftInterstitial().loadInterstitial(app, ascolto, null, extras("ourapp", "5 Colors", "nomeapp", "Quiz"));
		new LorleVexInterstitial().loadInterstitial(app, ascolto, null, extras(Constants.appID, "chiave"));
		// One idle flushes all four adapters. Exactly four failures must follow, in load order.
		idle();
		List<String> attesi = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			attesi.add("failed ADAPTER_CONFIGURATION_ERROR");
		}
		assertEquals(attesi, eventi);
	}
}
