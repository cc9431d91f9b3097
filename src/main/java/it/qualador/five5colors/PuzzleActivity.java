/*
 * Drives puzzle mode as a chain of fragments in one container: choosing a difficulty replaces
 * FragmentLivelli with FragmentMondi, and choosing a world replaces that with FragmentSchemi. Each
 * replacement is pushed on the back stack, so Back returns to the previous choice. Each listener
 * callback turns the tapped view id into a number and passes it, with any earlier choice, in the
 * next fragment's arguments. The remaining-lives count is read from settings on every resume and
 * exposed through two static fields.
 */
package it.qualador.five5colors;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.TextView;

import it.qualador.five5colors.fragments.FragmentLivelli;
import it.qualador.five5colors.fragments.FragmentMondi;
import it.qualador.five5colors.fragments.FragmentSchemi;

/**
 * Modalita puzzle: difficolta (FragmentLivelli), mondo (FragmentMondi), schemi (FragmentSchemi).
 */
public class PuzzleActivity extends FragmentActivity implements FragmentLivelli.LivelloListener, FragmentMondi.MondoListener, FragmentSchemi.SchemaListener {
	/**
	 * Static, so it can be read without a reference to the activity; it is refreshed from the
	 * numero_vite setting (default 5) on each resume.
	 */
	public static int numeroVite;
	/**
	 * This static view reference is cleared in onDestroy, so the class does not keep the destroyed
	 * activity's view alive.
	 */
	public static TextView numeroViteTv;
	private FiveColorsApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_puzzle);
		application = (FiveColorsApplication) getApplication();
		numeroViteTv = (TextView) findViewById(R.id.ap_numero_vite);
		numeroViteTv.setTypeface(FiveColorsApplication.FACEBOOK);
		// On recreation the fragment manager restores the current fragment and back stack, so the
		// first fragment is added only once; it is not put on the back stack, so Back from it
		// leaves the activity.
		if ( savedInstanceState == null ) {
			getSupportFragmentManager().beginTransaction().add(R.id.frag_container, new FragmentLivelli()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		application.checkForUpdates(this);
		numeroVite = application.getSettings().getInt("numero_vite", 5);
		numeroViteTv.setText("" + numeroVite);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		numeroViteTv = null;
	}

	@Override
	public void onLivelloSelected(int viewId) {
		// Any view id not listed keeps level 1; livelli_normale gives 2, livelli_difficile gives 3
		// and livelli_estremo gives 4.
		int livello = 1;
		switch (viewId) {
			case R.id.livelli_normale:
				livello = 2;
				break;
			case R.id.livelli_difficile:
				livello = 3;
				break;
			case R.id.livelli_estremo:
				livello = 4;
				break;
		}
		Bundle args = new Bundle();
		args.putInt("livello", livello);
		mostra(new FragmentMondi(), args);
	}

	@Override
	public void onMondoSelected(int livello, int viewId) {
		// mondo_due through mondo_sei give worlds 2 to 6, and any other id gives world 1.
		int mondo = 1;
		switch (viewId) {
			case R.id.mondo_due:
				mondo = 2;
				break;
			case R.id.mondo_tre:
				mondo = 3;
				break;
			case R.id.mondo_quattro:
				mondo = 4;
				break;
			case R.id.mondo_cinque:
				mondo = 5;
				break;
			case R.id.mondo_sei:
				mondo = 6;
				break;
		}
		Bundle args = new Bundle();
		// Both keys are passed, so FragmentSchemi receives the level chosen two steps earlier as
		// well as the world.
		args.putInt("mondo", mondo);
		args.putInt("livello", livello);
		mostra(new FragmentSchemi(), args);
	}

	@Override
	public void onSchemaSelected(int livello) {
	}

	private void mostra(Fragment fragment, Bundle args) {
		fragment.setArguments(args);
		// addToBackStack lets Back undo this replace and show the previous chooser again.
		getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, fragment).addToBackStack(null).commit();
	}
}
