/*
 * Shows an incoming challenge, passed in the intent as JSON, and lets the user accept or refuse it
 * through server posts. onCreate decodes the request and fills the challenger's avatar from the
 * embedded opponent. When there is no embedded opponent, it gets the avatar from a profile lookup
 * in ProfiloTask. The two buttons start AccettaTask and Rifiuta, which post the request id to the
 * same endpoint with different act values and show a progress dialog meanwhile. Either reply
 * closes the activity, while a network failure cancels the task, so the activity stays open behind
 * a no-internet dialog.
 */
package it.qualador.five5colors.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;
import it.qualador.five5colors.fragments.FragmentInCorso;
import it.qualador.five5colors.mymodels.Richiesta;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DialogSfidaActivity extends Activity {

	private TextView testoSfidante, testoVuoleSfidarti;
	private Button gioca, rifiuta;
	private Richiesta richiesta;
	private FacebookImageLoader mImageLoader;
	private FiveColorsApplication application;
	private ImageView ivSfidante;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		application = (FiveColorsApplication)getApplication();
		
		// The intent must carry the request as JSON under the "richiesta" extra; both button
		// handlers later send this object's id.
		richiesta = new Gson().fromJson(getIntent().getStringExtra("richiesta"), Richiesta.class);
		ivSfidante = (ImageView) findViewById(R.id.ad_iv_sfidante);
		mImageLoader = new FacebookImageLoader(this);
		if(richiesta.getAvversario() != null)
			{
			// An avatar of -1 sends the opponent to the image loader; any other value is passed to
			// Avatar.getAvatar as a bundled image index.
			if(richiesta.getAvversario().getAvatar() == -1)
			{
				try {
					mImageLoader.load(richiesta.getAvversario(), ivSfidante);
				} catch (Exception e) {
					// A loader exception falls back to avatar index 1 instead of leaving the view
					// empty.
					ivSfidante.setImageResource(Avatar.getAvatar(1,true));
				}
			}
			else
				ivSfidante.setImageResource(Avatar.getAvatar(richiesta.getAvversario().getAvatar(),true));
			}
		else
		{
			//lo fetchiamo
			new ProfiloTask().execute(richiesta.getIdPlayerSRC());
		}
		testoSfidante = (TextView) findViewById(R.id.ad_sfidante);
		testoSfidante.setTypeface(FiveColorsApplication.FACEBOOK);
		testoVuoleSfidarti = (TextView) findViewById(R.id.ad_vuole_sfidarti);
		testoVuoleSfidarti.setTypeface(FiveColorsApplication.PROXIMA);
		
		gioca = (Button) findViewById(R.id.ad_gioca);
		gioca.setTypeface(FiveColorsApplication.FACEBOOK);
		rifiuta = (Button) findViewById(R.id.ad_rifiuta);
		rifiuta.setTypeface(FiveColorsApplication.FACEBOOK);

		gioca.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AccettaTask().execute(richiesta);
			}
		});
		
		rifiuta.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request id is stored in the static FragmentInCorso.BLACKLISTATO before the
				// refusal is posted, so it stays set even if that post fails.
				FragmentInCorso.BLACKLISTATO = richiesta.getId();
				new Rifiuta().execute(richiesta);
			}
		});
		// The source player id is shown as the challenger's name; ProfiloTask sends the same value
		// as "nick".
		testoSfidante.setText(richiesta.getIdPlayerSRC());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		application.checkForUpdates(this);
	}
	
	/**
	 * Accepts the challenge by posting act 16 with the request id; onPostExecute does not inspect
	 * the reply, it only dismisses the progress dialog and finishes.
	 */
	public class AccettaTask extends AsyncTask<Richiesta, Integer, RispostaServer>
	{
		DialogProgressBar dp = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dp = new DialogProgressBar(DialogSfidaActivity.this, getString(R.string.fi_loading));
			dp.show();
		}
		@Override
		protected RispostaServer doInBackground(Richiesta... sfidanti) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act","16"));
			params.add(new BasicNameValuePair("id",sfidanti[0].getId()+""));
			RispostaServer risposta = null;
			try {
				 risposta =  RestClient.doPostEccezione("http://game-server.example/richieste", params, RispostaServer.class);
			} catch (IOException e) {
				// On IOException cancel(false) is called, so AsyncTask runs onCancelled instead of
				// onPostExecute, and finish() is skipped.
				risposta = new RispostaServer(-1);
				cancel(false);
			}
			return risposta;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(dp.isShowing())
				dp.dismiss();
			StandardDialog sd = new StandardDialog(DialogSfidaActivity.this, getString(R.string.no_internet),true,false);
			sd.show();
		}
		

		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			dp.dismiss();
			finish();
		}
	}
	
	/**
	 * Refuses the challenge with the same flow as AccettaTask, but posts act 20.
	 */
	public class Rifiuta extends AsyncTask<Richiesta, Integer, RispostaServer>
	{
		DialogProgressBar dp = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dp = new DialogProgressBar(DialogSfidaActivity.this, getString(R.string.fi_loading));
			dp.show();
		}
		@Override
		protected RispostaServer doInBackground(Richiesta... sfidanti) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act","20"));
			params.add(new BasicNameValuePair("id",sfidanti[0].getId()+""));
			RispostaServer risposta = null;
			try {
				 risposta =  RestClient.doPostEccezione("http://game-server.example/richieste", params, RispostaServer.class);
			} catch (IOException e) {
				risposta = new RispostaServer(-1);
				cancel(false);
			}
			return risposta;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(dp.isShowing())
				dp.dismiss();
			StandardDialog sd = new StandardDialog(DialogSfidaActivity.this, getString(R.string.no_internet),true,false);
			sd.show();
		}

		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			dp.dismiss();
			finish();
		}
	}

	/**
	 * Looks up the challenger by the request's source id with act 21 on the users endpoint. Unlike
	 * the other two tasks it shows no progress dialog, so a failure only raises the no-internet
	 * dialog.
	 */
	public class ProfiloTask extends AsyncTask<String, Integer, RispostaServer>
	{

		@Override
		protected RispostaServer doInBackground(String... sfidanti) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act","21"));
			params.add(new BasicNameValuePair("nick",sfidanti[0]));
			RispostaServer risposta = null;
			try {
				 risposta =  RestClient.doPostEccezione("http://game-server.example/utenti", params, RispostaServer.class);
			} catch (IOException e) {
				risposta = new RispostaServer(-1);
				cancel(false);
			}
			return risposta;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			StandardDialog sd = new StandardDialog(DialogSfidaActivity.this, getString(R.string.no_internet),true,false);
			sd.show();
		}
		

		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			// Only a non-null reply with code 104 updates the avatar; any other reply leaves the
			// view unchanged. The extra data is parsed as a Utente and follows the same -1 rule as
			// onCreate. Here, though, the loader gets the Facebook id string, and a null or empty
			// id uses the default avatar.
			if(result != null && result.getCodice() == 104)
			{
				Utente sfidante = new Gson().fromJson(result.getExtraData(), Utente.class);
				if(sfidante.getAvatar() == -1)
				{
					if(sfidante.getFacebookId() != null && !sfidante.getFacebookId().equalsIgnoreCase(""))
						mImageLoader.load(sfidante.getFacebookId(), ivSfidante);
					
					else
						// this task only runs when the request has no opponent, so fall back to the default avatar
						ivSfidante.setImageResource(Avatar.getAvatar(1,true));
				}
				else
					ivSfidante.setImageResource(Avatar.getAvatar(sfidante.getAvatar(),true));
			}
		}
	}
}
