/*
 * Lets the player pick one of six ball packs for challenge mode, saves that choice in the app
 * settings and shows the chosen pack as "on" and the others as "off". onCreate binds the six pack
 * images and the lock flags through getElementi, then calls abilita with the saved choice so the
 * screen opens showing it. Each tap goes through onClick, which turns the tapped image into a pack
 * number and calls abilita, the one place that writes the setting and swaps the images.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.qualador.five5colors.utils.DBHelper;

public class SettaggiSfidaActivity extends Activity implements View.OnClickListener{
    
    private FiveColorsApplication application;
    private LinearLayout profilo;
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * One flag per pack: while a flag is true, abilita ignores a selection of that pack and never
     * switches its image off.
     */
    private Boolean locked1,locked2,locked3,locked4,locked5,locked6;

	/**
	 * Settings key for the chosen pack. onCreate reads it through this constant, but abilita
	 * writes the same text as a literal, so the two must stay identical.
	 */
	public static final String PALLE_CHALLENGE = "PALLE_CHALLENGE";
    
    
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    private ImageView imageView6;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settaggi_sfida);
        application = (FiveColorsApplication)getApplication();
        dbHelper=new DBHelper(SettaggiSfidaActivity.this);
        
        // Must run before abilita: abilita reads the image views and unboxes the Boolean lock
        // flags, and while these are still null that throws a NullPointerException.
        getElementi();
        ((TextView) findViewById(R.id.as_settings_tv)).setTypeface(FiveColorsApplication.PROXIMA);
        ((TextView) findViewById(R.id.asf_fb_1)).setTypeface(FiveColorsApplication.FACEBOOK);
        ((TextView) findViewById(R.id.asf_fb_2)).setTypeface(FiveColorsApplication.FACEBOOK);
        ((TextView) findViewById(R.id.asf_fb_3)).setTypeface(FiveColorsApplication.FACEBOOK);
        ((TextView) findViewById(R.id.asf_fb_4)).setTypeface(FiveColorsApplication.FACEBOOK);
        ((TextView) findViewById(R.id.asf_fb_5)).setTypeface(FiveColorsApplication.FACEBOOK);
        ((TextView) findViewById(R.id.asf_fb_6)).setTypeface(FiveColorsApplication.FACEBOOK);
        
        
        
        // Restores the saved pack, defaulting to 1 when none is stored. A stored value outside
        // 1..6 reaches abilita's default branch, so the images keep whatever the layout sets.
        abilita(application.getSettings().getInt(PALLE_CHALLENGE, 1));
        application.aggiornaUtente(profilo);
    }

	 @Override
	 protected void onStart() {
	  super.onStart();
	  // Reports this screen to the app's activity tracking under the label "SceltaPalle".
	  FiveColorsApplication.tracciaActivity("SceltaPalle");
	 }
	
	private void getElementi() {
		profilo = (LinearLayout)findViewById(R.id.as_profilo);
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		imageView3 = (ImageView)findViewById(R.id.imageView3);
		imageView4 = (ImageView)findViewById(R.id.imageView4);
		imageView5 = (ImageView)findViewById(R.id.imageView5);
		imageView6 = (ImageView)findViewById(R.id.imageView6);
		// Every pack starts unlocked, so at first any of the six can be chosen and every other
		// image gets switched off.
		locked1 = false;
		locked2 = false;
		locked3 = false;
		locked4 = false;
		locked5 = false;
		locked6 = false;
		
		// The activity is the one listener for all six images; onClick tells them apart by view
		// id.
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		imageView5.setOnClickListener(this);
		imageView6.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Maps each image id to its pack number 1..6. Clicks from any other view do nothing.
		switch(v.getId()) {
		case R.id.imageView1:
			abilita(1);
			break;
		case R.id.imageView2:
			abilita(2);
			break;
		case R.id.imageView3:
			abilita(3);
			break;
		case R.id.imageView4:
			abilita(4);
			break;
		case R.id.imageView5:
			abilita(5);
			break;
		case R.id.imageView6:
			abilita(6);
			break;
		default:
			break;
		}
		
	}

	// Saves the chosen ball pack and highlights it, switching off the other unlocked ones
	public void abilita(int quale) {
		
		// All six cases have the same shape. For example, quale 3 with locked5 true stores 3,
		// shows pack_tre_on and switches packs 1, 2, 4 and 6 off, while pack 5 keeps its current
		// image.
		switch(quale){
		case 1:
			if(!locked1) {
				// The choice is committed to storage before the images change, so the saved
				// setting is written even if the image updates fail.
				application.getEditor().putInt("PALLE_CHALLENGE", 1);
				application.getEditor().commit();
				imageView1.setImageResource(R.drawable.pack_uno_on);
				if(!locked2) imageView2.setImageResource(R.drawable.pack_due_off);
				if(!locked3) imageView3.setImageResource(R.drawable.pack_tre_off);
				if(!locked4) imageView4.setImageResource(R.drawable.pack_quattro_off);
				if(!locked5) imageView5.setImageResource(R.drawable.pack_cinque_off);
				if(!locked6) imageView6.setImageResource(R.drawable.pack_sei_off);
				}
			break;
		case 2:
			if(!locked2){
				application.getEditor().putInt("PALLE_CHALLENGE", 2);
				application.getEditor().commit();
				imageView2.setImageResource(R.drawable.pack_due_on);
				if(!locked1) imageView1.setImageResource(R.drawable.pack_uno_off);
				if(!locked3) imageView3.setImageResource(R.drawable.pack_tre_off);
				if(!locked4) imageView4.setImageResource(R.drawable.pack_quattro_off);
				if(!locked5) imageView5.setImageResource(R.drawable.pack_cinque_off);
				if(!locked6) imageView6.setImageResource(R.drawable.pack_sei_off);
			}
			break;
		case 3:
			if(!locked3){
				application.getEditor().putInt("PALLE_CHALLENGE", 3);
				application.getEditor().commit();
				imageView3.setImageResource(R.drawable.pack_tre_on);
				if(!locked1) imageView1.setImageResource(R.drawable.pack_uno_off);
				if(!locked2) imageView2.setImageResource(R.drawable.pack_due_off);
				if(!locked4) imageView4.setImageResource(R.drawable.pack_quattro_off);
				if(!locked5) imageView5.setImageResource(R.drawable.pack_cinque_off);
				if(!locked6) imageView6.setImageResource(R.drawable.pack_sei_off);
			}
			break;
		case 4:
			if(!locked4){
				application.getEditor().putInt("PALLE_CHALLENGE", 4);
				application.getEditor().commit();
				imageView4.setImageResource(R.drawable.pack_quattro_on);
				if(!locked1) imageView1.setImageResource(R.drawable.pack_uno_off);
				if(!locked2) imageView2.setImageResource(R.drawable.pack_due_off);
				if(!locked3) imageView3.setImageResource(R.drawable.pack_tre_off);
				if(!locked5) imageView5.setImageResource(R.drawable.pack_cinque_off);
				if(!locked6) imageView6.setImageResource(R.drawable.pack_sei_off);
			}
			break;
		case 5:
			if(!locked5){
				application.getEditor().putInt("PALLE_CHALLENGE", 5);
				application.getEditor().commit();
				imageView5.setImageResource(R.drawable.pack_cinque_on);
				if(!locked1) imageView1.setImageResource(R.drawable.pack_uno_off);
				if(!locked2) imageView2.setImageResource(R.drawable.pack_due_off);
				if(!locked3) imageView3.setImageResource(R.drawable.pack_tre_off);
				if(!locked4) imageView4.setImageResource(R.drawable.pack_quattro_off);
				if(!locked6) imageView6.setImageResource(R.drawable.pack_sei_off);
			}
			break;
		case 6:
			if(!locked6){
				application.getEditor().putInt("PALLE_CHALLENGE", 6);
				application.getEditor().commit();
				imageView6.setImageResource(R.drawable.pack_sei_on);
				if(!locked1) imageView1.setImageResource(R.drawable.pack_uno_off);
				if(!locked2) imageView2.setImageResource(R.drawable.pack_due_off);
				if(!locked3) imageView3.setImageResource(R.drawable.pack_tre_off);
				if(!locked4) imageView4.setImageResource(R.drawable.pack_quattro_off);
				if(!locked5) imageView5.setImageResource(R.drawable.pack_cinque_off);
			}
			break;
		// A value outside 1..6 changes neither the stored setting nor any image.
		default:
			break;
		}
		
	}

}
