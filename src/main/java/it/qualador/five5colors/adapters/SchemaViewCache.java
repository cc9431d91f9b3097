/*
 * Caches the child views of one level row: a button, a container and three star images. Each
 * getter finds its view by id on first use and reuses it. getText and getButton both look up
 * gsi_button into the same field, so a call to either fills the cache for the other.
 */
package it.qualador.five5colors.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.qualador.five5colors.R;

public class SchemaViewCache {
	
	private View view;
	
	private Button button;

	private LinearLayout container;
	
	private ImageView stella1;

	private ImageView stella2;

	private ImageView stella3;

	
	public SchemaViewCache(View view) {
		this.view = view;
	}
	

	public Button getText() {
		if (button == null) {
			button = (Button) view.findViewById(R.id.gsi_button);
		}

		return button;
	}
	
	/**
	 * Stars are separate getters, one per image, each looked up once.
	 */
	public ImageView getStella1() {
		if (stella1 == null) {
			stella1 = (ImageView) view.findViewById(R.id.gsi_stella_uno);
		}

		return stella1;
	}
	
	/**
	 * Null if the layout lacks gsi_container, in which case each call searches again.
	 */
	public LinearLayout getContainer() {
		if (container == null) {
			container = (LinearLayout) view.findViewById(R.id.gsi_container);
		}

		return container;
	}
	
	public ImageView getStella2() {
		if (stella2 == null) {
			stella2 = (ImageView) view.findViewById(R.id.gsi_stella_due);
		}

		return stella2;
	}
	public ImageView getStella3() {
		if (stella3 == null) {
			stella3 = (ImageView) view.findViewById(R.id.gsi_stella_tre);
		}

		return stella3;
	}
	public Button getButton() {
		if (button == null) {
			button = (Button) view.findViewById(R.id.gsi_button);
		}

		return button;
	}
}
