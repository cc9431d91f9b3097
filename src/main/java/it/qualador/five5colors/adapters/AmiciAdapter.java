/*
 * Renders each player row through a cached view holder and attaches two actions to it. The play
 * button marks the player as pressed and starts the parent's SfidaTask. The star opens a
 * confirmation dialog that adds the player's nick to the current user's friends list or removes
 * it. The edit is applied to the local Utente and shown at once; AmicoTask then sends the whole
 * user to the server and, on reply 109, replaces the application's user with the server's copy.
 * The pressed flag is stored on each Utente, so it survives view recycling and rebinding.
 */
package it.qualador.five5colors.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.Avatar;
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

/**
 * Players of the game (my friends or a search): the button challenges the player (AmiciFBAdapter's
 * SfidaTask), the star adds or removes the friend.
 */
public class AmiciAdapter extends AmiciFBAdapter {

	/**
	 * The same user handed to the superclass; its friends list is what the star edits and
	 * AmicoTask uploads.
	 */
	private Utente utente;
	private FiveColorsApplication application;
	private LayoutInflater mInflater;
	private int mResource;
	/**
	 * Used only for players whose avatar is -1, to load their Facebook picture into the row.
	 */
	private FacebookImageLoader mImageLoader;

	public AmiciAdapter(Context context, int resource, List<Utente> objects, Utente utente) {
		super(context, resource, objects, utente, (FiveColorsApplication) context.getApplicationContext());
		this.utente = utente;
		application = (FiveColorsApplication) context.getApplicationContext();
		mResource = resource;
		mInflater = LayoutInflater.from(context);
		mImageLoader = new FacebookImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Utente amico = getItem(position);
		// A recycled row keeps its AmiciViewCache in the tag, so the holder is built once per row
		// view.
		View row = convertView != null ? convertView : mInflater.inflate(mResource, null);
		AmiciViewCache avc = (AmiciViewCache) row.getTag();
		if (avc == null) {
			avc = new AmiciViewCache(row);
			row.setTag(avc);
		}
		avc.getNick().setText(amico.getNick());
		avc.getNick().setTypeface(FiveColorsApplication.PROXIMA);
		// Rows in this adapter never show the name line.
		avc.getNome().setVisibility(View.GONE);

		// -1 means the player has no built-in avatar number; any other value picks a drawable from
		// Avatar.
		if (amico.getAvatar() == -1)
			mImageLoader.load(amico, avc.getAvatar());
		else
			avc.getAvatar().setImageResource(Avatar.getAvatar(amico.getAvatar(), true));

		Button bottone = avc.getBottone();
		bottone.setTypeface(FiveColorsApplication.FACEBOOK);
		// While the player is pressed, the button shows wait, uses the sfondo_gioca_q background
		// and is disabled, which blocks repeated taps.
		bottone.setText(amico.isPressed() ? R.string.wait : R.string.adapter_gioca);
		bottone.setBackgroundResource(amico.isPressed() ? R.drawable.sfondo_gioca_q : R.drawable.sfondo_gioca);
		bottone.setEnabled(!amico.isPressed());
		bottone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set and the list is redrawn before the request starts, so the
				// disabled state appears at once; the flag sits on the item, not the view, so a
				// recycled row still shows it.
				amico.setPressed(true);
				notifyDataSetChanged();
				new SfidaTask().execute(amico);
			}
		});

		// Decided when the row is bound, so the dialog text and the add-or-remove choice stay
		// fixed until the next rebind; notifyDataSetChanged after the edit causes that rebind.
		final boolean giaAmico = utente.getAmici() != null && utente.getAmici().contains(amico.getNick());
		ImageView stellina = avc.getStellina();
		stellina.setImageResource(giaAmico ? R.drawable.ombra_profilo_meno : R.drawable.ombra_profilo_piu);
		stellina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final StandardDialog sd = new StandardDialog(getContext(), getContext().getString(giaAmico ? R.string.rimuovi_amico : R.string.aggiungi_amico), true, true);
				sd.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A user with no friends list yet gets an empty one before the first
						// addition.
						if (utente.getAmici() == null)
							utente.setAmici(new LinkedList<String>());
						// Friends are kept as nick strings and matched with equals.
						if (giaAmico)
							utente.getAmici().remove(amico.getNick());
						else
							utente.getAmici().add(amico.getNick());
						notifyDataSetChanged();
						// The upload follows the local change, so the list shows the edit even if
						// the request fails; the local change is not undone in that case.
						new AmicoTask().execute(utente);
						sd.dismiss();
					}
				});
				sd.show();
			}
		});
		return row;
	}

	/**
	 * Sends the user with the changed friends list (act 8); the server answers 109 with the user.
	 */
	public class AmicoTask extends AsyncTask<Utente, Integer, RispostaServer> {

		@Override
		protected RispostaServer doInBackground(Utente... utenti) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "8"));
			// The whole user, including the edited friends list, is sent as JSON under the Utente
			// key with act 8.
			params.add(new BasicNameValuePair("Utente", new Gson().toJson(utenti[0])));
			try {
				return RestClient.doPostEccezione("http://game-server.example/utenti", params, RispostaServer.class);
			} catch (IOException e) {
				// cancel(false) makes onCancelled show the no-internet dialog, and onPostExecute
				// does not run.
				cancel(false);
				return new RispostaServer(-1);
			}
		}

		@Override
		protected void onCancelled() {
			new StandardDialog(getContext(), getContext().getString(R.string.no_internet), true, false).show();
		}

		@Override
		protected void onPostExecute(RispostaServer result) {
			// Only reply 109 replaces the application's user with the server's JSON copy; any
			// other code keeps the locally edited object.
			if (result.getCodice() == 109)
				application.setUtente(new Gson().fromJson(result.getExtraData(), Utente.class));
		}
	}
}
