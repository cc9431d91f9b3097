/*
 * Runs one end-to-end scenario under Robolectric and prints what each step produced rather than
 * asserting it. A plain Activity acts as the game. It is set as UnityPlayer.currentActivity, and a
 * LorleVexClass built on it gets an app key. The inbox page then reports its campaign count
 * through Sdk.pagina, and a load call starts LorleVexInboxActivity, which is built from that
 * intent, clicked and torn down. A second plain Activity then hosts a LorleVexBadge and a
 * LorleVexButton, and the button is clicked twice.
 */
package com.lorlevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.lorlevex.LorleVex;
import com.lorlevex.LorleVexClass;
import com.lorlevex.Sdk;
import com.lorlevex.activities.LorleVexInboxActivity;
import com.lorlevex.widget.LorleVexBadge;
import com.lorlevex.widget.LorleVexButton;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The host's part: a Unity-like game using LorleVexClass, then an app screen with the widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LorleVexExample {

	@Test
	public void run() throws Exception {
		Sdk.azzera();
		Activity gioco = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = gioco;
		LorleVexClass sdk = new LorleVexClass(gioco);
		sdk.setAppKey("demo-key");
		LorleVex lorleVex = LorleVex.getInstance(gioco);
		// getLastLoadedUrl shows the address the WebView loaded after setAppKey. It is null if
		// nothing was loaded.
		System.out.println("Unity setAppKey: the inbox page loads " + shadowOf(lorleVex.getWebView()).getLastLoadedUrl());
		Sdk.pagina("lorlevex://finishLoad?totalCampaigns=4");
		System.out.println("The page reports 4 campaigns; Unity got " + UnityPlayer.messaggi);
		sdk.load("zone", "0", "0.5", "1", "1");
		// Pops the intent that load started from gioco. If load started nothing this is null, and
		// the next line throws.
		Intent intent = shadowOf(gioco).getNextStartedActivity();
		System.out.println("Unity load: opened " + intent.getComponent().getShortClassName() + ", header " + intent.getStringExtra("header_color"));
		// Building the inbox from that same intent gives it the extras load set, such as
		// header_color.
		ActivityController<LorleVexInboxActivity> inbox = Robolectric.buildActivity(LorleVexInboxActivity.class, intent).setup();
		inbox.get().findViewById(3).performClick();
		// Driving the inbox through pause, stop and destroy runs its teardown before Unity's
		// messages are printed.
		inbox.pause().stop().destroy();
		System.out.println("Inbox closed; Unity got " + UnityPlayer.messaggi);
		Sdk.attendi(() -> !Sdk.eventi.isEmpty());
		System.out.println("Install events posted to " + com.lorlevex.Endpoints.EVENTS_URL + ": " + Sdk.eventi);

		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		LorleVexBadge badge = new LorleVexBadge(app);
		LorleVexButton button = new LorleVexButton(app);
		LinearLayout schermo = new LinearLayout(app);
		schermo.addView(badge);
		schermo.addView(button);
		app.setContentView(schermo);
		// Without this dispatch the window stays hidden, and the visibility printed next would not
		// follow the campaign count.
		schermo.dispatchWindowVisibilityChanged(View.VISIBLE);
		System.out.println("Widgets: badge " + (badge.getVisibility() == View.VISIBLE ? "shows " + lorleVex.getOrientation() : "hidden")
				+ ", button " + (button.getVisibility() == View.VISIBLE ? "shows" : "hidden"));
		button.performClick();
		System.out.println("Button click: opened " + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName());
		// While the inbox from the first click is open, the second click is expected to start
		// nothing, so getNextStartedActivity returns null.
		button.performClick();
		System.out.println("Second click: " + (shadowOf(app).getNextStartedActivity() == null ? "nothing (the inbox is open)" : "opened again"));
	}
}
