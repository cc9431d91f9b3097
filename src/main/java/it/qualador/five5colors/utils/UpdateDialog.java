/*
 * Builds a title-less update prompt. The layout's message is replaced by the given text only when
 * that text is non-null and non-empty. The button opens this app's store page and then closes the
 * dialog.
 */
package it.qualador.five5colors.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;

/**
 * Shown when the server answers -1: this version is out of date. The text is the server's
 * extraData; du_aggiorna opens the store page.
 */
public class UpdateDialog extends Dialog {

	/**
	 * context is final because the click listener below captures it.
	 */
	public UpdateDialog(final Context context, String testoAggiornamento) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
		this.setContentView(R.layout.dialog_update);
		TextView testo = (TextView) findViewById(R.id.message);
		testo.setTypeface(FiveColorsApplication.PROXIMA);
		if (testoAggiornamento != null && testoAggiornamento.length() > 0)
			testo.setText(testoAggiornamento);
		Button aggiorna = (Button) findViewById(R.id.du_aggiorna);
		aggiorna.setTypeface(FiveColorsApplication.FACEBOOK);
		aggiorna.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The market: address names this app by its package name, so the same code points
				// at the right store page for any build; dismiss runs only after the activity has
				// been started.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				dismiss();
			}
		});
	}
}
