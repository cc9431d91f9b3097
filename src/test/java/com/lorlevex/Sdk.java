/*
 * Test support for the LorleVex tests. azzera nulls SDK statics by reflection, restores the
 * InboxManager states, clears Unity messages and captured events, and points Endpoints.EVENTS_URL
 * at a local server that it starts once. pagina and attendi push WebView callbacks and background
 * results through Robolectric's main looper.
 */
package com.lorlevex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.lorlevex.helpers.AdLoadTask;
import com.lorlevex.helpers.ExitPopupLauncher;
import com.lorlevex.helpers.InboxLauncher;
import com.lorlevex.manager.SlideManager;
import com.lorlevex.util.ImageLoader;
import com.lorlevex.view.DisplayHelper;
import com.lorlevex.widget.LorleVexButton;
import com.lorlevex.widget.LorleVexExitPopup;
import com.lorlevex.widget.LorleVexPopup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * Test helper: empties the SDK's process-wide state, plays the ad service's part (its events
 * address on 127.0.0.1 answering 201, and the inbox page's callbacks).
 */
public final class Sdk {
	/** The bodies posted to the events address. */
	public static final List<String> eventi = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Created by the first azzera and kept for the whole run; later calls only point the events
	 * address at it again.
	 */
	private static HttpServer server;

	public static void azzera() throws Exception {
		for (Class<?> c : new Class<?>[] { LorleVex.class, InboxLauncher.class, AdLoadTask.class, ExitPopupLauncher.class,
				LorleVexButton.class, LorleVexPopup.class, LorleVexExitPopup.class, SlideManager.class, ImageLoader.class,
				DisplayHelper.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Primitive statics are skipped because setting them to null throws, and finals
				// are left as they are, so those fields keep their values from one test to the
				// next.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		InboxManager.setState(ActivityState.DEFAULT);
		InboxManager.setState(AdState.ENABLED);
		InboxManager.setState(InboxState.ENABLED);
		InboxManager.setState(PopupState.ENABLED);
		UnityPlayer.messaggi.clear();
		UnityPlayer.currentActivity = null;
		eventi.clear();
		if (server == null) {
			// Port 0 makes the system pick a free port, which is read back below.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/events", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					// The \A delimiter makes next() return the whole request body as a single
					// string.
					eventi.add(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
					// A length of -1 sends the 201 with no response body.
					ex.sendResponseHeaders(201, -1);
					ex.close();
				}
			});
			server.start();
		}
		Endpoints.EVENTS_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
	}

	/** The inbox page as it would run: it finishes loading, then calls the SDK's address. */
	public static void pagina(String indirizzo) {
		LorleVex lorleVex = LorleVex.getInstance(RuntimeEnvironment.getApplication());
		WebView webView = lorleVex.getWebView();
		lorleVex.getWebViewClient().onPageFinished(webView, webView.getUrl());
		lorleVex.getWebViewClient().shouldOverrideUrlLoading(webView, indirizzo);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, at most 10 s (a loaded machine), for the background work of an AsyncTask to show. */
	public static boolean attendi(java.util.concurrent.Callable<Boolean> fatto) throws Exception {
		// Polls up to 500 times at 20 ms each, idling the main looper so posted results run; the
		// last call returns the outcome even when the loop has run out.
		for (int i = 0; i < 500 && !fatto.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return fatto.call();
	}
}
