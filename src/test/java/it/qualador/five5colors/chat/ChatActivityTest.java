/*
 * Tests the chat between two players, with app, gson and the push, apri and attendi helpers coming
 * from PartitaDiProva. Each chat is kept as a JSON list of OneComment in a file named after the
 * other player, and righe reads that file back. Messages are sent from ChatActivity, opened from
 * the match screen, while incoming ones are handed straight to GCMIntentService.onHandleIntent.
 * attendi waits on a condition because sending and receiving update the file and the list outside
 * the call that starts them.
 */
package it.qualador.five5colors.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import it.qualador.five5colors.GCMIntentService;
import it.qualador.five5colors.PartitaActivity;
import it.qualador.five5colors.PartitaDiProva;
import it.qualador.five5colors.R;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatActivityTest extends PartitaDiProva {

	List<OneComment> righe(String file) throws Exception {
		// The TypeToken gives Gson the full LinkedList of OneComment type, which the class of a
		// generic list alone cannot carry.
		return gson.fromJson(app.readFromFile(file), new TypeToken<LinkedList<OneComment>>(){}.getType());
	}

	static Intent riga(String testo) {
		// Builds a push of type 5002 holding one line from "bruno", serialized as JSON the same
		// way the chat file is.
		return push(5002, gson.toJson(new OneComment("bruno", testo, 2)), null);
	}

	@Test
	public void chat() throws Exception {
		// Seeds the chat with one unread line from bruno before the chat is opened.
		app.writeToFile(gson.toJson(Arrays.asList(new OneComment("bruno", "ciao", 1))), "bruno");
		PartitaActivity p = apri(partita).get();
		p.findViewById(R.id.textView4).performClick();
		// The chat is built from the intent the match screen started, so it opens on bruno's chat.
		final ChatActivity c = Robolectric.buildActivity(ChatActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		final ListView lista = (ListView) c.findViewById(R.id.listView1);
		assertEquals(1, lista.getAdapter().getCount());
		// Opening the chat marks the stored line as read.
		assertTrue(righe("bruno").get(0).isLetto());

		((EditText) c.findViewById(R.id.editText1)).setText("ciao bruno");
		c.findViewById(R.id.ad_send).performClick();
		// The sent line reaches the file later, so the test waits until it holds 2 lines.
		attendi(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return righe("bruno").size() == 2;
			}
		});
		assertEquals("anna", righe("bruno").get(1).getMittente());
		assertEquals("ciao bruno", ((OneComment) lista.getAdapter().getItem(1)).getComment());

		// A line arriving while the chat is open is added to the list (3 rows) and stored already
		// read.
		Robolectric.buildIntentService(GCMIntentService.class).create().get().onHandleIntent(riga("come va?"));
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getAdapter().getCount() == 3;
			}
		});
		assertTrue(righe("bruno").get(2).isLetto());

		// Blocking writes ["bruno"] to "bloccati_5c"; deleting then empties both the list and the
		// file.
		c.findViewById(R.id.ad_blocca).performClick();
		assertEquals("[\"bruno\"]", app.readFromFile("bloccati_5c"));
		c.findViewById(R.id.ad_cancella_chat).performClick();
		assertEquals(0, lista.getAdapter().getCount());
		assertEquals(0, righe("bruno").size());
	}

	/** Incoming lines: a blocked sender's are dropped; a chat keeps at most 50. */
	@Test
	public void bloccatiECinquantaRighe() throws Exception {
		LinkedList<OneComment> vecchie = new LinkedList<OneComment>();
		// Fills the chat to 50 lines, "riga 0" to "riga 49".
		for (int i = 0; i < 50; i++) {
			vecchie.add(new OneComment("bruno", "riga " + i, i));
		}
		app.writeToFile(gson.toJson(vecchie), "bruno");
		GCMIntentService gcm = Robolectric.buildIntentService(GCMIntentService.class).create().get();
		// A 51st line drops the oldest: "riga 1" is now first and "nuova" is at index 49.
		gcm.onHandleIntent(riga("nuova"));
		assertEquals(50, righe("bruno").size());
		assertEquals("riga 1", righe("bruno").get(0).getComment());
		assertEquals("nuova", righe("bruno").get(49).getComment());

		// Once bruno is blocked, his next line is dropped and "nuova" stays last.
		app.writeToFile("[\"bruno\"]", "bloccati_5c");
		gcm.onHandleIntent(riga("bloccata"));
		assertEquals("nuova", righe("bruno").get(49).getComment());
	}
}
