/*
 * Starts the local game server, builds the launcher activity, and lets pending work finish. It
 * then prints every visible text on screen and the next activity the launcher started, and stops
 * the server. It only prints and asserts nothing.
 */
package it.qualador.five5colors;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (README): the launcher activity under Robolectric, with the game-server stand-in
 * on loopback, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AvvioApp {

	@Test
	public void avvia() throws Exception {
		System.out.println("game server: " + GameServer.start());
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The pause gives threads off the main looper time to post their results, so the idle that
		// follows can run them before the screen is printed.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		stampa(a.getWindow().getDecorView());
		System.out.println("started: " + shadowOf(a).getNextStartedActivity());
		GameServer.stop();
	}

	/**
	 * Walks the view tree depth-first. A hidden view is skipped together with all its children.
	 * Buttons print in square brackets, and empty texts print nothing.
	 */
	private static void stampa(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println((v instanceof Button ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText()));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				stampa(((ViewGroup) v).getChildAt(i));
	}
}
