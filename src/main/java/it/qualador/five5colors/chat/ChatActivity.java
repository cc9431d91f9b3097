/*
 * Keeps one opponent's chat as a JSON list of OneComment in a file named after that opponent's
 * nick, and the in-memory list messaggi is the adapter's backing list. carica reloads the list
 * from the file, marks every message read and writes it back through salva, which also refreshes
 * the view. carica runs on each onStart and on every UPDATE_CHAT broadcast received while the
 * screen is started. Sending goes through InviaTask, and only a server reply of 13 appends the
 * message locally. Blocking adds the opponent's nick to a separate JSON list in the bloccati_5c
 * file.
 */
package it.qualador.five5colors.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.GCMIntentService;
import it.qualador.five5colors.R;
import it.qualador.five5colors.mymodels.Partita;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.StandardDialog;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * La chat con l'avversario di una partita: i messaggi stanno nel file che ha il nick dell'avversario.
 */
public class ChatActivity extends Activity {
	/**
	 * True between onStart and onStop, the same window in which the update receiver is registered.
	 */
	public static boolean inFront;
	private FiveColorsApplication application;
	private String mioNick, avversario;
	/**
	 * The adapter's backing list: it is cleared and refilled in place and never reassigned, so the
	 * adapter keeps pointing at it.
	 */
	private LinkedList<OneComment> messaggi = new LinkedList<OneComment>();
	private ArrayAdapter<OneComment> adapter;
	private EditText testo;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			carica();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);
		application = (FiveColorsApplication) getApplication();
		Partita partita = new Gson().fromJson(getIntent().getStringExtra("partita"), Partita.class);
		mioNick = application.getUtente().getNick();
		// The opponent is whichever player is not the local user: if mioNick equals player1,
		// avversario is player2; otherwise it is player1.
		avversario = mioNick.equals(partita.getPlayer1()) ? partita.getPlayer2() : partita.getPlayer1();
		testo = (EditText) findViewById(R.id.editText1);
		// The resource id passed is 0 because getView below inflates its own layouts and never
		// uses a default one.
		adapter = new ArrayAdapter<OneComment>(this, 0, messaggi) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				OneComment oc = getItem(position);
				// Own messages, whose sender equals mioNick, use listitem_discuss_dx and others
				// use listitem_discuss; each row is inflated anew rather than recycled.
				View riga = getLayoutInflater().inflate(oc.getMittente().equals(mioNick) ? R.layout.listitem_discuss_dx : R.layout.listitem_discuss, parent, false);
				((TextView) riga.findViewById(R.id.comment)).setText(oc.getComment());
				return riga;
			}
		};
		((ListView) findViewById(R.id.listView1)).setAdapter(adapter);
		findViewById(R.id.ad_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String t = testo.getText().toString().trim();
				if (t.length() > 0) {
					// An outgoing message is created with the local nick and the current time in
					// milliseconds, and is marked as already read.
					OneComment oc = new OneComment(mioNick, t, System.currentTimeMillis());
					oc.setLetto(true);
					new InviaTask().execute(oc);
				}
			}
		});
		findViewById(R.id.ad_blocca).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> bloccati;
				try {
					bloccati = new Gson().fromJson(application.readFromFile("bloccati_5c"), new TypeToken<LinkedList<String>>(){}.getType());
				} catch (IOException e) {
					bloccati = null;
				}
				// A missing or unreadable file, or one that holds JSON null, gives an empty list;
				// the opponent is added only if not already present.
				if (bloccati == null) {
					bloccati = new LinkedList<String>();
				}
				if (!bloccati.contains(avversario)) {
					bloccati.add(avversario);
				}
				application.writeToFile(new Gson().toJson(bloccati), "bloccati_5c");
				v.setEnabled(false);
			}
		});
		findViewById(R.id.ad_cancella_chat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing and then saving empties the opponent's file as well as the list on
				// screen.
				messaggi.clear();
				salva();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		inFront = true;
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(GCMIntentService.UPDATE_CHAT));
		// Reloads on every start, so anything written to the file while the screen was stopped
		// appears when it returns.
		carica();
	}

	@Override
	protected void onStop() {
		super.onStop();
		inFront = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	/** Rilegge i messaggi dal file e li segna come letti. */
	private void carica() {
		LinkedList<OneComment> letti;
		try {
			// The file name is the opponent's nick, so each opponent has a separate history.
			letti = new Gson().fromJson(application.readFromFile(avversario), new TypeToken<LinkedList<OneComment>>(){}.getType());
		} catch (IOException e) {
			letti = null;
		}
		// The list is cleared even when reading fails, so an unreadable file shows an empty chat,
		// and the salva that follows overwrites the file with an empty list.
		messaggi.clear();
		if (letti != null) {
			for (OneComment oc : letti) {
				oc.setLetto(true);
				messaggi.add(oc);
			}
		}
		// Writing back stores the read flags set above in the file.
		salva();
	}

	private void salva() {
		application.writeToFile(new Gson().toJson(messaggi), avversario);
		adapter.notifyDataSetChanged();
	}

	/** Invia un messaggio all'avversario; se il server lo accetta lo aggiunge alla chat. */
	public class InviaTask extends AsyncTask<OneComment, Integer, RispostaServer> {
		/**
		 * Kept in a field so onPostExecute can append the same message once the server accepts it.
		 */
		OneComment oc;

		@Override
		protected RispostaServer doInBackground(OneComment... commenti) {
			oc = commenti[0];
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "13"));
			params.add(new BasicNameValuePair("OneComment", new Gson().toJson(oc)));
			// The recipient is the opponent's nick, and the message itself goes as the JSON of the
			// OneComment.
			params.add(new BasicNameValuePair("nickDST", avversario));
			try {
				return RestClient.doPostEccezione("http://game-backend.example/utenti", params, RispostaServer.class);
			} catch (IOException e) {
				cancel(false);
				return new RispostaServer(-1);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			new StandardDialog(ChatActivity.this, getString(R.string.no_internet), true, false).show();
		}

		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			// Reply 13 means the send was accepted; any other result leaves the typed text in
			// place.
			if (risposta != null && risposta.getCodice() == 13) {
				// Reloading first picks up any messages written to the file since the last load,
				// so the new message is appended after them.
				carica();
				messaggi.add(oc);
				// When the list grows past 50, the first (oldest) message is dropped; only one is
				// removed per send, so 51 messages become 50.
				if (messaggi.size() > 50) {
					messaggi.removeFirst();
				}
				salva();
				// The input box is cleared only after a successful send.
				testo.setText("");
			}
		}
	}
}
