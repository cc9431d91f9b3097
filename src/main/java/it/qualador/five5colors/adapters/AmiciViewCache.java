/*
 * Holds one list row's view and looks up each child widget by id on its first request, caching it
 * in a field so later calls on a recycled row skip findViewById. AmiciFBAdapter stores one
 * instance as each row's tag.
 */
package it.qualador.five5colors.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.qualador.five5colors.R;

public class AmiciViewCache {
	
	private ImageView avatar, stellina;
	private TextView nick, nome;
	private Button bottone;
	private View view;
	
	/**
	 * The view must be the inflated row containing the ra_ ids, otherwise findViewById gives null
	 * and the getters return null.
	 */
	public AmiciViewCache(View v) {
		view = v;
	}
	
	public ImageView getAvatar() {
		if (avatar == null) {
			avatar = (ImageView) view.findViewById(R.id.ra_avatar);
		}
		return avatar;
	}
	public TextView getNick() {
		if (nick == null) {
			nick = (TextView) view.findViewById(R.id.ra_nick);
		}
		return nick;
	}
	public TextView getNome() {
		if (nome == null) {
			nome = (TextView) view.findViewById(R.id.ra_nome);
		}
		return nome;
	}
	public ImageView getStellina() {
		if (stellina == null) {
			stellina = (ImageView) view.findViewById(R.id.ra_stellina);
		}
		return stellina;
	}
	public Button getBottone() {
		if (bottone == null) {
			bottone = (Button) view.findViewById(R.id.ra_bottone);
		}
		return bottone;
	}
}
