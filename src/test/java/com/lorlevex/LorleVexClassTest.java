/*
 * Robolectric tests of the LorleVex SDK as a Unity game drives it through LorleVexClass. Setting
 * the app key loads the inbox page into the SDK's WebView, Sdk.pagina plays the page's callbacks,
 * and the tests check Unity messages, started intents, preload status and captured events. setUp
 * resets everything and builds a new host activity before each test.
 */
package com.lorlevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lorlevex.activities.LorleVexInboxActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LorleVexClassTest {
	private Activity gioco;
	private LorleVexClass sdk;
	private LorleVex lorleVex;

	@Before
	public void setUp() throws Exception {
		// This runs first so that the SDK statics it nulls are rebuilt from this test's host
		// activity by the calls below.
		Sdk.azzera();
		gioco = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = gioco;
		sdk = new LorleVexClass(gioco);
		lorleVex = LorleVex.getInstance(gioco);
	}

	private void offline() {
		// A null active network is how these tests put the device offline.
		shadowOf((ConnectivityManager) gioco.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void unityPreloadsOpensTheInboxAndResumesTheGame() {
		sdk.setAppKey("chiave");
		assertEquals("chiave", lorleVex.getAppKey());
		// The page is loaded with the app key appended as the ak query parameter.
		assertTrue(shadowOf(lorleVex.getWebView()).getLastLoadedUrl().startsWith(Endpoints.sdkUrl + "?ak=chiave"));
		Sdk.pagina("lorlevex://finishLoad?totalCampaigns=3");
		// A finishLoad callback with campaigns sends exactly one preload-success message to Unity.
		assertEquals(Arrays.asList("LorleVex.PreloadSuccess()"), UnityPlayer.messaggi);

		sdk.load("zona", "0", "0.5", "1", "1");
		Intent inbox = shadowOf(gioco).getNextStartedActivity();
		assertEquals(LorleVexInboxActivity.class.getName(), inbox.getComponent().getClassName());
		assertEquals("#007FFF", inbox.getStringExtra("header_color"));
		ActivityController<LorleVexInboxActivity> controller = Robolectric.buildActivity(LorleVexInboxActivity.class, inbox).setup();
		// Clicking the view with id 3 finishes the inbox; ResumeGame arrives as the second Unity
		// message only after the activity is destroyed.
		controller.get().findViewById(3).performClick();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals("LorleVex.ResumeGame()", UnityPlayer.messaggi.get(1));
	}

	@Test
	public void theFirstAppKeyPostsTheInstallOnce() throws Exception {
		sdk.setAppKey("chiave");
		// The install event is posted in the background, so the test polls until exactly one body
		// has reached the events address.
		assertTrue(Sdk.attendi(new Callable<Boolean>() {
			public Boolean call() {
				return Sdk.eventi.size() == 1;
			}
		}));
		assertTrue(Sdk.eventi.get(0).contains("\"event_type\":\"APP_INSTALL\""));
		assertTrue(Sdk.eventi.get(0).contains("\"app_store_id\":\"" + gioco.getPackageName() + "\""));
		sdk.setAppKey("chiave");
		// Setting the same key again must post nothing; the 300 ms pause gives any extra post time
		// to arrive before the count is checked.
		Thread.sleep(300);
		assertEquals(1, Sdk.eventi.size());
	}

	@Test
	public void thePageReportsItsCampaigns() {
		sdk.setAppKey("chiave");
		Sdk.pagina("lorlevex://finishLoad?totalCampaigns=12");
		// getOrientation returns the campaign count from finishLoad, 12 here, and failLoad sets it
		// to -1.
		assertEquals(12, lorleVex.getOrientation());
		assertEquals(2, lorleVex.getPreloadStatus());
		Sdk.pagina("lorlevex://failLoad");
		assertEquals(-1, lorleVex.getOrientation());
	}

	@Test
	public void theInboxReloadsAtMostEveryThirtyMinutes() {
		sdk.setAppKey("chiave");
		Sdk.pagina("lorlevex://finishLoad?totalCampaigns=3");
		lorleVex.preloadInbox();
		assertEquals(2, lorleVex.getPreloadStatus());
		// Right after a load, preloadInbox keeps status 2; with the last load set 1800000 ms (30
		// minutes) back, it reloads and the status becomes 1.
		lorleVex.setLastLoadTime(System.currentTimeMillis() - 1800000);
		lorleVex.preloadInbox();
		assertEquals(1, lorleVex.getPreloadStatus());
	}

	@Test
	public void offlineThePreloadWaitsForTheNetworkAndLoadResumesTheGame() {
		offline();
		sdk.setAppKey("chiave");
		// Offline, setAppKey sets status 3 and loads nothing; load then opens no inbox and sends
		// ResumeGame straight away.
		assertEquals(3, lorleVex.getPreloadStatus());
		assertNull(shadowOf(lorleVex.getWebView()).getLastLoadedUrl());
		sdk.load("zona", "1", "1", "1", "1");
		assertNull(shadowOf(gioco).getNextStartedActivity());
		assertEquals(Arrays.asList("LorleVex.ResumeGame()"), UnityPlayer.messaggi);

		NetworkInfo connessa = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) gioco.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connessa);
		// A connectivity receiver must already be registered; delivering the broadcast and idling
		// the main looper starts the load, status 1.
		assertFalse(shadowOf(gioco.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
		gioco.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connessa));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lorleVex.getPreloadStatus());
		assertTrue(shadowOf(lorleVex.getWebView()).getLastLoadedUrl().startsWith(Endpoints.sdkUrl));

		// the page fails to load: the SDK waits for the network again
		lorleVex.getWebViewClient().onReceivedError(lorleVex.getWebView(), -2, "host lookup", Endpoints.sdkUrl);
		assertEquals(3, lorleVex.getPreloadStatus());
		gioco.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connessa));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lorleVex.getPreloadStatus());
	}

	@Test
	public void theInboxPageIsAskedOverHttps() {
		sdk.setAppKey("chiave");
		assertTrue(shadowOf(lorleVex.getWebView()).getLastLoadedUrl().startsWith("https://lorlevex.me/sdk.html?ak=chiave"));
	}

	@Test
	public void offlineTheAdAddressIsStillBuilt() {
		offline();
		assertTrue(lorleVex.buildAdUrl(false).startsWith(Endpoints.sdkUrl + "?ak="));
	}

	@Test
	public void withoutAWifiAdapterTheInboxModeWaitsForTheNetwork() {
		offline();
		lorleVex.startLoading();
		NetworkInfo connessa = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// With no Wi-Fi network info, a connected mobile broadcast still leaves the status at 3.
		shadowOf((ConnectivityManager) gioco.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		gioco.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connessa));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, lorleVex.getPreloadStatus());
	}

	@Test
	public void aPageStillLoadingAfterTenSecondsIsStopped() throws Exception {
		sdk.setAppKey("chiave");
		final int[] stati = { 0 };
		LocalBroadcastManager.getInstance(gioco).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				stati[0]++;
			}
		}, new IntentFilter("com.lorlevex.intent.action.PRELOAD_STATE"));
		lorleVex.getWebViewClient().onPageStarted(lorleVex.getWebView(), Endpoints.sdkUrl, null);
		// onPageStarted starts the wait; after the 9 s pause, attendi allows up to 10 s more for a
		// single PRELOAD_STATE broadcast, and the status is then 5.
		Thread.sleep(9000);
		assertTrue(Sdk.attendi(() -> stati[0] == 1));
		assertEquals(5, lorleVex.getPreloadStatus());
	}
}
