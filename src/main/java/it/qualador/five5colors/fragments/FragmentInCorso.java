/*
 * Shows the user's open games and pending requests in one list, loaded from a remote service.
 * aggiorna() builds a fresh list and adapter, shows the progress layout, then starts two
 * background tasks. Each task posts the user's nick and parses the JSON reply with Gson. It
 * attaches the opponent's Utente to each item by matching nicks, then appends the items to the
 * shared list and refreshes the adapter. If either request fails, the list is hidden and a "no
 * connection" view is shown; tapping that view runs aggiorna() again.
 */
package it.qualador.five5colors.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;
import it.qualador.five5colors.adapters.PartiteAdapter;
import it.qualador.five5colors.mymodels.Partita;
import it.qualador.five5colors.mymodels.Richiesta;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.UpdateDialog;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

public class FragmentInCorso extends Fragment{
	private View view;
	private Utente utente;
	
	private PartiteAdapter rpa;
	/**
	 * Backs the adapter and holds both Richiesta and Partita items, which is why its element type
	 * is Object; aggiorna() replaces it with a new list on every refresh.
	 */
	private	List<Object> listaPendenti;
	private	ListView lista;
	
	private LinearLayout progressLayout;
	
	/**
	 * True only between onStart and onStop; it is static, so it is shared by every instance of
	 * this fragment.
	 */
	public static boolean inFront = false;
	/**
	 * A request whose id equals this value gets no opponent attached; as an uninitialised static
	 * long it starts at 0.
	 */
	public static long BLACKLISTATO;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.frag_incorso, container, false);
		utente = ((FiveColorsApplication)getActivity().getApplication()).getUtente();
		
		lista = (ListView) view.findViewById(R.id.fic_listView);
		progressLayout = (LinearLayout) view.findViewById(R.id.fi_progress_layout);
		FiveColorsApplication.applyCustomFont(progressLayout, FiveColorsApplication.PROXIMA);
		// Runs on every view creation, so recreating the view always reloads from the server.
		aggiorna();
		return view;
	}

	/**
	 * The new list and adapter must exist before the tasks are built, because each task copies the
	 * current listaPendenti when it is constructed; reordering these steps would make the tasks
	 * fill a list the ListView no longer shows.
	 */
	public void aggiorna(){
		listaPendenti = new LinkedList<Object>();
		rpa = new PartiteAdapter(view.getContext(), R.layout.row_partita, listaPendenti,utente, true);
		lista.setAdapter(rpa);
		
		progressLayout.setVisibility(View.VISIBLE);
		lista.setVisibility(View.VISIBLE);
		view.findViewById(R.id.fi_no_connection).setVisibility(View.INVISIBLE);
		
		// The two tasks run independently and may finish in either order, so requests and games
		// can appear in the list in either order; without a user the hosting activity is closed
		// instead.
		if (utente != null) {
			new RichiestePendentiTask().execute(utente);
			new PartiteInCorsoTask().execute(utente);
		} else
			getActivity().finish();
	}
	
	public class RichiestePendentiTask extends AsyncTask<Utente, Integer, RispostaServer> {
		/**
		 * Captured when the task is created, so results from an older refresh go into the list of
		 * that refresh rather than the current one.
		 */
		private List<Object> pendenti = listaPendenti;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected RispostaServer doInBackground(Utente... params) {
			Utente utente = params[0];
			RispostaServer risposta = null;
			List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> ();
			nameValuePairs.add(new BasicNameValuePair("act","11"));
			nameValuePairs.add(new BasicNameValuePair("idPlayerDST", utente.getNick() )); 
			try {
				risposta = RestClient.doPostEccezione("https://fivecolorsgame.appspot.com/richieste", nameValuePairs, RispostaServer.class);
			}
			catch (ConnectTimeoutException c){
				Log.e("catch?", "TIMEOUT");
				risposta = new RispostaServer(-2);
				// Cancelling from doInBackground makes AsyncTask call onCancelled instead of
				// onPostExecute, so the -2 response is never read.
				cancel(false);
			}
			catch (IOException e){
				Log.e("catch?", "Eccezione");
				risposta = new RispostaServer(-2);
				cancel(false);
				e.printStackTrace();
			}
			return risposta;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressLayout.setVisibility(View.GONE);
			lista.setVisibility(View.GONE);
			FiveColorsApplication.applyCustomFont((ViewGroup) view.findViewById(R.id.fi_no_connection), FiveColorsApplication.PROXIMA);
			view.findViewById(R.id.fi_no_connection).setVisibility(View.VISIBLE);
			FiveColorsApplication.applyCustomFont((ViewGroup) view.findViewById(R.id.fi_no_connection), FiveColorsApplication.PROXIMA);
			view.findViewById(R.id.fi_no_connection).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aggiorna();
				}
			});
		}
		
		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			try{
				// Only code 204 fills the list, and on that path the progress layout stays
				// visible. Any other code hides it, and an exception thrown while parsing is
				// swallowed, so nothing is added.
				int codice = risposta.getCodice();
				switch (codice) {
				case 204:
					Type listType = new TypeToken<LinkedList<Richiesta>>(){}.getType();
					LinkedList<Richiesta> richieste = new Gson().fromJson(risposta.getExtraData(), listType);
					Type listTypeUtente = new TypeToken<LinkedList<Utente>>(){}.getType();
					LinkedList<Utente> utenti = new Gson().fromJson(risposta.getMessaggio(), listTypeUtente);
					for(int i=0;i<richieste.size();i++){
						// The blacklist check only skips the opponent lookup; the request itself
						// is still added by addAll below.
						if(richieste.get(i).getId()!=BLACKLISTATO)
							if(richieste.get(i).getIdPlayerSRC().equals(utente.getNick())){
								for(int j=0;j<utenti.size();j++){
									if(richieste.get(i).getIdPlayerDST().equals(utenti.get(j).getNick()))
										richieste.get(i).setAvversario(utenti.get(j));
								}
							}
							else{
								for(int j=0;j<utenti.size();j++){
									if(richieste.get(i).getIdPlayerSRC().equals(utenti.get(j).getNick()))
										richieste.get(i).setAvversario(utenti.get(j));
								}
							}
					}
					pendenti.addAll(richieste);
					// Unlike the games task, this branch leaves the progress layout visible.
					rpa.notifyDataSetChanged();
					break;
				default:
					progressLayout.setVisibility(View.INVISIBLE);
					break;
				}
			}catch(Exception e){}
		}
	}
	
	public class PartiteInCorsoTask extends AsyncTask<Utente, Integer, RispostaServer> {
		private List<Object> pendenti = listaPendenti;
		@Override
		protected RispostaServer doInBackground(Utente... params) {
			RispostaServer risposta;
			Utente utente = params[0];
			List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> ();
			nameValuePairs.add(new BasicNameValuePair("act","14"));
			nameValuePairs.add(new BasicNameValuePair("nick",utente.getNick()));
			try {
				risposta = RestClient.doPostEccezione("https://fivecolorsgame.appspot.com/partita", nameValuePairs, RispostaServer.class);
			} catch (IOException e) {
				risposta = new RispostaServer(-2);
				cancel(false);
				e.printStackTrace();
			}  
			return risposta;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressLayout.setVisibility(View.GONE);
			lista.setVisibility(View.GONE);
			view.findViewById(R.id.fi_no_connection).setVisibility(View.VISIBLE);
			FiveColorsApplication.applyCustomFont((ViewGroup) view.findViewById(R.id.fi_no_connection), FiveColorsApplication.PROXIMA);
			view.findViewById(R.id.fi_no_connection).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aggiorna();
				}
			});
		}
		
		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			// Code 7 carries the games in extraData and the involved users in messaggio, both as
			// JSON lists.
			switch(risposta.getCodice()){
			case 7:
				Type listType = new TypeToken<LinkedList<Partita>>(){}.getType();
				Type listTypeUtente = new TypeToken<LinkedList<Utente>>(){}.getType();
				LinkedList<Partita> partite = new Gson().fromJson(risposta.getExtraData(), listType);
				LinkedList<Utente> utenti = new Gson().fromJson(risposta.getMessaggio(), listTypeUtente);
				for(int i=0;i<partite.size();i++){
					// When player1 is the current user, the opponent is player2, otherwise
					// player1; the same last-match rule applies.
					if(partite.get(i).getPlayer1().equals(utente.getNick())){
						for(int j=0;j<utenti.size();j++){
							if(partite.get(i).getPlayer2().equals(utenti.get(j).getNick()))
								partite.get(i).setAvversario(utenti.get(j));
						}
					}
					else{
						for(int j=0;j<utenti.size();j++){
							if(partite.get(i).getPlayer1().equals(utenti.get(j).getNick()))
								partite.get(i).setAvversario(utenti.get(j));
						}
					}
				}
				pendenti.addAll(partite);
				progressLayout.setVisibility(View.INVISIBLE);
				rpa.notifyDataSetChanged();
				break;
			// Code -1 shows an update dialog built from extraData; closing it finishes the
			// activity.
			case -1:
				UpdateDialog ud = new UpdateDialog(view.getContext(), risposta.getExtraData());
				ud.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// getActivity() returns null once the fragment is detached, so the call
						// can throw; the catch ignores that.
						try {
							getActivity().finish();
						} catch (Exception e) {
							//non succede niente
						}
					}
				});
				try{
					ud.show();
				}catch (Exception e){
					//non succede niente
				}
				break;
			default:
				progressLayout.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}
		
	@Override
	public void onStart() {
		super.onStart(); 
		inFront = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		inFront = false;
	}
	
}
