/*
 * Drives the push-message service directly through onHandleIntent, using fixtures and helpers
 * inherited from PartitaDiProva (gioca, apri, push, post, attendi, completata). It checks the side
 * effects: screen updates, notifications looked up by id, local broadcasts, started popup
 * activities and stored settings. Before each test a fresh service is built and the notification
 * manager's shadow is taken. After each test the two static flags that messaggiPush switches on
 * are reset.
 */
package it.qualador.five5colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import it.qualador.five5colors.mymodels.Punteggio;
import it.qualador.five5colors.utils.DialogActivity;
import it.qualador.five5colors.utils.DialogSfidaActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

public class GCMIntentServiceTest extends PartitaDiProva {
	GCMIntentService gcm;
	NotificationManager nm;
	ShadowNotificationManager notifiche;

	@Before
	public void servizio() {
		gcm = Robolectric.buildIntentService(GCMIntentService.class).create().get();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// notifiche reads posted notifications back by id, while nm is kept so the tests can
		// cancel them between steps.
		notifiche = shadowOf(nm);
	}

	@After
	public void popup() {
		// Both flags are static, so without this reset they would carry over into the next test
		// run in the same process.
		FiveColorsApplication.showPopup = false;
		SfideActivity.inFront = false;
	}

	@Test
	public void messaggiPush() throws Exception {
		gioca(partita, "anna", 0, 5, 30);
		ActivityController<PartitaActivity> c = apri(partita);
		final PartitaActivity a = c.get();
		Punteggio s = gioca(partita, "bruno", 0, 7, 20);
		// With the match screen open, the push updates the opponent's score on screen and posts no
		// round-end notification. The wait polls because the screen change is not there yet when
		// onHandleIntent returns.
		gcm.onHandleIntent(push(2, gson.toJson(partita), gson.toJson(s)));
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return "320".equals(testo(a, R.id.ap_punteggio_p2));
			}
		});
		assertNull(notifiche.getNotification(GCMIntentService.NOTIFICA_FINE_ROUND));
		assertTrue(app.getRoundAvversario().contains(s.getIdRound()));

		// Once the screen is paused and stopped, the same push posts the round-end notification
		// instead.
		c.pause().stop();
		gcm.onHandleIntent(push(2, gson.toJson(partita), gson.toJson(s)));
		assertNotNull(notifiche.getNotification(GCMIntentService.NOTIFICA_FINE_ROUND));
		// With the rounds setting turned off, neither the repeated push nor the push with code
		// 1001 posts the round-end notification.
		app.getEditor().putBoolean("NOTIFICHE_ROUNDS", false);
		app.getEditor().commit();
		nm.cancelAll();
		gcm.onHandleIntent(push(2, gson.toJson(partita), gson.toJson(s)));
		gcm.onHandleIntent(push(1001, "bruno", gson.toJson(partita)));
		assertNull(notifiche.getNotification(GCMIntentService.NOTIFICA_FINE_ROUND));

		// The server's act 21 answer is parsed as a user elsewhere in these tests; here it is sent
		// as the payload of the next push, which posts the match-end notification.
		String bruno = post("utenti", "act", "21", "nick", "bruno").getExtraData();
		gcm.onHandleIntent(push(1002, null, bruno));
		assertNotNull(notifiche.getNotification(GCMIntentService.NOTIFICA_FINE_PARITA));
		gcm.onHandleIntent(push(206, "bruno", null));
		assertNotNull(notifiche.getNotification(GCMIntentService.NOTIFICA_VITA));
		// Besides its notification, the push with code 206 stores a TIMESTAMP setting greater than
		// zero.
		assertTrue(app.getSettings().getLong("TIMESTAMP", 0) > 0);

		// With showPopup on, each of the next two pushes starts a dialog activity that carries the
		// push payload unchanged as an extra.
		FiveColorsApplication.showPopup = true;
		String richiesta = post("richieste", "act", "10", "idPlayerSRC", "bruno", "idPlayerDST", "anna").getExtraData();
		gcm.onHandleIntent(push(1004, null, richiesta));
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogSfidaActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(richiesta, popup.getStringExtra("richiesta"));
		gcm.onHandleIntent(push(1005, null, gson.toJson(partita)));
		popup = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(gson.toJson(partita), popup.getStringExtra("partita"));

		final List<Integer> ricevuti = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				ricevuti.add(intent.getIntExtra("messaggio", 0));
			}
		}, new IntentFilter(GCMIntentService.UPDATE_SFIDE));
		// With the challenges screen marked as in front, the same two pushes are relayed as local
		// broadcasts. The idle delivers them, and the receiver records their messaggio extras in
		// order: 1, then 2.
		SfideActivity.inFront = true;
		gcm.onHandleIntent(push(1001, "bruno", gson.toJson(partita)));
		gcm.onHandleIntent(push(1002, null, bruno));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1, 2]", ricevuti.toString());
	}

	@Test
	public void roundNonGiocato() throws Exception {
		gcm.onHandleIntent(push(1001, "bruno", gson.toJson(partita)));
		nm.cancelAll();
		Long round = partita.getListaRound().get(0);
		// Runs the timer body on the test thread. The warning kind posts the round-end
		// notification, whose text is the warning string, a space, and the opponent's nick.
		gcm.new RoundTimer(round, partita.getId(), "bruno", GCMIntentService.RoundTimer.AVVERTIMENTO).run();
		assertEquals(app.getString(R.string.timer_avvertimento) + " bruno",
				shadowOf(notifiche.getNotification(GCMIntentService.NOTIFICA_FINE_ROUND)).getContentText().toString());

		// While the round is in the played set, the non-warning timer leaves the match incomplete.
		// Once the round is removed, the same timer makes the server complete the match as
		// abandoned, which the wait polls for.
		app.getRoundGiocati().add(round);
		gcm.new RoundTimer(round, partita.getId(), "bruno", GCMIntentService.RoundTimer.NON_AVVERTIMENTO).run();
		assertTrue(completata(partita.getId()) == null);
		app.getRoundGiocati().remove(round);
		gcm.new RoundTimer(round, partita.getId(), "bruno", GCMIntentService.RoundTimer.NON_AVVERTIMENTO).run();
		attendi(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return completata(partita.getId()) != null;
			}
		});
		assertTrue(completata(partita.getId()).getAbbandonata());
	}
}
