/*
 * Shows six world buttons for one difficulty level, taken from the "livello" argument, and decides
 * which worlds are playable. On every resume checkSbloccati opens the database, adds the star
 * counts of the worlds up to each one, and checks the per-world unlock flags from Schema. World
 * n+1 is playable when its flag is set and the cumulative stars reach matrice[livello-1][n-1].
 * Playable worlds turn green and pass the level and the button's view id to the activity's
 * MondoListener; locked worlds turn grey and open a PuzzleDialog showing the required stars.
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
import it.qualador.five5colors.utils.PuzzleDialog;

public class FragmentMondi extends Fragment implements View.OnClickListener{
	/**
	 * Cumulative star thresholds for unlocking worlds two to six, one array per difficulty.
	 */
	public static final int[] offsetEasy ={30,65,105,140,180};
	public static final int[] offsetNormal = {33,71,114,152,195};
	public static final int[] offsetHard = {36,77,123,164,210};
	public static final int[] offsetExtreme = {38,80,127,166,213};
	/**
	 * 46 × 6 = 276, the total shown after the earned stars.
	 */
	public static final int STELLE_TOTALI = 46*6;
	
	/**
	 * Rows are indexed by livello-1, so livello must be between 1 and 4, or the lookups throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[][] matrice = {FragmentMondi.offsetEasy,FragmentMondi.offsetNormal,FragmentMondi.offsetHard,FragmentMondi.offsetExtreme};
	
	private View view;
	private Button mondo1, mondo2, mondo3, mondo4, mondo5, mondo6;
	private TextView tvStelleMancanti;
	
	private SQLiteDatabase db;
	DBHelper dbHelper;

	MondoListener mCallback;
	
	int livello;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_mondi, container, false);
		// getInt returns 0 when the key is missing, which would make every matrice[livello-1]
		// lookup fail.
		livello = getArguments().getInt("livello");
		dbHelper = new DBHelper(getActivity());
		
		mondo1 = (Button)view.findViewById(R.id.mondo_uno);
		mondo2 = (Button)view.findViewById(R.id.mondo_due);
		mondo3 = (Button)view.findViewById(R.id.mondo_tre);
		mondo4 = (Button)view.findViewById(R.id.mondo_quattro);
		mondo5 = (Button)view.findViewById(R.id.mondo_cinque);
		mondo6 = (Button)view.findViewById(R.id.mondo_sei);
		
		tvStelleMancanti = (TextView) view.findViewById(R.id.ap_schemi_text);
		
		FiveColorsApplication.applyCustomFont((ViewGroup)view, FiveColorsApplication.FACEBOOK);
		// World one is never locked; the other buttons get their listeners in checkSbloccati.
		mondo1.setOnClickListener(this);
		return view;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// The database is open only while checkSbloccati runs, so the lock state is recomputed
		// each time the fragment resumes.
		db = dbHelper.getWritableDatabase();
		checkSbloccati();
		db.close();
	}
	
	View.OnClickListener mondoBloccatoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PuzzleDialog sd = null;
			db = dbHelper.getReadableDatabase();
			switch (v.getId()) {
				case R.id.mondo_uno:
					// The dialog receives the star threshold of the clicked world from this
					// level's row of matrice.
					sd = new PuzzleDialog(view.getContext(), true, FragmentMondi.matrice[livello-1][0]);
					break;
				case R.id.mondo_due:
					sd = new PuzzleDialog(view.getContext(), true, FragmentMondi.matrice[livello-1][0]);
					break;
				case R.id.mondo_tre:
					sd = new PuzzleDialog(view.getContext(), true, FragmentMondi.matrice[livello-1][1]);
					break;
				case R.id.mondo_quattro:
					sd = new PuzzleDialog(view.getContext(), true, FragmentMondi.matrice[livello-1][2]);
					break;
				case R.id.mondo_cinque:
					sd = new PuzzleDialog(view.getContext(), true, FragmentMondi.matrice[livello-1][3]);
					break;
				case R.id.mondo_sei:
					sd = new PuzzleDialog(view.getContext(), true, FragmentMondi.matrice[livello-1][4]);
					break;
			}
			sd.show();
			db.close();
		}
	};
	
	private void checkSbloccati() {
		int stelle1, stelle2, stelle3, stelle4, stelle5, stelle6;
		boolean mondo2sbloccato, mondo3sbloccato, mondo4sbloccato, mondo5sbloccato, mondo6sbloccato;
		
		// Each stelleN is the running total of worlds 1..N, so stelle6 is the level's full star
		// count.
		stelle1 = Schema.getStelle(db, 1, livello);
		stelle2 = stelle1 + Schema.getStelle(db, 2, livello);
		stelle3 = stelle2 + Schema.getStelle(db, 3, livello);
		stelle4 = stelle3 + Schema.getStelle(db, 4, livello);
		stelle5 = stelle4 + Schema.getStelle(db, 5, livello);
		stelle6 = stelle5 + Schema.getStelle(db, 6, livello);

		// The flag read for world n decides whether world n+1 may unlock.
		mondo2sbloccato = Schema.getMondoSbloccato(db, 1, livello);
		mondo3sbloccato = Schema.getMondoSbloccato(db, 2, livello);
		mondo4sbloccato = Schema.getMondoSbloccato(db, 3, livello);
		mondo5sbloccato = Schema.getMondoSbloccato(db, 4, livello);
		mondo6sbloccato = Schema.getMondoSbloccato(db, 5, livello);
		
		tvStelleMancanti.setText(stelle6+"/"+STELLE_TOTALI);
		
		// Example with livello 2: world two is playable once its flag is set and world one has at
		// least 33 stars; otherwise it stays grey.
		if(mondo2sbloccato){
			if(stelle1 < matrice[livello-1][0]){
				mondo2.setOnClickListener(mondoBloccatoListener);
				mondo2.setBackgroundResource(R.drawable.grigio_puzzle);
			}
			else{
				mondo2.setOnClickListener(this);
				mondo2.setBackgroundResource(R.drawable.verde_puzzle);
			}
		}
		else{
			mondo2.setOnClickListener(mondoBloccatoListener);
			mondo2.setBackgroundResource(R.drawable.grigio_puzzle);
		}
		
		if(mondo3sbloccato){
			if(stelle2 < matrice[livello-1][1]){
				mondo3.setOnClickListener(mondoBloccatoListener);
				mondo3.setBackgroundResource(R.drawable.grigio_puzzle);
			}
			else{
				mondo3.setOnClickListener(this);
				mondo3.setBackgroundResource(R.drawable.verde_puzzle);
			}
		}
		else{
			mondo3.setOnClickListener(mondoBloccatoListener);
			mondo3.setBackgroundResource(R.drawable.grigio_puzzle);
		}
		
		if(mondo4sbloccato){
			if(stelle3 < matrice[livello-1][2]){
				mondo4.setOnClickListener(mondoBloccatoListener);
				mondo4.setBackgroundResource(R.drawable.grigio_puzzle);
			}
			else{
				mondo4.setOnClickListener(this);
				mondo4.setBackgroundResource(R.drawable.verde_puzzle);
			}
		}
		else{
			mondo4.setOnClickListener(mondoBloccatoListener);
			mondo4.setBackgroundResource(R.drawable.grigio_puzzle);
		}
		
		if(mondo5sbloccato){
			if(stelle4 < matrice[livello-1][3]){
				mondo5.setOnClickListener(mondoBloccatoListener);
				mondo5.setBackgroundResource(R.drawable.grigio_puzzle);
			}
			else{
				mondo5.setOnClickListener(this);
				mondo5.setBackgroundResource(R.drawable.verde_puzzle);
			}
		}
		else{
			mondo5.setOnClickListener(mondoBloccatoListener);
			mondo5.setBackgroundResource(R.drawable.grigio_puzzle);
		}
		
		if(mondo6sbloccato){
			if(stelle5 < matrice[livello-1][4]){
				mondo6.setOnClickListener(mondoBloccatoListener);
				mondo6.setBackgroundResource(R.drawable.grigio_puzzle);
			}
			else{
				mondo6.setOnClickListener(this);
				mondo6.setBackgroundResource(R.drawable.verde_puzzle);
			}
		}
		else{
			mondo6.setOnClickListener(mondoBloccatoListener);
			mondo6.setBackgroundResource(R.drawable.grigio_puzzle);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement MondoListener, or this cast throws when the fragment
		// is attached.
		mCallback = (MondoListener) activity;
	}
	
	public interface MondoListener{
		public void onMondoSelected(int livello, int posizione);
	}

	@Override
	public void onClick(View v) {
		// The second argument is the clicked button's resource id, not a 1-based world number.
		mCallback.onMondoSelected(livello, v.getId());
	}
}
