/*
 * Asks the user to rate the app in a non-cancellable dialog. OK records the rated flag in default
 * shared preferences, opens the store page for this package and closes; cancel only closes. The
 * like button opens the Facebook page. The bug-report link opens an email chooser and leaves the
 * dialog open. RATED_FASE_DUE is public, and RateDialogSecondo writes that entry.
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

public class RateDialog extends Dialog {

	private Button ok, cancel, like;
	private TextView testo;
	private Context context;
	public static final String RATED_PREF_KEY = "VOTATO";

	public static final String FACEBOOK_APP_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
	public static final String RATED_FASE_DUE = "COMMENTATO";

	private SharedPreferences settings;
	/**
	 * One editor is created per dialog; each write is committed synchronously.
	 */
	private Editor editor;

	public RateDialog(Context context, boolean exitOnDismiss) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
		this.setContentView(R.layout.dialog_rating);
		setCancelable(false);
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		editor = settings.edit();
		ok = (Button) findViewById(R.id.rd_ok);
		cancel = (Button) findViewById(R.id.rd_ko);
		testo = (TextView) findViewById(R.id.message);
		ok.setTypeface(FiveColorsApplication.FACEBOOK);
		cancel.setTypeface(FiveColorsApplication.FACEBOOK);
		testo.setTypeface(FiveColorsApplication.PROXIMA);
		like = (Button) findViewById(R.id.rd_like);
		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = getOpenFacebookIntent(RateDialog.this.context);
				RateDialog.this.context.startActivity(i);
			}
		});
		setStandardListeners();
		findViewById(R.id.bug_report).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:support@studio.example"));
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Bug report");
				context.startActivity(Intent.createChooser(emailIntent, "Bug report"));
			}
		});
	}

	private void setStandardListeners() {

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is saved before the store is launched, so it persists even if that
				// launch throws.
				editor.putBoolean(RATED_PREF_KEY, true);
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
				dismiss();
			}
		});

	}

	/**
	 * Replaces the default listener, which drops the preference write, store launch and dismiss
	 * unless the new listener repeats them.
	 */
	public void setOkListener(View.OnClickListener onClickListener) {
		ok.setOnClickListener(onClickListener);
	}

	public void setKOListener(View.OnClickListener onClickListener) {
		cancel.setOnClickListener(onClickListener);
	}

	public static Intent getOpenFacebookIntent(Context context) {

		Intent intent;
		try {
			context.getPackageManager().getPackageInfo(
					"com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"
					+ FACEBOOK_APP_PAGE_ID));
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/example-page"));
		}
		return intent;

	}
}
