/*
 * Lists the user's waiting matches, newest first, each paired with its opponent's profile.
 * aggiorna resets listaPartite, shows the spinner and starts PartiteInAttesaTask, which posts act
 * 15 with the user's nick. On response code 8 the task decodes matches from the extra data and
 * users from the message field, sets each match's opponent and sorts with CustomComparator. It
 * then binds a new PartiteAdapter. A network failure cancels the task and shows a no-connection
 * panel whose click calls aggiorna again.
 */
package it.qualador.five5colors.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.UpdateDialog;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentInAttesa extends Fragment {
	
	
	private View view;
	private List<Object> listaPartite;
	private LinearLayout progressLayout;
	private Utente utente;
	private ListView lista;
	private PartiteAdapter rpa;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      view = inflater.inflate(R.layout.frag_inattesa, container, false);
      
      
      utente=((FiveColorsApplication)getActivity().getApplication()).getUtente();
      lista=(ListView) view.findViewById(R.id.fina_listView);
      utente=((FiveColorsApplication)getActivity().getApplication()).getUtente();
      progressLayout=(LinearLayout) view.findViewById(R.id.fia_progress_layout);
      FiveColorsApplication.applyCustomFont(progressLayout, FiveColorsApplication.PROXIMA);
      
      aggiorna();
      
		return view;
			
	
	}
	
	
	
	public void aggiorna() {
		// Only the list is replaced here. The adapter is built once code 8 arrives, so until then
		// the list view keeps whatever adapter it had before.
		listaPartite=new LinkedList<Object>();
		view.findViewById(R.id.fi_no_connection).setVisibility(View.INVISIBLE);
		progressLayout.setVisibility(View.VISIBLE);
		lista.setVisibility(View.VISIBLE);
		if (utente != null)
			new PartiteInAttesaTask().execute(utente);
		else
			getActivity().finish();
	}
	
	
	
	public class PartiteInAttesaTask extends AsyncTask<Utente, Integer, RispostaServer> {

	
		@Override
		protected RispostaServer doInBackground(Utente... utenti) {

			Utente utente=utenti[0];
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			

			params.add(new BasicNameValuePair("act", "15"));			
			params.add(new BasicNameValuePair("nick", utente.getNick()));
			
			
			RispostaServer risposta;
			try {
				risposta = RestClient.doPostEccezione("http://tilesapp.example/partita",params,RispostaServer.class);
			} catch (IOException e) {
				// Because the task is cancelled, onCancelled handles this failure and the -2
				// placeholder never reaches onPostExecute.
				risposta=new RispostaServer(-2);
				cancel(false);
				e.printStackTrace();
			}

			return risposta;

		}
		
		
		/**
		 * Hides the spinner and the list, shows the no-connection panel with the custom font and
		 * wires its click back to aggiorna.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressLayout.setVisibility(View.GONE);
			lista.setVisibility(View.GONE);
			
			FiveColorsApplication.applyCustomFont(((ViewGroup)view.findViewById(R.id.fi_no_connection)), FiveColorsApplication.PROXIMA);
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
			

			case 8:
				
				Type listType = new TypeToken<LinkedList<Partita>>() {}.getType();
				Type listTypeUtente = new TypeToken<LinkedList<Utente>>() {}.getType();
				LinkedList<Partita> partite= (new Gson()).fromJson(risposta.getExtraData(), listType);
				LinkedList<Utente> utenti= (new Gson()).fromJson(risposta.getMessaggio(), listTypeUtente);
				for (int i = 0; i < partite.size(); i++) {
					
					// The opponent is whichever player is not the current user. The inner scans
					// keep the last user whose nick matches.
					if(partite.get(i).getPlayer1().equals(utente.getNick())){
						
						for (int j = 0; j < utenti.size(); j++) {
							
							if(partite.get(i).getPlayer2().equals(utenti.get(j).getNick()))
								partite.get(i).setAvversario(utenti.get(j));
						}
						
					}else{
						for (int j = 0; j < utenti.size(); j++) {
							if(partite.get(i).getPlayer1().equals(utenti.get(j).getNick()))
								partite.get(i).setAvversario(utenti.get(j));
						}
					}
				
					
				}
				
				
				
				listaPartite.addAll(partite);
				// Sorting happens before the adapter is created, so the rows appear in order at
				// once.
				Collections.sort(listaPartite,new CustomComparator());
				rpa = new PartiteAdapter(view.getContext(), R.layout.row_partita, listaPartite,utente,false);
				lista.setAdapter(rpa);
	
				
				progressLayout.setVisibility(View.INVISIBLE);	
				rpa.notifyDataSetChanged();
				break;
			// The update dialog built from the server's extra data closes the activity when it is
			// dismissed.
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
			// Any other response code only hides the spinner.
			default:
				progressLayout.setVisibility(View.INVISIBLE);
				
			}

		}

	}
	
	/**
	 * Both arguments are cast to Partita, so the sorted list must hold only Partita objects. If
	 * p1's timestamp is earlier than p2's, compareTo is negative and becomes positive after the
	 * sign flip, so p1 is placed after p2.
	 */
	public class CustomComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {

			Partita p1 = (Partita) o1;
			Partita p2 = (Partita) o2;

			// ordine decrescente per timestamp
			return ((p1.getTimestamp().compareTo(p2.getTimestamp())) * -1);
		}

	}
	
}
