/*
 * The index of the shown tab (0, 1 or 2) is kept in tab. mostra is the single routine that
 * highlights that tab, hides its notification dot and replaces the container with a new fragment
 * of the matching kind. The update receiver is registered only between onStart and onStop, and
 * inFront is true over exactly that window.
 */
package it.qualador.five5colors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import it.qualador.five5colors.fragments.FragmentCompletate;
import it.qualador.five5colors.fragments.FragmentInAttesa;
import it.qualador.five5colors.fragments.FragmentInCorso;

/**
 * Three tabs: my turn, the opponent's turn, completed. The shown tab reloads each time the screen
 * comes back (after a match or a request popup) and on GCMIntentService.UPDATE_SFIDE.
 */
public class SfideActivity extends FragmentActivity {
	public static boolean inFront;
	/**
	 * TAB and NOTIFICA are parallel arrays indexed by tab number: entry i of each belongs to the
	 * same tab.
	 */
	private static final int[] TAB = {R.id.as_text_incorso, R.id.as_text_inattesa, R.id.as_text_completate};
	private static final int[] NOTIFICA = {R.id.as_notifica_in_corso, R.id.as_notifica_in_attesa, R.id.as_notifica_completate};
	private int tab;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 1: le liste in corso, 2: le completate
			int quale = intent.getIntExtra("messaggio", 1) == 2 ? 2 : 0;
			// quale is 2 for a completed-list update and 0 for any other value. If the update
			// concerns the kind of list on screen (completed versus either ongoing tab), the shown
			// tab reloads; otherwise that kind's dot is lit. For example, message 1 while tab 1 is
			// shown reloads tab 1, and message 2 while tab 0 is shown makes the completate dot
			// visible.
			if ((quale == 2) == (tab == 2))
				mostra(tab);
			else
				findViewById(NOTIFICA[quale]).setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sfide);
		FiveColorsApplication.applyCustomFont((ViewGroup) findViewById(android.R.id.content), FiveColorsApplication.FACEBOOK);
		// A launch intent with completate=true opens on the completed tab; nothing is shown here,
		// because onResumeFragments does the first mostra.
		tab = getIntent().getBooleanExtra("completate", false) ? 2 : 0;
		for (int i = 0; i < TAB.length; i++) {
			// Copied into a final local so each listener captures its own index rather than the
			// loop variable.
			final int quale = i;
			findViewById(TAB[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tab = quale;
					mostra(quale);
				}
			});
		}
	}

	private void mostra(int quale) {
		findViewById(NOTIFICA[quale]).setVisibility(View.GONE);
		for (int i = 0; i < TAB.length; i++)
			findViewById(TAB[i]).setBackgroundResource(i == quale ? R.drawable.sfondo_dentro : R.drawable.sfondo_fuori);
		Fragment f = quale == 0 ? new FragmentInCorso() : quale == 1 ? new FragmentInAttesa() : new FragmentCompletate();
		getSupportFragmentManager().beginTransaction().replace(R.id.as_linear_container, f).commit();
	}

	public void nuovaPartita(View v) {
		startActivity(new Intent(this, NuovaSfidaActivity.class));
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Rebuilds the shown tab every time the screen comes back, once its fragments are resumed;
		// this also covers the first display after onCreate.
		mostra(tab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((FiveColorsApplication) getApplication()).checkForUpdates(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		inFront = true;
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(GCMIntentService.UPDATE_SFIDE));
	}

	@Override
	protected void onStop() {
		super.onStop();
		inFront = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
}
