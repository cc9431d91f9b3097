/*
 * Shows the signed-in user's friend list and lets the user filter it locally or search the server
 * for other users. onCreateView binds the views, wires the search button and a text watcher, then
 * calls aggiorna, which starts AmiciTask with the user's nick. A 108 response stores the friends
 * in the shared amici field and shows them. Typing filters a copy of amici with no network call,
 * while the search button runs SearchTask, whose 110 result replaces the adapter with the server's
 * matches. A network failure cancels the task and shows the no-connection panel.
 */
package it.qualador.five5colors.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;
import it.qualador.five5colors.adapters.AmiciAdapter;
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
import org.apache.http.message.BasicNameValuePair;

public class FragmentAmici extends Fragment {
	
	private View view;
	/**
	 * amici holds the last list decoded by AmiciTask and stays null until it arrives; tmp is the
	 * filtered copy shown while typing and is rebuilt on each text change.
	 */
	private LinkedList<Utente> amici, tmp;
	private Utente utente;
	private LinearLayout progressLayout;
	private FiveColorsApplication application;
	private ListView lista;
	private EditText liveSearch;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      view = inflater.inflate(R.layout.frag_amici, container, false);
      application=((FiveColorsApplication)getActivity().getApplication());
      // aggiorna depends on this user: when it is null the host activity is finished instead of
      // loading anything.
      utente=application.getUtente();
      lista=(ListView) view.findViewById(R.id.fa_listView);
      progressLayout=(LinearLayout) view.findViewById(R.id.fa_progress_layout);
      
      liveSearch=(EditText) view.findViewById(R.id.fa_live_search);
      liveSearch.setTypeface(FiveColorsApplication.PROXIMA);
  
      
      view.findViewById(R.id.fa_cerca).setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String query=liveSearch.getText().toString().trim();
			// The length is checked after trimming, so "  ab " counts as two characters and sends
			// no request.
			if(query.length()>=3){//se ha cercato
				
				new SearchTask().execute(query);
			}
			
		}
	});
      tmp=new LinkedList<Utente>();
      liveSearch.addTextChangedListener(new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String query=s.toString().trim();
			// Before the first friend list arrives there is nothing to filter, so keystrokes are
			// ignored.
			if(amici==null)return;
			// The loop removes entries from this clone while it still indexes the untouched amici
			// list, so removals never shift the positions it reads.
			tmp=(LinkedList<Utente>) amici.clone();
			for (int i = 0; i < amici.size(); i++) {
				// Both sides are upper-cased so the match ignores case; for example the query
				// "mar" keeps both "Mario" and "OMAR".
				if(!amici.get(i).getNick().toUpperCase().contains(query.toUpperCase())){
					tmp.remove(amici.get(i));
				}
			}
			
			// A fresh adapter on each change keeps the list in step with the filter, and it also
			// replaces any results shown by SearchTask.
			AmiciAdapter aa=new AmiciAdapter(view.getContext(), R.layout.row_amici,tmp,utente);
			lista.setAdapter(aa);
		
		}
    	  
      });
      
      
      aggiorna();
      
		return view;				
	
	}
	
	
	/**
	 * Shows the spinner, hides the no-connection panel and starts a new AmiciTask. It runs at view
	 * creation and again from the panel's retry click.
	 */
	public void aggiorna() {
				
		progressLayout.setVisibility(View.VISIBLE);
		
		view.findViewById(R.id.fi_no_connection).setVisibility(View.INVISIBLE);
		
		if (utente != null)
			new AmiciTask().execute(utente);
		else
			getActivity().finish();
		
		
	}
	
	
	
	/**
	 * Posts act 7 with the user's nick. Its decoded result becomes the amici list that the live
	 * filter reads.
	 */
	public class AmiciTask extends AsyncTask<Utente, Integer, RispostaServer> {

	
		@Override
		protected RispostaServer doInBackground(Utente... utenti) {

			Utente utente=utenti[0];
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			

			params.add(new BasicNameValuePair("act", "7"));			
			params.add(new BasicNameValuePair("nick", utente.getNick()));
			
			
			RispostaServer risposta;
			try {
				risposta = RestClient.doPostEccezione("http://tilesapp.example/utenti",params,RispostaServer.class);
			} catch (IOException e) {
				// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so this
				// placeholder with code -1 is only returned to satisfy the signature and never
				// reaches the switch below.
				risposta=new RispostaServer(-1);
				cancel(false);
				e.printStackTrace();
			}

			return risposta;

		}
		
		
		/**
		 * Runs after a failed request. It hides the spinner, shows the no-connection panel in the
		 * custom font and makes the panel retry through aggiorna.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressLayout.setVisibility(View.INVISIBLE);
			
			view.findViewById(R.id.fi_no_connection).setVisibility(View.VISIBLE);
			FiveColorsApplication.applyCustomFont(((ViewGroup)view.findViewById(R.id.fi_no_connection)), FiveColorsApplication.PROXIMA);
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
			int codice = risposta.getCodice();

			switch (codice) {
			

			case 108:
				// mettere in una lista amici
				
				Type listType = new TypeToken<LinkedList<Utente>>() {}.getType();
				 amici = (new Gson()).fromJson(risposta.getExtraData(), listType);				 
				 AmiciAdapter aa=new AmiciAdapter(view.getContext(), R.layout.row_amici,amici,utente);
				 lista.setAdapter(aa);
				
				progressLayout.setVisibility(View.INVISIBLE);
				
				break;
			// A -1 here can only come from the server, because a local failure cancels the task
			// first. Dismissing the dialog closes the activity.
			case -1:

				
				UpdateDialog ud=new UpdateDialog(view.getContext(),risposta.getExtraData());
				ud.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						getActivity().finish();
						
					}
				});

				ud.show();
				
				
				
				break;

			}

		}

	}
	
	
	/**
	 * Posts act 9 with the query and shows the users the server returns. It never writes amici, so
	 * typing afterwards goes back to filtering the friend list.
	 */
	public class SearchTask extends AsyncTask<String, Integer, RispostaServer> {

		@Override
		protected RispostaServer doInBackground(String... parametri) {

			String stringaRicerca=parametri[0];
			Log.e("Esito", stringaRicerca);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			

			params.add(new BasicNameValuePair("act", "9"));			
			params.add(new BasicNameValuePair("nick", stringaRicerca.trim()));
			
			
			RispostaServer risposta;
			try {
				risposta = RestClient.doPostEccezione("http://tilesapp.example/utenti",params,RispostaServer.class);
			} catch (IOException e) {
				risposta=new RispostaServer(-1);
				cancel(false);
				e.printStackTrace();
			}

			return risposta;

		}
		
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressLayout.setVisibility(View.INVISIBLE);
			
			view.findViewById(R.id.fi_no_connection).setVisibility(View.VISIBLE);
		
			
		}

		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			Log.e("Esito",risposta.getExtraData()+"-");
			int codice = risposta.getCodice();

			switch (codice) {
			

			// Search matches go into their own list and are shown directly, leaving amici as it
			// was.
			case 110:
				// mettere in una lista amici
				
				Type listType = new TypeToken<List<Utente>>() {}.getType();
				 List<Utente> ricerca = (new Gson()).fromJson(risposta.getExtraData(), listType);
				 AmiciAdapter aa=new AmiciAdapter(view.getContext(), R.layout.row_amici,ricerca,utente);
				 lista.setAdapter(aa);

				
				
				break;
		

			}

		}

	}
	
	
}
