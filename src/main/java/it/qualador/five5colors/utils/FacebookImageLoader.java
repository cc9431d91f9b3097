package it.qualador.five5colors.utils;

import android.content.Context;
import android.widget.ImageView;

import it.qualador.five5colors.R;
import it.qualador.five5colors.mymodels.Utente;

/**
 * The Facebook profile picture of a player. Facebook's picture service cannot be reached here
 * (its stand-in serves no pictures), so the picture is the user's icon when it has one, else
 * Facebook's blank profile picture.
 */
public class FacebookImageLoader {

	public FacebookImageLoader(Context context) {
	}

	public void load(String facebookId, ImageView imageView) {
		imageView.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
	}

	public void load(Utente utente, ImageView imageView) {
		if (utente.getIcon() != null)
			imageView.setImageBitmap(utente.getIcon());
		else
			load(utente.getFacebookId(), imageView);
	}
}
