/*
 * Shows the user's Facebook friends so one can be picked as an opponent, with a live name filter
 * and a button that opens a request dialog for inviting many friends. On view creation it reuses
 * the friend list cached in the host NuovaSfidaActivity; otherwise scaricaLista runs an FQL query
 * on the active session. That query turns each row into an Utente, caches the list back in the
 * activity, fills the ListView and drops the progress panel. The text watcher filters the same
 * shared list, and a failed or missing session swaps in the matching status panel.
 */
package it.qualador.five5colors.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import it.qualador.five5colors.AccountActivity;
import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.NuovaSfidaActivity;
import it.qualador.five5colors.R;
import it.qualador.five5colors.adapters.AmiciFBAdapter;
import it.qualador.five5colors.mymodels.Utente;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own item-click listener for the friend list.
 */
public class FragmentNFFacebook extends Fragment implements
		AdapterView.OnItemClickListener {

	private ListView lista;
	/**
	 * The full, unfiltered friend list; null until fetched or taken from the activity, and the
	 * search filter reads it without replacing it.
	 */
	private LinkedList<Utente> listaUtenti;
	private Context context;
	private Utente utente;
	private View view;
	private FiveColorsApplication application;
	private Button invitaTanti;
	/**
	 * The request dialog currently on screen, set to null again when it completes or is cancelled.
	 */
	private WebDialog dialog;
	private EditText liveSearch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.frag_facebook, container, false);
		context = view.getContext();
		// The cast needs the app's Application class to be FiveColorsApplication.
		application = ((FiveColorsApplication) getActivity().getApplication());
		utente = application.getUtente();

		lista = (ListView) view.findViewById(R.id.ff_listView);
		lista.setOnItemClickListener(this);

		invitaTanti = (Button) view.findViewById(R.id.ff_invita);
		invitaTanti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				sendChallenge();

			}
		});

		liveSearch = (EditText) view.findViewById(R.id.ff_live_search);
		liveSearch.setTypeface(FiveColorsApplication.PROXIMA);
		liveSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Case-insensitive substring match on the trimmed text: typing " mar " becomes
				// "MAR" and keeps "Maria Rossi" and "Omar". Empty text keeps every friend, and
				// nothing changes while the list is still null.
				LinkedList<Utente> tmp = new LinkedList<Utente>();
				if (listaUtenti != null) {
					for (Utente utente : listaUtenti) {
						if (utente.getNome().toUpperCase()
								.contains(s.toString().trim().toUpperCase()))
							tmp.add(utente);
					}

					// A new adapter over the filtered copy each keystroke; since listaUtenti is
					// untouched, clearing the field restores every friend.
					AmiciFBAdapter aa = new AmiciFBAdapter(view.getContext(),
							R.layout.row_amici, tmp, utente, application);
					lista.setAdapter(aa);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		// Without an open session scaricaLista shows the no-session panel.
		{

			// The host must be a NuovaSfidaActivity; its cached list spares a new query each time
			// this view is rebuilt.
			listaUtenti = ((NuovaSfidaActivity) this.getActivity())
					.getListaFacebook();
			if (listaUtenti != null) {
				AmiciFBAdapter aa = new AmiciFBAdapter(view.getContext(),
						R.layout.row_amici, listaUtenti, utente, application);
				((RelativeLayout) view.findViewById(R.id.ff_rel_container))
						.removeView(view.findViewById(R.id.ff_progress_layout));
				lista.setAdapter(aa);
			} else {
				scaricaLista();
			}

		}

		return view;
	}

	private void sendChallenge() {

		Bundle params = new Bundle();
		params.putString("link",
				"https://play.google.com/store/apps/details?id=it.qualador.five5colors");
		params.putString("message", "Gioca a FiveColors!?");
		params.putString("data", "Tipo richiesta: 1 VITA");
		params.putString("frictionless", "1");

		// The bundle keys become the parameters of the "apprequests" web dialog.
		showDialogWithoutNotificationBar("apprequests", params);

	}

	private void scaricaLista() {
		Log.e("facebook", "scaricaLista");

		// Replaced with an empty list before the request, so a search typed during the download
		// matches nothing or only rows added so far.
		listaUtenti = new LinkedList<Utente>();

		// Selects the current user's friends, with app users sorted first.
		String fqlQuery = "SELECT uid, username, name, is_app_user, pic_square, devices FROM user WHERE uid IN"
				+ "(SELECT uid2 FROM friend WHERE uid1 = me()) order by is_app_user desc";

		Bundle params = new Bundle();

		params.putString("q", fqlQuery);

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {

			Log.e("Session", "--!" + session);

			// On completion each entry of the response's "data" array becomes one Utente.
			Request request = new Request(session, "/fql", params,
					HttpMethod.GET, new Request.Callback() {
						public void onCompleted(Response response) {

							// Any exception in the parsing below, including a response without a
							// graph object, ends in the no-connection panel.
							GraphObject go = response.getGraphObject();

							JSONArray jsa;
							try {

								jsa = go.getInnerJSONObject().getJSONArray(
										"data");

								for (int i = 0; i < jsa.length(); i++) {

									JSONObject jso = jsa.getJSONObject(i);
									Utente utente = new Utente();
									// Nick falls back to the name with spaces removed: "Anna Maria
									// Rossi" gives "AnnaMariaRossi".
									if (!jso.isNull("username"))
										utente.setNick(jso
												.getString("username"));
									else
										utente.setNick(jso.getString("name")
												.replace(" ", ""));
									utente.setFacebookId(jso.getString("uid"));
									utente.setAppUser(jso
											.getBoolean("is_app_user"));
									utente.setNome(jso.getString("name"));

									listaUtenti.add(utente);
								}
								((NuovaSfidaActivity) getActivity())
										.setListaFacebook(listaUtenti);
								AmiciFBAdapter aa = new AmiciFBAdapter(view
										.getContext(), R.layout.row_amici,
										listaUtenti, utente, application);
								lista.setAdapter(aa);

								((RelativeLayout) view
										.findViewById(R.id.ff_rel_container))
										.removeView(view
												.findViewById(R.id.ff_progress_layout));
								

							} catch (Exception e) {
				            	view.findViewById(R.id.ff_progress_layout).setVisibility(View.INVISIBLE);
								view.findViewById(R.id.fi_no_connection)
										.setVisibility(View.VISIBLE);

							}
						}

					});
			Request.executeBatchAsync(request);
		} else {
        	// No open session: hides the spinner and the no-connection panel, showing only the
        	// no-session panel.
        	view.findViewById(R.id.ff_progress_layout).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.fi_no_connection).setVisibility(
					View.INVISIBLE);
			view.findViewById(R.id.fi_no_session).setVisibility(View.VISIBLE);
			
			view.findViewById(R.id.aa_associa_facebook).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Opens AccountActivity only when an app user is logged in; otherwise the tap
					// does nothing.
					if (application.getUtente() != null) {
						Intent intent = new Intent(context, AccountActivity.class);
						startActivity(intent);
					}
					
				}
			});

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Reads from the adapter currently shown, so the position refers to the filtered list when
		// a search is active.
		Utente utente = (Utente) parent.getItemAtPosition(position);
		utente.isAppUser();

	}

	public void showDialogWithoutNotificationBar(String action, Bundle params) {

		// Cancellation is told apart from other errors, but every outcome ends by clearing the
		// dialog reference.
		WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {

				boolean didComplete = true;

				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {

						didComplete = false;
					}
				}
				dialog = null;
			}
		};

		// Uses the active session at call time together with the given action and parameters.
		WebDialog.Builder builder = new WebDialog.Builder(context,
				Session.getActiveSession(), action, params)
				.setOnCompleteListener(listener);

		dialog = builder.build();
		
		dialog.show();

	}

}
