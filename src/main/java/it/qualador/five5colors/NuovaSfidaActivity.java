/*
 * Runs the new-challenge screen, where two header labels swap one fragment container between the
 * friends list and the Facebook list, and a third control asks the server for a random opponent.
 * mostra is the one routine that both restyles the two labels and replaces the fragment, so
 * calling it keeps the highlighted label and the shown list in step. The Facebook list is held by
 * the activity through getListaFacebook and setListaFacebook rather than by the fragment that
 * shows it. CasualeTask sends its request on a background thread behind a progress dialog, which
 * is dismissed on both completion paths.
 */
package it.qualador.five5colors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import it.qualador.five5colors.fragments.FragmentAmici;
import it.qualador.five5colors.fragments.FragmentNFFacebook;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.DialogProgressBar;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.StandardDialog;
import it.qualador.fivecolors.library.RispostaServer;

/**
 * A new challenge: the friends tab, the Facebook tab, or a random opponent.
 */
public class NuovaSfidaActivity extends FragmentActivity {
	/**
	 * Lives in the activity, so it outlives each FragmentNFFacebook replacement; it stays null
	 * until setListaFacebook is called.
	 */
	private LinkedList<Utente> listaFacebook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nuova_sfida);
		FiveColorsApplication.applyCustomFont((ViewGroup) findViewById(android.R.id.content), FiveColorsApplication.FACEBOOK);
		findViewById(R.id.ans_text_amici).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostra(false);
			}
		});
		findViewById(R.id.ans_text_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostra(true);
			}
		});
		findViewById(R.id.ans_nuova_random).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The application's current user is the task's only argument, and its nick is sent
				// as idPlayerSRC.
				new CasualeTask().execute(((FiveColorsApplication) getApplication()).getUtente());
			}
		});
		// Runs only on a fresh start: after recreation the fragment manager restores the previous
		// fragment, and calling mostra again would replace it with the friends tab.
		if (savedInstanceState == null)
			mostra(false);
	}

	/**
	 * With facebook=true the Facebook label gets sfondo_dentro and the friends label gets
	 * sfondo_fuori, and false reverses this; each call builds a new fragment instance, so fragment
	 * state is not carried between switches.
	 */
	private void mostra(boolean facebook) {
		findViewById(R.id.ans_text_amici).setBackgroundResource(facebook ? R.drawable.sfondo_fuori : R.drawable.sfondo_dentro);
		findViewById(R.id.ans_text_facebook).setBackgroundResource(facebook ? R.drawable.sfondo_dentro : R.drawable.sfondo_fuori);
		getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, facebook ? new FragmentNFFacebook() : new FragmentAmici()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((FiveColorsApplication) getApplication()).checkForUpdates(this);
	}

	public LinkedList<Utente> getListaFacebook() {
		return listaFacebook;
	}

	public void setListaFacebook(LinkedList<Utente> listaFacebook) {
		this.listaFacebook = listaFacebook;
	}

	/**
	 * Richiesta di sfida a un avversario casuale: il server lo cerca e avvisa quando la partita e' pronta.
	 */
	public class CasualeTask extends AsyncTask<Utente, Integer, RispostaServer> {
		DialogProgressBar dpb;

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before doInBackground runs; the same dialog is dismissed in
			// onCancelled or in onPostExecute, whichever runs.
			dpb = new DialogProgressBar(NuovaSfidaActivity.this, getString(R.string.fi_loading));
			dpb.show();
		}

		@Override
		protected RispostaServer doInBackground(Utente... utenti) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// act=10 names the request, and casuale=true goes with only the sender's nick, without
			// a destination player.
			params.add(new BasicNameValuePair("act", "10"));
			params.add(new BasicNameValuePair("casuale", "true"));
			params.add(new BasicNameValuePair("idPlayerSRC", utenti[0].getNick()));
			try {
				return RestClient.doPostEccezione("http://game-server.example/richieste", params, RispostaServer.class);
			} catch (IOException e) {
				// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so the
				// placeholder response with code -1 never reaches onPostExecute.
				cancel(false);
				return new RispostaServer(-1);
			}
		}

		@Override
		protected void onCancelled() {
			dpb.dismiss();
			new StandardDialog(NuovaSfidaActivity.this, getString(R.string.no_internet), true, false).show();
		}

		@Override
		protected void onPostExecute(RispostaServer result) {
			dpb.dismiss();
			// The response code is not read, so any completed request shows the sc_ricerca_casuale
			// message.
			new StandardDialog(NuovaSfidaActivity.this, getString(R.string.sc_ricerca_casuale), true, false).show();
		}
	}
}
