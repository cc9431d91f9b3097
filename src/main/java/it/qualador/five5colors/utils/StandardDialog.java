/*
 * Builds a title-less message dialog with an OK and a KO button; either button can be hidden
 * through the constructor flags. Both buttons start out just dismissing the dialog. setOkListener
 * and setKOListener replace that listener entirely, so a caller that still wants the dialog closed
 * must call dismiss itself.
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

public class StandardDialog extends Dialog {

	private TextView testo;
	private Button ok, ko;

	public StandardDialog(Context context, String messaggio, boolean mostraOk, boolean mostraKo) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
		this.setContentView(R.layout.dialog_standard);
		ok = (Button) findViewById(R.id.sd_ok);
		ko = (Button) findViewById(R.id.sd_ko);
		testo = (TextView) findViewById(R.id.sd_messaggio);
		ok.setTypeface(FiveColorsApplication.FACEBOOK);
		ko.setTypeface(FiveColorsApplication.FACEBOOK);
		testo.setTypeface(FiveColorsApplication.PROXIMA);
		testo.setText(messaggio);
		View.OnClickListener chiudi = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		ok.setOnClickListener(chiudi);
		ko.setOnClickListener(chiudi);
		// GONE removes a hidden button from the layout so it takes no space, but its listener
		// stays attached.
		if (!mostraOk)
			ok.setVisibility(View.GONE);
		if (!mostraKo)
			ko.setVisibility(View.GONE);
	}

	public void setOkListener(View.OnClickListener onClickListener) {
		ok.setOnClickListener(onClickListener);
	}

	public void setKOListener(View.OnClickListener onClickListener) {
		ko.setOnClickListener(onClickListener);
	}
}
