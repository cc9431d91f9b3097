/*
 * Shows the four difficulty buttons and decides which are playable from star counts and unlock
 * flags stored in SQLite through Schema. checkLivelli runs once when the view is created and
 * assigns each of the upper three buttons either this fragment as click listener or the
 * locked-level listener with a grey background. Clicks on playable buttons pass the button's view
 * id to the hosting activity, which must implement LivelloListener. The database opened in
 * onCreateView stays open until onDestroyView.
 */
package it.qualador.five5colors.fragments;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;
import it.qualador.five5colors.adapters.Schema;
import it.qualador.five5colors.utils.DBHelper;
import it.qualador.five5colors.utils.StandardDialog;

/**
 * Each button forwards its own view id through onClick, except locked buttons, which get
 * livelloBloccatoCL instead.
 */
public class FragmentLivelli extends Fragment implements View.OnClickListener{
	/**
	 * These thresholds are cumulative: normal needs 210 easy stars, hard needs 440 easy+normal
	 * stars, extreme needs 680 stars over the first three levels.
	 */
	public static final int STELLE_NECESSARIE_LIVELLO_NORMAL = 210;
	public static final int STELLE_NECESSARIE_LIVELLO_HARD = 440;
	public static final int STELLE_NECESSARIE_LIVELLO_EXTREME = 680;
	
	private View view;
	private SQLiteDatabase db;
	private DBHelper dbHelper;
	private LivelloListener livelliListener;
	
	private Button easy;
	private Button normal;
	private Button hard;
	private Button extreme;
	private TextView stelleTotali;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.frag_livelli, container, false);
		
		easy = (Button) view.findViewById(R.id.livelli_facile);
		normal = (Button) view.findViewById(R.id.livelli_normale);
		hard = (Button) view.findViewById(R.id.livelli_difficile);
		extreme = (Button) view.findViewById(R.id.livelli_estremo);
		stelleTotali = (TextView) view.findViewById(R.id.ap_schemi_text);
		
		dbHelper = new DBHelper(view.getContext());
		// Kept open for the life of the view, because both checkLivelli and onResume read it;
		// onDestroyView closes it.
		db = dbHelper.getWritableDatabase();
		
		FiveColorsApplication.applyCustomFont((ViewGroup)view, FiveColorsApplication.FACEBOOK);
		
		// Easy has no lock check and always forwards its click.
		easy.setOnClickListener(this);
		
		checkLivelli();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The total is refreshed on every resume, but the lock state is computed only in
		// onCreateView.
		int stelle = Schema.getStelle(db);
		stelleTotali.setText(stelle+"/"+"1104");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		db.close();
	}
	
	private View.OnClickListener livelloBloccatoCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StandardDialog sd = null;
			switch (v.getId()) {
			case R.id.livelli_normale:
				// The message names the previous level and the star count needed; here the count
				// is passed as a String, for the other two as an int, and the whole formatted text
				// is lower-cased.
				sd = new StandardDialog(view.getContext(), String.format(getString(R.string.sd_mondi_mancanti), getString(R.string.livelli_facile), STELLE_NECESSARIE_LIVELLO_NORMAL+"").toLowerCase(), true, false);
				break;

			case R.id.livelli_difficile:
				sd = new StandardDialog(view.getContext(), String.format(getString(R.string.sd_mondi_mancanti), getString(R.string.livelli_medio), STELLE_NECESSARIE_LIVELLO_HARD).toLowerCase(), true, false);
				break;

			case R.id.livelli_estremo:
				sd = new StandardDialog(view.getContext(), String.format(getString(R.string.sd_mondi_mancanti), getString(R.string.livelli_difficile), STELLE_NECESSARIE_LIVELLO_EXTREME).toLowerCase(), true, false);				
				break;
				
			default:
				break;
			}
			sd.show();
		}
	};
	
	/**
	 * A button is playable only if the unlock flag read for the level below it is true and the
	 * cumulative stars reach its threshold; otherwise it shows the locked dialog and a grey
	 * background.
	 */
	private void checkLivelli(){
		//Check stelle e livelli sbloccati
		int stelleFacile = Schema.getStelle(db, 1);
		// Example: 250 easy and 180 normal stars give stelleNormal 430, below 440, so hard stays
		// locked even if its flag is set.
		int stelleNormal = stelleFacile + Schema.getStelle(db, 2);
		int stelleHard = stelleNormal  + Schema.getStelle(db, 3);

		// Achievements use each level's own star count, not the running total.
		if ((Schema.getStelle(db, 1)) >= 270){
			((FiveColorsApplication)getActivity().getApplication()).getAchievementPuzzleChecker().easy();
		}
		if ((Schema.getStelle(db, 2)) >= 270){
			((FiveColorsApplication)getActivity().getApplication()).getAchievementPuzzleChecker().normal();
		}
		if ((Schema.getStelle(db, 3)) >= 270){
			((FiveColorsApplication)getActivity().getApplication()).getAchievementPuzzleChecker().hard();
		}
		
		boolean livelloFacileSbloccato = Schema.getLivelloSbloccato(db, 1);
		boolean livelloNormaleSbloccato = Schema.getLivelloSbloccato(db, 2);
		boolean livelloDifficileSbloccato = Schema.getLivelloSbloccato(db, 3);
		
		//set dei livelli per configurare il layout
		if(livelloFacileSbloccato){
			if(stelleFacile < STELLE_NECESSARIE_LIVELLO_NORMAL){
				normal.setOnClickListener(livelloBloccatoCL);
				normal.setBackgroundResource(R.drawable.grigio_rettangolare);
			}
			else{
				normal.setOnClickListener(this);
			}
		}
		else{
			normal.setOnClickListener(livelloBloccatoCL);
			normal.setBackgroundResource(R.drawable.grigio_rettangolare);
		}
		
		if(livelloNormaleSbloccato){
			if(stelleNormal < STELLE_NECESSARIE_LIVELLO_HARD){
				hard.setOnClickListener(livelloBloccatoCL);
				hard.setBackgroundResource(R.drawable.grigio_rettangolare);
			}
			else{
				hard.setOnClickListener(this);
			}
		}
		else{
			hard.setOnClickListener(livelloBloccatoCL);
			hard.setBackgroundResource(R.drawable.grigio_rettangolare);
		}
		
		if(livelloDifficileSbloccato){
			if(stelleHard < STELLE_NECESSARIE_LIVELLO_EXTREME){
				extreme.setOnClickListener(livelloBloccatoCL);
				extreme.setBackgroundResource(R.drawable.grigio_rettangolare);
			}
			else{
				extreme.setOnClickListener(this);
			}
		}
		else{
			extreme.setOnClickListener(livelloBloccatoCL);
			extreme.setBackgroundResource(R.drawable.grigio_rettangolare);
		}
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement LivelloListener, or this cast throws when the
		// fragment is attached.
		livelliListener = (LivelloListener)activity;
	}
	
	public interface LivelloListener{
		public void onLivelloSelected(int livello);
	}

	@Override
	public void onClick(View v) {
		// Passes the clicked button's resource id, not a level number.
		livelliListener.onLivelloSelected(v.getId());
	}		
}
