/*
 * Second-stage rating dialog that greets the user by name, shows a caller-supplied message and
 * records the choice in default shared preferences. OK and like both set
 * RateDialog.RATED_FASE_DUE, and OK also opens the store page. Cancel sets a separate "nonOra"
 * flag. The bug-report link closes the dialog, then opens an email chooser. The dialog cannot be
 * cancelled, so only these controls close it.
 */
package it.qualador.five5colors.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;

public class RateDialogSecondo extends Dialog {

	private Button ok, cancel, like;
	private TextView testo, testo2, user;
	private Context context;

	private SharedPreferences settings;
	private Editor editor;

	public RateDialogSecondo(Context context, boolean exitOnDismiss,
			String message, String utente) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
		this.setContentView(R.layout.dialog_rating_secondo);
		setCancelable(false);
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		editor = settings.edit();
		ok = (Button) findViewById(R.id.rd_ok);
		cancel = (Button) findViewById(R.id.rd_ko);
		testo = (TextView) findViewById(R.id.message);
		testo2 = (TextView) findViewById(R.id.message_due);
		user = (TextView) findViewById(R.id.rate_nome);
		user.setTypeface(FiveColorsApplication.PROXIMA_BOLD);
		// A null name gives a greeting without one: the greeting string followed directly by "!".
		if (utente != null)
			user.setText(context.getText(R.string.ciao) + " " + utente + "!");
		else
			user.setText(context.getText(R.string.ciao) + "!");

		testo.setText(message);
		ok.setTypeface(FiveColorsApplication.FACEBOOK);
		cancel.setTypeface(FiveColorsApplication.FACEBOOK);
		testo.setTypeface(FiveColorsApplication.PROXIMA);
		testo2.setTypeface(FiveColorsApplication.PROXIMA);
		like = (Button) findViewById(R.id.rd_like);
		like.setTypeface(FiveColorsApplication.FACEBOOK);
		// Unlike in RateDialog, like here opens nothing: it only stores the same flag as OK and
		// closes.
		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putBoolean(RateDialog.RATED_FASE_DUE, true);
				editor.commit();
				dismiss();
			}
		});
		setStandardListeners();
		findViewById(R.id.bug_report).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed first, so the dialog is already gone when the user comes back from the
				// chooser.
				dismiss();
				Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SENDTO,
						Uri.parse("mailto:support@studio.example"));
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Bug report");
				context.startActivity(Intent.createChooser(emailIntent,
						"Bug report"));
			}
		});
	}

	private void setStandardListeners() {

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editor.putBoolean(RateDialog.RATED_FASE_DUE, true);
				editor.commit();
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ context.getPackageName()));
				context.startActivity(marketIntent);
				dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "nonOra" is a literal key, not one of RateDialog's constants.
				editor.putBoolean("nonOra", true);
				editor.commit();
				dismiss();
			}
		});

	}

	/**
	 * Both setters replace the defaults, so the flag writes and dismiss happen only if the new
	 * listener does them.
	 */
	public void setOkListener(View.OnClickListener onClickListener) {
		ok.setOnClickListener(onClickListener);
	}

	public void setKOListener(View.OnClickListener onClickListener) {
		cancel.setOnClickListener(onClickListener);
	}

}
