/*
 * Shows a grid of 15 puzzle schemes for one world and level, unlocking them one after another by
 * stars earned. onCreateView reads "mondo" and "livello" from the arguments and asks Schema to
 * insert the 15 rows. onResume reloads them in cursor order, locks each scheme whose predecessor
 * has no stars, totals the stars, reports the perfect achievement and hands the list to
 * ButtonAdapter. The host activity must implement SchemaListener.
 */
package it.qualador.five5colors.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;
import it.qualador.five5colors.adapters.ButtonAdapter;
import it.qualador.five5colors.adapters.Schema;
import it.qualador.five5colors.utils.DBHelper;

import java.util.LinkedList;

public class FragmentSchemi extends Fragment {

	private View view;
	private GridView grigliaSchemi;
	private DBHelper dbHelper;
	private TextView stelleConquistate;
	private SQLiteDatabase db;
	private int livello, mondo;
	private LinkedList<Schema> schemi;
	private SchemaListener schemaListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.frag_schemi, container, false);
		
        // Missing argument keys read as 0.
        mondo = (getArguments().getInt("mondo"));
        livello = (getArguments().getInt("livello"));
		
        grigliaSchemi = (GridView) view.findViewById(R.id.fs_griglia);
		stelleConquistate = (TextView) view.findViewById(R.id.ap_schemi_text);
		stelleConquistate.setTypeface(FiveColorsApplication.FACEBOOK);

		dbHelper = new DBHelper(view.getContext());
		db = dbHelper.getWritableDatabase();

		// Runs on every view creation, naming each scheme by its number as text.
		for (int i = 1; i <= 15; i++) {
			Schema.insertLivello(db, livello, mondo, i, i + "", "false", 0, 0);
		}

		db.close();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		schemi = new LinkedList<Schema>();
		// Reopened because onCreateView closed the database.
		db = dbHelper.getWritableDatabase();
		
		Cursor cursor = Schema.getSchemi(db, mondo, livello);
		cursor.moveToFirst();
		Schema precedente = null;
		int posizione = 0;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			
			// The previous scheme in cursor order, which decides whether this one is locked.
			if (posizione != 0) {
				
				precedente = schemi.get(posizione - 1);
				
			} 
			Schema s = new Schema(cursor.getString(cursor
					.getColumnIndex("nome")), cursor.getInt(cursor
					.getColumnIndex("difficolta")), false, cursor
					.getInt(cursor.getColumnIndex("punteggio")),
					cursor.getInt(cursor.getColumnIndex("stelle")),
					cursor.getInt(cursor.getColumnIndex("mondo")));

			// Example: scheme "3" is unlocked only if the scheme before it has at least one star,
			// while a scheme named "1" keeps the unlocked state from the constructor.
			if (!cursor.getString(cursor.getColumnIndex("nome")).equalsIgnoreCase("1")) {
				if(posizione != 0){
					
					if (precedente.getStelle() > 0) {
						
						s.setBloccato(false);

					} else {
						s.setBloccato(true);
					}

				}else{
					// A first row not named "1" is locked here, but the step after the loop
					// unlocks it again.
					s.setBloccato(true);
				}
			}
			schemi.add(s);
			posizione++;
			cursor.moveToNext();

		}
		cursor.close();
		// The first scheme is always playable; with an empty cursor get(0) throws
		// IndexOutOfBoundsException.
		schemi.get(0).setBloccato(false);
		int stelle = Schema.getStelle(db, mondo, livello);
		// 45 or more total stars reports the perfect achievement.
		if (stelle >= 45){
			
			((FiveColorsApplication) getActivity().getApplication()).getAchievementPuzzleChecker().perfect();
			
		}
		stelleConquistate.setText(stelle + "/" + "46");
		ImageView stellaSotto = (ImageView) view.findViewById(R.id.imageView1);

		// Icon by total: 46 gives green, 45 yellow, 44 or fewer dark grey.
		if (stelle > 45)
			stellaSotto.setImageResource(R.drawable.stargreen);
		else if (stelle == 45)
		stellaSotto.setImageResource(R.drawable.staryellow);
		else
			stellaSotto.setImageResource(R.drawable.stargrey_dark);
		
		db.close();
		ButtonAdapter ba = new ButtonAdapter(view.getContext(),
				R.layout.grid_schemi_item, schemi, mondo, livello, ((FiveColorsApplication) getActivity().getApplication()).getUtente());
		grigliaSchemi.setAdapter(ba);

	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement SchemaListener.
        schemaListener = (SchemaListener) activity;
    }
    
    /**
     * Callback the host implements to receive the chosen level number.
     */
    public interface SchemaListener {
        public void onSchemaSelected(int livello);
    }

}
