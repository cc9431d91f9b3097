/*
 * Builds a title-less dialog with a transparent window that shows only the given message and
 * cannot be cancelled by the user, so the caller has to dismiss it.
 */
package it.qualador.five5colors.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;

public class DialogProgressBar extends Dialog {

	public DialogProgressBar(Context context, String messaggio) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
		this.setContentView(R.layout.dialog_progress);
		// With cancelable off, neither the back key nor a tap outside closes the dialog.
		setCancelable(false);
		TextView testo = (TextView) findViewById(R.id.dp_messaggio);
		testo.setTypeface(FiveColorsApplication.PROXIMA);
		testo.setText(messaggio);
	}
}
