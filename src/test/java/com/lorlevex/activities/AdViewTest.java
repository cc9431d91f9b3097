/*
 * Robolectric tests of what happens when the inbox page opens an ad: the SDK's WebView client
 * catches the click address, and after background work an ad view activity starts with that
 * address. The tests cover the ad view's share, close and back controls, a tel: link, an offline
 * click and a viewer_token cookie with an empty value. Each test calls Sdk.azzera first, so no
 * state is carried between tests.
 */
package com.lorlevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import com.lorlevex.ActivityState;
import com.lorlevex.InboxManager;
import com.lorlevex.InboxState;
import com.lorlevex.LorleVex;
import com.lorlevex.Sdk;
import com.lorlevex.widget.LorleVexPopup;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdViewTest {

	@Test
	public void anAdOpensWithShareCloseAndBackToTheInbox() throws Exception {
		Sdk.azzera();
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = host;
		LorleVex lorleVex = LorleVex.getInstance(host);
		lorleVex.setAppKey("chiave");
		lorleVex.preloadInbox();
		Sdk.pagina("lorlevex://finishLoad?totalCampaigns=2");
		// The inbox under test is built from the next activity the host started once the popup was
		// created.
		new LorleVexPopup(host);
		ActivityController<LorleVexInboxActivity> inbox = Robolectric.buildActivity(LorleVexInboxActivity.class, shadowOf(host).getNextStartedActivity()).setup();

		lorleVex.getWebViewClient().shouldOverrideUrlLoading(lorleVex.getWebView(), "http://ads.lorlevex.me/click?ad=7");
		// The ad opens only after background work, so the test polls until the host has started an
		// activity; peek leaves that intent for the next line.
		assertTrue(Sdk.attendi(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(host).peekNextStartedActivity() != null;
			}
		}));
		Intent annuncio = shadowOf(host).getNextStartedActivity();
		assertEquals(LorleVexAdViewActivity.class.getName(), annuncio.getComponent().getClassName());
		assertEquals("http://ads.lorlevex.me/click?ad=7", annuncio.getStringExtra("url"));
		// The inbox is paused and stopped, as it would be behind the ad view.
		inbox.pause().stop();

		LorleVexAdViewActivity vista = Robolectric.buildActivity(LorleVexAdViewActivity.class, annuncio).setup().get();
		// Id 14 starts a chooser whose inner intent carries the ad address as EXTRA_TEXT; id 8
		// finishes the view and puts the manager state back to INBOX.
		vista.findViewById(14).performClick();
		Intent scelta = shadowOf(vista).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		assertEquals("http://ads.lorlevex.me/click?ad=7", ((Intent) scelta.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		vista.findViewById(8).performClick();
		assertTrue(vista.isFinishing());
		assertEquals(ActivityState.INBOX, InboxManager.getState());
		// Once restarted, the inbox stays open instead of finishing.
		inbox.restart().start().resume();
		assertFalse(inbox.get().isFinishing());

		vista = Robolectric.buildActivity(LorleVexAdViewActivity.class, annuncio).setup().get();
		// Back is consumed (true), finishes the ad view and also sets the state back to INBOX.
		assertTrue(vista.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(vista.isFinishing());
		assertEquals(ActivityState.INBOX, InboxManager.getState());

		// a phone number in the ad opens the dialler, and the ad stays for the way back
		ActivityController<LorleVexAdViewActivity> telefono = Robolectric.buildActivity(LorleVexAdViewActivity.class, annuncio).setup();
		// webView is read directly because the test is in the activity's own package.
		shadowOf(telefono.get().webView).getWebViewClient().shouldOverrideUrlLoading(telefono.get().webView, "tel:0612345");
		assertEquals(Intent.ACTION_DIAL, shadowOf(telefono.get()).getNextStartedActivity().getAction());
		telefono.pause();
		assertFalse(telefono.get().isFinishing());
	}

	@Test
	public void offlineAnAdClickLeavesTheInboxToTheNextClick() throws Exception {
		Sdk.azzera();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LorleVex lorleVex = LorleVex.getInstance(host);
		lorleVex.preloadInbox();
		// The network is cut after the preload, and the test then waits until the inbox state is
		// ENABLED so a later click can be handled.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		lorleVex.getWebViewClient().shouldOverrideUrlLoading(lorleVex.getWebView(), "http://ads.lorlevex.me/click?ad=7");
		assertTrue(Sdk.attendi(() -> InboxManager.getInboxState() == InboxState.ENABLED));
	}

	@Test
	public void aViewerTokenCookieWithNoValueStillOpensTheAd() throws Exception {
		Sdk.azzera();
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LorleVex lorleVex = LorleVex.getInstance(host);
		lorleVex.preloadInbox();
		// A viewer_token cookie with an empty value must not stop the ad from opening.
		CookieManager.getInstance().setCookie("http://ads.lorlevex.me/click?ad=7", "viewer_token=");
		lorleVex.getWebViewClient().shouldOverrideUrlLoading(lorleVex.getWebView(), "http://ads.lorlevex.me/click?ad=7");
		assertTrue(Sdk.attendi(() -> shadowOf(host).peekNextStartedActivity() != null));
	}
}
