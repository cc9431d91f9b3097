/*
 * Checks the LorleVex widgets and popups against a plain host Activity under Robolectric. setUp
 * calls Sdk.azzera, makes the host UnityPlayer.currentActivity and gives LorleVex the key chiave,
 * so each test starts from that key. Started activities are read back through the host's shadow.
 * aperta pops the next one's class name, and popup pops one that must be LorleVexExitPopupActivity
 * and builds it. bottone reaches a popup button by index. Some tests cut the network with offline,
 * and some feed Robolectric attribute sets to the views' layout constructors.
 */
package com.lorlevex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorlevex.LorleVex;
import com.lorlevex.Sdk;
import com.lorlevex.activities.LorleVexExitPopupActivity;
import com.lorlevex.activities.LorleVexInboxActivity;
import com.lorlevex.slide.TabPosition;
import com.lorlevex.view.Badge;
import com.lorlevex.view.ButtonChild;
import com.lorlevex.view.Frame;
import com.lorlevex.view.RotatingTextView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetTest {
	/**
	 * Rebuilt for each test in setUp. Every widget, popup and started intent here is checked
	 * through it.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		Sdk.azzera();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = host;
		LorleVex.getInstance(host).setAppKey("chiave");
	}

	private void offline() {
		// With no active network info, any connectivity check through ConnectivityManager sees no
		// network.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private String aperta() {
		// Each call consumes one started intent. Two calls in a row therefore see two different
		// starts, and a call returns null when nothing was started.
		Intent intent = shadowOf(host).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private Activity popup() {
		// Throws a NullPointerException if nothing was started. Otherwise the popup is set up so
		// its layout exists before bottone looks into it.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(LorleVexExitPopupActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LorleVexExitPopupActivity.class, intent).setup().get();
	}

	private View bottone(Activity popup, int indice) {
		// The index counts the children of the first child under android.R.id.content. The tests
		// use 1 for the answer that opens the inbox and 2 for the one that finishes the host.
		return ((ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(indice);
	}

	@Test
	public void widgetsShowTheCampaignsAndOpenTheInboxOnce() {
		LinearLayout schermo = new LinearLayout(host);
		LorleVexBadge badge = new LorleVexBadge(host);
		LorleVexButton button = new LorleVexButton(host);
		LorleVexCustomButton custom = new LorleVexCustomButton(host);
		schermo.addView(badge);
		schermo.addView(button);
		schermo.addView(custom);
		host.setContentView(schermo);
		// the window shows (Robolectric leaves it hidden)
		schermo.dispatchWindowVisibilityChanged(View.VISIBLE);
		View[] widgets = { badge, button, custom };
		// Before any campaign count is reported, all three widgets stay GONE even though the
		// window is visible.
		for (View widget : widgets) {
			assertEquals(View.GONE, widget.getVisibility());
		}

		LorleVex.getInstance(host).preloadInbox();
		// Reporting three campaigns through the finishLoad address is what turns every widget
		// VISIBLE.
		Sdk.pagina("lorlevex://finishLoad?totalCampaigns=3");
		for (View widget : widgets) {
			assertEquals(View.VISIBLE, widget.getVisibility());
		}
		button.performClick();
		assertEquals(LorleVexInboxActivity.class.getName(), aperta());
		// After the first click has opened the inbox, the button's second click and the custom
		// button's click start nothing, so aperta gives null.
		button.performClick();
		custom.performClick();
		assertNull(aperta());

		// Both steps matter here. offline makes the connectivity check fail, and the
		// CONNECTIVITY_ACTION broadcast carries a disconnected mobile NetworkInfo. Idling the main
		// looper delivers the broadcast before the GONE checks.
		offline();
		NetworkInfo persa = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
		host.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, persa));
		shadowOf(Looper.getMainLooper()).idle();
		for (View widget : widgets) {
			assertEquals(View.GONE, widget.getVisibility());
		}
	}

	@Test
	public void exitPopupYesOpensTheInboxNoFinishesTheHost() {
		// Online, mayBeShowExitPopup starts the popup instead of finishing the host it is given.
		new LorleVexExitPopup(host).mayBeShowExitPopup(host);
		Activity popup = popup();
		// Button 1 finishes the popup and starts the inbox from the popup, not from the host,
		// which stays alive.
		bottone(popup, 1).performClick();
		assertTrue(popup.isFinishing());
		assertEquals(LorleVexInboxActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertFalse(host.isFinishing());

		new LorleVexExitPopup(host).mayBeShowExitPopup(host);
		popup = popup();
		// Button 2 finishes both the popup and the host it was shown for.
		bottone(popup, 2).performClick();
		assertTrue(popup.isFinishing());
		assertTrue(host.isFinishing());
	}

	@Test
	public void notificationPopupLeavesTheHost() {
		new LorleVexNotificationPopup(host).showNotificationPopup();
		// The notification popup is the same popup activity with isExit false. The default true
		// makes a missing extra fail the check.
		assertFalse(popup().getIntent().getBooleanExtra("isExit", true));
		assertFalse(host.isFinishing());
	}

	@Test
	public void offlineTheExitPopupFinishesTheHostAtOnce() {
		offline();
		// With no network the popup is never started and the host is finished at once.
		new LorleVexExitPopup(host).mayBeShowExitPopup(host);
		assertNull(aperta());
		assertTrue(host.isFinishing());
	}

	@Test
	public void aNotificationPopupAfterAnExitPopupLeavesTheHost() {
		// Opening the inbox through an exit popup first must not make the next notification
		// popup's button 2 finish the host.
		new LorleVexExitPopup(host).mayBeShowExitPopup(host);
		bottone(popup(), 1).performClick();
		assertEquals(LorleVexInboxActivity.class.getName(), aperta());
		new LorleVexNotificationPopup(host).showNotificationPopup();
		bottone(popup(), 2).performClick();
		assertFalse(host.isFinishing());
	}

	@Test
	public void aFrameInflatedFromALayoutIsBuilt() {
		// Built from an empty attribute set, the frame is expected to hold two children.
		assertEquals(2, new Frame(host, Robolectric.buildAttributeSet().build()).getChildCount());
	}

	@Test
	public void viewsInflatedFromALayoutDraw() {
		AttributeSet attributi = Robolectric.buildAttributeSet().build();
		ButtonChild bottone = new ButtonChild(host, attributi);
		// ButtonChild is attached to a parent before drawing, and each view draws onto its own 100
		// by 100 bitmap. The test passes if nothing throws.
		new LinearLayout(host).addView(bottone);
		bottone.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		new RotatingTextView(host, attributi).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		new Badge(host, attributi).refresh();
	}

	@Test
	public void aTopButtonKeepsTheLayoutWidthAndHeight() {
		// TOP keeps the layout size, so 200dp by 40dp comes back as 200 by 40. At a screen density
		// of 1, dp and pixels are equal.
		LorleVexButton button = new LorleVexButton(host, Robolectric.buildAttributeSet().addAttribute(android.R.attr.visibility, "visible")
				.addAttribute(android.R.attr.layout_width, "200dp").addAttribute(android.R.attr.layout_height, "40dp").build());
		button.setType(TabPosition.TOP);
		assertEquals(new Point(200, 40), button.getSize());
	}

	@Test
	public void aButtonSizedInPixelsInALayoutIsBuilt() {
		LorleVexButton button = new LorleVexButton(host, Robolectric.buildAttributeSet().addAttribute(android.R.attr.visibility, "visible")
				.addAttribute(android.R.attr.layout_width, "200px").build());
		assertEquals(200, button.getSize().x);
	}

	@Test
	public void theFirstAttributeOfALayoutCounts() {
		// Here layout_width is the first attribute, with no visibility ahead of it, and the size
		// is still 200 by 40.
		LorleVexButton button = new LorleVexButton(host, Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_width, "200dp")
				.addAttribute(android.R.attr.layout_height, "40dp").build());
		assertEquals(new Point(200, 40), button.getSize());
	}

	@Test
	public void theExitPopupKeepsTheFirstKey() {
		// The first popup reads chiave from setUp. After setAppKey changes the key, a second popup
		// still leaves the static appKey at chiave.
		new LorleVexExitPopup(host);
		LorleVex.getInstance(host).setAppKey("altra");
		new LorleVexExitPopup(host);
		assertEquals("chiave", LorleVexExitPopup.appKey);
	}

	@Test
	public void aPopupPostsTheInstallWithTheKeyOfTheSettings() throws Exception {
		new LorleVexPopup(host);
		// Building a popup alone must post exactly one install event. attendi's result is
		// asserted, so a wait that never sees one entry fails.
		assertTrue(Sdk.attendi(() -> Sdk.eventi.size() == 1));
	}
}
