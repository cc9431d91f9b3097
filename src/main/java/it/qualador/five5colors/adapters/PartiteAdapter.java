/*
 * Binds a mixed list of Richiesta and Partita objects to rows of a list. getView picks the branch
 * from each item's runtime type and reuses row views through a PartiteViewCache kept in each row's
 * tag. It then sets the texts, the button look and a click handler that starts DialogSfidaActivity
 * or PartitaActivity, passing the item as Gson JSON. The mioTurno flag is fixed at construction
 * and applies to every in-progress Partita row. SfidaTask posts a request off the main thread and
 * reports the reply in a toast, or shows a dialog on IOException. handler refreshes the list on
 * any message.
 */
package it.qualador.five5colors.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.WebDialog;
import com.google.gson.Gson;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.PartitaActivity;
import it.qualador.five5colors.R;
import it.qualador.five5colors.mymodels.Partita;
import it.qualador.five5colors.mymodels.Richiesta;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.Avatar;
import it.qualador.five5colors.utils.DialogSfidaActivity;
import it.qualador.five5colors.utils.FacebookImageLoader;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.StandardDialog;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PartiteAdapter extends ArrayAdapter<Object> {

	/**
	 * Holds the same list reference that was passed to the superclass, not a copy.
	 */
	private List<Object>		oggetti;
	private LayoutInflater		mInflater;
	private boolean				mioTurno;
	private Context				context;
	private Utente				utente;
	private WebDialog			dialog				= null;
	@SuppressWarnings("unused")
	private Bundle				dialogParams		= null;
	@SuppressWarnings("unused")
	private String				dialogAction		= null;
	/**
	 * Layout inflated for each new row; its root must be a LinearLayout because getView casts it.
	 */
	private int					mResource;
	/**
	 * Fetches Facebook profile pictures into avatar views when the opponent has no bundled avatar.
	 */
	private FacebookImageLoader	mImageLoader;

	/**
	 * mioTurno is not read from each Partita, so one adapter shows either all "play" buttons or
	 * all "view" buttons for in-progress games.
	 */
	public PartiteAdapter(Context context, int resource, List<Object> objects, Utente u, boolean mioTurno) {
		super(context, resource, objects);
		this.context = context;
		this.oggetti = objects;
		this.utente = u;
		this.mioTurno = mioTurno;
		this.mResource = resource;
		mInflater = LayoutInflater.from(context);
		mImageLoader = new FacebookImageLoader(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any item that is not a Richiesta is cast to Partita, so an item of another type makes
		// the cast throw ClassCastException.
		Object currentPartita = getItem(position);
		Richiesta ric = null;
		Partita par = null;
		if (currentPartita instanceof Richiesta) {
			ric = (Richiesta) currentPartita;
		} else {
			par = (Partita) currentPartita;
		}
		
		LinearLayout rowView;
		PartiteViewCache mViewHolder;
		// view lookup cache stored in tag
		if (convertView == null) {
			// Inflated with a null parent; the cache is created once per new row and reused
			// whenever Android recycles that row.
			rowView = (LinearLayout) mInflater.inflate(mResource, null);
			mViewHolder = new PartiteViewCache(rowView);
			rowView.setTag(mViewHolder);
		} else {
			rowView = (LinearLayout) convertView;
			mViewHolder = (PartiteViewCache) rowView.getTag();
		}

		TextView nick = mViewHolder.getNick();
		nick.setTypeface(FiveColorsApplication.FACEBOOK);

		TextView didascalia = mViewHolder.getNome();
		didascalia.setTypeface(FiveColorsApplication.PROXIMA);
		// Only the finished-game branch hides the caption and may show the notification icon.
		didascalia.setVisibility(View.VISIBLE);
		// A recycled row may come from a finished game, where the caption was hidden and the icon
		// shown, so both are reset first; getNotifica returns null when the layout has no such
		// view.
		if (mViewHolder.getNotifica() != null)
			mViewHolder.getNotifica().setVisibility(View.INVISIBLE);

		Button bottone = mViewHolder.getBottone();
		bottone.setTypeface(FiveColorsApplication.FACEBOOK);

		if (currentPartita instanceof Richiesta) { // RICHIESTA
			nick.setText(ric.getIdPlayerSRC());
			didascalia.setText(context.getString(R.string.adapter_vuole_sfidarti));
			bottone.setText(context.getString(R.string.adapter_richiesta));
			bottone.setBackgroundResource(R.drawable.sfondo_richiesta);

			bottone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, DialogSfidaActivity.class);
					// The listener reads getItem(position) again at click time rather than using
					// ric, so the JSON reflects whatever item holds that position then.
					i.putExtra("richiesta", new Gson().toJson((Richiesta) getItem(position)));
					// The flag lets startActivity work when context is not an Activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			});

			// avatar
			ImageView avatar = mViewHolder.getAvatar();
			if (ric.getAvversario() != null) {
				// Example: avatar 0 with facebookId "123" goes to the loader, while avatar 3 uses
				// a bundled drawable. If there is no opponent, the avatar view is left untouched.
				if (ric.getAvversario().getAvatar() <= 0 && ric.getAvversario().getFacebookId() != null && ric.getAvversario().getFacebookId().length() > 0)
					mImageLoader.load(ric.getAvversario().getFacebookId(), avatar);
				else
					avatar.setImageResource(Avatar.getAvatar(ric.getAvversario().getAvatar(), true));
			}

		} else { // PARTITA
			
			// Shows the other player. The comparison ignores case, so a user nick "abc" matches
			// player1 "ABC" and player2 is shown.
			if (par.getPlayer1().equalsIgnoreCase(utente.getNick())) {
				nick.setText(par.getPlayer2());
			} else {
				nick.setText(par.getPlayer1());
			}
			
			if (par.isInCorso()) {
				// The turn comes from the adapter-wide flag, not from par.
				if (mioTurno) {
					/* TOCCA A ME */
					didascalia.setText(context.getString(R.string.adapter_aspetta_te));					
					bottone.setBackgroundResource(R.drawable.sfondo_gioca);
					bottone.setVisibility(View.VISIBLE);
					bottone.setText(context.getString(R.string.adapter_gioca));
					bottone.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, PartitaActivity.class);
							intent.putExtra("partita", new Gson().toJson((Partita) getItem(position)));
							// The intent is built before the null check, and the activity starts
							// only when the position still holds an item.
							if (getItem(position) != null)
								context.startActivity(intent);
						}
					});
				} else {
					/* NON SO IO A GIOCARE */
					bottone.setText(context.getString(R.string.adapter_vedi));
					bottone.setBackgroundResource(R.drawable.sfondo_richiesta);
					bottone.setVisibility(View.VISIBLE);
					bottone.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, PartitaActivity.class);
							intent.putExtra("partita", new Gson().toJson((Partita) getItem(position)));
							if (getItem(position) != null)
								context.startActivity(intent);
						}
					});
					didascalia.setText(context.getString(R.string.adapter_stai_aspettando));
				}
			} else {					
				/* ENTRAMBI	*/
				bottone.setText(context.getString(R.string.adapter_vedi));
				bottone.setBackgroundResource(R.drawable.sfondo_richiesta);
				// Hidden with GONE so it takes no space; the reset near the top of getView makes
				// it visible again when the row is reused.
				didascalia.setText("");
				didascalia.setVisibility(View.GONE);
				// Any exception from the notification lookup or update is swallowed, so the rest
				// of the row still binds.
				try {
					ImageView notifica = mViewHolder.getNotifica();
					if (par.isDaNotifiacare()){
						notifica.setVisibility(View.VISIBLE);
					}else{
						notifica.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {

				}
				bottone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PartitaActivity.class);
						intent.putExtra("partita", new Gson().toJson((Partita) getItem(position)));
						if (getItem(position) != null)
							context.startActivity(intent);
					}
				});
				
				ImageView pollice = mViewHolder.getPollice();
				if (pollice != null) {
					// su when the winner equals the user's nick (case-sensitive, unlike the name
					// check above). bu when the winner is null or empty. giu for any other nick.
					if (par.getVincitore() != null) {
						if (par.getVincitore().equals(utente.getNick())) {
							pollice.setImageResource(R.drawable.pollice_su);
						} else if (par.getVincitore().length() == 0) {
							pollice.setImageResource(R.drawable.pollice_bu);
						} else {
							pollice.setImageResource(R.drawable.pollice_giu);
						}
					} else {
						pollice.setImageResource(R.drawable.pollice_bu);
					}
				}
			}

			// avatar
			ImageView avatar = mViewHolder.getAvatar();
			if (par.getAvversario() != null) {
				if (par.getAvversario().getAvatar() <= 0 && par.getAvversario().getFacebookId() != null && par.getAvversario().getFacebookId().length() > 0)
					mImageLoader.load(par.getAvversario().getFacebookId(), avatar);
				else {
					Log.e("" + R.drawable.a_man_1, "" + Avatar.getAvatar(par.getAvversario().getAvatar(), true));
					avatar.setImageResource(Avatar.getAvatar(par.getAvversario().getAvatar(), true));
				}
			}
		}

		return rowView;
	}

	/**
	 * CAPITA CHE SI SFIDA. DETTO E FATTO. BAM!
	 * 
	 */
	public class SfidaTask extends AsyncTask<Utente, Integer, RispostaServer> {
		/**
		 * Only the first Utente passed to execute is used. It sends act, the opponent's facebookId
		 * and nick as idPlayerDST, and the current user's nick as idPlayerSRC. On IOException it
		 * returns RispostaServer(-1) and cancels, so AsyncTask runs onCancelled instead of
		 * onPostExecute.
		 */
		@Override
		protected RispostaServer doInBackground(Utente... sfidanti) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "10"));
			params.add(new BasicNameValuePair("facebookId", sfidanti[0].getFacebookId()));
			params.add(new BasicNameValuePair("idPlayerSRC", utente.getNick()));
			params.add(new BasicNameValuePair("idPlayerDST", sfidanti[0].getNick()));

			RispostaServer ris;
			try {
				ris = RestClient.doPostEccezione("http://puzzleapp.example/richieste", params,
						RispostaServer.class);
			} catch (IOException e) {
				ris = new RispostaServer(-1);
				this.cancel(false);
			}

			return ris;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			StandardDialog sd = new StandardDialog(context, context.getString(R.string.no_internet), true, false);
			sd.show();
		}

		@Override
		protected void onPostExecute(RispostaServer result) {
			// A reply that arrives is shown as a long toast with the server's message; a null
			// result shows nothing.
			super.onPostExecute(result);
			if (result != null) {
				Toast.makeText(context, result.getMessaggio(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter. Any
	 * message, whatever its content, redraws the list.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		}
	};
}
