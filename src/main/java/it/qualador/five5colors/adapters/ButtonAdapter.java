/*
 * Renders the puzzle schemas of one world and level as rows with a number, a button and three star
 * images, reusing inflated rows through a SchemaViewCache kept in the row tag. Locked schemas get
 * a grey button with no click action. Unlocked ones get a green button that starts CocosActivity
 * with the world, level, stars, score, modalita 2 and the schema number while
 * PuzzleActivity.numeroVite is above zero, and otherwise opens LivesActivity. World 1 level 1
 * schema 4 first shows an explanation dialog.
 */
package it.qualador.five5colors.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.Session;

import it.qualador.five5colors.CocosActivity;
import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.LivesActivity;
import it.qualador.five5colors.LoginPrimaActivity;
import it.qualador.five5colors.PuzzleActivity;
import it.qualador.five5colors.R;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.StandardDialog;

import java.util.List;

public class ButtonAdapter extends ArrayAdapter<Schema> {

	private int mResource;
	private LayoutInflater mInflater;
	private Context context = null;
	/**
	 * World and level shared by every schema in the list and copied into each launch intent.
	 */
	private int mondo, livello;
	private boolean mostraIncentivo;
	/**
	 * May be null; the schema 10 branch checks it together with the Facebook session.
	 */
	private Utente utente;

	public ButtonAdapter(final Context c, final int resourceID,
			final List<Schema> objects, final int mondo, final int livello, Utente utente
			) {
		super(c, resourceID, objects);
		context = c;
		this.mondo = mondo;
		this.livello = livello;
		this.utente = utente;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		mostraIncentivo = prefs.getBoolean("incentivo", true);
		mostraIncentivo = false;
		mResource = resourceID;
		mInflater = LayoutInflater.from(c);

	}

	public View getView(final int position, final View convertView,
			final ViewGroup parent) {

		LinearLayout myView;
		SchemaViewCache schemaViewCache;
		// A recycled row reuses its SchemaViewCache tag; a new row is inflated and tagged.
		final Schema schema = getItem(position);

		if (convertView == null) {
			myView = (LinearLayout) mInflater.inflate(mResource, null);
			schemaViewCache = new SchemaViewCache(myView);
			myView.setTag(schemaViewCache);
		} else {
			myView = (LinearLayout) convertView;
			schemaViewCache = (SchemaViewCache) myView.getTag();
		}

		final TextView mtv = schemaViewCache.getText();
		mtv.setTypeface(FiveColorsApplication.FACEBOOK);
		final Button bottone = schemaViewCache.getButton();
		final int stelle = schema.getStelle();

		final ImageView stella1 = schemaViewCache.getStella1();
		final ImageView stella2 = schemaViewCache.getStella2();
		final ImageView stella3 = schemaViewCache.getStella3();

		mtv.setText(schema.getNumero());

		// serve per sapere se lo schema è bloccato o no
		if (schema.isBloccato()) {
			stella1.setVisibility(View.VISIBLE);
			stella2.setVisibility(View.VISIBLE);
			stella3.setVisibility(View.VISIBLE);
			bottone.setBackgroundResource(R.drawable.grigio_puzzle);
			// Clearing the listener matters because a recycled row may still carry the click
			// action of an unlocked schema.
			bottone.setOnClickListener(null);
		} else {
			bottone.setBackgroundResource(R.drawable.verde_puzzle);
			bottone.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The life count is read from a static field at click time, so lives spent
					// after the list was built are taken into account.
					if (PuzzleActivity.numeroVite > 0) {
						// numero is compared as text, so only the exact string 4 in world 1 level
						// 1 takes this path, and the game starts only after OK is pressed.
						if (livello == 1 && mondo == 1 && 
								schema.getNumero().equals("4")) {
							// prima di avviare lo schema speciale se ne mostra la spiegazione
							final StandardDialog sd = new StandardDialog(context, 
									context.getString(R.string.spiegazione_livello_speciale),
									true, false);
							sd.setOkListener( new View.OnClickListener() {
								
								@Override	
								public void onClick(View v) {
									sd.dismiss();
									Intent intent = new Intent(context,
											CocosActivity.class);
									intent.putExtra("mondo", mondo);
									intent.putExtra("livello", livello);
									intent.putExtra("stelline", schema.getStelle());
									intent.putExtra("punteggio", schema.getPunteggio());
									intent.putExtra("modalita", 2);
									// Integer.parseInt needs numero to be plain decimal digits, or
									// the click throws NumberFormatException.
									intent.putExtra("schema", Integer.parseInt(schema.getNumero()));
									context.startActivity(intent);
								}
							});
							sd.setCancelable(true);
							sd.show();				
						} 
						else if (schema.getNumero().equals("10") && mostraIncentivo) {
							// The Facebook prompt appears only when there is no user or no active
							// session. Its OK opens LoginPrimaActivity and its KO starts the
							// schema as usual.
							if (utente == null || Session.getActiveSession() == null) {
								final StandardDialog sd = new StandardDialog(context, context.getString(R.string.incentivo_fb),
										true, true);
								sd.setOkListener( new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										sd.dismiss();
										Intent intent = new Intent(context, LoginPrimaActivity.class);
										context.startActivity(intent);
										
									}
								});
								sd.setKOListener( new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										sd.dismiss();
										Intent intent = new Intent(context, CocosActivity.class);
										intent.putExtra("mondo", mondo);
										intent.putExtra("livello", livello);
										intent.putExtra("stelline", schema.getStelle());
										intent.putExtra("punteggio", schema.getPunteggio());
										intent.putExtra("modalita", 2);
										intent.putExtra("schema", Integer.parseInt(schema.getNumero()));
										context.startActivity(intent);
									}
								});
								sd.show();
							}
						} 
						else {
							Intent intent = new Intent(context, 
									CocosActivity.class);
							intent.putExtra("mondo", mondo);
							intent.putExtra("livello", livello);
							intent.putExtra("stelline", schema.getStelle());
							intent.putExtra("punteggio", schema.getPunteggio());
							intent.putExtra("modalita", 2);
							intent.putExtra("schema", Integer.parseInt(schema.getNumero()));
							context.startActivity(intent);
						}
					} else {
						// With no lives left the schema is not started; LivesActivity opens with
						// the no extra set to true.
						Intent intent = new Intent(context, LivesActivity.class);
						intent.putExtra("no", true);
						context.startActivity(intent);
					}
				}
				
			});
		}
		// Four or more stars give a yellow background and three green stars. Otherwise 1 to 3
		// light that many yellow stars from the left, for example stelle 2 gives yellow, yellow,
		// grey. Zero or any other value leaves all three grey.
		if (stelle >= 4) {
			schemaViewCache.getContainer().setBackgroundResource(R.drawable.sfondo_dentro_giallo);
			stella1.setImageResource(R.drawable.stargreen_on);
			stella2.setImageResource(R.drawable.stargreen_on);
			stella3.setImageResource(R.drawable.stargreen_on);
		} else {
			schemaViewCache.getContainer().setBackgroundResource(R.drawable.sfondo_dentro);
			switch (stelle) {
			case 1:
				stella1.setImageResource(R.drawable.staryellow);

				stella2.setImageResource(R.drawable.stargrey);

				stella3.setImageResource(R.drawable.stargrey);
				break;
			case 2:
				stella1.setImageResource(R.drawable.staryellow);

				stella2.setImageResource(R.drawable.staryellow);

				stella3.setImageResource(R.drawable.stargrey);
				break;
			case 3:
				stella1.setImageResource(R.drawable.staryellow);

				stella2.setImageResource(R.drawable.staryellow);

				stella3.setImageResource(R.drawable.staryellow);
				break;
			default:
				stella1.setImageResource(R.drawable.stargrey);

				stella2.setImageResource(R.drawable.stargrey);

				stella3.setImageResource(R.drawable.stargrey);
				break;
			}
		}
		return myView;
	}
}
