/*
 * Shows a title-less, non-cancellable dialog with two messages and a count of missing stars; an
 * optional OK button dismisses it.
 */
package it.qualador.five5colors.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;

public class PuzzleDialog extends Dialog {

	private TextView testo, testo2, numeroStelle;
	private Button ok;

	public PuzzleDialog(Context context, boolean mostraOk, int stelleMancanti) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
		this.setContentView(R.layout.dialog_puzzle);
		setCancelable(false);
		// Negative counts are shown as zero, e.g. -3 displays "0".
		if(stelleMancanti < 0)
		stelleMancanti = 0;
		ok = (Button) findViewById(R.id.sd_ok);
		testo = (TextView) findViewById(R.id.sd_messaggio);
		testo2 = (TextView) findViewById(R.id.sd_messaggio_due);
		numeroStelle = (TextView) findViewById(R.id.dp_numero_stelle);
		ok.setTypeface(FiveColorsApplication.FACEBOOK);
		testo.setTypeface(FiveColorsApplication.PROXIMA);
		testo2.setTypeface(FiveColorsApplication.PROXIMA);
		numeroStelle.setTypeface(FiveColorsApplication.PROXIMA);
		numeroStelle.setText(stelleMancanti+"");
		setStandardListeners();
		// With mostraOk false the button is gone and back cannot close the dialog, so the caller
		// must dismiss it.
		if (!mostraOk) {
			ok.setVisibility(View.GONE);
		}

	}

	private void setStandardListeners() {

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * Replaces the default listener, so the new one must call dismiss itself if the dialog should
	 * close.
	 */
	public void setOkListener(View.OnClickListener onClickListener) {
		ok.setOnClickListener(onClickListener);
	}

}
