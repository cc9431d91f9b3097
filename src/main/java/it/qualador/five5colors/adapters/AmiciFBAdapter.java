/*
 * Lists the Facebook friends of the signed-in player, one row each with name, avatar, a star icon
 * and an action button. For friends who already use the app, the button sends a challenge request
 * through SfidaTask. For other friends, it opens a Facebook feed dialog addressed to them. On app
 * users the star asks for confirmation and runs AddAmicoTask, which replaces utente with the
 * server's returned copy and saves it. The pressed flag kept on each Utente lets recycled rows
 * redraw in the waiting state.
 */
package it.qualador.five5colors.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.DialogProgressBar;
import it.qualador.five5colors.utils.FacebookImageLoader;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.StandardDialog;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AmiciFBAdapter extends ArrayAdapter<Utente> {

	private Context context = null;
	private List<Utente> oggetti = null;
	private int mResource;
	private LayoutInflater mInflater;
	private FacebookImageLoader mImageLoader;
	/**
	 * Current Facebook web dialog with its action and parameters; they are set around show and all
	 * three are reset to null in the completion callback.
	 */
	private WebDialog dialog = null;
	private String dialogAction = null;
	private Bundle dialogParams = null;
	private FiveColorsApplication application;
	/**
	 * The signed-in player. Its nick is the challenge source, it is sent as JSON when adding a
	 * friend, and it is replaced by the server's copy afterwards.
	 */
	private Utente utente;

	public AmiciFBAdapter(final Context context, final int resource,
			final List<Utente> objects, Utente utente, FiveColorsApplication application) {
		super(context, resource, objects);
		this.context = context;
		oggetti = objects;
		this.utente = utente;
		this.application = application;

		mResource = resource;
		mInflater = LayoutInflater.from(context);
		mImageLoader = new FacebookImageLoader(context);
	}

	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// A recycled row keeps its AmiciViewCache in the tag, so only new rows are inflated; each
		// widget is then reset for this friend because the recycled row may show another friend's
		// state.
		final Utente amico = getItem(position);
		LinearLayout row;
		AmiciViewCache avc;

		if (convertView == null) {
			row = (LinearLayout) mInflater.inflate(mResource, null);
			avc = new AmiciViewCache(row);
			row.setTag(avc);
		} else {
			row = (LinearLayout) convertView;
			avc = (AmiciViewCache) row.getTag();
		}

		// Settiamo Nick utente
		final TextView nick = avc.getNick();
		nick.setText(amico.getNome());
		nick.setTypeface(FiveColorsApplication.PROXIMA);

		// Utente e non utente
		final TextView nome = avc.getNome();
		// This field is always hidden; it carries getNick while the visible field above shows
		// getNome.
		nome.setVisibility(View.GONE);
		nome.setText(amico.getNick());
		nome.setTypeface(FiveColorsApplication.PROXIMA);

		// Bottone
		final Button button = avc.getBottone();
		// Four button states come from app user or not and pressed or not. A pressed row shows the
		// wait text and a q background and stays disabled, even after scrolling away and back.
		if (amico.isAppUser()) {
			if (amico.isPressed()) {
				button.setText(context.getText(R.string.wait));
				button.setBackgroundResource(R.drawable.sfondo_gioca_q);
				button.setEnabled(false);
			} else {
				button.setText(context.getText(R.string.adapter_gioca));
				button.setBackgroundResource(R.drawable.sfondo_gioca);
				button.setEnabled(true);
			}
		} else {
			if (amico.isPressed()) {
				button.setEnabled(false);
				button.setText(context.getText(R.string.wait));
				button.setBackgroundResource(R.drawable.sfondo_invita_q);
			} else {
				button.setEnabled(true);
				button.setText(context.getText(R.string.adapter_invita));
				button.setBackgroundResource(R.drawable.sfondo_invita);
			}

		}

		final ImageView stellina = avc.getStellina();
		// Only app users get a clickable star; for others the listener is cleared so a recycled
		// row does not keep a previous friend's add action.
		if (amico.isAppUser()) {
			stellina.setImageResource(R.drawable.ombra_profilo_piu);
			stellina.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final StandardDialog sd = new StandardDialog(context,
							context.getString(R.string.aggiungi_amico), true,
							true);
					sd.setOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							stellina.setImageResource(R.drawable.ombra_profilo_meno);
							new AddAmicoTask().execute(amico.getFacebookId());
							sd.dismiss();
						}
					});
					sd.show();
				}
			});
		} else {
			stellina.setImageResource(R.drawable.ombra_profilo);
			stellina.setOnClickListener(null);
		}

		button.setTypeface(FiveColorsApplication.FACEBOOK);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Feedback is applied at once and pressed is set on the Utente before the work
				// starts, so a redraw during the request keeps the waiting look.
				if (amico.isAppUser()) {
					button.setBackgroundResource(R.drawable.sfondo_gioca_q);
				} else {
					button.setBackgroundResource(R.drawable.sfondo_invita_q);
				}
				button.setText(context.getText(R.string.wait));
				button.setEnabled(false);

				if (!amico.isAppUser()) {
					amico.setPressed(true);
					// definiamo il nostro messaggio
					spammaSullaBacheca(amico.getFacebookId());
				} else {
					amico.setPressed(true);
					new SfidaTask().execute(amico);
				}

			}
		});
		final ImageView avatar = avc.getAvatar();
		if (amico.getFacebookId() != null && amico.getFacebookId().length() > 0) {
			mImageLoader.load(amico.getFacebookId(), avatar);
		}
		return row;
	}

	/**
	 * Any message posted here refreshes the list on the thread whose Looper created the adapter;
	 * the message content is ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AmiciFBAdapter.this.notifyDataSetChanged();
		};
	};

	/**
	 * Sends a challenge from utente to one friend while a progress dialog is shown; only
	 * sfidanti[0] is read.
	 */
	public class SfidaTask extends AsyncTask<Utente, Integer, RispostaServer> {

		DialogProgressBar dpb;

		protected void onPreExecute() {
			super.onPreExecute();
			dpb = new DialogProgressBar(context,
					context.getString(R.string.fi_loading));
			dpb.show();
		};

		@Override
		protected RispostaServer doInBackground(Utente... sfidanti) {
			RispostaServer risposta;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "10"));
			params.add(new BasicNameValuePair("facebookId", sfidanti[0]
					.getFacebookId()));
			params.add(new BasicNameValuePair("casuale", "false"));
			params.add(new BasicNameValuePair("idPlayerSRC", utente.getNick()));
			params.add(new BasicNameValuePair("idPlayerDST", sfidanti[0].getNick()));
			try {
				risposta = RestClient.doPostEccezione(
						"http://game-server.example/richieste", params,
						RispostaServer.class);
			} catch (IOException e) {
				// On a network failure the task cancels itself, so AsyncTask calls onCancelled,
				// which shows the no-connection dialog instead of running onPostExecute.
				risposta = new RispostaServer(-1);
				cancel(false);
			}
			return risposta;

		}

		protected void onCancelled() {
			super.onCancelled();
			if (dpb != null && dpb.isShowing()) {
				dpb.dismiss();
			}
			final StandardDialog sd = new StandardDialog(context,
					context.getString(R.string.no_internet), true, false);
			sd.show();
		};

		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			if (dpb != null && dpb.isShowing()) {
				dpb.dismiss();
			}
			// Any non-null response, whatever its content, shows the request-sent popup.
			if (result != null) {
				// PopUp richiesta inviata
				final StandardDialog sd = new StandardDialog(context,
						context.getString(R.string.richiesta_inviata), true,
						false);
				sd.show();
			}
		}
	}

	/**
	 * Asks the server to add the given Facebook id to utente's friends, sending the whole current
	 * user as JSON, and adopts the updated user it returns.
	 */
	public class AddAmicoTask extends
			AsyncTask<String, Integer, RispostaServer> {
		DialogProgressBar dpb;
		
		protected void onPreExecute() {
			super.onPreExecute();
			dpb = new DialogProgressBar(context,
					context.getString(R.string.fi_loading));
			dpb.show();
		};

		@Override
		protected RispostaServer doInBackground(String... daAggiungere) {
			RispostaServer risposta;
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "25"));
			params.add(new BasicNameValuePair("facebookId", daAggiungere[0]));
			params.add(new BasicNameValuePair("Utente", 
					new Gson().toJson(utente)));

			try {
				risposta = RestClient.doPostEccezione(
						"http://game-server.example/utenti", params, 
						RispostaServer.class);
			} catch (IOException e) {
				risposta = new RispostaServer(-1);
				cancel(false);
			}
			return risposta;
		}

		protected void onCancelled() {
			super.onCancelled();
			if (dpb != null && dpb.isShowing()) {
				dpb.dismiss();
			}
			final StandardDialog sd = new StandardDialog(context,
					context.getString(R.string.no_internet), true, false);
			sd.show();
		};

		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			
			if (dpb != null && dpb.isShowing()) {
				dpb.dismiss();
			}
			try {
				// Ensures the current utente has a friend list before the response is parsed.
				if (utente.getAmici() == null) {
					utente.setAmici(new LinkedList<String>());
				}
				// The returned user arrives as JSON in extraData. If it parses to non-null, it
				// becomes utente, is handed to the application, is saved under RISPOSTA_UTENTE,
				// and the list is redrawn. Any exception, including a failed parse, leaves the old
				// user in place.
				Utente utenteRitornato = new Gson().fromJson(result.getExtraData(), Utente.class);
				if (utenteRitornato != null) {
					utente = utenteRitornato;
					application.setUtente(utente);
					application.getEditor().putString("RISPOSTA_UTENTE", new Gson().toJson(utente));
					application.getEditor().commit();
					notifyDataSetChanged();
				}
				
			} catch (Exception e) {}
		}
	}

	/**
	 * Builds a Facebook WebDialog for the active session and shows it. Only a completion without
	 * error counts a Facebook invite in the achievements checker and saves it; a cancel or other
	 * error only clears the dialog fields.
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params) {
		dialog = new WebDialog.Builder(context, Session.getActiveSession(),
				action, params).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {

							} else {
							}
						} else {
							application.getAchievementsChallengeChecker().incrementaFbInvites();
							application.getAchievementsChallengeChecker().salvaTutto();
						}
						dialog = null;
						dialogAction = null;
						dialogParams = null;
					}

				}).build();
		dialogAction = action;
		dialogParams = params;
		dialog.show();
	}

	/**
	 * Fills name, caption, description, link and picture from string resources and sets to to the
	 * friend's Facebook id, then opens the feed dialog.
	 */
	private void spammaSullaBacheca(String id) {

		Bundle postParams = new Bundle();
		postParams.putString("name", context.getString(R.string.fb_name));
		postParams.putString("caption", context.getString(R.string.fb_caption));
		postParams.putString("description",
				context.getString(R.string.fb_description));
		postParams.putString("link", context.getString(R.string.fb_link));
		postParams.putString("to", id);
		postParams.putString("picture",
				context.getString(R.string.fb_picture));

		showDialogWithoutNotificationBar("feed", postParams);

	}

}
