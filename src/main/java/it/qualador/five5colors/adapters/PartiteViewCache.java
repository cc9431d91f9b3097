/*
 * Caches the child views of one PartiteAdapter row. Each getter looks its view up by id on first
 * use and keeps it for later calls, and PartiteAdapter stores one instance in each row's tag.
 */
package it.qualador.five5colors.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import it.qualador.five5colors.R;

public class PartiteViewCache {

	private View view;
	
	private TextView nick;
	
	private TextView nome;
	
	private Button bottone;
	
	private ImageView avatar;
	
	private ImageView pollice;

	private ImageView notifica;
	
	public PartiteViewCache(View view) {
		this.view = view;
	}

	public ImageView getAvatar() {
		if (avatar == null) {
			avatar = (ImageView) view.findViewById(R.id.rp_avatar);
		}

		return avatar;
	}

	public TextView getNick() {
		if (nick == null) {
			nick = (TextView) view.findViewById(R.id.rp_nick);
		}

		return nick;
	}

	public TextView getNome() {
		if (nome == null) {
			nome = (TextView) view.findViewById(R.id.rp_nome);
		}

		return nome;
	}

	public Button getBottone() {
		if (bottone == null) {
			bottone = (Button) view.findViewById(R.id.rp_bottone);
		}

		return bottone;
	}
	
	/**
	 * Returns null when the row layout has no such id. Because the field then stays null, every
	 * call searches the view again.
	 */
	public ImageView getNotifica(){
		if(notifica == null)
			notifica = (ImageView) view.findViewById(R.id.notifica);
		return notifica;
	}
	
	public ImageView getPollice(){
		if(pollice == null)
			pollice = (ImageView) view.findViewById(R.id.rpc_pollice);
		return pollice;
	}

}
